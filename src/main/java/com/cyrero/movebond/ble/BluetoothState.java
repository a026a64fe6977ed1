/*
 * Keeps a process-wide view of the Bluetooth LE connection state by binding to BleCmdService and
 * listening for broadcasts, and defines the action, extra and code constants used in them. A
 * lazily created singleton registers a receiver and binds the service when Tracker.hasTracker is
 * true. Once bound, a BleCmdServiceManager wraps the binder, and its callback pushes raw service
 * states into setBleState, which collapses them into a few CONNECT_STATE values. Broadcasts about
 * the service being created or destroyed, or a connected status, trigger a rebind, and getBleState
 * both refreshes from the service and starts a bind when none exists. Separately it keeps the
 * latest real-time sleep report under its own lock and offers a reflective bond removal helper.
 */
package com.cyrero.movebond.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TimeUtil;

import java.lang.reflect.Method;

public class BluetoothState {
    private static final String TAG = "JRDApp/BTState";

    public final static int BLE_SCAN_RESULT_INVALID = -1;
    public final static int BLE_SCAN_RESULT_SUCCESS = 0;
    public final static int BLE_SCAN_RESULT_ERROR = 1;

    public final static int BLE_BIND_INVALID = -1;
    public final static int BLE_BIND_SUCCESS = 0;
    public final static int BLE_BIND_ERROR = 1;

    public final static int BLE_CONNECT_COMMAND_INVALID = -1;
    public final static int BLE_CONNECT_COMMAND_START_SCAN = 0;
    public final static int BLE_CONNECT_COMMAND_FINALIZE = 1;
    public final static int BLE_CONNECT_COMMAND_START_CONNECT = 2;
    public final static int BLE_CONNECT_COMMAND_START_BIND = 3;
    public final static int BLE_CONNECT_COMMAND_NFC_QUICK_START_SCAN = 4;
    public final static int BLE_CONNECT_COMMAND_START_RECONNECT = 5;
    public final static int BLE_CONNECT_COMMAND_UNBIND = 6;
    public final static int BLE_CONNECT_COMMAND_ONLY_DISCONNECT = 7;
    public final static int BLE_CONNECT_COMMAND_DISCONNECT_FOR_RECONNECT = 8;

    /**
     * Values held in mBleCurrentState; setBleState produces only BLE_NOT_SUPPORT, DISCONNECTED,
     * SCANNING, CONNECTING and CONNECTED, and the receiver below acts only on DISCONNECTED,
     * CONNECTING and CONNECTED from the status extra.
     */
    public static final int CONNECT_STATE_BLE_NOT_SUPPORT = -2;
    public static final int CONNECT_STATE_INVALID = -1;
    public final static int CONNECT_STATE_CONNECT_FAIL = 0;
    public final static int CONNECT_STATE_DISCONNECTED = 1;
    public final static int CONNECT_STATE_SETUP_DISCONNECTED = 2;
    public final static int CONNECT_STATE_WAIT_RETRY = 3;
    public final static int CONNECT_STATE_SCANNING = 4;
    public final static int CONNECT_STATE_STOP_SCAN = 5;
    public final static int CONNECT_STATE_CONNECTING = 6;
    public final static int CONNECT_STATE_BLE_CONNECTED = 7;
    public final static int CONNECT_STATE_CONNECTING_NEED_LOGIN = 8;
    public final static int CONNECT_STATE_CONNECTING_NEED_BIND = 9;
    public final static int CONNECT_STATE_CONNECTING_BIND_SENDED = 10;
    public final static int CONNECT_STATE_SETUP_CONNECTED = 11;
    public final static int CONNECT_STATE_CONNECTED = 12;

    public final static int CONNECT_CONNECTED_REASON_BIND_OK = 13;
    public final static int CONNECT_CONNECTED_REASON_LOGIN_OK = 14;
    public final static int CONNECT_CONNECTED_REASON_NFC_BIND_OK = 15;
    public final static int CONNECT_CONNECTED_REASON_UNKNOWN = 16;
    public final static int CONNECT_CONNECTING_LOGIN_FAILED = 17;

    public static final int SPEED_TEST_START = 0x10;
    public static final int SPEED_TEST_STOP = 0x11;
    public static final int SPEED_TEST_NORMAL_MODE = 0;
    public static final int SPEED_TEST_HIGH_MODE = 1;
    public static final int SPEED_TEST_GET_SPEED_MODE = 0x20;
    public static final int STOP_SERVICE = 0x30;

    /**
     * Every action is prefixed with "action." plus this class's fully qualified name and a dot, so
     * ACTION_BLE_CONNECT_STATUS becomes
     * action.com.cyrero.movebond.ble.BluetoothState.ble.connect.status, keeping the names distinct
     * from other packages' actions.
     */
    private final static String ACTION = "action." + BluetoothState.class.getName() + ".";
    public final static String ACTION_ST_SERVICE_ONCREATE = ACTION + "stbleservice.oncreate";
    public final static String ACTION_ST_SERVICE_ONDESTORY = ACTION + "stbleservice.ondestory";
    public final static String ACTION_MTK_SERVICE_ONCREATE = ACTION + "mtkservice.oncreate";

    public final static String ACTION_ALARM_TIMER = ACTION + "bleservice.alarm.timer";
    public final static String ACTION_BLE_HIGH_SPEED = ACTION + "ble.high.speed";
    public final static String ACTION_ACTIVITY_BACKGROUND = ACTION + "activity.background";
    public final static String ACTION_BLE_NEED_BIND = ACTION + "ble.need.bind";
    public final static String ACTION_HFP_CHANGE_STATUS = ACTION + "ble.hfp.change.status";
    public final static String ACTION_NEED_OPEN_GPS = ACTION + "stbleservice.ACTION_NEED_OPEN_GPS";
    public final static String ACTION_BLE_BIND_RESULT = ACTION + "ble.bind.result";
    public final static String ACTION_BLE_CONNECT_COMMAND = ACTION + "ble.connect.command";
    public final static String ACTION_BLE_SPEED_TEST = ACTION + "ble.SpeedTest";
    public final static String ACTION_BLE_TEST_RESULT = ACTION + "ble.Test.result";
    public final static String ACTION_BLE_CONNECT_READ_RSSI = ACTION + "ble.connect.readRssi";
    public final static String ACTION_BLE_CONNECT_INFO = ACTION
            + "ble.connect.information";
    public final static String ACTION_CANCEL_NOTIFICAL = ACTION
            + "ble.connect.cancel_notificall";
    public final static String ACTION_BLE_CONNECT_STATUS = ACTION + "ble.connect.status";
    public final static String ACTION_BLE_SCAN_RESULT = ACTION + "ble.scan.state";
    public final static String ACTION_BLE_DEVICE_INFORMATION = ACTION + "ble.device.information";

    public final static String ACTION_BLE_SYNC_SETTINGS_CHECK_PROTOCOL_COMPLETE = ACTION
            + "ble.check.protocol.complete";
    public final static String ACTION_BLE_SYNC_SETTINGS_PROFILE = ACTION + "ble.sync.settings.profile";
    public final static String ACTION_BLE_SYNC_SETTINGS_PROFILE_SUCCESS = ACTION
            + "ble.sync.settings.profile.success";
    public final static String ACTION_BLE_SYNC_SETTINGS_PROFILE_FAIL = ACTION
            + "ble.sync.settings.profile.fail";

    /**
     * Extra keys, unlike the actions, carry no prefix; the receiver reads EXTRA_BLE_CONNECT_STATUS
     * as an int.
     */
    public final static String EXTRA_BLE_BIND_RESULT = "extra.bind.result";
    public final static String EXTRA_BLE_CONNECT_COMMAND = "extra.connect.command";
    public final static String EXTRA_BLE_CONNECT_COMMAND_DEVICE_ADDRESS = "extra.connect.command.device.address";
    public final static String EXTRA_BLE_CONNECT_COMMAND_NEED_SCANN = "extra.connect.command.need.scan";
    public final static String EXTRA_BLE_CONNECT_COMMAND_SCAN_AUTO_CONNECT = "extra.connect.command.scan.auto.connect";
    public final static String EXTRA_BLE_CONNECT_COMMAND_SCAN_TIME = "extra.connect.command.scan.time";
    public final static String EXTRA_BLE_CONNECT_COMMAND_USER_NAME = "extra.connect.command.user.name";
    public final static String EXTRA_BLE_CONNECT_COMMAND_MINI_RSSI = "extra.connect.command.mini.rssi";
    public final static String EXTRA_BLE_CONNECT_COMMAND_AUTO_RECONNECT = "extra.connect.command.auto.reconnect";
    public final static String EXTRA_BLE_CONNECT_COMMAND_FACTORY_MODE = "extra.connect.command.factory";
    public final static String EXTRA_BLE_CONNECT_COMMAND_AUTO_BIND = "extra.connect.command.auto.bind";

    public final static String EXTRA_BLE_CONNECT_WATCH_TYPE = "extra.connect.watch_type";
    public final static String EXTRA_BLE_CONNECT_STATUS = "extra.connect.status";
    public final static String EXTRA_BLE_CONNECT_STATUS_DEVICE_ADDRESS = "extra.connect.status.device.address";
    public final static String EXTRA_BLE_CONNECT_REASON = "extra.connect.reason";
    public final static String EXTRA_BLE_SCAN_RESULT = "extra.scan.state";
    public final static String EXTRA_BLE_SCAN_RESULT_DEVICE_ADDRESS = "extra.scan.state.device.address";
    public final static String EXTRA_BLE_SCAN_RESULT_DEVICE_NAME = "extra.scan.state.device.name";
    public final static String EXTRA_BLE_SCAN_RESULT_DEVICE_GONE = "extra.device.state.gone";
    public final static String EXTRA_BLE_SCAN_RESULT_RSSI = "extra.scan.state.device.rssi";
    public final static String EXTRA_BLE_NEED_BIND_DEVICE_ADDRESS = "extra.need.bind.device.address";
    public final static String EXTRA_BLE_NEED_BIND_DEVICE_NAME = "extra.need.bind.device.name";

    public final static String EXTRA_BLE_RSSI = "extra.ble.rssi";
    public final static String EXTRA_BLE_SPEED = "extra.ble.speed";

    public final static String EXTRA_BLE_SPEED_TEST_value = "EXTRA.SpeedTest.value";
    public static final String EXTRA_BLE_SPEED_TEST_CMD = "EXTRA.SpeedTest.command";
    public final static String EXTRA_BLE_SYNC_EVENT_ID_VALUE = "extra.sync.event.id";

    public final static String EXTRA_BLE_SETTING_TARGET_ACTION = "set_target_action";
    public final static String EXTRA_BLE_SETTING_TARGET_VALUE = "set_target_value";
    public static final int OTA_BATTERY_LEVEL = 40;
    public static final boolean TRACE_VIEW_ON_START = false;

    /**
     * Created on the first getInstance call and never cleared in this class, not even by close.
     */
    private static BluetoothState sInstance = null;
    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected; each use below checks
     * it for null first.
     */
    private BleCmdServiceManager mBleCmdManager;
    /**
     * Cached simplified state; it stays CONNECT_STATE_INVALID until the first setBleState call.
     */
    private int mBleCurrentState = CONNECT_STATE_INVALID;
    private Context mContext = null;
    /**
     * Non-null from startBindServer until stopBindServer unbinds it; its presence decides whether
     * an existing binding must be torn down before binding again.
     */
    private ServiceConnection mConnection;
    /**
     * Registered with the manager once the service connects, it lets the service push state
     * changes and ask this class to drop its binding.
     */
    private BleCmdServiceManager.IBleCmdCallback mCmdCallback = new BleCmdServiceManager.IBleCmdCallback() {
        @Override
        public void onCurrentState(int state) throws RemoteException {
            Log.d(TAG, "onCurrentState " + BleCmdServiceManager.stateToString(state));
            setBleState(state);
        }

        @Override
        public void unBindService() throws RemoteException {
            // Only unbinds; mBleCmdManager keeps its current value here.
            stopBindServer();
        }
    };

    /**
     * Registers itself in its constructor, so it must be created after mContext is set; onReceive
     * renews the binding as the service starts, stops or reports a connection, and an action
     * matched by none of its branches is only logged.
     */
    private class Receiver extends BroadcastReceiver {
        Receiver() {
            registerAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);
            registerAction(BluetoothState.ACTION_ST_SERVICE_ONCREATE);
            registerAction(BluetoothState.ACTION_MTK_SERVICE_ONCREATE);
            registerAction(BluetoothState.ACTION_ST_SERVICE_ONDESTORY);
        }

        public void registerAction(String action) {
            // Each action gets its own IntentFilter and registerReceiver call, so one receiver
            // object holds four registrations; the single unregisterReceiver call in close removes
            // all of them.
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            mContext.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            if (BluetoothState.ACTION_BLE_CONNECT_STATUS.equals(action)) {
                // -1 matches no case, so a broadcast without the extra falls to default and leaves
                // the state unchanged.
                int status = intent.getIntExtra(BluetoothState.EXTRA_BLE_CONNECT_STATUS, -1);
                LogUtil.i(TAG, "BLE_CONNECT_STATUS =" + status);
                switch (status) {
                    case CONNECT_STATE_DISCONNECTED:
                        setBleState(CONNECT_STATE_DISCONNECTED);
                        break;
                    case CONNECT_STATE_CONNECTING:
                        setBleState(CONNECT_STATE_CONNECTING);
                        break;
                    case CONNECT_STATE_CONNECTED:
                        setBleState(CONNECT_STATE_CONNECTED);
                        // Reaching connected with no manager starts a bind so later getBleState
                        // calls can query the service.
                        if (mBleCmdManager == null) {
                            startBindServer(mContext);
                        }
                        break;
                    default:
                        break;
                }
            } else if (ACTION_ST_SERVICE_ONCREATE.equals(action)) {
                // Both branches end with one fresh binding to the newly created service; the else
                // branch unbinds the old connection first.
                if (mConnection == null)
                {
                    startBindServer(mContext);
                }
                else
                {
                    stopBindServer();
                    startBindServer(mContext);
                }
            } else if (ACTION_ST_SERVICE_ONDESTORY.equals(action)) {
                // After the service is destroyed, a rebind, which recreates it through
                // BIND_AUTO_CREATE, is attempted only when Tracker.hasTracker(mContext) is true.
                if (Tracker.hasTracker(mContext))
                {
                    if (mConnection == null)
                    {
                        startBindServer(mContext);
                    }
                    else
                    {
                        stopBindServer();
                        startBindServer(mContext);
                    }
                }
            }
        }
    }

    private Receiver mReceiver = null;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * Plain Handler on the worker thread's looper; it overrides no message handling.
     */
    private static class CmdHandler extends Handler {
        public CmdHandler(Looper looper){
            super(looper);
        }
    }

    /**
     * Order matters: mContext must be set before the Receiver constructor registers through it and
     * before startBindServer builds its Intent, and the thread is started before getLooper so a
     * looper exists.
     */
    BluetoothState() {
        mContext = AndroidApplication.getInstance().getApplicationContext();
        mHandlerThread = new HandlerThread("BluetoothState");
        mHandlerThread.start();
        mHandler = new CmdHandler(mHandlerThread.getLooper());

        mReceiver = new Receiver();

        // Otherwise binding waits for a service broadcast, a connected status or a getBleState
        // call.
        if (Tracker.hasTracker(mContext)) {
            startBindServer(mContext);
        }

        // For devices whose Build.DEVICE contains "hw" or "t0ltetmo", the command packet length is
        // set to 400 when the singleton is built.
        if (Build.DEVICE.contains("hw") || Build.DEVICE.contains("t0ltetmo")) {
            BleCommand.setPktLength(400);
        }
    }

    public int getBleState() {
        // With a manager, the state is re-read from the service before returning; without one, a
        // bind is started and the cached value returns at once, so a call before any binding or
        // broadcast yields CONNECT_STATE_INVALID. Each call made while unbound restarts binding,
        // because startBindServer unbinds any pending connection first.
        if(mBleCmdManager != null) {
            setBleState(mBleCmdManager.getStatus());
        } else {
            startBindServer(mContext);
        }

        Log.d(TAG, "getBleState:," + mBleCurrentState);
        return mBleCurrentState;
    }

    // Maps the raw service state to the simplified connect state shown in the UI.
    private void setBleState(int state) {
        // Checks run in order and the first match wins: -1 gives BLE_NOT_SUPPORT, and an idle
        // state or 10 gives DISCONNECTED.
        if (state == -1) {
            mBleCurrentState = CONNECT_STATE_BLE_NOT_SUPPORT;
        } else if (BleCmdServiceManager.isIdle(state) || state == 10) {
            mBleCurrentState = CONNECT_STATE_DISCONNECTED;
        } else if (state == 1048576 || state == 983040) {
            mBleCurrentState = CONNECT_STATE_CONNECTED;
        } else if (state == 196608) {
            mBleCurrentState = CONNECT_STATE_CONNECTING;
        } else if (state >= 65536 && state < 983040) {
            mBleCurrentState = CONNECT_STATE_SCANNING;
        } else {
            mBleCurrentState = CONNECT_STATE_DISCONNECTED;
        }
    }

    /**
     * The context argument is ignored; the instance always uses the application context.
     */
    public static BluetoothState getInstance(Context context) {
        return BluetoothState.getInstance();
    }

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized BluetoothState getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothState();
        }

        return sInstance;
    }

    class BleServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected ");
            // Registering the callback right after wrapping the binder lets the service push
            // states into setBleState from then on.
            mBleCmdManager = new BleCmdServiceManager(iBinder);
            mBleCmdManager.registerCmdCallback(mCmdCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected ");
            // Unbinding and clearing mConnection makes the next startBindServer bind anew.
            if (mBleCmdManager != null) {
                // Once nulled, getBleState and a connected-status broadcast both see no manager
                // and start a new bind.
                mBleCmdManager.finish();
                mBleCmdManager = null;
            }

            stopBindServer();
        }
    }

    /**
     * A previous connection is unbound first, then a new BleServiceConnection is bound with
     * BIND_AUTO_CREATE, which starts the service if it is not running. The context argument is
     * used only when mContext is null.
     */
    private void startBindServer(Context context) {
        if (mConnection != null)
        {
            stopBindServer();
        }

        if (mContext == null) {
            mContext = context;
        }

        Intent intent = new Intent(mContext, BleCmdService.class);

        mConnection = new BleServiceConnection();
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public synchronized void close(Context context) {
        Log.i(TAG, "close: mContext=" + mContext + ",context" + context);
        // Acts only for the very same Context object as mContext, compared by reference, or for
        // null; any other context is logged and ignored. It must run at most once, since a second
        // matching call would pass an already unregistered receiver to unregisterReceiver, which
        // throws IllegalArgumentException. Both quit calls target the same looper.
        if(context== mContext||context==null){
            stopBindServer();
            mContext.unregisterReceiver(mReceiver);
            if (mHandler != null) {
                mHandler.getLooper().quit();
                mHandler = null;
            }

            if (mHandlerThread != null) {
                mHandlerThread.quit();
                mHandlerThread = null;
            }
        }
    }

    private void stopBindServer() {
        // Exceptions from unbindService are logged and swallowed; mConnection is cleared only when
        // the unbind returns normally, and mBleCmdManager is left as it is.
        try{
            if(mContext != null && mConnection != null){
                mContext.unbindService(mConnection);
                mConnection = null;
            }
        }
        catch(Exception e){
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * isOtaRunning does not read this value back directly; it asks the bound service and returns
     * false when none is bound.
     */
    public void setOtaRunning(boolean running){
        Tracker.setOtaRunning(running);
    }

    public boolean isOtaRunning(){
        return mBleCmdManager != null ? mBleCmdManager.isOtaRuning() : false;
    }

    public boolean hasBtIssues() {
        // False whenever no service is bound.
        return mBleCmdManager != null && mBleCmdManager.hasBtIssues();
    }

    /**
     * Calls BluetoothDevice's non-public removeBond method through reflection; a null device is
     * ignored, and any lookup or invocation failure is only logged, so callers get no result.
     */
    public static void removeBond(BluetoothDevice device) {
        if (device != null) {
            try {
                LogUtil.i(TAG, "removeBond " + device.getAddress());
                Method removeBondMethod = device.getClass().getMethod("removeBond");
                removeBondMethod.invoke(device);
            } catch (Exception e) {
                LogUtil.w(TAG, "removeBond Exception " + device.getAddress(), e);
            }
        }
    }

    /**
     * Latest real-time sleep report; all three values are written together under mSleepLock so
     * readers see a matching set. The timestamp starts at 0, which the one-hour check in
     * getRealTimeSleepTime rejects.
     */
    private int sleep_status;
    private long sleep_total_time = 0;
    private long sleep_status_timstamp;
    private Object mSleepLock = new Object();

    /**
     * Returns the status as last set with no age check, unlike getRealTimeSleepTime; 0 before any
     * report.
     */
    public int getRealTimeSleepStatus() {
        int sleep;
        synchronized (mSleepLock) {
            sleep = sleep_status;
        }
        return sleep;
    }

    // Returns the last reported sleep time only if it is recent (under an hour) and from the current half-day window.
    public long getRealTimeSleepTime() {
        long sleep = 0;
        // Afternoon means more than 43200000 ms (twelve hours) past TimeUtil.getDayStart().
        boolean is_PM = System.currentTimeMillis()
                > (TimeUtil.getDayStart() + 43200000L);
        synchronized (mSleepLock) {
            // In the afternoon a report is old if stamped before twelve hours after
            // getDayStartTimestamp(); in the morning only if stamped more than twelve hours before
            // it. If both day-start calls return D, at D+15h a report stamped at D+11.5h is old,
            // while one at D+14.5h passes.
            boolean is_old = is_PM ? sleep_status_timstamp < (TimeUtil.getDayStartTimestamp()
                    + 43200000L) : sleep_status_timstamp < (
                    TimeUtil.getDayStartTimestamp() - 43200000L);
            // A timestamp in the future, or one hour or more old, also yields 0; a report 59
            // minutes old passes, one exactly 60 minutes old does not.
            if (!is_old && System.currentTimeMillis() > sleep_status_timstamp
                    && System.currentTimeMillis() - sleep_status_timstamp < 3600000L) {
                sleep = sleep_total_time;
            }
        }
        return sleep;
    }

    /**
     * Stamps the report with the current wall-clock time, which the age checks in
     * getRealTimeSleepTime compare against.
     */
    public void setRealTimeSleep(int status, long total_time) {
        synchronized (mSleepLock) {
            sleep_status = status;
            sleep_total_time = total_time;
            sleep_status_timstamp = System.currentTimeMillis();
            LogUtil.i(TAG, "setRealTimeSleep " + status + " " + total_time);
        }
    }

    /**
     * Sends one gesture-switch command chosen from saved settings: camera control wins when both
     * camera and music are enabled, music comes next, and otherwise the none command is sent. The
     * empty listeners mean the outcome of the send is not acted on.
     */
    private void sendSynGestureSwitch() {
        SyncSettingsDataPreference preference = SyncSettingsDataPreference.getInstance(mContext);
        if (preference.getCameraControlEnabled()) {
            JRDCommandManager.getInstance().sendCommand(JRDCommand.CMDEnum.SEND_GESTURE_SWITCH_CAMERA, null,
                    new JRDCommandManager.BlueToothCommonListener() {

                        @Override
                        public void onSuccess(long sid, byte[] pkg) {

                        }

                        @Override
                        public void onFailure(long sid, int errorCode) {

                        }
                    });

        } else if (preference.getMusicControlEnabled()) {
            JRDCommandManager.getInstance().sendCommand(JRDCommand.CMDEnum.SEND_GESTURE_SWITCH_MUSIC, null,

                    new JRDCommandManager.BlueToothCommonListener() {

                        @Override
                        public void onSuccess(long sid, byte[] pkg) {

                        }

                        @Override
                        public void onFailure(long sid, int errorCode) {

                        }
                    });
        } else {
            JRDCommandManager.getInstance().sendCommand(JRDCommand.CMDEnum.SEND_GESTURE_SWITCH_NONE, null,
                    new JRDCommandManager.BlueToothCommonListener() {

                        @Override
                        public void onSuccess(long sid, byte[] pkg) {

                        }

                        @Override
                        public void onFailure(long sid, int errorCode) {

                        }
                    });
        }
    }
}
