/*
 * Runs the Bluetooth LE link to a wearable as an Android service. It scans for or picks a target
 * device, connects, enables notifications, then logs in or binds, and after that schedules queued
 * commands until the link drops and a reconnect is planned. Almost every step runs as a message on
 * one HandlerThread through BleHandler, while BleCmdManager reports GATT and protocol events back
 * through the BleCmdManagerCallback methods, which mostly post further messages. A single integer
 * state in StateManage gates each step, and every change is sent to bound ICmdCallback clients and
 * mapped to ACTION_BLE_CONNECT_STATUS intents. The command list and the resend deque exist only
 * from notification enable until the next idle or disconnect, and commands run only while both
 * channels are free.
 */
package com.cyrero.movebond.ble;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyrero.movebond.ble.bleEntity.SettingsBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.SettingsBleModel;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.sync.BleSyncCloudReceiver;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.util.VersionUtil;
import com.android.fota.jni.FotaManager;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Runs as a started, sticky service. Clients bind to get mBinder. BleCmdManager calls back into
 * this class as its BleCmdManagerCallback once getBluetoothAdapter has registered it, so those
 * callbacks can arrive on threads other than the handler thread.
 */
public class BleCmdService extends Service implements BleCmdManagerCallback {
    private static final String TAG = "ST/" + BleCmdService.class.getSimpleName();

    private static final int INVALID = -1;
    public static final int OFF = 0;
    public static final int ON = 1;
    public static final String TAG_CONNECT_TIME = "[connectTime]";
    public static final String TAG_RESEND = "[resend]";

    private static final int NORMAL_SPEED = 0;

    private static final int HIGH_SPEED = 1;

    private static final int LOW_SPEED = 2;
    private static final boolean RESEND_ENABLE = true;
    /**
     * Read by onNotificationEnabled: while true a login message is posted, otherwise the service
     * goes straight to onBindLoginCallback as if a login had succeeded with code UNKNOWN.
     */
    private static boolean mNEED_LOGIN = true;
    private static final boolean DEBUG_SHOW_TOAST = false;
    private static final boolean DEBUG_SAVE_TOAST = false;
    private static final boolean DEBUG_VERBOSE = true;
    /**
     * thread hosts mHandler, where nearly all connection logic runs, and threadTask hosts
     * mTaskHandler. onDestroy quits both, which drops any messages still pending on them.
     */
    private HandlerThread thread;
    private HandlerThread threadTask;
    private Thread mHandlerHFPStateCheckThread;
    private Handler mHandler;
    Handler mTaskHandler;

    /**
     * Stays -1 until the first screen broadcast arrives, then Receiver sets OFF or ON.
     * checkShouldGoToNormalSpeed only tests for OFF, so both -1 and ON count as screen on there.
     */
    public static int mScreenState = -1;

    /**
     * Bundle keys carried in MSG_DO_DISCOVERY messages and read back by handleDiscovery. The
     * senders are doReconnect, startScanDevice and handleConnectCommandIntent.
     */
    private static final String DISCOVERY_ADDRESS = "address";
    private static final String DISCOVERY_NAME = "user_name";
    private static final String DISCOVERY_BIND = "bind";
    private static final String DISCOVERY_AUTO = "auto";
    private static final String DISCOVERY_NFC_BIND = "NFC_bind";
    private static final String DISCOVERY_RSSI = "rssi";
    private static final String DISCOVERY_TIMEOUT = "timeout";
    private static final String DISCOVERY_AUTO_CONNECT = "auto connect";

    /**
     * The what-codes for mHandler. They only need to differ from each other and from
     * HANDLER_WHAT_CONTINUE_CONNECTBIND (5000), which BleHandler checks before its switch.
     */
    private static final int MSG_DO_DISCOVERY = 0;
    private static final int MSG_DO_RE_DISCOVERY = 1;
    private static final int MSG_DO_STOP_DISCOVERY = 2;
    private static final int MSG_DO_CONNECT = 3;
    private static final int MSG_DO_RECONNECT = 4;
    private static final int MSG_DO_LOGIN = 5;
    private static final int MSG_DO_BINDING = 6;
    private static final int MSG_DO_ENABLE_NTF = 7;
    private static final int MSG_DO_IDLE = 8;
    private static final int MSG_DO_SCHEDULE = 9;
    private static final int MSG_CHAR_TASK_TIMEOUT = 10;
    private static final int MSG_COMMAND_QUEUE_TIMEOUT = 11;
    private static final int MSG_DO_LOGIN_ERROR = 13;
    private static final int MSG_DO_QUICK_BINDING = 12;
    private static final int MSG_CHAR_CHANNEL_IDLE = 14;
    private final static int MSG_COMMAND_CHANNEL_IDLE = 15;

    private static final int MSG_RESTART_BT_SWITCH = 16;
    private static final int MSG_TURN_OFF_BT_SWITCH = 17;

    private static final int MSG_CHANGE_SPEED_NORMAL = 18;
    private static final int MSG_UPDATE_TASK = 19;
    private static final int MSG_SET_TIME = 27;
    private static final int MSG_DO_CONNECTING_TIMEOUT = 20;
    private static final int MSG_DO_DISCOVERY_PAUSE_SCAN = 21;
    private static final int MSG_DO_CHECK_BLE_SPEED_MODE = 22;
    private static final int MSG_DO_CHANGE_SPEED_TIMEOUT = 23;


    private static final int MSG_POWER_AWAKE_RELEASE = 29;

    private static final int MSG_DO_REMOVE_BOUND = 25;
    private static final int MSG_DO_UNBIND = 26;

    private static final int MSG_CHANGE_SPEED_HIGH = 30;
    private static final int MSG_BIND_SERVICE = 31;
    private static final int MSG_CHECK_CONNECTING = 32;
    private static final int MSG_CHECK_SCHEDULE = 28;
    private static final int MSG_DO_CONNECT_FAIL = 33;
    private static final int MSG_DO_AUTO_SYSTEM_BOND = 34;

    private static final int MSG_DO_RECONNECT_HFP_FOR_PAIRING = 35;
    private static final int MSG_DO_RECONNECT_NOW = 36;
    private static final int MSG_DO_ONLY_DISCONNECT = 37;
    private static final int MSG_DO_REMOVE_BIND_INFO = 38;

    /**
     * All delays are in milliseconds. DO_DISCOVERY_TIMEOUT also sets the lowest scan time and is
     * the base for several speed-check delays: /18 gives 5000, /3 gives 30000, and *2/3 gives
     * 60000.
     */
    private static final int DO_BT_ENABLE_DELAY = 3000;
    private static final int DO_TASK_INTERVAL = 5000;
    private static final int DO_CHAR_TASK_INTERVAL = 3000;
    private static final int DO_LOGIN_DELAY = 10;
    private static final int DO_LOGIN_TIMEOUT = 20000;
    private static final int DO_RECONNECT_DELAY = 2000;
    private static final int DO_NFC_PAIR_DELAY = 3000;
    private static final int DO_CONNECT_DELAY = 200;
    private static final int DO_DISCOVERY_INTERVAL = 8000;
    private static final int DO_DISCOVERY_TIMEOUT = 90000;
    private static final int DO_CONNECT_TIMEOUT = 50000;
    private static final int DO_CONNECTING_TIMEOUT = 20000;
    private static final int DO_DISCOVERY_DELAY = 100;
    private static final int DO_IDLE_DELAY = 500;
    private static final int DO_BT_OFF_DELAY = 1000;
    private static final int DO_BT_TURN_OFF_DELAY = 100;
    private static final int DO_BT_TURN_ON_DELAY = 3000;
    private static final int MSG_DO_IDLE_DELAY = 1000;
    /**
     * Watchdog delay of 180000 ms (three minutes). handleSchedule arms it whenever it cannot run a
     * command, and MSG_CHECK_SCHEDULE then resets the command context and forces the command
     * channel idle.
     */
    private static final int MSG_DO_CHECK_SCHEDULE_INTERVAL = 180000;
    private static final int MSG_DO_SCHEDULE_INTERVAL = 5000;

    /**
     * Candidate devices that a connect may choose from. addBleCandidateList keeps at most one
     * entry per address, and handleConnect takes the entry that matches mDeviceAddress, or the
     * first entry if none matches.
     */
    private Object mLockBleCandidateList = new Object();
    private ArrayList<WearableDevice> mBleCandidateList = new ArrayList<WearableDevice>();

    private BluetoothDevice mDevice;
    private StateManage mStatus = new StateManage();
    private BluetoothDevice mTargetDevice;
    private BluetoothManager mBluetoothManager;
    private BluetoothHeadset mBluetoothHeadset = null;
    private BluetoothDevice mHfpDevice;
    private BleCmdManager mBleCmdManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Held by BleHandler around the handling of every message, so the state changes made by the
     * handlers do not interleave with each other.
     */
    private final Object mMutex = new Object();
    private String userId;
    private String mDeviceAddress;
    private String mUserName;
    private String mRemoveDevice;
    private boolean mNeedReconnect;
    private boolean mQuickNfcBind = false;
    private boolean mShouldAutoReconnect = false;
    private boolean mAutoConnect = false;
    private boolean mAutoBind;
    private boolean mNeedScan;
    private boolean mNeedScanConnect = false;
    private int mScanMiniRssi;

    /**
     * Wall-clock timestamps for the phases of one connection. showConnectTime logs their
     * differences and sets them all back to 0, so each connection is logged once.
     */
    private long mScanStartTime , mScanFoundTime, mConnectingTime, mConnectedTime 
                , mConnectFoundServicesTime, mConnectLoginTime;
    private final Object mMutexCommand = new Object();
    private final Object mMutexReSend = new Object();
    private final Object mMutexCallback = new Object();
    /**
     * Both channels start busy so that handleSchedule runs nothing until onNotificationEnabled
     * clears them for a new link. handleIdle sets them busy again when the link goes down.
     */
    private boolean mCommandChannelBusy = true;
    private boolean mCharChannelBusy = true;
    private boolean mBleSupported = true;
    private boolean mFactoryMode = false;
    private int FOREGROUND_NOTIFICATION = 1;
    private int INFORMATION_NOTIFICATION = 2;
    /**
     * mResendCount counts resends for logging only. mTryResendCount triggers onError once it
     * passes RESEND_MAX. mReconnectCount limits reconnects after login errors before Bluetooth is
     * restarted.
     */
    private int mResendCount = 0;
    private int mTryResendCount = 0;
    private int mReconnectCount = 0;
    private int mRescanCount = 0;
    private final int RETRY_MAX = 10;
    private int mLoginTryCount = 0;
    private final int LoginTryMax = 2;
    private Receiver mReceiver;
    private boolean mSpeedTest = false;
    private boolean mBoundEnable = false;
    /**
     * Both stay null outside a connected session. onNotificationEnabled creates them and
     * clearQueue nulls them, so every reader must check for null, and anything appended while they
     * are null is dropped.
     */
    private List<CommandRunnable> mCommandQueue;
    private ArrayDeque<Integer> mCommandReSendQueue;
    private final int RESEND_MAX = 30;
    private boolean mNeedRestartBTCaseByReTrySend = false;
    private boolean mNeedRestartBTCaseByLoginError = false;
    /**
     * Static, so a request to stop outlives this instance. stopMySelf stops the service only while
     * this is true, and startService clears it before starting.
     */
    private static boolean mNeedStop = false;
    private int mStartId = 0;
    private int mNeedRemoveBoundCount = 0;
    private Toast mToast;
    /**
     * Key in Settings.System under which the connected device address is stored.
     * broadcastCurrentStatus writes it only while it is empty, and both unbind paths reset it to
     * "".
     */
    private final String CONNECTED_WATCH_BT_MAC_ADDRESS = "ConnectedWatchBtMacAddress";
    String mToastMsg = "";
    Object mLock = new Object();


    boolean flagToastShow = false;

    /**
     * Always clears flagToastShow. It shows a toast only when DEBUG_SHOW_TOAST is true and the
     * message is not empty.
     */
    Runnable mToastRunnable = new Runnable() {
        public void run() {
            if (mToastMsg != null && !"".equals(mToastMsg)
                    && mToastMsg.length() > 0 && DEBUG_SHOW_TOAST) {
                Toast.makeText(BleCmdService.this, mToastMsg, Toast.LENGTH_SHORT).show();
            }
            flagToastShow = false;
        }
    };
    private int mCurrentBleSpeed;
    private long mDoConnectingTime;


    /**
     * isCreate is set at the end of onCreate and cleared at the start of onDestroy, and both this
     * method and startService read it under the class lock.
     */
    public static boolean isMainServiceActive() {
        synchronized (BleCmdService.class) {
            return isCreate;
        }
    }

    /**
     * Clears any earlier stop request before asking for the start. The returned flag shows the
     * state before this request is handled, because startService only queues the start and
     * onCreate runs later.
     */
    public static boolean startService(Context context) {
        synchronized (BleCmdService.class) {
            mNeedStop = false;
            context.startService(new Intent(context, BleCmdService.class));
            return isCreate;
        }
    }

    private final boolean NEED_LOGIN = false;
    private static boolean isCreate = false;
    /**
     * Values of mConnectedReason, which records which path reached state 1048576.
     * broadcastCurrentStatus turns them into the reason extra: BIND_OK gives 13, LOGIN_OK gives
     * 14, NFC_BIND_OK gives 15, and anything else gives 16.
     */
    private final int LOGIN_OK = 0;
    private final int BIND_OK = 1;
    private final int NFC_BIND_OK = 2;
    private final int UNKNOWN = -1;
    private int mConnectedReason = UNKNOWN;
    private long mConnectTimestamp = 0;

    /**
     * Set by connect command 4 before it unbinds, and cleared by onLoginSuccess. While it is true,
     * stopMySelf refuses to stop, so the NFC bind that follows the unbind can still run.
     */
    private boolean mDoNfcBind = false;

    /**
     * Each broadcast over this list is done under mMutexCallback, because RemoteCallbackList
     * throws if beginBroadcast is called again before finishBroadcast.
     */
    private final RemoteCallbackList<ICmdCallback> mCmdCallbacks
            = new RemoteCallbackList<ICmdCallback>();

    //----------------------------------------------------------
    //  BleCmd Service Interface
    //----------------------------------------------------------

    private final IBleCmdService.Stub mBinder = new IBleCmdService.Stub() {
        // Runs on a binder thread. StateManage.getState returns 0 whenever the adapter is
        // disabled, whatever state is stored.
        @Override
        public int getStatus() throws RemoteException {
            return mStatus.getState();
        }

        @Override
        public void registerCmdCallback(ICmdCallback cb) throws RemoteException {
            // Sends the current state to the new client at once, so it starts in step without
            // waiting for the next change. Holding the mutex keeps this from interleaving with a
            // broadcast in progress.
            if (cb != null) {
                synchronized (mMutexCallback) {
                    mCmdCallbacks.register(cb);
                    cb.onCurrentState(mStatus.getState());
                }
            }
        }

        @Override
        public void unregisterCmdCallback(ICmdCallback cb) throws RemoteException {
            if (cb != null) {
                synchronized (mMutexCallback) {
                    mCmdCallbacks.unregister(cb);
                }
            }
        }

        @Override
        public void resetCalcSpeedTime() throws RemoteException {
            mBleCmdManager.resetCalcSpeedTime();
        }

        @Override
        public boolean isOtaRuning() throws RemoteException {
            return getOtaRunState();
        }

        @Override
        public boolean hasBtIssues() throws RemoteException {
            return isBtIssue();
        }
    };

    /**
     * Tells the app about one scan result, or that there is none. The status extra is 5 for a
     * result reported when scanning stops and 4 otherwise. Bound clients are also told through
     * onScanDeviceFound, but only when dev is not null.
     */
    private void sendBroadcastScanResult(WearableDevice dev, boolean stop) {
        Intent intent = new Intent(BluetoothState.ACTION_BLE_SCAN_RESULT);
        if (stop) {
            intent.putExtra("extra.connect.status", 5);
        } else {
            intent.putExtra("extra.connect.status", 4);
        }

        if (dev != null) {
            intent.putExtra("extra.scan.state", 0);
            intent.putExtra("extra.scan.state.device.address", dev.getDevice().getAddress());
            intent.putExtra("extra.scan.state.device.name", dev.getName());
            intent.putExtra("extra.scan.state.device.rssi", dev.getRssi());
            intent.putExtra("extra.device.state.gone", dev.isGone());

            onScanDeviceFound(dev.getName(), dev.getDevice().getAddress(), dev.getRssi());

            LogUtil.d(TAG, String.format("ACTION_BLE_SCAN_RESULT (%d) SUCCESS %s, %s, rssi=%d", stop ? 1 : 0,
                    dev.getDevice().getAddress(), dev.getName(), dev.getRssi()) + " isGone:" + dev.isGone());
        } else {
            intent.putExtra("extra.scan.state", -1);
            LogUtil.d(TAG, String.format("ACTION_BLE_SCAN_RESULT (%d) INVALID", stop ? 1 : 0));
        }
        this.sendBroadcast(intent);
    }

    /**
     * An exception from one client is logged and the loop goes on, so a dead client does not keep
     * the rest from being told.
     */
    private void onScanDeviceFound(String name, String addr, int rssi) {
        synchronized (mMutexCallback) {
            final int N = mCmdCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCmdCallbacks.getBroadcastItem(i).onScanDeviceFound(name, addr, rssi);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    LogUtil.w(TAG, "", e);
                }
            }
            mCmdCallbacks.finishBroadcast();
        }
    }

    private void clearBleCandidateList() {
        synchronized (mLockBleCandidateList) {
            mBleCandidateList.clear();
        }
    }

    /**
     * Adds or replaces the entry for the device's address; the new entry always goes to the end.
     * The result is false only when an entry for that address existed and the RSSI moved by less
     * than 10. For example, -60 to -65 gives 5 and returns false, while -60 to -75 gives 15 and
     * returns true. Because every add removes the earlier entry, no address appears twice.
     */
    private boolean addBleCandidateList(WearableDevice wearableDevice) {
        boolean update = true;
        synchronized (mLockBleCandidateList) {

            for (int i = 0; i < mBleCandidateList.size(); i++) {
                WearableDevice bleDevice = mBleCandidateList.get(i);
                if (bleDevice.getDevice().getAddress().equals(wearableDevice.getDevice().getAddress())) {
                    //remove duplicates device
                    mBleCandidateList.remove(bleDevice);
                    if (Math.abs(bleDevice.getRssi() - wearableDevice.getRssi()) < 10) {
                        update = false;
                    }
                }
            }
            mBleCandidateList.add(wearableDevice);
        }
        return update;
    }

    /**
     * Names only the ids listed below. Any other id, such as MSG_DO_RE_DISCOVERY or
     * MSG_DO_QUICK_BINDING, yields "unknown message" followed by the number.
     */
    private static String msgIdToString(int id) {
        String msgIdStr = "";
        switch (id) {
            case MSG_DO_DISCOVERY:
                msgIdStr = "MSG_DO_DISCOVERY";
                break;
            case MSG_DO_STOP_DISCOVERY:
                msgIdStr = "MSG_DO_STOP_DISCOVERY";
                break;
            case MSG_DO_CONNECT:
                msgIdStr = "MSG_DO_CONNECT";
                break;
            case MSG_DO_RECONNECT:
                msgIdStr = "MSG_DO_RECONNECT";
                break;
            case MSG_DO_LOGIN:
                msgIdStr = "MSG_DO_LOGIN";
                break;
            case MSG_DO_BINDING:
                msgIdStr = "MSG_DO_BINDING";
                break;
            case MSG_DO_ENABLE_NTF:
                msgIdStr = "MSG_DO_ENABLE_NTF";
                break;
            case MSG_DO_IDLE:
                msgIdStr = "MSG_DO_IDLE";
                break;
            case MSG_DO_SCHEDULE:
                msgIdStr = "MSG_DO_SCHEDULE";
                break;
            case MSG_CHAR_TASK_TIMEOUT:
                msgIdStr = "MSG_CHAR_TASK_TIMEOUT";
                break;
            case MSG_COMMAND_QUEUE_TIMEOUT:
                msgIdStr = "MSG_COMMAND_QUEUE_TIMEOUT";
                break;
            case MSG_DO_LOGIN_ERROR:
                msgIdStr = "MSG_DO_LOGIN_ERROR";
                break;
            default:
                msgIdStr = "unknown message " + id;
        }
        return msgIdStr;
    }

    /**
     * Sends the state to bound clients first, then maps it to an app broadcast. States 1, 3, 4, 6,
     * 7, 8 and 10 give connect status 1, 5 gives -1, 9 gives 2, 12 gives 17, and 196608, 458752,
     * 655360, 720896 and 917504 give 6, 7, 8, 9 and 10. 983040 gives 11 with the address, 1048576
     * gives 12 with a reason, and 2 resends the first candidate as a scan result. Any other state,
     * such as 65536 or 262144, sends no intent.
     */
    private void broadcastCurrentStatus(int status) {

        try {
            try {
                synchronized (mMutexCallback) {
                    final int N = mCmdCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            mCmdCallbacks.getBroadcastItem(i).onCurrentState(status);
                        } catch (RemoteException e) {
                            LogUtil.w(TAG, "", e);
                        } catch (Exception e) {
                            LogUtil.w(TAG, "", e);
                        }
                    }
                    mCmdCallbacks.finishBroadcast();
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "", e);
                // Ends the broadcast when something after beginBroadcast throws, so the list can
                // be used again. If beginBroadcast itself failed, this call fails too and the
                // outer catch logs it.
                mCmdCallbacks.finishBroadcast();
            }
            switch (status) {
                case 1:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 10:
                    Intent connectStateIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    connectStateIntent.putExtra("extra.connect.status", 1);
                    this.sendBroadcast(connectStateIntent);
                    break;
                // State 2 re-reports the first candidate, if there is one, as a final scan result.
                // It goes through sendBroadcastScanResult with stop set to true, so clients also
                // get onScanDeviceFound.
                case 2:
                    WearableDevice bleDevice = null;
                    synchronized (mLockBleCandidateList) {
                        if (mBleCandidateList.size() > 0) {
                            bleDevice = mBleCandidateList.get(0);
                        }
                    }
                    sendBroadcastScanResult(bleDevice, true);
                    break;
                case 5:
                    connectStateIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    connectStateIntent.putExtra("extra.connect.status", -1);
                    this.sendBroadcast(connectStateIntent);
                    break;
                case 9:
                    connectStateIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    connectStateIntent.putExtra("extra.connect.status", 2);
                    this.sendBroadcast(connectStateIntent);
                    break;
                case 12:
                    LogUtil.i(TAG, "STATE_IDLE_LOGIN_FAILED");
                    connectStateIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    connectStateIntent.putExtra("extra.connect.status", 17);
                    this.sendBroadcast(connectStateIntent);
                    break;
                case 196608:
                    connectStateIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    connectStateIntent.putExtra("extra.connect.status", 6);
                    this.sendBroadcast(connectStateIntent);
                    break;
                case 458752:
                    connectStateIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    connectStateIntent.putExtra("extra.connect.status", 7);
                    this.sendBroadcast(connectStateIntent);
                    break;
                case 655360:
                    connectStateIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    connectStateIntent.putExtra("extra.connect.status", 8);
                    this.sendBroadcast(connectStateIntent);
                    break;
                case 720896:
                    connectStateIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    connectStateIntent.putExtra("extra.connect.status", 9);
                    this.sendBroadcast(connectStateIntent);
                    break;
                case 917504:
                    connectStateIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    connectStateIntent.putExtra("extra.connect.status", 10);
                    this.sendBroadcast(connectStateIntent);
                    break;
                case 983040:
                    connectStateIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    connectStateIntent.putExtra("extra.connect.status", 11);
                    connectStateIntent.putExtra("extra.connect.status.device.address",
                            mDevice.getAddress());
                    this.sendBroadcast(connectStateIntent);
                    break;
                // The terminal connected state carries the reason from mConnectedReason. It also
                // carries the device address when mDevice is known.
                case 1048576:
                    connectStateIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                    connectStateIntent.putExtra("extra.connect.status", 12);
                    if (mConnectedReason == BIND_OK) {
                        connectStateIntent.putExtra("extra.connect.reason", 13);
                    } else if (mConnectedReason == LOGIN_OK) {
                        connectStateIntent.putExtra("extra.connect.reason", 14);
                    } else if (mConnectedReason == NFC_BIND_OK) {
                        connectStateIntent.putExtra("extra.connect.reason", 15);
                    } else {
                        connectStateIntent.putExtra("extra.connect.reason", 16);
                    }
                    if (mDevice != null) {
                        try {
                            connectStateIntent.putExtra("extra.connect.status.device.address",
                                    mDevice.getAddress());
                            Log.i("nfctest", "mDevice.getAddress() = " + mDevice.getAddress());

                            // Stores the address only when the setting is empty, so the first
                            // connected device is kept until an unbind clears it. If the write
                            // throws, for example without permission to write system settings, the
                            // error is logged and the intent still goes out.
                            String mBtAddress = Settings.System.getString(BleCmdService.this.getContentResolver(), CONNECTED_WATCH_BT_MAC_ADDRESS);
                            Log.i("nfctest", "mBtAddress = " + mBtAddress);
                            if (mBtAddress == null || mBtAddress.equals("")) {
                                Settings.System.putString(BleCmdService.this.getContentResolver(), CONNECTED_WATCH_BT_MAC_ADDRESS, mDevice.getAddress());
                            }
                        } catch (Exception e) {
                            LogUtil.w(TAG, "Settings.System.putString Exception", e);
                        }
                    }
                    this.sendBroadcast(connectStateIntent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "broadcastCurrentStatus ", e);
        }

        // The state is logged as hex. For example, 1048576 prints as 100000 and 196608 prints as
        // 30000.
        LogUtil.d(TAG, "broadcastCurrentStatus " + String.format("%04X",
                status));
    }

    /**
     * Runs every connection step on the "ble-Hand" thread. Because each message is handled in
     * turn, the steps need no locks against each other beyond mMutex.
     */
    private class BleHandler extends Handler {

        public BleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fallback posted 5000 ms after readToken. If no token has arrived and the state
            // is still 458752 or higher, the code goes on as if the token were null. The message
            // then also reaches the switch below, whose default branch logs it.
            if (msg.what == HANDLER_WHAT_CONTINUE_CONNECTBIND) {
                LogUtil.i(TAG, "readToken:HANDLER_WHAT_CONTINUE_CONNECTBIND");
                if (mStatus.getState() >= 458752) {
                    onGetTokenCallback(null);
                }
            }

            if (!mBleSupported) {
                return;
            }
            LogUtil.v(TAG, "handleMessage " + msg.what);
            // Any exception thrown while handling a message is caught and logged at the bottom, so
            // the looper thread keeps running.
            synchronized (mMutex) {
                try {
                    switch (msg.what) {
                        case MSG_DO_DISCOVERY:
                            handleDiscovery((Bundle) msg.obj);
                            break;
                        case MSG_DO_CONNECT:
                            // Avoid double connect
                            if (Math.abs(SystemClock.elapsedRealtime() - mConnectTimestamp) > 5000) {
                                handleConnect();
                                mConnectTimestamp = SystemClock.elapsedRealtime();
                            } else {
                                sendEmptyMessageDelayed(MSG_DO_CONNECT, 1000);
                            }
                            break;
                        case MSG_DO_RECONNECT:
                        // A requested reconnect and a connect that never completed are handled the
                        // same way: count the attempt, set state 3, drop the link, and rediscover
                        // after 1000 ms.
                        case MSG_DO_CONNECTING_TIMEOUT:
                            mConnectingCount++;
                            mStatus.setState(3);
                            LogUtil.i(TAG, "MSG_DO_RECONNECT " + msg.what);
                            mBleCmdManager.disconnect();
                            doReconnect(1000);
                            break;
                        case MSG_DO_LOGIN:
                            handleLogin();
                            break;
                        case MSG_DO_BINDING:
                            // Drops duplicate binding requests still queued, so a burst of them
                            // collapses into this one.
                            this.removeMessages((MSG_DO_BINDING));
                            handleBinding();
                            break;
                        case MSG_DO_ENABLE_NTF:
                            handleEnableNotification();
                            break;
                        case MSG_DO_IDLE:
                            // msg.obj carries the target state as an Integer, and handleIdle moves
                            // to it.
                            handleIdle((Integer) msg.obj);
                            break;

                        case MSG_DO_QUICK_BINDING:

                            handleQuickBinding();
                            break;

                        case MSG_DO_SCHEDULE:
                            handleSchedule();
                            break;
                        case MSG_CHAR_TASK_TIMEOUT:
                        case MSG_CHAR_CHANNEL_IDLE:
                            charChannelIdle();
                            break;
                        case MSG_COMMAND_QUEUE_TIMEOUT:
                        case MSG_COMMAND_CHANNEL_IDLE:
                            commandChannelIdle();
                            break;

                        case MSG_DO_LOGIN_ERROR:
                            handleLoginError();
                            break;
                        // Turns Bluetooth off and turns it back on after DO_BT_TURN_ON_DELAY (3000
                        // ms). Repeated connection failures and resend or login-error limits
                        // trigger this restart.
                        case MSG_TURN_OFF_BT_SWITCH:
                            LogUtil.i(TAG, "==>restart bt switch,disable()");
                            BluetoothAdapter.getDefaultAdapter().disable();
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RESTART_BT_SWITCH), DO_BT_TURN_ON_DELAY);
                            break;
                        case MSG_RESTART_BT_SWITCH:
                            LogUtil.i(TAG, "==>restart bt switch,enable()");
                            BluetoothAdapter.getDefaultAdapter().enable();
                            break;
                        // Cancels both pending speed changes so only the latest request takes
                        // effect. setLowSpeed then picks normal or low speed depending on whether
                        // the app is in the foreground.
                        case MSG_CHANGE_SPEED_NORMAL:
                            mHandler.removeMessages(MSG_CHANGE_SPEED_NORMAL);
                            mHandler.removeMessages(MSG_CHANGE_SPEED_HIGH);
                            setLowSpeed();
                            break;
                        case MSG_UPDATE_TASK:
                            break;
                        case MSG_SET_TIME:
                            SettingsBleEntity settingsBleEntity = new SettingsBleEntity();
                            SettingsBleModel.getInstance().bleSetTime(settingsBleEntity,new BleDefaultSubscriber<>());
                            break;
                         // mRemoveDevice is set by the unbind paths. It is cleared after one
                         // removal, so a repeated message does nothing.
                         case MSG_DO_REMOVE_BOUND:
                            if (mRemoveDevice != null) {
                                removeBond(mRemoveDevice);
                                mRemoveDevice = null;
                            }
                             break;
                        case MSG_DO_UNBIND:
                            handleUnbinding();
                            break;
                        case MSG_CHANGE_SPEED_HIGH:
                            mHandler.removeMessages(MSG_CHANGE_SPEED_NORMAL);
                            mHandler.removeMessages(MSG_CHANGE_SPEED_HIGH);
                            doSetHighSpeed();
                            break;
                        case MSG_CHECK_SCHEDULE:
                            LogUtil.w(TAG, "DO MSG_CHECK_SCHEDULE ...");
                            mBleCmdManager.resetCmdContext();
                            commandChannelIdle();
                            break;
                        // Re-checks the link speed every 30000 ms. At high speed it drops to
                        // normal after 10000 ms when allowed, or checks again in 30000. At normal
                        // speed it changes only when allowed, after 30000 if the app is in the
                        // foreground or 5000 if not. At low speed it changes after 5000, and only
                        // when the app is in the foreground. Branches that schedule nothing end
                        // this loop until another caller restarts it.
                        case MSG_DO_CHECK_BLE_SPEED_MODE:
                            final int delayTime = 30000;
                            LogUtil.d(TAG, "MSG_DO_CHECK_BLE_SPEED_MODE mCurrentBleSpeed=" + mCurrentBleSpeed);
                            if (mCurrentBleSpeed == HIGH_SPEED) {
                                if (checkShouldGoToNormalSpeed()) {
                                    sendEmptyMessageDelayed(MSG_CHANGE_SPEED_NORMAL, delayTime / 3);
                                } else {
                                    sendEmptyMessageDelayed(MSG_DO_CHECK_BLE_SPEED_MODE, delayTime);
                                }
                            } else if (mCurrentBleSpeed == NORMAL_SPEED) {
                                if (checkShouldGoToNormalSpeed()) {
                                    if (AppManager.isAppInResumeStatus()) {
                                        sendEmptyMessageDelayed(MSG_CHANGE_SPEED_NORMAL, delayTime);

                                    } else {
                                        sendEmptyMessageDelayed(MSG_CHANGE_SPEED_NORMAL, delayTime / 6);
                                    }

                                }
                            } else {
                                if (checkShouldGoToNormalSpeed()) {
                                    if (AppManager.isAppInResumeStatus()) {
                                        sendEmptyMessageDelayed(MSG_CHANGE_SPEED_NORMAL, delayTime / 6);

                                    }
                                }
                            }
                            break;
                        // The timed end of a wake-lock hold. powerWakeLockAcquire re-arms this
                        // message each time it is called.
                        case MSG_POWER_AWAKE_RELEASE:
                            if (mWakeLock.isHeld()) {
                                mWakeLock.release();
                                LogUtil.i(TAG, "mWakeLock.release()");
                            }
                            break;
                        // Runs DO_CONNECTING_TIMEOUT after a connect request has been accepted. If
                        // the state is still 196608 or lower, the connect never reported back, so
                        // the link is dropped and rediscovered at once. If the state is idle, it
                        // rediscovers after 1000 ms. Higher states are left alone.
                        case MSG_CHECK_CONNECTING:
                            LogUtil.i(TAG, "MSG_CHECK_CONNECTING " + mStatus.toString());
                            this.removeMessages(MSG_CHECK_CONNECTING);
                            if (mStatus.getState() <= 196608) {
                                if (mBleCmdManager != null) {
                                    mBleCmdManager.disconnect();
                                }
                                doReconnect(0);
                            } else if (BleCmdServiceManager.isIdle(mStatus.getState())) {
                                doReconnect(1000);
                            }
                            break;
                        // The deadline for a connect command. Unless the state has reached
                        // 1048576, the service is reset and the app gets connect status 0.
                        case MSG_DO_CONNECT_FAIL:
                            if (mStatus.getState() != 1048576) {
                                LogUtil.i(TAG, "MSG_DO_CONNECT_FAIL");
                                doReset(0);
                                Intent connectStateIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
                                connectStateIntent.putExtra("extra.connect.status", 0);
                                sendBroadcast(connectStateIntent);
                            }
                            break;
                        case MSG_DO_ONLY_DISCONNECT:
                            handleOnlyDisconnect();
                            break;
                        case MSG_DO_REMOVE_BIND_INFO:
                            clearBindInfo();
                            break;
                        // Reconnects only while the state is below 262144, which onDeviceConnected
                        // sets. Below Android M the scan-then-connect path is forced first.
                        case MSG_DO_RECONNECT_NOW:
                            if (mStatus.getState() < 262144) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    mNeedScanConnect = true;
                                }
                                doReconnect(0);
                            }
                            break;
                        default:
                            LogUtil.w(TAG, "BleHandler: unknown MSG " + msg.what);
                            break;
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "BleHandler handleMessage", e);
                }
            }
        }
    }

    /**
     * Drops the link and forgets mDevice. The disconnect is skipped while the adapter is fully
     * off.
     */
    private void stopAll() {
        if (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_OFF) {
            mBleCmdManager.disconnect();
            if (mDevice != null) {
                mDevice = null;
            }
        }
    }

    /**
     * Only the flag changes here. commandChannelIdle clears it, either when BleCmdManager reports
     * idle or when the 5000 ms MSG_COMMAND_QUEUE_TIMEOUT fires.
     */
    @Override
    public void setCommandChannelBusy(String where) {
        mCommandChannelBusy = true;
        LogUtil.v(TAG, where + " setCommandChannelBusy");
    }

    private class BleTaskHandler extends Handler {

        public BleTaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!mBleSupported) {
                return;
            }

            switch (msg.what) {
            }
        }
    }

    
    private int mConnectingCount = 0;


    /**
     * Starts a discovery round. args, when present, replaces the target address, user, bind and
     * NFC flags, RSSI floor and scan time. It then either posts a connect to a known device or
     * starts the scan service.
     */
    private void handleDiscovery(Bundle args) {
        LogUtil.i(TAG, "====> handle discovery");

        // Cancels queued discoveries and a pending connect failure, so this round replaces them.
        mHandler.removeMessages(MSG_DO_DISCOVERY);
        mHandler.removeMessages(MSG_DO_CONNECT_FAIL);

        // States of 262144 or higher mean a link is already up past onDeviceConnected, so
        // discovery is refused.
        if ((mStatus.getState() >= 262144)) {
            LogUtil.v(TAG, "====> current state(" + mStatus.toString() + ") is not idle, abort");
            return;
        }

        if (mBluetoothManager == null) {
            getBluetoothAdapter();
        }

        int scanTime = 0;

        // Without args, auto-connect follows whether an address is remembered. With args, the flag
        // is taken from the Bundle a few lines below.
        if (mDeviceAddress != null) {
            mAutoConnect = !mDeviceAddress.equals("");
        }
        if (args != null) {
            userId = CloudURL.USER_ID();
            mDeviceAddress = args.getString(DISCOVERY_ADDRESS);
            mUserName = args.getString(DISCOVERY_NAME);
            mAutoBind = args.getBoolean(DISCOVERY_BIND);
            mQuickNfcBind = args.getBoolean(DISCOVERY_NFC_BIND);
            mShouldAutoReconnect = args.getBoolean(DISCOVERY_AUTO);
            mAutoConnect = args.getBoolean(DISCOVERY_AUTO_CONNECT);
            mScanMiniRssi = args.getInt(DISCOVERY_RSSI);

            // An RSSI of 0 means none was given and becomes -100. Values above -51 are capped at
            // -51, so -40 becomes -51 while -80 is kept.
            if (mScanMiniRssi == 0) {
                mScanMiniRssi = -100;
            } else if (mScanMiniRssi > -51) {
                mScanMiniRssi = -51;
            }
            scanTime = args.getInt(DISCOVERY_TIMEOUT);
        }
        // Scan time never goes below DO_DISCOVERY_TIMEOUT: a request for 30000 becomes 90000,
        // while 120000 is kept.
        if (scanTime < DO_DISCOVERY_TIMEOUT) {
            scanTime = DO_DISCOVERY_TIMEOUT;
        }

        // A stored tracker turns auto-reconnect on whatever the args said.
        if (Tracker.hasTracker(this)) {
            mShouldAutoReconnect = true;
        }
        LogUtil.i(TAG, "handleDiscovery:" + "," + "Address = " + mDeviceAddress + "," + "UserName =" + mUserName + "," + "AutoBind = " + mAutoBind + "," + "mQuickNfcBind = " + mQuickNfcBind + "," + "ShouldAutoReconnect = " + mShouldAutoReconnect + "," + "AutoConnect = " + mAutoConnect + "," + "ScanMiniRssi  = " + mScanMiniRssi + "," + "Scan Timeout  = " + scanTime);

        // State 65536 marks discovery in progress. handleConnect later accepts it because the
        // value is above 0, below 458752 and not 196608.
        mStatus.setState(65536);

        mBleCmdManager.disconnect();

        // The devices listed here are only logged; they are not used to choose a target.
        List<BluetoothDevice> mDevicesGATT = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        for (BluetoothDevice device : mDevicesGATT) {
            LogUtil.w(TAG, "GATT getConnectedDevices:" + device.getName() + " " + device.getAddress());
        }
        List<BluetoothDevice> mDevicesGATTServer = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
        for (BluetoothDevice device : mDevicesGATTServer) {
            LogUtil.w(TAG, "GATT_SERVER getConnectedDevices:" + device.getName() + " " + device.getAddress());
        }
        mTargetDevice = null;
        mDevice = null;
        if (!"".equals(mDeviceAddress)) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            Set<BluetoothDevice> mDevices = adapter.getBondedDevices();
            for (BluetoothDevice device : mDevices) {
                LogUtil.d(TAG, "seaching result" + "------------>" + device.getName() + " " + device.getAddress()
                        + " targetDevice :" + mDeviceAddress);
                if (mDeviceAddress.equals(device.getAddress())) {
                    mTargetDevice = device;
                    LogUtil.i(TAG, "[MSG]BondedDevices Connecting ...");
                    mScanFoundTime = mScanStartTime = System.currentTimeMillis();
                    break;
                }
            }
        }
        if (Tracker.hasTracker(this) && mTargetDevice == null) {
            BluetoothDevice dev = Tracker.loadDevice(this);
            if (dev != null) {
                if (dev.getAddress().equals(Tracker.getTrackerAddress(this))) {
                    if (!mBoundEnable) {
                        mTargetDevice = dev;
                    }
                    LogUtil.i(TAG, "[MSG]Tracker.loadDevice:" + dev.getAddress() + " mBoundEnable:" + mBoundEnable);
                } else {
                    LogUtil.i(TAG, "[MSG]Tracker.loadDevice:" + dev.getAddress() + "," + Tracker.getTrackerAddress(this));
                }
            }

        }

        mNeedScanConnect = true;
        if (mNeedScanConnect) {
            LogUtil.i(TAG, "mNeedScanConnect is true, SDK_INT="+Build.VERSION.SDK_INT+" , Build.DEVICE=" + Build.DEVICE + " mTargetDevice==null:" + (mTargetDevice == null));
            mTargetDevice = null;
        }

        // With a target, the candidate list gets that device and a connect is posted after 500 ms.
        // Without one, the scan service is started, and startScanService only does that when a
        // tracker is stored.
        if (mTargetDevice != null) {

            LogUtil.i(TAG, "mTargetDevice is not be null ,will go to connect...----------->");
            addBleCandidateList(new WearableDevice(mTargetDevice, 0));

            mHandler.sendEmptyMessageDelayed(MSG_DO_CONNECT, 500);
        } else {
            LogUtil.i(TAG, "[connectTime]Disconnect to scan time " + (System.currentTimeMillis() - mDisconnectedTime));
            mScanStartTime = System.currentTimeMillis();
            startScanService();
        }
    }

    /**
     * Starts BleScannerManager with the target address, but only when a tracker is stored.
     * Otherwise this call does nothing.
     */
    private void startScanService() {
        if (Tracker.hasTracker(this)) {
            LogUtil.d(TAG, "startScanService start to scan mDeviceAddress=" + mDeviceAddress);
            Intent intent = new Intent(this, BleScannerManager.class);
            intent.setAction(BleScannerManager.ACTION_TO_START_SCAN_DEVICE);
            intent.putExtra(BleScannerManager.EVENT_TARGET_DEVICE_ADDRESS, mDeviceAddress);
            this.startService(intent);
        }
    }

    /**
     * Stops the scan service. handleConnect calls this as soon as it picks a device, so scanning
     * does not run alongside the connect.
     */
    private void startStopScanService() {
        LogUtil.i(TAG, "startStopScanService start");
        Intent intent = new Intent(this, BleScannerManager.class);
        intent.setAction(BleScannerManager.ACTION_TO_STOP_SCAN_DEVICE);
        this.startService(intent);
    }

    /**
     * Connects to the chosen candidate. It first cancels every pending connect, reconnect,
     * timeout, check and idle message, so only one attempt is in flight.
     */
    private void handleConnect() {
        mHandler.removeMessages(MSG_DO_CONNECT);
        mHandler.removeMessages(MSG_DO_RECONNECT);

        mHandler.removeMessages(MSG_DO_CONNECTING_TIMEOUT);
        mHandler.removeMessages(MSG_CHECK_CONNECTING);
        mHandler.removeMessages(MSG_DO_IDLE);
        LogUtil.v(TAG, "====> handle connect");

        // Proceeds only when the state is above 0, below 458752 and not 196608. For example 65536
        // proceeds, while 196608 (a connect already issued), 0 and 1048576 return.
        if (!((mStatus.getState() != 196608) && (mStatus.getState() < 458752)
                && (mStatus.getState() > 0))) {
            LogUtil.v(TAG, "Handle connecting ( " + mStatus.toString() + " )");
            return;
        }

        // A link to a device other than the target is dropped before a new one is chosen.
        if (mDevice != null && mTargetDevice != mDevice) {
            mBleCmdManager.disconnect();
        }

        if (mDevice != null && mDevice == mTargetDevice) {
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 10);
            mHandler.sendMessage(msg);
        } else {
            // No candidates means there is nothing to connect to, so the state goes to idle 3.
            if (mBleCandidateList.size() == 0) {

                Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 3);
                mHandler.sendMessage(msg);

                return;
            }
            // Takes the first candidate, but prefers the one whose address matches mDeviceAddress.
            synchronized (mLockBleCandidateList) {
                mDevice = mBleCandidateList.get(0).getDevice();
                for (WearableDevice wearableDevice : mBleCandidateList) {
                    if (wearableDevice.getDevice().getAddress().equals(mDeviceAddress)) {
                        mDevice = wearableDevice.getDevice();
                        break;
                    }
                }
            }

            if (mDevice != null) {

                mStatus.setState(196608);

                LogUtil.i(TAG, "====> Connecting: " + mDevice.getAddress());
                startStopScanService();

                // Passed to BleCmdManager.connect as its third argument. It is true only when the
                // scan path is not forced, a tracker exists, and the device is either the target
                // or already has a bond.
                boolean flag = false;
                if (!mNeedScanConnect && Tracker.hasTracker(this)
                        && ((mTargetDevice != null && mDevice.equals(mTargetDevice))
                        || mDevice.getBondState() != BluetoothDevice.BOND_NONE)) {
                    flag = true;
                }
                boolean ret = mBleCmdManager.connect(getApplicationContext(), mDevice, flag);
                mConnectingTime = System.currentTimeMillis();
                LogUtil.i(TAG, "[connectTime]Found->Connecting:" + (mConnectingTime - mScanFoundTime));
                mHandler.removeMessages(MSG_DO_RECONNECT);
                mHandler.removeMessages(MSG_DO_CONNECTING_TIMEOUT);
                mHandler.removeMessages(MSG_POWER_AWAKE_RELEASE);
                mDoConnectingTime = SystemClock.elapsedRealtime();
                // If the connect is accepted, MSG_CHECK_CONNECTING comes after 20000 ms, with an
                // AlarmManager alarm in case the device sleeps. If it is refused, the
                // connecting-timeout path retries after 20000 ms. Both paths end the wake lock
                // after 60000 ms.
                if (ret) {
                    sendEmptyMessageDelayed(MSG_CHECK_CONNECTING, DO_CONNECTING_TIMEOUT);
                    sendAlarmManager(DO_CONNECTING_TIMEOUT);

                    LogUtil.i(TAG, "It will do MSG_CHECK_CONNECTING after " + DO_CONNECTING_TIMEOUT + " mConnectingCount=" + mConnectingCount);
                    sendEmptyMessageDelayed(MSG_POWER_AWAKE_RELEASE, 60000);
                } else {
                    sendEmptyMessageDelayed(MSG_DO_CONNECTING_TIMEOUT, DO_CONNECTING_TIMEOUT);
                    LogUtil.i(TAG, "It will do MSG_DO_CONNECTING_TIMEOUT after " + DO_CONNECTING_TIMEOUT);
                    sendEmptyMessageDelayed(MSG_POWER_AWAKE_RELEASE, 60000);
                }
            } else {
                Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 3);
                mHandler.sendMessage(msg);
                return;
            }
        }
    }

    /**
     * State 393216 covers enabling notifications; BleCmdManager reports completion through
     * onNotificationEnabled.
     */
    private void handleEnableNotification() {
        LogUtil.v(TAG, "====> handle enable notification");
        mHandler.removeMessages(MSG_DO_CONNECT);
        mStatus.setState(393216);
        mBleCmdManager.enableNotification();
    }

    /**
     * Runs DO_LOGIN_TIMEOUT after handleLogin when no login result has come, and acts only while
     * the state is still 655360 from that login.
     */
    private void handleLoginError() {
        if (mStatus.getState() == 655360) {
            mStatus.setState(589824);
            LogUtil.i(TAG, "====>handleLoginError");
            // mLoginTryCount is tested before it is increased, so counts 0 and 1 each get a retry
            // after 1000 ms. The third timeout instead goes to idle 5 and sets the flag that can
            // later restart Bluetooth.
            if (mLoginTryCount++ < LoginTryMax) {
                mHandler.removeMessages(MSG_DO_LOGIN);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DO_LOGIN), MSG_DO_IDLE_DELAY);
            } else {
                mNeedRestartBTCaseByLoginError = true;
                mHandler.removeMessages(MSG_DO_IDLE);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DO_IDLE, 5), MSG_DO_IDLE_DELAY);
            }
        }
    }

    /**
     * Does nothing before onCreate has made the handler. obj is cleared because MSG_DO_IDLE
     * handlers read obj as an Integer.
     */
    private void sendEmptyMessageDelayed(int messageType, long delayTime) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = messageType;
            msg.obj = null;
            mHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    /**
     * Starts a login over a fresh link. It sends the protocol-version command, then queues the
     * login command and arms a 20000 ms timeout.
     */
    private void handleLogin() {
        LogUtil.v(TAG, "====> handle login ,Status = " + mStatus.toString());
        // Refuses to log in before notifications are enabled (below 458752), or while a login or
        // bind is in progress or already done.
        if (mStatus.getState() < 458752
                || mStatus.getState() == 1048576 || mStatus.getState() == 655360
                || mStatus.getState() == 851968 || mStatus.getState() == 720896) {
            LogUtil.i(TAG, "handle login wrong state " + mStatus.getState());
            return;
        }
        userId = CloudURL.USER_ID();
        // Without a stored tracker, TASK_CREATE is broadcast only for device names that
        // BleCmdServiceManager.isMovebond accepts.
        sendAPKVersion();
        mBleCmdManager.setCheckVersionResult(true);
        if (!Tracker.hasTracker(this)) {
            String devName = mBleCmdManager.getDeviceName();
            if (BleCmdServiceManager.isMovebond(devName)) {
                Intent intent = new Intent(CoreService.TASK_CREATE);
                sendBroadcast(intent);
            }
        }
        mStatus.setState(655360);

        LogUtil.d(TAG, "mUserName :" + mUserName + " userId=" + userId + " Build.DEVICE=" + Build.DEVICE);


        // Runs later from handleSchedule, once both channels are idle.
        Runnable run = () -> {
            mBleCmdManager.bindLogin(userId, Build.DEVICE);
            showToast("request Login");
        };

        // If the link dropped first, the queue is null and the login command is lost. The timeout
        // below still fires, but handleLoginError ignores it unless the state is 655360.
        synchronized (mMutexCommand) {
            if (mCommandQueue != null)
                mCommandQueue.add(new CommandRunnable(run, 0));
        }
        sendEmptyMessage(MSG_DO_SCHEDULE);

        // If no login callback cancels this first, handleLoginError runs after 20000 ms.
        this.sendEmptyMessageDelayed(MSG_DO_LOGIN_ERROR, DO_LOGIN_TIMEOUT);
    }

    /**
     * The NFC variant of binding. It requires notifications to be enabled, sets 851968, and queues
     * a quick-bind request at priority 0. The result comes back through onBindQuickBindCallback.
     */
    private void handleQuickBinding() {
        LogUtil.v(TAG, "====> handle quick binding");
        if (mStatus.getState() < 458752) {
            LogUtil.v(TAG, "wrong state");
            return;
        }
        mStatus.setState(851968);

        Runnable run = () -> {
            mBleCmdManager.quickBindRequest(userId, BluetoothAdapter.getDefaultAdapter().getName());
            showToast("request NFC Bind");
        };

        if (mCommandQueue != null)
            mCommandQueue.add(new CommandRunnable(run, 0));
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    /**
     * Unbinds the current device. Without a stored tracker there is nothing to unbind: the service
     * stops if allowed, and otherwise resets.
     */
    private void handleUnbinding() {
        LogUtil.i(TAG, "disconnect current device: ====> handle unbinding go to remove track");
    
        if (!Tracker.hasTracker(this)) {
            mNeedStop = true;
            if (stopMySelf()) return;

            doReset(0);
            return;
        }
        
        // Saved so MSG_DO_REMOVE_BOUND can remove the system bond for this address later.
        mRemoveDevice = Tracker.getTrackerAddress(this);

        // The watch is told to unbind only when the state is 1048576 and BluetoothAdapter.enable()
        // returns true. Otherwise the bond is removed and the local bind data cleared at once.
        if (!((mStatus.getState() == 1048576) && BluetoothAdapter.getDefaultAdapter().enable())) {
            LogUtil.v(TAG, "wrong state");
            sendEmptyMessageDelayed(MSG_DO_REMOVE_BOUND, 0);
            doDisconnect(0);
            clearBindInfo();
            return;
        } else {
            // Whether the UNBIND command succeeds or fails, the bond is removed and the bind info
            // cleared. That work goes to the handler thread if it still runs, or happens directly
            // if it has ended.
            JRDCommandManager.getInstance().sendCommandToTarget(JRDCommand.CMDEnum.UNBIND, BleCommand.makeUnBindCommandBytes(userId, BluetoothAdapter.getDefaultAdapter().getName()), new JRDCommandManager.BlueToothCommonListener() {
                @Override
                public void onSuccess(long sid, byte[] data) {
                    LogUtil.i(TAG, "UNBIND onSuccess");

                    sendEmptyMessage(MSG_DO_REMOVE_BOUND);
                    // The looper thread ends in onDestroy, and messages sent after that would
                    // never be handled. In that case clearBindInfo runs right here.
                    if (mHandler != null && mHandler.getLooper() != null && mHandler.getLooper().getThread() != null
                            && mHandler.getLooper().getThread().getState() != Thread.State.TERMINATED) {
                        mHandler.removeMessages(MSG_DO_REMOVE_BIND_INFO);
                        mHandler.sendEmptyMessage(MSG_DO_REMOVE_BIND_INFO);
                    } else {
                        clearBindInfo();
                    }
                }

                @Override
                public void onFailure(long sid, int errCode) {
                    LogUtil.i(TAG, "UNBIND onFailure:" + errCode);

                    sendEmptyMessage(MSG_DO_REMOVE_BOUND);
                    if (mHandler != null && mHandler.getLooper() != null && mHandler.getLooper().getThread() != null
                            && mHandler.getLooper().getThread().getState() != Thread.State.TERMINATED) {
                        mHandler.removeMessages(MSG_DO_REMOVE_BIND_INFO);
                        mHandler.sendEmptyMessage(MSG_DO_REMOVE_BIND_INFO);
                    } else {
                        clearBindInfo();
                    }

                }
            });
            // Fallback if neither listener method is called within 8000 ms. clearBindInfo cancels
            // it when it runs first.
            mHandler.sendEmptyMessageDelayed(MSG_DO_REMOVE_BIND_INFO, 8000);
        }

    }
    /**
     * Clears all local bind data. It drops the tracker and ROM version, disconnects, removes the
     * bond after 500 ms, broadcasts delete success, and after 1000 ms stops scanning and stops the
     * service if allowed.
     */
    private void clearBindInfo() {
        // Cancels the 8000 ms fallback from handleUnbinding, so the bind data is cleared once.
        mHandler.removeMessages(MSG_DO_REMOVE_BIND_INFO);
        Tracker.setTracker(this.getApplicationContext(), "", "");
        SyncSettingsDataPreference.getInstance(this.getApplicationContext()).setRomVersion("");
        VersionUtil.setRomNeedUpdate(false);
        doDisconnect(0);
        sendEmptyMessageDelayed(MSG_DO_REMOVE_BOUND, 500);
        mNeedStop = true;
        Intent intent = new Intent("com.cyrero.movebond.models.moveband.renameactivity.delete_success");
        this.sendBroadcast(intent);
        // Deferred so the disconnect and bond removal posted above run before the service stops
        // itself.
        mHandler.postDelayed(() ->{
            startStopScanService();
            stopMySelf();
        }, 1000);
        Log.i("nfctest", "watch do unbind");
        try {
            Settings.System.putString(this.getContentResolver(), CONNECTED_WATCH_BT_MAC_ADDRESS, "");
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * Forgets the device like clearBindInfo does, but posts no bond removal and does not stop the
     * service itself.
     */
    private void handleOnlyDisconnect() {
        LogUtil.i(TAG, "disconnect current device: ====> handle Only Disconnect");
        if (!Tracker.hasTracker(this)) {
            mNeedStop = true;
            doReset(0);
        } else {
            // The address is kept in mRemoveDevice, but this path posts no MSG_DO_REMOVE_BOUND, so
            // any bond stays until another path removes it.
            mRemoveDevice = Tracker.getTrackerAddress(this);
            doDisconnect(0);
            Tracker.setTracker(this.getApplicationContext(),"","");
            SyncSettingsDataPreference.getInstance(this.getApplicationContext()).setRomVersion("");
            VersionUtil.setRomNeedUpdate(false);
            mNeedStop = true;
            startStopScanService();
            Log.i("nfctest", "watch do unbind");
            try {
                Settings.System.putString(this.getContentResolver(), CONNECTED_WATCH_BT_MAC_ADDRESS, "");
            } catch (Exception e) {
                LogUtil.w(TAG, "", e);
            }
        }
    }
    /**
     * Requests a normal bind. It refuses before notifications are enabled, while a bind is already
     * running (851968) and once logged in.
     */
    private void handleBinding() {
        LogUtil.i(TAG, "====> handle binding");
        if (mStatus.getState() < 458752 || mStatus.getState() == 851968
                || mStatus.getState() == 1048576) {
            LogUtil.v(TAG, "wrong state");
            return;
        }

        mStatus.setState(851968);

        LogUtil.d(TAG, "handleBinding mUserName:" + mUserName);
        // The listener only moves the state, to 917504 on success unless already 1048576, or to 7
        // on failure. The final result arrives through onBindBindCallback.
        mBleCmdManager.sendCommand(
                CommandKeyEnum.valueOf("BIND"),
                BleCommand.makeBindCommandValue(userId, BluetoothAdapter.getDefaultAdapter().getName()),
                new BleCmdManager.BlueToothCommonListener() {

                    @Override
                    public void onSuccess(long sid, byte[] data) {
                        if (mStatus.getState() != 1048576)
                            mStatus.setState(917504);
                    }

                    @Override
                    public void onFailure(long sid, int errCode) {
                        mStatus.setState(7);

                    }
                });
        showToast("request Bind");
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    /**
     * Removes the system bond of every bonded device whose address matches. Nothing happens if
     * none matches.
     */
    private void removeBond(String address){
        BluetoothManager manager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            if (address.equals(device.getAddress())){
                Log.d(TAG,"BluetoothBond: remove " + device.getName() + " " + device.getAddress() );
                removeBond(device);
            }
        }
    }
    /**
     * removeBond is not part of the public BluetoothDevice API, so it is called through
     * reflection. Any failure is printed and ignored.
     */
    private void removeBond(BluetoothDevice device) {

        try {
            LogUtil.i(TAG, "removeBond "+device.getAddress());
            Method m = device.getClass().getMethod("removeBond");
            m.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves the link to an idle or terminal state and decides whether to reconnect. reason is the
     * new state, and the value of reason picks the branch. Repeated requests for the current state
     * return at once.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleIdle(int reason) {
        mHandler.removeMessages(MSG_DO_IDLE);
        if (!this.mBleSupported) {
            return;
        }
        LogUtil.i(TAG, "========================" + "> handle idle reason: " + BleCmdServiceManager.stateToString(reason));


        if (mStatus.getState() == reason) {
            return;
        }


        // Reaching 1048576 is the login or bind success path. It resets the reconnect counter,
        // runs onLoginSuccess, and adopts BleCmdManager's device as the remembered address and
        // target.
        if (reason == 1048576) {


            mReconnectCount = 0;
            onLoginSuccess();
            mDevice = mBleCmdManager.getDevice();
            if (mDevice != null) {
                mDeviceAddress = mDevice.getAddress();
                mTargetDevice = mDevice;
                try {
                    if (Build.VERSION.SDK_INT > 18 && mBoundEnable && mDevice.getBondState() == BluetoothDevice.BOND_NONE
                            && BleCmdServiceManager.isMovebond(mBleCmdManager.getDeviceName())) {
                        if(mBoundEnable){}
                        LogUtil.i(TAG, "BluetoothBond createBond");
                    } else {
                        LogUtil.i(TAG, "BluetoothBond createBond not run ,because mBoundEnable=" + mBoundEnable
                                + "," + mDevice.getBondState() + ", SDK_INT="+Build.VERSION.SDK_INT
                                + " , Build.DEVICE=" + Build.DEVICE);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "", e);
                }
            }
        } else {

            // Every other reason takes the link down: both channels are marked busy so
            // handleSchedule stops, and pending connect and reconnect messages are dropped.
            setCommandChannelBusy("handleIdle");
            mCharChannelBusy = true;
            stopAll();

            mHandler.removeMessages(MSG_DO_RECONNECT);
            mHandler.removeMessages(MSG_DO_CONNECT);
            // Runs each queued command once, in priority order, then nulls both queues. This
            // happens on a separate thread so the handler thread is not blocked. The queues stay
            // null until the next onNotificationEnabled.
            new Thread() {

                @Override
                public void run() {
                    try {
                        runAllCommandRunnable();
                        clearQueue();
                    } catch (Exception e) {
                        LogUtil.w(TAG, "", e);
                    }
                }
            }.start();

            mTargetDevice = null;

            // Leaving a logged-in link: logs the connection timing, records the disconnect time
            // that later reconnect decisions use, and resets both failure counters.
            if (mStatus.getState() == 1048576) {
                long currentTime = System.currentTimeMillis();
                LogUtil.i(TAG, "[connectTime]Disconnected, keep connected :" + (currentTime - mConnectLoginTime));
                showConnectTime();
    
                mDisconnectedTime = currentTime;
                mConnectionFail = 0;
                mConnectionError = 0;
            }
            // Reason 10 is the drop of a logged-in link. With auto-reconnect on, the state is set
            // to 1 and a reconnect follows in DO_RECONNECT_DELAY (2000 ms). The early return keeps
            // the state at 1 instead of 10.
            if (reason == 10) {
                if (mShouldAutoReconnect) {

                    mStatus.setState(1);

                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DO_RECONNECT), DO_RECONNECT_DELAY);
                    return;
                } else {
                    LogUtil.i(TAG, "mShouldAutoReconnect is " + mShouldAutoReconnect);
                }
            } else {
                LogUtil.i(TAG, "handleIdle:" + reason + " " + mShouldAutoReconnect);
                // Reason 5 is a failed connect or login. It always turns auto-reconnect on, and
                // the branches below choose how and when to reconnect.
                if (5 == reason) {
                    LogUtil.i(TAG, "[connectTime]Disconnected by " + mStatus.toString() + " " + (System.currentTimeMillis() - mConnectingTime) + " mShouldAutoReconnect=" + mShouldAutoReconnect);
                    mShouldAutoReconnect = true;
                    if (mShouldAutoReconnect) {
                        // The counter moves only while the login-error flag is set. Bluetooth
                        // restarts on the 12th such pass, when the count goes from 11 to 12.
                        // Failing that, a link stuck between 196608 and 1048576, with more than 10
                        // failures and more than three minutes since the last disconnect, waits
                        // 5000 ms. Any other case waits 1000 ms.
                        if (mNeedRestartBTCaseByLoginError && mReconnectCount++ > RETRY_MAX) {
                            mNeedRestartBTCaseByLoginError = false;
                            LogUtil.i(TAG, "do BT disable reconnect > RETRY_MAX");
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TURN_OFF_BT_SWITCH), DO_BT_OFF_DELAY);
                            mReconnectCount = 0;
                        } else if (mStatus.getState() >= 196608 && mStatus.getState() < 1048576 && (mConnectionFail > 10 || mConnectionError > 10)
                                && (System.currentTimeMillis()-mDisconnectedTime)> 3 * 60 * 1000) {
                            doReconnect(5000);
                        } else {
                            doReconnect(DO_IDLE_DELAY * 2);
                        }
                    }
                } else if (7 == reason) {
                    // Reason 7, a failed bind, turns auto-reconnect off. Reason 2 re-fetches the
                    // adapter and turns it on.
                    mShouldAutoReconnect = false;
                } else if (2 == reason) {
                    getBluetoothAdapter();
                    mShouldAutoReconnect = true;
                }
                // With no reconnect planned and no tracker stored, stopMySelf may stop the service
                // later.
                if (!mShouldAutoReconnect && !Tracker.hasTracker(this)) {
                    mNeedStop = true;
                }
            }
        }
        // The BLE-unsupported state of -1 freezes StateManage, so this has no effect then.
        mStatus.setState(reason);
    }

    /**
     * Logs one line of phase durations in ms: disconnect to scan, scan to found, found to
     * connecting, connecting to connected, connected to services, services to login, connecting to
     * login, and time since login. For example, connecting at 1000 and connected at 1800 shows
     * 800. It only acts while mScanStartTime is set.
     */
    private void showConnectTime() {
        if (mScanStartTime > 0) {
            String data = String.format(TimeUtil.getDateTime(mScanStartTime) + " %d  %d  %d  %d  %d  %d  %d  %d ",
                    (mScanStartTime - mDisconnectedTime), (mScanFoundTime - mScanStartTime), (mConnectingTime - mScanFoundTime),
                    (mConnectedTime - mConnectingTime), (mConnectFoundServicesTime - mConnectedTime),
                    (mConnectLoginTime - mConnectFoundServicesTime),(mConnectLoginTime - mConnectingTime) ,
                    (long)(System.currentTimeMillis() -mConnectLoginTime));
            mScanStartTime =0;
            mScanFoundTime =0;
            mConnectingTime =0;
            mConnectedTime =0;
            mConnectFoundServicesTime=0;
            mConnectLoginTime=0;
            LogUtil.v(TAG, "[connectTime]" + data);
        }
    }


    /**
     * Runs at most one command per call. A resend comes first, then either ack commands only or
     * the highest-priority command. The link must be connected, both channels idle, and
     * BleCmdManager ready to send.
     */
    private void handleSchedule() {
        boolean runSchedule = true;
        if (!BleCmdServiceManager.isConnect(mStatus.getState())) {
            LogUtil.v(TAG, "handleScheduleLocked:" + mStatus.toString());
            runSchedule = false;
        }
        // While a channel is busy, the schedule retries after 5000 ms. Each busy channel also gets
        // a timeout (5000 ms for commands, 3000 ms for characteristics), so a missing idle
        // callback cannot stall the queue for good.
        if (mCommandChannelBusy || mCharChannelBusy) {
            if (!mHandler.hasMessages(MSG_DO_SCHEDULE)) {
                sendEmptyMessageDelayed(MSG_DO_SCHEDULE, DO_TASK_INTERVAL);
            }
            if (mCommandChannelBusy) {
                if (!mHandler.hasMessages(MSG_COMMAND_QUEUE_TIMEOUT)) {
                    sendEmptyMessageDelayed(MSG_COMMAND_QUEUE_TIMEOUT, DO_TASK_INTERVAL);
                }
            }
            if (mCharChannelBusy) {
                if (!mHandler.hasMessages(MSG_CHAR_TASK_TIMEOUT)) {
                    sendEmptyMessageDelayed(MSG_CHAR_TASK_TIMEOUT, DO_CHAR_TASK_INTERVAL);
                }
            }
            LogUtil.v(TAG, "ChannelBusy " + mCommandChannelBusy + "," + mCharChannelBusy);
            runSchedule = false;
        }
        if (!mBleCmdManager.isCanSend()) {
            runSchedule = false;
        }

        // When nothing can run, the three-minute watchdog is armed once. Running a command cancels
        // it.
        if (!runSchedule) {
            if (!mHandler.hasMessages(MSG_CHECK_SCHEDULE)) {
                sendEmptyMessageDelayed(MSG_CHECK_SCHEDULE, (MSG_DO_CHECK_SCHEDULE_INTERVAL));
            }
        } else {
            if (mHandler.hasMessages(MSG_CHECK_SCHEDULE)) {
                mHandler.removeMessages(MSG_CHECK_SCHEDULE);
            }
            // all channels are idle

            try {
                // Resends take priority: the oldest waiting sid is taken from the resend deque
                // under its lock, and the packet is sent again.
                if (RESEND_ENABLE) {
                    LogUtil.v(TAG, "handleSchedule RESEND_ENABLE :true");
                    Integer sid = null;
                    synchronized (mMutexReSend) {
                        if (mCommandReSendQueue != null && !mCommandReSendQueue.isEmpty()) {
                            sid = mCommandReSendQueue.pollFirst();// pop
                        }
                    }
                    if (sid != null && mBleCmdManager.doResendPkt(sid)) {
                        sendEmptyMessageDelayed(MSG_COMMAND_QUEUE_TIMEOUT, DO_TASK_INTERVAL);
                        mResendCount++;
                        // mTryResendCount is tested before it is increased, so counts 0 to 31
                        // pass. On the pass where the count is 31, onError is raised, the restart
                        // flag is set and the count goes back to 0. setBtOk also resets it.
                        if (mTryResendCount++ > RESEND_MAX) {
                            onError("retry send > RESEND_MAX " + RESEND_MAX,mStatus.getState());
                            mNeedRestartBTCaseByReTrySend = true;
                            mTryResendCount = 0;
                        } else {
                            LogUtil.i(TAG, "[SpeedTrace]" + TAG_RESEND + "------------------------------------------------>>>" + "do ResendPkt " + String.format("sid = 0x%x", sid) + " ,mResendCount="
                                    + mResendCount + " ,mTryResendCount=" + mTryResendCount + ",mCommandReSendQueue.size() :" + mCommandReSendQueue.size());

                            showToast(TAG_RESEND + String.format("resend Pkt: sid = 0x%x", sid));

                            mBleCmdManager.resetCalcSpeedTime();
                        }

                    } else {
                        
                        // While BleCmdManager waits on a resend, only TYPE_ACK commands may go
                        // out. Other commands stay queued until it no longer needs a resend.
                        if (mBleCmdManager.isNeedResend()) {
                            LogUtil.v(TAG, TAG_RESEND + "isNeedResend!");
                            if (mBleCmdManager.isCanSend()) {
                                LogUtil.v(TAG, "check ack!");
                                CommandRunnable Command = null;
                                synchronized (mMutexCommand) {
                                    if (mCommandQueue != null && !mCommandQueue.isEmpty()) {
                                        LogUtil.v(TAG, "poll ack mCommandQueue");
                                        Command = pollAckFirst();
                                        LogUtil.v(TAG, "mCommandQueue remain Items: " + mCommandQueue.size());
                                    }
                                }
                                if (Command != null) {
                                    sendEmptyMessageDelayed(MSG_COMMAND_QUEUE_TIMEOUT, DO_TASK_INTERVAL);
                                    setCommandChannelBusy("do mCommandQueue " + Command.getType());
                                    Command.run();
                                    LogUtil.v(TAG, "do ack  mCommandQueue priority:" + Command.priority + "," + Command.getType());
                                }
                            }

                        } else {
                            LogUtil.v(TAG, "send command handleSchedule RESEND_ENABLE :true");
                            CommandRunnable Command = null;
                            synchronized (mMutexCommand) {
                                if (mCommandQueue != null && !mCommandQueue.isEmpty()) {
                                    LogUtil.v(TAG, "poll mCommandQueue");
                                    Command = pollFirst();
                                    LogUtil.v(TAG, "mCommandQueue remain Items: " + mCommandQueue.size());
                                }
                            }
                            if (Command != null) {
                                sendEmptyMessageDelayed(MSG_COMMAND_QUEUE_TIMEOUT, DO_TASK_INTERVAL);
                                setCommandChannelBusy("do mCommandQueue " + Command.mType);
                                Command.run();
                                LogUtil.v(TAG, "do mCommandQueue priority:" + Command.priority + "," + Command.getType());
                            }
                        }
                    }
                }
             } catch (Exception e) {
                // An exception posts the schedule again at once, so the queue keeps moving.
                LogUtil.w(TAG, "handleScheduleLocked Exception:", e);
                sendEmptyMessage(MSG_DO_SCHEDULE);
            }

        }

    }

    /**
     * Takes the highest-priority ack command, or null if none is queued.
     */
    private CommandRunnable pollAckFirst() {
        return pollFirstByType(CommandRunnable.TYPE_ACK);
    }

    private CommandRunnable pollFirst() {
        return pollFirstByType(CommandRunnable.TYPE_ALL);
    }

    // Removes and returns the queued command with the highest priority; TYPE_ACK only looks at ack commands
    private CommandRunnable pollFirstByType(int type) {
        // The caller must hold mMutexCommand. Ties go to the earliest queued command, because only
        // a strictly higher priority replaces the current best: priorities 0, 2, 2 return index 1.
        // A command must have priority 0 or more to be picked.
        if (mCommandQueue == null) {
            return null;
        }
        int maxPriority = -1;
        int maxPriorityIndex = -1;
        for (int i = 0; i < mCommandQueue.size(); i++) {
            CommandRunnable runnable = mCommandQueue.get(i);
            if (type == CommandRunnable.TYPE_ACK && runnable.getType() != CommandRunnable.TYPE_ACK) {
                continue;
            }
            if (maxPriority < runnable.priority) {
                maxPriority = runnable.priority;
                maxPriorityIndex = i;
            }
        }
        if (maxPriorityIndex >= 0) {
            return mCommandQueue.remove(maxPriorityIndex);
        }
        return null;
    }

    /**
     * Holds the single connection state. dirty makes sure clients and the app hear about a state
     * only when it changes.
     */
    class StateManage {

        private int mState = 0;
        private boolean dirty = false;
        private Object mLock = new Object();

        /**
         * Once the state is -1, set by onCreate when BLE is unsupported, no later value is stored.
         * broadcast runs while mLock is held, so client callbacks are made synchronously inside
         * any setState call.
         */
        public void setState(int state) {
            synchronized (mLock) {
                LogUtil.d(TAG, "change mState to " + BleCmdServiceManager.stateToString(state) + " from " + BleCmdServiceManager.stateToString(mState));
                if (-1 != mState) {
                    if (mState != state) {
                        dirty = true;
                    }
                    mState = state;
                }
                showToast("state = " + toString());
                broadcast();
            }
        }

        /**
         * Returns 0 whenever the adapter is disabled, or absent (getDefaultAdapter returns null,
         * and the resulting NullPointerException is caught). Callers therefore see 0, not the
         * stored state, while Bluetooth is off; for example, a stored 1048576 reads as 0.
         */
        public int getState() {
            try {
                if(BluetoothAdapter.getDefaultAdapter().isEnabled()){
                int transferState = mState;
                if(transferState > 16){
                    transferState = transferState >> 16;
                }
                Log.v(TAG, "getState BleCmdServiceManager mState :" + mState + " -- transferState >> 16 : " + transferState);
                return mState;
                }
            }catch (NullPointerException npt) {
                Log.w(TAG, "", npt);
            }
            Log.v(TAG, "getState BleCmdServiceManager STATE_INVALID :0");
            return 0;
        }

        /**
         * Clears dirty after sending, so repeated calls with the same state send nothing more.
         */
        public void broadcast() {
            if (dirty) {
                broadcastCurrentStatus(mState);
                dirty = false;
            }
        }

        @Override
        public String toString() {
            return BleCmdServiceManager.stateToString(mState);
        }

    }

    /**
     * A queued command with a priority and a type. The two-argument constructor gives
     * TYPE_DEFAULT, which pollFirst returns but pollAckFirst skips.
     */
    static class CommandRunnable implements Runnable {

        private Runnable runnable;
        private int priority = 0;
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_ACK = 1;
        public static final int TYPE_CMD = 2;
        public static final int TYPE_ALL = 3;
        private int mType = TYPE_DEFAULT;
        private long afterTime;
        private long beforeTime;

        CommandRunnable(Runnable run, int p) {
            runnable = run;
            priority = p;
            mType = TYPE_DEFAULT;
        }

        /**
         * An ack is raised one priority level, so it beats a non-ack queued at the same requested
         * priority. For example, p=3 with TYPE_ACK is stored as 4.
         */
        CommandRunnable(Runnable run, int p, int t) {
            runnable = run;
            if (TYPE_ACK == t) priority = p + 1;
            else priority = p;
            mType = t;
        }

        public int getType() {
            return mType;
        }

        /**
         * Shared by all instances, so the first log in run shows the time since the previous
         * command started, whatever command that was.
         */
        private static long runTime;
        private long appendTime = System.currentTimeMillis();

        /**
         * Logs how long the command waited in the queue (beforeTime minus appendTime) and how long
         * it ran (afterTime minus beforeTime).
         */
        @Override
        public void run() {
            if (runnable != null) {

                beforeTime = System.currentTimeMillis();
                runnable.run();
                afterTime = System.currentTimeMillis();
                LogUtil.v(TAG, "CommandRunnable: " + mType + ", " + (System.currentTimeMillis() - runTime));
                LogUtil.v(TAG, "appendTime:" + appendTime + " ;append  to start run() delta time = " + (beforeTime - appendTime));
                LogUtil.v(TAG, "beforeTime:" + beforeTime + " afterTime:" + afterTime + " Run() delta time = " + (afterTime - beforeTime));
                runTime = beforeTime;
            }
        }

    }

    /**
     * Turns system and app broadcasts into state changes and handler messages. With no handler
     * given to registerReceiver, onReceive runs on the main thread.
     */
    class Receiver extends BroadcastReceiver {

        Context mContext;

        public Receiver(Context context) {
            mContext = context;
        }

        /**
         * Each call adds one more filter to the same receiver. unregisterReceiver in onDestroy
         * removes all of them at once.
         */
        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            // From Android 13 on the receiver is not exported, so it only gets broadcasts from
            // this app and protected system broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // the system's own actions come without the app's permission
                mContext.registerReceiver(this, filter, action.startsWith("android.") ? null : Constants.PERMISSION_APP_BROADCAST, null);
            }
        }

        private String getStateString(int state) {
            String ret = String.valueOf(state);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    ret = "STATE_OFF";
                    break;
                case BluetoothAdapter.STATE_ON:
                    ret = "STATE_ON";
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    ret = "STATE_TURNING_OFF";
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    ret = "STATE_TURNING_ON";
                    break;
            }
            return ret;
        }

        /**
         * Sorts each broadcast by its action. An exception, including one from an intent with no
         * action, is logged and the broadcast is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            try {
                action = intent.getAction();
                LogUtil.i(TAG, "[BLECommand]onReceive action:" + action);
                // Adapter on: rediscover after 500 ms. Off: drop the GATT state and stop scanning.
                // Turning off: just disconnect.
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    BluetoothAdapter myAdapter = BluetoothAdapter.getDefaultAdapter();
                    int state = myAdapter.getState();
                    LogUtil.i(TAG, "BluetoothAdapter getState:" + getStateString(state));
                    if (state == BluetoothAdapter.STATE_ON) {
                        doReconnect(500);
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        disconnectAndClearGatt();
                    }else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                        mBleCmdManager.disconnect();
                    }
                } else if (action.equals(BluetoothState.ACTION_BLE_CONNECT_COMMAND)) {
                    handleConnectCommandIntent(intent);
                } else if (BluetoothState.ACTION_BLE_CONNECT_READ_RSSI.equals(action)) {
                    mBleCmdManager.readRssi();
                } else if (BluetoothState.ACTION_ACTIVITY_BACKGROUND.equals(action)
                        || Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    if(AppManager.isAppInResumeStatus()) {
                        AppManager.setAppInResumeStatus(false);
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

                    // Screen off marks the app as no longer in the foreground and checks the speed
                    // mode at once. A connected link at non-normal speed keeps the device awake
                    // for 900 s during an OTA and 120 s otherwise.
                    if(AppManager.isAppInResumeStatus()) {
                        AppManager.setAppInResumeStatus(false);
                    }
                    mScreenState = OFF;
                    mHandler.removeMessages(MSG_DO_CHECK_BLE_SPEED_MODE);
                    sendEmptyMessage(MSG_DO_CHECK_BLE_SPEED_MODE);
                    if (BleCmdServiceManager.isConnect(mStatus.getState()) && mCurrentBleSpeed != NORMAL_SPEED) {
                        if (getOtaRunState()) {
                            powerWakeLockAcquire(900);
                        } else {
                            powerWakeLockAcquire(120);
                        }
                    } else {
                        LogUtil.i(TAG, "[SpeedMode] ,BT mStatus=" + mStatus.toString());
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(action) || BluetoothState.ACTION_ALARM_TIMER.equals(action)) {

                    // An alarm from sendAlarmManager holds a 10 s wake lock. Screen on and the
                    // alarm then share the same checks on the current state.
                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        mScreenState = ON;
                    } else if (BluetoothState.ACTION_ALARM_TIMER.equals(action)) {
                        powerWakeLockAcquire(10);
                    }
                    // When logged in and higher speed is still wanted, the speed drop is cancelled
                    // and rechecked in 30000 ms. While a connect is outstanding (196608), an
                    // immediate reconnect is tried if still stuck after 8000 ms. Below that, the
                    // reconnect comes after 500 ms.
                    if (mStatus.getState() == 1048576) {
                        if (!checkShouldGoToNormalSpeed()) {
                            mHandler.removeMessages(MSG_CHANGE_SPEED_NORMAL);
                            sendEmptyMessageDelayed(MSG_DO_CHECK_BLE_SPEED_MODE, DO_BT_OFF_DELAY * 30);
                        }
                    } else if (mStatus.getState() == 196608) {
                        mHandler.removeMessages(MSG_DO_RECONNECT_NOW);
                        mHandler.sendEmptyMessageDelayed(MSG_DO_RECONNECT_NOW, 8000);
                    } else if(mStatus.getState() < 196608) {
                        mHandler.removeMessages(MSG_DO_RECONNECT_NOW);
                        mHandler.sendEmptyMessageDelayed(MSG_DO_RECONNECT_NOW, 500);
                    }
                } else if (BluetoothState.ACTION_BLE_HIGH_SPEED.equals(action)) {
                    mHandler.removeMessages(MSG_CHANGE_SPEED_NORMAL);
                    sendEmptyMessage(MSG_CHANGE_SPEED_HIGH);

                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) || BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                } else if ("com.cyrero.movebond.smartings.data.app.run.status.CHANGE".equals(action)) {
                    // Back in the foreground, the app gets the same treatment as screen on, and
                    // the connecting counter resets. In the background the speed check runs in
                    // 5000 ms, which is DO_DISCOVERY_TIMEOUT / 18.
                    boolean isAppResume = AppManager.isAppInResumeStatus();
                    LogUtil.d(TAG, "ACTION_APP_RUN_STATUS_CHANGE isAppResume=" + isAppResume);
                    if (isAppResume) {
                        int status = mStatus.getState();
                        mConnectingCount = 0;
                        LogUtil.d(TAG, "ACTION_APP_RUN_STATUS_CHANGE status=" + status);
                        if (mStatus.getState() == 1048576) {
                            mHandler.removeMessages(MSG_DO_CHECK_BLE_SPEED_MODE);
                            sendEmptyMessage(MSG_DO_CHECK_BLE_SPEED_MODE);
                        } else
                        if(mStatus.getState() == 196608){
                            mHandler.removeMessages(MSG_DO_RECONNECT_NOW);
                            mHandler.sendEmptyMessageDelayed(MSG_DO_RECONNECT_NOW, 8000);
                        }else
                        if(mStatus.getState() < 196608) {
                            mHandler.removeMessages(MSG_DO_RECONNECT_NOW);
                            mHandler.sendEmptyMessageDelayed(MSG_DO_RECONNECT_NOW, 500);
                        }
                    } else {
                        mHandler.removeMessages(MSG_DO_CHECK_BLE_SPEED_MODE);
                        sendEmptyMessageDelayed(MSG_DO_CHECK_BLE_SPEED_MODE, DO_DISCOVERY_TIMEOUT / 18);
                    }
                } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                    LogUtil.d(TAG, "ACTION_SHUTDOWN go to disconnect gatt==============>");
                    disconnectAndClearGatt();
                } else if (action.equals(Constants.INTENT_ACTION_WRITE_TOKEN)) {
                    writeToken();

                } else if (action.equals(Constants.INTENT_ACTION_DEBUG_TEST)) {
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }

        }
    }

    /**
     * One device seen by a scan or named by a command, with its RSSI and when it was last seen.
     */
    private class WearableDevice implements Comparable<WearableDevice> {
        private BluetoothDevice mDevice;
        private int mRssi;
        private String deviceName;
        long updateTime;
        /**
         * An entry counts as gone 16000 ms after it was created or last updated.
         */
        final int GONE_TIME = 16000;

        public WearableDevice(BluetoothDevice device, int rssi) {
            mDevice = device;
            mRssi = rssi;
            deviceName = device.getName();
            updateTime = System.currentTimeMillis();
        }

        public void update(BluetoothDevice device, int rssi) {
            mDevice = device;
            mRssi = rssi;
            deviceName = device.getName();
            updateTime = System.currentTimeMillis();
        }

        /**
         * Entries made by handleConnectCommandIntent are brand new, so they always pass the
         * not-gone check there.
         */
        public boolean isGone() {
            return GONE_TIME < (System.currentTimeMillis() - updateTime);
        }

        public BluetoothDevice getDevice() {
            return mDevice;
        }

        public int getRssi() {
            return mRssi;
        }

        public String getName() {
            return deviceName;
        }

        @Override
        public String toString() {
            String str = "DEV name: " + mDevice.getName() + ", address: " + mDevice.getAddress() + ", RSSI: " + mRssi;
            return "" + str;
        }

        /**
         * Orders by RSSI, strongest first. For -50 against -70 the result is -70 - (-50) = -20, so
         * the -50 device sorts first.
         */
        @Override
        public int compareTo(WearableDevice o) {
            return o.getRssi() - this.mRssi;
        }

    }

    /**
     * Sets up the service. It checks BLE support, picks device-specific options, starts both
     * handler threads, wires BleCmdManager, registers the receiver, and only then marks the
     * service as created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "BleCmdService onCreate()  ApkVersion:" + VersionUtil.getApkVersionName(this) + " myPid:" + android.os.Process.myPid() + " ,SDK_INT:" + Build.VERSION.SDK_INT);
        // The BLE feature check runs only above API 17. Failing it keeps every later message
        // handler from doing anything.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
                && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            LogUtil.w(TAG, "ble_not_supported,hasSystemFeature="+getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
            mBleSupported = false;
        }

        // Build.DEVICE names containing these strings get a packet length of 400.
        if (Build.DEVICE.contains("hw") || Build.DEVICE.contains("t0ltetmo")) {
            BleCommand.setPktLength(400);
        }
        initDeviceConnectType();
        // Bonding starts enabled on Lollipop and later. The include list can turn it on, then the
        // exclude list can turn it off, so an exclusion always wins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBoundEnable = true;
        }

        for (String NEED_BOUND_SPNAME : BleCmdServiceManager.NEED_BOUND_SP_NAMES) {
            if(Build.DEVICE.contains(NEED_BOUND_SPNAME)){
                mBoundEnable = true;
            }
        }

        for (String NOT_BOUND_SPNAME : BleCmdServiceManager.NOT_BOUND_SP_NAMES) {
            if(Build.DEVICE.contains(NOT_BOUND_SPNAME)){
                mBoundEnable = false;
            }
        }

        // A partial wake lock acquired without a timeout. MSG_POWER_AWAKE_RELEASE releases it.
        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        thread = new HandlerThread("ble-Hand");
        thread.start();

        threadTask = new HandlerThread("taskHand");
        threadTask.start();
        mHandler = new BleHandler(thread.getLooper());
        mTaskHandler = new BleTaskHandler(threadTask.getLooper());

        // Handlers exist before any state change. If getting the adapter fails, the service is
        // marked unsupported and the state is set to -1, which StateManage then never leaves.
        mStatus.setState(0);

        if (mBleSupported) {
            try {
                getBluetoothAdapter();
                if (Tracker.hasTracker(this)) {
                    Intent intent = new Intent(CoreService.TASK_CREATE);
                    this.sendBroadcast(intent);
                }
             } catch (Exception e) {
                LogUtil.w(TAG, e.toString(), e);
                mBleSupported = false;
            }
        }
        if (!mBleSupported) {
            mStatus.setState(-1);
        }
        initReceiver();

        this.sendBroadcast(new Intent(BluetoothState.ACTION_ST_SERVICE_ONCREATE));
        isCreate = true;
    }

    /**
     * mNeedScanConnect is true when Build.DEVICE contains any of BleCmdServiceManager's scan
     * names; the first match decides.
     */
    private void initDeviceConnectType() {
        LogUtil.d(TAG, "Build.DEVICE=" + Build.DEVICE);
        for (String SCAN_SP_NAME : BleCmdServiceManager.SCAN_SP_NAMES) {
            if(Build.DEVICE.contains(SCAN_SP_NAME)) {
                mNeedScanConnect = true;
                return;
            }
        }
        mNeedScanConnect = false;
    }

    /**
     * Clears isCreate first so callers stop treating the service as active. The receiver is
     * unregistered before the threads quit, and quit discards any pending messages, including
     * queued reconnects.
     */
    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "BleCmdService onDestroy");
        isCreate = false;
        cancelAlarmManager();
        stopForeground(true);
        removeNotification(FOREGROUND_NOTIFICATION);

        Intent intent = new Intent(CoreService.TASK_DESTROY);
        this.sendBroadcast(intent);
        mStatus.setState(0);
        // The receiver is unregistered before the handler threads quit, so no broadcast handled
        // from here on can post to a looper that has already stopped.
        this.unregisterReceiver(mReceiver);
        thread.quit();
        threadTask.quit();
        if (mBleCmdManager != null && mBleCmdManager.destroy(this)) {
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            LogUtil.i(TAG, "mWakeLock.release()");
        }
        this.sendBroadcast(new Intent(BluetoothState.ACTION_ST_SERVICE_ONDESTORY));
        FotaManager.getInstance().stopDownload();

        super.onDestroy();
    }


    /**
     * START_STICKY lets the system restart the service with a null intent, which skips the
     * reconnect below. An unsupported device is not restarted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "====> on start cmd: " + intent + " flags:" + flags + " startId:" + startId);
        mStartId = startId;
        if (!mBleSupported) {
            return Service.START_NOT_STICKY;
        }
        if (intent != null) {
            int reason = intent.getIntExtra("reason", 0);
            LogUtil.i(TAG, "onStartCommand reason:" + reason);
            // A missing reason reads as 0. Reasons 0, 1 and 3 reconnect after 5000 ms, but only if
            // nothing has moved the state from 0 by then.
            if (reason == 0 || reason == 1 || reason == 3) {
                mHandler.postDelayed(() -> {
                    if (mStatus.getState() == 0) {
                        doReconnect(0);
                    } else {
                        LogUtil.i(TAG, "onStartCommand not doReconnect because mStatus=" + mStatus.toString());
                    }
                }, 5000);
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Also registers this service as BleCmdManager's callback, which is why reset paths call it
     * again. clearBluetoothAdapter only drops mBluetoothManager, which handleDiscovery fetches
     * again when needed.
     */
    private void getBluetoothAdapter() {
        mBluetoothManager = (BluetoothManager) this.getSystemService(BLUETOOTH_SERVICE);
        mBleCmdManager = BleCmdManager.getBleCmdManager();
        mBleCmdManager.setGattCallbacks(this);
    }

    private void clearBluetoothAdapter() {
        mBluetoothManager = null;
    }

    /**
     * Sets state 65536 at once, then plans a fresh discovery. With a tracker the stored address is
     * used; without one, only a remembered address with auto-reconnect on is used.
     */
    private void doReconnect(int delayTime) {
        LogUtil.i(TAG, "doReconnect ----------------------------------->start delay=" + delayTime);
        mStatus.setState(65536);
        if (Tracker.hasTracker(this.getApplicationContext())) {
            // Delays over a minute use an alarm with a 10 s wake lock, and no discovery is posted
            // here. The ACTION_ALARM_TIMER broadcast later drives the next step through Receiver.
            if (delayTime > 60000) {
                powerWakeLockAcquire(10);
                sendAlarmManager(delayTime);
                LogUtil.i(TAG, "doReconnect > 1 min ,so use AlarmManager to connect delay=" + delayTime);
            } else {
                // The wake lock covers the delay plus 60 s; for example, 5000 gives 65 s. The
                // reset runs halfway, at 2500, and turns auto-reconnect off. The discovery posted
                // at the full delay turns it back on through DISCOVERY_AUTO.
                powerWakeLockAcquire((int) (delayTime / 1000) + 60);
                doReset(delayTime / 2);
                mHandler.postDelayed(() -> {
                    Bundle args = new Bundle();
                    args.putString(DISCOVERY_ADDRESS, Tracker.getTrackerAddress(this.getApplicationContext()));
                    args.putString(DISCOVERY_NAME, Tracker.getLoginName(this.getApplicationContext()));
                    args.putBoolean(DISCOVERY_AUTO, true);
                    args.putBoolean(DISCOVERY_AUTO_CONNECT, true);

                    Message msg = mHandler.obtainMessage(MSG_DO_DISCOVERY, args);
                    mHandler.sendMessageDelayed(msg, DO_DISCOVERY_DELAY);
                }, delayTime);
            }
        } else {
            // Without a tracker, discovery is immediate and keeps the 90000 ms scan time.
            LogUtil.i(TAG, "hasTracker none " + mShouldAutoReconnect + " " + mDeviceAddress);
            if (mShouldAutoReconnect && !TextUtils.isEmpty(mDeviceAddress)) {

                Bundle args = new Bundle();
                args.putString(DISCOVERY_ADDRESS, mDeviceAddress);
                args.putString(DISCOVERY_NAME, mUserName);
                args.putBoolean(DISCOVERY_AUTO, true);
                args.putInt(DISCOVERY_TIMEOUT, DO_DISCOVERY_TIMEOUT);
                args.putBoolean(DISCOVERY_AUTO_CONNECT, true);

                Message msg = mHandler.obtainMessage(MSG_DO_DISCOVERY, args);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Posted to the handler, so it runs after messages already queued with the same delay. Idle
     * reason 11 goes through the general take-down path with auto-reconnect already off.
     */
    private void doReset(final int delay) {
        mHandler.postDelayed(() -> {
            mShouldAutoReconnect = false;
            getBluetoothAdapter();
            handleIdle(11);
        }, delay);
    }

    /**
     * Setting state 6 first means handleIdle(1) is not skipped even if the state was already 1.
     * Turning auto-reconnect off keeps that idle from planning a reconnect.
     */
    private void doDisconnect(final int delay) {
        mHandler.postDelayed(() -> {
            LogUtil.d(TAG, "====>doDisconnect");
            BleCmdManager.getBleCmdManager().disconnect();
            mStatus.setState(6);
            mShouldAutoReconnect = false;
            handleIdle(1);
            clearBluetoothAdapter();
        }, delay);
    }

    /**
     * Runs directly on the caller's thread, the receiver's main thread for command 8. Idle reason
     * 10 then reconnects after 2000 ms if auto-reconnect is on.
     */
    private void doDisconnectForReconnect() {
        LogUtil.d(TAG, "====>doDisconnectForReconnect");
        BleCmdManager.getBleCmdManager().disconnect();
        mStatus.setState(6);
        handleIdle(10);
        clearBluetoothAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Scans with no target address. The reset and the discovery both go to the same handler with
     * no delay, so the reset runs first.
     */
    public void startScanDevice(int miniRssi, int timeout, boolean autoConnect) {

        doReset(0);
        clearBleCandidateList();

        Bundle args = new Bundle();
        args.putString(DISCOVERY_ADDRESS, "");
        args.putString(DISCOVERY_NAME, "");
        args.putBoolean(DISCOVERY_BIND, false);
        args.putBoolean(DISCOVERY_AUTO, false);
        args.putInt(DISCOVERY_RSSI, miniRssi);
        args.putInt(DISCOVERY_TIMEOUT, timeout);
        args.putBoolean(DISCOVERY_AUTO_CONNECT, autoConnect);

        Message msg = mHandler.obtainMessage(MSG_DO_DISCOVERY, args);
        mHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * Reports a Bluetooth problem only when all four hold: the state is below 524288, either
     * failure counter is over 20, the last disconnect was over 30 minutes ago, and a tracker is
     * stored.
     */
    private boolean isBtIssue() {
        return mStatus.getState() < 524288 && (mConnectionFail > 20 || mConnectionError > 20)
                && (System.currentTimeMillis() - mDisconnectedTime) > 30 * 60 * 1000 && Tracker.hasTracker(this);
    }

    public boolean getOtaRunState() {
        return Constants.OTA_IS_RUNING;
    }

    /**
     * Tests in order: a running OTA keeps the current speed, the screen being off allows normal
     * speed, the app in the foreground keeps it, and any other case allows normal speed.
     */
    public boolean checkShouldGoToNormalSpeed() {
        boolean goNormal = false;
        if (getOtaRunState()) {
            LogUtil.i(TAG, "checkShouldGoToNormalSpeedMode(false):ota is running");
        } else if (mScreenState == OFF) {
            LogUtil.i(TAG, "checkShouldGoToNormalSpeedMode(true):Screen is OFF");
            goNormal = true;
        } else if (AppManager.isAppInResumeStatus()) {
            LogUtil.i(TAG, "checkShouldGoToNormalSpeedMode(false):Activity is Foreground");
        } else {
            LogUtil.i(TAG, "checkShouldGoToNormalSpeedMode(true)");
            goNormal = true;
        }
        return goNormal;
    }

    private PendingIntent mAlarmManagerPendIntent = null;
    

    /**
     * Only one alarm is pending at a time. The same request code with FLAG_UPDATE_CURRENT reuses
     * one PendingIntent, and ELAPSED_REALTIME_WAKEUP fires even while the device sleeps.
     */
    private void sendAlarmManager(int delay) {
        cancelAlarmManager();
        AlarmManager alarmMgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(BluetoothState.ACTION_ALARM_TIMER);
        int requestCode = 0;
        final PendingIntent pendIntent = PendingIntent.getBroadcast(this.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final long triggerAtTime = SystemClock.elapsedRealtime() + delay;
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendIntent);
        mAlarmManagerPendIntent = pendIntent;
    }
    
    private void cancelAlarmManager() {
        if (mAlarmManagerPendIntent != null) {
            AlarmManager alarmMgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            alarmMgr.cancel(mAlarmManagerPendIntent);
            mAlarmManagerPendIntent = null;
        }
    }

    /**
     * The GATT link is up. It takes a 600 s wake lock, cancels all connect timers and the alarm,
     * resets the per-link counters, and reports the address to the sync receiver.
     */
    @Override
    public void onDeviceConnected() {
        LogUtil.d(TAG, "---------------------------->>>>>>> Device BLE Connected");

        final int GATT_TIME = 50 * 1000;
        powerWakeLockAcquire();
        mHandler.removeMessages(MSG_DO_IDLE);
        mHandler.removeMessages(MSG_DO_CONNECTING_TIMEOUT);
        mHandler.removeMessages(MSG_CHECK_CONNECTING);
        mHandler.removeMessages(MSG_DO_CONNECT_FAIL);
        mConnectingCount = 0;
        cancelAlarmManager();

        // Watchdog: unless onNotificationEnabled removes this message within 50000 ms, the link is
        // torn down and rediscovered.
        sendEmptyMessageDelayed(MSG_DO_RECONNECT, GATT_TIME);

        mStatus.setState(262144);
        mBleCmdManager.setCheckVersionResult(false);
        mSendApkVersionCount = 0;
        mResendCount = 0;
        mTryResendCount = 0;
        mCurrentBleSpeed = 0;
        mHandler.removeMessages(MSG_DO_CHECK_BLE_SPEED_MODE);
        sendEmptyMessageDelayed(MSG_DO_CHECK_BLE_SPEED_MODE, 60000);
        mConnectedTime = System.currentTimeMillis();
        LogUtil.i(TAG, "[connectTime]Connected time:" + (mConnectedTime - mConnectingTime));
        Intent bleSyncCloudIntent = new Intent(BleSyncCloudReceiver.ACTION_BLUETOOTH_CONNECT_STATE_CHANGE);
        bleSyncCloudIntent.putExtra(BleSyncCloudReceiver.LBE_CONNECT_STATE, 2);
        bleSyncCloudIntent.putExtra(BleSyncCloudReceiver.LBE_BLUETOOEH_DEVICE_ADDRESS, mDevice.getAddress());
        bleSyncCloudIntent.putExtra(BleSyncCloudReceiver.LBE_BLUETOOEH_DEVICE_NAME, mDevice.getName());
        BleCmdService.this.sendBroadcast(bleSyncCloudIntent);
    }
    

    /**
     * Services were discovered. It sets state 327680 and moves on to enabling notifications.
     */
    @Override
    public void onDeviceFound() {
        LogUtil.d(TAG, "---------------------------->>>>>>> Device Services(uuid) Found");
        mStatus.setState(327680);
        mHandler.sendEmptyMessage(MSG_DO_ENABLE_NTF);
        mConnectFoundServicesTime = System.currentTimeMillis();
        LogUtil.i(TAG, "[connectTime]FoundServices time:" + (mConnectFoundServicesTime - mConnectedTime));
    }

    private int mSendApkVersionCount = 0;

    /**
     * The link is ready for commands. It cancels the connect watchdog, frees both channels, and
     * starts fresh command and resend queues for this session.
     */
    @Override
    public void onNotificationEnabled() {
        LogUtil.i(TAG, "---------------------------------->>>> onNotificationEnabled");

        mHandler.removeMessages(MSG_DO_CONNECT);
        mHandler.removeMessages(MSG_DO_RECONNECT);
        mCommandChannelBusy = false;
        mCharChannelBusy = false;
        mCommandQueue = new ArrayList<CommandRunnable>();

        mCommandReSendQueue = new ArrayDeque<Integer>();

        mStatus.setState(458752);
  
        mLoginTryCount = 0;
        mConnectedReason = UNKNOWN;

        // With login turned on, the login message runs after 10 ms on the handler thread.
        // Otherwise the service jumps to the success callback with code UNKNOWN, which skips the
        // token check.
        if (mNEED_LOGIN) {
            mHandler.removeMessages(MSG_DO_LOGIN);
            this.sendEmptyMessageDelayed(MSG_DO_LOGIN, DO_LOGIN_DELAY);
            
        } else {
            LogUtil.i(TAG, "NEED_LOGIN flag:" + false + "," + mNEED_LOGIN);
            onBindLoginCallback(0L, true, UNKNOWN);
        }
        
    }

    @Override
    public void onSendCommandChannelIdle() {
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    
    @Override
    public void showToast(String text) {
        LogUtil.i(TAG, "[MSG]" + text);
    }

    /**
     * Ignored before notifications are enabled, and while a login or bind is in progress or done.
     * Otherwise it moves to 524288, which requestLogin accepts.
     */
    @Override
    public void onConnected() {
        LogUtil.i(TAG, "[MSG]receive connected message");
        if (mStatus.getState() < 458752
                || mStatus.getState() == 1048576 || mStatus.getState() == 655360
                || mStatus.getState() == 851968) {
            return;
        }
        mStatus.setState(524288);
        requestLogin();
    }

    /**
     * Frees the command channel, cancels its timeout and runs the schedule. Reached from the
     * BleCmdManager callback, the queue timeout and the three-minute watchdog.
     */
    private void commandChannelIdle() {
        mHandler.removeMessages(MSG_COMMAND_QUEUE_TIMEOUT);
        
        if (mCommandChannelBusy) {
            mCommandChannelBusy = false;
            LogUtil.v(TAG, "onCommandChannelIdle :" + mCommandChannelBusy);
        }
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    @Override
    public void onCommandChannelIdle() {
        commandChannelIdle();
    }

    private void charChannelIdle() {
        mHandler.removeMessages(MSG_CHAR_TASK_TIMEOUT);
        mCharChannelBusy = false;
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    /**
     * Posts a message so the flag changes on the handler thread. onCommandChannelIdle instead
     * calls commandChannelIdle directly on the caller's thread.
     */
    @Override
    public void onCharChannelIdle() {
        mHandler.sendEmptyMessage(MSG_CHAR_CHANNEL_IDLE);
    }

    /**
     * Holding mMutexCommand blocks appendCommand until the queue is drained. pollFirst returns
     * null for a null queue, so the loop ends at once then. Each command's exception is logged and
     * the loop continues.
     */
    private void runAllCommandRunnable() {
        synchronized (mMutexCommand) {
            
            Log.v(TAG, "==>runAllCommandRunnable " + (mCommandQueue != null ? mCommandQueue.size() : "null"));
            CommandRunnable CommandRunnable = pollFirst();
            while (CommandRunnable != null) {
                try {
                    CommandRunnable.run();
                } catch (Exception e) {
                    LogUtil.w(TAG, "", e);
                }
                CommandRunnable = pollFirst();
            }
        }
    }

    /**
     * Nulling both queues makes appendCommand and addReSendQueue drop input until
     * onNotificationEnabled creates new ones.
     */
    private void clearQueue() {
        synchronized (mMutexCommand) {
            if (mCommandQueue != null) {
                mCommandQueue.clear();
                mCommandQueue = null;
            }
            if (mCommandReSendQueue != null) {
                mCommandReSendQueue.clear();
                mCommandReSendQueue = null;
            }
        }
    }

    /**
     * timeout is in seconds, and 0 or less means 60. Each call re-arms the release timer from now.
     * The lock is acquired only when not held, so one release always frees it.
     */
    private void powerWakeLockAcquire(int timeout) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_POWER_AWAKE_RELEASE);
        }
        if (timeout > 0) {
            timeout = timeout * 1000;
        } else {
            timeout = 60000;
        }
        sendEmptyMessageDelayed(MSG_POWER_AWAKE_RELEASE, timeout);
        try {
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
                LogUtil.i(TAG, "mWakeLock.acquire()");
            } else {
                LogUtil.i(TAG, "mWakeLock.isHeld() = " + mWakeLock.isHeld());
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "powerWakeLockAcquire " + e.toString(), e);
        }
    }

    private void powerWakeLockAcquire() {
        powerWakeLockAcquire(600);
    }

    /**
     * Starts at the service's creation time, so the three- and thirty-minute checks measure from
     * then until the first real disconnect.
     */
    private long mDisconnectedTime = System.currentTimeMillis();

    /**
     * The GATT link went down. It clears the GATT object, takes a 600 s wake lock, drains the
     * queues off-thread, counts connection failures, and picks an idle reason.
     */
    @Override
    public void onDeviceDisconnected() {

        LogUtil.d(TAG, "---------------------------->>>>>>>   onDeviceDisconnected !!! " + mStatus.toString());
        showToast("==>onDeviceDisconnected");

        BleCmdManager.getBleCmdManager().clearBleGatt();

        powerWakeLockAcquire();
        //clear handler:
        mHandler.removeMessages(MSG_DO_CONNECT);
        mHandler.removeMessages(MSG_DO_RECONNECT);


        new Thread() {

            @Override
            public void run() {
                try {
                    runAllCommandRunnable();
                    clearQueue();
                } catch (Exception e) {
                    LogUtil.w(TAG, "", e);
                }
            }
        }.start();

        // 133: GATT connection failure reported by the stack
        if (mBleCmdManager.getDisconnectState() == 133) {
            // More than five failures reported as status 133 restart Bluetooth after 1000 ms. A
            // clean status 0 resets the count, and any other status leaves it as it is.
            mConnectionFail++;
            if (mConnectionFail > 5) {
                LogUtil.e(TAG,"HCI_ERR_CONN_FAILED so will go to restart BT!");
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TURN_OFF_BT_SWITCH), 1000);
            }
        } else if(mBleCmdManager.getDisconnectState() == 0){
            mConnectionFail = 0;
        }

        try {
            // An empty target address goes to idle 3 after 2000 ms. A logged-in link goes to idle
            // 10 after 500 ms, which plans an auto-reconnect. Anything else goes to idle 5 after
            // 2000 ms, which uses the retry policy in handleIdle.
            if (("").equals(mDeviceAddress)) {
                mHandler.removeMessages(MSG_DO_IDLE);

                Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 3);
                mHandler.sendMessageDelayed(msg, DO_BT_OFF_DELAY * 2);
            } else if (mStatus.getState() == 1048576) {
                mHandler.removeMessages(MSG_DO_IDLE);

                Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 10);
                mHandler.sendMessageDelayed(msg, DO_BT_OFF_DELAY / 2);
            } else {
                mHandler.removeMessages(MSG_DO_IDLE);
                Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 5);

                mHandler.sendMessageDelayed(msg, DO_BT_OFF_DELAY * 2);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "onDeviceDisconnected", e);
        }

        removeNotification(INFORMATION_NOTIFICATION);
    }

    /**
     * Sends BIND_CHECK_PROTOCOL_VERSION with a fixed four-byte payload and no listener.
     */
    private void sendAPKVersion() {
        byte[] data = new byte[]{0, 0, 0, 0};
        JRDCommandManager.getInstance().sendCommandToTarget(JRDCommand.CMDEnum.BIND_CHECK_PROTOCOL_VERSION, data, null);
    }

    /**
     * Called from handleIdle when the state reaches 1048576. It queues the time sync, clears the
     * restart and NFC flags, and shortens the wake lock to 120 s.
     */
    @Override
    public void onLoginSuccess() {

        sendEmptyMessage(MSG_SET_TIME);
        mNeedRestartBTCaseByLoginError = false;
        mNeedRemoveBoundCount = 0;
        mDoNfcBind = false;
        sendEmptyMessageDelayed(MSG_UPDATE_TASK, DO_TASK_INTERVAL / 5);
        mConnectLoginTime = System.currentTimeMillis();
        LogUtil.i(TAG, "[connectTime]Login time:" + (mConnectLoginTime - mConnectFoundServicesTime));
        LogUtil.i(TAG, TAG_CONNECT_TIME+"All connect time:" + (mConnectLoginTime - mConnectingTime));
        mHandler.removeMessages(MSG_POWER_AWAKE_RELEASE);
        this.sendEmptyMessageDelayed(MSG_POWER_AWAKE_RELEASE, 120000);
    }

    private int mConnectionFail = 0;

    private int mConnectionError = 0;

    /**
     * Every error counts toward mConnectionError. Before login it leads to idle 5, the retry
     * policy. Once logged in, or from state 10, it leads to idle 10, the auto-reconnect path. Both
     * happen after 500 ms.
     */
    @Override
    public void onError(String error, int errcode) {
        LogUtil.i(TAG, "====> on error: " + error + "; errorCode:" + errcode + " "+ mConnectionError);
        
        mConnectionError++;
        if (mStatus.getState() != 1048576 && mStatus.getState() != 10) {
            
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 5);
            mHandler.sendMessageDelayed(msg, DO_BT_OFF_DELAY / 2);
        } else {
            LogUtil.v(TAG, "====> on error: change from STATE_LOGIN to STATE_LOGIN_IDLE");

            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 10);
            mHandler.sendMessageDelayed(msg, DO_BT_OFF_DELAY / 2);
        }
    }

    /**
     * Forwards each RSSI reading to the app as an ACTION_BLE_CONNECT_INFO broadcast.
     */
    @Override
    public void onRssiChange(int rssi) {

        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_INFO);
        intent.putExtra("extra.ble.rssi", rssi);
        sendBroadcast(intent);
    }

    /**
     * Speed reports are broadcast only while mSpeedTest is true.
     */
    @Override
    public void onSendSuccess(float speed, long timeused, long cmd) {
        if (mSpeedTest) {
            Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_INFO);
            intent.putExtra("extra.ble.speed", speed);
            sendBroadcast(intent);
        }
    }
    
    @Override
    public void onCommandWriteSuccess() {
    }

    @Override
    public void setHighSpeed() {
        sendEmptyMessageDelayed(MSG_CHANGE_SPEED_HIGH, 0);
    }

    /**
     * Turns on the high-speed GATT mode. When logged in, the speed is rechecked after 60000 ms.
     */
    public void doSetHighSpeed() {
        mBleCmdManager.OpenHighSpeedModeBluetoothGatt(true);
        mCurrentBleSpeed = HIGH_SPEED;
        Log.v(TAG, "[SpeedMode]==>setHighSpeed :" + mStatus.toString());
        if (mStatus.getState() == 1048576) {
            sendEmptyMessageDelayed(MSG_DO_CHECK_BLE_SPEED_MODE, DO_DISCOVERY_TIMEOUT * 2 / 3);
        }
    }

    
    /**
     * Uses normal speed while the app is in the foreground and low speed otherwise. When logged in
     * and higher speed is still wanted, it rechecks after 30000 ms.
     */
    @Override
    public synchronized void setLowSpeed() {
        if(AppManager.isAppInResumeStatus()){
            mBleCmdManager.OpenHighSpeedModeBluetoothGatt(true);
            mCurrentBleSpeed = NORMAL_SPEED;
        }else{
            mBleCmdManager.OpenHighSpeedModeBluetoothGatt(false);
            mCurrentBleSpeed = LOW_SPEED;
        }

        Log.v(TAG, "[SpeedMode] ==>setLowSpeedMode " + mStatus.toString());
        if (mStatus.getState() == 1048576) {
            if(!checkShouldGoToNormalSpeed()){
                sendEmptyMessageDelayed(MSG_DO_CHECK_BLE_SPEED_MODE, DO_DISCOVERY_TIMEOUT / 3);
            }
        }

    }

    /**
     * Clears the counters and flags that can lead to a Bluetooth restart.
     */
    @Override
    public void setBtOk() {
        mReconnectCount = 0;
        mTryResendCount = 0;
        mNeedRestartBTCaseByReTrySend = false;
        mNeedRestartBTCaseByLoginError = false;
    }

    @Override
    public synchronized void onSetSpeedRsp(boolean rsp){
    }

    @Override
    public void onCommonCmdCallback(long curtime, int cmd) {
        LogUtil.w(TAG, "onCommonCmdCallback:" + curtime + "," + cmd);
    }

    /**
     * Acks the device's command at once, using the sid that BleCommand derives from the model and
     * key ids.
     */
    @Override
    public void onCommonAckCallback(long curtime, int modelID, int keyID, byte[] value) {
        LogUtil.w(TAG, "onCommonCmdCallback:" + "--modelId:" + modelID + ",keyId:" + keyID);
        mBleCmdManager.doAck(BleCommand.getCurrentSid(modelID, keyID), 0, 0, modelID, keyID);
    }

    /**
     * Reads an ASCII string that starts at byte 1, skipping byte 0. It stops at the first byte
     * that is 0 or negative. For {x,'A','B',0} the loop stops at i=3, so len is 2 and the result
     * is "AB". Input of length 1 or less is ignored, and a zero at index 1 stores "".
     */
    @Override
    public void onGetCUREFDataCallback(long curtime, byte[] value) {
        LogUtil.dumpHexWrite(TAG + " CUREFData", value);

        if (value != null && value.length > 1) {
            int i = 1;
            for (; i < value.length; i++) {
                if (value[i] <= 0) {
                    break;
                }
            }
            int len = i - 1;
            
            String CUREFData = "";
            if (len > 0) {
                CUREFData = new String(value, 1, len, Charset.forName("US-ASCII"));
            }
            SyncSettingsDataPreference settingsDataPreference = SyncSettingsDataPreference.getInstance(this);
            settingsDataPreference.setRomCUREFData(CUREFData);
            LogUtil.i(TAG, "CUREFData:" + CUREFData + " ,len = " + len);
        }
    }

    /**
     * Success records the device as the tracker and goes to 1048576 at once. Failure goes to idle
     * 7 after 1000 ms, which turns auto-reconnect off, and clears the tracker.
     */
    @Override
    public void onBindQuickBindCallback(long curtime, boolean result) {
        LogUtil.d(TAG, " Quick Bind Callback:" + result);
        if (result) {
            mConnectedReason = NFC_BIND_OK;
            mDevice = mBleCmdManager.getDevice();
            if (mDevice != null) {
                resistHandingInfo(this);

                LogUtil.i(TAG, "Quick Bind OK ! " + mBleCmdManager.getDeviceName() + ":" + mDevice.getAddress());
            }
        }
        if (result) {
         
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 1048576);
            mHandler.sendMessage(msg);
            sendEmptyMessage(MSG_DO_SCHEDULE);
        } else {
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 7);
            mHandler.sendMessageDelayed(msg, DO_BT_OFF_DELAY);
            resistHandingInfoNull(this);
        }
    }

    /**
     * Like the quick-bind result, but success also cancels the login timeout and reaches 1048576
     * after 100 ms.
     */
    @Override
    public void onBindBindCallback(long curtime, boolean result) {
        LogUtil.d(TAG, " Bind Callback==================:" + result);
       
        if (result) {
            mConnectedReason = BIND_OK;
            mHandler.removeMessages(MSG_DO_LOGIN_ERROR);
            mDevice = mBleCmdManager.getDevice();
            if (mDevice != null) {
                resistHandingInfo(this);

                LogUtil.i(TAG, "Bind OK ==============! " + mBleCmdManager.getDeviceName() + ":" + mDevice.getAddress());
                
            }
        }
        if (result) {
            
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 1048576);
            mHandler.sendMessageDelayed(msg, DO_BT_OFF_DELAY / 10);
            sendEmptyMessage(MSG_DO_SCHEDULE);
        } else {
            Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 7);
            mHandler.sendMessageDelayed(msg, DO_BT_OFF_DELAY);
            resistHandingInfoNull(this);
        }

    }
    
    /**
     * Handles the login result. Code 0 defers the decision to the token check. Any other success
     * code logs in at once. A failure either gives up or moves on to binding.
     */
    @Override
    public void onBindLoginCallback(long curtime, boolean result, int errcode) {
        LogUtil.d(TAG, "Login Callback entered:" + result + " code:" + errcode);
        if (result) {
            LogUtil.i(TAG,"-------------------------------->>>>>Login Success");
            // Success with code 0 first reads the token. onGetTokenCallback, or the 5000 ms
            // fallback, then completes the login.
            if (errcode == 0) {
                readToken();
            }else {
                mConnectedReason = LOGIN_OK;
                mHandler.removeMessages(MSG_DO_LOGIN_ERROR);
                mDevice = mBleCmdManager.getDevice();
                if (mDevice != null) {
                    resistHandingInfo(this);
                }
                LogUtil.i(TAG, "Login OK " + (mDevice != null ? mDevice.getAddress() : null) + " " + mBleCmdManager.getDeviceName());
    
                Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 1048576);
                mHandler.sendMessage(msg);
                sendEmptyMessage(MSG_DO_SCHEDULE);
            }
        } else
        {
            LogUtil.i(TAG, "mAutoBind:" + mAutoBind + " " + "mQuckNfcBind:" + mQuickNfcBind + " code:" + errcode);
            // Without auto-bind or NFC bind, and unless the code is 2, the failure ends here. Idle
            // 12 reports connect status 17, and the tracker is cleared after 2000 ms.
            if ((!mAutoBind) && (!mQuickNfcBind) && (errcode != 2)) {
                mShouldAutoReconnect = false;

                Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 12);
                mHandler.sendMessage(msg);
                mHandler.postDelayed(() -> resistHandingInfoNull(BleCmdService.this), 2000);

            } else {
            // Tells bound clients that binding is starting, but only when the device is known.
            synchronized (mMutexCallback) {
                    final int N = mCmdCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            if (mDevice != null) {
                                mCmdCallbacks.getBroadcastItem(i).onStartBinding(mDevice.getAddress());
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            LogUtil.w(TAG, "", e);
                        }
                    }
                    mCmdCallbacks.finishBroadcast();
                }
                // The NFC path returns here, so mAutoBind below keeps its value on that path.
                if (mQuickNfcBind) {

                    mHandler.sendEmptyMessage(MSG_DO_QUICK_BINDING);
                    mStatus.setState(786432);
                    return;
                }
                // Binding starts after 500 ms unless a bind is already running or has succeeded.
                // The state becomes 720896 until handleBinding moves it to 851968.
                if ((mStatus.getState() != 851968)
                        && (mStatus.getState() != 917504)) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DO_BINDING), 500);
                    mStatus.setState(720896);
                }
            }
        }
        // Auto-bind applies to the first failed login after it was set, and this clears it.
        mAutoBind = false;
    }

    /**
     * Sends the current account uid as the token. getBytes uses the platform default charset. The
     * broadcast INTENT_ACTION_WRITE_TOKEN triggers it.
     */
    public void writeToken(){
        LogUtil.i(TAG, "writeToken start");
        String uid = AccountModel.getInstance().getCurrentAccount().getUid();
        byte[] data = uid.getBytes();
        JRDCommandManager.getInstance().sendCommandToTarget(JRDCommand.CMDEnum.WRITETOKEN, data, new JRDCommandManager.BlueToothCommonListener() {
            @Override
            public void onSuccess(long sid, byte[] rsp) {
                LogUtil.i(TAG, "writeToken onSuccess");
            }
            @Override
            public void onFailure(long sid, int errCode) {
                LogUtil.i(TAG, "writeToken onFailure:" + errCode);
            }
        });
    }

    /**
     * The token arrives through onGetTokenCallback. If it does not come within 5000 ms, BleHandler
     * completes the login as if the token were null.
     */
    public void readToken(){
        JRDCommandManager.getInstance().sendCommandToTarget(JRDCommand.CMDEnum.READTOKEN, null, new JRDCommandManager.BlueToothCommonListener() {
            @Override
            public void onSuccess(long sid, byte[] rsp) {
                LogUtil.i(TAG, "readToken onSuccess");
            }

            @Override
            public void onFailure(long sid, int errCode) {
                LogUtil.i(TAG, "readToken onFailure:" + errCode);
            }
        });
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_CONTINUE_CONNECTBIND, 5000);
    }
    
    /**
     * A what-code for mHandler, kept apart from the MSG_ ids. BleHandler checks for it before its
     * switch.
     */
    private static final int HANDLER_WHAT_CONTINUE_CONNECTBIND = 5000;
    /**
     * Completes a login: sets the reason to LOGIN_OK, cancels the login timeout, stores the device
     * as the tracker, and moves to 1048576.
     */
    public void continueConnect(){
        mConnectedReason = LOGIN_OK;
        mHandler.removeMessages(MSG_DO_LOGIN_ERROR);
        mDevice = mBleCmdManager.getDevice();
        if (mDevice != null) {
            resistHandingInfo(this);
        }
        LogUtil.i(TAG, "Login OK " + (mDevice != null ? mDevice.getAddress() : null) + " " + mBleCmdManager.getDeviceName());


        Message msg = mHandler.obtainMessage(MSG_DO_IDLE, 1048576);
        mHandler.sendMessage(msg);
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }
    /**
     * Stores the result. broadcastProtocolVersion reads it when the token callback comes.
     */
    @Override
    public void onCheckProtocolVersionCallback(int ret){
        LogUtil.d(TAG, " onCheckProtocolVersionCallback version" +ret );
        Tracker.setProtocolVersionCheck(this,ret);

    }
    /**
     * 0 sends nothing. A positive value broadcasts a mismatch flag of true, and a negative value
     * broadcasts false.
     */
    private void broadcastProtocolVersion(){
        int version =Tracker.getProtocolVersionCheck(this);
        if(version !=0){
            Intent intent = new Intent(Constants.ACTION_APP_VERSION_NOT_MATCH);
            if(version >0){
                intent.putExtra("EVENT_APP_VERSION_NOT_MATCH",true);
            }else{
                intent.putExtra("EVENT_APP_VERSION_NOT_MATCH",false);

            }
            this.sendBroadcast(intent);
        }
        LogUtil.i(TAG, "onGetProtocolVersionCallback apkVersion =" + version);

    }
    /**
     * Cancels the token fallback. The login then completes on every path except a cloud call that
     * ends with only onCompleted.
     */
    @Override
    public void onGetTokenCallback(byte[] result) {
        mHandler.removeMessages(HANDLER_WHAT_CONTINUE_CONNECTBIND);
        broadcastProtocolVersion();
        if (result != null) {
            LogUtil.i(TAG, "readToken: token received");
            String token = new String(result);
            Device dev = new Device();
            dev.setDevice_id(CloudURL.DEVICE_ID());
            // The token is decoded with the platform default charset. A token equal to the current
            // uid continues at once.
            if(AccountModel.getInstance().getCurrentAccount().getUid().equals(token)){
                continueConnect();
            }else {
                // Another account's token first asks the cloud to delete that binding. A non-zero
                // error id or a failed call also deletes this device's binding, and every path
                // that reports a result then continues the login.
                DeviceModel.getInstance().deleteDeviceByToken(dev, token, new DefaultSubscriber<NetStatus>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        LogUtil.i(TAG, "readToken: delete_onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtil.i(TAG, "readToken: delete_onError");
                        Device dev = new Device();
                        dev.setDevice_id(CloudURL.DEVICE_ID());
                        DeviceModel.getInstance().deleteDeviceBinded(dev, new DefaultSubscriber<>());
                        continueConnect();
                    }

                    @Override
                    public void onNext(NetStatus netStatus) {
                        super.onNext(netStatus);
                        LogUtil.i(TAG, "readToken: delete_onNext:" + netStatus.getError_id());
                        if(netStatus.getError_id() ==0){
                            continueConnect();
                        }else{
                            Device dev = new Device();
                            dev.setDevice_id(CloudURL.DEVICE_ID());
                            DeviceModel.getInstance().deleteDeviceBinded(dev, new DefaultSubscriber<>());
                            continueConnect();
                        }
                        }
                });
            }
        } else {
            // No token deletes this device's cloud binding and then continues the login.
            LogUtil.i(TAG, "readToken: token= null");
             Device dev = new Device();
                        dev.setDevice_id(CloudURL.DEVICE_ID());
            DeviceModel.getInstance().deleteDeviceBinded(dev, new DefaultSubscriber<>());
            continueConnect();
        }
    }
    /**
     * A sid is queued only while a session queue exists. Outside a session it is dropped.
     */
    @Override
    public void addReSendQueue(int sid) {
        synchronized (mMutexReSend) {
            LogUtil.d(TAG, "-------------------------------------------->addReSendQueue:" + String.format("sid = 0x%x", sid));
            if(mCommandReSendQueue !=null){
                mCommandReSendQueue.add(sid);
            }
        }
    }

    private void sendEmptyMessage(int msg) {
        mHandler.sendEmptyMessage(msg);
    }

    private void clearCommandQueue(){
        synchronized (mMutexCommand) {
            mCommandQueue.clear();
        }
    }
    
    /**
     * The entry point for BleCmdManager to queue work. A command is dropped outside a session, but
     * the schedule is always kicked.
     */
    @Override
    public void appendCommand(Runnable runnable, int p, int type) {
        synchronized (mMutexCommand) {
            if (mCommandQueue != null) {
                mCommandQueue.add(new CommandRunnable(runnable, p, type));
                LogUtil.v(TAG, " mCommandQueue add ," + "size=" + mCommandQueue.size() + " ,p=" + p + " ,type=" + type);
            }
        }
        sendEmptyMessage(MSG_DO_SCHEDULE);
    }

    @Override
    public boolean isLogin() {
        return mStatus.getState() == 1048576;
    }

    /**
     * Always returns false. It posts a login after 10 ms unless a login or bind is already in
     * progress or done.
     */
    @Override
    public boolean requestLogin() {
        if (mStatus.getState() != 655360 && mStatus.getState() != 1048576 && mStatus.getState() != 720896
                && mStatus.getState() != 851968 && mStatus.getState() != 786432) {
            mHandler.removeMessages(MSG_DO_LOGIN);
            this.sendEmptyMessageDelayed(MSG_DO_LOGIN, DO_LOGIN_DELAY);
        }
        return false;
    }

    private void removeNotification(int resId) {
        NotificationManager n = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        n.cancel(resId);
    }

    /**
     * Records mDevice as the tracked device. When BleCmdManager has no name, the name stored for
     * this address is used. Callers must make sure mDevice is not null.
     */
    private void resistHandingInfo(Context context) {
        String name = mBleCmdManager.getDeviceName();
        if (name == null || "".equals(name)) {
            name = Tracker.getDeviceNameByAddress(context,name,mDevice.getAddress());
        }
        LogUtil.i(TAG, "resistHandingInfo go to add track" + name + " " + mBleCmdManager.getDeviceName());

        Tracker.setTracker(context, name, mDevice.getAddress());

        Tracker.saveDevice(context, mDevice);
        Tracker.setDeviceNameByAddress(context,name,mDevice.getAddress());

    }

    /**
     * Tells the core service to drop its tasks and clears the stored tracker.
     */
    private void resistHandingInfoNull(Context context) {
        LogUtil.i(TAG, "resistHandingInfoNull go to remove track" + mBleCmdManager.getDeviceName());
        Intent intent = new Intent(CoreService.TASK_DESTROY);
        this.sendBroadcast(intent);
        Tracker.setTracker(context, "", "");
    }

    /**
     * Dispatches the app's connect commands: 0 scan, 1 disconnect, 2 connect to an address, 3
     * bind, 4 NFC quick bind, 5 reconnect, 6 unbind, 7 disconnect only, 8 disconnect and
     * reconnect. A missing command reads as -1 and is ignored.
     */
    private void handleConnectCommandIntent(Intent intent) {
        int command = intent.getIntExtra("extra.connect.command", -1);
        LogUtil.i(TAG, "command = " + command);
        switch (command) {
            case 0: {
                int miniRssi = intent.getIntExtra("extra.connect.command.mini.rssi", -100);
                int timeout = intent.getIntExtra("extra.connect.command.scan.time", DO_DISCOVERY_TIMEOUT);
                boolean autoConnect = intent.getBooleanExtra("extra.connect.command.scan.auto.connect", true);
                startScanDevice(miniRssi, timeout, autoConnect);
                break;
            }
            // Cancels any pending connect-failure deadline, then disconnects with auto-reconnect
            // off.
            case 1:
                mHandler.removeMessages(MSG_DO_CONNECT_FAIL);
                doDisconnect(0);
                break;
            // Ignored when already logged in. A blank address reports connect failure after 1000
            // ms.
            case 2: {
                mNeedStop = false;
                if (mStatus.getState() == 1048576) {
                    break;
                }
                String address = intent.getStringExtra("extra.connect.command.device.address");
                String username = intent.getStringExtra("extra.connect.command.user.name");
                int timeout = intent.getIntExtra("extra.connect.command.scan.time", DO_DISCOVERY_TIMEOUT);
                mAutoBind = intent.getBooleanExtra("extra.connect.command.auto.bind", false);
                mNeedReconnect = intent.getBooleanExtra("extra.connect.command.auto.reconnect", false);
                mNeedScan = intent.getBooleanExtra("extra.connect.command.need.scan", false);
                if (TextUtil.isBlank(address)) {
                    mHandler.sendEmptyMessageDelayed(MSG_DO_CONNECT_FAIL, 1000);
                    break;
                }
                if (username == null)
                    username = Tracker.getLoginName(getApplicationContext());
                LogUtil.v(TAG, "====> do BLE_CONNECT_COMMAND_START_CONNECT address=" + address + " " + "mAutoBind=" + mAutoBind);

                // Check the address in Candidate List.
                boolean found = false;
                // getRemoteDevice throws IllegalArgumentException for a malformed address;
                // onReceive's catch logs it and nothing else from this command runs.
                BluetoothDevice dev = ((BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE))
                        .getAdapter().getRemoteDevice(address);
                if (dev != null) {
                    addBleCandidateList(new WearableDevice(dev, 0));
                    mStatus.setState(131072);
                }
                // The tracker is replaced only when reconnecting was requested and the address is
                // new.
                if (!Tracker.hasTracker(this) || (!address.equals(Tracker.getTrackerAddress(this)))) {
                    if (mNeedReconnect)
                        Tracker.setTracker(this, username, address);
                }
                // The device was just added to the candidate list, so it is found here. A connect
                // follows after 500 ms unless a scan was requested.
                if (mStatus.getState() == 131072 || mStatus.getState() == 2) {
                    synchronized (mLockBleCandidateList) {
                        for (WearableDevice wearableDevice : mBleCandidateList) {
                            if (!wearableDevice.isGone() && address.equals(wearableDevice.getDevice().getAddress())) {
                                LogUtil.d(TAG, "====> do MSG_DO_CONNECT found mNeedScan=" + mNeedScan);
                                userId = CloudURL.USER_ID();
                                mDeviceAddress = address;
                                mUserName = username;
                                mQuickNfcBind = false;
                                mShouldAutoReconnect = true;
                                found = true;
                                if (!mNeedScan) {
                                    this.sendEmptyMessageDelayed(MSG_DO_CONNECT, 500);
                                }
                            }
                        }
                    }
                }
                // When the device is not found or a scan was asked for, the link goes to idle 2,
                // which turns auto-reconnect on, and discovery runs for the address.
                if (!found || mNeedScan) {
                    LogUtil.d(TAG, "====> do MSG_DO_CONNECT " + "found=" + found + " mNeedScan=" + mNeedScan);
                    handleIdle(2);
                    Bundle args = new Bundle();
                    args.putString(DISCOVERY_ADDRESS, address);
                    args.putString(DISCOVERY_NAME, username);
                    args.putBoolean(DISCOVERY_AUTO, true);
                    args.putInt(DISCOVERY_TIMEOUT, timeout);
                    args.putBoolean(DISCOVERY_AUTO_CONNECT, true);

                    mHandler.obtainMessage(MSG_DO_DISCOVERY, args).sendToTarget();
                }
                // Without a reconnect request, the attempt fails after 90000 ms unless the state
                // has reached 1048576 by then.
                if (!mNeedReconnect) {
                    mHandler.removeMessages(MSG_DO_CONNECT_FAIL);
                    mHandler.sendEmptyMessageDelayed(MSG_DO_CONNECT_FAIL, 90000);
                }
                break;
            }
            case 3:
                mHandler.sendEmptyMessage(MSG_DO_BINDING);
                break;
            // Unbinds first, then starts an NFC discovery for the new address after 3000 ms.
            // mDoNfcBind keeps the unbind from stopping the service in between.
            case 4: {
                mDoNfcBind = true;

                this.sendEmptyMessage(MSG_DO_UNBIND);

                String addr = intent.getStringExtra("extra.connect.command.device.address");
                String name = intent.getStringExtra("extra.connect.command.user.name");
                LogUtil.v(TAG, "Intent NFC_QUICK request login: " + "address=" + addr + ", " + "user=" + name);

                Bundle args = new Bundle();
                args.putString(DISCOVERY_ADDRESS, addr);
                args.putString(DISCOVERY_NAME, name);
                args.putBoolean(DISCOVERY_BIND, false);
                args.putBoolean(DISCOVERY_NFC_BIND, true);
                args.putBoolean(DISCOVERY_AUTO, true);
                args.putBoolean(DISCOVERY_AUTO_CONNECT, true);

                Message msg = mHandler.obtainMessage(MSG_DO_DISCOVERY, args);
                mHandler.sendMessageDelayed(msg, DO_NFC_PAIR_DELAY);
                break;
            }
            // Commands 5 and 8 both reconnect. Command 5 goes through doReconnect, while command 8
            // drops the link at once and relies on auto-reconnect.
            case 5:

                doReconnect(0);
                break;
            case 6:
                Tracker.setRomUpdateReminder(getApplicationContext());
                this.sendEmptyMessage(MSG_DO_UNBIND);
                break;
            case 7:
                Tracker.setRomUpdateReminder(getApplicationContext());
                this.sendEmptyMessage(MSG_DO_ONLY_DISCONNECT);
                break;
            case 8:
                doDisconnectForReconnect();
                break;
            default:
                break;
        }
    }

    /**
     * Registers one receiver for every action the service listens for. Some of these actions have
     * no branch in onReceive and are only logged.
     */
    private void initReceiver() {
        mReceiver = new Receiver(this);
        mReceiver.registerAction(BluetoothState.ACTION_ALARM_TIMER);
        mReceiver.registerAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mReceiver.registerAction(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        mReceiver.registerAction(BluetoothState.ACTION_BLE_SPEED_TEST);
        mReceiver.registerAction(BluetoothState.ACTION_BLE_CONNECT_READ_RSSI);
        mReceiver.registerAction(BluetoothState.ACTION_ACTIVITY_BACKGROUND);
        mReceiver.registerAction(Intent.ACTION_SCREEN_OFF);
        mReceiver.registerAction(Intent.ACTION_SCREEN_ON);
        mReceiver.registerAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mReceiver.registerAction(BluetoothState.ACTION_BLE_HIGH_SPEED);
        mReceiver.registerAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mReceiver.registerAction(BluetoothState.ACTION_HFP_CHANGE_STATUS);
        mReceiver.registerAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mReceiver.registerAction("com.cyrero.movebond.smartings.data.app.run.status.CHANGE");
        mReceiver.registerAction(Intent.ACTION_SHUTDOWN);

        mReceiver.registerAction(Constants.INTENT_ACTION_WRITE_TOKEN);
        mReceiver.registerAction(Constants.INTENT_ACTION_DEBUG_TEST);    
    }

    /**
     * Used when the adapter turns off and at shutdown. It forgets the device, disconnects on the
     * handler thread, and stops scanning after 500 ms.
     */
    private void disconnectAndClearGatt(){
        LogUtil.d(TAG, "disconnectAndClearGatt go to disconnect gatt==============>");
        mDevice = null;
        doDisconnect(0);
        mHandler.postDelayed(() -> {
            startStopScanService();
        }, 500);
    }

    /**
     * Stops the service only when a stop was requested and no NFC bind is pending. Bound clients
     * are first asked to unbind, since a service that still has bound clients is not destroyed by
     * stopSelf. Returns whether the stop was requested.
     */
    private boolean stopMySelf() {
        LogUtil.i(TAG, "==>stopMySelf " + mNeedStop + " " + mDoNfcBind);
        if (mNeedStop && !mDoNfcBind) {
            synchronized (mMutexCallback) {
                final int N = mCmdCallbacks.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        mCmdCallbacks.getBroadcastItem(i).unBindService();
                    } catch (RemoteException e) {
                        LogUtil.w(TAG, "", e);
                    } catch (Exception e) {
                        LogUtil.w(TAG, "", e);
                    }
                }
                mCmdCallbacks.finishBroadcast();
            }
            stopSelf();
            return true;
        }
        return false;
    }
    
}
