/*
 * Robolectric tests drive the alarm screen against a connected PhoneWithBand. Alarms are added
 * through the edit dialog, and the band's alarm table is checked record by record as id,
 * hour:minute and a day mask. When the band rings, the phone shows AlarmDialogActivity; one ring
 * is stopped from the phone and one from the band. Switching an alarm off, deleting one, filling
 * up to five and refusing a sixth are then checked on both the band's table and the screen's list.
 */
package com.cyrero.movebond.models.moveband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.PhoneWithBand;
import com.cyrero.movebond.bleTask.clock.provider.Alarm;
import com.cyrero.movebond.bleTask.clock.provider.AlarmInstance;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The user's alarms, kept on the phone and sent to the band; the band's ring shown and stopped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AlarmActivityTest {

    private PhoneWithBand phone;

    @Before
    public void setUp() throws Exception {
        phone = PhoneWithBand.connected();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Adds an alarm in the edit dialog: time, repeat days (Monday first) and label, then OK. */
    private void add(AlarmActivity screen, int hour, int minute, String label, int... days) throws InterruptedException {
        // Each call opens the dialog from the add button and takes the latest dialog shown, so
        // calls must run one after another.
        screen.findViewById(R.id.alarm_add_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) dialog.findViewById(R.id.alarm_edit_time_picker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        // Indexes 0 to 6 map to Monday through Sunday, so days 5 and 6 pick Saturday and Sunday.
        // With no days passed, no toggle is clicked and the alarm does not repeat.
        int[] toggles = {R.id.alarm_edit_day_mon, R.id.alarm_edit_day_tue, R.id.alarm_edit_day_wed, R.id.alarm_edit_day_thu,
                R.id.alarm_edit_day_fri, R.id.alarm_edit_day_sat, R.id.alarm_edit_day_sun};
        for (int day : days) {
            ((ToggleButton) dialog.findViewById(toggles[day])).performClick();
        }
        ((EditText) dialog.findViewById(R.id.alarm_edit_label)).setText(label);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The phone is run for 300 ms after OK, before the next step.
        phone.run(300);
    }

    @Test
    public void theAlarmsGoToTheBandAndItsRingsAreShownAndStopped() throws Exception {
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        add(screen, 7, 0, "Work", 0, 1, 2, 3, 4);
        add(screen, 9, 30, "Weekend", 5, 6);
        add(screen, 6, 15, "Swim", 2);
        // the band's table: by time of day, ids 1..3, Monday = bit 0
        assertTrue(phone.until(() -> phone.band.alarms().size() == 3, 5000));
        List<BandStandIn.Alarm> alarms = phone.band.alarms();
        // Records are ordered by time of day, not by the order they were added. Swim on Wednesday
        // is bit 2, so its mask is 4.
        assertEquals("1 6:15 4", record(alarms.get(0)));
        // Monday through Friday are bits 0 to 4: 1 + 2 + 4 + 8 + 16 = 31.
        assertEquals("2 7:0 31", record(alarms.get(1)));
        // Saturday and Sunday are bits 5 and 6: 32 + 64 = 96.
        assertEquals("3 9:30 96", record(alarms.get(2)));

        // the band rings the 7:00 alarm: the phone shows it, its Stop stops the band
        assertTrue(phone.band.ringAlarm(2));
        AlarmDialogActivity ring = phone.opens(AlarmDialogActivity.class);
        assertEquals("Work", ((TextView) ring.findViewById(R.id.alarm_dialog_label_tv)).getText().toString());
        ring.findViewById(R.id.alarm_dialog_stop_tv).performClick();
        assertTrue(ring.isFinishing());
        // bandGot(1, 70, 16) together with a ringingAlarm() of -1 shows that the band received the
        // phone's stop.
        assertTrue(phone.bandGot(1, 70, 16));
        assertEquals(-1, phone.band.ringingAlarm());
        // the 9:30 one is stopped on the band: the phone's screen closes
        assertTrue(phone.band.ringAlarm(3));
        AlarmDialogActivity weekend = phone.opens(AlarmDialogActivity.class);
        assertEquals("Weekend", ((TextView) weekend.findViewById(R.id.alarm_dialog_label_tv)).getText().toString());
        assertTrue(phone.band.stopAlarm());
        // A stop from the band finishes the phone's ring screen within 5 seconds.
        assertTrue(phone.until(weekend::isFinishing, 5000));

        // switched off, then deleted: the band's table follows
        ListView list = (ListView) screen.findViewById(R.id.alarm_list);
        ((Switch) row(list, 1).findViewById(R.id.alarm_item_switch)).setChecked(false);
        assertTrue(phone.until(() -> !phone.band.alarms().get(1).on, 5000));
        // Row 0, the 6:15 Swim alarm, is opened, and the dialog's neutral button deletes it.
        list.performItemClick(row(list, 0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(phone.until(() -> phone.band.alarms().size() == 2, 5000));
        // Ids are renumbered from 1 after the delete: the 7:00 alarm, id 2 before, is now id 1.
        assertEquals("1 7:0 31", record(phone.band.alarms().get(0)));
        // The screen's list shrinks to two rows as well.
        assertEquals(2, list.getAdapter().getCount());

        // three more make five, what the band holds
        add(screen, 12, 0, "Lunch");
        add(screen, 18, 0, "Run", 0);
        add(screen, 21, 45, "Read", 6);
        // 7:00, 9:30, 12:00, 18:00 and 21:45 make five alarms, in that order on the band.
        assertTrue(phone.until(() -> phone.band.alarms().size() == 5, 5000));
        // the one-time 12:00 alarm carries the date it rings on, its month counted from 1
        BandStandIn.Alarm lunch = phone.band.alarms().get(2);
        AlarmInstance day = AlarmInstance.getInstancesByAlarmId(phone.app.getContentResolver(),
                Alarm.getAlarms(phone.app.getContentResolver(), Alarm.HOUR + " = ?", "12").get(0).id).get(0);
        // 12:00 is third of the five, so its id is 3, and its day mask is 0 because no day was
        // chosen.
        assertEquals("3 12:0 0", record(lunch));
        // The alarm instance holds a 0-based month, so 1 is added before comparing with the band's
        // date.
        assertEquals(day.mYear + "-" + (day.mMonth + 1) + "-" + day.mDay, lunch.year + "-" + lunch.month + "-" + lunch.day);
        // a sixth is refused
        screen.findViewById(R.id.alarm_add_btn).performClick();
        // The toast names the limit of 5, and the list stays at five rows.
        assertEquals(screen.getString(R.string.alarm_max_count, 5), ShadowToast.getTextOfLatestToast());
        assertEquals(5, list.getAdapter().getCount());
    }

    private static String record(BandStandIn.Alarm a) {
        // Renders a band record as "id hour:minute days" with the minute unpadded, so 7:00 reads
        // 7:0.
        return a.id + " " + a.hour + ":" + a.minute + " " + a.days;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so any
        // position works without scrolling.
        return list.getAdapter().getView(position, null, list);
    }
}
