package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.standin.CloudStandIn;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The cloud stand-in with one registered and logged-in account, for the models that need a token. */
public final class LoggedInCloud {

    private LoggedInCloud() {
    }

    /**
     * Starts the stand-in, creates the given models anew (they are process singletons, as a new app
     * process would) and logs in a new account.
     */
    public static CloudStandIn start(String email, Class<?>... models) throws Exception {
        CloudStandIn cloud = CloudStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
        Context app = RuntimeEnvironment.getApplication();
        for (Class<?> c : models) {
            Field model = c.getDeclaredField("dataModel");
            model.setAccessible(true);
            model.set(null, null);
            c.getMethod("initModel", Context.class).invoke(null, app);
        }
        Account account = new Account();
        account.setEmail(email);
        account.setPassword("pw");
        AccountModelTest.Result<Account> registered = new AccountModelTest.Result<>();
        AccountModel.getInstance().register(account, registered);
        registered.await();
        AccountModelTest.Result<Account> in = new AccountModelTest.Result<>();
        AccountModel.getInstance().login(account, in);
        ApiConnection.setAccessToken(in.await().getAccess_token());
        return cloud;
    }

    public static void stop(CloudStandIn cloud) {
        cloud.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
