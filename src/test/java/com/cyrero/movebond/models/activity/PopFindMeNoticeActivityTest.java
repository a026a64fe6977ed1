package com.cyrero.movebond.models.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.PhoneWithBand;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Find my phone: the band's key makes the phone ring until the user or the band stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class PopFindMeNoticeActivityTest {

    private PhoneWithBand phone;
    private AudioManager audio;
    private Vibrator vibrator;

    @Before
    public void setUp() throws Exception {
        phone = PhoneWithBand.connected();
        audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
        // A known starting volume, which must be restored after the ring stops.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private boolean ringing() {
        // Counts as ringing only while the phone vibrates and the alarm stream is at its maximum
        // volume.
        return shadowOf(vibrator).isVibrating()
                && audio.getStreamVolume(AudioManager.STREAM_ALARM) == audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    }

    @Test
    public void thePhoneRingsUntilFoundAndTheBandHearsIt() throws Exception {
        phone.band.findPhone(true);
        PopFindMeNoticeActivity alert = phone.opens(PopFindMeNoticeActivity.class);
        assertTrue(ringing());

        // the user finds the phone and taps the alert: the band is told, the ring stops
        alert.findViewById(R.id.find_my_phone_img).performClick();
        assertTrue(phone.bandGot(1, 82, 2));
        // The reply that the tap sends to the band carries a single zero byte.
        assertArrayEquals(new byte[]{0}, phone.lastTo(82, 2));
        assertTrue(alert.isFinishing());
        assertFalse(shadowOf(vibrator).isVibrating());
        // Stopping the ring puts the alarm volume back to the 2 set in setUp.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // the band asks again and then cancels: the alert closes without a result
        phone.band.findPhone(true);
        PopFindMeNoticeActivity again = phone.opens(PopFindMeNoticeActivity.class);
        assertTrue(ringing());
        phone.band.findPhone(false);
        assertTrue(phone.until(again::isFinishing, 5000));
        assertFalse(shadowOf(vibrator).isVibrating());
        // Still only the one reply from the first alert, because the band's own cancel sent
        // nothing back.
        assertEquals(1, phone.band.received(82, 2).size());
    }
}
