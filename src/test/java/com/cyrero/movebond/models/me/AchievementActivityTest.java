/*
 * Checks that badges are earned only when their condition holds, saved on the band user's side and
 * on the cloud, counted on the me tab and shown in the badge grid and its detail screen. BandUser
 * pairs and connects the band before each test and is stopped after it. Badge events are fired
 * directly, and the screen each one opens is taken as the result.
 */
package com.cyrero.movebond.models.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.standin.HostApplication;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Badges earned by what the user does, kept and sent to the cloud, then listed and opened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AchievementActivityTest {

    private BandUser user;

    @Before
    public void setUp() throws Exception {
        user = BandUser.pairedBand();
        // Connected before each test, as the badge events assume a live band.
        user.connectBand();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /**
     * Reads a TextView's text on any screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void twoBadgesEarnedShowInTheListAndOneOpens() throws Exception {
        // the band is paired: a new comer
        user.badgeEvent("action_new_commer", AchievementBleEntity.NEW_COMER_BADGE_ID);
        AchievementDetailActivity shown = BandUser.opens(AchievementDetailActivity.class);
        assertEquals(user.app.getString(R.string.new_comer), text(shown, R.id.medal_name));
        // the daily goal saved as it was (kept as the best so far), then raised
        user.badgeEvent("action_new_goal", AchievementBleEntity.NEW_GOAL_BADGE_ID);
        // Saving the goal unchanged earns nothing, so no badge screen opens.
        assertEquals(Collections.emptyList(), user.badgesShown());
        PlanPreference.getInstance(user.app).setGoalSteps(15000);
        // With the goal raised to 15000, the same event now earns the badge.
        user.badgeEvent("action_new_goal", AchievementBleEntity.NEW_GOAL_BADGE_ID);
        Intent newGoal = BandUser.next(AchievementDetailActivity.class);
        // The detail is opened with the badge id as its grid position and the new goal as the
        // highest daily goal.
        assertEquals(AchievementBleEntity.NEW_GOAL_BADGE_ID, newGoal.getIntExtra(AchievementActivity.EXTRA_POSITION, -1));
        assertEquals(15000, newGoal.getIntExtra(AchievementActivity.EXTRA_MAX_DAILYGOAL, -1));
        // the band paired once more is no new comer
        user.badgeEvent("action_new_commer", AchievementBleEntity.NEW_COMER_BADGE_ID);
        // The second new comer event earns nothing, as that badge is already held.
        assertEquals(Collections.emptyList(), user.badgesShown());

        Map<Integer, Integer> inCloud = new HashMap<>();
        for (JsonObject badge : user.cloud.records("badge/" + BandUser.BAND)) {
            // Keyed by badge id, so a later record for the same badge replaces an earlier one.
            inCloud.put(badge.get("badgeId").getAsInt(), badge.get("badgeStatus").getAsInt());
        }
        assertEquals(1, (int) inCloud.get(AchievementBleEntity.NEW_COMER_BADGE_ID));
        assertEquals(1, (int) inCloud.get(AchievementBleEntity.NEW_GOAL_BADGE_ID));
        // The same two badges are also kept for the user, the goal badge with 15000 as its best
        // goal.
        assertTrue(user.badge(AchievementBleEntity.NEW_COMER_BADGE_ID).isBadgeStatus());
        assertEquals(15000, user.badge(AchievementBleEntity.NEW_GOAL_BADGE_ID).getMaxDailyGoal());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me_rb).performClick();
        BandUser.pass(1000);
        View me = main.getSupportFragmentManager().findFragmentByTag("tab_me").getView();
        // The me tab counts the two badges earned.
        assertEquals("2 " + user.app.getString(R.string.default_achievements),
                ((TextView) me.findViewById(R.id.badgeCount_view)).getText().toString());
        me.findViewById(R.id.rl_ach).performClick();
        AchievementActivity list = BandUser.opens(AchievementActivity.class);
        // Two of the 18 badges in the grid are earned.
        assertEquals("2/18", text(list, R.id.getBadgeNumber_view));
        GridView badges = (GridView) list.findViewById(R.id.medal_grid_view);
        assertEquals(18, badges.getAdapter().getCount());
        // the tenth cell, "new goal", below the first rows: scrolled to, then tapped
        badges.setSelection(9);
        BandUser.pass(100);
        // Only visible cells are children, so the child index is 9 minus the first visible
        // position.
        badges.performItemClick(badges.getChildAt(9 - badges.getFirstVisiblePosition()), 9, 9);
        AchievementDetailActivity detail = BandUser.opens(AchievementDetailActivity.class);

        assertEquals(user.app.getString(R.string.new_goal), text(detail, R.id.medal_name));
        // The detail shows the raised goal, 15000, and today's date as the time it was earned.
        assertEquals(String.format(user.app.getString(R.string.new_goal_before_share), 15000), text(detail, R.id.medal_detail));
        assertEquals(String.format(user.app.getString(R.string.most_recent),
                TimeUtil.getDataTimeFormat1(detail, System.currentTimeMillis())), text(detail, R.id.medal_gotTime));
    }
}
