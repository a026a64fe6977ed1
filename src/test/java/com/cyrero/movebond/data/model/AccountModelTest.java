/*
 * Runs registration, login, an account read and a rejected-token logout through the app's
 * AccountModel, against a local cloud server that the HTTP proxy properties point at. Each test
 * starts from freshly built AccountModel and CurrentUidModel singletons and an empty access token.
 * A small subscriber collects each asynchronous reply while ServiceHost is idled. Replies are
 * checked by their error_id and by the server's stored accounts; the logout is also checked by the
 * broadcast and the activity the app starts.
 */
package com.cyrero.movebond.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.standin.CloudStandIn;
import com.cyrero.standin.HostApplication;
import com.cyrero.standin.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The account job through the app's own model, repository and API layers, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AccountModelTest {

    private CloudStandIn cloud;

    /** Collects what a model hands to its subscriber, after the app's DefaultSubscriber has seen it. */
    static class Result<T> extends DefaultSubscriber<T> {
        T value;
        Throwable error;
        boolean done;

        /**
         * super runs first, so the app's own handling of the reply happens before the value is
         * kept. done is set only after value has been stored.
         */
        @Override public void onNext(T t) {
            super.onNext(t);
            value = t;
            done = true;
        }

        @Override public void onError(Throwable e) {
            super.onError(e);
            error = e;
            done = true;
        }

        /**
         * Idles the services in steps of 10 for at most 1000 rounds, stopping as soon as onNext or
         * onError has run.
         */
        T await() throws InterruptedException {
            for (int i = 0; i < 1000 && !done; i++) {
                ServiceHost.idleFor(10);
            }
            assertTrue("no reply", done);
            // A reported error fails the test with that error as its cause instead of returning a
            // null value.
            if (error != null) {
                throw new AssertionError(error);
            }
            return value;
        }
    }

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        // Sends the app's plain-HTTP calls to the local server. tearDown clears both properties,
        // so later tests do not keep using a stopped server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
        // the models are process singletons: each test gets them anew, as a new app process would
        for (Class<?> c : new Class<?>[]{AccountModel.class, CurrentUidModel.class}) {
            Field model = c.getDeclaredField("dataModel");
            model.setAccessible(true);
            model.set(null, null);
        }
        AccountModel.initModel(RuntimeEnvironment.getApplication());
        CurrentUidModel.initModel(RuntimeEnvironment.getApplication());
        // Starts without a token, so nothing an earlier test signed in with is sent along.
        ApiConnection.setAccessToken("");
    }

    @After
    public void tearDown() {
        cloud.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static Account account(String email, String password) {
        Account account = new Account();
        account.setEmail(email);
        account.setPassword(password);
        return account;
    }

    private Account login(String email, String password) throws InterruptedException {
        Result<Account> result = new Result<>();
        AccountModel.getInstance().login(account(email, password), result);
        return result.await();
    }

    @Test
    public void registerLogInAndReadBackWithItsErrors() throws Exception {
        Result<Account> registered = new Result<>();
        AccountModel.getInstance().register(account("ann@mail.example", "secret1"), registered);
        String uid = registered.await().getUid();
        assertEquals(0, registered.value.getError_id());
        assertNotNull(uid);
        assertEquals("ann@mail.example", cloud.accounts().get(uid).get("email").getAsString());

        Result<Account> again = new Result<>();
        AccountModel.getInstance().register(account("ann@mail.example", "other"), again);
        // A second registration of the same email must be answered with error_id 7 rather than a
        // new uid.
        assertEquals(7, again.await().getError_id());

        // A wrong password is answered with error_id 5. The right one is answered with 0, and the
        // model then holds, as current, the account with the registered uid.
        assertEquals(5, login("ann@mail.example", "wrong").getError_id());
        Account in = login("ann@mail.example", "secret1");
        assertEquals(0, in.getError_id());
        assertEquals(uid, AccountModel.getInstance().getCurrentAccount().getUid());

        // The read below goes out with the login's token, which is set on ApiConnection first.
        ApiConnection.setAccessToken(in.getAccess_token());
        Result<Account> read = new Result<>();
        AccountModel.getInstance().getAccount(in, read);
        assertEquals("ann@mail.example", read.await().getEmail());
        assertEquals(0, read.value.getError_id());
    }

    @Test
    public void aRejectedTokenSendsTheUserBackToLogin() throws Exception {
        Result<Account> registered = new Result<>();
        AccountModel.getInstance().register(account("bob@mail.example", "pw"), registered);
        registered.await();
        Account in = login("bob@mail.example", "pw");
        ApiConnection.setAccessToken(in.getAccess_token());
        AccountModel.getInstance().setIsLoginCloud(true);

        // the receiver drops a logout within 5 s of the last one, counted from the device's boot
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 6000);
        // After every token is revoked, the server refuses the profile update, and the reply
        // carries error_id 10.
        cloud.revokeTokens();
        Result<NetStatus> update = new Result<>();
        AccountModel.getInstance().setUserInfo(in, update);
        assertEquals(10, update.await().getError_id());
        boolean invalid = false;
        // Any one broadcast with the token-invalid action is enough; the loop ORs over all
        // broadcasts sent so far.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            invalid |= AccountModel.ACTION_TOKEN_INVALID.equals(sent.getAction());
        }
        assertTrue(invalid);
        // Gives the broadcast's receiver time to act before its effects, the login screen and the
        // signed-out model, are checked.
        ServiceHost.idleFor(500);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.cyrero.movebond.common.models.account.LOGIN", login.getAction());
        assertTrue(login.getBooleanExtra("error_force_logout", false));
        assertFalse(AccountModel.getInstance().isLogin());
    }
}
