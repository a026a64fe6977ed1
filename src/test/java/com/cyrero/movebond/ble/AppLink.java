package com.cyrero.movebond.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.CloudStandIn;
import com.cyrero.standin.ServiceHost;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app as it runs for the link tests: its BLE side started as a new process starts it, a user
 * signed in to the cloud stand-in, the phone's Bluetooth on with the band stand-in's air, and the
 * device's time running while the test waits.
 */
public final class AppLink {
    public final Application app = RuntimeEnvironment.getApplication();
    public final CloudStandIn cloud;
    public final BandStandIn air;
    public final String uid;

    private AppLink(CloudStandIn cloud, BandStandIn air, String uid) {
        this.cloud = cloud;
        this.air = air;
        this.uid = uid;
    }

    public static AppLink start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BandStandIn air = BandStandIn.start(app);
        // process singletons of an earlier test's app: gone in a new process; then the start-up
        // steps of AndroidApplication that make them
        for (Class<?> c : new Class<?>[]{BluetoothState.class, JRDCommandManager.class, TaskManager.class,
                BleCmdManager.class, AccountModel.class, CurrentUidModel.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        AccountModel.initModel(app);
        CurrentUidModel.initModel(app);
        BluetoothState.getInstance(app).getBleState();
        JRDCommandManager.getInstance();
        // the phone has been on for a while (BleCmdService takes no connect within 5 s of the last)
        SystemClock.sleep(10000);

        CloudStandIn cloud = CloudStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
        ApiConnection.setAccessToken("");
        // signed in as LoginActivity.loginSuccess leaves it
        Account account = new Account();
        account.setEmail("ann@mail.example");
        account.setPassword("secret1");
        await(sink -> AccountModel.getInstance().register(account, sink));
        String uid = await(sink -> AccountModel.getInstance().login(account, sink)).getUid();
        AccountModel.getInstance().setIsLoginCloud(true);
        CloudURL.loadUserID(app, true);
        AppLink link = new AppLink(cloud, air, uid);
        assertTrue("signed in", link.until(() -> uid.equals(CloudURL.USER_ID()), 5000));
        return link;
    }

    interface Call {
        void send(DefaultSubscriber<Account> sink);
    }

    private static Account await(Call call) throws InterruptedException {
        List<Account> got = new ArrayList<>();
        call.send(new DefaultSubscriber<Account>() {
            @Override
            public void onNext(Account a) {
                got.add(a);
            }
        });
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            ServiceHost.idleFor(10);
        }
        assertTrue("cloud answered", !got.isEmpty());
        return got.get(0);
    }

    /** Lets the app run for a while. */
    public void run(long millis) throws InterruptedException {
        ServiceHost.idleFor(millis);
    }

    /** Lets the app run until the condition holds, for at most millis; false if it never did. */
    public boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ServiceHost.idleFor(20);
        }
        return true;
    }

    /** A connect command (BluetoothState.ACTION_BLE_CONNECT_COMMAND) with its code and extras. */
    public void command(int code, String address, boolean autoBind) {
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", code);
        if (address != null) {
            // as the pairing screen sends it (PairActivity.goConnectBle)
            intent.putExtra("extra.connect.command.device.address", address);
            intent.putExtra("extra.connect.command.scan.time", 90 * 1000);
            intent.putExtra("extra.connect.command.auto.bind", autoBind);
        }
        app.sendBroadcast(intent);
    }

    /** The broadcasts the app has sent with this action, oldest first (other threads keep adding). */
    public List<Intent> sent(String action) {
        List<Intent> sent = new ArrayList<>();
        for (Object intent : shadowOf(app).getBroadcastIntents().toArray()) {
            if (intent != null && action.equals(((Intent) intent).getAction())) {
                sent.add((Intent) intent);
            }
        }
        return sent;
    }

    /** The connect statuses the app has broadcast, oldest first. */
    public List<Integer> statuses() {
        List<Integer> statuses = new ArrayList<>();
        for (Intent sent : sent(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
            statuses.add(sent.getIntExtra("extra.connect.status", -1));
        }
        return statuses;
    }

    /** Connects the band as the pairing screen does and runs the app until it reports it connected. */
    public void connect(String address) throws InterruptedException {
        command(BluetoothState.BLE_CONNECT_COMMAND_START_CONNECT, address, false);
        assertTrue("connected", until(() -> statuses().contains(BluetoothState.CONNECT_STATE_CONNECTED), 20000));
    }

    public void stop() {
        air.stop();
        cloud.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
