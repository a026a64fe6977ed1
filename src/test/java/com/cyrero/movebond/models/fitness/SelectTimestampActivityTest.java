/*
 * Checks how an edited bed time for last night is refused or stored, uploaded and then shown on
 * the home and sleep screens. Each test starts from BandDays' two days in setUp and stops them in
 * tearDown. The helpers below read views, pickers, the bed time kept in the sleep detail table's
 * edit_start column, and the cloud's sleep records. One test goes from the home tab to the editor
 * and back. One saves the editor without touching it. One edits a night kept as two stretches by
 * calling editSleepData directly.
 */
package com.cyrero.movebond.models.fitness;

import static com.cyrero.movebond.CloudScreens.follow;
import static com.cyrero.movebond.CloudScreens.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.cloud.CloudSyncDataUtil;
import com.cyrero.movebond.cloud.CloudSyncRequest;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.view.widget.NumberPicker;
import com.cyrero.standin.HostApplication;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The user corrects the bed time of last night (the band's night: {@link BandDays#twoDays}, 23:00 to 06:59),
 * which is already on the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SelectTimestampActivityTest {

    /**
     * Replaced in each setUp; every helper reads the app, user id and cloud from it.
     */
    private BandDays days;

    @Before
    public void setUp() throws Exception {
        days = BandDays.start();
        // Last night, 23:00 to 06:59, is in place before any test builds an activity.
        days.twoDays();
    }

    @After
    public void tearDown() {
        // Each test's BandDays is stopped, so the next setUp starts its own.
        days.stop();
    }

    @Test
    public void theUserMovesLastNightsBedTimeEarlier() throws Exception {
        // MainActivity is built before the band connects and syncs, so the fitness tab exists to
        // show the synced night.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        days.connect();
        days.synced();
        // the night goes up as the app's upload sends it
        List<SleepEntity> night = new ArrayList<>();
        // Last night's rows are those dated midnight of today, BandDays.at(0, 0, 0), sorted by
        // start so the last entry is the latest segment.
        try (Cursor c = days.app.getContentResolver().query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, null,
                "date=? and user_id=?", new String[]{String.valueOf(BandDays.at(0, 0, 0)), days.uid}, "time_start ASC")) {
            while (c.moveToNext()) {
                night.add(CloudSyncDataUtil.getSleepEntityByCursor(c));
            }
        }
        // The rows are sent through the upload request the app uses, so the cloud should end up
        // holding night.size() segments.
        CloudSyncRequest.updateUserSleepDetailInfo(null, night, days.app.getContentResolver(), days.app);
        // Polls for up to 5000 ms; the test fails if the segments have not all arrived by then.
        assertTrue(days.until(() -> cloudNight().size() == night.size(), 5000));
        // The latest segment as uploaded, kept to build the expected record after the edit.
        JsonObject lastSegment = cloudNight().get(night.size() - 1);
        View home = main.get().getSupportFragmentManager().findFragmentByTag("tab_fitness").getView();
        home.findViewById(R.id.fitness_sleep_fl).performClick();
        days.run(1000);
        // The edit button sits on whichever SleepFragment is visible, found by sleepView.
        sleepView(main).findViewById(R.id.tv_edit).performClick();
        // MainActivity is paused and stopped while the editor is in front, and restarted further
        // down to refresh the home tab.
        main.pause().stop();
        SelectTimestampActivity edit = follow(SelectTimestampActivity.class);
        // The editor opens on the stored night: 23:00 shows as 11:00 PM and 06:59 as 06:59 AM.
        assertEquals("11:00 PM", text(edit, R.id.tv_bedtime_hour));
        assertEquals("06:59 AM", text(edit, R.id.tv_wake_hour));

        // first a bed time after the wake time: today 07:30 AM
        edit.findViewById(R.id.rl_bedtime).performClick();
        turn(picker(edit, R.id.np_day), 2);
        turn(picker(edit, R.id.np_ampm), 1);
        turn(picker(edit, R.id.np_hour), 8);
        turn(picker(edit, R.id.np_minute), 31);
        // 07:30 today is later than the 06:59 wake time, so the save below must be refused.
        assertEquals("07:30 AM", text(edit, R.id.tv_bedtime_hour));
        edit.findViewById(R.id.tv_save).performClick();
        days.run(500);
        // The refusal shows str_start_less_end, keeps the editor open and stores nothing:
        // edit_start is still 0.
        assertEquals(edit.getString(R.string.str_start_less_end), text(edit, R.id.tv_show_error));
        assertFalse(edit.isFinishing());
        assertEquals(0, storedBedTime());

        // then yesterday 10:30 PM
        edit.findViewById(R.id.rl_bedtime).performClick();
        turn(picker(edit, R.id.np_day), 1);
        turn(picker(edit, R.id.np_hour), 7);
        turn(picker(edit, R.id.np_minute), 31);
        // 22:30 yesterday comes before the 06:59 wake time, so this save is accepted.
        assertEquals("10:30 PM", text(edit, R.id.tv_bedtime_hour));
        edit.findViewById(R.id.tv_save).performClick();
        days.run(1000);
        assertTrue(edit.isFinishing());
        // The kept bed time is the new start, yesterday 22:30, not the band's 23:00.
        assertEquals(BandDays.at(-1, 22, 30), storedBedTime());
        // on the cloud, the night of that date takes the corrected times and keeps its own
        lastSegment.addProperty("start_time_adjust", BandDays.at(-1, 22, 30));
        lastSegment.addProperty("end_time_adjust", BandDays.at(0, 6, 59));
        assertTrue(days.until(() -> lastSegment.equals(cloudNight().get(night.size() - 1)), 5000));

        // home again: half an hour more of (light) sleep
        main.restart().resume();
        days.run(1000);
        // 22:30 to 06:59 spans 8 h 29 min, but the total shown is 8 h 17 min: the half hour from
        // 22:30 to 23:00 is added to what the band counted.
        assertEquals("8 17 22:30 06:59", text(home, R.id.fitness_sleephour_tv) + " " + text(home, R.id.fitness_sleepmin_tv)
                + " " + text(home, R.id.fitness_startsleep_tv) + " " + text(home, R.id.fitness_awakesleep_tv));
        home.findViewById(R.id.fitness_sleep_fl).performClick();
        days.run(1000);
        View sleep = sleepView(main);
        // Deep sleep stays at 7 h 24 min, so the added half hour counts as light sleep.
        assertEquals("8 17 7 24 22:30 06:59", text(sleep, R.id.sleep_total_time_hour_tv) + " " + text(sleep, R.id.sleep_total_time_m_tv)
                + " " + text(sleep, R.id.sleep_deep_h_tv) + " " + text(sleep, R.id.sleep_deep_m_tv)
                + " " + text(sleep, R.id.sleep_bedtime_tv) + " " + text(sleep, R.id.sleep_waketime_tv));
    }

    @Test
    public void savingWithoutTouchingThePickersKeepsTheBedTime() throws Exception {
        // the editor as the sleep screen opens it for last night, 23:00 to 06:59
        Intent open = new Intent(days.app, SelectTimestampActivity.class);
        // These extras are the ones the sleep screen passes: start yesterday 23:00, end today
        // 06:59, and the night's date, today at midnight.
        open.putExtra("start_time", BandDays.at(-1, 23, 0));
        open.putExtra("end_time", BandDays.at(0, 6, 59));
        open.putExtra("date", BandDays.at(0, 0, 0));
        SelectTimestampActivity edit = Robolectric.buildActivity(SelectTimestampActivity.class, open).setup().get();
        edit.findViewById(R.id.tv_save).performClick();
        days.run(500);
        assertTrue(edit.isFinishing());
        // Saving untouched pickers stores the start from the intent, 23:00, rather than leaving
        // edit_start at 0.
        assertEquals(BandDays.at(-1, 23, 0), storedBedTime());
    }

    @Test
    public void aBedTimeBetweenTwoStretchesOfSleepCountsTheSleepAfterIt() throws Exception {
        // the band saw last night in two stretches, 23:00-01:00 and 02:00-06:00; the user went to
        // bed at 01:30
        night(BandDays.at(-1, 23, 0), BandDays.at(0, 1, 0));
        night(BandDays.at(0, 2, 0), BandDays.at(0, 6, 0));
        // With bed at 01:30 and waking at 06:00, the 23:00–01:00 stretch lies before bed time and
        // drops out. The 02:00–06:00 stretch counts, so the night totals 4 h 0 min.
        SportDataDisposeInterface.editSleepData(days.app, BandDays.at(0, 1, 30), BandDays.at(0, 6, 0),
                BandDays.BAND, days.uid, BandDays.at(0, 0, 0));
        // MainActivity is built only after the edit, so the home tab loads the edited night.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        days.run(1000);
        View home = main.get().getSupportFragmentManager().findFragmentByTag("tab_fitness").getView();
        // Polled, since the home tab fills its views some time after setup.
        assertTrue(days.until(() -> "4 0 01:30 06:00".equals(text(home, R.id.fitness_sleephour_tv) + " "
                + text(home, R.id.fitness_sleepmin_tv) + " " + text(home, R.id.fitness_startsleep_tv) + " "
                + text(home, R.id.fitness_awakesleep_tv)), 5000));
        home.findViewById(R.id.fitness_sleep_fl).performClick();
        days.run(1000);
        View sleep = sleepView(main);
        assertEquals("4 0 01:30 06:00", text(sleep, R.id.sleep_total_time_hour_tv) + " " + text(sleep, R.id.sleep_total_time_m_tv)
                + " " + text(sleep, R.id.sleep_bedtime_tv) + " " + text(sleep, R.id.sleep_waketime_tv));
    }

    /** A stretch of deep sleep of last night, as the app keeps it. */
    private void night(long from, long to) {
        // Kept under today's midnight date, like the rows the other tests query as last night.
        SportBleEntity stretch = new SportBleEntity();
        stretch.setUser_id(days.uid);
        stretch.setDevice_id(BandDays.BAND);
        stretch.setDate(BandDays.at(0, 0, 0));
        stretch.setTime_start(from);
        stretch.setTime_end(to);
        stretch.setSleepType(SportDataDisposeInterface.DEEP_SLEEP_MODE);
        days.app.getContentResolver().insert(DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                SportBleEntity.createDetailContentValues(stretch, SportBleEntity.SLEEP_DATA));
    }

    /**
     * Returns the view of the first visible SleepFragment; fails the test with "sleep not shown"
     * if none is.
     */
    private static View sleepView(ActivityController<MainActivity> main) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SleepFragment && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("sleep not shown");
    }

    private static NumberPicker picker(SelectTimestampActivity edit, int id) {
        return (NumberPicker) edit.findViewById(id);
    }

    /**
     * Reads a TextView of the editor; the overload below does the same under any view.
     */
    private static String text(SelectTimestampActivity edit, int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The bed time the app keeps for last night (0 while the user has set none). */
    private long storedBedTime() {
        // Reads edit_start of the first of last night's rows, in no set order; fails the test if
        // the night has no rows at all.
        try (Cursor c = days.app.getContentResolver().query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                new String[]{"edit_start"}, "date=? and user_id=?", new String[]{String.valueOf(BandDays.at(0, 0, 0)), days.uid},
                null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    /** Last night's segments on the cloud. */
    private List<JsonObject> cloudNight() {
        // Sleep records are kept on the cloud under "sleep/" plus the band's id.
        return days.cloud.records("sleep/" + BandDays.BAND);
    }
}
