package com.cyrero.movebond.bleTask.sport;

import static com.cyrero.movebond.models.fitness.BandDays.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.models.fitness.BandDays;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What the app makes of the band's records once its sync has stored them: the hours and days of
 * steps, the day each record counts for, and the sleep stages of a night. (Profile 170 cm, 70 kg:
 * 0.77605 m and 0.0675990 kcal a step.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SportDataDisposeInterfaceTest {

    private BandDays days;

    @Before
    public void setUp() throws Exception {
        days = BandDays.start();
    }

    @After
    public void tearDown() {
        days.stop();
    }

    @Test
    public void stepsAddUpByTheHourAndTheHoursByTheDay() throws Exception {
        days.minutes(at(0, 8, 58), 1, 1, 100, 1, 31);
        days.minutes(at(0, 8, 59), 1, 1, 120, 2, 31);
        days.minutes(at(0, 9, 0), 1, 1, 50, 1, 31);
        days.minutes(at(0, 9, 1), 1, 1, 7, 0, 10); // no walk, no run: not counted
        days.minutes(at(-1, 20, 0), 1, 1, 70, 1, 31);
        days.store();
        // a day: steps, metres, kcal
        assertTrue(days.until(() -> "270 209.53 18.25".equals(day(0)), 5000));
        assertEquals("8:220 9:50", hours(0));
        assertEquals("20:70", hours(-1));
        assertEquals("70 54.32 4.73", day(-1));

        // the next sync brings more of that hour
        days.minutes(at(0, 9, 30), 1, 1, 40, 1, 31);
        days.store();
        assertTrue(days.until(() -> "310 240.58 20.96".equals(day(0)), 5000));
        assertEquals("8:220 9:90", hours(0));
    }

    @Test
    public void aRecordCountsForTheStepsOfItsDayAndTheSleepOfTheNightAfter16() throws Exception {
        days.minutes(at(-1, 15, 59), 2, 1, 10, 1, 31);
        days.store();
        assertTrue(days.until(() -> "20 15.52 1.35".equals(day(-1)), 5000));
        assertEquals("15:10 16:10", hours(-1));
        // the sleep day: yesterday until 15:59, today (last night's) from 16:00
        assertEquals(at(-1, 0, 0) + " " + at(0, 0, 0), column(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, "date", "timestamp"));
    }

    @Test
    public void aNightIsCutIntoStageRunsAndKeptOnceTheWearerHasBeenUpAnHour() throws Exception {
        // up from 16:00 with a move every 2 minutes, asleep 23:00, a move at 03:00, up at 07:00
        days.minutes(at(-1, 16, 0), 210, 2, 0, 0, 10);
        days.minutes(at(0, 3, 0), 1, 1, 0, 0, 10);
        days.minutes(at(0, 7, 0), 16, 2, 0, 0, 10);
        days.store();
        calculateSleep(1);
        // light while the last moves of the evening are near, deep in a still stretch, light
        // around the move, light again as the first moves of the morning near
        String night = "3 23:00-23:04 4 23:04-02:55 3 02:55-03:06 4 03:06-06:55 3 06:55-06:59";
        assertEquals(night, runs());
        // the runs are not marked as a night that is over (END_MODE), so the next sync works it out again
        assertEquals("0 0 0 0 0", column(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, "xinfo1", "time_start"));

        // by the next sync the wearer has been up over an hour: the same runs, now marked over
        days.minutes(at(0, 7, 32), 45, 2, 0, 0, 10);
        days.store();
        calculateSleep(2);
        assertEquals(night, runs());
        assertEquals("7 7 7 7 7", column(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, "xinfo1", "time_start"));
        // 23:00 to 06:59 asleep, 460 minutes of it deep (in seconds)
        assertEquals(String.valueOf(479 * 60), column(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, "total_minutes", "date"));
        assertEquals(String.valueOf(460 * 60), column(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, "deep_minutes", "date"));
    }

    @Test
    public void aNightOfOneStageTakesTheWearersTimes() throws Exception {
        // up from 16:00 with a move every 2 minutes, asleep 23:00 with a turn every quarter hour, up at 07:00
        days.minutes(at(-1, 16, 0), 210, 2, 0, 0, 10);
        days.minutes(at(-1, 23, 0), 32, 15, 0, 0, 10);
        days.minutes(at(0, 7, 0), 16, 2, 0, 0, 10);
        days.store();
        calculateSleep(1);
        assertEquals("3 23:02-06:59", runs());

        // the wearer says the night was 22:30 to 07:30
        SportDataDisposeInterface.editSleepData(days.app, at(-1, 22, 30), at(0, 7, 30), BandDays.BAND, days.uid, at(0, 0, 0));
        assertEquals(String.valueOf(540 * 60), column(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, "total_minutes", "date"));
    }

    @Test
    public void theNightOfTheUsersEarlierBandIsKept() throws Exception {
        // the user's earlier band had its own summary of last night
        ContentValues earlier = new ContentValues();
        earlier.put("user_id", days.uid);
        earlier.put("device_id", "C0:FF:EE:00:00:01");
        earlier.put("date", at(0, 0, 0));
        earlier.put("total_minutes", 400 * 60);
        days.app.getContentResolver().insert(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, earlier);

        days.minutes(at(-1, 16, 0), 210, 2, 0, 0, 10);
        days.minutes(at(-1, 23, 0), 32, 15, 0, 0, 10);
        days.minutes(at(0, 7, 0), 16, 2, 0, 0, 10);
        days.store();
        calculateSleep(1);

        // the earlier band's night, then this band's (23:02 to 06:59)
        assertEquals(400 * 60 + " " + 477 * 60, column(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, "total_minutes", "device_id"));
    }

    /** As the home tab starts it once the sync is through; waits for its n-th completion. */
    private void calculateSleep(int n) throws InterruptedException {
        ServiceDataSyncService.startMathSleepAndBroadCastComplete(days.app);
        assertTrue(days.until(() -> days.sent(SportDataDisposeInterface.CALC_SLEEP_DATA_COMPLETE) >= n, 10000));
    }

    /** The hours of a day (0 today, -1 yesterday) with steps: "hour:steps ...". */
    private String hours(int day) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = days.app.getContentResolver().query(DBEntityContract.CONTENT_URI_SPORTS_DETAIL,
                new String[]{"dateHour", "steps"}, "date=? and user_id=?", new String[]{String.valueOf(at(day, 0, 0)), days.uid},
                "dateHour ASC")) {
            while (c.moveToNext()) {
                s.append(s.length() == 0 ? "" : " ").append((c.getLong(0) - at(day, 0, 0)) / 3600).append(':').append(c.getInt(1));
            }
        }
        return s.toString();
    }

    /** A day's summary: "steps metres kcal", or "" while there is none. */
    private String day(int day) {
        try (Cursor c = days.app.getContentResolver().query(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY,
                new String[]{"totalSteps", "totalDistance", "totalCalories"}, "date=? and user_id=?",
                new String[]{String.valueOf(at(day, 0, 0)), days.uid}, null)) {
            return c.moveToFirst() ? String.format("%d %.2f %.2f", c.getInt(0), c.getFloat(1), c.getFloat(2)) : "";
        }
    }

    /** The sleep stages stored for last night: "type HH:mm-HH:mm ...". */
    private String runs() {
        StringBuilder s = new StringBuilder();
        try (Cursor c = days.app.getContentResolver().query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                new String[]{"sleep_type", "time_start", "time_end"}, "date=? and user_id=?",
                new String[]{String.valueOf(at(0, 0, 0)), days.uid}, "time_start ASC")) {
            while (c.moveToNext()) {
                s.append(s.length() == 0 ? "" : " ").append(c.getInt(0)).append(' ')
                        .append(String.format("%tR-%tR", c.getLong(1) * 1000, c.getLong(2) * 1000));
            }
        }
        return s.toString();
    }

    /** A column of the user's rows of a table (the app's database outlives a test). */
    private String column(Uri table, String column, String order) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = days.app.getContentResolver().query(table, new String[]{column}, "user_id=?",
                new String[]{days.uid}, order + " ASC")) {
            while (c.moveToNext()) {
                s.append(s.length() == 0 ? "" : " ").append(c.getString(0));
            }
        }
        return s.toString();
    }
}
