/*
 * Enters the main screen as a visitor and checks that its three tab buttons switch between exactly
 * one visible fragment at a time. setUp grants every permission that the app's package info lists
 * as requested, so the main screen runs as if the user had allowed them all. shownTab reads the
 * fragment manager to find the single visible tab, and fails if two are visible.
 */
package com.cyrero.movebond.models.activity;

import static com.cyrero.movebond.CloudScreens.follow;
import static com.cyrero.movebond.CloudScreens.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.R;
import com.cyrero.movebond.models.fitness.FitnessFragment;
import com.cyrero.movebond.models.fragment.MoveBandFragment;
import com.cyrero.movebond.models.me.MeFragment;
import com.cyrero.movebond.models.me.ProfileVisitorActivity;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MainActivityTest {

    private CloudScreens app;

    @Before
    public void setUp() throws Exception {
        app = CloudScreens.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                        android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The one tab of the three that is shown (the drawer's menu is no tab). */
    private static Class<?> shownTab(MainActivity main) {
        Class<?> shown = null;
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Skips null entries, fragments that are detached or hidden, and the fragment in
            // fg_content. Any fragment left counts as the shown tab.
            if (tab != null && tab.isAdded() && !tab.isHidden() && tab.getId() != R.id.fg_content) {
                // A second fragment passing the filter fails the test. If no fragment passes, the
                // method returns null.
                assertEquals("two tabs shown", null, shown);
                shown = tab.getClass();
            }
        }
        return shown;
    }

    @Test
    public void aVisitorGetsTheThreeTabsOneAtATime() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The visitor path runs through the visitor profile screen, and saving it leads to the
        // main screen.
        press(login, R.id.login_visitor_btn);
        press(follow(ProfileVisitorActivity.class), R.id.save_button);
        MainActivity main = follow(MainActivity.class);
        // Fitness is the first tab shown. The presses that follow visit moveband and me, then
        // return to fitness, checking each switch.
        assertEquals(FitnessFragment.class, shownTab(main));

        press(main, R.id.main_tab_moveband_rb);
        assertEquals(MoveBandFragment.class, shownTab(main));
        press(main, R.id.main_tab_me_rb);
        assertEquals(MeFragment.class, shownTab(main));
        press(main, R.id.main_tab_fitness_rb);
        assertEquals(FitnessFragment.class, shownTab(main));
    }
}
