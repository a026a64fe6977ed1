/*
 * Keeps one Bluetooth LE GATT connection to a wearable, finds a pair of command characteristics
 * during service discovery, and runs a request/acknowledge protocol over them. Outgoing commands
 * are queued through the callback's appendCommand and wrapped in a CmdContext. Each CmdContext is
 * registered in mCmdQueue under its sequence count and written in 20-byte segments without
 * response, one segment per confirmed write, through WriteHandler. Notifications on the receive
 * characteristic are reassembled in an NtfContext: an ack packet completes the matching queued
 * command, and any other packet is dispatched on the change-handler thread. Per-command timers
 * drive resends and a queue-wide 24 s timer fails everything still pending, while a disconnect
 * fails all outstanding commands with ERROR_DISCONNECT. GATT callback threads, three handler
 * threads and several Timer threads share the command state, which mCmdContextLock guards.
 */
package com.cyrero.movebond.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * One instance is shared through getBleCmdManager. destroy drops that shared reference, so the
 * next getBleCmdManager call builds a fresh instance with a new handler thread. Because
 * mCmdContext, mLastCmdContext and mCmdQueue are read and written from GATT callbacks, handler
 * loopers and Timer threads, edits to them go inside mCmdContextLock wherever the surrounding code
 * already takes that lock.
 */
public class BleCmdManager {
    // ***********HIGH EVENT*****************
    /**
     * operation is pending
     */
    public static final int HCI_PENDING = 0x00;
    /**
     * operation success!
     */
    public static final int HCI_SUCCESS = 0x00;

    /**
     * operation fail! HCI_ERR_CONNECTION_TOUT
     */
    public static final int HCI_ERR_CONNECTION_TOUT = 0x08;

    /**
     * when connection is failed!
     */
    public static final int HCI_ERR_CONN_FAILED = 0x85;
    public static final int HCI_ERR_CONN_FAILED_ESTABLISHMENT = 0x3e;

    /**
     * Prefix on the throughput lines logged by WriteHandler, CmdContext and NtfContext, giving
     * write speed, packet size and timing in one searchable form.
     */
    public static final String TAG_SPEED_TRACE = "[SpeedTrace]";
    /**
     * Two alternative command channels. foundServices takes receive and transmit characteristics
     * from whichever of these services it meets. If a device offers both, the service that comes
     * later in getServices() order wins, because each branch overwrites mCmdRxChar and mCmdTxChar.
     */
    public static final UUID UUID_CMD_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CMD_RX_CHARACTER = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CMD_TX_CHARACTER = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_TRUSTED_DATA_SERVICE = UUID.fromString("bfcce9a0-e479-11e3-ac10-0800200c9a66");
    public static final UUID UUID_TRUSTED_DATA_WRITE = UUID.fromString("bfcce9a1-e479-11e3-ac10-0800200c9a66");
    public static final UUID UUID_TRUSTED_DATA_NOTIFY = UUID.fromString("bfcce9a2-e479-11e3-ac10-0800200c9a66");

    // Heart Rate Service UUIDs
    public static final UUID UUID_HEART_RATE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HEART_RATE_MESSUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HEART_RATE_LOCATION = UUID.fromString("00002a38-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HEART_RATE_CONTROL = UUID.fromString("00002a39-0000-1000-8000-00805f9b34fb");
    /**
     * Client characteristic configuration descriptor. setCharacteristicNotification and
     * enableNotification write ENABLE_NOTIFICATION_VALUE into it, and onDescriptorWrite looks it
     * up on the receive characteristic.
     */
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BATTERY_CHARACTER = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * readDeviceModel and readDeviceName read from these services. onCharacteristicRead matches
     * the returned UUID to keep the device name in mDeviceName or to save the model string in
     * preferences.
     */
    private final static UUID UUID_DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_MANUFACTURER_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_HARDWARE_REVISION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_GAP_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");


    private static final String TAG = "ST/" + BleCmdManager.class.getSimpleName();
    private static final boolean DEBUG_VERBOSE = true;
    /**
     * Message codes handled by BleHandler on mHandlerThread. Teardown after a drop, the discovery
     * timeout and the read requests therefore run there rather than on the thread that delivered
     * the GATT callback.
     */
    private static final int MSG_BLE_DISCONNECT = 1;

    private static final int MSG_BLE_DISCOVER_TIMEOUT = 2;
    private static final int MSG_READ_DEVICE_NAME = 3;
    private static final int MSG_READ_RSSI = 4;
    private static final int MSG_ENABLE_HEART_RATE = 5;
    private static final int MSG_READ_DEVICE_MODEL = 6;

    /**
     * foundServices retries while the pre-incremented mTryDiscoveryCount is at most this value. A
     * connection therefore gets its first discovery plus two retries, and the third failed result
     * calls onError.
     */
    private static final int MAX_DISCOVERY_COUNT = 2;
    private static final int CMD_SEND_TIMEOUT = 6 * 1000;

    private static BleCmdManager sManager = null;
    public static final String ERROR_DISCOVERY_NO_SERVICE = "Error on discovering services found nothing";
    public final static String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
    public static final String ERROR_WRITE_CHARACTERISTIC = "Error on writing characteristic";
    private final boolean DUMP = DEBUG_VERBOSE;

    /**
     * Offset subtracted from the current sequence count in isNeedResend. It stays 0 in this class,
     * so that lookup targets the command that was issued last.
     */
    private int SEQ_NUM = 0;

    /**
     * Created by connect through connectGatt and released by clearBleGatt. It is null between a
     * clearBleGatt and the next connect, and the read helpers catch the NullPointerException this
     * can cause.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mDevice;
    private String mDeviceAddress;

    private String mDeviceName = null;

    /**
     * Holds BluetoothProfile STATE_* values. connect sets CONNECTING and disconnect sets
     * DISCONNECTING; the GATT callback sets CONNECTED, CONNECTING or DISCONNECTED. clearBleGatt
     * reads it to decide whether disconnect() must precede close().
     */
    private int mConnectState;

    private BluetoothGattCharacteristic mCmdRxChar;
    private BluetoothGattCharacteristic mCmdTxChar;
    private BluetoothGattCharacteristic mDeviceInfoChar;

    /**
     * Each GATT callback overridden in BleCmdBluetoothGattCallback forwards its event here first
     * while Constants.OTA_IS_RUNING is set. After that, the normal command handling runs as usual.
     */
    public com.cyrero.movebond.fota.ota.Callback callback = new com.cyrero.movebond.fota.ota.Callback();
    private BleCmdManagerCallback mCallback;

    private BluetoothGattCallback mGattCallback;
    /**
     * Last command started by sendCommand or doResendPkt. It stays set after mCmdContext is
     * cleared, so a late ack can still be matched to it and onDisconnectWriteFailure can still
     * fail it.
     */
    private CmdContext mLastCmdContext;
    /**
     * Command whose segments are being written at the moment. WriteHandler treats null as an idle
     * channel, and isCanSend returns false while it is set.
     */
    private CmdContext mCmdContext;
    /**
     * Guards mCmdContext and mLastCmdContext and most edits of mCmdQueue. WriteHandler, the send
     * runnables, doResendPkt, the queue timer and onDisconnectWriteFailure all take it.
     */
    private Object mCmdContextLock = new Object();
    /**
     * Incoming packet being reassembled. onCharacteristicChanged replaces it when it is null or
     * already complete, and otherwise appends the new notification to it.
     */
    private NtfContext mNtfContext;
    /**
     * Counts consecutive failed characteristic writes and returns to 0 on any successful write.
     * onError fires only once the post-incremented value exceeds 3, that is on the fifth
     * consecutive failure and on each one after it.
     */
    private int mOnErrorCount = 0;
    private int mTryDiscoveryCount = 0;
    /**
     * Reset by foundServices. The first successful descriptor write after a discovery sets it
     * again, so onNotificationEnabled is considered once per discovery.
     */
    private boolean mNotificationEnabled = false;
    /**
     * Status argument of the latest onConnectionStateChange, whatever its new state was.
     */
    private int mDisconnectState = 0;
    /**
     * Queue-wide timeout armed by isNeedResend. An incoming ack and each startResendTimer cancel
     * it and set it to null, so the next isNeedResend arms a new one.
     */
    private Timer mCmdQueueTimer;
    private TimerTask mCmdQueueTimerTask;
    /**
     * Pending commands keyed by BleCommand.getSeqCountBySid(sid). A new empty array replaces it on
     * every STATE_CONNECTED. Entries leave through CmdContext.onSuccess, CmdContext.onFailure,
     * doResendPkt giving up, or a full clear.
     */
    private SparseArray<CmdContext> mCmdQueue;
    private boolean mCheckVersionResult = false;
    /**
     * mPktByteBeginTime starts the window that WriteHandler uses to compute throughput.
     * mToStartNextPktTime records when the channel last became free and appears only in the
     * newCmdContext trace.
     */
    private long mPktByteBeginTime, mToStartNextPktTime;
    private int mTotalPktByteCount;

    private boolean mHasHeartRate = false;

    /**
     * The write and change threads are created by startThread on each connection and quit by
     * closeThread on disconnect. mChWriteHandler sends the next segment after each confirmed
     * write, and mChChangeHandler hands complete non-ack packets to BleCommand.
     */
    private Handler mChChangeHandler;
    private HandlerThread mChChangeThread;
    private Handler mChWriteHandler;
    private HandlerThread mChWriteThread;

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    /**
     * Created in the constructor and kept for the instance's lifetime; destroy quits the thread.
     */
    private final HandlerThread mHandlerThread;
    private final Handler mHandler;

    public int getMConnectState() {
        return mConnectState;
    }

    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * Only the callback currently registered through setGattCallbacks can destroy the manager,
     * matched with equals. On a match, it disconnects, stops the handler thread, drops the device
     * and characteristics and clears the shared instance, then returns true. Any other argument
     * leaves everything in place and returns false.
     */
    public boolean destroy(BleCmdManagerCallback cb) {
        synchronized (BleCmdManager.class) {
            boolean r = false;
            if (mCallback != null && mCallback.equals(cb)) {
                LogUtil.v(TAG, "==>destroy");
                disconnect();
                mHandlerThread.quit();

                mCallback = null;
                mDevice = null;
                mDeviceAddress = null;
                mCmdRxChar = null;
                mCmdTxChar = null;
                r = true;
                sManager = null;
            }
            return r;
        }
    }

    /**
     * Runs the manager's own messages on mHandlerThread. Any exception thrown by a case is caught
     * and logged, so one failure does not stop the looper.
     */
    private class BleHandler extends Handler {
        public BleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                LogUtil.i(TAG, "handleMessage " + msg.what);
                switch (msg.what) {

                    // onDisconnectWriteFailure() runs before the queue is cleared, so every
                    // queued command receives ERROR_DISCONNECT.
                    case MSG_BLE_DISCONNECT:
                        onDisconnectWriteFailure();
                        if (mCmdQueue != null) {
                            mCmdQueue.clear();
                            LogUtil.i(TAG, "mCmdQueue.clear() at STATE_DISCONNECTED");
                        }
                        // With both characteristics null, isWearableDevice reports false and
                        // sendDataToTarget refuses to write until a later discovery finds the
                        // characteristics again.
                        mCmdRxChar = null;
                        mCmdTxChar = null;
                        if (mCallback != null) {
                            mCallback.onDeviceDisconnected();
                        }
                        // The write and change threads are rebuilt by startThread on the next
                        // STATE_CONNECTED.
                        closeThread();
                        break;

                    case MSG_BLE_DISCOVER_TIMEOUT:
                        // The timeout is treated as a discovery result: foundServices re-examines
                        // whatever services the GATT object holds. If the command characteristics
                        // are still missing, it may start another retry.
                        foundServices();
                        break;

                    case MSG_READ_DEVICE_NAME:
                        readDeviceName();
                        break;

                    case MSG_READ_RSSI:
                        readRssi();
                        break;
                    case MSG_READ_DEVICE_MODEL:
                        readDeviceModel();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "");
            }
        }
    }

    // Finds a queued command whose sid shares the upper 16 bits with the given sid
    private int getSeqIdFromQueue(int mSid) {
        // The given sid is returned unchanged when the queue is null, empty or has no match. Among
        // matches, the first in key order wins.
        int sId = mSid;
        if (mCmdQueue != null) {
            int size = 0;
            if (mCmdQueue != null) {
                size = mCmdQueue.size();
            }
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    CmdContext cmdContext = mCmdQueue.get(mCmdQueue.keyAt(i));
                    if (cmdContext != null) {
                        int tmp_sId = cmdContext.getSid();

                        // Example: an incoming sid 0x01020007 and a queued sid 0x01020003 share
                        // the upper half 0x0102, so 0x01020003 is returned and ack bookkeeping
                        // uses the queued command's sid.
                        if ((tmp_sId & 0xFFFF0000) == (mSid & 0xFFFF0000)) {
                            sId = tmp_sId;
                            break;
                        }
                    }
                }
            }
        }
        return sId;
    }

    /**
     * Only the manager's own handler thread starts here. The write and change threads wait for the
     * first STATE_CONNECTED.
     */
    public BleCmdManager() {
        mHandlerThread = new HandlerThread("BleCmdManager-Hand");
        mHandlerThread.start();
        mHandler = new BleHandler(mHandlerThread.getLooper());
    }

    /**
     * Called from onConnectionStateChange right after closeThread, so each connection gets fresh
     * loopers for segment writes and for dispatching received packets.
     */
    private synchronized void startThread() {
        mChWriteThread = new HandlerThread("mChWriteThread");
        mChWriteThread.start();

        mChChangeThread = new HandlerThread("mChChangeThread");
        mChChangeThread.start();

        mChWriteHandler = new WriteHandler(mChWriteThread.getLooper());
        mChChangeHandler = new ChangeHandler(mChChangeThread.getLooper());
    }


    /**
     * quit() ends each looper without running the messages still pending on it, so queued segment
     * or dispatch requests are dropped. sendChChangeEmptyMessage checks mChChangeHandler for null
     * and does nothing once it has been cleared.
     */
    private synchronized void closeThread() {
        if (mChWriteThread != null) {
            mChWriteThread.quit();
        }
        if (mChChangeThread != null) {
            mChChangeThread.quit();
        }
        mChWriteThread = null;
        mChChangeThread = null;
        mChChangeHandler = null;
    }

    /**
     * Posts the NtfContext object itself. Once it is complete, the next notification makes a new
     * NtfContext instead of refilling this one, so the handler reads the packet that was posted.
     */
    private void sendChChangeEmptyMessage(int what, NtfContext ntfContext) {
        if (mChChangeHandler != null) {
            Message message = mChChangeHandler.obtainMessage();
            message.what = what;
            message.obj = ntfContext;
            this.mChChangeHandler.sendMessageDelayed(message, 0);
        }
    }

    /**
     * The what value is not inspected by WriteHandler; each message means that the last write was
     * confirmed.
     */
    private void sendChWriteEmptyMessage(int what) {
        if (mChWriteHandler != null) {
            mChWriteHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Lazy creation under the class lock, the same lock destroy takes, so creation and destruction
     * cannot interleave.
     */
    public static BleCmdManager getBleCmdManager() {
        synchronized (BleCmdManager.class) {
            if (sManager == null)
                sManager = new BleCmdManager();
            return sManager;
        }
    }

    public void setGattCallbacks(BleCmdManagerCallback callbacks) {
        mCallback = callbacks;
    }

    /**
     * A device counts as usable only when both command characteristics were found.
     */
    private boolean isWearableDevice() {

        boolean r = false;

        if ((mCmdRxChar != null) && (mCmdTxChar != null)) {
            r = true;
        } else {
            LogUtil.e(TAG, "mCmdRxChar or mCmdTxChar  is null");
        }

        return r;
    }


    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * There are three paths. If the adapter is off, it returns false. If a GATT object exists,
     * auto is set and the address matches, it calls connect() on that object and rebuilds it only
     * if that call fails. Otherwise it closes any old object and creates a new one, with LE
     * transport on API 23 and above. The hidden refresh() then clears the cached service table. A
     * fresh connectGatt returns auto, so a direct connection (auto false) reports false even
     * though it has started.
     */
    public synchronized boolean connect(Context context, BluetoothDevice device, boolean auto) {
        boolean ret;
        mDevice = device;
        mDeviceAddress = mDevice.getAddress();
        // The state is set before the adapter check, so it reads CONNECTING even when the call
        // returns false because the adapter is off.
        mConnectState = BluetoothProfile.STATE_CONNECTING;
        if (!(BluetoothAdapter.getDefaultAdapter().isEnabled())) {
            LogUtil.v(TAG, "connectGatt but Bluetooth is disable");
            ret = false;
        } else if (mBluetoothGatt != null) {
            if (auto && mBluetoothGatt.getDevice().getAddress().equals(device.getAddress())) {
                LogUtil.i(TAG, "[MSG] ====> BLE CMD MNG:mBluetoothGatt reconnect " +
                        auto + ", " + mBluetoothGatt.getDevice().getAddress());
                ret = mBluetoothGatt.connect();
                if (!ret) {
                    // If reconnecting the existing object is refused, it is disconnected and
                    // closed, and a new GATT object with a new callback instance is created.
                    mBluetoothGatt.disconnect();
                    clearBleGatt();
                    mGattCallback = new BleCmdBluetoothGattCallback();
                    if (Build.VERSION.SDK_INT >= 23) {
                        mBluetoothGatt = mDevice.connectGatt(context, auto, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                    } else {
                        mBluetoothGatt = mDevice.connectGatt(context, auto, mGattCallback);
                    }
                    refresh();
                }
                LogUtil.i(TAG, "[MSG] ====> mBluetoothGatt.connect() ret = " + ret);
            } else {
                LogUtil.i(TAG, "[MSG] ====> mBluetoothGatt.connect() need mBluetoothGatt.close() ");
                clearBleGatt();
                mGattCallback = new BleCmdBluetoothGattCallback();
                if (Build.VERSION.SDK_INT >= 23) {
                    mBluetoothGatt = mDevice.connectGatt(context, auto, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    mBluetoothGatt = mDevice.connectGatt(context, auto, mGattCallback);
                }
                refresh();
                LogUtil.i(TAG, "[MSG] ====> BLE CMD MNG:connect ..." + auto + " " + mDevice.getAddress() + " mBluetoothGatt=" + mBluetoothGatt);
                // This return value follows the auto flag rather than the result of connectGatt.
                ret = auto;
            }
        } else {
            mGattCallback = new BleCmdBluetoothGattCallback();
            if (Build.VERSION.SDK_INT >= 23) {
                mBluetoothGatt = mDevice.connectGatt(context, auto, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBluetoothGatt = mDevice.connectGatt(context, auto, mGattCallback);
            }
            refresh();
            LogUtil.i(TAG, "[MSG] ====> BLE CMD MNG:connect ..." + auto + " " + mDevice.getAddress() + " mBluetoothGatt=" + mBluetoothGatt);
            ret = auto;
        }
        return ret;
    }

    /**
     * Runs on mChChangeThread. Each message carries a complete non-ack NtfContext, whose packet
     * goes to BleCommand.dispatchBleCommandCallback with 0L as the first argument. A failure is
     * logged and the looper keeps running.
     */
    class ChangeHandler extends Handler {
        ChangeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                NtfContext ntfContext = (NtfContext) msg.obj;
                BleCommand.dispatchBleCommandCallback(mCallback, 0L, ntfContext.getPkt());
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }
    }

    /**
     * Runs on mChWriteThread after each confirmed write to the transmit characteristic. While
     * segments remain, it writes the next one. When getNextPktSeg returns null, the command is
     * fully written: byte counters are updated, the ack-wait timer starts, the current context is
     * cleared and the callback is told the channel is idle.
     */
    class WriteHandler extends Handler {
        WriteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                synchronized (mCmdContextLock) {
                    // A confirmation with no current command, for example the last segment of an
                    // ack sent by doAck, only reports the channel as idle.
                    if (mCmdContext == null) {
                        if (mCallback != null) {
                            mCallback.onCommandChannelIdle();
                        }
                    } else {
                        byte[] pktSeg = mCmdContext.getNextPktSeg();
                        if (pktSeg != null) {
                            LogUtil.d(TAG, "ready to sendDataToTarget WriteHandler :");
                            // A refused write fails the command with ERROR_WRITE_FAILURE, which
                            // also removes it from mCmdQueue, and frees the channel for the next
                            // command.
                            if (!sendDataToTarget(pktSeg)) {
                                mCmdContext.onFailure(BlueToothCommonListener.ERROR_WRITE_FAILURE);
                                mCmdContext = null;
                            }
                        } else {
                            int sid = mCmdContext.getSid();
                            int writeLength = mCmdContext.mPkt.length;
                            mTotalPktByteCount += mCmdContext.mPkt.length;

                            long now = System.currentTimeMillis();
                            long duration = (now - mPktByteBeginTime);
                            // Bytes per second over the running window. For example, 4000 bytes
                            // written 2000 ms after resetCalcSpeedTime gives 4000 * 1000 / 2000 =
                            // 2000 B/s. A zero duration gives 0 instead of dividing by zero.
                            int speed = duration > 0 ? (int) (mTotalPktByteCount * 1000 / duration) : 0;

                            // The order matters. startResendTimer cancels any queue-wide timer,
                            // then isNeedResend arms a new 24 s one while this command is still
                            // queued, so the queue deadline restarts after each fully written
                            // command.
                            mCmdContext.startResendTimer();
                            mCmdContext = null;

                            LogUtil.i(TAG, "=========>send over " + String.format("sid = 0x%x", sid));

                            if (isNeedResend()) {
                                LogUtil.d(TAG, "should wait ack,can't send next cmd pkt");
                            } else {
                                mToStartNextPktTime = now;
                            }

                            if (mCallback != null) {
                                mCallback.onCommandChannelIdle();
                                mCallback.onSendSuccess(speed, duration, mTotalPktByteCount);
                            }

                            // Small packets and fast transfers are logged at verbose level.
                            // Packets over 200 bytes that went slower than 2000 B/s are logged at
                            // info level.
                            if ((writeLength <= 200) || (speed >= 2000)) {
                                LogUtil.v(TAG, TAG_SPEED_TRACE + String.format(BleCommand.getTimeString() +
                                        " (0x%x) speed:%d B/s,Size: %d B,Time: %d ms", sid, speed, mTotalPktByteCount, duration));
                            } else {
                                LogUtil.i(TAG, TAG_SPEED_TRACE + String.format(BleCommand.getTimeString() +
                                        " (0x%x) speed:%d B/s,Size: %d B,Time: %d ms", sid, speed, mTotalPktByteCount, duration));
                            }
                            // After a window longer than one minute, the counters restart so the
                            // figure reflects recent transfers.
                            if (duration > (1 * 60 * 1000)) {
                                resetCalcSpeedTime();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }
    }

    /**
     * First fails mLastCmdContext, then each queued command with ERROR_DISCONNECT. Each onFailure
     * removes its own entry from mCmdQueue, so walking from the highest index down keeps the
     * remaining indices valid. A command that is also mLastCmdContext is removed by the first call
     * and not failed twice.
     */
    private void onDisconnectWriteFailure() {
        synchronized (mCmdContextLock) {
            try {
                if (mLastCmdContext != null) {
                    mLastCmdContext.onFailure(BlueToothCommonListener.ERROR_DISCONNECT);
                    mLastCmdContext = null;
                }
                int size = 0;
                if (mCmdQueue != null) {
                    size = mCmdQueue.size();
                }
                if (size > 0) {
                    for (int i = size - 1; i >= 0; i--) {
                        CmdContext cmdContext = mCmdQueue.get(mCmdQueue.keyAt(i));
                        if (cmdContext != null) {
                            cmdContext.onFailure(BlueToothCommonListener.ERROR_DISCONNECT);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "", e);
            }
        }
    }


    /**
     * Order: clearConnectCache stops the write and change threads, fails pending commands and
     * drops mDevice. Then the link is disconnected only if it is connected or connecting, and the
     * GATT object is closed. With mDevice null, a late STATE_CONNECTED callback closes the GATT
     * object instead of starting a session. When the adapter is off, the GATT object is not closed
     * here.
     */
    public synchronized void disconnect() {
        LogUtil.i(TAG, "disconnect current device: do disconnect");
        clearConnectCache();
        if (!(BluetoothAdapter.getDefaultAdapter().isEnabled())) {
            LogUtil.v(TAG, " Bluetooth is disable ");
        } else {
            if (mBluetoothGatt != null && (mConnectState == BluetoothProfile.STATE_CONNECTED || mConnectState == BluetoothProfile.STATE_CONNECTING)) {
                LogUtil.i(TAG, "====> BLE CMD MNG: disconnect");
                mBluetoothGatt.disconnect();
                mConnectState = BluetoothProfile.STATE_DISCONNECTING;
            } else {
                LogUtil.v(TAG, "do disconnect but mBluetoothGatt is null or mConnectState=" + mConnectState);
            }
            clearBleGatt();
        }
    }

    /**
     * Leaves the GATT object alone; only threads, outstanding commands and the device reference
     * are reset.
     */
    public synchronized void clearConnectCache() {
        LogUtil.i(TAG, "to do clear Connect Cache clearConnectCache");
        closeThread();
        onDisconnectWriteFailure();
        mDevice = null;
    }

    /**
     * Calls disconnect() first unless the state is already disconnected or disconnecting, then
     * close() and sets the field to null so the next connect builds a new GATT object.
     * mConnectState is not changed here.
     */
    public synchronized void clearBleGatt() {
        LogUtil.i(TAG, "========>>clearBleGatt");
        if (mBluetoothGatt != null) {
            if ((mConnectState != BluetoothProfile.STATE_DISCONNECTED) && (mConnectState != BluetoothProfile.STATE_DISCONNECTING)) {
                LogUtil.i(TAG, "========>>clearBleGatt do disconnect too");
                mBluetoothGatt.disconnect();
            }
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Invokes BluetoothGatt's hidden refresh() by reflection to drop the cached service table.
     * getMethod throws rather than returning null when the method is absent, and that exception is
     * printed and ignored.
     */
    public synchronized void refresh() {
        LogUtil.i(TAG, "go to refresh Gatt--------------->");
        if (!(BluetoothAdapter.getDefaultAdapter().isEnabled())) {
            LogUtil.w(TAG, " Bluetooth is disable ");
        } else if (mBluetoothGatt != null) {
            LogUtil.d(TAG, "====> BLE CMD MNG: refresh");
            try {
                Method m = mBluetoothGatt.getClass().getMethod("refresh");
                if (m != null) {
                    m.invoke(mBluetoothGatt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.v(TAG, "do refresh but  mBluetoothGatt is null");
        }
    }

    /**
     * Returns true as soon as connect() has been called, whatever that call returned.
     */
    public synchronized boolean reconnect() {
        boolean r = false;
        if (!(BluetoothAdapter.getDefaultAdapter().isEnabled())) {
            LogUtil.v(TAG, " Bluetooth is disable ");
        } else if (mBluetoothGatt != null) {
            LogUtil.v(TAG, "====> BLE CMD MNG: re -connect");
            mBluetoothGatt.connect();
            r = true;
        } else {
            LogUtil.v(TAG, "do reconnect but mBluetoothGatt is null");
        }
        return r;
    }

    public synchronized void OpenHighSpeedModeBluetoothGatt(boolean isOpen) {
        try {
            LogUtil.v(TAG, "do OpenHighSpeedModeBluetoothGatt isOpen :" + isOpen);
            boolean isSetSpeedOk = false;
            if (mBluetoothGatt != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isOpen) {
                }
                LogUtil.v(TAG, "do OpenHighSpeedModeBluetoothGatt isSetSpeedOk :" + isSetSpeedOk);
            } else {
                LogUtil.v(TAG, "do closeBluetoothGatt but mBluetoothGatt is null");
            }
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "OpenHighSpeedModeBluetoothGatt", e);
        }
    }

    /**
     * Disconnect State
     */
    public int getDisconnectState() {
        // Gives the raw status code of the last connection-state callback, for example 0x08 or
        // 0x85 as listed in the HCI constants above.
        return mDisconnectState;
    }

    /**
     * Only starts the read; the value arrives in onCharacteristicRead and is kept in mDeviceName.
     * A missing GAP service makes getService return null, and the resulting NullPointerException
     * is caught and logged.
     */
    public void readDeviceName() {
        try {
            BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(UUID_GAP_SERVICE).getCharacteristic(UUID_DEVICE_NAME);
            if (characteristic != null) { // We need to read the appropriate attribute
                mBluetoothGatt.readCharacteristic(characteristic);
            }
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * The model string arrives in onCharacteristicRead and is saved to SyncSettingsDataPreference
     * when it is not empty. Reaching this through sendMsgReadDeviceModel runs it on
     * mHandlerThread.
     */
    public void readDeviceModel() {
        try {
            BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(UUID_DEVICE_INFO_SERVICE).getCharacteristic(UUID_MODEL_NUMBER);
            if (characteristic != null) { // We need to read the appropriate attribute
                mBluetoothGatt.readCharacteristic(characteristic);
            }
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * Characteristics without PROPERTY_NOTIFY are skipped without a log line. For the others, it
     * turns on local notification routing with the given flag and writes ENABLE_NOTIFICATION_VALUE
     * into the configuration descriptor, whose result arrives in onDescriptorWrite.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized");
        } else {
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                LogUtil.v(TAG, "==>setCharacteristicNotification " + characteristic.getUuid() + " " + enabled);
                mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null) {
                    LogUtil.w(TAG, "Failed to get descriptor");
                } else if (!descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    LogUtil.w(TAG, "Failed to set notification value");
                } else {
                    mBluetoothGatt.writeDescriptor(descriptor);
                }

            }
        }
    }


    public boolean isHasHeartRate() {
        return mHasHeartRate;
    }

    /**
     * Passes every characteristic of the heart rate service to setCharacteristicNotification,
     * which skips those that cannot notify. A missing service is caught as a NullPointerException,
     * and the method returns true in every case.
     */
    public boolean enableHeartRateNotification() {
        try {
            BluetoothGattService service = mBluetoothGatt.getService(UUID_HEART_RATE);
            List<BluetoothGattCharacteristic> bluetoothGattCharacteristicList = service.getCharacteristics();

            for (BluetoothGattCharacteristic characteristic : bluetoothGattCharacteristicList) {
                LogUtil.d(TAG, "BluetoothGattCharacteristic.getUuid: " + characteristic.getUuid().toString());
                setCharacteristicNotification(characteristic, true);
            }
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "", e);
        }
        return true;
    }

    /**
     * Runs on the GATT callback thread after a successful discovery, or on mHandlerThread when the
     * discovery timeout fires. Either it reports onDeviceFound, or it refreshes the cache and
     * retries, or after the retry limit it reports onError. Clearing mNotificationEnabled lets the
     * next successful descriptor write signal onNotificationEnabled.
     */
    private void foundServices() {
        List<BluetoothGattService> arrays = mBluetoothGatt.getServices();
        mNotificationEnabled = false;
        for (BluetoothGattService service : arrays) {
            LogUtil.d(TAG, "service.getUuid: " + service.getUuid().toString());
            if (service.getUuid().equals(UUID_HEART_RATE)) {
                mHasHeartRate = true;
            } else if (service.getUuid().equals(UUID_TRUSTED_DATA_SERVICE)) {
                mCmdRxChar = service.getCharacteristic(UUID_TRUSTED_DATA_NOTIFY);
                mCmdTxChar = service.getCharacteristic(UUID_TRUSTED_DATA_WRITE);
            } else if (service.getUuid().equals(UUID_CMD_SERVICE)) {
                mCmdRxChar = service.getCharacteristic(UUID_CMD_RX_CHARACTER);
                mCmdTxChar = service.getCharacteristic(UUID_CMD_TX_CHARACTER);
            }
        }
        if (mHandler != null) {
            // Cancels the pending timeout, so a discovery that answered in time is not examined a
            // second time.
            mHandler.removeMessages(MSG_BLE_DISCOVER_TIMEOUT);
        }
        if (isWearableDevice()) {
            if (mCallback != null) {
                mCallback.onDeviceFound();
            }
        } else {
            // Clear the cached GATT database via the hidden refresh() method
            try {
                Method m = mBluetoothGatt.getClass().getMethod("refresh");
                if (m != null) {
                    m.invoke(mBluetoothGatt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: on a fresh connection the count is 0. Failed results give 1 and 2, which
            // retry, and 3, which reports onError. Retries wait 6 s for their timeout, against 10
            // s for the first discovery.
            if ((++mTryDiscoveryCount) <= MAX_DISCOVERY_COUNT) {
                mBluetoothGatt.discoverServices();
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MSG_BLE_DISCOVER_TIMEOUT, 6000);
                }
                LogUtil.w(TAG, "DiscoverServices again");
            } else if (mCallback != null) {
                mCallback.onError("Error on discovering services found nothing", 0);
            }
        }
    }

    /**
     * The value arrives in onReadRemoteRssi and is passed to onRssiChange.
     */
    public void readRssi() {
        if (mBluetoothGatt != null)
            mBluetoothGatt.readRemoteRssi();
    }

    public void sendMsgReadDeviceModel() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_READ_DEVICE_MODEL);
        }
    }


    /**
     * Receives the system's GATT events for the current connection. Each override forwards to the
     * OTA callback first while OTA runs, then updates connection state, discovery, segment writes
     * and packet reassembly.
     */
    class BleCmdBluetoothGattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {

            super.onConnectionStateChange(gatt, status, newState);
            if (Constants.OTA_IS_RUNING) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
            try {
                LogUtil.i(TAG, "[MSG]===> System callback onConnectionStateChange: " + status + "," + newState);
                mDisconnectState = status;
                // A connect event is accepted only for the device this manager is connecting to,
                // and only while no disconnect is in progress. A stale or foreign connection is
                // closed at once.
                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    if ((mConnectState == BluetoothProfile.STATE_DISCONNECTING) || mDevice == null
                            || !gatt.getDevice().getAddress().equals(mDevice.getAddress())) {
                        LogUtil.i(TAG, "disconnect current device: " + gatt.getDevice().getAddress() + ", mDevice=" +
                                (mDevice != null ? mDevice.getAddress() : "") + " mConnectState=" + mConnectState);
                        clearBleGatt();
                    } else {
                        // Cancels a delayed teardown posted by a recent drop, so a link that comes
                        // back within 2 s keeps its session instead of being torn down afterwards.
                        removeMessages(MSG_BLE_DISCONNECT);

                        mConnectState = BluetoothProfile.STATE_CONNECTED;
                        // Per-connection reset in order: stop the old loopers, fail commands left
                        // from the previous link while the old queue still exists, start new
                        // loopers, forget the characteristics and contexts, and create an empty
                        // queue.
                        closeThread();
                        onDisconnectWriteFailure();
                        startThread();
                        mCmdRxChar = null;
                        mCmdTxChar = null;
                        mCmdContext = null;
                        mNtfContext = null;
                        if (mCmdQueue != null) {
                            mCmdQueue.clear();
                            mCmdQueue = null;
                        }
                        mCmdQueue = new SparseArray<CmdContext>();
                        resetCalcSpeedTime();
                        mTryDiscoveryCount = 0;
                        if (gatt != null) {
                            mHasHeartRate = false;
                            // Discovery gets a 10 s timeout. If onServicesDiscovered does not
                            // arrive in time, MSG_BLE_DISCOVER_TIMEOUT runs foundServices anyway.
                            gatt.discoverServices();
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(MSG_BLE_DISCOVER_TIMEOUT, 10000);
                            }
                        } else {
                            LogUtil.e(TAG, "mBluetoothGatt is null ,cant to discoverServices");
                        }

                        if (mCallback != null) {
                            // Reported as soon as discovery has started, before the command
                            // characteristics are known; onDeviceFound follows from foundServices.
                            mCallback.onDeviceConnected();
                        }
                    }

                } else if (newState == BluetoothProfile.STATE_CONNECTING) {

                    mConnectState = newState;

                } else {
                    // Any state other than connected or connecting, including disconnecting,
                    // counts as disconnected for this manager.
                    mConnectState = BluetoothProfile.STATE_DISCONNECTED;

                    // Teardown waits 2 s when the status is an error or the event is for the
                    // current device, which gives a quick reconnect the chance to cancel it. A
                    // successful event for another device, or one arriving with no current device,
                    // tears down at once.
                    if ((status != BluetoothGatt.GATT_SUCCESS) || ((mDevice != null) && gatt.getDevice().getAddress().equalsIgnoreCase(mDevice.getAddress()))) {
                        sendEmptyMessageDelayed(MSG_BLE_DISCONNECT, 2000);
                    } else {
                        sendEmptyMessageDelayed(MSG_BLE_DISCONNECT, 0);
                    }
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "Unhandled exception in onConnectionStateChange", e);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (Constants.OTA_IS_RUNING) {
                callback.onServicesDiscovered(gatt, status);
            }
            try {
                // A failed discovery reports onError with the status. It does not retry; retries
                // happen only inside foundServices.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    foundServices();
                } else if (mCallback != null) {
                    mCallback.onError("Error on discovering services", status);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "onServicesDiscovered", e);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (Constants.OTA_IS_RUNING) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }
            // new String(data) decodes with the platform default charset. onCharChannelIdle is
            // called after the status check, so a failed read also frees the channel.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final UUID uuid = characteristic.getUuid();
                final byte[] data = characteristic.getValue();
                LogUtil.dumpHexWrite(TAG + "/" + uuid, data);
                if (uuid.equals(UUID_DEVICE_NAME)) {
                    mDeviceName = new String(data);
                }
                if (uuid.equals(UUID_MODEL_NUMBER)) {
                    final String deviceModel = new String(data);

                    LogUtil.d(TAG, "deviceModel=" + deviceModel);
                    if (!TextUtil.isEmpty(deviceModel)) {
                        SyncSettingsDataPreference.getInstance(AndroidApplication.getInstance()).saveDeviceModelName(deviceModel);
                    }
                }
            }
            if (mCallback != null) {
                mCallback.onCharChannelIdle();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (Constants.OTA_IS_RUNING) {
                LogUtil.v(TAG, "onCharacteristicWrite is callback");
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
            LogUtil.v(TAG, "onCharacteristicWrite BluetoothGatt.GATT_SUCCESS :" + status + " ," + characteristic.getUuid());
            try {
                // A successful write to the transmit characteristic triggers the next segment on
                // the write thread. If mCmdTxChar is null, getUuid throws and the catch below logs
                // it.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (characteristic.getUuid().equals(mCmdTxChar.getUuid())) {
                        sendChWriteEmptyMessage(0);
                    } else {
                        LogUtil.d(TAG, characteristic.getUuid().toString());
                    }
                    mOnErrorCount = 0;
                } else {
                    // A failed write fails the command being written, which removes it from the
                    // queue and notifies its listener with ERROR_WRITE_FAILURE.
                    synchronized (mCmdContextLock) {
                        if (mCmdContext != null) {
                            mCmdContext.onFailure(BlueToothCommonListener.ERROR_WRITE_FAILURE);
                            mCmdContext = null;
                        }
                    }
                    if ((mOnErrorCount++) > 3) {
                        if (mCallback != null) {
                            mCallback.onError("Error on writing characteristic", status);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "onCharacteristicWrite", e);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (Constants.OTA_IS_RUNING) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
            try {
                LogUtil.v(TAG, "onCharacteristicChanged " + gatt.getDevice() + " " + characteristic.getUuid());
                LogUtil.dumpHex(TAG, characteristic.getValue());

                LogUtil.d(TAG, "mCmdRxChar =" + String.valueOf(mCmdRxChar) + " characteristic.getUuid().equals(mCmdRxChar.getUuid())="
                        + (mCmdRxChar != null && characteristic.getUuid().equals(mCmdRxChar.getUuid())));
                if ((mCmdRxChar != null) && characteristic.getUuid().equals(mCmdRxChar.getUuid())) {
                    final byte[] data = characteristic.getValue();
                    if (mCallback != null) {
                        // Any notification on the receive characteristic is reported through
                        // setBtOk before its content is checked.
                        mCallback.setBtOk();
                    }
                    if (data != null) {
                        LogUtil.d(TAG, "RX ,len = " + data.length);
                        // A new packet begins when nothing is being assembled or the previous
                        // packet is complete. A header that is rejected leaves getPkt null, and
                        // the notification is dropped. Otherwise the notification continues the
                        // partial packet.
                        if ((mNtfContext == null) || mNtfContext.isComplete()) {
                            mNtfContext = new NtfContext(data);
                            if (mNtfContext.getPkt() == null) {
                                mNtfContext = null;
                                return;
                            }
                        } else {
                            mNtfContext.addPktSeg(data);
                        }
                        LogUtil.i(TAG, "onCharacteristicChanged data :" + String.valueOf(mNtfContext));
                        // A partial packet cleared by its 5 s timer has a null buffer, so it is
                        // skipped here. isComplete then returns true for it, and the next
                        // notification starts a new packet.
                        if (mNtfContext.isComplete() && (mNtfContext.getPkt() != null)) {
                            if (mNtfContext.isAckPkt()) {
                                LogUtil.d(TAG, "isAckPkt");
                                int sid = mNtfContext.getSeqId();
                                // Acks are matched by sequence count. If the queue has no entry,
                                // the command being written or the last command started is used
                                // when its full sid equals the ack's sid.
                                CmdContext cmdCtx = mCmdQueue.get(BleCommand.getSeqCountBySid(sid));
                                if (cmdCtx == null) {
                                    LogUtil.i(TAG, "get cmdCtx from mCmdQueue not found " + String.format("sid = 0x%x", sid) +
                                            ", in mCmdQueue " + mCmdQueue.size());
                                    if ((mCmdContext != null) && (mCmdContext.getSid() == sid)) {
                                        cmdCtx = mCmdContext;
                                    } else if ((mLastCmdContext != null) && (mLastCmdContext.getSid() == sid)) {
                                        cmdCtx = mLastCmdContext;
                                    }
                                }
                                if (cmdCtx != null) {
                                    long write_time = cmdCtx.getTimeComplete();
                                    long createTime = cmdCtx.getTime();

                                    // onSuccess stops both of the command's timers, removes it
                                    // from the queue and notifies its listener once.
                                    cmdCtx.onSuccess();
                                    if (mCallback != null) {
                                        mCallback.onCommandWriteSuccess();
                                    }

                                    // The acknowledged command proves the link works, so the
                                    // queue-wide timeout is dropped. The next fully written
                                    // command arms a new one.
                                    if (mCmdQueueTimer != null) {
                                        mCmdQueueTimer.cancel();
                                        mCmdQueueTimer.purge();
                                        mCmdQueueTimer = null;
                                    }
                                    long nowTime = System.currentTimeMillis();
                                    // The time the channel freed up is recorded only when no other
                                    // command is being written; newCmdContext logs the gap from
                                    // it.
                                    if (mCmdContext == null) {
                                        mToStartNextPktTime = nowTime;
                                    } else {
                                        LogUtil.d(TAG, "mCmdContext is sending... ,can't send next pkt");
                                    }

                                    if (mCallback != null) {
                                        mCallback.onSendCommandChannelIdle();
                                    }
                                    LogUtil.d(TAG, TAG_SPEED_TRACE + BleCommand.getTimeString(nowTime) +
                                            " ,mCmdQueue.remove() " + String.format("sid = 0x%x", sid) + " ,mCmdQueue.size()" + mCmdQueue.size() +
                                            " ,write time: " + (write_time - createTime) + "  ,wait ack time(write_to_ack): " + (nowTime - write_time));
                                } else {
                                    LogUtil.w(TAG, "not found " + String.format("sid = 0x%x", sid) + " in mCmdQueue " + mCmdQueue.size());
                                }
                            } else {
                                LogUtil.d(TAG, "sendChChangeEmptyMessage");
                                // Non-ack packets are handed to the change thread, keeping parsing
                                // and callbacks off the GATT callback thread.
                                sendChChangeEmptyMessage(0, mNtfContext);
                            }
                        }
                    }
                } else if (UUID_HEART_RATE_MESSUREMENT.equals(characteristic.getUuid())) {
                    LogUtil.dumpHexWrite(TAG + "/HEART_RATE", characteristic.getValue());
                } else {
                    LogUtil.w(TAG, "unknown CharacteristicChanged uuid: " + characteristic.getUuid());
                    byte[] data = characteristic.getValue();
                    LogUtil.dumpHexWrite(TAG, data);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "onCharacteristicChanged Exception", e);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            if (Constants.OTA_IS_RUNING) {
                callback.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (Constants.OTA_IS_RUNING) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
            LogUtil.v(TAG, "onDescriptorWrite status=" + status);
            // Only the first successful descriptor write after a discovery is checked. It reports
            // onNotificationEnabled when the written descriptor's UUID matches the receive
            // characteristic's configuration descriptor.
            if (status == BluetoothGatt.GATT_SUCCESS && !mNotificationEnabled) {
                mNotificationEnabled = true;
                BluetoothGattDescriptor descriptorRxChar = mCmdRxChar.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptorRxChar.getUuid().equals(descriptor.getUuid())) {
                    LogUtil.d(TAG, "onDescriptorWrite onNotificationEnabled uuid=" + descriptor.getUuid());

                    try {
                        if (mCallback != null) {
                            mCallback.onNotificationEnabled();
                        }
                    } catch (NullPointerException en) {
                        LogUtil.w(TAG, "", en);
                    }
                }

            }

        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            if (Constants.OTA_IS_RUNING) {
                callback.onReliableWriteCompleted(gatt, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (Constants.OTA_IS_RUNING) {
                callback.onReadRemoteRssi(gatt, rssi, status);
            }
            LogUtil.i(TAG, "Rssi " + rssi);
            // The RSSI value is forwarded whatever the status of the read was.
            if (mCallback != null) {
                mCallback.onRssiChange(rssi);
            }
        }

    }

    public void setCheckVersionResult(boolean b) {
        mCheckVersionResult = b;
    }

    public boolean getCheckVersionResult() {
        return mCheckVersionResult;
    }

    /**
     * Starts a new throughput window; WriteHandler adds each finished packet's length to
     * mTotalPktByteCount.
     */
    public void resetCalcSpeedTime() {
        mTotalPktByteCount = 0;
        mPktByteBeginTime = System.currentTimeMillis();
    }

    /**
     * Writes one segment without response. It returns false without calling onError when the
     * transmit characteristic or the GATT object is null. When setValue or writeCharacteristic
     * refuses, or a NullPointerException occurs, it returns false and also calls onError with code
     * 0x100000. A true result means the stack accepted the write; the confirmation comes through
     * onCharacteristicWrite.
     */
    private boolean sendDataToTarget(byte[] pktSeg) {
        boolean r;
        try {
            if (mCmdTxChar != null && mBluetoothGatt != null) {

                mCmdTxChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                r = mCmdTxChar.setValue(pktSeg);
                if (!r) {
                    LogUtil.v(TAG, "Failed to set mCmdTxChar value");
                    if (mCallback != null) {
                        mCallback.onError("Failed to set mCmdTxChar value", 0x100000);
                    }
                } else {
                    r = mBluetoothGatt.writeCharacteristic(mCmdTxChar);
                    LogUtil.v(TAG, "ready to sendDataToTarget result :" + r);
                    if (mCmdContext != null) {
                        LogUtil.v(TAG, "sendDataToTarget " + String.format("sid = 0x%x",
                                mCmdContext.getSid()) + " length :" + pktSeg.length + " send :--------------> ");
                    }
                    LogUtil.dumpHex(TAG, pktSeg);
                    if (r == false) {
                        LogUtil.v(TAG, "Failed to write mCmdTxChar " + mCmdTxChar.getUuid());
                        if (mCallback != null) {
                            mCallback.onError("Failed to write mCmdTxChar", 0x100000);
                        }
                    } else {
                        r = true;
                    }
                }

            } else {
                LogUtil.v(TAG, "Failed to sendDataToTarget " + mCmdTxChar);
                r = false;
            }
        } catch (NullPointerException e) {
            LogUtil.v(TAG, "Failed to write mCmdTxChar,NullPointerException", e);
            if (mCallback != null) {
                mCallback.onError("Failed to write mCmdTxChar,NullPointerException", 0x100000);
            }
            r = false;
        }
        return r;
    }

    /**
     * Frees the channel without failing or dequeuing the command; it stays in mCmdQueue and keeps
     * its timers.
     */
    public void resetCmdContext() {
        synchronized (mCmdContextLock) {
            mCmdContext = null;
        }
    }

    /**
     * Returns false while a command is still being written. In that case it also starts that
     * command's send timer if none is running, so a write that never completes ends in
     * doResendPkt.
     */
    public boolean isCanSend() {
        synchronized (mCmdContextLock) {
            boolean r = true;
            if (mCmdContext != null) {
                if (!mCmdContext.isTimerRunning()) {
                    mCmdContext.startTimer();
                }
                r = false;
                LogUtil.v(TAG, "isCanSend false");
            }
            return r;
        }
    }

    /**
     * Builds an ack packet for the given sid and queues it through appendCommand with the given
     * priority and a type argument of 1. The ack is not added to mCmdQueue, and a failed write is
     * not reported. The method returns true, and sends nothing when no callback is registered.
     */
    public boolean doAck(final int sid, final int err, final int p, final int mId, final int eId) {

        if (mCallback != null) {
            mCallback.appendCommand(new Runnable() {
                @Override
                public void run() {
                    LogUtil.v(TAG, "ready to sendDataToTarget doAck:  " + String.format("sid = 0x%x", sid));

                    byte[] cmd = BleCommand.createAckPacket(sid);
                    synchronized (mCmdContextLock) {
                        mCmdContext = new CmdContext(sid, cmd);

                        sendDataToTarget(mCmdContext.getNextPktSeg());
                    }
                }
            }, p, 1);
        }
        return true;
    }

    /**
     * Subscribes to the receive characteristic. Each failure closes the GATT object, and most
     * failures also report onError with code 0x60000; a missing descriptor closes it without
     * onError. On success, the descriptor write is confirmed later in onDescriptorWrite.
     */
    public void enableNotification() {
        LogUtil.v(TAG, "---------------------- Enable Notification ----------------------");
        boolean ret = false;
        try {
            if (mCmdRxChar == null) {
                if (mCallback != null) {
                    mCallback.onError("Failed to set mCmdRxChar notification mCmdRxChar is null", 0x60000);
                }
                clearBleGatt();
                return;
            } else {
                LogUtil.d(TAG, mCmdRxChar.getUuid().toString() + " mBluetoothGatt=" + mBluetoothGatt);
            }
            ret = mBluetoothGatt.setCharacteristicNotification(mCmdRxChar, true);
            if (ret == false) {
                LogUtil.v(TAG, "Failed to set mCmdRxChar notification");
                if (mCallback != null) {
                    mCallback.onError("Failed to set mCmdRxChar notification", 0x60000);
                }
                clearBleGatt();
                return;
            }
            BluetoothGattDescriptor descriptor = mCmdRxChar.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                LogUtil.i(TAG, "Failed to get descriptor");
                clearBleGatt();
                return;
            } else if (!descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                LogUtil.v(TAG, "Failed to set notification value");
                if (mCallback != null) {
                    mCallback.onError("Failed to set notification value", 0x60000);
                }
                clearBleGatt();
                return;
            }
            ret = mBluetoothGatt.writeDescriptor(descriptor);
        } catch (Exception e) {
            ret = false;
            LogUtil.e(TAG, "", e);
        }

        if (ret == false) {
            LogUtil.i(TAG, "disconnect current device: Failed to write command channel rx descriptor");
            clearBleGatt();
            if (mCallback != null) {
                mCallback.onError("Failed to write command channel rx descriptor", 0x60000);
            }
        }
    }

    public long quickBindRequest(String user, String name) {

        LogUtil.v(TAG, "----------------------NFC  Request Bind ----------------------");

        long r = 0L;
        return r;

    }

    /**
     * Sends the login packet directly instead of through appendCommand. It makes the context
     * current and queued, writes the first segment, and returns the context's creation time.
     * mLastCmdContext is not updated, so only the queue or the current context can match its ack.
     */
    public long bindLogin(String userName, String mDeviceName) {

        LogUtil.v(TAG, "---------------------- Request Login ----------------------");

        byte[] pktSeg;
        int sid = BleCommand.getNewSid(JRDCommand.CMDEnum.LOGIN);
        byte[] cmd = BleCommand.makeLoginCommand(userName, mDeviceName);
        synchronized (mCmdContextLock) {
            mCmdContext = new CmdContext(sid, cmd);
            mCmdQueue.put(BleCommand.getSeqCountBySid(sid), mCmdContext);
            pktSeg = mCmdContext.getNextPktSeg();
            sendDataToTarget(pktSeg);
            return mCmdContext.getTime();
        }

    }


    /**
     * Same as the three-argument form with no listener, so failures are only logged.
     */
    public long sendCommand(CommandKeyEnum key, byte[] value) {
        return sendCommand(key, value, null);
    }

    /**
     * Checks run at call time: payload length, a registered callback, login state and the OTA
     * filter. A failed check goes to cb with pktId 0 and returns early. A command that passes is
     * queued through appendCommand at key.getPriority(). The return value is cb's hashCode, or 0
     * without a listener, not the sid.
     */
    public synchronized long sendCommand(final CommandKeyEnum key, final byte[] data, final BlueToothCommonListener cb) {
        LogUtil.d(TAG, "sendDataToTarget BluetoothState :" + BluetoothState.getInstance().getBleState() + ",name is same :" + !key.name().equals("SET_TIME"));
        int ret = cb == null ? 0 : cb.hashCode();
        try {

            LogUtil.d(TAG, "ready to sendDataToTarget sendCommand Event ID:" + key.name() + " length = " + (data != null ? data.length : 0));

            // Oversized payloads are refused before any sid is used.
            if ((data != null) && (data.length > BleCommand.getValueMaxLength())) {
                LogUtil.w(TAG, "Send failure  ,length = " + data.length + ">" + BleCommand.getValueMaxLength());
                if (cb != null) {
                    cb.onFailure(0, BlueToothCommonListener.ERROR_LENGTH);
                }
                return ret;
            }

            if (mCallback == null) {
                if (cb != null) {
                    cb.onFailure(0, BlueToothCommonListener.ERROR_DISCONNECT);
                }
                LogUtil.w(TAG, "Send failure  mCallback is null");
                return ret;
            } else if (key.isNeedLogin() && !mCallback.isLogin()) {
                if (cb != null) {
                    cb.onFailure(0, BlueToothCommonListener.ERROR_NOT_LOGIN);
                }
                mCallback.requestLogin();
                LogUtil.w(TAG, "sendCommand: " + key.name() + " need login");
                return ret;
            } else if (Constants.OTA_IS_RUNING) {
                LogUtil.w(TAG, "OTA_IS_RUNING is going ota, moduleId=" + String.format("0x%x", key.mModuleId) + "eventId=" + String.format("0x%x", key.mKey));
                LogUtil.w(TAG, "OTA_IS_RUNING is going ota");
                // Only modules 0x21 and 0x56 may send while OTA is running
                if (key.mModuleId != 0x21 &&
                        key.mModuleId != 0x56){
                    LogUtil.w(TAG, "OTA_IS_RUNING is going ota deny other modul");
                    if (cb != null) {
                        cb.onFailure(0, BlueToothCommonListener.ERROR_WRITE_FAILURE);
                    }
                    return ret;
                }else{
                    LogUtil.w(TAG, "OTA_IS_RUNING is going ota allow some module go");
                }
            }
            if (key.isNeedHighSpeed()) {
                mCallback.setHighSpeed();
            }

            mCallback.appendCommand(new Runnable() {

                // The runnable keeps its own references to the arguments because it runs later,
                // when appendCommand's scheduler gets to it.
                CommandKeyEnum Key = key;
                byte[] value = data;
                BlueToothCommonListener listener = cb;
                Handler handler = null;

                @Override
                public void run() {
                    try {
                        byte[] pktSeg;
                        byte[] cmd;
                        Long time = System.currentTimeMillis();
                        String timeStr = String.format(Locale.getDefault(), "[ %d , %3d ] ", time / 1000, time % 1000);
                        // The sid is taken when the runnable runs rather than when sendCommand is
                        // called, so sids follow execution order in the callback's queue.
                        int sid = BleCommand.getNewSid(Key.mModuleId, Key.mKey);
                        LogUtil.v(TAG, String.format(timeStr + "sendCommand sid : 0x%x", sid));
                        cmd = BleCommand.createCommondPacket(Key, value);
                        // A packet longer than 512 bytes, header included, is refused here. The
                        // payload-length check above does not cover the header bytes.
                        if (cmd.length > 512) {
                            if (listener != null) {
                                listener.onFailure(sid, BlueToothCommonListener.ERROR_LENGTH);
                            }
                            LogUtil.w(TAG, "Send failure  ,length = " + cmd.length + ">512");
                        } else {
                            synchronized (mCmdContextLock) {
                                // The new context becomes both current and last, and it is queued
                                // before its first segment is written, so an ack that arrives
                                // quickly still finds it.
                                mCmdContext = new CmdContext(sid, cmd, listener);
                                mLastCmdContext = mCmdContext;
                                if (mCmdQueue != null) {
                                    mCmdQueue.put(BleCommand.getSeqCountBySid(sid), mCmdContext);
                                    LogUtil.v(TAG, "mCmdQueue.put sid = " + String.format("sid = 0x%x", sid));
                                }
                                pktSeg = mCmdContext.getNextPktSeg();
                                LogUtil.d(TAG, "sendDataToTarget Event ID:" + Key.name() + " Model ID:" + Key.mModuleId);
                                boolean r = sendDataToTarget(pktSeg);
                                if (r) {
                                    if (mCallback != null) {
                                        mCallback.showToast(String.format("Send(0x%x):(0x%x) " + Key.name() + " len = %d ", mCmdContext.getSid(), Key.mKey, value == null ? 0 : value.length));
                                    }
                                } else {
                                    if (mCallback != null) {
                                        mCallback.showToast(String.format("Fail send(0x%x):(0x%x) " + Key.name() + " len = %d ", mCmdContext.getSid(), Key.mKey, value == null ? 0 : value.length));
                                    }
                                    // onFailure also removes the command from mCmdQueue and
                                    // notifies the listener, and clearing the field lets the next
                                    // command start.
                                    mCmdContext.onFailure(BlueToothCommonListener.ERROR_WRITE_FAILURE);
                                    mCmdContext = null;
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "sendCommand:" + e.toString(), e);
                    }
                }
            }, key.getPriority(), 0);
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return ret;

    }

    /**
     * Arms a 24 s queue-wide timer, unless one is already running, while commands are queued. If
     * no ack or new resend timer cancels it, the timer fails every queued command with
     * ERROR_TIMEOUT and clears the queue. The return value says whether the command at the
     * current sequence count minus SEQ_NUM is still queued. With SEQ_NUM 0, a count of 0x10003
     * looks up key 0x10003 & 0xFFFF = 0x0003.
     */
    public boolean isNeedResend() {
        boolean r = false;
        if ((mCmdQueue != null) && (mCmdQueue.size() > 0)) {
            LogUtil.v(TAG, "[resend]isNeedResend mCmdQueue:" + mCmdQueue.size());
            if (mCmdQueueTimer == null) {
                mCmdQueueTimer = new Timer("mCmdQueueTimer");
                mCmdQueueTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (mCmdContextLock) {
                            if (mCmdQueue != null) {
                                for (int i = mCmdQueue.size() - 1; i >= 0; i--) {
                                    // Each onFailure removes its own key, so walking from the end
                                    // keeps valueAt valid. The clear() afterwards empties whatever
                                    // remains.
                                    mCmdQueue.valueAt(i).onFailure(BlueToothCommonListener.ERROR_TIMEOUT);
                                }
                                mCmdQueue.clear();
                                LogUtil.i(TAG, "mCmdQueue.clear() at isNeedResend");
                            }
                        }
                        if (mCmdQueueTimer != null) {
                            mCmdQueueTimer.cancel();
                            mCmdQueueTimer.purge();
                            mCmdQueueTimer = null;
                        }
                        LogUtil.d(TAG, "mCmdQueueTimer reset mCmdQueue");
                    }
                };
                mCmdQueueTimer.schedule(mCmdQueueTimerTask, 24 * 1000);
            }
            int cmdSid = BleCommand.getCurrentSeqCount();
            CmdContext preCmd = mCmdQueue.get((cmdSid - SEQ_NUM) & 0xFFFF);
            r = (preCmd != null);
        }
        return r;
    }

    /**
     * Called when a command's send timer expires. It looks the command up by sequence count and
     * returns false without action when the command is no longer queued. When reset allows it, the
     * first segment is written again and true is returned. Otherwise the command is removed, fails
     * with ERROR_TIMEOUT, and the channel is reported idle.
     */
    public synchronized boolean doResendPkt(int sid) {
        boolean r = false;
        CmdContext context = mCmdQueue.get(BleCommand.getSeqCountBySid(sid));

        LogUtil.i(TAG, "=============>doResendPkt go to resend " + String.format("sid = 0x%x", sid));
        if (context != null) {
            // Example: reset raises mResetCount to 1, then 2, and both times allows a resend. The
            // third call makes it 3 and fails, so a command is sent at most three times in all.
            if (context.reset()) {

                synchronized (mCmdContextLock) {
                    mCmdContext = context;
                    mLastCmdContext = context;
                    // mIndex is 0 again, so getNextPktSeg restarts the start time and the send
                    // timer for this attempt.
                    byte[] pktSeg = mCmdContext.getNextPktSeg();

                    if (mCallback != null) {
                        mCallback.setCommandChannelBusy("mCommandReSendQueue");
                    }
                    LogUtil.v(TAG, "ready to sendDataToTarget doResendPkt: sid =   " + String.format("sid = 0x%x", sid));
                    sendDataToTarget(pktSeg);
                }
                LogUtil.d(TAG, "[resend]CmdHandler resend : " + String.format("sid = 0x%x", sid));
                r = true;

            } else {

                synchronized (mCmdContextLock) {
                    mCmdQueue.remove(BleCommand.getSeqCountBySid(sid));
                    context.onFailure(BlueToothCommonListener.ERROR_TIMEOUT);
                    mCmdContext = null;
                }

                LogUtil.d(TAG, "[resend]try 3 times " + "mCmdQueue.remove" + "  " + String.format("sid = 0x%x", sid));
                if (mCallback != null) {
                    mCallback.onSendCommandChannelIdle();
                }
                r = false;
            }
        }
        return r;
    }

    private void removeMessages(int what) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
        } else {
            LogUtil.w(TAG, "removeMessages mHandler is null " + what);
        }
    }

    /**
     * Every message is obtained from mHandler, so removeMessages(what) on the same handler can
     * cancel a delayed teardown.
     */
    private void sendEmptyMessageDelayed(int what, long delayMillis) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.obj = null;
            mHandler.sendMessageDelayed(msg, delayMillis);
        } else {
            LogUtil.w(TAG, "sendEmptyMessageDelayed mHandler is null " + what);
        }
    }

    /**
     * Prefers the name the system reports for the device, falls back to the name read from the GAP
     * service, and returns null when no device is set.
     */
    public String getDeviceName() {
        String dName = null;
        String name;
        if (mDevice != null){
            name = mDevice.getName();
            if (name != null && !"".equals(name)) {
                dName = name;
            }else {
                dName = this.mDeviceName;
            }
        }
        return dName;
    }

    /**
     * BT send callback interface
     */
    public interface BlueToothCommonListener {
        /**
         * Send successfully
         *
         * @param pktId
         * @param pktData
         */
        void onSuccess(long pktId, byte[] pktData);

        /**
         * Send failed
         * <p/>
         * Return error / timeout
         *
         * @param pktId
         * @param errorCode
         */
        void onFailure(long pktId, int errorCode);

        /**
         * Codes passed to onFailure. ERROR_DISCONNECT covers commands failed by a disconnect or a
         * new connection, and ERROR_TIMEOUT covers exhausted resends or the queue-wide timer.
         */
        int SUCCESS = 0x00;
        int ERROR_WRITE_FAILURE = 0x01;
        int ERROR_TIMEOUT = 0x02;
        int ERROR_LENGTH = 0x03;
        int ERROR_NOT_LOGIN = 0x04;
        int ERROR_DISCONNECT = 0x05;
    }

    /**
     * One outgoing packet split into segments, with two timers. timer runs while segments are
     * being written and calls doResendPkt when it expires. mResendTimer starts after the last
     * segment, and if no ack arrives before it fires, it asks the callback to queue a resend.
     */
    private class CmdContext {
        private byte[] mPkt;
        private long mTime;
        private int mResetCount;
        private List<byte[]> mPktBuf;
        /**
         * 20 bytes is the largest value a single write can carry at the default ATT MTU of 23.
         */
        private final static int PKT_SEG = 20;
        /**
         * Index of the next segment to send. getNextPktSeg sets it to the segment count plus one
         * once the packet is fully written, and reset sets it back to 0.
         */
        int mIndex = 0;
        private List<Long> mTimeLine;
        private int mSid;
        private long mTimeStart;
        private long mTimeComplete;
        private long mSpeed;

        public static final int STATE_IDLE = 0;
        public static final int STATE_SENDING = 1;
        public static final int STATE_SEND_COMPLETE = 2;
        private BlueToothCommonListener mListener;

        private Timer timer;
        private TimerTask timerTask;
        private Timer mResendTimer;
        private TimerTask mResendTimerTask;

        private Object mLockTimer = new Object(); //synchronized (mLockTimer) lock object
        private Object mLockResendTimer = new Object(); //synchronized (mLockResendTimer) lock object

        public CmdContext(int sid, byte[] pkt) {
            newCmdContext(sid, pkt);
        }

        public CmdContext(int sid, byte[] pkt, BlueToothCommonListener listener) {
            newCmdContext(sid, pkt);
            mListener = listener;
        }

        public void newCmdContext(int sid, byte[] pkt) {
            mTime = System.currentTimeMillis();
            mPkt = pkt;
            mResetCount = 0;
            mSid = sid;
            mPktBuf = new ArrayList<byte[]>();
            mIndex = 0;
            mTimeLine = new ArrayList<Long>();
            // Split the packet into PKT_SEG sized segments
            int count = mPkt.length / PKT_SEG;
            if ((mPkt.length % PKT_SEG) != 0) {
                count++;
            }
            for (int i = 0; i < count; i++) {
                byte[] buf;
                if (((i * PKT_SEG + PKT_SEG) <= mPkt.length)) {
                    buf = new byte[PKT_SEG];
                } else {
                    buf = new byte[mPkt.length - (i * PKT_SEG)];
                }
                System.arraycopy(mPkt, i * PKT_SEG, buf, 0, buf.length);
                mPktBuf.add(buf);
            }

            // Packets shorter than 8 bytes are not dumped.
            if (mPkt.length >= 8) {
                BleCommand.dumpPacket(mPkt);
            }

            LogUtil.v(TAG, TAG_SPEED_TRACE + BleCommand.getTimeString() + " newCmdContext time: " + (System.currentTimeMillis() - mTime) +
                    (mPkt.length == 0x12 ? "" : " ack_to_write time: " + (mTime - mToStartNextPktTime)) +
                    " sid =" + String.format("sid = 0x%x", mSid) + " len = " + pkt.length
            );
        }

        /**
         * Stops both timers, removes the command from mCmdQueue and notifies the listener.
         * Clearing the listener means later calls, for example from disconnect after a timeout,
         * stay silent, so each listener hears one outcome at most.
         */
        public void onFailure(int code) {
            stopResendTimer();
            cancelTimer();
            mCmdQueue.remove(BleCommand.getSeqCountBySid(getSid()));
            if (mListener != null) {
                mListener.onFailure(mSid, code);
                mListener = null;
            }
            LogUtil.i(TAG, String.format(" sid = 0x%x", getSid()) + " onFailure:" + code);
        }

        /**
         * The queue removal happens under mCmdContextLock; the listener is then called outside it
         * and cleared.
         */
        public void onSuccess() {
            LogUtil.i(TAG, "onSuccess " + String.format(" sid = 0x%x", getSid()));
            stopResendTimer();
            cancelTimer();
            synchronized (mCmdContextLock) {
                mCmdQueue.remove(BleCommand.getSeqCountBySid(getSid()));
            }
            if (mListener != null) {
                mListener.onSuccess(mSid, mPkt);
                mListener = null;
            }
        }


        /**
         * Armed only for packets that expect an ack; any earlier resend timer is cancelled first.
         * The wait is 6000 ms for packets under 100 bytes and 12000 ms otherwise. When it fires
         * and the command is still queued, the callback queues a resend and is told the channel is
         * free.
         */
        public void startResendTimer() {

            if (needAck()) {
                synchronized (mLockResendTimer) {
                    if (mResendTimer != null) {
                        mResendTimer.cancel();
                        mResendTimer.purge();
                    }
                    mResendTimerTask = new TimerTask() {
                        int sid = getSid();

                        @Override
                        public void run() {
                            try {
                                // Stopped before the resend is asked for: the resend's own timer,
                                // which it may start at once on another thread, must stay.
                                stopResendTimer();
                                CmdContext cmdContext = mCmdQueue.get(BleCommand.getSeqCountBySid(sid));
                                if (cmdContext != null) {
                                    if (mCallback != null) {
                                        mCallback.addReSendQueue(sid);
                                        mCallback.onSendCommandChannelIdle();
                                    }
                                    synchronized (mCmdContextLock) {
                                        // The channel is also reported idle when nothing is being
                                        // written, or when the current command has passed its last
                                        // segment.
                                        if ((mCmdContext == null) || (mCmdContext.getState() == CmdContext.STATE_SEND_COMPLETE)) {
                                            if (mCallback != null) {
                                                mCallback.onCommandChannelIdle();
                                            }
                                        }
                                    }
                                } else {
                                    LogUtil.v(TAG, "-----------------------> not need resend again sid = " + String.format("sid = 0x%x", mSid));
                                }
                            } catch (Exception e) {
                                LogUtil.w(TAG, "", e);
                            }
                        }
                    };

                    mResendTimer = new Timer("resend timer " + mSid);
                    mResendTimer.schedule(mResendTimerTask, mPkt.length < 100 ? 6000 : 12000);
                    // A command waiting for its ack has its own timer, so the queue-wide one is
                    // dropped here; isNeedResend may arm a new one right after.
                    if (mCmdQueueTimer != null) {
                        mCmdQueueTimer.cancel();
                        mCmdQueueTimer.purge();
                        mCmdQueueTimer = null;
                    }
                    LogUtil.v(TAG, "----------------------->  Start timer.schedule");
                }
            } else {
                LogUtil.v(TAG, "----------------------->  not need start resend timer");
            }
        }

        public long getTime() {
            return mTime;
        }

        public long getTimeComplete() {
            return mTimeComplete;
        }

        /**
         * Packets that BleCommand.getAck marks as acks are not acknowledged in turn, so no resend
         * timer is armed for them.
         */
        public boolean needAck() {
            return (mPkt != null && !BleCommand.getAck(mPkt));
        }

        public int getSid() {
            return mSid;
        }

        public int getSendIndex() {
            return mIndex;
        }


        public void cancelTimer() {
            synchronized (mLockTimer) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            }
        }

        public void stopResendTimer() {
            synchronized (mLockResendTimer) {
                if (mResendTimer != null) {
                    mResendTimer.cancel();
                    mResendTimer.purge();
                    mResendTimer = null;
                    mResendTimerTask = null;
                }
            }
        }

        /**
         * Tells isCanSend whether a send timer is already armed for this command.
         */
        public boolean isTimerRunning() {
            synchronized (mLockTimer) {
                return timer != null;

            }
        }

        // Resends the packet on timeout; drops it once resending is no longer allowed
        public void startTimer() {
            // Does nothing if a timer is already armed. The delay is 6000 ms for packets under 100
            // bytes, otherwise 12000 ms. When it fires and doResendPkt declines, the segment list
            // is emptied, so a later reset returns false.
            synchronized (mLockTimer) {
                if (timer == null) {
                    timer = new Timer("CmdContext");
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                if (!doResendPkt(mSid)) {
                                    clear();
                                }
                                cancelTimer();
                                LogUtil.d(TAG, "send timeout");

                            } catch (Exception e) {
                                LogUtil.w(TAG, "", e);
                            }
                        }
                    };
                    timer.schedule(timerTask, mPkt.length < 100 ? 6000 : 12000);
                }
            }
        }

        /**
         * Reports STATE_SENDING until getNextPktSeg moves mIndex past the last segment, and
         * STATE_SEND_COMPLETE after that.
         */
        public int getState() {
            return (mIndex <= mPktBuf.size()) ? STATE_SENDING : ((mIndex == 0) ? STATE_IDLE : STATE_SEND_COMPLETE);
        }

        public void clear() {
            if (mPktBuf != null) {
                mPktBuf.clear();
            }
        }

        /**
         * Cancels the send timer and rewinds to the first segment. It allows a resend only while
         * fewer than three resets have happened and segments remain.
         */
        public boolean reset() {
            cancelTimer();
            mResetCount++;
            mIndex = 0;
            LogUtil.d(TAG, "mResetCount=" + mResetCount);
            return ((mResetCount < 3) && (mPktBuf != null) && (mPktBuf.size() > 0));
        }

        /**
         * Bytes per second for the last full write. For example, a 100-byte packet written in 50
         * ms gives 100 * 1000 / 50 = 2000. The previous value is kept when no time has passed.
         */
        public long getSpeed() {
            if (mTimeComplete > mTimeStart) {
                mSpeed = ((mTimeComplete != mTimeStart) ? (mPkt.length * 1000 / (mTimeComplete - mTimeStart)) : 0);
            }
            return mSpeed;
        }

        /**
         * The first call arms the send timer. Each call returns the next segment, and after the
         * last one it returns null and marks the packet complete. For transfers slower than 2000
         * B/s with more than one segment, the gap before each segment is logged.
         */
        public byte[] getNextPktSeg() {
            byte[] r = null;
            if (mIndex == 0) {
                mTimeStart = System.currentTimeMillis();
                startTimer();
            }
            if (mIndex < mPktBuf.size()) {
                mTimeLine.add(System.currentTimeMillis());
                r = mPktBuf.get(mIndex++);
            } else {
                cancelTimer();
                mIndex = mPktBuf.size() + 1;
                mTimeComplete = System.currentTimeMillis();
                long speed = getSpeed();
                if (speed < 2000) {
                    if (mPktBuf.size() > 1) {
                        String string = "";
                        string += TAG_SPEED_TRACE + BleCommand.getTimeString(mTimeComplete) + String.format(" sid = 0x%x", mSid) +
                                " Write a Pkt  speed: " + speed +
                                " ,length = " + mPkt.length + "\r\n";
                        int i = 0;
                        Long t0 = mTime;
                        for (Long t : mTimeLine) {
                            string += "\n [" + i++ + "] = " + (t - t0);
                            t0 = t;
                        }
                        string += "\n " + (mTimeComplete - mTimeStart) + "," + (mTimeStart - mTime);
                        if ((mPkt != null) && (mPkt.length > 200)) {
                            LogUtil.i(TAG, string);
                        } else {
                            LogUtil.v(TAG, string);
                        }
                    }
                } else {
                    LogUtil.v(TAG, TAG_SPEED_TRACE + String.format(" sid = 0x%x", mSid) + " Write a Pkt  speed: " + speed);
                }
            }
            return r;
        }

        /**
         * Runs the resend task on the caller's thread while holding mLockResendTimer. The task's
         * own stopResendTimer takes the same lock again, which Java's reentrant monitors allow.
         */
        public void resendRun() {
            synchronized (mLockResendTimer) {
                if (mResendTimer != null && mResendTimerTask != null) {
                    mResendTimerTask.run();
                }
            }
        }
    }

    /**
     * Reassembles one incoming packet. The 8-byte header gives its total length, notifications are
     * appended until that many bytes are held, and a 5 s timer clears a packet that stops arriving
     * partway.
     */
    private class NtfContext {
        private byte[] mPkt;
        private byte[] mAckPkt;
        private int mOffset;
        private boolean mAck;
        private int mLen;
        private int mSid;
        private long mTimeStart;
        private long mTimeComplete;
        private long mSpeed;
        private Timer mTimer;
        private TimerTask mTimerTask;

        private final int TIMEOUT = 5 * 1000;

        public NtfContext(byte[] pkt) {
            // A header with the wrong magic value or fewer than 8 bytes leaves mPkt null, and
            // onCharacteristicChanged drops the notification.
            if (BleCommand.getMagic(pkt) != 0xABBA) {
                LogUtil.w(TAG, "magic is not match at new NtfContext()");
            } else if (pkt.length < 8) {
                LogUtil.w(TAG, "pkt length is less than HEARD_TOTAL_LEN at new NtfContext() " + pkt.length);
            } else {
                mAck = BleCommand.getAck(pkt);
                mLen = BleCommand.getLen(pkt);
                int sidS = BleCommand.getSidByPktInfo(pkt);
                // The sid from the header is replaced by a queued sid that shares its upper 16
                // bits, when there is one.
                mSid = getSeqIdFromQueue(sidS);
                LogUtil.w(TAG, "pkt length=" + pkt.length + " mAck=" + mAck + " mLe= " + mLen +
                        String.format(" mSid = 0x%x", mSid));
                // A header length below 8 also leaves mPkt null, so the notification is dropped.
                if (mLen >= 8) {
                    int len = mLen - 8;
                    // Keep the payload only when the packet length matches the header length
                    if (len > 0 && mLen == pkt.length) {
                        mAckPkt = new byte[len];
                        System.arraycopy(pkt, 8, mAckPkt, 0, mAckPkt.length);
                    }
                    mPkt = new byte[mLen];
                    String string = TAG_SPEED_TRACE + BleCommand.getTimeString() + " NtfContext sid : " + String.format(" sid = 0x%x", mSid) + "\r\n";
                    // The first notification is copied up to the header length, but mOffset takes
                    // its full length. Example: a header length of 50 with a first notification of
                    // 20 bytes leaves mOffset at 20, and two more 20-byte notifications bring it
                    // to 40 and then 50.
                    int length = pkt.length > mPkt.length ? mPkt.length : pkt.length;
                    System.arraycopy(pkt, 0, mPkt, 0, length);
                    mOffset = pkt.length;
                    mTimeStart = System.currentTimeMillis();
                    mTimeComplete = 0;
                    setNtfContextTimer();
                    LogUtil.v(TAG, string);
                }
            }
        }

        public synchronized void onNtfContextCancelTimer() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
                mTimerTask = null;
            }
        }

        /**
         * Same effect as onNtfContextCancelTimer; resetTimer uses this one before re-arming.
         */
        public synchronized void stopTimer() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimerTask = null;
                mTimer = null;
            }
        }

        // Restart the receive timer so a packet still arriving is not cleared
        public void resetTimer() {
            stopTimer();
            setNtfContextTimer();
        }

        /**
         * Arms the 5 s timer once; if a timer already runs, nothing changes. When it fires,
         * clear() sets the buffer to null, isComplete then reports true, and the next notification
         * starts a new packet.
         */
        public synchronized void setNtfContextTimer() {
            if (mTimer == null) {
                mTimer = new Timer("NtfContextTimer " + getSeqId());
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        clear();
                        onNtfContextCancelTimer();
                    }
                };
                mTimer.schedule(mTimerTask, TIMEOUT);
            }
        }

        /**
         * A packet counts as complete once mOffset reaches the header length, and the timeout is
         * cancelled at that point. A context with a null buffer also counts as complete.
         */
        public boolean isComplete() {
            boolean r = true;
            if (mPkt != null) {
                if (mOffset < mLen) {
                    r = false;
                }

                if (r) {
                    onNtfContextCancelTimer();
                }
            }
            return r;
        }

        public void clear() {
            LogUtil.w(TAG, "time out clear NtfContext sid = " + String.format(" sid = 0x%x", mSid) + " ,mOffset=" + mOffset);
            LogUtil.dumpHexWrite(TAG, mPkt);
            mPkt = null;
            mOffset = 0;
            mAck = false;
            mLen = 0;
            mSid = 0;
            mTimeStart = System.currentTimeMillis();
            mTimeComplete = 0;
            mSpeed = 0;
        }

        public boolean isAckPkt() {
            return mAck;
        }

        /**
         * Each segment restarts the timeout. The copy stops at the buffer end: with mOffset 40 in
         * a 50-byte buffer, a 20-byte segment adds only 10 bytes.
         */
        public void addPktSeg(byte[] pkt) {
            resetTimer();
            if ((mPkt != null) && (pkt != null)) {
                int len = (pkt.length + mOffset <= mPkt.length) ? pkt.length : (mPkt.length - mOffset);
                System.arraycopy(pkt, 0, mPkt, mOffset, len);
                mOffset += len;
                mTimeComplete = System.currentTimeMillis();
            }
        }

        /**
         * Bytes received per second since the first notification, or the previous value when no
         * time has passed.
         */
        public long getSpeed() {
            if (mTimeComplete > mTimeStart) {
                mSpeed = ((mTimeComplete != mTimeStart) ? (mOffset * 1000 / (mTimeComplete - mTimeStart)) : 0);
            }
            return mSpeed;
        }

        public byte[] getPkt() {
            return mPkt;
        }

        public int getSeqId() {
            return mSid;
        }

        @Override
        public String toString() {

            String string = "mAck=" + mAck;
            string += ", mLen=" + mLen;
            string += ", " + String.format("sid = 0x%x", mSid);
            return string;
        }
    }
}
