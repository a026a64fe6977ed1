/*
 * Checks the home tab and the step and sleep screens after the band has synced the records of
 * BandDays.twoDays. setUp keeps a fixed order: start the session, queue the records, build
 * MainActivity so the home tab is open, connect, then wait for the sync to finish. Each test reads
 * the views' text and, by reflection, the private lists the charts draw. It compares them with
 * figures worked out from the records and the profile.
 */
package com.cyrero.movebond.models.fitness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.fitness.db.SleepBean;
import com.cyrero.movebond.models.fitness.db.SportBean;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/**
 * The home tab and its step and sleep history after the band's sync (the records: {@link
 * BandDays#twoDays}; profile 170 cm, 70 kg: 0.77605 m and 0.0675990 kcal a step, goal 10000).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class FitnessFragmentTest {

    private BandDays days;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // BandDays.start clears the app's static singletons, signs in and switches the default
        // time zone, so it has to run before the activity is built.
        days = BandDays.start();
        // This only fills the pending records; they reach the band when connect runs.
        days.twoDays();
        // The activity exists before the connect, so the home tab is open while syncing, which
        // synced needs for the night to be worked out.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        days.connect();
        // Returns once CALC_SLEEP_DATA_COMPLETE has been broadcast, or fails after 30 s.
        days.synced();
    }

    @After
    public void tearDown() {
        days.stop();
    }

    @Test
    public void theBandsStepsShowOnHomeAndInEachStepsView() throws Exception {
        View home = home();
        // while home is open the band counts live (SET_SYNC 1): its day's count, 7500
        assertArrayEquals(new byte[]{1}, last(days.band.received(77, 3)));
        // 7500 is the 08:00 walk (45 × 100) plus the 10:00 run (20 × 150); the moves every 2
        // minutes carry no steps.
        assertEquals("7500", text(home, R.id.fitness_totalstep_tv));
        // 7500 × 0.77605 m = 5820.375 m, shown in km to two places.
        assertEquals("5.82", text(home, R.id.fitness_distance_tv)); // 5820.4 m
        // 7500 × 0.0675990 kcal = 506.99 kcal.
        assertEquals("507", text(home, R.id.fitness_calorie_tv)); // 507.0 kcal, rounded up
        // 7500 of the 10000 goal.
        assertEquals("75%", text(home, R.id.custom_progress_tv));

        // the band counts 100 steps more, a record at 12:10: home shows them, the steps view asks for it
        days.band.record(BandDays.at(0, 12, 10) * 1000, 100, 1, 31);
        // The record at 12:10 adds 100 steps, and home must show 7600 within 5 s.
        assertTrue(days.until(() -> "7600".equals(text(home, R.id.fitness_totalstep_tv)), 5000));
        // The requests counted before the steps view opens, so only the ones that view makes are
        // counted afterwards.
        int asked = days.band.received(77, 32).size();
        home.findViewById(R.id.fitness_gotostep_ll).performClick();
        days.run(500);
        Fragment steps = shown(StepsFragment.class);
        assertTrue(days.until(() -> stepBars(steps, StepDayFragment.class, "mStepDayBarchart")[12] == 100, 10000));
        // asked from the last record it has, then on from the new one, which ends it
        assertEquals(asked + 2, days.band.received(77, 32).size());
        // With the steps view covering home, the last value sent is 0, where home sent 1.
        assertArrayEquals(new byte[]{0}, last(days.band.received(77, 3)));
        // today: the hours of the 08:00 walk, the 10:00 run and the 12:10 record
        int[] hours = new int[24];
        // 45 minutes × 100 steps.
        hours[8] = 4500;
        // 20 minutes × 150 steps.
        hours[10] = 3000;
        hours[12] = 100;
        // Every other hour is 0, including the zero-step moves of the morning.
        assertArrayEquals(hours, stepBars(steps, StepDayFragment.class, "mStepDayBarchart"));
        // 7600 × 0.77605 = 5897.98 m, so 5.90 km; 7600 × 0.0675990 = 513.75 kcal; 7600 / 10000
        // gives 76%.
        assertHeader(steps, "", "7600", "76%", "5.90", "514");

        // the other views show the daily average of the days in them: 4600 yesterday (3569.8 m,
        // 311.0 kcal) and 7600 today (5898.0 m, 513.8 kcal)
        Calendar today = Calendar.getInstance();
        // The week runs Sunday first, so yesterday falls in this week unless today is Sunday.
        boolean sameWeek = today.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
        // Yesterday is in this month unless today is the 1st, and in this year unless today is 1
        // January.
        boolean sameMonth = today.get(Calendar.DAY_OF_MONTH) != 1;
        boolean sameYear = today.get(Calendar.DAY_OF_YEAR) != 1;
        tap(steps, R.id.step_week_rb);
        if (sameWeek) {
            // (4600 + 7600) / 2 = 6100; (3569.8 + 5898.0) / 2 = 4733.9 m, so 4.73.
            assertHeader(steps, main.getString(R.string.daily_avg), "6100", "0%", "4.73", "413");
        } else {
            assertHeader(steps, main.getString(R.string.daily_avg), "7600", "0%", "5.90", "514");
        }
        int[] week = new int[7];
        // Sunday gives 0 and Saturday 6; on a Wednesday, for example, 4 − 1 = 3, with yesterday at
        // 2. On a Sunday, weekday − 1 would be −1, so that bar is set only when sameWeek holds.
        int weekday = today.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        week[weekday] = 7600;
        if (sameWeek) {
            week[weekday - 1] = 4600;
        }
        assertArrayEquals(week, stepBars(steps, StepWeekFragment.class, "mStepBarChart"));
        tap(steps, R.id.step_month_rb);
        assertHeader(steps, main.getString(R.string.daily_avg), "6100", "0%", "4.73", "413");
        assertEquals(7600 + (sameWeek ? 4600 : 0),
                stepBars(steps, StepMonthFragment.class, "mStepMonthBarChart")[today.get(Calendar.WEEK_OF_MONTH) - 1]);
        tap(steps, R.id.step_year_rb);
        if (sameYear) {
            assertHeader(steps, main.getString(R.string.daily_avg), "6100", "0%", "4.73", "413");
        } else {
            assertHeader(steps, main.getString(R.string.daily_avg), "7600", "0%", "5.90", "514");
        }
        // MONTH counts from 0, matching the year chart's bar index.
        assertEquals(7600 + (sameMonth ? 4600 : 0),
                stepBars(steps, StepYearFragment.class, "mBarchart")[today.get(Calendar.MONTH)]);
    }

    @Test
    public void lastNightShowsOnHomeAndInEachSleepView() throws Exception {
        // 23:00 to 06:59 less the 12 minutes awake at 02:00: 7 h 47 min, of them 7 h 24 min deep
        // (23:04-01:55, 02:11-04:25, 04:36-06:55)
        View home = home();
        // The night is 467 minutes, shown as 7 h 47 min.
        assertEquals("7", text(home, R.id.fitness_sleephour_tv));
        assertEquals("47", text(home, R.id.fitness_sleepmin_tv));
        assertEquals("23:00", text(home, R.id.fitness_startsleep_tv));
        assertEquals("06:59", text(home, R.id.fitness_awakesleep_tv));
        assertEquals(main.getString(R.string.sleep_deep) + " 7 " + main.getString(R.string.string_hour) + " 24 "
                + main.getString(R.string.string_minute), text(home, R.id.fitness_deepsleep_tv));
        // Once the night is worked out, the reminder view stays INVISIBLE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fitness_sleep_reminder_tv).getVisibility());
        // light, deep, light, awake, light, deep, light (the move at 04:30), deep, light; in minutes
        List<SleepBean> arc = field(home.findViewById(R.id.fitness_sleepView), "data");
        // Types are 3 light, 4 deep and 5 awake. The runs add up to 479 minutes (23:00 to 06:59);
        // less the 12 awake that gives 467, and the deep runs give 171 + 134 + 139 = 444.
        assertEquals("3:4 4:171 3:2 5:12 3:2 4:134 3:11 4:139 3:4", runs(arc));

        home.findViewById(R.id.fitness_sleep_fl).performClick();
        days.run(1000);
        Fragment sleep = shown(SleepFragment.class);
        // The day chart draws the same runs as the home arc.
        assertEquals("3:4 4:171 3:2 5:12 3:2 4:134 3:11 4:139 3:4",
                runs(field(field(child(sleep, SleepDayFragment.class), "mSleepDayBarChart"), "data")));
        assertSleepHeader(sleep, "");
        // one night in each view: its average is the night, its bar today's
        Calendar today = Calendar.getInstance();
        tap(sleep, R.id.sleep_week_rb);
        // Only one night is stored, so each view's daily average equals that night.
        assertSleepHeader(sleep, main.getString(R.string.daily_avg));
        // DAY_OF_WEEK counts from 1 at Sunday, and the bars from 0.
        assertNight(sleepBars(sleep, SleepWeekFragment.class, "mSleepWeekBarChart").get(today.get(Calendar.DAY_OF_WEEK) - 1));
        tap(sleep, R.id.sleep_month_rb);
        assertSleepHeader(sleep, main.getString(R.string.daily_avg));
        assertNight(sleepBars(sleep, SleepMonthFragment.class, "mSleepMonthBarChart").get(today.get(Calendar.WEEK_OF_MONTH) - 1));
        tap(sleep, R.id.sleep_year_rb);
        assertSleepHeader(sleep, main.getString(R.string.daily_avg));
        assertNight(sleepBars(sleep, SleepYearFragment.class, "mBarchart").get(today.get(Calendar.MONTH)));

        // three nights of a past week, to bed at 22:00, 23:00 and 01:00, up at 06:00, 07:00 and 07:30:
        // the week shows their mean times
        int monday = -56 - (today.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY);
        // Minutes from each day's midnight: −120 is 22:00 the evening before, 360 is 06:00.
        int[][] nights = {{-120, 360}, {-60, 420}, {60, 450}};
        for (int i = 0; i < nights.length; i++) {
            // For example, on a Thursday monday is −56 − (5 − 2) = −59, the Monday eight weeks
            // back; i steps through that Monday, Tuesday and Wednesday.
            long date = BandDays.at(monday + i, 0, 0);
            ContentValues row = new ContentValues();
            row.put("user_id", CloudURL.USER_ID());
            row.put("device_id", SyncSettingsDataPreference.getInstance(days.app).getDeviceBandMac());
            row.put("date", date);
            // These columns hold seconds, as assertNight notes.
            row.put("total_minutes", 7 * 3600);
            row.put("deep_minutes", 3600);
            row.put("time_start", date + nights[i][0] * 60);
            row.put("time_end", date + nights[i][1] * 60);
            // The rows go straight into the sleep summary table, bypassing the band and its sync.
            days.app.getContentResolver().insert(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, row);
        }
        ((BaseFragments) child(sleep, SleepWeekFragment.class)).setTime(BandDays.at(monday, 12, 0) * 1000);
        tap(sleep, R.id.sleep_week_rb);
        // Bedtimes average (−120 − 60 + 60) / 3 = −40 minutes, which is 23:20; wake times average
        // (360 + 420 + 450) / 3 = 410 minutes, which is 06:50.
        assertEquals("23:20 06:50", text(sleep.getView(), R.id.sleep_bedtime_tv) + " " + text(sleep.getView(), R.id.sleep_waketime_tv));
    }

    private View home() {
        // The home tab is the fragment tagged "tab_fitness", and its root view is what the checks
        // search.
        return main.getSupportFragmentManager().findFragmentByTag("tab_fitness").getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The list must not be empty, since get would throw on index −1.
     */
    private static byte[] last(List<byte[]> values) {
        return values.get(values.size() - 1);
    }

    /**
     * Returns the first visible fragment of that type among the activity's own fragments; child
     * fragments are not searched.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static Fragment child(Fragment parent, Class<?> type) {
        // Visibility is not checked, so a view's fragment is found even when its tab is not the
        // one showing.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private void tap(Fragment screen, int tab) throws InterruptedException {
        screen.getView().findViewById(tab).performClick();
        // After the click, the app runs for 1 s so the view can load and draw before it is read.
        days.run(1000);
    }

    /** A private member of a screen or chart: the data a chart draws. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own runtime class, so the field must be
            // declared there and not on a superclass.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of being thrown as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static int[] stepBars(Fragment steps, Class<?> view, String chart) {
        // One SportBean per bar, in the chart's order, so index i is the i-th hour, day, week or
        // month.
        List<SportBean> bars = field(field(child(steps, view), chart), "data");
        int[] values = new int[bars.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = bars.get(i).getSteps();
        }
        return values;
    }

    private static List<SleepBean> sleepBars(Fragment sleep, Class<?> view, String chart) {
        return field(field(child(sleep, view), chart), "data");
    }

    /** Sleep type and minutes of each run. */
    private static String runs(List<SleepBean> runs) {
        StringBuilder s = new StringBuilder();
        for (SleepBean run : runs) {
            // Durations are in seconds, and integer division gives whole minutes; no space is
            // added before the first run.
            s.append(s.length() == 0 ? "" : " ").append(run.getSleep_type()).append(':').append(run.getDuration() / 60);
        }
        return s.toString();
    }

    private static void assertHeader(Fragment steps, String title, String total, String rate, String km, String kcal) {
        View v = steps.getView();
        assertEquals(title, text(v, R.id.step_top_greeting_tv));
        // Each stat block reuses the stub_count_tv id, so it is looked up inside its own
        // container.
        assertEquals(total, text(v.findViewById(R.id.step_step_sts), R.id.stub_count_tv));
        assertEquals(rate, text(v.findViewById(R.id.step_rate_sts), R.id.stub_count_tv));
        assertEquals(km, text(v.findViewById(R.id.step_distance_sts), R.id.stub_count_tv));
        assertEquals(kcal, text(v.findViewById(R.id.step_cal_sts), R.id.stub_count_tv));
    }

    private static void assertSleepHeader(Fragment sleep, String title) {
        View v = sleep.getView();
        assertEquals(title, text(v, R.id.sleep_title_tv));
        // The six values are joined so one assertion compares them all.
        assertEquals("7 47 7 24 23:00 06:59", text(v, R.id.sleep_total_time_hour_tv) + " " + text(v, R.id.sleep_total_time_m_tv)
                + " " + text(v, R.id.sleep_deep_h_tv) + " " + text(v, R.id.sleep_deep_m_tv)
                + " " + text(v, R.id.sleep_bedtime_tv) + " " + text(v, R.id.sleep_waketime_tv));
    }

    /** A bar of last night: 467 minutes asleep, 444 deep (the column keeps seconds). */
    private static void assertNight(SleepBean bar) {
        // 467 × 60 = 28020 seconds.
        assertEquals(467 * 60, bar.getTotal_sleep_minutes());
        assertEquals(444 * 60, bar.getDeep_minutes());
    }
}
