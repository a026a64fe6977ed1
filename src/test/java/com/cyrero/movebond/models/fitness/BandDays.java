package com.cyrero.movebond.models.fitness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.TaskManager;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.SleepInfoModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.RxBus;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.CloudStandIn;
import com.cyrero.standin.ServiceHost;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * A user with a band that has counted two days: signed in to the cloud stand-in, the band paired
 * to the account (as the pairing screen leaves it) and its profile set (170 cm, 70 kg, metric),
 * the phone's Bluetooth on with the band stand-in's air. The phone's zone is one in which it is
 * now between 13:00 and 15:00, so that last night and this morning are over, whatever the hour
 * the test runs at.
 */
public final class BandDays {

    public static final String BAND = "C0:FF:EE:00:00:09";

    public final Application app = RuntimeEnvironment.getApplication();
    public final CloudStandIn cloud;
    public final BandStandIn air;
    public final BandStandIn.Band band;
    public final String uid;
    private final TimeZone phoneZone;
    private final TreeMap<Long, int[]> measured = new TreeMap<>();

    private BandDays(CloudStandIn cloud, BandStandIn air, String uid, TimeZone phoneZone) {
        this.cloud = cloud;
        this.air = air;
        this.uid = uid;
        this.phoneZone = phoneZone;
        band = air.add(BAND, "MOVEBAND-09").bindTo(uid);
    }

    public static BandDays start() throws Exception {
        TimeZone phoneZone = afternoonZone();

        Application app = RuntimeEnvironment.getApplication();
        BandStandIn air = BandStandIn.start(app);
        // process singletons of an earlier test's app: gone in a new process
        for (Class<?> c : new Class<?>[]{BluetoothState.class, JRDCommandManager.class, TaskManager.class,
                BleCmdManager.class, RxBus.class, AccountModel.class, CurrentUidModel.class, DeviceModel.class,
                SleepInfoModel.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        for (String name : new String[]{"mHandlerThread", "mHandler"}) {
            Field f = SportDataDisposeInterface.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        AccountModel.initModel(app);
        CurrentUidModel.initModel(app);
        DeviceModel.initModel(app);
        SleepInfoModel.initModel(app);
        BluetoothState.getInstance(app).getBleState();
        JRDCommandManager.getInstance();
        // the phone has been on for a while (BleCmdService takes no connect within 5 s of the last)
        SystemClock.sleep(10000);

        CloudStandIn cloud = CloudStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
        ApiConnection.setAccessToken("");
        Account account = new Account();
        account.setEmail("sam@mail.example");
        account.setPassword("secret1");
        await(sink -> AccountModel.getInstance().register(account, sink));
        String uid = await(sink -> AccountModel.getInstance().login(account, sink)).getUid();
        AccountModel.getInstance().setIsLoginCloud(true);
        CloudURL.loadUserID(app, true);
        BandDays days = new BandDays(cloud, air, uid, phoneZone);
        assertTrue("signed in", days.until(() -> uid.equals(CloudURL.USER_ID()), 5000));

        // the band on the account and current, as pairing leaves it
        Device device = new Device();
        device.setDevice_id(BAND);
        device.setDevice_model("MOVEBAND-09");
        device.setActive(true);
        List<NetStatus> added = new ArrayList<>();
        DeviceModel.getInstance().addDevice(device, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus status) {
                added.add(status);
            }
        });
        assertTrue("band added", days.until(() -> !added.isEmpty(), 5000));
        CloudURL.changeCurrentDeviceID(app, device, false);

        Account profile = new Account();
        profile.setGender("male");
        profile.setHeight(170);
        profile.setWeight(70);
        profile.setUnit_value(0);
        profile.setUnit_weight_value(0);
        ProfilePreference.getInstance(app).saveAllProfileInfo(profile);
        days.run(500);
        return days;
    }

    /** Makes the phone's zone one in which it is now between 13:00 and 15:00; gives the zone it had. */
    public static TimeZone afternoonZone() {
        TimeZone phoneZone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = Math.floorMod(14 - utcHour, 24);
        offset = offset == 12 ? 11 : offset > 12 ? offset - 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        return phoneZone;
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

    /** Local time, in seconds, of that hour and minute, days after today (-1 is yesterday). */
    public static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, day);
        return c.getTimeInMillis() / 1000 + hour * 3600 + minute * 60;
    }

    /**
     * The band's records of a stretch of minutes: from that time on, one record every so many
     * minutes, count records, each with those steps, data type (1 walk, 2 run, 0 none) and sleep
     * flag. A minute given again keeps the later record. The band measured them as time went, so
     * it holds them in time order: they go to it, sorted, when it connects.
     */
    public void minutes(long from, int count, int every, int steps, int type, int flag) {
        for (int i = 0; i < count; i++) {
            measured.put(from + i * every * 60L, new int[]{steps, type, flag});
        }
    }

    /** What the band measured, stored as its sync stores it, without the link. */
    public void store() {
        List<SportBleEntity> records = new ArrayList<>();
        for (Map.Entry<Long, int[]> m : measured.entrySet()) {
            SportBleEntity r = new SportBleEntity();
            r.setUser_id(uid);
            r.setDevice_id(BAND);
            r.setTimestamp(m.getKey());
            r.setSteps(m.getValue()[0]);
            r.setData_type(m.getValue()[1]);
            r.setSleep_flag(m.getValue()[2]);
            r.setSportData(m.getValue()[1] == 1 || m.getValue()[1] == 2);
            r.setDirty(true);
            records.add(r);
        }
        measured.clear();
        SportDataDisposeInterface.insertOriginalData(app.getContentResolver(), records);
    }

    /**
     * What the band measured from yesterday 16:00 (where last night's sleep day begins) to today
     * noon. Up until 22:58 with a move every 2 minutes, a walk at 17:00 (30 minutes, 100 steps a
     * minute) and a run at 19:00 (10 minutes, 160 a minute): 4600 steps yesterday. Asleep from
     * 23:00, moving at 02:00-02:05 and at 04:30. Up at 07:00 with a move every 2 minutes until
     * 12:00, a walk at 08:00 (45 minutes, 100 a minute) and a run at 10:00 (20 minutes, 150 a
     * minute): 7500 steps today.
     */
    public void twoDays() {
        minutes(at(-1, 16, 0), 210, 2, 0, 0, 10);
        minutes(at(-1, 17, 0), 30, 1, 100, 1, 31);
        minutes(at(-1, 19, 0), 10, 1, 160, 2, 31);
        minutes(at(0, 2, 0), 6, 1, 0, 0, 10);
        minutes(at(0, 4, 30), 1, 1, 0, 0, 10);
        minutes(at(0, 7, 0), 151, 2, 0, 0, 10);
        minutes(at(0, 8, 0), 45, 1, 100, 1, 31);
        minutes(at(0, 10, 0), 20, 1, 150, 2, 31);
    }

    /**
     * Gives the band what it measured, connects it as the pairing screen does and runs the app
     * until it reports it connected.
     */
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

    /**
     * Runs the app until the sync that connecting starts is through: the records stored, the
     * hours and days summed and, with the home tab open, the night worked out.
     */
    public void synced() throws InterruptedException {
        // the phone's clock keeps pace here: the home tab's delayed "calculating" reminder falls
        // due before the calculation's end, as on a phone
        long end = System.currentTimeMillis() + 30000;
        while (sent(SportDataDisposeInterface.CALC_SLEEP_DATA_COMPLETE) == 0) {
            assertTrue("synced", System.currentTimeMillis() < end);
            ServiceHost.idleInPace(20);
        }
    }

    /** How many times the app has broadcast that action. */
    public int sent(String action) {
        int n = 0;
        for (Object intent : shadowOf(app).getBroadcastIntents().toArray()) {
            if (intent != null && action.equals(((Intent) intent).getAction())) {
                n++;
            }
        }
        return n;
    }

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

    public void stop() {
        air.stop();
        cloud.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        TimeZone.setDefault(phoneZone);
    }
}
