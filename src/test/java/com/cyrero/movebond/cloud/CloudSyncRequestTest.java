/*
 * Puts 150 hours of steps on the cloud from a second signed-in session, then runs one ranged
 * download of sport details. It checks that every hour lands in the local database, that the
 * caller's handler hears of completion only once, and that the oldest hour arrives with its own
 * step count.
 */
package com.cyrero.movebond.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.entity.tmp.ActEntity;
import com.cyrero.movebond.models.fitness.BandDays;
import com.cyrero.movebond.sync.CurrentDeviceSyncTask;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The download's paging rule (CloudSyncRequest): pages of 100, the next one asked for while more are left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class CloudSyncRequestTest {

    private CloudPhone phone;

    @Before
    public void setUp() throws Exception {
        phone = CloudPhone.start().signedInWithBand();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void moreHoursThanAPageComeDownPageByPage() throws Exception {
        List<ActEntity> hours = new ArrayList<>();
        // Hour i lies i hours before today's noon with 100 + i steps. The oldest, i = 149, is 149
        // hours back (day -6 at 07:00) with 249 steps, still after the range's start at day -7
        // 00:00.
        for (int i = 0; i < 150; i++) {
            hours.add(phone.hour(BandDays.at(0, 12, 0) - i * 3600L, 100 + i));
        }
        // Uploaded through the other session, so the rows exist only on the cloud. 150 is more
        // than one page of 100, so the download has to ask a second time.
        phone.anotherPhone("POST", "activity/" + CloudPhone.BAND, Map.of("activity", hours));
        List<Integer> said = Collections.synchronizedList(new ArrayList<>());
        Handler task = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                said.add(msg.what);
            }
        };

        CloudSyncRequest.checkCloudSportDetailInfoByStartEnd(task, phone.app.getContentResolver(),
                BandDays.at(-7, 0, 0), BandDays.at(0, 13, 0), "");
        assertTrue(phone.until(() -> phone.count(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, "user_id=?", phone.uid) == 150, 10000));
        // Gives the main looper time to deliver any late message, so a second completion message
        // would show up in the list below.
        CloudPhone.pass(200);
        assertEquals(List.of(CurrentDeviceSyncTask.MSG_GET_SPORT_COMPLETE), said);
        assertEquals(1, phone.count(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, "user_id=? and dateHour=? and steps=249",
                phone.uid, String.valueOf(BandDays.at(0, 12, 0) - 149 * 3600L)));
    }
}
