package com.cyrero.movebond.models.activity;

import static com.cyrero.movebond.CloudScreens.idleUntil;
import static com.cyrero.movebond.CloudScreens.next;
import static com.cyrero.movebond.CloudScreens.press;
import static com.cyrero.movebond.CloudScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.R;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LoginActivityTest {

    private CloudScreens app;

    @Before
    public void setUp() throws Exception {
        app = CloudScreens.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneGoesOnToPairing() throws Exception {
        // The only account is this one, with password secret1, so secret2 is the wrong password.
        app.register("email", "ann@mail.example", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, "ann@mail.example");
        type(login, R.id.login_password_edit, "secret2");
        press(login, R.id.login_btn);
        // The reply arrives asynchronously, and the first toast is the sign that it has been
        // handled.
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        // the server's reason, and the user stays to try again
        assertEquals("Wrong password or code", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertFalse(login.isFinishing());
        assertFalse(AccountModel.getInstance().isLogin());
        // No activity was started, so the failed attempt led nowhere.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(login, R.id.login_password_edit, "secret1");
        press(login, R.id.login_btn);
        // no band known yet: LoginSuccessSyncDataTask offers pairing first
        next(PairActivity.class);
        // The login screen finishes itself once the next screen is opened.
        assertTrue(login.isFinishing());
        assertTrue(AccountModel.getInstance().isLogin());
    }
}
