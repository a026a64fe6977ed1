/*
 * Stand-in for what a phone gives the app and Robolectric's defaults lack: external storage that
 * is mounted with room to spare, a media store that keeps an image's _data path as the media
 * provider does for an app of this target (25), a back camera that takes a picture (Camera is
 * Robolectric's, with BackCamera as its shadow: robolectric.properties names it), a media player
 * that prepares the app's sound, and two pictures in the gallery. HostApplication installs it
 * before the app's onCreate.
 */
package com.cyrero.standin;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Phone {

    private Phone() {
    }

    public static void install(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4 GB of 8 GB free, in 4 KB blocks
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 << 20, 1 << 20, 1 << 20);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // the app's one sound, raw/smooth_buoy.wav, is one second of 8 kHz 16-bit PCM
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        picture(app, Environment.DIRECTORY_DCIM, "Camera/IMG_20240601_101500.jpg", 0xff2080ff, 1717236900000L);
        picture(app, Environment.DIRECTORY_PICTURES, "Screenshots/Screenshot_20240602_184000.jpg", 0xffff8000, 1717353600000L);
    }

    /** A 640 x 480 picture in one color, as a JPEG. */
    private static byte[] jpeg(int color) {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A picture on external storage, added to the media store as the camera or a screenshot does. */
    private static void picture(Application app, String folder, String path, int color, long taken) {
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(color));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ContentValues values = new ContentValues();
        values.put(ImageColumns.DATA, file.getPath());
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(ImageColumns.DATE_TAKEN, taken);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The back camera: its picture is a JPEG, where Robolectric's gives no bytes. */
    @Implements(Camera.class)
    public static class BackCamera extends ShadowCamera {
        @RealObject
        private Camera real;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(jpeg(0xff3366cc), real);
            }
        }
    }

    /**
     * The media store's images (content://media/external/images/media[/ID]) in a table: an image
     * is a file whose path is its _data, given by the app or, when left out, made under Pictures/
     * from its display name; its album (bucket) is its folder. In place of Robolectric's
     * FakeMediaProvider, which refuses _data as the media provider does for apps of target 29 on.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private static final String[] COLUMNS = {ImageColumns.DATA, ImageColumns.DISPLAY_NAME, ImageColumns.TITLE,
                ImageColumns.MIME_TYPE, ImageColumns.SIZE, ImageColumns.DATE_TAKEN, ImageColumns.DATE_ADDED,
                ImageColumns.ORIENTATION, ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME};
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + String.join(", ", COLUMNS) + ")");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues image = new ContentValues(values);
            if (!image.containsKey(ImageColumns.DATA)) {
                String name = image.containsKey(ImageColumns.DISPLAY_NAME)
                        ? image.getAsString(ImageColumns.DISPLAY_NAME) : "IMG_" + System.currentTimeMillis() + ".jpg";
                File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                pictures.mkdirs();
                image.put(ImageColumns.DATA, new File(pictures, name).getPath());
            }
            File file = new File(image.getAsString(ImageColumns.DATA));
            File folder = file.getParentFile();
            if (!image.containsKey(ImageColumns.DISPLAY_NAME)) {
                image.put(ImageColumns.DISPLAY_NAME, file.getName());
            }
            if (!image.containsKey(ImageColumns.BUCKET_ID)) {
                image.put(ImageColumns.BUCKET_ID, String.valueOf(folder.getPath().toLowerCase().hashCode()));
            }
            if (!image.containsKey(ImageColumns.BUCKET_DISPLAY_NAME)) {
                image.put(ImageColumns.BUCKET_DISPLAY_NAME, folder.getName());
            }
            image.put(ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            return ContentUris.withAppendedId(uri, db.insertOrThrow("images", null, image));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            SQLiteQueryBuilder images = new SQLiteQueryBuilder();
            images.setTables("images");
            return images.query(db, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            if (!isItem(uri)) {
                return "vnd.android.cursor.dir/image";
            }
            try (Cursor c = query(uri, new String[]{ImageColumns.MIME_TYPE}, null, null, null)) {
                return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "image/jpeg";
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor c = query(uri, new String[]{ImageColumns.DATA}, null, null, null)) {
                if (!isItem(uri) || !c.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete("images", where(uri, selection), args(uri, selectionArgs));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update("images", values, where(uri, selection), args(uri, selectionArgs));
        }

        private static boolean isItem(Uri uri) {
            return uri.getLastPathSegment().matches("\\d+");
        }

        private static String where(Uri uri, String selection) {
            return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
        }

        private static String[] args(Uri uri, String[] selectionArgs) {
            return isItem(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                    : selectionArgs;
        }
    }
}
