/*
 * A Robolectric test drives find-my-band from the band tab of the main screen with a connected
 * PhoneWithBand. Two alarms are stored first so the tab's alarm count can be checked. The find
 * switch is then turned on three times. In the first round the band is found and the screen
 * closes. In the second the user taps the screen to stop the band. In the third the band is
 * powered off, no find screen starts and a connect toast shows. bandGot counts band messages, so
 * each round's expected count builds on the rounds before it.
 */
package com.cyrero.movebond.models.moveband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.bleTask.PhoneWithBand;
import com.cyrero.movebond.bleTask.clock.provider.Alarm;
import com.cyrero.movebond.bleTask.clock.provider.DaysOfWeek;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Find my band, from the band tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class FindMyWatchActivityTest {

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
    public void theBandRingsUntilItIsFoundOrTheUserStopsIt() throws Exception {
        // two alarms, one of them on, as the alarm screen left them
        Alarm on = new Alarm(7, 0);
        // 0x1f sets five day bits on an alarm that stays enabled.
        on.daysOfWeek = new DaysOfWeek(0x1f);
        Alarm.addAlarm(phone.app.getContentResolver(), on);
        Alarm off = new Alarm(9, 30);
        // Only the enabled alarm counts, so the tab reads 1 alarm on.
        off.enabled = false;
        Alarm.addAlarm(phone.app.getContentResolver(), off);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_moveband_rb).performClick();
        // The phone is run for 1000 ms after the tab click, before the tab fragment's view is
        // read.
        phone.run(1000);
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab_moveband").getView();
        assertEquals("1" + main.getString(R.string.space) + main.getString(R.string.alarms_on),
                ((TextView) tab.findViewById(R.id.alarm_number_text)).getText().toString());
        Switch find = (Switch) tab.findViewById(R.id.find_wristband_switch);

        // the band rings; the user finds it and the screen closes
        find.setChecked(true);
        ActivityController<FindMyWatchActivity> finding =
                Robolectric.buildActivity(FindMyWatchActivity.class, phone.next(FindMyWatchActivity.class)).setup();
        // Turning the switch on sends one (82, 6) message to the band.
        assertTrue(phone.bandGot(1, 82, 6));
        // When the band reports it was found, the screen finishes on its own.
        assertTrue(phone.band.foundBand());
        assertTrue(phone.until(() -> finding.get().isFinishing(), 5000));
        finding.pause().stop().destroy();

        // again; this time the user taps the screen to stop the band
        find.setChecked(false);
        find.setChecked(true);
        ActivityController<FindMyWatchActivity> again =
                Robolectric.buildActivity(FindMyWatchActivity.class, phone.next(FindMyWatchActivity.class)).setup();
        // A second (82, 6) message makes two in all.
        assertTrue(phone.bandGot(2, 82, 6));
        // Stop messages are counted before the tap, so the expected total allows for any sent
        // earlier, such as when the band was found.
        int stops = phone.band.received(82, 8).size();
        again.get().findViewById(R.id.find_my_watch_img).performClick();
        // The tap sends exactly one more (82, 8) message and finishes the screen.
        assertTrue(phone.bandGot(stops + 1, 82, 8));
        assertTrue(again.get().isFinishing());

        // without the band the screen does not open
        phone.band.power(false);
        // Waits up to 5 seconds for the phone to see the band as no longer connected.
        assertTrue(phone.until(() -> BluetoothState.getInstance().getBleState() != BluetoothState.CONNECT_STATE_CONNECTED, 5000));
        find.setChecked(false);
        find.setChecked(true);
        phone.run(500);
        // With no band, the switch gives the connect_device toast.
        assertEquals(main.getString(R.string.connect_device), ShadowToast.getTextOfLatestToast());
        // Drains every started activity and requires each to have no component, so none of them
        // names a screen class.
        for (Intent started; (started = shadowOf(phone.app).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }
}
