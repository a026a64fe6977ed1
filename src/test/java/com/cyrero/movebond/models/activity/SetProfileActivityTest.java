/*
 * Checks that the skip button in the title bar of the profile-setup screen opens the main screen
 * with exactly the CLEAR_TOP and SINGLE_TOP flags.
 */
package com.cyrero.movebond.models.activity;

import static com.cyrero.movebond.CloudScreens.next;
import static com.cyrero.movebond.CloudScreens.press;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyrero.movebond.R;
import com.cyrero.standin.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SetProfileActivityTest {

    @Test
    public void skipGoesToTheMainScreen() throws Exception {
        SetProfileActivity setProfile = Robolectric.buildActivity(SetProfileActivity.class).setup().get();
        press(setProfile, R.id.title_right);
        Intent main = next(MainActivity.class);
        // The flags are compared for equality, so any other flag set on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
    }
}
