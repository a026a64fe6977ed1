/*
 * Drives the launcher screen in two states, through the CloudScreens helper. With no account, it
 * moves on to the charge tip and finishes. After a registration and a login through the login
 * screen, followed by rebuilding the account and uid models from the phone's storage, it goes
 * straight to home with the user still signed in. Every permission the app requests is granted
 * first, as if the user had allowed them all.
 */
package com.cyrero.movebond.common;

import static com.cyrero.movebond.CloudScreens.next;
import static com.cyrero.movebond.CloudScreens.press;
import static com.cyrero.movebond.CloudScreens.type;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.R;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.models.activity.TipChargeActivity;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The launcher's two ways on: the charge tip (and login) for anyone not signed in, home for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LoadingActivityTest {

    private CloudScreens app;

    @Before
    public void setUp() throws Exception {
        app = CloudScreens.start();
        // the user allowed what the launcher asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                        android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aNewUserGetsTheChargeTip() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Nobody has registered or signed in here, so the tip must come next, and the launcher
        // must have finished behind it.
        next(TipChargeActivity.class);
        assertTrue(loading.isFinishing());
    }

    @Test
    public void aSignedInUserGoesOnWithoutLoggingInAgain() throws Exception {
        app.register("email", "ann@mail.example", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, "ann@mail.example");
        type(login, R.id.login_password_edit, "secret1");
        press(login, R.id.login_btn);
        // A login with no band known leads to pairing, and reaching that screen shows the login
        // went through.
        next(PairActivity.class);
        // the app opened again in a new process: the account comes from the phone's storage
        Context context = RuntimeEnvironment.getApplication();
        // Clearing each dataModel and calling initModel again drops what the login left in memory,
        // so the launcher can find the user only in what was stored.
        for (Class<?> c : new Class<?>[]{AccountModel.class, CurrentUidModel.class}) {
            Field model = c.getDeclaredField("dataModel");
            model.setAccessible(true);
            model.set(null, null);
            c.getMethod("initModel", Context.class).invoke(null, context);
        }

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // no band is known and the first-connect offer was used by the login: LoginSuccessSyncDataTask opens home
        next(MainActivity.class);
        assertTrue(loading.isFinishing());
        // The rebuilt model still reports a login, read back from storage rather than kept from
        // the earlier session.
        assertTrue(AccountModel.getInstance().isLogin());
    }
}
