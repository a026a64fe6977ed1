package com.cyrero.movebond.models;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.TaskManager;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.ServiceHost;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app as the band screens' tests need it: a new process (the BLE side's and the models'
 * singletons anew), a user signed in to the cloud stand-in, the phone's Bluetooth on with the band
 * stand-in's air, and the phone's clock running while a test waits.
 */
public final class Bands {

    public final Application app = RuntimeEnvironment.getApplication();
    public final CloudScreens screens;
    public final BandStandIn air;
    public final String uid;

    private Bands(CloudScreens screens, BandStandIn air, String uid) {
        this.screens = screens;
        this.air = air;
        this.uid = uid;
    }

    public static Bands start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BandStandIn air = BandStandIn.start(app);
        for (Class<?> c : new Class<?>[]{BluetoothState.class, JRDCommandManager.class, TaskManager.class,
                BleCmdManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        CloudScreens screens = CloudScreens.start();
        BluetoothState.getInstance(app).getBleState();
        JRDCommandManager.getInstance();
        // the phone has been on for a while (BleCmdService takes no connect within 5 s of the last)
        SystemClock.sleep(10000);
        // signed in as LoginActivity.loginSuccess leaves it
        Account account = new Account();
        account.setEmail("ann@mail.example");
        account.setPassword("secret1");
        await(sink -> AccountModel.getInstance().register(account, sink));
        String uid = await(sink -> AccountModel.getInstance().login(account, sink)).getUid();
        AccountModel.getInstance().setIsLoginCloud(true);
        CloudURL.loadUserID(app, true);
        Bands bands = new Bands(screens, air, uid);
        assertTrue("signed in", bands.until(() -> uid.equals(CloudURL.USER_ID()), 5000));
        return bands;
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
        CloudScreens.idleUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    /**
     * A band as the pairing screen leaves it: bound to the user (its token written), on the
     * account, in the list of paired bands and the current one.
     */
    public BandStandIn.Band paired(String address, String name) throws InterruptedException {
        BandStandIn.Band band = air.add(address, name).bindTo(uid);
        Device device = new Device();
        device.setDevice_id(address);
        device.setBluetooth_address(address);
        device.setDevice_model(name);
        device.setActive(true);
        List<NetStatus> added = new ArrayList<>();
        DeviceModel.getInstance().addDevice(device, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus status) {
                added.add(status);
            }
        });
        CloudScreens.idleUntil(() -> !added.isEmpty());
        SyncSettingsDataPreference settings = SyncSettingsDataPreference.getInstance(app);
        settings.savePairedDeviceList(settings.getPairedDeviceList() + address + "," + name + ",false;");
        settings.setIsFristSyncDeviceList(false);
        CloudURL.changeCurrentDeviceID(app, device, false);
        return band;
    }

    /** Connects the current band as the app does when it reconnects it, until the app reports it connected. */
    public void connect(String address) throws InterruptedException {
        int before = statuses().size();
        startConnect(address);
        assertTrue("connected", until(() -> {
            List<Integer> statuses = statuses();
            return statuses.subList(before, statuses.size()).contains(BluetoothState.CONNECT_STATE_CONNECTED);
        }, 20000));
    }

    /** Asks the app's BLE side to connect the band, as the app does when it reconnects it. */
    public void startConnect(String address) {
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", BluetoothState.BLE_CONNECT_COMMAND_START_CONNECT);
        intent.putExtra("extra.connect.command.device.address", address);
        intent.putExtra("extra.connect.command.auto.reconnect", true);
        app.sendBroadcast(intent);
    }

    /** The connect statuses the app has broadcast, oldest first. */
    public List<Integer> statuses() {
        List<Integer> statuses = new ArrayList<>();
        for (Object sent : shadowOf(app).getBroadcastIntents().toArray()) {
            if (sent != null && BluetoothState.ACTION_BLE_CONNECT_STATUS.equals(((Intent) sent).getAction())) {
                statuses.add(((Intent) sent).getIntExtra("extra.connect.status", -1));
            }
        }
        return statuses;
    }

    /** Today's steps of the band, as the band's sync stores them on the phone. */
    public void stepsToday(String address, int steps) {
        long start = BondDateUtil.getDayStartTimestamp(System.currentTimeMillis()) / 1000;
        SportBleEntity day = new SportBleEntity();
        day.setUser_id(uid);
        day.setDevice_id(address);
        day.setDate(start);
        day.setDateHour(start + 3600);
        day.setSteps(steps);
        day.setGoal(8000);
        SportDataDisposeInterface.realUpdateSportSummary(app.getContentResolver(), day);
    }

    /** How many days of the band's steps the phone keeps. */
    public int daysStored(String address) {
        try (Cursor days = app.getContentResolver().query(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, null,
                "device_id=?", new String[]{address}, null)) {
            return days == null ? 0 : days.getCount();
        }
    }

    /** Another account, on another phone, that has added this band to its devices. */
    public void ownedByAnother(String address) throws Exception {
        String reply = post("account/register", null, "{\"email\":\"bob@mail.example\",\"password\":\"secret2\"}");
        Matcher token = Pattern.compile("\"access_token\":\"([^\"]+)\"").matcher(reply);
        assertTrue(reply, token.find());
        assertTrue(post("device/" + address, token.group(1), "{\"device_model\":\"MOVEBOND2\"}").contains("\"error_id\":0"));
    }

    /** What the user's phone has uploaded before, sent to the cloud stand-in with the user's token. */
    public void cloudPost(String path, String body) throws Exception {
        String token = AccountModel.getInstance().getCurrentAccount().getAccess_token();
        assertTrue(post(path, token, body).contains("\"error_id\":0"));
    }

    private String post(String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + screens.cloud.port()
                + "/v1.0/" + path).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "token=" + token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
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

    /** The app's screens started since the last call, by class name, in order. */
    public List<String> started() {
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                started.add(i.getComponent().getClassName());
            }
        }
        return started;
    }

    /** Waits for the app to start a screen of that class (others it starts meanwhile are passed over). */
    public void opens(Class<? extends Activity> screen) throws InterruptedException {
        assertTrue(screen.getSimpleName() + " opened", until(() -> started().contains(screen.getName()), 20000));
    }

    public void stop() {
        air.stop();
        screens.stop();
    }
}
