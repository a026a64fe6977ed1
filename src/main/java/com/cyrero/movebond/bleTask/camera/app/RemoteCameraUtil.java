package com.cyrero.movebond.bleTask.camera.app;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the remote camera: screen state, camera orientation maths, preview and picture size
 * choice, and saving pictures to the gallery.
 */
public class RemoteCameraUtil {

    private static final String TAG = "RemoteCameraUtil";

    /**
     * Set while RemoteCamera is open, between its onResume and onPause.
     */
    public static boolean isLaunched = false;

    /**
     * Set from the remote's exit command until RemoteCamera has closed.
     */
    public static boolean isIntheProgressOfExit = false;

    /**
     * A new device orientation is taken only once it is this many degrees past the half-way point
     * to the next quarter turn, so the orientation does not flicker near 45 degrees.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * Sizes whose width/height ratio is this close to the target count as matching.
     */
    private static final double ASPECT_TOLERANCE = 0.07;

    /**
     * How long the screen is kept on after wakeUpAndUnlock.
     */
    private static final long WAKE_LOCK_TIMEOUT = 10 * 1000L;

    private static final String CAMERA_DIRECTORY = "Camera";

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    /**
     * Turns the screen on for a while and dismisses the keyguard. A secure keyguard (PIN, pattern,
     * password) stays until the user unlocks it. Needs the WAKE_LOCK and DISABLE_KEYGUARD
     * permissions.
     */
    @SuppressWarnings("deprecation")
    public static void wakeUpAndUnlock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        wakeLock.acquire(WAKE_LOCK_TIMEOUT);

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock(TAG);
        keyguardLock.disableKeyguard();
    }

    /**
     * Rounds a device orientation from OrientationEventListener to 0, 90, 180 or 270, keeping
     * orientationHistory until the device has clearly turned to another quarter.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Clockwise rotation, in degrees, that makes a picture from the given camera upright when the
     * device is held at orientation degrees.
     */
    public static int getJpegRotation(int orientation, int cameraId) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation;
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
            } else {
                rotation = (info.orientation + orientation) % 360;
            }
        } else {
            rotation = info.orientation;
        }
        return rotation;
    }

    /**
     * Rotation of the activity's display in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Value for Camera.setDisplayOrientation that shows the given camera's preview upright on a
     * display rotated by degrees. The front camera's preview is mirrored, so its angle is counted
     * the other way.
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Free space, in KB, on the file system holding path.
     */
    public static long getAvailableStore(String path) {
        StatFs statFs = new StatFs(path);
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / 1024;
    }

    /**
     * The gallery's camera folder (DCIM/Camera), created when missing.
     */
    public static String getFileDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                CAMERA_DIRECTORY);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Writes the JPEG data to path, turned clockwise by orientation degrees first. Data that needs
     * no turn is written as it is. Undecodable data throws NullPointerException, and a large
     * picture may throw OutOfMemoryError while being turned.
     */
    public static void RotateAndWritData(byte[] data, int orientation, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            if (orientation % 360 == 0) {
                out.write(data);
            } else {
                Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();
                matrix.setRotate(orientation);
                Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                        matrix, true);
                if (rotated != source) {
                    source.recycle();
                }
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
                rotated.recycle();
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "Failed to write image " + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close " + path, e);
                }
            }
        }
    }

    /**
     * Adds the JPEG at path to the media store so the gallery shows it. Its pixels are already
     * upright, so the orientation is 0. Returns the new image's uri, or null when the insert
     * failed.
     */
    public static Uri addImage(ContentResolver resolver, String title, int jpegLength, String path) {
        ContentValues values = new ContentValues(7);
        values.put(ImageColumns.TITLE, title);
        values.put(ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(ImageColumns.ORIENTATION, 0);
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.SIZE, jpegLength);
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write MediaStore " + path, e);
        }
        return uri;
    }

    /**
     * Preview sizes to choose from: those with the target ratio that are no larger than the
     * screen. Without a target (0), or when no size qualifies, every size.
     */
    public static List<Size> buildSupportedPreviewSize(Context context, List<Size> sizes, double targetRatio) {
        List<Size> matching = filterByRatio(sizes, targetRatio);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        List<Size> result = new ArrayList<Size>();
        for (Size size : matching) {
            if (Math.max(size.width, size.height) <= screenLong
                    && Math.min(size.width, size.height) <= screenShort) {
                result.add(size);
            }
        }
        if (result.isEmpty()) {
            result.addAll(matching);
        }
        return result;
    }

    /**
     * Picture sizes to choose from: those with the target ratio. Without a target (0), or when no
     * size has it, every size.
     */
    public static List<Size> buildSupportedPictureSize(Context context, List<Size> sizes, double targetRatio) {
        return filterByRatio(sizes, targetRatio);
    }

    /**
     * Camera sizes are landscape (width above height), while the target may come from a portrait
     * surface, so both are compared as long side over short side.
     */
    private static List<Size> filterByRatio(List<Size> sizes, double targetRatio) {
        List<Size> result = new ArrayList<Size>();
        if (sizes == null) {
            return result;
        }
        if (targetRatio > 0) {
            double target = targetRatio < 1 ? 1 / targetRatio : targetRatio;
            for (Size size : sizes) {
                double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
                if (Math.abs(ratio - target) <= ASPECT_TOLERANCE) {
                    result.add(size);
                }
            }
        }
        if (result.isEmpty()) {
            result.addAll(sizes);
        }
        return result;
    }
}
