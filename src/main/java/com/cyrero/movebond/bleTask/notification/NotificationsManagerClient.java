package com.cyrero.movebond.bleTask.notification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.cyrero.movebond.ble.ThreadPool;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.NotificationBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.NotificationBleModel;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Decides which notifications go to the band and builds what is sent.
 * <p>
 * Every app the band can show has a type, the band's number for it (table below). What the user
 * chose is kept in SyncSettingsDataPreference:
 * <ul>
 * <li>the selected apps, as keys from generateSimId(package, package); with no stored set every
 * app counts as selected (as AppAdapter shows it);</li>
 * <li>per type an on/off flag, as "type:flag;" entries (NotificationAppInfo), sent to the band by
 * SendCheckedNotiStatus;</li>
 * <li>whether calls go to the band (IncomingCallOnWatch) and messages (MessageOnWatch);</li>
 * <li>the types whose picture was sent since the last pairing (SendedNotifiSns).</li>
 * </ul>
 */
public class NotificationsManagerClient {
    private static final String TAG = "NotificationsManagerClient";

    /**
     * what of the message initAppInfo sends to its handler once the app list is loaded (the
     * value NotificationsActivity reloads its list on).
     */
    public static final int MSG_APP_INFO_LOADED = 5;
    private static final String EXTRA_SEND_SELECTED_PIC = "notification_send_selected_pic";
    private static final String EXTRA_UPDATE_DIALOG = "notification_update_dialog";
    private static final int UPDATE_DIALOG_DISMISS = 2;
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    public static final int TYPE_PHONE = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_EMAIL = 4;

    /**
     * Package name to the band's app type.
     */
    private static final HashMap<String, Integer> APP_TYPES = new HashMap<String, Integer>();

    static {
        APP_TYPES.put("com.android.dialer", TYPE_PHONE);
        APP_TYPES.put("com.google.android.dialer", TYPE_PHONE);
        APP_TYPES.put("com.android.mms", TYPE_SMS);
        APP_TYPES.put("com.android.messaging", TYPE_SMS);
        APP_TYPES.put("com.google.android.apps.messaging", TYPE_SMS);
        APP_TYPES.put("com.samsung.android.messaging", TYPE_SMS);
        APP_TYPES.put("com.facebook.orca", 3);
        APP_TYPES.put("com.tct.email", TYPE_EMAIL);
        APP_TYPES.put("com.android.email", TYPE_EMAIL);
        APP_TYPES.put("com.google.android.email", TYPE_EMAIL);
        APP_TYPES.put("com.android.calendar", 5);
        APP_TYPES.put("com.google.android.calendar", 5);
        APP_TYPES.put("com.facebook.katana", 6);
        APP_TYPES.put("com.twitter.android", 7);
        APP_TYPES.put("com.skype.raider", 8);
        APP_TYPES.put("com.google.android.talk", 9);
        APP_TYPES.put("com.whatsapp", 10);
        APP_TYPES.put("jp.naver.line.android", 13);
        APP_TYPES.put("com.tencent.mm", 14);
        APP_TYPES.put("com.tencent.mobileqq", 17);
        APP_TYPES.put("com.instagram.android", 19);
        APP_TYPES.put("com.google.android.gm", 20);
        APP_TYPES.put("com.viber.voip", 22);
        APP_TYPES.put("com.linkedin.android", 24);
        APP_TYPES.put("com.snapchat.android", 35);
        APP_TYPES.put("org.telegram.messenger", 45);
        APP_TYPES.put("com.kakao.talk", 73);
    }

    private Context mContext;
    /**
     * Null until initAppInfo has loaded the list once.
     */
    private volatile ArrayList<AppInfo> mSortAppList;
    /**
     * Last posted-notification command of each type still shown on the phone.
     */
    private HashMap<Integer, byte[]> mNotificationsInforMap = new HashMap<Integer, byte[]>();

    public NotificationsManagerClient(Context context) {
        mContext = context;
    }

    /**
     * True when the notification listener className of this app has been given notification
     * access in the system settings.
     */
    public static boolean getEnabledNotificationListenersState(Context context, String className) {
        String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (TextUtils.isEmpty(flat)) {
            return false;
        }
        for (String name : flat.split(":")) {
            ComponentName cn = ComponentName.unflattenFromString(name);
            if (cn != null && context.getPackageName().equals(cn.getPackageName())
                    && className.equals(cn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Notifications go to the band while this app's notification listener has access; the
     * selection of apps and types decides the rest.
     */
    public boolean getControlNotifictionsSwitcher() {
        return getEnabledNotificationListenersState(mContext, NotificationsListener.class.getName());
    }

    /**
     * Whether messages go to the band.
     */
    public boolean getMmsState() {
        return SyncSettingsDataPreference.getInstance(mContext).getMessageOnWatch();
    }

    /**
     * The band's type for the package, selected or not; -1 for a package the band has no type for.
     */
    public int getNoFilterNotificationsType(String packageName) {
        Integer type = APP_TYPES.get(packageName);
        return type != null ? type : -1;
    }

    /**
     * The band's type for the package if the user selected it, otherwise -1.
     */
    public int getNotificationsType(String packageName) {
        int type = getNoFilterNotificationsType(packageName);
        if (type == -1) {
            return -1;
        }
        Set<String> selects = SyncSettingsDataPreference.getInstance(mContext).getApplicatonsSelectIDs();
        if (selects == null || selects.contains(generateSimId(packageName, packageName))) {
            return type;
        }
        return -1;
    }

    /**
     * Selection key of an app, e.g. "@name_com.whatsapp@number_com.whatsapp".
     */
    public String generateSimId(String name, String number) {
        return SyncSettingsDataPreference.NAME_ + name.trim() + SyncSettingsDataPreference.NUMBER_ + number.trim();
    }

    /**
     * Loads the installed apps the band has a type for, sorted by type and label, on a pool
     * thread. When done, handler gets MSG_APP_INFO_LOADED and NOTIFICATION_UPDATE_DIALOG is
     * broadcast with 2 (loading finished).
     */
    public void initAppInfo(final Context context, final Handler handler) {
        ThreadPool.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                ArrayList<AppInfo> list = new ArrayList<AppInfo>();
                for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                    int type = getNoFilterNotificationsType(info.packageName);
                    if (type > 0) {
                        list.add(new AppInfo(info.packageName, info.loadLabel(pm).toString(), info.loadIcon(pm), type));
                    }
                }
                Collections.sort(list);
                mSortAppList = list;
                LogUtil.d(TAG, "initAppInfo apps:" + list.size());

                if (handler != null) {
                    handler.sendEmptyMessage(MSG_APP_INFO_LOADED);
                }
                Intent intent = new Intent(Constants.NOTIFICATION_UPDATE_DIALOG);
                intent.setPackage(context.getPackageName());
                intent.putExtra(EXTRA_UPDATE_DIALOG, UPDATE_DIALOG_DISMISS);
                context.sendBroadcast(intent);
            }
        });
    }

    public List<AppInfo> getSortAppList() {
        return mSortAppList;
    }

    /**
     * Sends the stored "type:flag;" list to the band.
     */
    public void SendCheckedNotiStatus() {
        NotificationBleEntity entity = new NotificationBleEntity();
        entity.setCheckAppListValue(SyncSettingsDataPreference.getInstance(mContext).getNotificationAppInfo());
        NotificationBleModel.getInstance().bleSendStatusNotif(entity, new BleDefaultSubscriber<BaseBleEntity>());
    }

    /**
     * Sets the flag of type in the stored "type:flag;" list, adding the entry if it is missing.
     */
    public void setSnsCheckedStatus(int type, boolean checked) {
        SyncSettingsDataPreference pref = SyncSettingsDataPreference.getInstance(mContext);
        String info = pref.getNotificationAppInfo();
        String entry = Integer.toString(type) + ":" + (checked ? "1" : "0") + ";";
        StringBuffer buffer = new StringBuffer();
        boolean found = false;
        if (info != null) {
            for (String item : info.split(";")) {
                String[] checkinfo = item.split(":");
                if (checkinfo.length != 2 || checkinfo[0].equals("") || checkinfo[1].equals("")) {
                    continue;
                }
                if (Integer.valueOf(checkinfo[0]) == type) {
                    if (!found) {
                        buffer.append(entry);
                        found = true;
                    }
                } else {
                    buffer.append(item + ";");
                }
            }
        }
        if (!found) {
            buffer.append(entry);
        }
        pref.setNotificationAppInfo(buffer.toString());
    }

    /**
     * True when type has flag 1 in the stored "type:flag;" list.
     */
    public boolean isCheckSelected(int type) {
        String info = SyncSettingsDataPreference.getInstance(mContext).getNotificationAppInfo();
        if (info == null) {
            return false;
        }
        for (String item : info.split(";")) {
            String[] checkinfo = item.split(":");
            if (checkinfo.length != 2 || checkinfo[0].equals("") || checkinfo[1].equals("")) {
                continue;
            }
            if (Integer.valueOf(checkinfo[0]) == type) {
                return "1".equals(checkinfo[1]);
            }
        }
        return false;
    }

    /**
     * Listens for NOTIFICATION_SEND_SELECTED_PIC, sent when a type is newly selected: the band
     * shows an app by its type's picture, so a notification of that type is sent, and the type is
     * recorded in SendedNotifiSns once the band took it.
     */
    public void registerSendSelectedPid() {
        IntentFilter filter = new IntentFilter(Constants.NOTIFICATION_SEND_SELECTED_PIC);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mSendSelectedPicReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mSendSelectedPicReceiver, filter, Constants.PERMISSION_APP_BROADCAST, null);
        }
    }

    public void unregisterSendSelectedPid() {
        mContext.unregisterReceiver(mSendSelectedPicReceiver);
    }

    private BroadcastReceiver mSendSelectedPicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final int type = intent.getIntExtra(EXTRA_SEND_SELECTED_PIC, -1);
            LogUtil.d(TAG, "send selected pic type:" + type);
            if (type <= 0) {
                return;
            }
            NotificationBleEntity entity = new NotificationBleEntity();
            entity.setTypeId(type);
            entity.setTimeStemp(System.currentTimeMillis());
            NotificationBleModel.getInstance().bleSendPostNotif(entity, new BleDefaultSubscriber<BaseBleEntity>() {
                @Override
                public void onNext(BaseBleEntity baseBleEntity) {
                    super.onNext(baseBleEntity);
                    SyncSettingsDataPreference pref = SyncSettingsDataPreference.getInstance(context);
                    Set<String> stored = pref.getSendedNotifiSns();
                    HashSet<String> sended = stored == null ? new HashSet<String>() : new HashSet<String>(stored);
                    sended.add(Integer.toString(type));
                    pref.setSendedNotifiSns(sended);
                }
            });
        }
    };

    /**
     * Number of missed calls not yet looked at in the call log.
     */
    public int getMissedCallCount() {
        int count = 0;
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},
                    CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                    new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"}, null);
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            Log.e(TAG, "getMissedCallCount", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Number of unread messages in the SMS inbox.
     */
    public int getMissedSmsCount() {
        int count = 0;
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{Telephony.Sms._ID},
                    Telephony.Sms.READ + "=?", new String[]{"0"}, null);
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            Log.e(TAG, "getMissedSmsCount", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * The newest missed call not yet looked at, as a type 1 notification bundle (its time as
     * "postedTime", the caller's name or number as title); null when there is none.
     */
    public Bundle getMissedCallBundle(Context context) {
        Bundle bundle = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE},
                    CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                    new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"},
                    CallLog.Calls.DATE + " DESC");
            if (c != null && c.moveToFirst()) {
                String number = c.getString(0);
                String name = c.getString(1);
                bundle = new Bundle();
                bundle.putInt("type", TYPE_PHONE);
                bundle.putLong("postedTime", c.getLong(2));
                bundle.putString(Notification.EXTRA_TITLE, !TextUtils.isEmpty(name) ? name : number);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMissedCallBundle", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bundle;
    }

    /**
     * Entity for a posted notification bundle ("type", "postedTime"); null for no bundle.
     */
    public NotificationBleEntity getPostedNotificationsInforData(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return new NotificationBleEntity(bundle);
    }

    /**
     * Entity for a posted message; null when messages do not go to the band.
     */
    public NotificationBleEntity getPostedSmsInforData(Context context, Bundle bundle) {
        if (bundle == null || !SyncSettingsDataPreference.getInstance(context).getMessageOnWatch()) {
            return null;
        }
        return new NotificationBleEntity(bundle);
    }

    /**
     * Entity for a removed notification bundle; null for no bundle.
     */
    public NotificationBleEntity getRemovedNotificationsInforData(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return new NotificationBleEntity(bundle);
    }

    public void setNotificationsToLocal(int type, byte[] postedNotificationsInforData) {
        mNotificationsInforMap.put(type, postedNotificationsInforData);
    }

    public void removeNotificationsFromLocal(int type) {
        mNotificationsInforMap.remove(type);
    }

    public HashMap<Integer, byte[]> getNotificationsFromLocal() {
        return mNotificationsInforMap;
    }

    /**
     * Title and text of a notification: { title, text }. Before API 19 only the ticker text is
     * known, given as text.
     */
    public String[] getNotificationText(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle extras = notification.extras;
            return new String[]{toText(extras.getCharSequence(Notification.EXTRA_TITLE)),
                    toText(extras.getCharSequence(Notification.EXTRA_TEXT))};
        }
        return new String[]{null, toText(notification.tickerText)};
    }

    /**
     * Expanded view of a notification: { big title, summary, big text }. The big text is the
     * inbox lines joined by newlines when there is no big text.
     */
    public String[] getNotificationBigText(Notification notification) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        Bundle extras = notification.extras;
        String bigText = toText(extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        if (bigText == null) {
            CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (lines != null && lines.length > 0) {
                bigText = TextUtils.join("\n", lines);
            }
        }
        return new String[]{toText(extras.getCharSequence(Notification.EXTRA_TITLE_BIG)),
                toText(extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)),
                bigText};
    }

    public String getNotificationsTitle(String[] textList) {
        return (textList != null && textList.length > 0) ? textList[0] : null;
    }

    public String getNotificationsContent(String[] textList) {
        return (textList != null && textList.length > 1) ? textList[1] : null;
    }

    /**
     * The big text of an expanded view from getNotificationBigText, whatever the type.
     */
    public String getNotificationsBigViewContent(int type, String[] textBigList) {
        return (textBigList != null && textBigList.length > 2) ? textBigList[2] : null;
    }

    private static String toText(CharSequence text) {
        return text != null ? text.toString() : null;
    }
}
