/*
 * Opens the debug screen through the profile's name editor, then checks that the level picked
 * there is stored in the multi-process preferences and applied by LogUtil. The path runs from
 * ProfileActivity to NameActivity, whose result is handed back by hand, and from there to
 * DebugActivity. The effect of the level button is checked only after ServiceHost.idle() has let
 * queued work finish. tearDown puts VERBOSE back and reloads it, so the level chosen here does not
 * carry into later tests.
 */
package com.cyrero.movebond.models.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.CoreService;
import com.cyrero.movebond.models.me.ProfileActivity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.MultProcessPrefrecenSharedUtil;
import com.cyrero.standin.HostApplication;
import com.cyrero.standin.ServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The debug screen, opened by the nickname "debug007", sets the log level of the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class DebugActivityTest {

    @After
    public void tearDown() {
        // the level lives in a static of the test JVM: later tests log everything again
        MultProcessPrefrecenSharedUtil.write(RuntimeEnvironment.getApplication(), "log_level", Log.VERBOSE);
        // Writing the preference alone does not change logging; readLogLevel is what loads the
        // stored value into LogUtil.
        LogUtil.readLogLevel(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theDebugNicknameOpensTheScreenWhoseLevelTheAppThenLogsAt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceHost.service(CoreService.class);
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.name_edit_r).performClick();
        // The name editor is started for a result, so its intent is taken from the profile's
        // pending result requests and used to build NameActivity.
        Intent nameIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity name = Robolectric.buildActivity(NameActivity.class, nameIntent).setup().get();
        ((EditText) name.findViewById(R.id.activity_name_edittext)).setText("debug007");
        name.findViewById(R.id.title_right).performClick();
        // Robolectric does not pass results between activities by itself. Handing the name
        // screen's result code and intent to the profile screen is what makes it go on to start
        // the debug screen.
        shadowOf(profile).receiveResult(nameIntent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

        Intent debug = shadowOf(profile).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
        screen.findViewById(R.id.debug_level_warn).performClick();
        // Runs the work posted by the click, so the level is written before the test reads it.
        ServiceHost.idle();

        assertEquals(Log.WARN, MultProcessPrefrecenSharedUtil.read(app, "log_level", Log.VERBOSE));
        ShadowLog.clear();
        // At WARN the info line is dropped and the warning passes, so exactly one entry is logged
        // under the tag.
        LogUtil.i("DebugActivityTest", "hidden");
        LogUtil.w("DebugActivityTest", "shown");
        assertEquals(1, ShadowLog.getLogsForTag("DebugActivityTest").size());
        assertEquals("shown", ShadowLog.getLogsForTag("DebugActivityTest").get(0).msg);
    }
}
