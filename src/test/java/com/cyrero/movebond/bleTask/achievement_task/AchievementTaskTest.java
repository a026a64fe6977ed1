/*
 * Drives the band's achievement task through a BandUser whose band is paired and connected before
 * each test and stopped after it. Each test first sets a starting point: a step goal in
 * PlanPreference, a share count written to the summary store, or a replaced account uid. It then
 * fires the badge's action with badgeEvent. Finally it checks what badgesShown reports, the stored
 * AchievementBleEntity for that badge, and, in one test, the cloud's badge records.
 */
package com.cyrero.movebond.bleTask.achievement_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.models.me.BandUser;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** When the band's achievement task gives a badge for what the user does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AchievementTaskTest {

    private BandUser user;

    @Before
    public void setUp() throws Exception {
        user = BandUser.pairedBand();
        user.connectBand();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /**
     * The goal is saved before the new-goal event is sent, so the event is judged against this
     * value.
     */
    private void goal(int steps) throws InterruptedException {
        PlanPreference.getInstance(user.app).setGoalSteps(steps);
        user.badgeEvent("action_new_goal", AchievementBleEntity.NEW_GOAL_BADGE_ID);
    }

    @Test
    public void aNewGoalMustBeatTheBestGoalSoFar() throws Exception {
        goal(10000);
        // The first goal only records a best of 10000; it does not earn the badge.
        AchievementBleEntity first = user.badge(AchievementBleEntity.NEW_GOAL_BADGE_ID);
        assertFalse(first.isBadgeStatus());
        assertEquals(10000, first.getMaxDailyGoal());
        // 9000 is below the best and 10000 only equals it, so neither event shows the badge or
        // changes its status.
        goal(9000);
        goal(10000);
        assertEquals(Collections.emptyList(), user.badgesShown());
        assertFalse(user.badge(AchievementBleEntity.NEW_GOAL_BADGE_ID).isBadgeStatus());

        // 10500 beats 10000, so the badge is shown once, its status turns true and the best goal
        // rises to 10500.
        goal(10500);

        assertEquals(Collections.singletonList(AchievementBleEntity.NEW_GOAL_BADGE_ID), user.badgesShown());
        assertTrue(user.badge(AchievementBleEntity.NEW_GOAL_BADGE_ID).isBadgeStatus());
        assertEquals(10500, user.badge(AchievementBleEntity.NEW_GOAL_BADGE_ID).getMaxDailyGoal());
    }

    @Test
    public void theThirtiethShareMakesASocialIdol() throws Exception {
        // 28 shares made before
        AchievementBleEntity before = new AchievementBleEntity();
        before.setUser_id(user.uid);
        before.setBadge_id(AchievementBleEntity.SOCIAL_IDOL_BADGE_ID);
        // Starting from 28 shares, the next event brings the count to 29, which falls short, and
        // the one after brings it to 30, which earns the badge.
        before.setShares(28);
        // The count is written straight to the summary store, so the task reads it as this user's
        // earlier shares.
        AchievementBleEntity.updateAchievementSummary(user.app.getContentResolver(), before);

        user.badgeEvent("action_Social_idol", AchievementBleEntity.SOCIAL_IDOL_BADGE_ID);
        assertEquals(Collections.emptyList(), user.badgesShown());
        assertFalse(user.badge(AchievementBleEntity.SOCIAL_IDOL_BADGE_ID).isBadgeStatus());
        user.badgeEvent("action_Social_idol", AchievementBleEntity.SOCIAL_IDOL_BADGE_ID);
        assertEquals(Collections.singletonList(AchievementBleEntity.SOCIAL_IDOL_BADGE_ID), user.badgesShown());
        assertTrue(user.badge(AchievementBleEntity.SOCIAL_IDOL_BADGE_ID).isBadgeStatus());
        user.badgeEvent("action_Social_idol", AchievementBleEntity.SOCIAL_IDOL_BADGE_ID);

        // the 31st share keeps the badge without showing it again
        assertEquals(Collections.emptyList(), user.badgesShown());
        // 28 stored plus three events gives 31, so each event still adds a share after the badge
        // is earned.
        assertEquals(31, user.badge(AchievementBleEntity.SOCIAL_IDOL_BADGE_ID).getShares());
        assertTrue(user.badge(AchievementBleEntity.SOCIAL_IDOL_BADGE_ID).isBadgeStatus());
    }

    @Test
    public void aVisitorEarnsNothing() throws Exception {
        // The signed-in account's uid is replaced before the event, and every check below depends
        // on that replacement.
        AccountModel.getInstance().getCurrentAccount().setUid("00000000000000000000000000000000");

        user.badgeEvent("action_new_commer", AchievementBleEntity.NEW_COMER_BADGE_ID);

        assertEquals(Collections.emptyList(), user.badgesShown());
        assertNull(user.badge(AchievementBleEntity.NEW_COMER_BADGE_ID));
        assertTrue(user.cloud.records("badge/" + BandUser.BAND).isEmpty());
    }
}
