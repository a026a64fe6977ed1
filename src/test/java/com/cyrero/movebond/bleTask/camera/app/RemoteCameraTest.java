package com.cyrero.movebond.bleTask.camera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;

import com.cyrero.movebond.bleTask.PhoneWithBand;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The band's camera key: the phone's camera opens and takes a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = RemoteCameraTest.PhoneCamera.class)
public class RemoteCameraTest {

    /** Robolectric's camera, whose picture is a small JPEG rather than no bytes at all. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        static byte[] jpeg;
        @RealObject
        private Camera real;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpegCallback != null) {
                jpegCallback.onPictureTaken(jpeg, real);
            }
        }
    }

    private PhoneWithBand phone;

    @Before
    public void setUp() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PhoneCamera.jpeg = jpeg.toByteArray();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        phone = PhoneWithBand.connected();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void theBandsKeysOpenTheCameraTakeAPictureAndCloseIt() throws Exception {
        // (the gesture screen's camera choice is on in a new app)
        phone.band.camera(BandStandIn.CAMERA_OPEN);
        RemoteCamera camera = phone.opens(RemoteCamera.class);
        assertTrue(phone.bandGot(1, 74, 100));

        // the picture is taken after the camera's three-second self-timer and kept in DCIM/Camera
        phone.band.camera(BandStandIn.CAMERA_TAKE_PICTURE);
        assertTrue(phone.until(() -> phone.band.received(74, 102).size() == 1, 6000));
        assertTrue(phone.until(() -> taken(1), 3000));
        assertEquals(0, phone.band.received(74, 103).size());

        int stopped = phone.band.received(74, 101).size();
        phone.band.camera(BandStandIn.CAMERA_EXIT);
        assertTrue(phone.bandGot(stopped + 1, 74, 101));
        assertTrue(camera.isFinishing());

        // a locked phone does not open the camera: the band hears so
        shadowOf((KeyguardManager) phone.app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        phone.band.camera(BandStandIn.CAMERA_OPEN);
        assertTrue(phone.bandGot(1, 74, 104));
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    /** The gallery's camera folder holds this many pictures, each a picture. */
    private static boolean taken(int n) {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        if (files == null || files.length != n) {
            return false;
        }
        for (File f : files) {
            if (BitmapFactory.decodeFile(f.getPath()) == null) {
                return false;
            }
        }
        return true;
    }
}
