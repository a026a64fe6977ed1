package com.cyrero.movebond.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.TaskManager;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.data.entity.tmp.ActEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.ActInfoModel;
import com.cyrero.movebond.data.model.BadgeModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.model.DailyGoalModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.FileModel;
import com.cyrero.movebond.data.model.OriginalDataInfoModel;
import com.cyrero.movebond.data.model.SleepInfoModel;
import com.cyrero.movebond.data.model.SportDataTimeStampModel;
import com.cyrero.movebond.data.model.VcsModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.exception.ErrorCodeHandleBroadCast;
import com.cyrero.movebond.models.fitness.BandDays;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.RxBus;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.CloudStandIn;
import com.cyrero.standin.FotaStandIn;
import com.cyrero.standin.ServiceHost;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * A phone for the cloud sync jobs: a new app process (its singletons anew), the cloud stand-in
 * with the user's account, the firmware server with no update, the phone's Bluetooth on with the
 * user's band (the band stand-in) near it, and the phone's clock moving while the test waits. The
 * phone's zone is one in which it is now between 13:00 and 15:00, so that last night is over,
 * whatever the hour the test runs at.
 */
public final class CloudPhone {

    public static final String BAND = "C0:FF:EE:00:00:0C";
    private static final String EMAIL = "kim@mail.example";
    private static final String PASSWORD = "secret1";

    /** The data models the jobs use: process singletons, made anew as the app's start makes them. */
    private static final Class<?>[] MODELS = {AccountModel.class, CurrentUidModel.class, DeviceModel.class,
            ActInfoModel.class, SleepInfoModel.class, OriginalDataInfoModel.class, SportDataTimeStampModel.class,
            BadgeModel.class, DailyGoalModel.class, FileModel.class, VcsModel.class};

    public final Application app = RuntimeEnvironment.getApplication();
    public final CloudStandIn cloud;
    public final BandStandIn.Band band;
    private final BandStandIn air;
    private final FotaStandIn firmware;
    private final TimeZone phoneZone;
    private final TreeMap<Long, int[]> measured = new TreeMap<>();
    public String uid;
    private String otherPhoneToken;

    private CloudPhone(CloudStandIn cloud, BandStandIn air, FotaStandIn firmware, TimeZone phoneZone) {
        this.cloud = cloud;
        this.air = air;
        this.firmware = firmware;
        this.phoneZone = phoneZone;
        band = air.add(BAND, "MOVEBAND-0C");
    }

    /** A phone on which the app has just started: a new process, nothing stored, no one signed in. */
    public static CloudPhone start() throws Exception {
        TimeZone phoneZone = BandDays.afternoonZone();
        if (System.getProperty("debuglog") != null) {
            ShadowLog.stream = System.out; // -Ddebuglog: the app's log on the console
        }

        Application app = RuntimeEnvironment.getApplication();
        BandStandIn air = BandStandIn.start(app);
        // the singletons and statics an earlier test's app left: a new process has none of them
        List<Class<?>> singletons = new ArrayList<>(List.of(BluetoothState.class, JRDCommandManager.class,
                TaskManager.class, BleCmdManager.class, RxBus.class, AppManager.class));
        singletons.addAll(List.of(MODELS));
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    set(c, f.getName(), null);
                }
            }
        }
        // the database helper, so that the app opens its own database
        set(OpenHelperManager.class, "helper", null);
        set(OpenHelperManager.class, "instanceCount", 0);
        set(OpenHelperManager.class, "wasClosed", false);
        set(SportDataDisposeInterface.class, "mHandlerThread", null);
        set(SportDataDisposeInterface.class, "mHandler", null);
        set(CloudService.class, "isSyncToCloudDoing", false);
        set(CloudService.class, "ONCE_SYNC_DATA_TIME_SPACING", 60 * 1000L);
        set(CloudSyncRequest.class, "biggestTimestamp", 0L);
        set(CloudURL.class, "mLastSportUpdateTime", 0L);
        set(CloudURL.class, "mLastSleepUpdateTime", 0L);
        ErrorCodeHandleBroadCast.reLoginTime = 0;
        // then the steps of AndroidApplication that make them
        AppManager.getAppManager();
        for (Class<?> model : MODELS) {
            model.getMethod("initModel", Context.class).invoke(null, app);
        }
        BluetoothState.getInstance(app).getBleState();
        JRDCommandManager.getInstance();
        // the phone has been on for a while (BleCmdService takes no connect within 5 s of the last)
        SystemClock.sleep(10000);

        // the firmware server, which has no update (the check on connect waits for an answer)
        FotaStandIn firmware = FotaStandIn.start(Files.createTempDirectory("no-firmware").toFile());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(firmware.port()));
        CloudStandIn cloud = CloudStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
        ApiConnection.setAccessToken("");
        ProfilePreference.getInstance(app).saveAllProfileInfo(profile());
        return new CloudPhone(cloud, air, firmware, phoneZone);
    }

    private static Account profile() {
        Account profile = new Account();
        profile.setGender("male");
        profile.setHeight(170);
        profile.setWeight(70);
        profile.setUnit_value(0);
        profile.setUnit_weight_value(0);
        return profile;
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The user has an account and has paired the band: signed in as LoginActivity.loginSuccess
     * leaves it, the band bound to the user and on the account, and current, as pairing leaves it.
     */
    public CloudPhone signedInWithBand() throws Exception {
        Account account = new Account();
        account.setEmail(EMAIL);
        account.setPassword(PASSWORD);
        this.<Account>await(sink -> AccountModel.getInstance().register(account, sink));
        uid = this.<Account>await(sink -> AccountModel.getInstance().login(account, sink)).getUid();
        AccountModel.getInstance().setIsLoginCloud(true);
        CloudURL.loadUserID(app, true);
        assertTrue("signed in", until(() -> uid.equals(CloudURL.USER_ID()), 5000));
        band.bindTo(uid);

        Device device = new Device();
        device.setDevice_id(BAND);
        device.setDevice_model("MOVEBAND-0C");
        device.setActive(true);
        List<NetStatus> added = new ArrayList<>();
        DeviceModel.getInstance().addDevice(device, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus status) {
                added.add(status);
            }
        });
        assertTrue("band added", until(() -> !added.isEmpty(), 5000));
        CloudURL.changeCurrentDeviceID(app, device, false);
        pass(500);
        return this;
    }

    interface Call<T> {
        void send(DefaultSubscriber<T> sink);
    }

    private <T> T await(Call<T> call) throws InterruptedException {
        List<T> got = new ArrayList<>();
        call.send(new DefaultSubscriber<T>() {
            @Override
            public void onNext(T t) {
                got.add(t);
            }
        });
        assertTrue("cloud answered", until(() -> !got.isEmpty(), 5000));
        return got.get(0);
    }

    /**
     * A call of the cloud's REST API (path without "/v1.0/") made by another phone of the user,
     * signed in on its own: what that phone's app uploads. The body goes as JSON.
     */
    public void anotherPhone(String method, String path, Object body) throws Exception {
        if (otherPhoneToken == null) {
            otherPhoneToken = JsonParser.parseString(call("POST", "account/login",
                    "{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\"}", null))
                    .getAsJsonObject().get("access_token").getAsString();
        }
        String reply = call(method, path, new Gson().toJson(body), otherPhoneToken);
        assertTrue(reply, reply.contains("\"error_id\":0"));
    }

    /** An hour of steps of the band as the app uploads it (CloudSyncDataUtil.getActInfoByCursor). */
    public ActEntity hour(long dateHour, int steps) {
        ActEntity hour = new ActEntity();
        hour.setUser_id(uid);
        hour.setDevice_id(BAND);
        hour.setDateHour(dateHour);
        hour.setStart_time(dateHour);
        hour.setTotal_steps(steps);
        hour.setTotal_calories(steps * 40);
        hour.setTotal_distance(steps * 0.7f);
        hour.setGoal(8000);
        return hour;
    }

    /**
     * A stretch of a night of the band as the app uploads it (CloudSyncDataUtil.getSleepEntityByCursor):
     * the night's date key, start and end in seconds, and its type (3 light, 4 deep, 5 awake).
     */
    public SleepEntity sleep(long date, long start, long end, int type) {
        SleepEntity sleep = new SleepEntity();
        sleep.setUser_id(uid);
        sleep.setDevice_id(BAND);
        sleep.setDate(date);
        sleep.setStart_time(start);
        sleep.setEnd_time(end);
        sleep.setSleepType(type);
        return sleep;
    }

    private String call(String method, String path, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.port() + "/v1.0/" + path)
                .openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "token=" + token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * The band's records of a stretch of minutes: from that time on, one record every so many
     * minutes, count records, each with those steps, data type (1 walk, 0 none) and sleep flag.
     * The band hands them over, in time order, when it next connects.
     */
    public void minutes(long from, int count, int every, int steps, int type, int flag) {
        for (int i = 0; i < count; i++) {
            measured.put(from + i * every * 60L, new int[]{steps, type, flag});
        }
    }

    /** Connects the band as the app's start or the pairing screen does, and waits for the link. */
    public void connect() throws InterruptedException {
        for (Map.Entry<Long, int[]> r : measured.entrySet()) {
            band.record(r.getKey() * 1000, r.getValue()[0], r.getValue()[1], r.getValue()[2]);
        }
        measured.clear();
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", BluetoothState.BLE_CONNECT_COMMAND_START_CONNECT);
        intent.putExtra("extra.connect.command.device.address", BAND);
        intent.putExtra("extra.connect.command.scan.time", 90 * 1000);
        intent.putExtra("extra.connect.command.auto.bind", false);
        app.sendBroadcast(intent);
        assertTrue("connected", until(() -> BluetoothState.getInstance().getBleState()
                == BluetoothState.CONNECT_STATE_CONNECTED, 20000));
    }

    /** The rows of a table of the app's database that match, as the screens' loaders read them. */
    public int count(Uri table, String where, String... args) {
        try (Cursor c = app.getContentResolver().query(table, null, where, args, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /** Time passes on the phone's clock, fast; the app's other threads run meanwhile. */
    public static void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ServiceHost.idle();
            Thread.sleep(2);
        }
    }

    /** Lets the phone's time pass, fast, until the condition holds; false if it never did in that time. */
    public boolean within(long phoneMillis, BooleanSupplier condition) throws InterruptedException {
        for (long t = 0; t < phoneMillis; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            pass(100);
        }
        return condition.getAsBoolean();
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

    public void stop() {
        air.stop();
        firmware.stop();
        cloud.stop();
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (client != null) {
            client.connectionPool().evictAll();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        TimeZone.setDefault(phoneZone);
    }
}
