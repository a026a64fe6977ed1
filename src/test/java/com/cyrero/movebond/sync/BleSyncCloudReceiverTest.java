/*
 * Checks that a band connect pulls data another phone uploaded to the cloud into the local
 * database and onto the open home screen. CloudPhone sets up a signed-in user with a band.
 * anotherPhone posts hours, sleep segments and upload timestamps as a second phone would, and
 * minutes puts data on the band. After MainActivity is built, connect() starts the sync. The test
 * sees the sync finish through a CALC_DATA_FROM_CLOUD broadcast, then polls the content provider
 * and reads the home fragment's views.
 */
package com.cyrero.movebond.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.cloud.CloudPhone;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.fitness.BandDays;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** Each connect of the band brings down what the cloud got since the last sync (CurrentDeviceSyncTask). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class BleSyncCloudReceiverTest {

    private CloudPhone phone;

    @Before
    public void setUp() throws Exception {
        phone = CloudPhone.start().signedInWithBand();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Counts every CALC_DATA_FROM_CLOUD broadcast sent so far. Any count above zero means the sync
     * has reached that point.
     */
    private int calcFromCloud() {
        int n = 0;
        for (Intent sent : shadowOf(phone.app).getBroadcastIntents()) {
            n += "CALC_DATA_FROM_CLOUD".equals(sent.getAction()) ? 1 : 0;
        }
        return n;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void onConnectWhatAnotherPhoneUploadedComesDownAndShows() throws Exception {
        // the user's other phone uploaded last evening's and this morning's hours and last night
        long night = BandDays.at(0, 0, 0);
        // Yesterday's hours add up to 2000 + 1000 = 3000 and today's to 1500 + 1200 = 2700, the
        // totals expected in the summary table below.
        phone.anotherPhone("POST", "activity/" + CloudPhone.BAND, Map.of("activity", List.of(
                phone.hour(BandDays.at(-1, 20, 0), 2000), phone.hour(BandDays.at(-1, 21, 0), 1000),
                phone.hour(BandDays.at(0, 6, 0), 1500), phone.hour(BandDays.at(0, 7, 0), 1200))));
        // The five segments run without gaps from 22:00 to 06:00, which is 480 minutes. The home
        // screen's 7 h 50 is 10 minutes less, the length of the one segment with value 5.
        phone.anotherPhone("POST", "sleep/" + CloudPhone.BAND, Map.of("sleep", List.of(
                phone.sleep(night, BandDays.at(-1, 22, 0), BandDays.at(-1, 23, 0), 3),
                phone.sleep(night, BandDays.at(-1, 23, 0), BandDays.at(0, 2, 0), 4),
                phone.sleep(night, BandDays.at(0, 2, 0), BandDays.at(0, 5, 0), 3),
                phone.sleep(night, BandDays.at(0, 5, 0), BandDays.at(0, 5, 10), 5),
                phone.sleep(night, BandDays.at(0, 5, 10), BandDays.at(0, 6, 0), 3))));
        phone.anotherPhone("PUT", "timestamp/" + CloudPhone.BAND, Map.of(
                "activity_latest_upload_timestamp", BandDays.at(0, 7, 0),
                "sleep_latest_upload_timestamp", BandDays.at(0, 6, 0)));
        // the band still holds what it counted this morning, which its live count sums
        phone.minutes(BandDays.at(0, 6, 1), 15, 1, 100, 1, 1);
        phone.minutes(BandDays.at(0, 7, 1), 12, 1, 100, 1, 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        phone.connect();
        assertTrue("synced", phone.until(() -> calcFromCloud() > 0, 30000));
        // each page is stored on a thread of its own, after the task has heard of it
        assertTrue("stored", phone.until(() -> phone.count(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, "user_id=?", phone.uid) == 5
                && phone.count(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, "user_id=?", phone.uid) == 2, 5000));
        // the days as the step history screens read them
        try (Cursor days = phone.app.getContentResolver().query(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY,
                new String[]{"date", "totalSteps"}, "user_id=? and device_id=?",
                new String[]{phone.uid, CloudPhone.BAND}, "date ASC")) {
            assertEquals(2, days.getCount());
            days.moveToFirst();
            // Each summary's date is the start of its day as BandDays gives it.
            assertEquals(BandDays.at(-1, 0, 0), days.getLong(0));
            assertEquals(3000, days.getInt(1));
            days.moveToNext();
            assertEquals(BandDays.at(0, 0, 0), days.getLong(0));
            assertEquals(2700, days.getInt(1));
        }
        // last night on the home screen, which was open all along
        CloudPhone.pass(1000);
        View home = main.getSupportFragmentManager().findFragmentByTag("tab_fitness").getView();
        assertEquals("7", text(home, R.id.fitness_sleephour_tv));
        assertEquals("50", text(home, R.id.fitness_sleepmin_tv));
        // The start and wake times are the first segment's start and the last segment's end.
        assertEquals("22:00", text(home, R.id.fitness_startsleep_tv));
        assertEquals("06:00", text(home, R.id.fitness_awakesleep_tv));
    }
}
