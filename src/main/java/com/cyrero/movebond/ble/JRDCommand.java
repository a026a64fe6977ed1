/*
 * Maps command entries to BLE module/key pairs and fans incoming data out to callbacks registered
 * on each entry. Each CMDEnum constant carries a module id, a key and a login flag, plus derived
 * traits (high-speed and priority) that the manager copies into its command table. Enum constants
 * are process-wide singletons, so each entry's callback list is shared state: callers register on
 * an entry, and either onReceive or an outside dispatcher calls run on it to deliver bytes to the
 * registered callbacks. onReceive matches text frames by their sender and receiver tokens, not by
 * module id.
 */
package com.cyrero.movebond.ble;

import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class JRDCommand {
    private static final String TAG = "JRDApp/JRDCommand";
    private static final boolean VERBOSE = true;

    public interface IReceiveCallback {
        /**
         * run ignores the returned boolean and calls every registered callback regardless of what
         * each one returns.
         */
        public boolean run(long execTime, int sid, byte[] buf);
    }

    private static final String ControllerNullTag = null;

    /**
     * Selects how onReceive turns the fifth token into bytes: DATA_STRING takes the token's
     * characters, and any other value parses the token as hex.
     */
    private final static int DATA_DEFAULT = 0;
    private final static int DATA_STRING  = 1;
    private final static int DATA_BYTE  = 2;

    public static void onReceive(String controllerTag, byte[] buf) {
        try {
            LogUtil.v(TAG, "onReceive ...");
            LogUtil.dumpHex(TAG, buf);

            // Decoded with the platform default charset and split on single spaces, so two
            // adjacent spaces yield an empty token and shift the positions read below.
            String cmd = new String(buf);
            String[] args = cmd.split(" ");

            CMDEnum[] values = CMDEnum.values();
            for (CMDEnum v : values) {
                // Token 0 must equal the receiver and token 1 the sender; equals(null) is false,
                // so entries whose sender or receiver is null, as with every constant built from
                // module/key numbers, never match here. A null controller tag on an entry matches
                // any caller tag, and several entries can match one frame.
                if ((v.mControllerTag == null || v.mControllerTag.equals(controllerTag))
                        && args[1].equals(v.mSender) && args[0].equals(v.mReceiver)) {

                    LogUtil.i(TAG, "JRDCommand CMDEnum controllerTag=" + controllerTag + "  , Command Receive:" + v.name());

                    // Token 4 is the payload. Example: with DATA_STRING the token "ab" becomes
                    // bytes 0x61 0x62; otherwise the token goes through hexStr2Bytes. A frame with
                    // too few tokens throws an index exception that the catch below only logs.
                    byte[] bytes = (v.receiveValueType == DATA_STRING ? args[4].getBytes() : StringUtil.hexStr2Bytes(args[4]));
                    v.run(0, 0, bytes);
                }
            }
        } catch (Exception e) {
            // Any parse or callback exception ends the scan, so entries after the failing one are
            // not run for this frame.
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * The first two numbers of each constant are module id and key; the optional boolean is the
     * login requirement, which is true when omitted. Constant order matters because the manager's
     * service path sends and receives ordinals as identifiers.
     */
    public enum CMDEnum {

        SPEED_CONTROL_REQ(3, 1, false),
        SPEED_CONTROL_RSP(3, 2, false),

        APK_MCU_CONNECTED(64, 1, false),
        APK_MCU_VERSION(64, 2, false),

        PROTO_CHECK(65, 1, false),
        MEMORY_DUMP_START(65, 16, false),
        MEMORY_DUMP_DATA(65, 17, false),
        MEMORY_DUMP_END(65, 18, false),

        BAND_FS_START(65, 32, false),
        FS_REQUEST_DATA(65, 33, false),
        BAND_FS_FS_END(65, 34, false),

        WATCH_APP_ENTRY_TIMES(65, 2, false),
        WATCH_CRASH_TIMES(65, 3, false),

        DEBUG_TRANSMIT_DATA(78, 1, false),

        SENSOR_DEBUG_SWITCH(78, 2, false),
        SENSOR_DEBUG_MPU_FREQ(78, 3, false),
        SENSOR_DEBUG_SEND_INT_DATA(78, 4, false),
        SENSOR_DEBUG_SEND_DATA_TEST_SPEED(78, 5, false),

        /** Ota Ble upgrade. */
        OTA_START(33, 1, false),
        OTA_CHECK_STATE(33, 2, false),
        OTA_SEND_PACKET(33, 3, false),
        OTA_END(33, 4, false),
        OTA_COMPLETE(33, 5, false),
        OTA_FORMAT_FLAG(33, 6, false),

        /** Camera. */
        OPEN_CAMERA(74, 1),
        TAKE_PICTURE_CAMERA(74, 2),
        EXIT_CAMERA(74, 3),
        SEND_CAMERA_INFO_OPEN_DONE(74, 100),
        SEND_CAMERA_INFO_STOP_DONE(74, 101),
        SEND_CAMERA_TAKE_SUCCESS(74, 102),
        SEND_CAMERA_TAKE_FAIL(74, 103),
        SEND_CAMERA_OPEN_FAIL(74, 104),

        /** Notification. */
        SEND_POSTED_NOTIFICATIONS(81, 128),
        SEND_STATUS_NOTIFICATIONS(81, 131),
        SEND_REMOVED_NOTIFICATIONS(81, 129),

        /** Telephony. */
        SEND_CALL_STATE_RINGING(80, 103),
        SEND_CALL_STATE_ACCEPTED(80, 100),
        SEND_CALL_STATE_REJECTED(80, 101),
        SEND_CALL_UNPROCESSED(80, 102),
        /**
         * Shares module 80 and key 101 with SEND_CALL_STATE_REJECTED, so both constants map to the
         * same pair.
         */
        SEND_CALL_RESPONSE_REJECTED(80, 101),

        /** Media player. */
        OPEN_MEDIA_PLAYER(75, 1),
        PLAY_MEDIA_PLAYER(75, 2),
        STOP_MEDIA_PLAYER(75, 3),
        NEXT_MEDIA_PLAYER(75, 5),
        PREVIOUS_MEDIA_PLAYER(75, 6),
        SEND_MEDIA_PLAYER_PLAY_STATE(75, 101),
        SEND_MEDIA_PLAYER_ERROR(75, 103),

        /** Alarm. */
        SET_ALARM(70, 3),
        SYNC_ALARM(70, 7),
        STOP_ALARM(70, 8),
        START_ALARM(70, 9),
        STOP_CURRENT_ALARM(70, 16),

        /** Sport. */
        SET_SYNC(77, 3),
        SYNC_SPORT_DATA(77, 2),
        SYNC_DATA_TEST(77, 1),

        SYNC_BEGIN_DATA(77, 32),
        SYNC_SEND_DATA(77, 33),
        SYNC_END_DATA(77, 34),
        SYNC_DATA_ERROR_INFO(77, 35),
        SYNC_ALL_HISTORTY_DATA(77, 36),

        /** Band. */
        BIND(86, 1, false),
        LOGIN(86, 2, false),
        UNBIND(86, 4, false),
        DISCONNECT(86, 5, false),
        READTOKEN(86, 8, false),
        WRITETOKEN(86, 7, false),
        BIND_CHECK_PROTOCOL_VERSION(86, 9, false),

        /** Fine me. */
        SEND_FINE_ME_START(82, 1),
        SEND_FINE_ME_RESULT(82, 2),
        SEND_FINE_ME_CANCEL(82, 3),

        /** Fine My watch. */
        SEND_FINE_MY_WATCH_START(82, 6),
        SEND_FINE_MY_WATCH_RESULT(82, 7),
        SEND_FINE_MY_WATCH_CANCEL(82, 8),

        /** Gesture switch. */
        SEND_GESTURE_SWITCH_NONE(76, 0),
        SEND_GESTURE_SWITCH_CAMERA(76, 1),
        SEND_GESTURE_SWITCH_MUSIC(76, 2),

        //Mini project
        MINI_SW_ECHO(66, 1, false),
        MINI_SW_ROM(66, 2, false),
        MINI_SW_TEST_ON_BAND_MANUAL(66, 3, false),
        MINI_SW_TEST_ON_BAND_AUTO(66, 4, false),
        MINI_SW_TEST_ON_PHONE(66, 5, false),
        MINI_SW_WRITE_FLAG(66, 6, false),
        MINI_SW_SN(66, 7, false),
        MINI_SW_READ_FLAG(66, 8, false),
        MINI_SW_WRITE_FAILURE_CODE(66, 9, false),
        MINI_SW_A_SENSOR_DATA(66, 10, false),
        MINI_SW_G_SENSOR_DATA(66, 11, false),
        MINI_SW_TP0_RAW_DATA(66, 12, false),

        SYNC_SETTINGS_ALARM_REMINDER(87, 128),
        SYNC_SETTINGS_ANTI_LOSS_REMINDER(87, 129),
        SYNC_SETTINGS_DAILY_GOAL_REMINDER(87, 140),
        SET_TIME(87, 4),
        SET_PROFILE(87, 5),
        SET_TARGET(87, 10),
        SET_DEBUG(87, 155),

        GET_BATTERY_LEVEL(87, 8, false),
        GET_MAINCODE_VERSION(87, 114, false),
        SYNC_SETTINGS_FACTORY_RESET(87, 11),

        SET_RENAME_DUPULICATE(114, 1),
        SET_RENAME(87, 1),

        SEND_ACHIEVEMENT_TYPE(103, 1),

        /**
         * Built by the no-argument constructor: module id and key are 0, sender and receiver are
         * null, and the login flag is left true.
         */
        DEFAULT;

        private final String TAG;
        public final String mControllerTag;
        public final String mSender;
        public final String mReceiver;
        /**
         * Initialised to true so that constructors which do not assign it, the no-argument one and
         * the CommandKeyEnum one when given null, keep requiring login.
         */
        private boolean mNeedLogin = true;

        public final int mKey;
        public final int mModuleId;
        /**
         * Null until the first registration and set back to null by unregisterCallback(); the
         * methods below read and change it under this entry's monitor.
         */
        public List<IReceiveCallback> mCallbackList = null;
        public int data_type = DATA_DEFAULT;
        public byte[] defaultValue;
        public int sendValueType = DATA_DEFAULT;
        /**
         * Read by onReceive for each frame; at the default value the payload is parsed as hex.
         */
        public int receiveValueType = DATA_DEFAULT;

        /**
         * True only for OTA_START, OTA_CHECK_STATE, MEMORY_DUMP_START and BAND_FS_START; the
         * manager copies this into each CommandKeyEnum it builds.
         */
        public boolean isNeedHighSpeed() {
            switch (this) {
                case OTA_START:
                case OTA_CHECK_STATE:
                case MEMORY_DUMP_START:
                case BAND_FS_START:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Derived from the module id, not the key. Example: SET_TIME has module 87 and gets 11,
         * SYNC_SPORT_DATA with 77 gets 2, and the OTA entries with 33 fall through to 0.
         */
        public int getPriority() {
            switch (mModuleId) {
                case 3:
                case 87:
                    return 11;

                case 77:
                    return 2;

                case 64:
                case 86:
                    return 12;

                case 70:
                case 72:
                    return 3;

                case 74:
                case 75:
                case 80:
                    return 10;

                case 81:
                case 82:
                    return 9;

                case 65:
                    return 1;
            }

            return 0;
        }

        public boolean isNeedLogin() {
            return mNeedLogin;
        }

        private CMDEnum() {
            mControllerTag = null;
            mSender = null;
            mReceiver = null;
            mKey = 0;
            mModuleId = 0;
            mCallbackList = null;
            TAG = "JRDApp/CMDEnum/" + name();
        }

        CMDEnum(String controllerTag, String sender , String receiver) {
            this(controllerTag , sender , receiver , null);
        }

        CMDEnum(String sender , String receiver) {
            this(null , sender , receiver , null);
        }

        CMDEnum(CommandKeyEnum e) {
            this(null , null , null , e);
        }

        /**
         * Copies key, module id and login flag from a CommandKeyEnum; with null the numbers become
         * 0 and mNeedLogin keeps its default of true.
         */
        private CMDEnum(String controllerTag, String sender , String receiver, CommandKeyEnum e) {
            TAG = "JRDApp/CMDEnum/" + name();
            mControllerTag = controllerTag;
            mSender = sender;
            mReceiver = receiver;
            if (e != null) {
                mKey = e.mKey;
                mModuleId = e.mModuleId;
                mNeedLogin = e.isNeedLogin();
            }
            else {
                mKey = 0;
                mModuleId = 0;
            }
        }

        CMDEnum(int mId, int key) {
            this(null, null, null, mId, key);
        }

        CMDEnum(int mId, int key , boolean needLogin) {
            this(null, null, null, mId, key, needLogin);
        }

        CMDEnum(String controllerTag, String sender , String receiver , int moduleId , int key) {
            this(controllerTag , sender , receiver , moduleId , key , true);
        }

        /**
         * Every numeric constructor ends here; the two-number form passes needLogin as true.
         */
        CMDEnum(String controllerTag, String sender , String receiver , int moduleId , int key , boolean needLogin) {
            TAG = "JRDApp/CMDEnum/" + name();
            mControllerTag = controllerTag;
            mSender = sender;
            mReceiver = receiver;
            mKey = key;
            mModuleId = moduleId;
            mNeedLogin = needLogin;
        }

        /**
         * Takes effect on the next frame onReceive parses.
         */
        public void setReceiveValueType(int type) {
            receiveValueType = type;
        }

        /**
         * Drops every callback and nulls the list, so the next register call allocates a fresh
         * one.
         */
        public synchronized void unregisterCallback() {
            if (mCallbackList != null) {
                mCallbackList.clear();
                mCallbackList = null;
            }
            if (VERBOSE) LogUtil.d(TAG, "unregisterCallback all");
        }

        public synchronized boolean isRegisteredCallback(IReceiveCallback cb) {
            return mCallbackList != null && mCallbackList.contains(cb);
        }

        /**
         * ArrayList.remove drops only the first equal element, so a callback added twice through
         * registerCallbackList stays registered once.
         */
        public synchronized void unregisterCallback(IReceiveCallback cb) {
            if (mCallbackList != null && mCallbackList.contains(cb)) {
                mCallbackList.remove(cb);
            }
            if (VERBOSE) LogUtil.d(TAG, "unregisterCallback:" + cb);
        }

        /**
         * Replaces rather than appends: existing callbacks are cleared so this one becomes the
         * only receiver.
         */
        public synchronized void registerCallback(IReceiveCallback cb) {
            if (mCallbackList == null) {
                mCallbackList = new ArrayList<IReceiveCallback>();
            }
            mCallbackList.clear();
            mCallbackList.add(cb);
            if (VERBOSE) LogUtil.d(TAG, "registerCallback:" + cb + "," + mCallbackList.size());
        }

        /**
         * Appends without a duplicate check, so the same callback added twice runs twice per
         * dispatch.
         */
        public synchronized void registerCallbackList(IReceiveCallback cb) {
            if (mCallbackList == null) {
                mCallbackList = new ArrayList<IReceiveCallback>();
            }
            mCallbackList.add(cb);
            if (VERBOSE) LogUtil.d(TAG, "registerCallbackList:" + cb + "," + mCallbackList.size());
        }

        /**
         * Not synchronized, and callbacks run on the caller's thread. They run over a copy of the
         * list taken under the lock, so registering or unregistering on this same entry while
         * running takes effect from the next dispatch.
         */
        public void run(long execTime , int sid , byte[] buf) {
            if (VERBOSE) LogUtil.dumpHex(TAG, buf);

            List<IReceiveCallback> callbacks;
            synchronized (this) {
                callbacks = mCallbackList != null ? new ArrayList<IReceiveCallback>(mCallbackList) : null;
            }
            if (callbacks != null && callbacks.size() >0) {
                if (VERBOSE) LogUtil.d(TAG, "mCallbackList:" + callbacks.size());
                for (IReceiveCallback cb : callbacks) {
                    cb.run(execTime, sid, buf);
                }
            }
            else {
                // Logs null when nothing was ever registered, or an empty list after every
                // callback was removed.
                if (VERBOSE) LogUtil.d(TAG, "mCallbackList:" + callbacks);
            }
        }
    }

}
