package com.cyrero.movebond.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.fitness.BandDays;
import com.cyrero.standin.HostApplication;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's background upload to the cloud (CloudService), started by the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class CloudServiceTest {

    private CloudPhone phone;

    @Before
    public void setUp() throws Exception {
        phone = CloudPhone.start().signedInWithBand();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private int rows(Uri table, String where) {
        return phone.count(table, "user_id=? and " + where, phone.uid);
    }

    /**
     * Two days the band has counted: the day before yesterday's evening, yesterday from 06:00 to
     * 22:00 and this morning to 09:00 walking (60 steps every other minute from a minute past the
     * hour, clear of the hours' edges: 1800 an hour), and the two nights between, 22:00 to 06:00,
     * asleep.
     */
    private void twoDays() {
        phone.minutes(BandDays.at(-2, 16, 1), 180, 2, 60, 1, 1);
        phone.minutes(BandDays.at(-2, 22, 1), 48, 10, 0, 0, 0);
        phone.minutes(BandDays.at(-1, 6, 1), 480, 2, 60, 1, 1);
        phone.minutes(BandDays.at(-1, 22, 1), 48, 10, 0, 0, 0);
        phone.minutes(BandDays.at(0, 6, 1), 90, 2, 60, 1, 1);
    }

    @Test
    public void whatTheBandCountedGoesUpAndItsRowsAreMarkedClean() throws Exception {
        twoDays();
        Robolectric.buildActivity(MainActivity.class).setup();
        phone.connect();
        String band = CloudPhone.BAND;
        long yesterdayNoon = BandDays.at(-1, 12, 0);
        // the syncs of the next minutes: all but this hour and last night's sleep, badges, the upload times
        assertTrue("uploaded", phone.within(900_000, () -> rows(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, "dirty=0") == 846
                && rows(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, "dirty=0") == 24
                && rows(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, "dirty=0 and time_start<" + yesterdayNoon) > 0
                && !phone.cloud.records("badge/" + phone.uid).isEmpty()
                && phone.cloud.records("timestamp/" + band).size() == 1
                && phone.cloud.records("timestamp/" + band).get(0).get("activity_latest_upload_timestamp").getAsLong()
                == BandDays.at(0, 7, 0)));
        assertEquals(846, phone.cloud.records("devicedata/" + band).size());

        // every hour but the one still counting: the two evenings and days, and this morning to 08:00
        int steps = 0;
        long lastHour = 0;
        for (JsonObject hour : phone.cloud.records("activity/" + band)) {
            steps += hour.get("total_steps").getAsInt();
            lastHour = Math.max(lastHour, hour.get("dateHour").getAsLong());
        }
        assertEquals(10800 + 28800 + 3600, steps);
        assertEquals(BandDays.at(0, 7, 0), lastHour);
        assertEquals(1, rows(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, "dirty=1"));
        assertEquals(1, rows(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, "dirty=1 and dateHour=" + BandDays.at(0, 8, 0)));
        // the night before last; last night's sleep waits for a later night
        long lastSleep = 0;
        for (JsonObject segment : phone.cloud.records("sleep/" + band)) {
            assertTrue(segment.get("end_time").getAsLong() <= yesterdayNoon);
            lastSleep = Math.max(lastSleep, segment.get("end_time").getAsLong());
        }
        assertEquals(phone.cloud.records("sleep/" + band).size(), rows(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, "dirty=0"));
        assertTrue(rows(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, "dirty=1 and time_start>=" + yesterdayNoon) > 0);
        // badges the days earned
        for (JsonObject badge : phone.cloud.records("badge/" + phone.uid)) {
            assertEquals(1, phone.count(DBEntityContract.CONTENT_URI_ACHIEVEMENT, "user_id=? and badge_id=?",
                    phone.uid, badge.get("badgeId").getAsString()));
        }
        // then the upload times
        JsonObject times = phone.cloud.records("timestamp/" + band).get(0);
        assertEquals(lastHour, times.get("activity_latest_upload_timestamp").getAsLong());
        assertEquals(lastSleep, times.get("sleep_latest_upload_timestamp").getAsLong());
    }

    @Test
    public void badgesOfAnotherUserOfThePhoneStayOffThisAccount() throws Exception {
        // a badge the phone's earlier user earned and had not uploaded on signing out
        AchievementBleEntity earlier = new AchievementBleEntity();
        earlier.setUser_id("someone-else");
        earlier.setDevice_id(CloudPhone.BAND);
        earlier.setBadge_id(AchievementBleEntity.GYM_RAT_BADGE_ID);
        earlier.setDirty(true);
        AchievementBleEntity.addAchievementSummary(phone.app.getContentResolver(), earlier);
        phone.minutes(BandDays.at(0, 9, 1), 60, 2, 60, 1, 1);
        phone.connect();

        assertTrue("uploaded", phone.within(300_000, () -> phone.cloud.records("timestamp/" + CloudPhone.BAND).size() == 1));
        for (JsonObject badge : phone.cloud.records("badge/" + phone.uid)) {
            assertEquals(1, phone.count(DBEntityContract.CONTENT_URI_ACHIEVEMENT, "user_id=? and badge_id=?",
                    phone.uid, badge.get("badgeId").getAsString()));
        }
    }

    @Test
    public void aTokenRejectedDuringTheSyncKeepsTheRowsAndBringsTheUserBackToLogin() throws Exception {
        phone.minutes(BandDays.at(0, 9, 1), 60, 2, 60, 1, 1);
        phone.connect();
        assertTrue(phone.until(() -> rows(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, "dirty=1") == 2, 20000));
        phone.cloud.revokeTokens();

        // the upload's batches are refused, then its upload times, and that refusal logs the user out
        Intent[] login = new Intent[1];
        assertTrue("back to login", phone.within(120_000, () -> {
            for (Intent started; (started = shadowOf(phone.app).getNextStartedActivity()) != null; ) {
                if ("com.cyrero.movebond.common.models.account.LOGIN".equals(started.getAction())) {
                    login[0] = started;
                }
            }
            return login[0] != null;
        }));
        assertTrue(login[0].getBooleanExtra("error_force_logout", false));
        assertFalse(AccountModel.getInstance().isLogin());
        assertTrue("the band let go", phone.until(() -> !phone.band.connected(), 5000));
        assertTrue(phone.cloud.records("activity/" + CloudPhone.BAND).isEmpty());
        assertEquals(2, rows(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, "dirty=1"));
        assertEquals(60, rows(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, "dirty=1"));
    }
}
