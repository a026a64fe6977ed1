/*
 * Robolectric tests drive the Me tab's share screen from start to finish. Before each test a
 * BandUser is set up as a paired band, and it is stopped after the test. The first test seeds two
 * days of figures and opens the share screen from the Me tab. It checks the shown figures,
 * dismisses the popup with Back, then shares and checks the chosen app, the picture file's size
 * and a badge event. The second test closes the screen right after the snapshot and checks that no
 * popup shows up later. Native graphics mode is set, which the decoded snapshot's pixel size
 * relies on.
 */
package com.cyrero.movebond.models.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Sharing the Me tab's figures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeShareActivityTest {

    private BandUser user;

    @Before
    public void setUp() throws Exception {
        user = BandUser.pairedBand();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theMeFiguresGoToTheChosenAppAsAPicture() throws Exception {
        user.day(2, 9000, 8000);
        user.day(1, 6000, 8000);
        user.shareTarget();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me_rb).performClick();
        BandUser.pass(1500);
        View me = main.getSupportFragmentManager().findFragmentByTag("tab_me").getView();

        me.findViewById(R.id.iv_share).performClick();
        MeShareActivity share = BandUser.opens(MeShareActivity.class);
        View screen = share.getWindow().getDecorView();
        // 7500 is the mean of the two seeded days, (9000 + 6000) / 2.
        assertEquals("7500", text(screen, R.id.tv_avg_steps));
        assertEquals("10.5", text(screen, R.id.tv_total_km));
        assertEquals("1", text(screen, R.id.tv_streaks));
        // the popup opened, then left with Back: the screen is as before
        share.findViewById(R.id.share_btn).performClick();
        // The popup is fetched while it is showing, so the check after Back is made on the very
        // window that was open.
        PopupWindow popup = user.sharePopup();
        share.onBackPressed();
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_btn).getVisibility());
        // Back must close only the popup: the share button stays visible and the activity does not
        // finish, so a second tap on share can follow.
        assertFalse(share.isFinishing());
        share.findViewById(R.id.share_btn).performClick();
        Intent sent = user.shareToFirstApp();

        assertEquals(new ComponentName("com.example.chat", "com.example.chat.ShareActivity"), sent.getComponent());
        View shown = share.findViewById(R.id.rl_root);
        Bitmap picture = BitmapFactory.decodeFile(user.sharedFile(sent).getPath());
        assertNotNull(picture);
        // The saved picture has the same width and height as the laid-out rl_root view, so the
        // snapshot covers that whole view at its drawn size.
        assertEquals(shown.getWidth(), picture.getWidth());
        assertEquals(shown.getHeight(), picture.getHeight());
        // Exactly one action_Social_idol badge event is counted for the one completed share.
        assertEquals(1, user.badgeEvents("action_Social_idol"));
    }

    @Test
    public void leavingRightAfterTheSnapshotOpensNoPopupOnTheClosedScreen() throws Exception {
        user.shareTarget();
        ActivityController<MeShareActivity> share = Robolectric.buildActivity(MeShareActivity.class).setup().windowFocusChanged(true);
        share.get().findViewById(R.id.share_btn).performClick();
        // the snapshot made and its dialog closed, the popup's half second not yet passed
        for (int i = 0; i < 3000 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The screen is torn down while the popup's half-second delay is still running.
        share.pause().stop().destroy();
        // 1000 ms covers the popup's delay, so a null latest popup means none was shown after the
        // screen closed.
        BandUser.pass(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
