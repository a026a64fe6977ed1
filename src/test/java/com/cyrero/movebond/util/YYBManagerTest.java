/*
 * Runs YYBManager's update check under Robolectric and steps the main looper's clock to show that
 * the answer comes exactly 5000 ms later, as false with no update info.
 */
package com.cyrero.movebond.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrero.standin.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The app store's self-update check; without the store (stand-in SDK) there is never an update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class YYBManagerTest {

    @Test
    public void theStoreCheckAnswersNoUpdateFiveSecondsLater() {
        // Slot 0 takes isNewVersion and slot 1 the info; the array lets the anonymous listener
        // write to them.
        final Object[] answer = new Object[2];
        new YYBManager(RuntimeEnvironment.getApplication()).checkNewVersion(new YYBManager.OnCheckUpdateListener() {
            @Override
            public void onCheckUpdate(Boolean isNewVersion, YYBManager.SoftwareUpdateInfo updateInfo) {
                answer[0] = isNewVersion;
                answer[1] = updateInfo;
            }
        });

        // At 4999 ms nothing has arrived, and one more millisecond brings the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertNull(answer[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Boolean.FALSE, answer[0]);
        assertNull(answer[1]);
    }
}
