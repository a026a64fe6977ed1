/*
 * Runs the app-update check as otaTask.create starts it and reads its result from the
 * app_new_version_command broadcasts. check() clears the check's singleton by reflection, creates
 * the task, and idles ServiceHost until a new answer arrives. The tests then look at VersionUtil's
 * download flag and at notification 102. Two of the tests publish a version to a FotaTests server
 * through StoreStandIn and stop that server in a finally block.
 */
package com.cyrero.movebond.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyrero.movebond.BuildConfig;
import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.otaTask.otaTask;
import com.cyrero.movebond.fota.FotaTests;
import com.cyrero.movebond.models.moveband.HelpActivity;
import com.cyrero.standin.FotaStandIn;
import com.cyrero.standin.HostApplication;
import com.cyrero.standin.ServiceHost;
import com.cyrero.standin.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app-update check the firmware task starts when it is created. Without the store's stand-in
 * the store page's name fails at once (stubs/hosts), so nothing leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AppVersionCheckTest {

    /** The firmware task created as the app's start creates it, in a new process; the check's answer. */
    private static String check(Application app) throws Exception {
        // the check is a process singleton that keeps the first context: a new process, a new check
        Field instance = AppVersionCheck.class.getDeclaredField("mInstance");
        // setAccessible opens the private static field, and set(null, null) clears it, so the next
        // check starts from nothing.
        instance.setAccessible(true);
        instance.set(null, null);
        // Answers already broadcast by earlier checks are counted, so only a new one ends the
        // wait.
        int before = answers(app).size();

        new otaTask().create(app);

        List<String> answers = answers(app);
        // Waits at most 500 rounds of idleFor(10). If no new answer comes, the last older one is
        // returned, and with no answer at all get(-1) throws.
        for (int i = 0; i < 500 && answers.size() == before; i++) {
            ServiceHost.idleFor(10);
            answers = answers(app);
        }
        return answers.get(answers.size() - 1);
    }

    @Test
    public void anUnreachableStoreAnswersFailedAndOffersNoUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set first, so the test can see the check clear it.
        VersionUtil.setAppNeedDownload(true);

        assertEquals("app_version_check_failed", check(app));
        // the flag is cleared right after the answer goes out
        for (int i = 0; i < 100 && VersionUtil.getAppNeedDownload(); i++) {
            ServiceHost.idleFor(10);
        }
        assertFalse(VersionUtil.getAppNeedDownload());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 102 is the update offer, and a failed check must leave it absent.
        assertNull(shadowOf(notifications).getNotification(102));
    }

    @Test
    public void aNewerVersionInTheStoreIsOfferedByANotificationThatOpensHelp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File packages = Files.createTempDirectory("fota-packages").toFile();
        FotaStandIn server = FotaTests.server(packages);
        // the app is "0.1.0 -1"
        StoreStandIn.publish(server, BuildConfig.APPLICATION_ID, "0.2.0");
        try {
            assertEquals("app_version_check_ok", check(app));
            assertTrue(VersionUtil.getAppNeedDownload());
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification offer = shadowOf(notifications).getNotification(102);
            // The offer's title must be the new_APP_downloaded string.
            assertEquals(app.getString(R.string.new_APP_downloaded), shadowOf(offer).getContentTitle().toString());

            // Sending the content intent must start HelpActivity, which must stay open when built
            // from that intent.
            offer.contentIntent.send();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), opened.getComponent().getClassName());
            assertFalse(Robolectric.buildActivity(HelpActivity.class, opened).setup().get().isFinishing());
        } finally {
            FotaTests.stop(server, packages);
        }
    }

    @Test
    public void aStoreVersionWithATwoDigitPartIsNewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the installed version to 0.9.0 through the package manager's shadow. A plain string
        // comparison would rank "0.10.0" below "0.9.0" because '1' sorts before '9', so this test
        // expects app_version_check_ok only when the parts are compared as numbers.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        File packages = Files.createTempDirectory("fota-packages").toFile();
        FotaStandIn server = FotaTests.server(packages);
        StoreStandIn.publish(server, BuildConfig.APPLICATION_ID, "0.10.0");
        try {
            assertEquals("app_version_check_ok", check(app));
        } finally {
            FotaTests.stop(server, packages);
        }
    }

    /**
     * Collects the result extra of each app_new_version_command broadcast, in the order the
     * broadcasts were sent.
     */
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
