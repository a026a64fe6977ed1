package com.cyrero.movebond.models.moveband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.Switch;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.PhoneWithBand;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The band's gesture set on the phone, and the band's music keys on the phone's player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class GestureActivityTest {

    private PhoneWithBand phone;

    @Before
    public void setUp() throws Exception {
        phone = PhoneWithBand.connected();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Runs the app until the phone's player has had a press of this key (down and up). */
    private boolean playerGot(AudioManager audio, int keyCode) throws InterruptedException {
        return phone.until(() -> {
            List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
            return keys.size() == 2 && keys.get(0).getKeyCode() == keyCode && keys.get(0).getAction() == KeyEvent.ACTION_DOWN
                    && keys.get(1).getKeyCode() == keyCode && keys.get(1).getAction() == KeyEvent.ACTION_UP;
        }, 5000);
    }

    /** Runs the app until the last play state the band had is this one. */
    private boolean bandHearsPlaying(boolean playing) throws InterruptedException {
        return phone.until(() -> !phone.band.received(75, 101).isEmpty()
                && Arrays.equals(new byte[]{(byte) (playing ? 1 : 0)}, phone.lastTo(75, 101)), 5000);
    }

    @Test
    public void theMusicGestureLetsTheBandPlayThePhonesMusic() throws Exception {
        AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        GestureActivity screen = Robolectric.buildActivity(GestureActivity.class).setup().get();
        Switch gesture = (Switch) screen.findViewById(R.id.switch_rl);
        RadioButton music = (RadioButton) screen.findViewById(R.id.music_switch);
        RadioButton camera = (RadioButton) screen.findViewById(R.id.camera_switch);

        // on with the camera (the first choice), then music, off, and on again with music
        gesture.setChecked(true);
        assertTrue(phone.bandGot(1, 76, 1));
        music.setChecked(true);
        assertTrue(phone.bandGot(1, 76, 2));
        gesture.setChecked(false);
        assertTrue(phone.bandGot(2, 76, 0));
        gesture.setChecked(true);
        assertTrue(phone.bandGot(2, 76, 2));
        assertFalse(camera.isChecked());

        // the band's keys work the player; its play state goes back to the band
        phone.band.music(BandStandIn.MUSIC_PLAY);
        assertTrue(playerGot(audio, KeyEvent.KEYCODE_MEDIA_PLAY));
        shadowOf(audio).setIsMusicActive(true);
        assertTrue(bandHearsPlaying(true));
        phone.run(1500); // the player plays: the app's retry of the key is not needed
        shadowOf(audio).clearDispatchedMediaKeyEvents();
        phone.band.music(BandStandIn.MUSIC_NEXT);
        assertTrue(playerGot(audio, KeyEvent.KEYCODE_MEDIA_NEXT));
        shadowOf(audio).clearDispatchedMediaKeyEvents();
        phone.band.music(BandStandIn.MUSIC_PREVIOUS);
        assertTrue(playerGot(audio, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        shadowOf(audio).clearDispatchedMediaKeyEvents();
        phone.band.music(BandStandIn.MUSIC_PLAY);
        assertTrue(playerGot(audio, KeyEvent.KEYCODE_MEDIA_PAUSE));
        shadowOf(audio).setIsMusicActive(false);
        assertTrue(bandHearsPlaying(false));

        // with the camera chosen the band's music keys leave the player alone
        camera.setChecked(true);
        assertTrue(phone.bandGot(2, 76, 1));
        shadowOf(audio).clearDispatchedMediaKeyEvents();
        phone.band.music(BandStandIn.MUSIC_NEXT);
        phone.run(1500);
        assertEquals(0, shadowOf(audio).getDispatchedMediaKeyEvents().size());
    }
}
