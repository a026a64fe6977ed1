/*
 * Forwards phone notifications to the connected band over BLE and keeps the per-app notification
 * settings in step with app installs. onCreate registers two receivers and builds the
 * NotificationsManagerClient that both of them call; onDestroy undoes each registration and stops
 * the call-state listener if one was started. Posted-notification broadcasts become a
 * NotificationBleEntity, optionally recorded locally, and are sent with NotificationBleModel;
 * connection and settings broadcasts reset the record of already-sent notification types in
 * SyncSettingsDataPreference. Package broadcasts rewrite the stored type:opened list and the
 * selected-app key set, then resend the checked status to the device.
 */
package com.cyrero.movebond.bleTask.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.CallBleEntity;
import com.cyrero.movebond.ble.bleEntity.NotificationBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.CallBleModel;
import com.cyrero.movebond.ble.model.NotificationBleModel;
import com.cyrero.movebond.bleTask.call.CallManagerClient;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import java.util.HashSet;

public class NotificationsTask extends Task {
    private static final String TAG = "NotificationsTask";

    private NotificationsManagerClient mNotificationsManagerClient;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, so that
     * thread needs one; it is handed to initAppInfo.
     */
    private Handler handler = new Handler();

    private CallManagerClient mCallManagerClient;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);

        mContext = context;
        // Used only when the phone state listener reports an idle call, to choose between the
        // unprocessed and reject call commands.
        mCallManagerClient = new CallManagerClient(context);

        Log.d(TAG, "onCreate: ");

        if (mContext != null) {
            // Actions for notification posts and removals, BLE connection status and commands, the
            // message reminder setting and a version update; each is handled by a branch in
            // NotificationsChangedReceiver.
            IntentFilter intent = new IntentFilter();
            intent.addAction("com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_POSTED");
            intent.addAction("com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_REMOVED");
            intent.addAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);
            intent.addAction(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
            intent.addAction("key_setting_sns_reminder");
            intent.addAction("com.cyrero.movebond.models.fragment.updateversion");
            // From API 33 on, the receiver is registered as not exported, before it the sender must
            // hold the app's signature permission, so only broadcasts sent from inside the app
            // reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(NotificationsChangedReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(NotificationsChangedReceiver, intent, Constants.PERMISSION_APP_BROADCAST, null);
            }

            // Package broadcasts carry the package name in a package: data URI, so the filter
            // needs the package scheme or none of them would match.
            IntentFilter packageIntent = new IntentFilter();
            packageIntent.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packageIntent.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageIntent.addAction(Intent.ACTION_PACKAGE_REPLACED);
            packageIntent.addDataScheme("package");
            mContext.registerReceiver(AppAddAndRemovedReceiver, packageIntent);
        }

        // Created after the receivers are registered; registerSendSelectedPid here is paired with
        // unregisterSendSelectedPid in onDestroy.
        mNotificationsManagerClient = new NotificationsManagerClient(context);
        mNotificationsManagerClient.registerSendSelectedPid();
        mNotificationsManagerClient.initAppInfo(context,handler);
    }

    @Override
    public void onDestroy() {
        // Guarded by the same null check as onCreate, so receivers are only unregistered when they
        // were registered.
        if (mContext != null) {
            mContext.unregisterReceiver(NotificationsChangedReceiver);

            mContext.unregisterReceiver(AppAddAndRemovedReceiver);
        }
        if(mNotificationsManagerClient != null)
            mNotificationsManagerClient.unregisterSendSelectedPid();
        // The listener exists only if a type 1 notification arrived on one specific device model;
        // LISTEN_NONE stops its callbacks before the reference is dropped.
        if (mTelephonyManager != null && mPhoneStateListener != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConnect() {
        super.onConnect();

    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();

    }

    @Override
    public void run() {
        update();
    }

    /**
     * Keeps an app's notification settings across an update: the two fields hold the type and
     * opened flag taken out on a removal until a matching replace puts them back.
     */
    private BroadcastReceiver AppAddAndRemovedReceiver = new BroadcastReceiver() {
        // -1 and null mean nothing is pending; both are reset after a successful restore.
        int lastPackageType = -1;
        String lastPackageOpened = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
                String packageName = intent.getData().getSchemeSpecificPart();
                Log.d(TAG,"removed_packageName = "+packageName);

                 // A type of 0 or less means the package has no notification type of its own, and
                 // the broadcast is ignored.
                 int removeType = mNotificationsManagerClient.getNoFilterNotificationsType(packageName);
                if(removeType > 0){
                    SyncSettingsDataPreference sdpf = SyncSettingsDataPreference.getInstance(context);
                    HashSet<String> selects = (HashSet<String>) sdpf.getApplicatonsSelectIDs();
                    final String selectKey = mNotificationsManagerClient.generateSimId(packageName,packageName);
                    String checkinfo = sdpf.getNotificationAppInfo();
                    if(checkinfo != null) {
                        StringBuffer buffer = new StringBuffer();
                        // The stored string is a list of type:opened entries ending in semicolons,
                        // rebuilt without the removed type: 3:1;5:0; with removeType 3 becomes
                        // 5:0; and remembers type 3 with opened 1. Entries without exactly two
                        // non-empty parts, or with a type of 0 or less, are also dropped, and a
                        // non-numeric type makes Integer.valueOf throw.
                        String[] typeValue = checkinfo.split(";");
                        for (String type : typeValue) {
                            if (type != null) {
                                String[] appInfo = type.split(":");
                                if (appInfo.length == 2 && !appInfo[0].equals("") && !appInfo[1].equals("")) {
                                    int appType = Integer.valueOf(appInfo[0]);
                                    if (appType != removeType && appType > 0) {
                                        buffer.append(type + ";");
                                    } else if (appType == removeType) {
                                        lastPackageType = removeType;
                                        lastPackageOpened = appInfo[1];
                                    }
                                }
                            }
                        }
                        sdpf.setNotificationAppInfo(buffer.toString());
                    }
                    // A missing set is replaced with an empty one so the save below always writes
                    // a set.
                    if (selects == null){
                        selects = new HashSet<String>();
                    }
                    if(selects.contains(selectKey)){
                        selects.remove(selectKey);
                    }
                    sdpf.setApplicatonsSelectIDs(selects);
                    // Sends the updated checked state to the device after the stored settings
                    // change.
                    mNotificationsManagerClient.SendCheckedNotiStatus();
                }
            }else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
                String packageName = intent.getData().getSchemeSpecificPart();
                Log.d(TAG,"added_packageName = "+packageName);
                int addType = mNotificationsManagerClient.getNoFilterNotificationsType(packageName);
                if(addType > 0){
                    SyncSettingsDataPreference sdpf = SyncSettingsDataPreference.getInstance(context);
                    String checkinfo = sdpf.getNotificationAppInfo();
                    if(checkinfo != null){
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(checkinfo);
                        // A newly added package is appended as not opened, e.g. 5:0; becomes
                        // 5:0;1:0; for type 1. If no list has been stored yet, nothing is written.
                        buffer.append(Integer.toString(addType) + ":0;");
                        sdpf.setNotificationAppInfo(buffer.toString());
                    }
                }
            }else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                Log.d(TAG,"replaced_packageName = "+packageName);
                Log.d(TAG,"lastPackageType = "+lastPackageType + ",lastPackageOpened = " + lastPackageOpened);
                int replacetype = mNotificationsManagerClient.getNoFilterNotificationsType(packageName);
                // Restores only when the replaced package has the same type the last removal
                // remembered. When an update delivers removed, added, then replaced, the list goes
                // from 3:1; to empty, then 3:0;, and this branch rewrites it back to 3:1;.
                if(replacetype > 0 && lastPackageType == replacetype && lastPackageOpened != null){
                    SyncSettingsDataPreference sdpf = SyncSettingsDataPreference.getInstance(context);
                    String checkinfo = sdpf.getNotificationAppInfo();
                    if(checkinfo != null){
                        StringBuffer buffer = new StringBuffer();
                        String[] typeValue = checkinfo.split(";");
                        for(String type:typeValue){
                            if (type != null){
                                String[] appInfo = type.split(":");
                                if(appInfo.length == 2 && !appInfo[0].equals("") && !appInfo[1].equals("")){
                                    int appType = Integer.valueOf(appInfo[0]);
                                    if(appType != replacetype && appType > 0){
                                        buffer.append(type + ";");
                                    }else if(appType == replacetype){
                                        // Every entry of the replaced type takes the remembered
                                        // opened flag, overriding the 0 written by the added
                                        // branch.
                                        buffer.append(appType + ":" + lastPackageOpened + ";");
                                    }
                                }
                            }
                        }
                        sdpf.setNotificationAppInfo(buffer.toString());
                    }
                    HashSet<String> selects = (HashSet<String>) sdpf.getApplicatonsSelectIDs();
                    final String selectKey = mNotificationsManagerClient.generateSimId(packageName,packageName);
                    if (selects == null){
                        selects = new HashSet<String>();
                    }
                    // The app's selection key is re-added only when the remembered flag is 1;
                    // otherwise the set is saved as it is.
                    if(lastPackageOpened.equals("1") && !selects.contains(selectKey)){
                        selects.add(selectKey);
                    }
                    sdpf.setApplicatonsSelectIDs(selects);
                    mNotificationsManagerClient.SendCheckedNotiStatus();

                    // Cleared so a later replace without a preceding removal does not reuse stale
                    // values.
                    lastPackageType = -1;
                    lastPackageOpened = null;
                }
            }
        }
    };

    /**
     * Relays call state changes to the band as ring, accept, and unprocessed or reject commands,
     * only while the incoming-call-on-watch preference is set.
     */
    class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public synchronized void onCallStateChanged(int state, String incomingNumber) {

            {

                LogUtil.i(TAG, "state:" + state);
                // Repeated reports of the same state are ignored; mStatus starts at -1 so the
                // first report is always handled.
                if (mStatus == state) {
                    LogUtil.i(TAG, "same state return");
                    return;
                }
                SyncSettingsDataPreference preference = SyncSettingsDataPreference.getInstance(mContext);
                LogUtil.i(TAG, "preference.getIncomingCallOnWatch():" + preference.getIncomingCallOnWatch());
                if (preference.getIncomingCallOnWatch())
                    if (mStatus != state) {
                        switch (state) {
                            case TelephonyManager.CALL_STATE_RINGING:
                                CallBleModel.getInstance().bleSyncCallRing(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {});
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                CallBleModel.getInstance().bleSyncCallAccept(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {});
                                break;
                            // When the call ends, the presence of missed call data selects the
                            // unprocessed command; otherwise the reject command is sent.
                            case TelephonyManager.CALL_STATE_IDLE:
                                byte mCallInfoData[] = mCallManagerClient.getMissCallInforData();
                                if (mCallInfoData != null) {
                                    CallBleModel.getInstance().bleSyncCallUnprocessed(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {


                                    });
                                } else {
                                    CallBleModel.getInstance().bleSyncCallReject(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {

                                    });

                                }

                                break;
                        }
                    }


            }
            // Recorded even when the preference is off, so enabling it later does not replay the
            // current state.
            mStatus = state;
            super.onCallStateChanged(state, incomingNumber);

        }

        private int mStatus = -1;
    }

    private TelephonyManager mTelephonyManager;
    private MyPhoneStateListener mPhoneStateListener;
    /**
     * Set to true on the pairing-related connect status or a version update and copied into
     * preferences; nothing in this class sets it back to false.
     */
    private boolean IsBlePair = false;


    /**
     * broadcast receiver
     */
    private BroadcastReceiver NotificationsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "NotificationsChangedReceiver intent:" + intent);
            Log.i(TAG, "BLE_STATE:==" + BluetoothState.getInstance().getBleState());

            if (intent.getAction().equals("com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_POSTED")) {
                NotificationBleEntity postedNotificationsInforData = null;

                // A missing type extra gives -1, which falls into the general notification branch.
                int type = intent.getExtras().getInt("type", -1);

                if (type == 1) {
                    // Type 1 builds its data from getMissedCallBundle rather than the broadcast
                    // extras, and is skipped while the phone is still ringing.
                    mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // On one specific device model a call state listener is started once and kept
                    // until onDestroy.
                    if ("Nexus 6".equals(Build.MODEL) && mPhoneStateListener == null) {
                        mPhoneStateListener = new MyPhoneStateListener();
                        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                    int status = mTelephonyManager.getCallState();
                    if (status == TelephonyManager.CALL_STATE_RINGING) {
                        return;
                    }

                    Bundle bundle2 = mNotificationsManagerClient.getMissedCallBundle(context);
                    postedNotificationsInforData = mNotificationsManagerClient.getPostedNotificationsInforData(bundle2);

                } else if (type == 2) {

                    // Type 2 data is built from the extras; a null result drops the broadcast.
                    postedNotificationsInforData = mNotificationsManagerClient.getPostedSmsInforData(context, intent.getExtras());
                    if (null == postedNotificationsInforData) {
                        return;
                    }

                } else {

                    postedNotificationsInforData = mNotificationsManagerClient.getPostedNotificationsInforData(intent.getExtras());
                }
                if (postedNotificationsInforData != null) {

                    // The command bytes are stored by type only when a tracker exists, so a later
                    // removal broadcast can delete them.
                    if (Tracker.hasTracker(mContext)) {
                        mNotificationsManagerClient.setNotificationsToLocal(type, postedNotificationsInforData.makeSendPostNotifCommand());
                    }
                    LogUtil.d(TAG, "send notification----------------");
                    // Sent whether or not it was stored locally; the subscriber passes results and
                    // errors straight on to the default handling.
                    NotificationBleModel.getInstance().bleSendPostNotif(postedNotificationsInforData,new BleDefaultSubscriber<BaseBleEntity>()
                    {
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
            } else if (intent.getAction().equals("com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_REMOVED")) {
                mNotificationsManagerClient.getRemovedNotificationsInforData(intent.getExtras());
                // Read with getInt, so a missing type gives 0; the value selects which locally
                // stored command is removed.
                int type = intent.getExtras().getInt("type");
                mNotificationsManagerClient.removeNotificationsFromLocal((int) type);
                Log.i(TAG, "remove getNotificationsToLocal:" + mNotificationsManagerClient.getNotificationsFromLocal());

            } else if (intent.getAction().equals(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
                int ble_status = intent.getIntExtra("extra.connect.status", -1);
                Log.d(TAG, "ble_status: " + ble_status);
                // Only status 12 is handled, and within it only reasons 13 and 15; a missing
                // reason reads as 16 and does nothing. Clearing the sent-types record lets those
                // types be sent again.
                if (12 == ble_status) {
                    int reason = intent.getIntExtra("extra.connect.reason", 16);
                    Log.d(TAG, "reason: " + reason);
                    switch (reason) {
                        case 13:
                        case 15:
                            SyncSettingsDataPreference mPre = SyncSettingsDataPreference.getInstance(context);
                            mPre.setSendedNotifiSns(null);
                            IsBlePair = true;
                            mPre.setNotiBlePair(IsBlePair);
                            LogUtil.i(TAG, "IsBlePair: " + IsBlePair);
                            break;
                    }
                }
            } else if (intent.getAction().equals(BluetoothState.ACTION_BLE_CONNECT_COMMAND)) {
                int command = intent.getIntExtra("extra.connect.command", -1);
                Log.d(TAG, "command = " + command);
                // Command 6 clears the same record without touching the pairing flag.
                if (command == 6) {
                    SyncSettingsDataPreference mPre = SyncSettingsDataPreference.getInstance(context);
                    mPre.setSendedNotifiSns(null);
                }

            } else if (intent.getAction().equals("key_setting_sns_reminder")) {
                SyncSettingsDataPreference mPre = SyncSettingsDataPreference.getInstance(context);
                boolean mms_status = mPre.getMessageOnWatch();
                Log.d(TAG, "mms_status: " + mms_status);
                HashSet<String> sns = (HashSet<String>) mPre.getSendedNotifiSns();
                // Type 2 is the notification type this setting controls; its checked status is
                // updated and sent to the device on every change of the setting.
                final int notiType = 2;
                mNotificationsManagerClient.setSnsCheckedStatus(notiType, mms_status);
                mNotificationsManagerClient.SendCheckedNotiStatus();
                if (mms_status) {
                    // When the setting is on and type 2 is not yet in the sent record, or no
                    // record exists, NOTIFICATION_SEND_SELECTED_PIC is broadcast with type 2 as
                    // its extra.
                    if (sns == null || !sns.contains(Integer.toString(notiType))) {
                        Intent notifiPic = new Intent(Constants.NOTIFICATION_SEND_SELECTED_PIC);
                        notifiPic.putExtra("notification_send_selected_pic", notiType);
                        mContext.sendBroadcast(notifiPic);
                    }
                }
            } else if (intent.getAction().equals("com.cyrero.movebond.models.fragment.updateversion")) {
                // A version update resets the sent record and pairing flag the same way as reasons
                // 13 and 15.
                SyncSettingsDataPreference mPre = SyncSettingsDataPreference.getInstance(context);
                mPre.setSendedNotifiSns(null);
                IsBlePair = true;
                mPre.setNotiBlePair(IsBlePair);
                LogUtil.i(TAG, "ver_changed_IsBlePair: " + IsBlePair);
            }
        }

        private void sendNotificationBroadcast(Context context, String type, byte[] bytes) {
        }
    };



    /**
     * Both callbacks return true for every reply without reading its time, length or data.
     */
    class SendRemovedNotificationsKeyCallback implements JRDCommand.IReceiveCallback {
        @Override
        public boolean run(long time, int len, byte[] data) {
            return true;
        }
    }

    class SendPostedNotificationsKeyCallback implements JRDCommand.IReceiveCallback {
        @Override
        public boolean run(long time, int len, byte[] data) {
            return true;
        }
    }
}
