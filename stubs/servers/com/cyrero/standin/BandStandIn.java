/*
 * Stands in for the fitness band, a device: one or more bands that the app finds by its LE scan,
 * connects to over GATT and talks with in its framed command protocol, played on Robolectric's
 * Bluetooth shadows (ShadowBluetoothAdapter, ShadowBluetoothDevice, ShadowBluetoothGatt).
 *
 * The air: each band advertises while it is on and not connected, so a running LE scan of the app
 * hears it; a connectGatt to its address comes to the band (the device's connection interceptor),
 * which then accepts the link. Every GATT event goes to the app later, on the band's own thread, as
 * a real stack delivers it (the shadows call back at once, inside the app's call); events of a
 * closed BluetoothGatt are dropped, as Android drops them after close().
 *
 * The band: services fff0 (fff1 written by the app, fff4 notifying), battery, device information,
 * GAP name, and the SUOTA service for firmware images. Packets on fff1/fff4 (ble/BleCommand: magic
 * 0xABBA, 8-byte header, ack flag, length, sequence count; module id, key, value; 20-byte segments)
 * are rebuilt, acked by their sequence count and answered from the band's state. What the app writes
 * (name, profile, goal, time, alarms, token, every other command's value) is kept and readable.
 * The band-side keys (find phone, camera, music, alarms, sport history) are sent on demand. While
 * the app has live counting on (SET_SYNC 1), the band sends its day's count, summed from today's
 * records, at once and whenever it changes.
 *
 * The phone's Bluetooth switch, watched on the air: switched off, every link ends as the phone's
 * stack ends it and the system's ACTION_STATE_CHANGED goes to the apps; back on, the same broadcast,
 * and the bands advertise again.
 */
package com.cyrero.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BandStandIn {

    private static final UUID CMD_SERVICE = uuid16(0xfff0);
    private static final UUID CMD_WRITE = uuid16(0xfff1);
    private static final UUID CMD_NOTIFY = uuid16(0xfff4);
    private static final UUID CCCD = uuid16(0x2902);
    private static final UUID BATTERY_SERVICE = uuid16(0x180f);
    private static final UUID BATTERY_LEVEL = uuid16(0x2a19);
    private static final UUID DEVICE_INFO_SERVICE = uuid16(0x180a);
    private static final UUID MODEL_NUMBER = uuid16(0x2a24);
    private static final UUID FIRMWARE_REVISION = uuid16(0x2a26);
    private static final UUID GAP_SERVICE = uuid16(0x1800);
    private static final UUID DEVICE_NAME = uuid16(0x2a00);
    private static final UUID SPOTA_SERVICE = uuid16(0xfef5);
    private static final UUID SPOTA_MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    private static final UUID SPOTA_GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    private static final UUID SPOTA_PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    private static final UUID SPOTA_PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    private static final UUID SPOTA_SERV_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

    /** The band's camera and music keys (modules 74 and 75 of ble/JRDCommand.CMDEnum). */
    public static final int CAMERA_OPEN = 1, CAMERA_TAKE_PICTURE = 2, CAMERA_EXIT = 3;
    public static final int MUSIC_OPEN = 1, MUSIC_PLAY = 2, MUSIC_STOP = 3, MUSIC_NEXT = 5, MUSIC_PREVIOUS = 6;
    private static final int HEADER = 8, MAGIC_LOW = 0xBA, MAGIC_HIGH = 0xAB, SEGMENT = 20;
    /** A history packet carries at most this many 8-byte records. */
    private static final int RECORDS_PER_PACKET = 20;
    /** Link loss as the phone's stack reports it when the band leaves: HCI connection timeout. */
    private static final int LINK_LOST = 0x08;
    /** The links' end when the phone's Bluetooth is switched off: terminated by the local host. */
    private static final int LOCAL_HOST = 0x16;
    /** Time the stack takes to report the app's own hang-up; an app that closes its GATT at once hears nothing. */
    private static final long HANG_UP_MS = 50;
    /** A packet whose next piece is this late is given up (the app's own rule, BleCmdManager.NtfContext). */
    private static final long PIECE_TIMEOUT_MS = 5000;

    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "band air");
        t.setDaemon(true);
        return t;
    });
    private final List<Band> bands = new CopyOnWriteArrayList<>();
    private final Application phone;
    private boolean adapterOn = true;

    private BandStandIn(Application phone) {
        this.phone = phone;
    }

    /**
     * Turns the phone's Bluetooth on (an LE-capable adapter, enabled) and starts the air. Call it
     * before the app's services start, i.e. before the first idle of the test.
     */
    public static BandStandIn start(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BandStandIn air = new BandStandIn(app);
        air.air.scheduleWithFixedDelay(air::advertise, 100, 300, TimeUnit.MILLISECONDS);
        return air;
    }

    /** A new band, on, not bound to any user, with full battery and version "V0.5.6". */
    public Band add(String address, String name) {
        Band band = new Band(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), name);
        bands.add(band);
        return band;
    }

    /** Switches the air off: links end without events, nothing advertises any more. */
    public void stop() {
        air.shutdownNow();
    }

    private void advertise() {
        boolean on = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if (on != adapterOn) {
            adapterOn = on;
            if (!on) {
                for (Band band : bands) {
                    band.drop(LOCAL_HOST);
                }
            }
            phone.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        }
        for (Band band : bands) {
            if (on && band.on && band.live() == null) {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(
                        shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                    scan.onLeScan(band.device, band.rssi, band.advertisement());
                }
            }
        }
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    private static int le(byte[] b, int offset, int length) {
        int v = 0;
        for (int i = length - 1; i >= 0; i--) {
            v = (v << 8) | (b[offset + i] & 0xFF);
        }
        return v;
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /**
     * Seconds from 2000-01-01 00:00 in the phone's present zone, the band's clock as the app sets it
     * (util/TimeUtil.getClock): the app works the zone's start out in float, which is up to 32 s
     * off in some zones, and the band keeps the clock it was given.
     */
    static long bandSeconds(long unixMillis) {
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.clear();
        start.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
        float hours = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0F;
        return unixMillis / 1000 - (long) (start.getTimeInMillis() / 1000 - 3600 * hours);
    }

    /** One user setting of the band (SET_PROFILE, 16 bytes). */
    public static final class Profile {
        public final int height, weight, age;
        public final boolean male, imperial;

        Profile(byte[] v) {
            height = le(v, 4, 4);
            weight = le(v, 8, 4);
            male = v[12] == 1;
            age = v[13] & 0xFF;
            imperial = v[15] == 1;
        }
    }

    /** One alarm of the band's table (SYNC_ALARM record, ble/bleEntity/AlarmBleEntity). */
    public static final class Alarm {
        public final int id, hour, minute, days, year, month, day;
        public final boolean on, smart;

        Alarm(byte[] v, int at) {
            id = v[at] & 0xFF;
            hour = v[at + 1] & 0xFF;
            minute = v[at + 2] & 0xFF;
            days = v[at + 3] & 0xFF;
            on = v[at + 4] == 1;
            smart = v[at + 5] == 1;
            year = le(v, at + 6, 2);
            month = v[at + 8] & 0xFF;
            day = v[at + 9] & 0xFF;
        }
    }

    /** One band: its state, its link to the app and its keys. */
    public final class Band implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
        final BluetoothDevice device;
        volatile boolean on = true;
        volatile Link link;
        volatile int rssi = -60;

        private String name;
        private String owner;
        private byte[] token = new byte[0];
        private int battery = 100;
        private boolean charging;
        private String cuVersion = "MB12-1ALCEU1", mainVersion = "V0.5.6", serial = "000000000000001";
        private int protocolVersion;
        private long clock = -1;
        private long clockSetAt;
        private Profile profile;
        private int goal = -1;
        private final List<Alarm> alarms = new ArrayList<>();
        private final List<byte[]> records = new ArrayList<>();
        private final List<byte[]> received = new ArrayList<>();
        private final List<Integer> acks = new ArrayList<>();
        /** The link on which the app has live counting on, if any. */
        private Link counting;
        volatile boolean losing;
        private int sequence;
        private int ringingAlarm = -1;
        private boolean ringing;
        private final ByteArrayOutputStream image = new ByteArrayOutputStream();
        private int patchLength, patchReceived;
        private boolean imageReady;

        Band(BluetoothDevice device, String name) {
            this.device = device;
            this.name = name;
            shadowOf(device).setName(name);
            shadowOf(device).setGattConnectionInterceptor(this);
        }

        // ---- set up by whoever drives the band ----

        /** Bound to this user, with the user id as its token, as the app's pairing leaves it. */
        public synchronized Band bindTo(String uid) {
            owner = uid;
            token = uid.getBytes();
            return this;
        }

        public synchronized Band battery(int level, boolean charging) {
            this.battery = level;
            this.charging = charging;
            return this;
        }

        public synchronized Band versions(String cu, String main, String serial) {
            this.cuVersion = cu;
            this.mainVersion = main;
            this.serial = serial;
            return this;
        }

        /** The signal strength the phone receives the band with, in dBm. */
        public Band rssi(int dBm) {
            rssi = dBm;
            return this;
        }

        /** The band's protocol version, which the app's (0) is checked against. */
        public synchronized Band protocol(int version) {
            protocolVersion = version;
            return this;
        }

        /** While losing, the band hears the app but its notifications (acks, answers, keys) are lost on the air. */
        public void losing(boolean losing) {
            this.losing = losing;
        }

        /** One notification on fff4 with exactly these bytes, framed or not. */
        public void notifyRaw(byte[] value) {
            Link l = live();
            if (l != null) {
                l.notify(CMD_NOTIFY, value.clone());
            }
        }

        /** Switches the band on or off; off ends its link (the phone sees a link loss). */
        public void power(boolean on) {
            this.on = on;
            if (!on) {
                air.execute(() -> drop(LINK_LOST));
            }
        }

        /** A sport history record the band has measured: time, steps, data type (1 walk, 2 run), sleep flag. */
        public synchronized void record(long unixMillis, int steps, int type, int sleepFlag) {
            byte[] r = new byte[8];
            System.arraycopy(le32((int) bandSeconds(unixMillis)), 0, r, 0, 4);
            r[4] = (byte) steps;
            r[5] = (byte) (steps >> 8);
            r[6] = (byte) type;
            r[7] = (byte) sleepFlag;
            int before = today();
            records.add(r);
            if (today() != before) {
                sendCount();
            }
        }

        // ---- what the app wrote ----

        public synchronized String name() {
            return name;
        }

        public synchronized String owner() {
            return owner;
        }

        public synchronized String token() {
            return token.length == 0 ? null : new String(token);
        }

        /** Band seconds from 2000-01-01 local time now, or -1 while the app has not set the time. */
        public synchronized long clock() {
            return clock < 0 ? -1 : clock + (System.currentTimeMillis() - clockSetAt) / 1000;
        }

        public synchronized Profile profile() {
            return profile;
        }

        /** The daily step goal, or -1 while none was set. */
        public synchronized int goal() {
            return goal;
        }

        public synchronized List<Alarm> alarms() {
            return new ArrayList<>(alarms);
        }

        synchronized int batteryLevel() {
            return battery;
        }

        public synchronized String mainVersion() {
            return mainVersion;
        }

        /** The values of every command the app sent with this module id and key, oldest first. */
        public synchronized List<byte[]> received(int module, int key) {
            List<byte[]> values = new ArrayList<>();
            for (byte[] pkt : received) {
                if ((pkt[0] & 0xFF) == module && (pkt[1] & 0xFF) == key) {
                    values.add(Arrays.copyOfRange(pkt, 2, pkt.length));
                }
            }
            return values;
        }

        /** How many packets of the band with this module id and key the app has acked. */
        public synchronized int acks(int module, int key) {
            int n = 0;
            for (int a : acks) {
                n += a == (module << 8 | key) ? 1 : 0;
            }
            return n;
        }

        public boolean connected() {
            Link l = live();
            return l != null && l.ready;
        }

        /** The link, unless the app has closed its GATT (which ends the link as well). */
        Link live() {
            Link l = link;
            if (l != null && l.shadow.isClosed()) {
                link = null;
                return null;
            }
            return l;
        }

        // ---- band-side keys ----

        /** The user asks the band to find the phone (SEND_FINE_ME_START), or cancels it (SEND_FINE_ME_CANCEL). */
        public void findPhone(boolean start) {
            send(82, start ? 1 : 3, new byte[0]);
        }

        /** The user found the band the app made ring (SEND_FINE_MY_WATCH_START); false if it does not ring. */
        public synchronized boolean foundBand() {
            boolean found = ringing;
            if (found) {
                ringing = false;
                send(82, 7, new byte[]{0});
            }
            return found;
        }

        /** A camera key: CAMERA_OPEN, CAMERA_TAKE_PICTURE or CAMERA_EXIT. */
        public void camera(int key) {
            send(74, key, new byte[0]);
        }

        /** A music key: MUSIC_OPEN, MUSIC_PLAY, MUSIC_STOP, MUSIC_NEXT or MUSIC_PREVIOUS. */
        public void music(int key) {
            send(75, key, new byte[0]);
        }

        /** The alarm with this id rings (START_ALARM [id][hour][minute]); false if the table has none. */
        public synchronized boolean ringAlarm(int id) {
            for (Alarm a : alarms) {
                if (a.id == id) {
                    ringingAlarm = id;
                    send(70, 9, new byte[]{(byte) id, (byte) a.hour, (byte) a.minute});
                    return true;
                }
            }
            return false;
        }

        /** The user stops the ringing alarm on the band (STOP_ALARM); false if none rings. */
        public synchronized boolean stopAlarm() {
            for (Alarm a : alarms) {
                if (a.id == ringingAlarm) {
                    ringingAlarm = -1;
                    send(70, 8, new byte[]{(byte) a.id, (byte) a.hour, (byte) a.minute});
                    return true;
                }
            }
            return false;
        }

        /** The id of the alarm ringing on the band, or -1. */
        public synchronized int ringingAlarm() {
            return ringingAlarm;
        }

        // ---- the link ----

        byte[] advertisement() {
            byte[] n = name().getBytes(StandardCharsets.UTF_8);
            byte[] ad = new byte[3 + 2 + n.length];
            ad[0] = 2;
            ad[1] = 0x01;
            ad[2] = 0x06;
            ad[3] = (byte) (n.length + 1);
            ad[4] = 0x09;
            System.arraycopy(n, 0, ad, 5, n.length);
            return ad;
        }

        /** A connectGatt of the app to this band: the band builds its services and accepts when on. */
        @Override
        public void onNewGattConnection(BluetoothGatt gatt) {
            Link l = new Link(this, gatt);
            air.execute(() -> l.shadow.notifyConnection(device.getAddress()));
        }

        /** The band drops its link, the phone hearing the given status. */
        void drop(int status) {
            Link l = link;
            if (l != null) {
                link = null;
                l.ready = false;
                l.shadow.notifyDisconnection(device.getAddress());
                l.deliver(() -> l.app.onConnectionStateChange(l.gatt, status, BluetoothProfile.STATE_DISCONNECTED));
            }
        }

        /** Sends a command packet of the band, in 20-byte notifications. */
        synchronized void send(int module, int key, byte[] value) {
            byte[] pkt = packet(false, ++sequence, module, key, value);
            Link l = link;
            if (l != null) {
                for (int at = 0; at < pkt.length; at += SEGMENT) {
                    l.notify(CMD_NOTIFY, Arrays.copyOfRange(pkt, at, Math.min(pkt.length, at + SEGMENT)));
                }
            }
        }

        private byte[] packet(boolean ack, int seq, int module, int key, byte[] value) {
            byte[] p = new byte[HEADER + 2 + value.length];
            p[0] = (byte) MAGIC_LOW;
            p[1] = (byte) MAGIC_HIGH;
            p[2] = (byte) (ack ? 1 : 0);
            p[4] = (byte) p.length;
            p[5] = (byte) (p.length >> 8);
            p[6] = (byte) seq;
            p[7] = (byte) (seq >> 8);
            p[8] = (byte) module;
            p[9] = (byte) key;
            System.arraycopy(value, 0, p, HEADER + 2, value.length);
            return p;
        }

        /** A whole packet from the app: an ack is counted, a command is acked and answered. */
        synchronized void onPacket(byte[] p) {
            if (p.length < HEADER + 2) {
                return;
            }
            int seq = le(p, 6, 2), module = p[8] & 0xFF, key = p[9] & 0xFF;
            if (p[2] != 0) {
                acks.add(module << 8 | key);
                return;
            }
            byte[] value = Arrays.copyOfRange(p, HEADER + 2, p.length);
            received.add(Arrays.copyOfRange(p, HEADER, p.length));
            Link l = link;
            if (l == null) {
                return;
            }
            byte[] ack = packet(true, seq, module, key, new byte[0]);
            l.notify(CMD_NOTIFY, ack);
            answer(module, key, value);
        }

        private void answer(int module, int key, byte[] v) {
            switch (module << 8 | key) {
                case 86 << 8 | 9: // BIND_CHECK_PROTOCOL_VERSION: the band's version against the app's
                    send(module, key, le32(Integer.signum(protocolVersion - le(v, 0, Math.min(4, v.length)))));
                    break;
                case 86 << 8 | 2: // LOGIN: 0 its owner, 2 not bound, 1 bound to another user
                    String uid = user(v);
                    send(module, key, new byte[]{(byte) (owner == null ? 2 : owner.equals(uid) ? 0 : 1)});
                    break;
                case 86 << 8 | 1: // BIND: 0 taken (or already this user's), 1 bound to another user
                    uid = user(v);
                    if (owner == null) {
                        owner = uid;
                    }
                    send(module, key, new byte[]{(byte) (owner.equals(uid) ? 0 : 1)});
                    break;
                case 86 << 8 | 4: // UNBIND by its owner
                    if (user(v).equals(owner)) {
                        owner = null;
                        token = new byte[0];
                    }
                    break;
                case 86 << 8 | 7: // WRITETOKEN
                    token = v;
                    break;
                case 86 << 8 | 8: // READTOKEN
                    send(module, key, token);
                    break;
                case 87 << 8 | 4: // SET_TIME
                    clock = le(v, 0, 4) & 0xFFFFFFFFL;
                    clockSetAt = System.currentTimeMillis();
                    break;
                case 87 << 8 | 5: // SET_PROFILE
                    profile = v.length >= 16 ? new Profile(v) : profile;
                    break;
                case 87 << 8 | 10: // SET_TARGET
                    goal = le(v, 0, 4);
                    break;
                case 87 << 8 | 8: // GET_BATTERY_LEVEL: level, charging, days left (a full band lasts 7)
                    send(module, key, new byte[]{(byte) battery, (byte) (charging ? 1 : 0), (byte) (battery * 7 / 100)});
                    break;
                case 87 << 8 | 114: // GET_MAINCODE_VERSION
                    send(module, key, (cuVersion + "@" + mainVersion + "@" + serial).getBytes(StandardCharsets.US_ASCII));
                    break;
                case 87 << 8 | 1: // SET_RENAME
                case 114 << 8 | 1: // SET_RENAME_DUPULICATE
                    if (v.length > 0 && v.length >= 1 + (v[0] & 0xFF)) {
                        name = new String(v, 1, v[0] & 0xFF, StandardCharsets.UTF_8);
                        shadowOf(device).setName(name);
                    }
                    break;
                case 87 << 8 | 11: // SYNC_SETTINGS_FACTORY_RESET
                    owner = null;
                    token = new byte[0];
                    profile = null;
                    goal = -1;
                    alarms.clear();
                    break;
                case 70 << 8 | 7: // SYNC_ALARM: [count] count * 10-byte records; answered with a result code
                    boolean whole = v.length >= 1 && v.length == 1 + (v[0] & 0xFF) * 10;
                    if (whole) {
                        alarms.clear();
                        for (int i = 0; i < (v[0] & 0xFF); i++) {
                            alarms.add(new Alarm(v, 1 + i * 10));
                        }
                    }
                    send(module, key, new byte[]{(byte) (whole ? 0 : 1)});
                    break;
                case 70 << 8 | 16: // STOP_CURRENT_ALARM
                    ringingAlarm = -1;
                    break;
                case 82 << 8 | 6: // SEND_FINE_MY_WATCH_START
                case 82 << 8 | 8: // SEND_FINE_MY_WATCH_CANCEL
                    ringing = key == 6;
                    break;
                case 77 << 8 | 3: // SET_SYNC: live counting on (1) or off
                    counting = v.length > 0 && v[0] == 1 ? link : null;
                    sendCount();
                    break;
                case 77 << 8 | 32: // SYNC_BEGIN_DATA: the records after the given time, or the end
                    sendHistory(le(v, 0, Math.min(4, v.length)) & 0xFFFFFFFFL);
                    break;
                case 33 << 8 | 2: // OTA_CHECK_STATE: 1 and the image bytes it holds after the header, or 0
                    boolean resume = image.size() > 36;
                    byte[] state = new byte[8];
                    state[0] = (byte) (resume ? 1 : 0);
                    System.arraycopy(le32(resume ? image.size() - 36 : 0), 0, state, 4, 4);
                    send(module, key, state);
                    break;
                default: // kept in received() only
                    break;
            }
        }

        private String user(byte[] v) {
            int length = v.length > 0 ? v[0] & 0xFF : 0;
            return new String(v, 1, Math.min(length, v.length - 1), StandardCharsets.UTF_8);
        }

        /** The band's clock now: as the app set it, else the phone's. */
        private long now() {
            long clock = clock();
            return clock >= 0 ? clock : bandSeconds(System.currentTimeMillis());
        }

        /** Today's steps, summed from the records of the band's day. */
        private int today() {
            int steps = 0;
            for (byte[] r : records) {
                steps += (le(r, 0, 4) & 0xFFFFFFFFL) / 86400 == now() / 86400 ? le(r, 4, 2) : 0;
            }
            return steps;
        }

        /**
         * The day's count (SYNC_SPORT_DATA) while live counting is on: the band's clock, then the
         * steps in the 3 bytes ByteUtil.getRealtimeStepsInt reads, and a spare byte.
         */
        private void sendCount() {
            if (counting == null || counting != link) {
                return;
            }
            int steps = today();
            byte[] v = Arrays.copyOf(le32((int) now()), 8);
            v[4] = (byte) (steps >> 8);
            v[5] = (byte) (steps >> 16);
            v[6] = (byte) steps;
            send(77, 2, v);
        }

        private void sendHistory(long after) {
            ByteArrayOutputStream batch = new ByteArrayOutputStream();
            long newest = 0;
            for (byte[] r : records) {
                long at = le(r, 0, 4) & 0xFFFFFFFFL;
                newest = Math.max(newest, at);
                if (at > after && batch.size() < RECORDS_PER_PACKET * 8) {
                    batch.write(r, 0, 8);
                }
            }
            if (batch.size() > 0) {
                send(77, 33, batch.toByteArray());
            } else {
                send(77, 34, le32((int) newest));
            }
        }

        // ---- firmware image (SUOTA) ----

        /** The image's version: the text at bytes 12..27 of its 36-byte header. */
        private String imageVersion() {
            byte[] img = image.toByteArray();
            return img.length < 36 ? "" : new String(img, 12, 16, StandardCharsets.US_ASCII).trim();
        }

        synchronized void onSpota(UUID uuid, byte[] v) {
            if (SPOTA_MEM_DEV.equals(uuid)) {
                int memDev = le(v, 0, 4);
                if (memDev == 0xfe000000) { // end of image: complete when it holds the header's code size
                    byte[] img = image.toByteArray();
                    imageReady = img.length > 36 && img.length - 36 == le(img, 4, 4);
                    status(imageReady ? 0x02 : 0x13);
                } else if (memDev == 0xfd000000) { // reboot, on the new image if one is complete
                    if (imageReady) {
                        mainVersion = imageVersion();
                        imageReady = false;
                    }
                    air.schedule(() -> drop(0x13), 200, TimeUnit.MILLISECONDS);
                } else if (memDev >>> 24 == 0x12 || memDev >>> 24 == 0x13) { // external flash or EEPROM: a new image
                    image.reset();
                    imageReady = false;
                    status(0x01);
                } else {
                    status(0x08);
                }
            } else if (SPOTA_PATCH_LEN.equals(uuid)) {
                patchLength = le(v, 0, 2);
                patchReceived = 0;
            } else if (SPOTA_PATCH_DATA.equals(uuid)) {
                if (image.size() < 36) { // the header comes in plain chunks
                    image.write(v, 0, v.length);
                    patchReceived += v.length;
                } else { // every other chunk starts with its number
                    image.write(v, 1, v.length - 1);
                    patchReceived += v.length - 1;
                }
                if (patchReceived >= patchLength) { // a whole block; the next one has the same length
                    status(patchReceived == patchLength ? 0x02 : 0x05);
                    patchReceived = 0;
                }
            }
        }

        private void status(int value) {
            Link l = link;
            if (l != null) {
                l.notify(SPOTA_SERV_STATUS, new byte[]{(byte) value});
            }
        }
    }

    /**
     * One GATT connection of the app to a band. It sits between the shadow and the app's callback:
     * the shadow reports the app's calls to it, it hands them to the band and passes the events on
     * to the app on the air thread.
     */
    final class Link extends BluetoothGattCallback {
        final Band band;
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        private final BluetoothGattService cmd, spota;
        private final List<UUID> notifying = new CopyOnWriteArrayList<>();
        private final ByteArrayOutputStream packet = new ByteArrayOutputStream();
        private int packetLength;
        private long lastPiece;
        volatile boolean ready;

        Link(Band band, BluetoothGatt gatt) {
            this.band = band;
            this.gatt = gatt;
            this.shadow = shadowOf(gatt);
            this.app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            cmd = service(CMD_SERVICE);
            characteristic(cmd, CMD_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE, null);
            characteristic(cmd, CMD_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
            characteristic(service(BATTERY_SERVICE), BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[]{(byte) band.batteryLevel()});
            BluetoothGattService info = service(DEVICE_INFO_SERVICE);
            characteristic(info, MODEL_NUMBER, BluetoothGattCharacteristic.PROPERTY_READ, "MOVEBAND".getBytes());
            characteristic(info, FIRMWARE_REVISION, BluetoothGattCharacteristic.PROPERTY_READ, band.mainVersion().getBytes());
            characteristic(service(GAP_SERVICE), DEVICE_NAME, BluetoothGattCharacteristic.PROPERTY_READ,
                    band.name().getBytes(StandardCharsets.UTF_8));
            spota = service(SPOTA_SERVICE);
            for (UUID u : new UUID[]{SPOTA_MEM_DEV, SPOTA_GPIO_MAP, SPOTA_PATCH_LEN, SPOTA_PATCH_DATA}) {
                characteristic(spota, u, BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_READ, null);
            }
            characteristic(spota, SPOTA_SERV_STATUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_READ, null);
        }

        private BluetoothGattService service(UUID uuid) {
            BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            shadow.addDiscoverableService(s);
            return s;
        }

        private void characteristic(BluetoothGattService s, UUID uuid, int properties, byte[] value) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
                shadow.allowCharacteristicNotification(c);
            }
            c.setValue(value);
            s.addCharacteristic(c);
        }

        /** An event for the app, delivered on the air thread unless its BluetoothGatt was closed. */
        void deliver(Runnable event) {
            air.execute(() -> {
                if (!shadow.isClosed()) {
                    event.run();
                }
            });
        }

        /** A notification of the band on one of its characteristics. */
        void notify(UUID uuid, byte[] value) {
            BluetoothGattService s = CMD_NOTIFY.equals(uuid) ? cmd : spota;
            BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
            deliver(() -> {
                if (notifying.contains(uuid) && band.link == this && !band.losing) {
                    c.setValue(value);
                    app.onCharacteristicChanged(gatt, c);
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (band.on && BluetoothAdapter.getDefaultAdapter().isEnabled()
                        && (band.live() == null || band.link == this)) { // else the band is not there
                    band.link = this;
                    ready = true;
                    deliver(() -> app.onConnectionStateChange(g, status, newState));
                }
            } else if (band.link == this) { // the app hung up: the stack reports it after the link is down
                band.link = null;
                ready = false;
                air.schedule(() -> deliver(() -> app.onConnectionStateChange(g, status, newState)),
                        HANG_UP_MS, TimeUnit.MILLISECONDS);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            deliver(() -> app.onCharacteristicWrite(g, c, status));
            air.execute(() -> {
                if (band.link != this) {
                    return;
                }
                if (CMD_WRITE.equals(c.getUuid())) {
                    segment(value);
                } else {
                    band.onSpota(c.getUuid(), value);
                }
            });
        }

        /** Rebuilds a packet from the app's writes; a first segment without the magic is dropped. */
        private void segment(byte[] seg) {
            if (System.currentTimeMillis() - lastPiece > PIECE_TIMEOUT_MS) {
                packet.reset();
            }
            lastPiece = System.currentTimeMillis();
            if (packet.size() == 0) {
                if (seg.length < HEADER || (seg[0] & 0xFF) != MAGIC_LOW || (seg[1] & 0xFF) != MAGIC_HIGH) {
                    return;
                }
                packetLength = le(seg, 4, 2);
            }
            packet.write(seg, 0, seg.length);
            if (packet.size() >= packetLength) {
                byte[] p = Arrays.copyOf(packet.toByteArray(), packetLength);
                packet.reset();
                band.onPacket(p);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            deliver(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            deliver(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid()) && d.getValue() != null && d.getValue().length > 0) {
                if (d.getValue()[0] != 0) {
                    notifying.add(d.getCharacteristic().getUuid());
                } else {
                    notifying.remove(d.getCharacteristic().getUuid());
                }
            }
            deliver(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            deliver(() -> app.onReadRemoteRssi(g, band.rssi, status));
        }
    }
}
