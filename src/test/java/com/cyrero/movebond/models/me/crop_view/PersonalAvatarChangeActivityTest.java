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
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;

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

    /** A photo in the phone's media store, as the camera app leaves it. */
    private static void photo(String name, String album, int color) throws Exception {
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.BUCKET_ID, album);
        Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (OutputStream out = media.openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent request) {
        return Robolectric.buildActivity(type, request).setup().get();
    }

    @Test
    public void pickAnAlbumPhotoCropItAndUploadIt() throws Exception {
        photo("beach.png", "1001", 0xff2080ff);
        photo("cat.png", "1002", 0xffff8000);
        photo("dog.png", "1002", 0xff00a000);
        assertTrue(loggedIn("ann@mail.example", "secret123"));
        ProfileActivity profile = open(ProfileActivity.class, new Intent());

        press(profile, R.id.me_user_icon_image);
        Intent toAlbums = next(PersonalAvatarChangeActivity.class);
        PersonalAvatarChangeActivity albums = open(PersonalAvatarChangeActivity.class, toAlbums);
        GridView albumGrid = (GridView) albums.findViewById(R.id.custom_wallpaper_layout);
        // the camera, then the two albums
        idleUntil(() -> albumGrid.getAdapter() != null && albumGrid.getAdapter().getCount() == 3);
        int catsAndDogs = ((ImageAlbum) albumGrid.getAdapter().getItem(1)).getBuket_id().equals("1002") ? 1 : 2;
        assertEquals("2", ((ImageAlbum) albumGrid.getAdapter().getItem(catsAndDogs)).getCount());
        albumGrid.performItemClick(null, catsAndDogs, catsAndDogs);

        Intent toPhotos = next(PhotoPickActivity.class);
        PhotoPickActivity photos = open(PhotoPickActivity.class, toPhotos);
        GridView photoGrid = (GridView) photos.findViewById(R.id.pictureView);
        idleUntil(() -> photoGrid.getAdapter().getCount() == 2);
        photoGrid.performItemClick(null, 0, 0);

        Intent toCrop = next(CropActivity4.class);
        CropActivity4 crop = open(CropActivity4.class, toCrop);
        crop.onSave(null);
        Uri cropped = toCrop.getParcelableExtra("output");
        Bitmap square = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(456, square.getWidth());
        assertEquals(456, square.getHeight());
        result(photos, toCrop, crop);
        result(albums, toPhotos, photos);
        result(profile, toAlbums, albums);

        // Robolectric's MediaStore.Images.Media.getBitmap, with which the profile screen reads the
        // crop back, gives a stand-in picture, so the upload is checked as a picture, not by size
        idleUntil(() -> app.cloud.accounts().values().iterator().next().has("profile"));
        String fid = app.cloud.accounts().values().iterator().next().get("profile").getAsString();
        byte[] uploaded = app.cloud.file(fid);
        assertNotNull(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length));
        // the picture the profile screen shows is kept under that file id
        idleUntil(() -> ImageShowUtil.getIconFileByFid(fid).length() == uploaded.length);
        idleUntil(() -> fid.equals(AccountModel.getInstance().getCurrentAccount().getProfile()));
    }
}
