package com.cyrero.movebond.models.me;

import static com.cyrero.movebond.CloudScreens.follow;
import static com.cyrero.movebond.CloudScreens.idleUntil;
import static com.cyrero.movebond.CloudScreens.logIn;
import static com.cyrero.movebond.CloudScreens.loggedIn;
import static com.cyrero.movebond.CloudScreens.press;
import static com.cyrero.movebond.CloudScreens.tapTheBand;
import static com.cyrero.movebond.CloudScreens.toast;
import static com.cyrero.movebond.CloudScreens.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.R;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.view.widget.NumberPicker;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class DailyGoalActivityTest {

    /**
     * The test harness, not the Android app; its cloud field holds the accounts and records
     * checked below.
     */
    private CloudScreens app;

    @Before
    public void setUp() throws Exception {
        app = CloudScreens.start();
        // Registers the account only; each test logs in its own way.
        app.register("email", "ann@mail.example", "secret123");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void theGoalIsNotSetWithoutTheBand() throws Exception {
        assertTrue(loggedIn("ann@mail.example", "secret123"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(main, R.id.main_tab_me_rb);
        press(main, R.id.rl_goal);
        DailyGoalActivity goal = follow(DailyGoalActivity.class);
        // Captured so the check doesn't depend on what the default goal is.
        int before = PlanPreference.getInstance(goal).getGoalSteps();
        // 1000, 1500, ... : 12000 is the 23rd
        turn((NumberPicker) goal.findViewById(R.id.daily_goal_picker_id), 23);
        press(goal, R.id.daily_goal_save_button);
        // Expects the connect_device toast as the reason nothing was saved.
        toast(R.string.connect_device);
        assertEquals(before, PlanPreference.getInstance(goal).getGoalSteps());
        // With one account registered, the first key of the account map is its uid; an empty list
        // means no goal reached the cloud.
        assertTrue(app.cloud.records("dailyrecord/" + app.cloud.accounts().keySet().iterator().next()).isEmpty());
    }

    @Test
    public void fromTheMeTabTheGoalGoesToTheCloudAndTheBand() throws Exception {
        // The band is added before login so the pairing screen finds it.
        BandStandIn.Band band = app.band().add("C0:FF:EE:00:00:01", "MOVEBAND-01");
        assertTrue(logIn("ann@mail.example", "secret123"));
        tapTheBand(follow(PairActivity.class));
        // Pairing goes on in the background, so this polls until the band is both connected and
        // owned.
        idleUntil(() -> band.connected() && band.owner() != null);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        press(main, R.id.main_tab_me_rb);
        press(main, R.id.rl_goal);
        home.pause().stop();
        DailyGoalActivity goal = follow(DailyGoalActivity.class);
        // 1000, 1500, ... : 8000 is the 15th
        turn((NumberPicker) goal.findViewById(R.id.daily_goal_picker_id), 15);
        press(goal, R.id.daily_goal_save_button);
        // Saving closes the goal screen once it is done.
        idleUntil(goal::isFinishing);
        home.restart().start().resume();
        assertEquals(8000, PlanPreference.getInstance(goal).getGoalSteps());
        String uid = app.cloud.accounts().keySet().iterator().next();
        assertEquals(8000, app.cloud.records("dailyrecord/" + uid).get(0).get("steps").getAsInt());
        // The band gets the goal asynchronously, so this polls.
        idleUntil(() -> band.goal() == 8000);
        // The label is the value, a space, then lower_steps.
        assertEquals("8000 " + goal.getString(R.string.lower_steps),
                ((TextView) main.findViewById(R.id.daily_goal_view)).getText().toString());
    }
}
