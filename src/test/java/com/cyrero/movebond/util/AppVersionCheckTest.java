package com.cyrero.movebond.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyrero.movebond.bleTask.otaTask.otaTask;
import com.cyrero.standin.HostApplication;
import com.cyrero.standin.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The app-update check the firmware task starts when it is created. Under the tests the store
 * page's name fails at once (stubs/hosts), so nothing leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AppVersionCheckTest {

    @Test
    public void anUnreachableStoreAnswersFailedAndOffersNoUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the check is a process singleton that keeps the first context: a new process, a new check
        Field instance = AppVersionCheck.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        VersionUtil.setAppNeedDownload(true);
        int before = answers(app).size();

        new otaTask().create(app);

        List<String> answers = answers(app);
        for (int i = 0; i < 500 && answers.size() == before; i++) {
            ServiceHost.idleFor(10);
            answers = answers(app);
        }
        assertEquals("app_version_check_failed", answers.get(answers.size() - 1));
        // the flag is cleared right after the answer goes out
        for (int i = 0; i < 100 && VersionUtil.getAppNeedDownload(); i++) {
            ServiceHost.idleFor(10);
        }
        assertFalse(VersionUtil.getAppNeedDownload());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(102));
    }

    private static List<String> answers(Application app) {
        List<String> answers = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("app_new_version_command".equals(sent.getAction())) {
                answers.add(sent.getStringExtra("app_version_check_result"));
            }
        }
        return answers;
    }
}
