/*
 * Keeps a Bluetooth band's settings in step with the phone: it pushes time, step target, profile
 * and name, resets the band, and reads back battery level, firmware versions and debug text. In
 * onCreate it hooks success broadcasts onto four command keys, subscribes to RxBus channels for
 * version, debug and battery replies, and registers two receivers that turn app and system intents
 * into SettingsBleModel calls. run() does a full push-and-read cycle, and every time push shares
 * mSetTimeUpdate as its debounce clock. onDestroy undoes the receivers and RxBus registrations, so
 * it must follow onCreate.
 */
package com.cyrero.movebond.bleTask.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.SettingsBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.SettingsBleModel;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.preference.CloudLoginStatePreference;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.preference.ProfileVisitorPreference;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.util.VersionUtil;
import com.android.fota.jni.FotaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.schedulers.Schedulers;

public class SettingTask extends Task {
    /**
     * Name of a file in the app's private files directory; writeDebugFileData appends to whichever
     * name it is given.
     */
    public final static String DEBUGFILENAME = "GetDebug.txt";
    private static final String TAG = "SettingTask";
    private final BleCmdManager bleCmdManager = BleCmdManager.getBleCmdManager();
    private String defautSerialVersion = "000000000000000";
    /**
     * Uptime in milliseconds of the last time push or deferred time change. It uses uptime rather
     * than wall-clock time, so changing the phone clock does not distort the gap checked against
     * the 1000 ms and 3000 ms windows.
     */
    private long mSetTimeUpdate;
    private PlanPreference mPlanPreference;
    /**
     * Commands whose band replies onCreate turns into a success broadcast carrying that command's
     * mKey.
     */
    private final JRDCommand.CMDEnum[] mSettingKey = {
            JRDCommand.CMDEnum.SET_TIME,
            JRDCommand.CMDEnum.GET_MAINCODE_VERSION,
            JRDCommand.CMDEnum.GET_BATTERY_LEVEL,
            JRDCommand.CMDEnum.SET_PROFILE
    };
    /**
     * One hour in milliseconds, 1000 * 60 * 60 = 3,600,000.
     */
    private static final int HOURS_1 = 1000 * 60 * 60;
    private String fotaVersion = null;
    /**
     * Handles app sync requests, system clock and timezone changes, profile edits and connection
     * status reports.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.v(TAG, "====> intent: " + intent);
            String action = intent.getAction();
            // Sync request: push the profile, then read battery and main code version. Only when
            // the event id equals SET_TIME's key is the time pushed as well.
            if (BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE.equals(action)) {
                // This check only writes a log line; nothing is sent in either case.
                if (AccountModel.getInstance().isLogin()
                        && ProfilePreference.getInstance(context).isSetProfile()
                        && true == CloudLoginStatePreference.getInstance(context).getProfileSettingsStateIsSync()) {
                    LogUtil.i(TAG, "settng task sync to cloud");
                }
                // A missing extra reads as 0.
                int key = intent.getIntExtra("extra.sync.event.id", 0);
                LogUtil.i(TAG, "key = " + key);
                SettingsBleEntity entity = new SettingsBleEntity();
                ProfilePreference profilePreference = ProfilePreference.getInstance(mContext);
                ProfileVisitorPreference mVisitorPreferences = ProfileVisitorPreference.getInstance(mContext);
                SettingsBleEntity.ProfileEntity profileEntity;
                // A logged-in user's profile comes from ProfilePreference and a visitor's from
                // ProfileVisitorPreference. The profile-change branch and run() follow the same
                // rule.
                if (AccountModel.getInstance().isLogin()) {
                    profileEntity = entity.new ProfileEntity(profilePreference);
                } else {
                    profileEntity = entity.new ProfileEntity(mVisitorPreferences);
                }

                entity.setProfileEntity(profileEntity);
                // The three requests share one entity and are issued one after another without
                // waiting for replies.
                SettingsBleModel.getInstance().bleSetProfile(entity, new BleDefaultSubscriber<BaseBleEntity>());
                SettingsBleModel.getInstance().bleGetBattery(entity, new BleDefaultSubscriber<BaseBleEntity>());
                SettingsBleModel.getInstance().bleGetMainCodeVersion(entity, new BleDefaultSubscriber<BaseBleEntity>());
                if (key == JRDCommand.CMDEnum.SET_TIME.mKey) {
                    // The push is limited to once per second. For example, if the last stamp is
                    // 10,000 ms and now is 10,600 ms, the gap of 600 is not over 1000, so no time
                    // is sent.
                    if (Math.abs(SystemClock.uptimeMillis() - mSetTimeUpdate) > 1000) {
                        // Time is pushed only when the phone clock is later than
                        // TimeUtil.getTimeInMillisStart(), so an earlier clock value never reaches
                        // the band.
                        if (System.currentTimeMillis() > TimeUtil.getTimeInMillisStart()) {
                            entity = new SettingsBleEntity();
                            SettingsBleModel.getInstance().bleSetTime(entity, new BleDefaultSubscriber<BaseBleEntity>() {
                                @Override
                                public void onNext(BaseBleEntity baseBleEntity) {
                                    super.onNext(baseBleEntity);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }
                            });
                            // The stamp moves only when a request was actually issued.
                            mSetTimeUpdate = SystemClock.uptimeMillis();
                        }
                    }
                }

            } else if ("android.intent.action.TIME_SET".equals(action)
                    || "android.intent.action.TIMEZONE_CHANGED".equals(action)) {
                // Outside a 3-second window the time is pushed at once. Inside it, the time is
                // pushed 3000 ms after the last change. For example: a change at 0 pushes right
                // away; a change at 1,000 defers to 4,000; a change at 2,000 moves that to 5,000.
                if (Math.abs(SystemClock.uptimeMillis() - mSetTimeUpdate) > 3000) {
                    if (System.currentTimeMillis() > TimeUtil.getTimeInMillisStart()) {
                        SettingsBleEntity entity = new SettingsBleEntity();
                        SettingsBleModel.getInstance().bleSetTime(entity, new BleDefaultSubscriber<BaseBleEntity>() {
                            @Override
                            public void onNext(BaseBleEntity baseBleEntity) {
                                super.onNext(baseBleEntity);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        });
                        mSetTimeUpdate = SystemClock.uptimeMillis();
                    }
                } else {
                    // Stamping here stretches the window with each further change, so a burst ends
                    // in one trailing push.
                    mSetTimeUpdate = SystemClock.uptimeMillis();
                    // Removing the pending runnable before posting keeps at most one deferred push
                    // queued.
                    handlerRemove(setTimeRunnable);
                    handlerPostDealyed(setTimeRunnable, 3000);
                }
            } else if (Constants.ACTION_PROFILE_CHANGE_INTENT.equals(action)) {
                SettingsBleEntity entity = new SettingsBleEntity();
                ProfilePreference profilePreference = ProfilePreference.getInstance(mContext);
                ProfileVisitorPreference mVisitorPreferences = ProfileVisitorPreference.getInstance(mContext);
                SettingsBleEntity.ProfileEntity profileEntity;
                if (AccountModel.getInstance().isLogin()) {
                    profileEntity = entity.new ProfileEntity(profilePreference);
                } else {
                    profileEntity = entity.new ProfileEntity(mVisitorPreferences);
                }
                entity.setProfileEntity(profileEntity);
                SettingsBleModel.getInstance().bleSetProfile(entity, new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                        Intent intent = new Intent(Constants.ACTION_ALLOW_SYNC_DATA);
                        mContext.sendBroadcast(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

            } else if (action.equals(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
                int status = intent.getIntExtra("extra.connect.status", -1);
                LogUtil.d(TAG, "ble_status: " + status);

                if (12 == status) {
                    int reason = intent.getIntExtra("extra.connect.reason", 16);
                    LogUtil.d(TAG, "reason: " + reason);
                }
            }
        }
    };

    /**
     * Handles four app actions: step target, rename, band reset and debug request. The receiver is
     * registered once for each action's filter.
     */
    private BroadcastReceiver mSetTargetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("set_target_action")) {
                SettingsBleEntity entity1 = new SettingsBleEntity();
                // Without the extra the target is 8000 steps.
                int steps = intent.getIntExtra("set_target_value", 8000);
                entity1.setTarget(steps);
                SettingsBleModel.getInstance().bleSetTarget(entity1, new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
            } else if (intent.getAction().equals("com.cyrero.movebond.models.moveband.renameactivity.renamechange")) {
                String name = intent.getStringExtra("name");
                SettingsBleEntity entity1 = new SettingsBleEntity();
                entity1.setRename(name);
                LogUtil.d(TAG, "send rename" + name);
                // The rename result is always reported back, as a success broadcast from onNext or
                // a fail broadcast from onError.
                SettingsBleModel.getInstance().bleSetRename(entity1, new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        LogUtil.i(TAG, "send rename : onNext()");
                        super.onNext(baseBleEntity);
                        mContext.sendBroadcast(new Intent("com.cyrero.movebond.models.moveband.movebandsetting.renamesuccess"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.i(TAG, "send rename : onError()");
                        super.onError(e);
                        mContext.sendBroadcast(new Intent("com.cyrero.movebond.models.moveband.movebandsetting.renamefail"));
                    }
                });
            } else if (intent.getAction().equals("com.cyrero.movebond.models.moveband.movebandsetting.resetband")) {
                SettingsBleEntity entity1 = new SettingsBleEntity();
                // Only after the reset is acknowledged does it broadcast a connect command with
                // extra value 8; an error sends nothing.
                SettingsBleModel.getInstance().bleResetBand(entity1, new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                        Intent finalizeIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
                        finalizeIntent.putExtra("extra.connect.command", 8);
                        mContext.sendBroadcast(finalizeIntent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
            } else if (intent.getAction().equals("com.cyrero.movebond.models.activity.debugactivity.senddebug")) {
                SettingsBleEntity entity1 = new SettingsBleEntity();
                // The debug text itself arrives on the RxBus SET_DEBUG subscription set up in
                // onCreate, not through this subscriber.
                SettingsBleModel.getInstance().bleDebugBand(entity1, new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
            }
        }
    };


    /**
     * Appends the message plus ";" to the named file, so each call adds one record: writing "a"
     * then "b" leaves "a;b;". IO errors are printed and swallowed.
     */
    public void writeDebugFileData(String fileName, String message) {
        File file = new File(mContext.getFilesDir(), fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Checking again means nothing is written if creating the file failed.
        if (file.exists()) {
            try {
                FileOutputStream fout = mContext.openFileOutput(fileName, Context.MODE_APPEND);
                message += ";";
                // getBytes uses the platform default charset.
                byte[] bytes = message.getBytes();

                fout.write(bytes);
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        mPlanPreference = PlanPreference.getInstance(mContext);
        // Each callback captures its own final key, so a reply broadcasts the key of the command
        // it belongs to.
        for (JRDCommand.CMDEnum keyEnum : mSettingKey) {
            final int key = keyEnum.mKey;
            LogUtil.i(TAG, "ready to register keyEnum.name = " + keyEnum.name());
            keyEnum.registerCallback(new JRDCommand.IReceiveCallback() {
                @Override
                public boolean run(long execTime, int sid, byte[] buf) {
                    //给相应key的UI发送同步成功的广播
                    broadcastSuccess(key, true);
                    return false;
                }
            });
        }
        // Schedulers.immediate runs initVersion on whatever thread posts the version to RxBus.
        mGetVersionObservable = RxBus.get().register(JRDCommand.CMDEnum.GET_MAINCODE_VERSION.name(), SettingsBleEntity.class);
        mGetVersionObservable.observeOn(Schedulers.immediate())
                .subscribe(entity -> {
                    initVersion(entity.getVersionEntity());
                });

        mGetDebugObservable = RxBus.get().register(JRDCommand.CMDEnum.SET_DEBUG.name(), SettingsBleEntity.class);
        mGetDebugObservable.observeOn(Schedulers.immediate())
                .subscribe(entity -> {
                    LogUtil.d(TAG, "get debug" + entity.getDebugContent());
                    Intent intent = new Intent("com.cyrero.movebond.models.activity.debugactivity.senddebug.content");
                    // The debug reply is forwarded as both text and raw bytes in one broadcast.
                    intent.putExtra("content", entity.getDebugContent());
                    intent.putExtra("content_bytes", entity.getDebugContentBytes());
                    mContext.sendBroadcast(intent);
                });

        mGetBatteryObservable = RxBus.get().register(JRDCommand.CMDEnum.GET_BATTERY_LEVEL.name(), SettingsBleEntity.class);
        mGetBatteryObservable.observeOn(Schedulers.immediate()).subscribe(entity -> {
            // A reply without a battery entity is ignored, and no success broadcast is sent for
            // it.
            if (entity.getBatteryEntity() != null) {
                SettingsBleEntity.BatteryEntity batteryEntity = entity.getBatteryEntity();
                SyncSettingsDataPreference settingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);
                // The level is stored raw: a level of 105 is saved as 105, while progress is saved
                // as 100.
                settingsDataPreference.setBatteryLevel(batteryEntity.level);
                // Progress is capped at 100
                settingsDataPreference.setBatteryProgress(batteryEntity.level > 100 ? 100 : batteryEntity.level);
                settingsDataPreference.setBatteryChargingStatus(batteryEntity.isCharging);
                LogUtil.i("BatteryEntity", "BatteryEntity dateNum:" + batteryEntity.dateNum);
                // A dateNum from 1 to 30 is taken as days and stored as seconds, so 3 gives 3 * 24
                // * 3600 = 259,200. A dateNum of 0 with a level from 0 to 10 stores 0. Any other
                // value keeps the stored battery time.
                if (batteryEntity.dateNum > 0 && batteryEntity.dateNum <= 30) {
                    long time = batteryEntity.dateNum * 24 * 3600;
                    if (time >= 0) {
                        settingsDataPreference.setBatteryTime(time);
                    }
                } else if (batteryEntity.dateNum == 0 && batteryEntity.level <= 10 && batteryEntity.level >= 0) {
                    settingsDataPreference.setBatteryTime(0L);
                }
                broadcastSuccess(JRDCommand.CMDEnum.GET_BATTERY_LEVEL.mKey, true);
            }

        });


        // Without a context no receivers are registered, and onDestroy skips unregistering them
        // for the same reason.
        if (mContext != null) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Constants.ACTION_PROFILE_CHANGE_INTENT);
            intentFilter.addAction(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE);
            intentFilter.addAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);
            registerAppReceiver(context, mReceiver, intentFilter);

            // set step trget receiver
            IntentFilter intentFilter2 = new IntentFilter("set_target_action");
            IntentFilter intentFilter3 = new IntentFilter("com.cyrero.movebond.models.moveband.renameactivity.renamechange");
            IntentFilter intentFilter4 = new IntentFilter("com.cyrero.movebond.models.moveband.movebandsetting.resetband");
            IntentFilter intentFilter5 = new IntentFilter("com.cyrero.movebond.models.activity.debugactivity.senddebug");
            registerAppReceiver(context, mSetTargetReceiver, intentFilter2);
            registerAppReceiver(context, mSetTargetReceiver, intentFilter3);
            registerAppReceiver(context, mSetTargetReceiver, intentFilter4);
            registerAppReceiver(context, mSetTargetReceiver, intentFilter5);
        }
    }

    /**
     * On API 33 and later the receiver is not exported. On older versions a sender must hold
     * Constants.PERMISSION_APP_BROADCAST. The null handler delivers on the main thread.
     */
    private void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, Constants.PERMISSION_APP_BROADCAST, null);
        }
    }


    @Override
    public void onDestroy() {
        if (mContext != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, so this relies on onCreate having run with the same context.
            mContext.unregisterReceiver(mReceiver);
            mContext.unregisterReceiver(mSetTargetReceiver);
        }
        // Each channel is unregistered under the same name it was registered with in onCreate.
        RxBus.get().unregister(JRDCommand.CMDEnum.GET_MAINCODE_VERSION.name(), mGetVersionObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.SET_DEBUG.name(), mGetDebugObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.GET_BATTERY_LEVEL.name(), mGetBatteryObservable);
        super.onDestroy();
    }

    @Override
    public void onConnect() {
        super.onConnect();
        //清理OTA 标记
        VersionUtil.setFlagCheckRom(false);
    }

    @Override
    public void onDisconnect() {
        // Clears both the check flag and the can-update flag, whereas onConnect clears only the
        // check flag.
        VersionUtil.setFlagCheckRom(false);
        VersionUtil.setRomCanUpdate(false);
        //如果蓝牙断开了，就把  battery charging 改成false
        SyncSettingsDataPreference settingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);
        settingsDataPreference.setBatteryChargingStatus(false);
        //Disconnect时, 清除Buffer
        FotaManager.getInstance().clearBuffer();
        super.onDisconnect();
    }

    /**
     * Held as fields so onDestroy can hand the same instances back to RxBus.unregister.
     */
    Observable<SettingsBleEntity> mGetDebugObservable;
    Observable<SettingsBleEntity> mGetVersionObservable;
    Observable<SettingsBleEntity> mGetBatteryObservable;


    /**
     * Sends the success or fail action with the command key in extra.sync.event.id, the same extra
     * name mReceiver reads from sync requests. Without a context it sends nothing.
     */
    private void broadcastSuccess(int key, boolean result) {
        if (null == mContext) return;
        Intent intent;
        if (result) {
            LogUtil.d(TAG, "broadcastSuccess==true");
            intent = new Intent(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE_SUCCESS);
        } else {
            intent = new Intent(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE_FAIL);
        }
        intent.putExtra("extra.sync.event.id", key);
        mContext.sendBroadcast(intent);
        LogUtil.d(TAG, "broadcastSuccess " + key + " ," + intent.toString());
    }

    @Override
    public void run() {
        update();
        SettingsBleEntity entity = new SettingsBleEntity();
        ProfilePreference profilePreference = ProfilePreference.getInstance(mContext);
        ProfileVisitorPreference mVisitorPreferences = ProfileVisitorPreference.getInstance(mContext);
        SettingsBleEntity.ProfileEntity profileEntity;
        if (AccountModel.getInstance().isLogin()) {
            profileEntity = entity.new ProfileEntity(profilePreference);
        } else {
            profileEntity = entity.new ProfileEntity(mVisitorPreferences);
        }
        entity.setProfileEntity(profileEntity);
        entity.setTarget(mPlanPreference.getGoalSteps());
        SettingsBleModel.getInstance().bleSetTime(entity, new BleDefaultSubscriber<BaseBleEntity>());
        SettingsBleModel.getInstance().bleSetTarget(entity, new BleDefaultSubscriber<BaseBleEntity>());
        SettingsBleModel.getInstance().bleSetProfile(entity, new BleDefaultSubscriber<BaseBleEntity>());
        SettingsBleModel.getInstance().bleGetBattery(entity, new BleDefaultSubscriber<BaseBleEntity>());
        SettingsBleModel.getInstance().bleGetMainCodeVersion(entity, new BleDefaultSubscriber<BaseBleEntity>());
    }

    /**
     * Splits one version reply into the CU reference, main code and serial values. The toString
     * call requires a non-null entity.
     */
    private void initVersion(SettingsBleEntity.VersionEntity version) {
        LogUtil.i(TAG, "version=" + version.toString());
        initCurefVersion(version.cuVersion);
        initMaincodeVersion(version.mainCodeVersion);
        initSerialVersion(version.serialVersion);
    }

    /**
     * A blank value is stored as "" and leaves the firmware update state alone. A trimmed value
     * that differs from the stored one, including a first value against an empty store, deletes
     * the downloaded firmware file and clears the need-update and can-update flags. It then marks
     * a download as needed only when Tracker's protocol check is below zero. For example, stored
     * "A" and incoming " A " trim to equal, so nothing is reset.
     */
    private void initCurefVersion(String version) {
        SyncSettingsDataPreference settingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);
        if (null == version || TextUtil.isBlank(version)) {
            settingsDataPreference.setRomCUREFData("");
        } else {
            if (!version.trim().equals(settingsDataPreference.getRomCUREFData())) {
                //if new version is different from old version then delete
                FotaManager.getInstance().deleteFotaFile();
                //clear state
                VersionUtil.setRomNeedUpdate(false);
                VersionUtil.setRomCanUpdate(false);
                if (Tracker.getProtocolVersionCheck(mContext) < 0) {
                    VersionUtil.setNeedDownload(true);
                } else {
                    VersionUtil.setNeedDownload(false);
                }
            }
            settingsDataPreference.setRomCUREFData(version.trim());
        }
    }

    private void initMaincodeVersion(String version) {
        SyncSettingsDataPreference settingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);
        // A null or empty version keeps the previous ROM version and sends no update broadcast.
        if (null != version && !version.equals("")) {
            settingsDataPreference.setRomVersion(version);
            mContext.sendBroadcast(new Intent("com.cyrero.movebond.models.fragment.updateversion"));
            LogUtil.i(TAG, "ACTION_ROM_VERSION_CHANGE " + settingsDataPreference.getRomVersion() + " => " + version);
        }
    }

    private void initSerialVersion(String version) {
        SyncSettingsDataPreference settingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);
        // Unlike the main code version, a null serial overwrites the stored one with "".
        settingsDataPreference.setSerialVersion(version != null ? version.trim() : "");
    }

    @Override
    public void onBindSuccess() {
        super.onBindSuccess();
        SyncSettingsDataPreference.getInstance(mContext).setFotaVersion("");
        VersionUtil.setOtaState(0);
        VersionUtil.setOtaDownLoadedVersion("");
        fotaVersion = null;
    }

    /**
     * Trailing time push posted by the time-change branch. It applies the same clock check and
     * stamps mSetTimeUpdate once it sends.
     */
    private Runnable setTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() > TimeUtil.getTimeInMillisStart()) {
                SettingsBleEntity entity = new SettingsBleEntity();
                SettingsBleModel.getInstance().bleSetTime(entity, new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
                mSetTimeUpdate = SystemClock.uptimeMillis();
            }
        }
    };

}
