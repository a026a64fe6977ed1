package com.cyrero.movebond.bleTask.camera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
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

import java.io.File;

/** The band's camera key: the phone's camera opens and takes a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class RemoteCameraTest {

    private PhoneWithBand phone;

    @Before
    public void setUp() throws Exception {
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

        // the picture is taken after the camera's three-second self-timer and kept in DCIM/Camera,
        // beside the one the phone's gallery has
        phone.band.camera(BandStandIn.CAMERA_TAKE_PICTURE);
        assertTrue(phone.until(() -> phone.band.received(74, 102).size() == 1, 6000));
        assertTrue(phone.until(() -> taken(2), 3000));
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
