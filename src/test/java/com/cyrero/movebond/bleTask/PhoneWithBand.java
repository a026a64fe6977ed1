package com.cyrero.movebond.bleTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;

import com.android.fota.jni.FotaManager;
import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.TaskManager;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.RxBus;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.CloudStandIn;
import com.cyrero.standin.FotaStandIn;
import com.cyrero.standin.ServiceHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The phone as the band's jobs need it (after ble/AppLink): a new app process with its BLE side, a
 * user signed in to the cloud stand-in, and the user's band (the band stand-in) connected, with
 * the phone's time running while the test waits.
 */
public final class PhoneWithBand {
    public static final String ADDRESS = "C0:FF:EE:00:00:07";

    public final Application app = RuntimeEnvironment.getApplication();
    public final BandStandIn.Band band;
    private final BandStandIn air;
    private final CloudStandIn cloud;
    private final FotaStandIn firmware;

    private PhoneWithBand(BandStandIn air, CloudStandIn cloud, FotaStandIn firmware, BandStandIn.Band band) {
        this.air = air;
        this.cloud = cloud;
        this.firmware = firmware;
        this.band = band;
    }

    /**
     * The app started, the user signed in and the band bound to the user connected. The firmware
     * server the app asks on connecting has no update (its check would otherwise hold the app's
     * AsyncTask queue for two minutes).
     */
    public static PhoneWithBand connected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BandStandIn air = BandStandIn.start(app);
        // the singletons of an earlier test's process (the event bus and the firmware check among
        // them), then the start-up steps of AndroidApplication that make them
        for (Class<?> c : new Class<?>[]{BluetoothState.class, JRDCommandManager.class, TaskManager.class,
                BleCmdManager.class, AccountModel.class, CurrentUidModel.class, RxBus.class, FotaManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // and its AsyncTask queue (an earlier test's firmware check may still hold the old one)
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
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
        Account account = new Account();
        account.setEmail("ann@mail.example");
        account.setPassword("secret1");
        await(sink -> AccountModel.getInstance().register(account, sink));
        String uid = await(sink -> AccountModel.getInstance().login(account, sink)).getUid();
        AccountModel.getInstance().setIsLoginCloud(true);
        CloudURL.loadUserID(app, true);

        FotaStandIn firmware = FotaStandIn.start(Files.createTempDirectory("no-firmware").toFile());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(firmware.port()));
        PhoneWithBand phone = new PhoneWithBand(air, cloud, firmware, air.add(ADDRESS, "MOVEBAND-07").bindTo(uid));
        assertTrue("signed in", phone.until(() -> uid.equals(CloudURL.USER_ID()), 5000));
        Intent connect = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        connect.putExtra("extra.connect.command", BluetoothState.BLE_CONNECT_COMMAND_START_CONNECT);
        connect.putExtra("extra.connect.command.device.address", ADDRESS);
        connect.putExtra("extra.connect.command.scan.time", 90 * 1000);
        connect.putExtra("extra.connect.command.auto.bind", false);
        app.sendBroadcast(connect);
        assertTrue("connected", phone.until(() -> BluetoothState.getInstance().getBleState()
                == BluetoothState.CONNECT_STATE_CONNECTED, 20000));
        // the tasks' first sends on connecting (alarm table, gesture, camera state) are through
        phone.run(3000);
        return phone;
    }

    private interface Call {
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

    /** Lets the app run until the phone's clock (its handlers' time) has moved on by millis. */
    public void run(long millis) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + millis;
        until(() -> SystemClock.uptimeMillis() >= end, 10 * millis + 10000);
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

    /** Runs the app until the band has had n commands with this module id and key. */
    public boolean bandGot(int n, int module, int key) throws InterruptedException {
        return until(() -> band.received(module, key).size() >= n, 5000);
    }

    /** The value of the last command with this module id and key the band had. */
    public byte[] lastTo(int module, int key) {
        List<byte[]> got = band.received(module, key);
        return got.get(got.size() - 1);
    }

    /** The next screen of the app that opens, shown. */
    public <T extends Activity> T opens(Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    /** The intent of the next screen of the app that opens. */
    public Intent next(Class<? extends Activity> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue("no screen opened", until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        ComponentName screen = started[0].getComponent() != null ? started[0].getComponent()
                : started[0].resolveActivity(app.getPackageManager());
        assertEquals(type.getName(), screen.getClassName());
        return started[0];
    }

    public void stop() {
        air.stop();
        cloud.stop();
        firmware.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }
}
