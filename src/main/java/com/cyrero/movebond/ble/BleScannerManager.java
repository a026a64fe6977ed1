/*
 * Runs as a started Android service that scans over Bluetooth LE for one device address taken from
 * the start intent, and broadcasts a connect command when that device is seen. All timing runs
 * through one Handler and four runnables that call each other. StartAllRunnable sets an overall
 * timeout and starts a scan window (StartRunnable). StopRunnable ends each window and, if still
 * not connected, starts the next one after a short gap. StopAllRunnable stops everything and may
 * schedule a retry. The runnables share mDeviceAddress, mHaveConnecting and the static isScanning
 * flag, and they read BluetoothState to learn whether a link already exists.
 */
package com.cyrero.movebond.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SystemUtil;
import com.cyrero.movebond.util.TextUtil;

public class BleScannerManager extends Service {

    private static final boolean V = false;
    /**
     * Prefix for the public action strings, so each action is the fully qualified class name
     * followed by a suffix.
     */
    private static final String action = BleScannerManager.class.getName() + ".";
    private final String TAG = BleScannerManager.class.getSimpleName();
    private String mDeviceAddress = null;
    private String mDeviceName = null;
    /**
     * 2000 ms, used both as the length of each classic discovery burst and as the gap between one
     * LE scan window and the next.
     */
    private final int SCAN_DELAY = 2000;
    /**
     * 180000 ms (three minutes) bounds one scan session, after which StopAllRunnable stops it.
     */
    private final int TIME_OUT = 180000;
    /**
     * onStartCommand resets this to 120000, and it is doubled before it is used, so the first
     * background retry waits 240000 ms and the second 480000 ms.
     */
    private int BACKGROUND_RETRY_TIME_OUT = 120000; // background retries wait longer
    /**
     * Each LE scan window lasts 20000 ms before StopRunnable ends it.
     */
    private final int SCAN_INTERVAL = 20000;
    private Handler mHandle;
    private static int scannerTimes = 0;
    private boolean mHaveConnecting = false; // true once a connect command has been issued for the current scan
    /**
     * Passed as the scan time in the connect command broadcast.
     */
    private final int CONNECT_TIME = 90000;
    public static String ACTION_TO_START_SCAN_DEVICE = action + "ACTION_TO_START_SCAN_DEVICE";
    public static String ACTION_TO_STOP_SCAN_DEVICE = action + "ACTION_TO_STOP_SCAN_DEVICE";
    /**
     * Key of the intent extra that carries the target address.
     */
    public static String EVENT_TARGET_DEVICE_ADDRESS = action + "EVENT_TARGET_DEVICE_ADDRESS";

    /**
     * Static and public, so it describes the last scan state of any instance; onStartCommand reads
     * it to avoid starting a second session.
     */
    public static boolean isScanning = false;
    /**
     * The same callback instance must be passed to stopLeScan, so it is kept here; null means no
     * LE scan is registered.
     */
    private BluetoothAdapter.LeScanCallback mLEScanCallback;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent main_intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand");
        scannerTimes = 0;
        BACKGROUND_RETRY_TIME_OUT = 120000;
        // A restart with no intent carries no address, so nothing is scheduled.
        if (null == main_intent) {
            return START_NOT_STICKY;
        }

        // The handler is created lazily and reused, so removeCallbacks in later commands affects
        // the runnables posted earlier.
        if (null == mHandle) {
            mHandle = new Handler();
        }
        LogUtil.d(TAG, "BluetoothState.getInstance().getBleState() = " + BluetoothState.getInstance().getBleState());
        // 12: connected
        if (BluetoothState.getInstance().getBleState() == 12 || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            LogUtil.i(TAG, "CONNECT_STATE_CONNECTED");
            mStopAllRunnable.run();
            return START_NOT_STICKY;
        }

        // This local shadows the static prefix field of the same name.
        String action = main_intent.getAction();
        LogUtil.d(TAG, "onStartCommand action=" + action);
        // Clearing the flag lets a fresh scan issue a new connect command and lets StopAllRunnable
        // schedule retries again.
        mHaveConnecting = false;
        if (ACTION_TO_START_SCAN_DEVICE.equals(action)) {
            // On API 23 and later, LE scan results need location enabled, so the app is told to
            // ask for it; scanning goes ahead either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean gpsIsEnable = isLocationProviderEnabled(this);
                if (!gpsIsEnable) {
                    LogUtil.d(TAG, "sendBroadcast ACTION_NEED_OPEN_GPS");
                    sendBroadcast(new Intent(BluetoothState.ACTION_NEED_OPEN_GPS));
                }
            }
            String address = main_intent.getStringExtra(EVENT_TARGET_DEVICE_ADDRESS);
            if (TextUtil.isBlank(address)) {
                return START_NOT_STICKY;
            }
            mDeviceAddress = address;
            // Only the length is checked; a colon-separated MAC such as "AA:BB:CC:DD:EE:FF" has 17
            // characters.
            if (mDeviceAddress.length() != 17) {
                return START_NOT_STICKY;
            }
            LogUtil.d(TAG, "onStartCommand mDeviceAddress=" + mDeviceAddress + " isScanning=" + isScanning);
            // Removing a pending start before posting keeps repeated commands from queuing two
            // sessions.
            mHandle.removeCallbacks(startAllRunnable);
            if (!isScanning) {
                mHandle.postDelayed(startAllRunnable, 100);
            }
        } else if (ACTION_TO_STOP_SCAN_DEVICE.equals(action)) {
            LogUtil.i(TAG, "ACTION_TO_STOP_SCAN_DEVICE");
            // With an empty address, StopAllRunnable's retry condition fails, so the teardown
            // below does not reschedule a scan.
            mDeviceAddress = "";
            mHandle.removeCallbacks(mStartRunnable);
            mHandle.removeCallbacks(mStopRunnable);
            mHandle.removeCallbacks(startAllRunnable);
            mStopAllRunnable.run();
        }

        return super.onStartCommand(main_intent, flags, startId);
    }

    /**
     * 判断GPS是否可用
     */
    public boolean isLocationProviderEnabled(Context context) {
        boolean result = false;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
        return result;
    }

    /**
     * Called from the scan callback, possibly many times for the same device; mHaveConnecting lets
     * only the first call act.
     */
    private void startConnectBle() {

        if (mHaveConnecting) {
            return;
        }

        scannerTimes = 0;
        mHaveConnecting = true;
        Log.d(TAG, "startConnectBle==============>>>>>>mDeviceAddress=" +
                mDeviceAddress);
        mHandle.removeCallbacks(mStartRunnable);
        mHandle.removeCallbacks(mStopRunnable);
        mHandle.removeCallbacks(mStopAllRunnable);
        LogUtil.i(TAG, "startConnectBle");
        // The flag is set before this teardown, so StopAllRunnable sees mHaveConnecting true and
        // schedules no retry.
        mStopAllRunnable.run();
        int isNeedDelayConnect = 0;
        // If BleCmdService is not running, the core service is started and the broadcast waits
        // 2000 ms so the receiving side can come up.
        if (!SystemUtil.getRunningService(this).contains(BleCmdService.class.getName())) {
            CoreService.startSTService(getBaseContext());
            isNeedDelayConnect = 2000;
        }
        mScanIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        mScanIntent.putExtra("extra.connect.command", 2);
        mScanIntent.putExtra("extra.connect.command.device.address", mDeviceAddress);
        mScanIntent.putExtra("extra.connect.command.scan.time", CONNECT_TIME);
        mScanIntent.putExtra("extra.connect.command.auto.reconnect", true);
        // The lambda reads the field when it runs, not when it is posted, and skips the send if
        // the field is null by then.
        mHandle.postDelayed(() -> {
            if (mScanIntent != null) {
                sendBroadcast(mScanIntent);
            }
        }, isNeedDelayConnect);
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Scans are stopped while the handler still exists. After it is nulled, the runnables that
        // check mHandle skip their work if they fire later.
        mStopAllRunnable.run();
        mHandle = null;
        super.onDestroy();
    }


    /**
     * Runs a classic discovery next to the LE scan and cancels it after SCAN_DELAY if it is still
     * running. An NPE from a device without an adapter is caught.
     */
    private void startBtScan() {
        try {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                            LogUtil.d(TAG, "cancelDiscovery");
                        }
                    }
                }, SCAN_DELAY);
            }
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "", e);
        }
    }
    private Intent mScanIntent;

    /**
     * The previous scan is stopped first so an earlier callback is not left registered, then a
     * fresh callback is registered.
     */
    private void startLeScan() {
        LogUtil.d(TAG, "[MSG] reLEScan");
        try {
            BluetoothAdapter.getDefaultAdapter();
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                stopLeScan();
                isScanning = true;
                startBtScan();
                mLEScanCallback = new LeScanCallback();
                BluetoothAdapter.getDefaultAdapter().startLeScan(mLEScanCallback);
            }
        }catch (NullPointerException e){
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * Synchronized so concurrent stops do not both use and null the same callback. Each step is
     * guarded because the adapter may be absent.
     */
    private synchronized void stopLeScan() {
        LogUtil.d(TAG, "[MSG] stopLeScan");
        try {
            isScanning = false;
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter.isDiscovering()) {
                defaultAdapter.cancelDiscovery();
                LogUtil.d(TAG, "cancelDiscovery");
            }
            if (mLEScanCallback != null) {
                defaultAdapter.stopLeScan(mLEScanCallback);
                LogUtil.d(TAG, "stopLeScan");
                mLEScanCallback = null;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
    }

    class LeScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] bytes) {
            try {
                LogUtil.i(TAG, "onScan device = " + device.getAddress() + " name=" + device.getName());
                // The match ignores case, so lower-case and upper-case addresses from the intent
                // both match.
                if (device.getAddress().equalsIgnoreCase(mDeviceAddress)) {
                    startConnectBle();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }
    }

    private StopRunnable mStopRunnable = new StopRunnable();

    /**
     * Ends one scan window. If connected, it cancels the whole session. Otherwise it starts the
     * next window after SCAN_DELAY, but only while an address is set and Tracker.hasTracker holds.
     * This gives cycles of 20 s of scanning and a 2 s pause.
     */
    private class StopRunnable implements Runnable {
        @Override
        public void run() {
            if (null == mHandle) {
                return;
            }

            stopLeScan();
            if (BluetoothState.getInstance().getBleState() == 12) {
                mHandle.removeCallbacks(mStartRunnable);
                mHandle.removeCallbacks(mStopRunnable);
                mHandle.removeCallbacks(mStopAllRunnable);
                LogUtil.i(TAG, "StopRunnable : CONNECT_STATE_CONNECTED");
                mStopAllRunnable.run();
            } else {

                if (!TextUtil.isBlank(mDeviceAddress) && Tracker.hasTracker(BleScannerManager.this)) {
                    mHandle.postDelayed(mStartRunnable, SCAN_DELAY);
                }
            }

        }
    }

    private StartRunnable mStartRunnable = new StartRunnable();

    /**
     * Starts a window and schedules its end SCAN_INTERVAL later. If the adapter is off, nothing is
     * posted and the cycle stops until another start.
     */
    private class StartRunnable implements Runnable {

        @Override
        public void run() {
            if (mHandle != null) {
                LogUtil.d(TAG, "yxy this is startRunnable");
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    startLeScan();
                    mHandle.postDelayed(mStopRunnable, SCAN_INTERVAL);
                }
            }
        }
    }

    private StopAllRunnable mStopAllRunnable = new StopAllRunnable();

    /**
     * Ends a session. It retries only when the state is at most 6, no connect was issued, an
     * address is set and the handler exists.
     */
    private class StopAllRunnable implements Runnable {

        @Override
        public void run() {
            isScanning = false;

            if (mHandle != null) {
                mHandle.removeCallbacks(mStartRunnable);
                mHandle.removeCallbacks(mStopRunnable);
            }
            stopLeScan();

            int bleStatus = BluetoothState.getInstance().getBleState();
            LogUtil.i(TAG, "StopAllRunnable bleStatus=" + bleStatus);
            LogUtil.i(TAG, "BluetoothState.CONNECT_STATE_CONNECTING :6");
            LogUtil.i(TAG, "mHaveConnecting = " + mHaveConnecting + " mDeviceAddress =" + mDeviceAddress);
            // 6: connecting
            if (bleStatus <= 6 && !mHaveConnecting && !TextUtil.isBlank(mDeviceAddress) && mHandle != null) {
                LogUtil.i(TAG, "StopAllRunnable need scann again");
                // in foreground retry soon; in background back off with a doubled delay
                if(AppManager.isAppInResumeStatus()) {
                    // In the foreground the next window starts after 10 s and a new three-minute
                    // limit is set at once; StartAllRunnable is not used here.
                    mHandle.postDelayed(mStartRunnable, 10000);
                    mHandle.postDelayed(mStopAllRunnable, TIME_OUT);
                }else{
                    // Example: after one timed-out session in the background, the next session
                    // starts 240 s later and the one after that 480 s later.
                    BACKGROUND_RETRY_TIME_OUT = BACKGROUND_RETRY_TIME_OUT*2;
                    mHandle.postDelayed(startAllRunnable, BACKGROUND_RETRY_TIME_OUT);
                }
            }
            LogUtil.i(TAG, "StopAllRunnable =========>>>>>>>");
        }
    }

    private StartAllRunnable startAllRunnable = new StartAllRunnable();

    /**
     * Begins a session. It does nothing if the adapter is off or the state is above 6.
     */
    private class StartAllRunnable implements Runnable {

        @Override
        public void run() {
            if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF
                    || BluetoothState.getInstance().getBleState() > 6) {
                return;
            }
            if (null == mHandle) {
                return;
            }
            // Pending runnables are cleared so that only one session timeout and one window cycle
            // are active.
            mHandle.removeCallbacks(mStartRunnable);
            mHandle.removeCallbacks(mStopRunnable);
            mHandle.removeCallbacks(mStopAllRunnable);
            LogUtil.i(TAG, "mStopAllRunnable TIME_OUT");
            mHandle.postDelayed(mStopAllRunnable, TIME_OUT);
            mStartRunnable.run();
            LogUtil.i(TAG, "StartAllRunnable =========>>>>>>>");
        }
    }
}
