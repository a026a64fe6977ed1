/*
 * Drives badge sharing end to end under Robolectric with native graphics, using a BandUser that is
 * logged in and has its band paired. The first test stores step days and goes from the Me tab to
 * the achievement grid, then the badge's detail screen and the share screen. It then follows the
 * share popup to an outside app and checks the texts, the picture it receives and the badge event
 * broadcast. The second test opens the share screen directly for a badge no stored day has earned.
 */
package com.cyrero.movebond.models.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Sharing an earned badge from its detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AchievementShareActivityTest {

    /**
     * Rebuilt before each test by pairedBand, which clears some singletons and logs in again, so
     * no badge or day carries over.
     */
    private BandUser user;

    @Before
    public void setUp() throws Exception {
        user = BandUser.pairedBand();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /**
     * Throws if the id is missing or not a TextView on that screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anEarnedBadgeGoesToTheChosenAppAsAPicture() throws Exception {
        // two days at the goal: a "perfect day", earned twice
        user.day(2, 9000, 8000);
        // Both days reach the goal (9000 and 8000, each at least 8000), so perfect day counts 2
        // and was last earned yesterday.
        user.day(1, 8000, 8000);
        user.shareTarget();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me_rb).performClick();
        // Runs 1.5 s of phone time so the tab_me fragment and its view are in place before the
        // lookup.
        BandUser.pass(1500);
        main.getSupportFragmentManager().findFragmentByTag("tab_me").getView().findViewById(R.id.rl_ach).performClick();
        // Waits for the next screen in the app's own package, asserts its class, then builds it
        // with window focus.
        AchievementActivity list = BandUser.opens(AchievementActivity.class);
        GridView badges = (GridView) list.findViewById(R.id.medal_grid_view);
        // the seventh cell, "perfect day"
        badges.performItemClick(badges.getChildAt(6), 6, 6);
        AchievementDetailActivity detail = BandUser.opens(AchievementDetailActivity.class);
        // Same day start that day(1, ...) gave its record, so the formatted dates match.
        long yesterday = BondDateUtil.getDayStartTimestamp(BondDateUtil.addTimestampsByDay(System.currentTimeMillis(), -1));
        assertEquals(String.format(detail.getString(R.string.get_badge_times), 2, TimeUtil.getDataTimeFormat1(detail, yesterday)),
                text(detail, R.id.medal_gotTime));

        detail.findViewById(R.id.share_btn).performClick();
        AchievementShareActivity share = BandUser.opens(AchievementShareActivity.class);
        // The detail screen closes itself when share opens.
        assertTrue(detail.isFinishing());
        assertEquals(share.getString(R.string.ahieve_day1_name), text(share, R.id.medal_name));
        assertEquals(share.getString(R.string.perfect_day_after_share), text(share, R.id.medal_detail));
        assertEquals(String.format(share.getString(R.string.most_recent), TimeUtil.getDataTimeFormat1(share, yesterday)),
                text(share, R.id.medal_gotTime));
        // Waits up to 300 steps of 10 ms for the popup, taps grid item 0 and returns the last
        // ACTION_SEND started.
        Intent sent = user.shareToFirstApp();

        assertEquals(new ComponentName("com.example.chat", "com.example.chat.ShareActivity"), sent.getComponent());
        View shown = share.findViewById(R.id.background);
        // The media store row's DATA column gives the file path, and a non-null decode shows the
        // snapshot was written.
        Bitmap picture = BitmapFactory.decodeFile(user.sharedFile(sent).getPath());
        assertNotNull(picture);
        // Equal size means the picture is the background view at its laid-out size.
        assertEquals(shown.getWidth(), picture.getWidth());
        assertEquals(shown.getHeight(), picture.getHeight());
        // the signature in the bottom right corner
        Bitmap signature = BitmapFactory.decodeResource(share.getResources(), R.drawable.fitness);
        // The drawable's centre must match the pixel half its size in from the picture's
        // bottom-right corner, which holds only if it is drawn at decoded size flush with that
        // corner.
        assertEquals(signature.getPixel(signature.getWidth() / 2, signature.getHeight() / 2),
                picture.getPixel(picture.getWidth() - signature.getWidth() / 2, picture.getHeight() - signature.getHeight() / 2));
        // Counts every broadcast since the test began, so the share fired its badge event exactly
        // once.
        assertEquals(1, user.badgeEvents("action_Social_idol"));
    }

    @Test
    public void anUnearnedBadgesShareScreenNamesItAsTheNextBadge() {
        // No days are stored in this test, so the perfect week badge at this position is unearned.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AchievementShareActivity.class)
                .putExtra(AchievementActivity.EXTRA_POSITION, AchievementInfos.ACHIEVE_TYPE.PERFECT_WEEK.ordinal());
        AchievementShareActivity share = Robolectric.buildActivity(AchievementShareActivity.class, open).setup().get();
        assertEquals(share.getString(R.string.no_get_perfect_week_after_share), text(share, R.id.medal_detail));
    }
}
