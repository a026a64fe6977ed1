/*
 * Checks that the share screen opened from the home tab repeats today's step count and the number
 * of days counted, and that sharing sends a picture of that screen to the first app offered.
 * BandUser supplies the paired band, the days of steps and the share target; it is stopped after
 * each test.
 */
package com.cyrero.movebond.models.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.me.BandUser;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Sharing today's steps from the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    private BandUser user;

    @Before
    public void setUp() throws Exception {
        user = BandUser.pairedBand();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void todaysStepsGoToTheChosenAppAsAPicture() throws Exception {
        // Three days with steps, today (0) at 4000, so home shows 4000 and three days are counted.
        user.day(2, 9000, 8000);
        user.day(1, 12000, 8000);
        user.day(0, 4000, 8000);
        // Makes an app available to receive the share.
        user.shareTarget();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BandUser.pass(1000);
        View home = main.getSupportFragmentManager().findFragmentByTag("tab_fitness").getView();
        // Read before the tap, so the share screen can be compared with what home showed.
        String steps = ((TextView) home.findViewById(R.id.fitness_totalstep_tv)).getText().toString();

        home.findViewById(R.id.iv_share).performClick();
        ShareActivity share = BandUser.opens(ShareActivity.class);
        BandUser.pass(500);
        assertEquals("4000", steps);
        assertEquals(steps, ((TextView) share.findViewById(R.id.tv_steps)).getText().toString());
        // the days the band has counted
        assertEquals(share.getString(R.string.str_day) + " 3", ((TextView) share.findViewById(R.id.tv_alltime)).getText().toString());
        share.findViewById(R.id.share_btn).performClick();
        Intent sent = user.shareToFirstApp();

        assertEquals(new ComponentName("com.example.chat", "com.example.chat.ShareActivity"), sent.getComponent());
        assertEquals("image/*", sent.getType());
        View shown = share.findViewById(R.id.rl_root);
        // The file attached to the sent intent must decode to an image the size of the share
        // screen's root view.
        Bitmap picture = BitmapFactory.decodeFile(user.sharedFile(sent).getPath());
        assertNotNull(picture);
        assertEquals(shown.getWidth(), picture.getWidth());
        assertEquals(shown.getHeight(), picture.getHeight());
        // Sharing counts exactly one badge event under action_Social_idol.
        assertEquals(1, user.badgeEvents("action_Social_idol"));
    }
}
