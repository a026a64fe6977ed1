/*
 * A Robolectric test walks the avatar change from the profile screen through the album list, the
 * photo list and the crop screen, then hands each result back and checks the upload. Ann's account
 * is registered and logged in first. The cloud account must gain a profile file id whose bytes
 * decode as a picture. The locally kept icon file and the current account's profile field must
 * both match that id. Native graphics mode is set so the cropped file decodes to a bitmap with
 * real dimensions.
 */
package com.cyrero.movebond.models.me.crop_view;

import static com.cyrero.movebond.CloudScreens.idleUntil;
import static com.cyrero.movebond.CloudScreens.loggedIn;
import static com.cyrero.movebond.CloudScreens.next;
import static com.cyrero.movebond.CloudScreens.press;
import static com.cyrero.movebond.CloudScreens.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.GridView;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.R;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.models.me.ProfileActivity;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalAvatarChangeActivityTest {

    private CloudScreens app;

    @Before
    public void setUp() throws Exception {
        app = CloudScreens.start();
        app.register("email", "ann@mail.example", "secret123");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Builds and sets up an activity from the intent it was started with, so each screen in the
     * flow gets its predecessor's request.
     */
    private static <T extends Activity> T open(Class<T> type, Intent request) {
        return Robolectric.buildActivity(type, request).setup().get();
    }

    @Test
    public void pickAnAlbumPhotoCropItAndUploadIt() throws Exception {
        assertTrue(loggedIn("ann@mail.example", "secret123"));
        ProfileActivity profile = open(ProfileActivity.class, new Intent());

        press(profile, R.id.me_user_icon_image);
        Intent toAlbums = next(PersonalAvatarChangeActivity.class);
        PersonalAvatarChangeActivity albums = open(PersonalAvatarChangeActivity.class, toAlbums);
        GridView albumGrid = (GridView) albums.findViewById(R.id.custom_wallpaper_layout);
        // the camera, then the gallery's two albums, newest first: its screenshots, its camera's photos
        idleUntil(() -> albumGrid.getAdapter() != null && albumGrid.getAdapter().getCount() == 3);
        // Position 2 is expected to be the Camera album holding one photo; its count is compared
        // as the string "1".
        ImageAlbum camera = (ImageAlbum) albumGrid.getAdapter().getItem(2);
        assertEquals("Camera", camera.getAblumName());
        assertEquals("1", camera.getCount());
        // The click passes 2 as both position and id, with no row view.
        albumGrid.performItemClick(null, 2, 2);

        Intent toPhotos = next(PhotoPickActivity.class);
        PhotoPickActivity photos = open(PhotoPickActivity.class, toPhotos);
        GridView photoGrid = (GridView) photos.findViewById(R.id.pictureView);
        idleUntil(() -> photoGrid.getAdapter().getCount() == 1);
        photoGrid.performItemClick(null, 0, 0);

        Intent toCrop = next(CropActivity4.class);
        CropActivity4 crop = open(CropActivity4.class, toCrop);
        // Save is triggered directly with a null view, and the cropped file is then read from the
        // Uri in the request's "output" extra.
        crop.onSave(null);
        Uri cropped = toCrop.getParcelableExtra("output");
        Bitmap square = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(456, square.getWidth());
        // The crop comes out square, 456 by 456.
        assertEquals(456, square.getHeight());
        // Results go back innermost first (crop to photos, photos to albums, albums to profile),
        // the reverse of the order in which the screens opened.
        result(photos, toCrop, crop);
        result(albums, toPhotos, photos);
        result(profile, toAlbums, albums);

        // Robolectric's MediaStore.Images.Media.getBitmap, with which the profile screen reads the
        // crop back, gives a stand-in picture, so the upload is checked as a picture, not by size
        idleUntil(() -> app.cloud.accounts().values().iterator().next().has("profile"));
        String fid = app.cloud.accounts().values().iterator().next().get("profile").getAsString();
        byte[] uploaded = app.cloud.file(fid);
        // The uploaded bytes are only required to decode to a bitmap.
        assertNotNull(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length));
        // the picture the profile screen shows is kept under that file id
        idleUntil(() -> ImageShowUtil.getIconFileByFid(fid).length() == uploaded.length);
        // The current account's profile field ends up as the uploaded file's id.
        idleUntil(() -> fid.equals(AccountModel.getInstance().getCurrentAccount().getProfile()));
    }
}
