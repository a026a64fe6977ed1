/*
 * Checks the Me tab's figures and the badges it awards, all from step days and minute records
 * stored through BandUser. Each test gets a new BandUser, stores data, then opens the Me tab with
 * meTab. It then reads the tab's text views, the stored badge records from badge() and the detail
 * screens listed by badgesShown(). badgesShown drains started activities, so each call sees only
 * the screens opened since the previous call.
 */
package com.cyrero.movebond.models.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/** The Me tab of the main screen: the user's figures from the stored days, and the badges they earn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeFragmentTest {

    /**
     * Rebuilt per test, so stored days and badges start empty each time.
     */
    private BandUser user;

    @Before
    public void setUp() throws Exception {
        user = BandUser.pairedBand();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** The main screen, its Me tab chosen; the tab's view. */
    private View meTab() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me_rb).performClick();
        // Lets the tab's fragment attach under tag tab_me before its view is fetched.
        BandUser.pass(1500);
        return main.getSupportFragmentManager().findFragmentByTag("tab_me").getView();
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void theMeTabShowsTheUsersDaysUnderTheirPicture() throws Exception {
        user.avatar();
        user.day(3, 9000, 8000);
        user.day(2, 12000, 8000);
        user.day(1, 6000, 8000);
        // Today is below the goal, and so is day 1.
        user.day(0, 4000, 8000);

        View tab = meTab();

        // the past days: (9000 + 12000 + 6000) / 3; all four days: 31000 steps of 0.7 m
        assertEquals("9000", text(tab, R.id.tv_avg_steps));
        // 31000 × 0.7 = 21700 m, shown in km to one decimal.
        assertEquals("21.7", text(tab, R.id.tv_total_km));
        // Days 3 and 2 are the only consecutive days at the goal.
        assertEquals("2", text(tab, R.id.tv_streaks));
        // the two days at the goal earned "perfect day" (twice), without a popup: they are past
        assertEquals("1 " + user.app.getString(R.string.default_achievement), text(tab, R.id.badgeCount_view));
        // The badge record stores both awards even though the tab shows a single badge.
        assertEquals(2, user.badge(AchievementBleEntity.PERFECT_DAY_BADGE_ID).getCounts());
        // no blur can be made here (RenderScript does nothing on this host): the header keeps its colour
        View header = tab.findViewById(R.id.rl_top);
        // Requires the header background to be a ColorDrawable.
        assertEquals(user.app.getResources().getColor(R.color.blue_10b1fe),
                ((ColorDrawable) header.getBackground()).getColor());
    }

    @Test
    public void onlyTheUsersDaysCountAndTodayStaysOutOfTheAverage() throws Exception {
        user.day(2, 5000, 8000);
        // 7001 is just under the goal of 8000.
        user.day(1, 7001, 8000);
        user.day(0, 15000, 8000);
        // A record for another user id, which must not appear in any figure.
        user.dayOf("someone-else", 1, 30000, 8000);

        View tab = meTab();

        // (5000 + 7001) / 2 = 6000.5, shown as 6000; today's 15000 is left out.
        assertEquals("6000", text(tab, R.id.tv_avg_steps));
        // (5000 + 7001 + 15000) × 0.7 = 18900.7 m, so 18.9; the other user's 30000 adds nothing.
        assertEquals("18.9", text(tab, R.id.tv_total_km));
        // Only today reaches the goal.
        assertEquals("1", text(tab, R.id.tv_streaks));
    }

    @Test
    public void noDaysShowNoughts() throws Exception {
        View tab = meTab();

        assertEquals("0", text(tab, R.id.tv_avg_steps));
        assertEquals("0", text(tab, R.id.tv_total_km));
        assertEquals("0", text(tab, R.id.tv_streaks));
        // The badge label still shows the count, 0.
        assertEquals("0 " + user.app.getString(R.string.default_achievement), text(tab, R.id.badgeCount_view));
    }

    @Test
    public void aWeekAtTheGoalAndABigDayEarnTheDayBadges() throws Exception {
        // the Sunday to Saturday week before this one, each day at the goal, not twice over
        int sinceSunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Seven days, from sinceSunday + 7 down to sinceSunday + 1. On a Wednesday, sinceSunday is
        // 3, so days 10 to 4 ago, which run from last Sunday to last Saturday.
        for (int daysAgo = sinceSunday + 7; daysAgo > sinceSunday; daysAgo--) {
            // At the goal, but under twice the goal of 16000.
            user.day(daysAgo, 9000, 8000);
        }
        // today: over three times the goal, not four; over the plan's goal (13000) by more than 1000
        user.day(0, 25000, 8000);

        // The tab is opened only for the badge checks it runs; its view isn't read.
        meTab();

        // Compared as sets because the order the screens open in isn't checked.
        assertEquals(new HashSet<>(Arrays.asList(AchievementBleEntity.PERFECT_DAY_BADGE_ID,
                AchievementBleEntity.PERFECT_WEEK_BADGE_ID, AchievementBleEntity.NEW_RECORD_BADGE_ID,
                AchievementBleEntity.DOUBLE_MOVE_BADGE_ID, AchievementBleEntity.TRIPLE_MOVE_BADGE_ID)),
                new HashSet<>(user.badgesShown()));
        // Seven days last week plus today.
        assertEquals(8, user.badge(AchievementBleEntity.PERFECT_DAY_BADGE_ID).getCounts());
        assertEquals(1, user.badge(AchievementBleEntity.PERFECT_WEEK_BADGE_ID).getCounts());
        assertEquals(1, user.badge(AchievementBleEntity.DOUBLE_MOVE_BADGE_ID).getCounts());
        assertEquals(1, user.badge(AchievementBleEntity.TRIPLE_MOVE_BADGE_ID).getCounts());
        // 25000 reaches 3 × 8000 = 24000 but not 4 × 8000 = 32000.
        assertNull(user.badge(AchievementBleEntity.QUADRUPLE_MOVE_BADGE_ID));
        assertEquals(25000, user.badge(AchievementBleEntity.NEW_RECORD_BADGE_ID).getMaxStepRecord());
        assertNull(user.badge(AchievementBleEntity.LONGEST_STREAK_BADGE_ID));
    }

    @Test
    public void longRunsAtTheGoalEarnTheStreakMonthAndCountBadges() throws Exception {
        // a perfect week earned earlier
        AchievementBleEntity week = new AchievementBleEntity();
        week.setUser_id(user.uid);
        week.setBadge_id(AchievementBleEntity.PERFECT_WEEK_BADGE_ID);
        week.setBadgeStatus(true);
        week.setCounts(1);
        // Stored before the tab opens, so the tab starts from this earned record.
        AchievementBleEntity.updateAchievementSummary(user.app.getContentResolver(), week);
        // 101 days at the goal, then yesterday not
        for (int daysAgo = 102; daysAgo >= 2; daysAgo--) {
            // Days 102 to 2 make 101 days.
            user.day(daysAgo, 9000, 8000);
        }
        user.day(1, 3000, 8000);

        meTab();

        List<Integer> shown = user.badgesShown();
        // containsAll rather than equality, since other badges such as perfect day also open; the
        // message shows the whole list.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(AchievementBleEntity.TOP_ATHLETE_BADGE_ID,
                AchievementBleEntity.LONGEST_STREAK_BADGE_ID, AchievementBleEntity.PERFECT_MONTH_BADGE_ID)));
        assertFalse(shown.contains(AchievementBleEntity.THE_TERMINATOR_BADGE_ID));
        // The run of 101 days ending at day 2.
        assertEquals(101, user.badge(AchievementBleEntity.LONGEST_STREAK_BADGE_ID).getMaxInsistRecord());
        // the past months count once: the award is dated now, after all of them
        assertEquals(1, user.badge(AchievementBleEntity.PERFECT_MONTH_BADGE_ID).getCounts());
        assertTrue(user.badge(AchievementBleEntity.TOP_ATHLETE_BADGE_ID).isBadgeStatus());
        assertNull(user.badge(AchievementBleEntity.THE_TERMINATOR_BADGE_ID));
    }

    @Test
    public void walksOfFifteenFortyFiveAndNinetyMinutesEarnTheWorkoutBadges() throws Exception {
        // The tab is opened before any walk is stored; the badges below follow the inserts during
        // the passes.
        meTab();
        // yesterday 50 minutes over 80 steps each, the sync then done
        user.walk(1, 9, 50, 100);
        // Lets the stored sync records be processed.
        BandUser.pass(1500);

        // 50 minutes passes the 15 and 45 minute marks of the test's name, but not 90.
        assertEquals(new HashSet<>(Arrays.asList(AchievementBleEntity.FIFTEEN_MIN_WORKOUT_BADGE_ID,
                AchievementBleEntity.GYM_RAT_BADGE_ID)), new HashSet<>(user.badgesShown()));
        assertNull(user.badge(AchievementBleEntity.PUSHING_BOUNDARIES_BADGE_ID));

        // today 95 minutes
        user.walk(0, 7, 95, 100);
        BandUser.pass(1500);

        // An exact list: the 95 minute walk earns only the one badge not earned before.
        assertEquals(Arrays.asList(AchievementBleEntity.PUSHING_BOUNDARIES_BADGE_ID), user.badgesShown());
        assertTrue(user.badge(AchievementBleEntity.PUSHING_BOUNDARIES_BADGE_ID).isBadgeStatus());
    }

    @Test
    public void aSyncWithoutAWorkoutLeavesTheNextWorkoutCounted() throws Exception {
        meTab();
        // yesterday a stroll of 50 steps a minute: nothing for the workout scan
        user.walk(1, 9, 20, 50);
        BandUser.pass(1500);
        // Nothing opened, so the scan awarded nothing.
        assertTrue(user.badgesShown().isEmpty());

        // today 20 minutes over 80 steps each
        user.walk(0, 7, 20, 100);
        BandUser.pass(1500);

        // The empty sync before it doesn't stop this walk from counting.
        assertEquals(Arrays.asList(AchievementBleEntity.FIFTEEN_MIN_WORKOUT_BADGE_ID), user.badgesShown());
    }

    @Test
    public void aGoalUnderTheLeastIsPutBackToTheDefaultEverywhere() throws Exception {
        // Set below the least allowed goal before the tab reads it.
        PlanPreference.getInstance(user.app).setGoalSteps(500);

        View tab = meTab();
        // Gives the reset time to reach the band broadcast and the cloud.
        BandUser.pass(1000);

        assertEquals("13000 " + user.app.getString(R.string.lower_steps), text(tab, R.id.daily_goal_view));
        assertEquals(13000, PlanPreference.getInstance(user.app).getGoalSteps());
        // The value of the last set_target_action broadcast is kept; it stays -1 if none was sent,
        // and the check below then fails.
        int toBand = -1;
        for (Intent sent : shadowOf(user.app).getBroadcastIntents()) {
            if ("set_target_action".equals(sent.getAction())) {
                toBand = sent.getIntExtra("set_target_value", -1);
            }
        }
        assertEquals(13000, toBand);
        // The cloud's first daily record for this user holds the reset goal.
        assertEquals(13000, user.cloud.records("dailyrecord/" + user.uid).get(0).get("steps").getAsInt());
    }
}
