/*
 * Shows a screen where the user picks which installed apps, plus incoming calls, forward
 * notifications to the band, and stores those choices in SyncSettingsDataPreference. On creation
 * and on each resume it checks whether this app's notification listener has access and asks for it
 * through a dialog if not. It then reloads the app list from NotificationsManagerClient and
 * rebuilds the ListView under a fixed incoming-call header row. Each app choice is kept twice: as
 * a key in the selected-ID set and as a "type:flag;" entry in the notification info string, after
 * which the client is told to send the checked status. A progress dialog is shown and hidden
 * through mHandler, driven by update broadcasts, and the allow-all label is recomputed from the
 * stored selection and the listed app count.
 */
package com.cyrero.movebond.models.moveband;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.notification.AppAdapter;
import com.cyrero.movebond.bleTask.notification.AppInfo;
import com.cyrero.movebond.bleTask.notification.NotificationsListener;
import com.cyrero.movebond.bleTask.notification.NotificationsManagerClient;
import com.cyrero.movebond.bleTask.notification.SectionedAdapter;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.cyrero.movebond.view.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NotificationsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = NotificationsActivity.class.getSimpleName();
    private CustomProgressDialog dialog;
    private SyncSettingsDataPreference mPreference;
    /**
     * Holds mSortAppAdapter as its only section and is the adapter set on the ListView, so its
     * item indexes start after the header row.
     */
    private SectionedAdapter mSectionedAdapter;
    private ImageView mBackImg;
    private ListView mAppListView;
    private CustomDialog mAccessDialog;
    private Switch mIncomingBtn;
    private TextView mAllowAllText;
    private AppAdapter mSortAppAdapter;

    /**
     * What codes handled by mHandler; 1 and 2 are also the flag values the update broadcast
     * carries, so a flag maps straight onto a code.
     */
    private static final int SHOW_DIALOG = 1;
    private static final int DISSMISS_DIALOG = 2;
    private static final int LAOD_NOTIFICATION_DATA = 5;

    // 切换后台服务状态
    private boolean isStatusChanged = false;
    // 记录上一次的状态
    private int mLastStatus = 1;

    /**
     * Values for mLastStatus: 1 means no listener state has been recorded yet, while 2 and 3
     * record the listener as enabled or disabled when initDatas last ran.
     */
    private static final int IdleNotificationStatus = 1;// 闲置状态
    private static final int EnabledNotificationStatus = 2;
    private static final int DisabledNotificationStatus = 3;
    private NotificationsManagerClient mNotificationsManagerClient;
    /**
     * Number of apps in the last loaded list; it stays 0 until a non-null list arrives, so the
     * allow-all checks compare against 0 before then.
     */
    private int mNotifityNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        setContentView(R.layout.activity_notification);
        mPreference = SyncSettingsDataPreference.getInstance(this);
        // The message is queued, so the progress dialog appears only after onCreate returns and
        // the main thread handles it; mHandler is a field initializer and already exists here.
        mHandler.sendEmptyMessage(SHOW_DIALOG);
        // setStatusBarColor exists from API 21, hence the check for versions above 20.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        // 切换后台服务状态
        isStatusChanged = false;

        // Resetting to the idle state makes the initDatas call below only record the current
        // listener state; the call from onResume then compares against it.
        mLastStatus = IdleNotificationStatus;

        mNotificationsManagerClient = new NotificationsManagerClient(this);
        initViews();
        initDatas();
        IntentFilter updateDialogFilter = new IntentFilter();
        updateDialogFilter.addAction(Constants.NOTIFICATION_UPDATE_DIALOG);
        // Unregistered in onDestroy; the receiver reacts only to NOTIFICATION_UPDATE_DIALOG.
        registerReceiver(updateDialog, updateDialogFilter);
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mAppListView = (ListView) findViewById(R.id.lv_notify);
        mAllowAllText = (TextView) findViewById(R.id.allow_all_text);
        mAllowAllText.setOnClickListener(this);
        mBackImg.setOnClickListener((v) -> finish());
        // The header reuses the app row layout and is added before any adapter is set, so it
        // occupies list position 0, which the item click handler skips.
        View headerView = getLayoutInflater().inflate(R.layout.app_picker_list_item, null);
        ImageView iv = (ImageView) headerView.findViewById(R.id.app_picker_list_item_icon);
        mIncomingBtn = (Switch) headerView.findViewById(R.id.app_picker_list_item_checkbox);
        TextView textView = (TextView) headerView.findViewById(R.id.app_picker_list_item_label);
        textView.setText(getString(R.string.incoming_call));
        iv.setImageResource(R.drawable.ic_missed_call);
        SyncSettingsDataPreference preference = SyncSettingsDataPreference.getInstance(this);
        // The switch starts from the stored incoming-call setting, and a click writes the new
        // checked state straight back without touching the app selections or the allow-all label.
        if (preference.getIncomingCallOnWatch()) {
            mIncomingBtn.setChecked(true);
        } else {
            mIncomingBtn.setChecked(false);
        }
        mIncomingBtn.setOnClickListener(v -> {
            if (mIncomingBtn.isChecked()) {
                preference.setIncomingCallOnWatch(true);
            } else {
                preference.setIncomingCallOnWatch(false);
            }
        });
        mAppListView.addHeaderView(headerView);
    }

    /**
     * Copies the client's sorted list into a new list, wraps it in a fresh adapter pair and
     * replaces the ListView adapter, so each call fully rebuilds the rows. If the client returns
     * null, the list is empty and mNotifityNum keeps its previous value.
     */
    private void initAppLiseView() {
        ArrayList<AppInfo> showAppList = new ArrayList<>();
        if (mNotificationsManagerClient.getSortAppList() != null) {
            for (int i = 0; i < mNotificationsManagerClient.getSortAppList().size(); i++) {
                AppInfo appInfo = (AppInfo) mNotificationsManagerClient.getSortAppList().get(i);
                showAppList.add(appInfo);
            }

            LogUtil.d(TAG, "showAppListSize" + showAppList.size());

            mNotifityNum = showAppList.size();
        }

        mSortAppAdapter = new AppAdapter(showAppList, this);
        mSectionedAdapter = new SectionedAdapter();
        mSectionedAdapter.addSection(mSortAppAdapter);
        mAppListView.setAdapter(mSectionedAdapter);
        mSortAppAdapter.notifyDataSetChanged();
        mSectionedAdapter.notifyDataSetChanged();

        LogUtil.d(TAG, "showAppList.size()= " + showAppList.size());

    }

    /**
     * Returns true when this app's package appears among the packages the system reports as
     * enabled notification listeners; each reported package is logged first.
     */
    private static boolean isNotificationListenerServiceEnabled(Context context) {
        Set<String> packageNames =
                NotificationManagerCompat.getEnabledListenerPackages(context);
        Log.i(TAG, "isNotificationListenerServiceEnabled");
        for (String str: packageNames
             ) {
            Log.i(TAG, "isNotificationListenerServiceEnabled:" + str);
        }
        return packageNames.contains(context.getPackageName());
    }

    private void toggleNotificationListenerService() {
        Log.i(TAG, "toggleNotificationListenerService");

        // Starts the listener service, then disables and re-enables its component without killing
        // the app, which is used to get the system to bind the listener again.
        startService(new Intent(this, NotificationsListener.class));
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(
                new ComponentName(this, NotificationsListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(
                new ComponentName(this, NotificationsListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        // Without listener access the access dialog is shown; once access exists, a dialog still
        // open from an earlier pass, such as after returning from the settings screen, is closed.
        if (!NotificationsManagerClient.getEnabledNotificationListenersState(this,
                NotificationsListener.class.getName())) {
            askEnabledNotification();
        } else {
            if (mAccessDialog != null && mAccessDialog.isShowing()){
                mAccessDialog.dismiss();
            }
        }

        // initAppInfo is handed mHandler. The list is then rebuilt from what the client holds, and
        // initDatas runs again, comparing listener state with the value recorded in the previous
        // pass.
        mNotificationsManagerClient.initAppInfo(NotificationsActivity.this, mHandler);
        initAppLiseView();
        initDatas();

        // Runs on every resume while access is granted.
        if (isNotificationListenerServiceEnabled(this)) {
            this.toggleNotificationListenerService();
        }
    }

    /**
     * Builds the dialog once and reuses it. It cannot be cancelled with back; the negative button
     * closes this screen and the positive one opens the system notification listener settings,
     * after which onResume checks access again.
     */
    private void askEnabledNotification() {
        if (mAccessDialog == null) {
            mAccessDialog = new CustomDialog.Builder(this).setMessage(R.string.setting_notifications_Listener_dialog_content).setNegativeButton(getResources().getString(R.string.setting_notifications_Listener_dialog_nexttime), (dialog, which) -> {
                dialog.dismiss();
                finish();
            }).setPositiveButton(getResources().getString(R.string.setting_notifications_Listener_dialog_ok), (dialog, which) -> {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
            }).createIsDelete();
            mAccessDialog.setCancelable(false);
        }
        if (!mAccessDialog.isShowing()) {
            mAccessDialog.show();
        }
    }

    /**
     * Shows "disallow all" only when a stored selection exists, holds at least as many keys as
     * listed apps, and incoming calls are on. For example, 12 keys, 12 apps and calls on give
     * disallow all, while 11 keys give allow all.
     */
    private void showAllowText() {
        if (mPreference.getApplicatonsSelectIDs() != null
                && mPreference.getApplicatonsSelectIDs().size() >= mNotifityNum && mPreference.getIncomingCallOnWatch()) {
            mAllowAllText.setText(getString(R.string.disallow_all));
        } else {
            mAllowAllText.setText(getString(R.string.allow_all));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // updateDialog is assigned at construction and never reset, so this unregister always
        // pairs with the registration in onCreate.
        if (updateDialog != null) {
            unregisterReceiver(updateDialog);
        }
    }

    /**
     * Installs the row click handler and then advances the listener-status tracking. Both onCreate
     * and every onResume call it, so the handler is replaced each time and the state comparison
     * runs once per call.
     */
    private void initDatas() {
        mAppListView.setOnItemClickListener((parent, view, position, id) -> {
            // position 0 is the incoming call header
            if (position == 0) {
                return;
            }
            SyncSettingsDataPreference pref = SyncSettingsDataPreference.getInstance(NotificationsActivity.this);
            HashSet<String> notifications = (HashSet<String>) pref.getApplicatonsSelectIDs();
            if (notifications == null) {
                notifications = new HashSet<>();
            }


            // The row's tag is its view holder, used here to reach the checkbox of the tapped row.
            AppAdapter.ViewHolder holder = (AppAdapter.ViewHolder) view.getTag();

            // A new selection is refused once the stored set already holds 50 keys. Unchecking is
            // always allowed, because the limit applies only when the box is currently unchecked.
            int max = 50;

            if (!holder.checkbox.isChecked() && notifications.size() >= max) {

                CustomDialog.Builder builder = new CustomDialog.Builder(NotificationsActivity.this);

                builder.setMessage(NotificationsActivity.this.getResources()
                        .getString(R.string.notification_selected_max_count, 50));

                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });

                CustomDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();


            } else {
                // Toggled first, so from here isChecked gives the new state the tap asked for.
                holder.checkbox.toggle();

                // The header takes position 0, so row n is adapter item n-1; tapping the first app
                // row at position 1 reads item 0.
                AppInfo clickAppInfor = (AppInfo) mSectionedAdapter.getItem(position - 1);

                // Builds the key kept in the selected-ID set, with the package name passed as both
                // arguments.
                String selectKey = mNotificationsManagerClient.generateSimId(clickAppInfor.getPackageName(), clickAppInfor.getPackageName());

                int type = mNotificationsManagerClient.getNoFilterNotificationsType(clickAppInfor.getPackageName());

                LogUtil.i(TAG, "checkbox_selectKey: " + selectKey + " type: "
                        + type);

                // Rewrites the stored "type:flag;" list, where flag 1 means on and 0 off. Entries
                // that do not split into exactly two non-empty parts are dropped, the entry for
                // this type gets the new flag, and other entries are copied. For example, stored
                // "3:1;7:0;" with type 7 turned on gives "3:1;7:1;". A non-numeric type part
                // throws NumberFormatException, and a type of -1 copies nothing.
                String notiinfo = pref.getNotificationAppInfo();
                StringBuffer buffer = new StringBuffer();
                String[] array = notiinfo.split(";");
                String[] checkinfo;
                int typevalue = 0;
                boolean new_flag = true;

                HashSet<String> sendedSns = (HashSet<String>) pref.getSendedNotifiSns();

                for (String item : array) {

                    if (item != null) {
                        checkinfo = item.split(":");

                        if (checkinfo.length != 2 || checkinfo[0].equals("")
                                || checkinfo[1].equals("")) {
                            continue;
                        }

                        typevalue = Integer.valueOf(checkinfo[0]);

                        if (typevalue == type && type != -1) {
                            new_flag = false;

                            if (holder.checkbox.isChecked()) {
                                buffer.append(Integer.toString(typevalue) + ":1;");
                            } else {
                                buffer.append(Integer.toString(typevalue) + ":0;");
                            }

                        } else if (typevalue != type && type != -1) {
                            buffer.append(item + ";");
                        }
                    }
                }

                // Only positive types are saved; a type with no entry yet is appended with flag 1,
                // and the client is told to send the status after the save.
                if (type > 0) {

                    if (new_flag) {
                        buffer.append(Integer.toString(type) + ":1;");
                    }

                    pref.setNotificationAppInfo(buffer.toString());

                    mNotificationsManagerClient.SendCheckedNotiStatus();

                    // For a type just turned on, broadcasts NOTIFICATION_SEND_SELECTED_PIC with
                    // the type when the sent set is null or lacks the type's string.
                    if (holder.checkbox.isChecked()) {
                        if (sendedSns == null
                                || !sendedSns.contains(Integer
                                .toString(type))) {
                            Intent sendPicIntent = new Intent(
                                    Constants.NOTIFICATION_SEND_SELECTED_PIC);
                            sendPicIntent.putExtra(
                                    "notification_send_selected_pic", type);
                            sendBroadcast(sendPicIntent);
                        }
                    }
                }

                // Keeps the selected-ID set in step with the checkbox: the key is added when on
                // and removed when off, and the set is written back even if unchanged.
                if (holder.checkbox.isChecked()) {
                    holder.checkbox.setChecked(true);
                    if (!notifications.contains(selectKey)) {
                        notifications.add(selectKey);
                    }
                } else {
                    if (notifications.contains(selectKey)) {
                        notifications.remove(selectKey);

                    }
                }

                pref.setApplicatonsSelectIDs(notifications);
                Log.i(TAG, "notifications:" + notifications.size());
            }
            // The label switches to disallow_all only when the selected count reaches the number
            // of listed apps and incoming calls are on.
            if (mPreference.getApplicatonsSelectIDs().size() >= mNotifityNum && mPreference.getIncomingCallOnWatch()) {
                mAllowAllText.setText(getString(R.string.disallow_all));
            } else {
                mAllowAllText.setText(getString(R.string.allow_all));
            }
        });
        // Tracks listener access across calls. The first call after onCreate only records it as 2
        // or 3, and later calls flag a change when it flips. For example, disabled at creation and
        // then granted in settings, the resume pass moves 3 to 2 with isStatusChanged true.
        boolean notificationsListenerState = NotificationsManagerClient.getEnabledNotificationListenersState(
                NotificationsActivity.this, NotificationsListener.class.getName());

        Log.i("messagelog", "mLastStatus = " + mLastStatus);
        Log.i("messagelog", "isStatusChanged = " + isStatusChanged);

        // Cleared on each pass, so a change acts only on the pass that sees it.
        isStatusChanged = false;
        // 确定切换后台通知服务状态
        if (IdleNotificationStatus == mLastStatus) {
            if (notificationsListenerState) {
                mLastStatus = EnabledNotificationStatus;
            } else {
                mLastStatus = DisabledNotificationStatus;
            }

        } else if (EnabledNotificationStatus == mLastStatus) {

            if (!notificationsListenerState) {
                isStatusChanged = true;
                mLastStatus = DisabledNotificationStatus;
            }

        } else if (DisabledNotificationStatus == mLastStatus) {
            if (notificationsListenerState) {
                isStatusChanged = true;
                mLastStatus = EnabledNotificationStatus;
            }
        }

        Log.i("messagelog", "mLastStatus = " + mLastStatus);
        Log.i("messagelog", "isStatusChanged = " + isStatusChanged);
        // Only a change to enabled acts: both message-on-watch settings are turned on and a
        // broadcast is sent. Losing access only updates mLastStatus.
        if (isStatusChanged && notificationsListenerState) {
            SyncSettingsDataPreference.getInstance(this).setMessageOnWatchView(true);
            SyncSettingsDataPreference.getInstance(this).setMessageOnWatch(true);
            Intent intent = new Intent("key_setting_sns_reminder");
            sendBroadcast(intent);
        }
    }

    //隐藏dialog
    private void dismissDialog() {
        // The field is nulled even when the dialog was not showing, so the next showDialog builds
        // a fresh one.
        Log.d(TAG,"dissmiss dialog!");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void showDialog(){
        // Created lazily. Cancelling with back goes through dismissDialog, so the field is cleared
        // too, and touches outside are ignored.
        if(dialog == null){
            dialog = CustomProgressDialog.createDialog(this);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dismissDialog();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
        }
        if(!dialog.isShowing()){
            dialog.show();
        }
    }

    /**
     * Maps the "notification_update_dialog" extra: 1 shows the progress dialog, 2 hides it, and
     * any other value, including a missing extra read as 0, is ignored. Posting through mHandler
     * keeps the dialog work on the handler's thread.
     */
    private BroadcastReceiver updateDialog = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.NOTIFICATION_UPDATE_DIALOG)) {
                int flag = intent.getIntExtra("notification_update_dialog", 0);
                if(flag == 1){
                    mHandler.sendEmptyMessage(SHOW_DIALOG);
                } else if(flag ==2){
                    mHandler.sendEmptyMessage(DISSMISS_DIALOG);
                }
            }
        }
    };


    /**
     * Created without a looper argument while the activity is constructed, so messages run on the
     * main thread. The label is recomputed whenever the progress dialog is hidden, and the load
     * code rebuilds the list so the checkboxes match the stored selection.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    showDialog();
                    break;
                case DISSMISS_DIALOG:
                    dismissDialog();
                    showAllowText();
                    break;
                case LAOD_NOTIFICATION_DATA:
                    initAppLiseView();
                    mSectionedAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        // The label text decides the direction. If it reads allow all, every listed app and
        // incoming calls are turned on, otherwise off, and the label and switch are then set
        // directly rather than recomputed.
        switch (v.getId()) {
            case R.id.allow_all_text:
                if (mAllowAllText.getText().equals(getString(R.string.allow_all))) {
                    allowAllNotifity(true);
                    mAllowAllText.setText(getString(R.string.disallow_all));
                    mIncomingBtn.setChecked(true);
                } else {
                    allowAllNotifity(false);
                    mAllowAllText.setText(getString(R.string.allow_all));
                    mIncomingBtn.setChecked(false);
                }

                break;
        }
    }

    /**
     * Applies one choice to every app row and to incoming calls. Each row repeats the per-row
     * update from the click handler, re-reading the info string each time so earlier rows' changes
     * carry into later ones. The list is rebuilt afterwards through LAOD_NOTIFICATION_DATA.
     */
    private void allowAllNotifity(boolean allow) {
        SyncSettingsDataPreference pref = SyncSettingsDataPreference.getInstance(NotificationsActivity.this);
        HashSet<String> notifications = (HashSet<String>) pref.getApplicatonsSelectIDs();
        if (notifications == null) {
            notifications = new HashSet<>();
        }

        if (allow) {
            pref.setIncomingCallOnWatch(true);
        } else {
            pref.setIncomingCallOnWatch(false);
        }

        // With i from 1 through getCount() and item i-1 read, this covers items 0 through
        // getCount()-1 of mSectionedAdapter, which has no header row to skip.
        for (int i = 1; i <= mSectionedAdapter.getCount(); i++) {
            AppInfo clickAppInfor = (AppInfo) mSectionedAdapter.getItem(i - 1);
            int type = mNotificationsManagerClient.getNoFilterNotificationsType(clickAppInfor.getPackageName());

            String selectKey = mNotificationsManagerClient.generateSimId(clickAppInfor.getPackageName(), clickAppInfor.getPackageName());


            String notiinfo = pref.getNotificationAppInfo();
            StringBuffer buffer = new StringBuffer();
            String[] array = notiinfo.split(";");
            String[] checkinfo;
            int typevalue = 0;
            boolean new_flag = true;

            HashSet<String> sendedNotifiSns = (HashSet<String>) pref.getSendedNotifiSns();

            for (String item : array) {

                if (item != null) {


                    checkinfo = item.split(":");

                    if (checkinfo.length != 2 || checkinfo[0].equals("")
                            || checkinfo[1].equals("")) {
                        continue;
                    }

                    typevalue = Integer.valueOf(checkinfo[0]);

                    if (typevalue == type && type != -1) {
                        new_flag = false;


                        if (allow) {
                            buffer.append(Integer.toString(typevalue) + ":1;");
                        } else {
                            buffer.append(Integer.toString(typevalue) + ":0;");
                        }

                    } else if (typevalue != type && type != -1) {
                        buffer.append(item + ";");
                    }
                }
            }


            if (type > 0) {

                if (new_flag) {
                    // A type with no entry yet is appended with the chosen flag.
                    buffer.append(Integer.toString(type) + (allow ? ":1;" : ":0;"));
                }

                pref.setNotificationAppInfo(buffer.toString());

                mNotificationsManagerClient.SendCheckedNotiStatus();

            }


            // The selected-ID set is updated in memory and saved after every row, so an exception
            // part way through leaves earlier rows stored.
            if (allow) {
                if (!notifications.contains(selectKey)) {
                    notifications.add(selectKey);
                }
            } else {
                if (notifications.contains(selectKey)) {
                    notifications.remove(selectKey);

                }
            }
            pref.setApplicatonsSelectIDs(notifications);
            Log.i(TAG, "notifications:" + notifications.size());
        }
        mHandler.sendEmptyMessage(LAOD_NOTIFICATION_DATA);
    }
}
