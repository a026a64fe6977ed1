/*
 * Drives the wristband settings screen. It shows the paired band's name, firmware version, battery
 * level, estimated days of charge, and summaries of the alarm, notification and gesture settings,
 * and it sends taps on its rows to the matching settings activities. initView inflates the layout,
 * wires the listeners and registers two broadcast receivers. onResume rereads every value from
 * SyncSettingsDataPreference, and broadcasts about connection, settings sync, renames and version
 * updates refresh parts of the view afterwards. Five rows open only when BluetoothState reports
 * state 12; otherwise a dialog offers login or pairing, chosen by whether the account is a
 * visitor.
 */
package com.cyrero.movebond.models.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.bleTask.clock.provider.Alarm;
import com.cyrero.movebond.bleTask.notification.NotificationsListener;
import com.cyrero.movebond.bleTask.notification.NotificationsManagerClient;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.models.activity.DebugActivity;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.models.moveband.AboutDeviceActivity;
import com.cyrero.movebond.models.moveband.AlarmActivity;
import com.cyrero.movebond.models.moveband.FindMyWatchActivity;
import com.cyrero.movebond.models.moveband.GestureActivity;
import com.cyrero.movebond.models.moveband.HelpActivity;
import com.cyrero.movebond.models.moveband.MovebandSettingActivity;
import com.cyrero.movebond.models.moveband.NotificationsActivity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;

import net.frakbot.jumpingbeans.JumpingBeans;

/**
 * The fragment is its own click and checked-change listener, so onClick and onCheckedChanged
 * dispatch on the view id of whichever registered widget fired.
 */
public class MoveBandFragment extends BaseFragments implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "MoveBandFragment";
    private LinearLayout mContentLayout;
    private RelativeLayout mAlarmRl, mNotifyRl, mGestureRl, mHelpRl, mDebugRl, mMovebandSetting;
    private TextView mAlarmNumText, mNotifyNumText, mGestureState, mWristbandLoadingText;

    private RelativeLayout mAboutDevice;
    /**
     * Preference handle read for the notification, gesture and battery values shown on this
     * screen.
     */
    private SyncSettingsDataPreference mPreference;
    private ImageView mMenuImageView;
    private Switch mFindWristbandSwitch;
    /**
     * Holds the animated dots added to the find-wristband loading text while the switch is on; it
     * stays null until the first switch-on while connected, and onCheckedChanged stops it when the
     * switch goes off.
     */
    JumpingBeans jumpingBeans;
    private TextView mRenameTitle;
    /**
     * Set from the connect-status broadcast in mBindReceiver: false for statuses 0, 1 and 17, true
     * for 12, and left unchanged for any other status.
     */
    private boolean mIsConnected = false;
    /**
     * Created lazily in initView and set back to null in onDestroy after unregistering, so the
     * null check there skips it on a later call.
     */
    private Receiver mReceiver;
    private TextView mBatteryText, mSinceChargeText;
    private TextView mBindStateText;
    /**
     * Cached firmware version string, read from preferences in initView and again on each
     * updateLocalVersion call.
     */
    private String str_DeviceVersion;
    /**
     * Second preference handle, reassigned in initView and updateLocalVersion; mBindReceiver reads
     * the firmware version through it.
     */
    private SyncSettingsDataPreference settingsDataPreference;
    /**
     * Broadcast action that makes mBindReceiver reread the stored firmware version and show it
     * when it is not blank.
     */
    public static final String UPDATEVERSIONBROADCAST = "com.cyrero.movebond.models.fragment.updateversion";

    @Override
    public View initView() {
        mPreference = SyncSettingsDataPreference.getInstance(getActivity());
        View view = View.inflate(mContext, R.layout.fragment_moveband, null);
        mContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        mAlarmRl = (RelativeLayout) view.findViewById(R.id.rl_alarm);
        mNotifyRl = (RelativeLayout) view.findViewById(R.id.rl_notify);
        mGestureRl = (RelativeLayout) view.findViewById(R.id.rl_gesture);
        mHelpRl = (RelativeLayout) view.findViewById(R.id.rl_help);
        mDebugRl = (RelativeLayout) view.findViewById(R.id.rl_debug);
        mMovebandSetting = (RelativeLayout) view.findViewById(R.id.rl_moveband_setting);
        mAboutDevice = (RelativeLayout) view.findViewById(R.id.rl_about_device);
        // The about-device row starts hidden, though it still receives the click listener below.
        mAboutDevice.setVisibility(View.GONE);
        mAlarmNumText = (TextView) view.findViewById(R.id.alarm_number_text);
        mNotifyNumText = (TextView) view.findViewById(R.id.notify_number_text);
        mMenuImageView = (ImageView) view.findViewById(R.id.menu_imageview);
        mGestureState = (TextView) view.findViewById(R.id.gesture_state);
        mWristbandLoadingText = (TextView) view.findViewById(R.id.wristband_loadind_text);
        mFindWristbandSwitch = (Switch) view.findViewById(R.id.find_wristband_switch);
        mBindStateText = (TextView) view.findViewById(R.id.bind_state_text);
        mSinceChargeText = (TextView) view.findViewById(R.id.since_charge_text);
        mBatteryText = (TextView) view.findViewById(R.id.battery_text);
        mRenameTitle = (TextView) view.findViewById(R.id.rename_edit);
        // Must run after mRenameTitle is bound, since refreshTitle writes into it.
        refreshTitle();
        mAlarmRl.setOnClickListener(this);
        mNotifyRl.setOnClickListener(this);
        mGestureRl.setOnClickListener(this);
        mHelpRl.setOnClickListener(this);
        mDebugRl.setOnClickListener(this);
        mMovebandSetting.setOnClickListener(this);
        mAboutDevice.setOnClickListener(this);
        // The menu image and content layout share this listener, but onClick has no case for their
        // ids, so taps on them do nothing.
        mMenuImageView.setOnClickListener(this);
        mContentLayout.setOnClickListener(this);
        // The switch is the only checked-change source; onResume forces it off, which runs the off
        // branch of onCheckedChanged when it had been on.
        mFindWristbandSwitch.setOnCheckedChangeListener(this);
        String versionCode = SyncSettingsDataPreference.getInstance(getActivity()).getRomVersion();
        // An empty stored version leaves the label blank; onResume later overwrites it through
        // updateLocalVersion only when the version is non-blank and not "Null".
        mBindStateText.setText(TextUtil.isEmpty(versionCode) ? "" : versionCode);
        if (mReceiver == null) {
            mReceiver = new Receiver(getActivity());
        }
        // Receiver uses the connect-status action only for battery label visibility; mBindReceiver
        // is registered for the same action below, so one broadcast updates both.
        mReceiver.registerAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);


        // Six separate filters register the same receiver; the single unregisterReceiver call in
        // onDestroy removes all of them.
        IntentFilter bindFilter = new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        IntentFilter mDetBindFilter = new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        IntentFilter mSettingFilter = new IntentFilter(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE_SUCCESS);
        IntentFilter mChangeFileter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter mChangeVerFileter = new IntentFilter(UPDATEVERSIONBROADCAST);
        IntentFilter renameFilter = new IntentFilter("com.cyrero.movebond.models.fitness.sendrename");
        getActivity().registerReceiver(mBindReceiver, bindFilter);
        getActivity().registerReceiver(mBindReceiver, mSettingFilter);
        getActivity().registerReceiver(mBindReceiver, mDetBindFilter);
        getActivity().registerReceiver(mBindReceiver, mChangeFileter);
        getActivity().registerReceiver(mBindReceiver, mChangeVerFileter);
        getActivity().registerReceiver(mBindReceiver, renameFilter);
        settingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);
        str_DeviceVersion = settingsDataPreference.getRomVersion();
        return view;
    }




    /**
     * Prefers the model name saved on the current DeviceModel device and falls back to the stored
     * band name when that is null or empty; a model of "Run" is shown even if the stored band name
     * is "Walk".
     */
    private void refreshTitle() {
        String deviceBandName = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandName();
        String device_model = DeviceModel.getInstance().getCurrDevice().getDevice_model();
        LogUtil.w(TAG,"deviceBandName---------->"+deviceBandName+" device_model------>"+device_model);
        if(device_model!=null&&!TextUtil.isEmpty(device_model)){
            mRenameTitle.setText(device_model);
        }else {
            mRenameTitle.setText(deviceBandName);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        updateLocalVersion();
        // The notification count is shown only when the app's notification listener is enabled in
        // system settings; otherwise the row reads off, whatever is selected.
        boolean notifyState = NotificationsManagerClient.getEnabledNotificationListenersState(
                getActivity(), NotificationsListener.class.getName());
        mFindWristbandSwitch.setChecked(false);
        // The alarm count comes from a content resolver query, so it runs on a worker thread and
        // posts its text back later.
        new Querydatas(getActivity()).start();//alarm
        if (notifyState) {
            if (mPreference.getApplicatonsSelectIDs() != null
                    && mPreference.getApplicatonsSelectIDs().size() > 0) {
                if (mPreference.getIncomingCallOnWatch()) {
                    // Left-to-right evaluation adds the numbers before concatenating: 3 selected
                    // apps plus the incoming-call entry give 3 + 1 = 4, then the space and allowed
                    // strings, not "31".
                    mNotifyNumText.setText(mPreference.getApplicatonsSelectIDs().size() + 1 + getResources().getString(R.string.space) + getResources().getString(R.string.allowed));
                } else {
                    mNotifyNumText.setText(mPreference.getApplicatonsSelectIDs().size() + getResources().getString(R.string.space) + getResources().getString(R.string.allowed));
                }
            } else {
                // With no apps selected the label reads off, unless incoming calls go to the
                // watch, which counts as one allowed source.
                mNotifyNumText.setText(getString(R.string.off));
                if (mPreference.getIncomingCallOnWatch()) {
                    mNotifyNumText.setText("1" + getResources().getString(R.string.space) + getResources().getString(R.string.allowed));
                }
            }
        } else {
            mNotifyNumText.setText(getString(R.string.off));
        }
        // Starts at off and is overwritten in order, so when camera and music control are both
        // enabled with gestures on, the music text wins.
        mGestureState.setText(getString(R.string.off));
        if ((mPreference.getCameraControlEnabled() && mPreference.getGestrue())) {
            mGestureState.setText(getResources().getString(R.string.camera_on));
        }
        if ((mPreference.getMusicControlEnabled() && mPreference.getGestrue())) {
            mGestureState.setText(getResources().getString(R.string.music_on));
        }
        // While charging only the charging text is set; the since-charge text keeps whatever it
        // showed before.
        if (mPreference.getBatteryChargingStatus()) {
            mBatteryText.setText(getString(R.string.charging));
        } else {
            mBatteryText.setText(mPreference.getBatteryLevel() + getResources().getString(R.string.percent));
            long batteryTime = SyncSettingsDataPreference.getInstance(getActivity()).getBatteryTime();
            // The cast applies to batteryTime before dividing by 86,400 seconds per day; 200,000
            // gives 2 days, and a value outside int range wraps, possibly to a negative number.
            int batteryDay = (int) batteryTime / (3600 * 24);
            LogUtil.i(TAG, "batteryTime = " + batteryTime + ",batteryLevel = " + mPreference.getBatteryLevel() + ",batteryDay = " + batteryDay);
            // Shown days are clamped to 0..28: 34 days and any negative result both display 28,
            // passed as a string into the can_continue_to format.
            if (batteryDay >= 0 && batteryDay <= 28) {
                mSinceChargeText.setText(String.format(getString(R.string.can_continue_to), batteryDay + ""));
            } else if (batteryDay > 28 || batteryDay < 0) {
                mSinceChargeText.setText(String.format(getString(R.string.can_continue_to), 28 + ""));
            }
        }
        // 12: band connected
        if (BluetoothState.getInstance().getBleState() == 12) {
            // Battery labels appear only while connected; INVISIBLE keeps the battery text's space
            // in the layout, while GONE collapses the since-charge text.
            mBatteryText.setVisibility(View.VISIBLE);
            mSinceChargeText.setVisibility(View.VISIBLE);
        } else {
            mBatteryText.setVisibility(View.INVISIBLE);
            mSinceChargeText.setVisibility(View.GONE);
        }

    }

    /**
     * One receiver handles bind commands, settings sync, connection status, adapter state, version
     * updates and renames, dispatched by comparing the intent action; it is registered without a
     * handler, so it runs on the main thread and touches views directly.
     */
    private BroadcastReceiver mBindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothState.ACTION_BLE_CONNECT_COMMAND)) {
                // A missing command extra defaults to 6, so an intent without it is treated as
                // unbind.
                int status = intent.getIntExtra("extra.connect.command", 6);
                // 3: bind, 6: unbind
                if (status == 3) {
                    SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(true);
                } else if (status == 6) {
                    LogUtil.d(TAG, "mBindReceiver BLE_CONNECT_COMMAND_UNBIND");
                    SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(false);
                }
            } else if (intent.getAction().equals(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE_SUCCESS)) {
                // After a settings sync, shows charging or the refreshed battery percentage with
                // the same 0..28 day clamp as onResume, and toggles the since-charge label's
                // visibility itself.
                if (mPreference.getBatteryChargingStatus()) {
                    mBatteryText.setText(getString(R.string.charging));
                    mSinceChargeText.setVisibility(View.GONE);
                } else {
                    mBatteryText.setText(mPreference.getBatteryLevel() + getResources().getString(R.string.percent));
                    mSinceChargeText.setVisibility(View.VISIBLE);
                    long batteryTime = SyncSettingsDataPreference.getInstance(getActivity()).getBatteryTime();
                    int batteryDay = (int) batteryTime / (3600 * 24);
                    LogUtil.i(TAG, "batteryTime = " + batteryTime + ",batteryLevel = " + mPreference.getBatteryLevel() + ",batteryDay = " + batteryDay);
                    if (batteryDay >= 0 && batteryDay <= 28) {
                        mSinceChargeText.setText(String.format(getString(R.string.can_continue_to), batteryDay + ""));
                    } else if (batteryDay > 28 || batteryDay < 0) {
                        mSinceChargeText.setText(String.format(getString(R.string.can_continue_to), 28 + ""));
                    }
                }
            } else if (intent.getAction().equals(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
                // A missing status extra gives -1, which matches no case and changes nothing.
                int mIntBleConnectStatus = intent.getIntExtra("extra.connect.status", -1);
                String temVersion;
                switch (mIntBleConnectStatus) {
                    // not connected states
                    case 0:
                    case 1:
                    case 17:
                        mIsConnected = false;

                        break;
                    // connected
                    case 12:
                        mIsConnected = true;
                        // On connect, a non-blank firmware version replaces the label and the
                        // title is recomputed from the current device.
                        temVersion = settingsDataPreference.getRomVersion();
                        if (!TextUtil.isBlank(temVersion)) {
                            mBindStateText.setText(temVersion);
                        }
                        LogUtil.i(TAG, "batteryTime = " + mPreference.getBatteryTime() + ",batteryLevel = " + mPreference.getBatteryLevel());

                        refreshTitle();
                        break;
                }
            }else if (intent.getAction().equals("com.cyrero.movebond.models.fitness.getconnectstate")) {
                // connection state queries need no handling here
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 1);
                switch (blueState) {
                    default:
                        break;
                }
            } else if (intent.getAction().equals(UPDATEVERSIONBROADCAST)) {
                String temVersion = settingsDataPreference.getRomVersion();
                if (!TextUtil.isBlank(temVersion)) {
                    mBindStateText.setText(temVersion);

                }
            }
            else if(intent.getAction().equals("com.cyrero.movebond.models.fitness.sendrename")){
                // A rename broadcast shows the current device's model name directly, without the
                // fallback to the stored band name that refreshTitle applies.
                mRenameTitle.setText(DeviceModel.getInstance().getCurrDevice().getDevice_model());
            }
        }
    };

    @Override
    public void onDestroy() {

        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        getActivity().unregisterReceiver(mBindReceiver);
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Rows that configure the band open their activity only in connection state 12; otherwise
        // showDialog picks the login or pairing prompt from the visitor flag. Help and debug open
        // regardless of the connection.
        switch (v.getId()) {
            case R.id.rl_about_device:
                if (BluetoothState.getInstance(mContext).getBleState() == 12) {
                    startActivity(new Intent(getActivity(), AboutDeviceActivity.class));
                } else {
                    showDialog(AccountModel.getInstance().isVisitor());
                }
                break;
            case R.id.rl_alarm:
                if (BluetoothState.getInstance(mContext).getBleState() == 12) {
                    startActivity(new Intent(getActivity(), AlarmActivity.class));
                } else {
                    showDialog(AccountModel.getInstance().isVisitor());
                }
                break;
            case R.id.rl_notify:
                if (BluetoothState.getInstance(mContext).getBleState() == 12) {
                    startActivity(new Intent(getActivity(), NotificationsActivity.class));
                } else {
                    showDialog(AccountModel.getInstance().isVisitor());
                }
                break;
            case R.id.rl_gesture:
                if (BluetoothState.getInstance(mContext).getBleState() == 12) {
                    startActivity(new Intent(getActivity(), GestureActivity.class));
                } else {
                    showDialog(AccountModel.getInstance().isVisitor());
                }
                break;
            case R.id.rl_moveband_setting:
                if(BluetoothState.getInstance(mContext).getBleState() == 12) {
                    // Request code 10 pairs with onActivityResult, which refreshes the title only
                    // when the settings activity also returns result code 10.
                    startActivityForResult(new Intent(getActivity(), MovebandSettingActivity.class),10);
                }else {
                    showDialog(AccountModel.getInstance().isVisitor());
                }
                break;
            case R.id.rl_help:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.rl_debug:
                startActivity(new Intent(getActivity(), DebugActivity.class));
                break;
        }
    }

    /**
     * Puts the title field into single-line editing with a visible cursor.
     */
    private void renameObserve() {
        mRenameTitle.requestFocus();
        mRenameTitle.setCursorVisible(true);
        mRenameTitle.setSingleLine(true);
    }



    /**
     * Ends editing and, only while connected, checks the trimmed name: an empty name gives one
     * toast, and a name over 16 characters or containing /, ^, ', ", * or a newline gives another.
     * A valid name is saved to preferences, announced by broadcast and pushed to the device
     * record.
     */
    private void saveName() {

        mRenameTitle.clearFocus();
        mRenameTitle.setCursorVisible(false);
        if(BluetoothState.getInstance().getBleState() == 12)
        {
        String rename = mRenameTitle.getText().toString().trim();
        if (rename.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.the_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
        } else if (!rename.matches("[^\\/^'^\"*\\n]{1,16}")) {
            Toast.makeText(getActivity(), getString(R.string.str_register_username_error), Toast.LENGTH_SHORT).show();
        } else {
            SyncSettingsDataPreference.getInstance(getContext()).setDeviceBandName(rename);
            getContext().sendBroadcast(new Intent("com.cyrero.movebond.models.moveband.renameactivity.renamechange"));
            changeDeviceName(rename);
        }
    }    else {
            Toast.makeText(getContext(),getString(R.string.connect_device),Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 10; any other result, including a cancel, leaves the title as it is.
        if (requestCode == 10 && resultCode == 10) {

            refreshTitle();
        }
    }

    /**
     * Builds a Device with the current device id as both its id and its Bluetooth address, the new
     * name as its model and the active flag set, updates the title, then hands the Device to
     * DeviceModel.addDevice with a DefaultSubscriber.
     */
    private void changeDeviceName(String name) {
        Device mDevice = new Device();
        mDevice.setDevice_id(DeviceModel.getInstance().getCurrentDeviceId());
        mDevice.setDevice_model(name);
        mDevice.setBluetooth_address(DeviceModel.getInstance().getCurrentDeviceId());
        mRenameTitle.setText(name);
        mDevice.setActive(true);
        DeviceModel.getInstance().addDevice(mDevice, new DefaultSubscriber<>());
    }


    /**
     * True shows a prompt leading to LoginActivity, false a prompt leading to PairActivity; either
     * button dismisses the dialog.
     */
    private void showDialog(boolean isAngNeedLogin) {
        if (isAngNeedLogin) {
            CustomDialog isVisitorDialog = new CustomDialog.Builder(mContext)
                    .setMessage(R.string.to_start_settings_login_and__add_MoveBand_first)
                    .setPositiveButton(R.string.Login, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).createIsBind();
            isVisitorDialog.show();

        } else {
            CustomDialog addDeviceDialog = new CustomDialog.Builder(mContext)
                    .setMessage(R.string.to_start_settings_add_MoveBand_first)
                    .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getActivity(), PairActivity.class));
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).createIsBind();
            addDeviceDialog.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtil.d(TAG,"getBleState-------------"+BluetoothState.getInstance().getBleState());
        if (mFindWristbandSwitch.getId() == buttonView.getId() && isChecked&&BluetoothState.getInstance().getBleState() == 12) {
            jumpingBeans = JumpingBeans.with(mWristbandLoadingText).appendJumpingDots().build();
            if (mContext != null) {
                // Disables the switch for 600 ms after launching, so it cannot be toggled again
                // during that window.
                buttonView.setEnabled(false);
                Intent intent = new Intent(mContext, FindMyWatchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                new Handler().postDelayed(() -> buttonView.setEnabled(true),600L);
            }
        } else if (mFindWristbandSwitch.getId() == buttonView.getId() && !isChecked) {
            if (jumpingBeans != null) {
                jumpingBeans.stopJumping();
            }
            mWristbandLoadingText.setText("");
        } else if (mFindWristbandSwitch.getId() == buttonView.getId() && isChecked&&BluetoothState.getInstance().getBleState() != 12) {
            Toast.makeText(getActivity(),R.string.connect_device,Toast.LENGTH_LONG).show();
            mFindWristbandSwitch.setChecked(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Worker thread that counts alarms through Alarm.queryAlarm and posts the alarm row text on
     * the UI thread; onResume starts a fresh one each time.
     */
    class Querydatas extends Thread {
        private Context mContext;
        private int mAlarmNum;

        public Querydatas(Context context) {
            super();
            mContext = context;
        }

        @Override
        public void run() {
            super.run();
            mAlarmNum = Alarm.queryAlarm(mContext.getContentResolver());
            final Activity activity = getActivity();
            // Skips the UI update if the activity was destroyed or the fragment detached while the
            // query ran, since getString and the views need an attached fragment.
            if (activity != null && !activity.isDestroyed() && !isDetached() && isAdded()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zero or negative counts read off; a count of 2 reads "2" followed by the
                        // space and alarms-on strings.
                        if (mAlarmNum <= 0) {
                            mAlarmNumText.setText(getString(R.string.off));
                        } else {
                            mAlarmNumText.setText(mAlarmNum + getResources().getString(R.string.space) + getResources().getString(R.string.alarms_on));
                        }
                    }
                });
            }
        }
    }

    /**
     * Registered for one action per registerAction call, on the context passed to the constructor,
     * which initView sets to the hosting activity.
     */
    class Receiver extends BroadcastReceiver {

        Context mContext;

        public Receiver(Context context) {
            mContext = context;

        }


        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            mContext.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Status 12 shows both battery labels and recomputes the days text with the same 0..28
            // clamp; any other or missing status hides them.
            if (intent.getIntExtra("extra.connect.status", -1) == 12) {
                // runOnUiThread runs the lambda at once when already on the main thread, where
                // broadcasts registered without a handler arrive.
                getActivity().runOnUiThread(() -> {
                    mBatteryText.setVisibility(View.VISIBLE);
                    mSinceChargeText.setVisibility(View.VISIBLE);
                    SyncSettingsDataPreference.getInstance(getActivity()).getBatteryLevel();
                    long batteryTime = SyncSettingsDataPreference.getInstance(getActivity()).getBatteryTime();
                    int batteryDay = (int) batteryTime / (3600 * 24);
                    LogUtil.i(TAG, "batteryTime = " + batteryTime + ",batteryLevel = " + mPreference.getBatteryLevel() + ",batteryDay = " + batteryDay);
                    if (batteryDay >= 0 && batteryDay <= 28) {
                        mSinceChargeText.setText(String.format(getString(R.string.can_continue_to), batteryDay + ""));
                    } else if (batteryDay > 28 || batteryDay < 0) {
                        mSinceChargeText.setText(String.format(getString(R.string.can_continue_to), 28 + ""));
                    }
                });
            } else {
                getActivity().runOnUiThread(() -> {
                    mBatteryText.setVisibility(View.INVISIBLE);
                    mSinceChargeText.setVisibility(View.GONE);
                });

            }
        }
    }

    /**
     * Rereads the firmware version; shows it and returns true when it is non-blank and not the
     * literal "Null", otherwise leaves the label untouched and returns false.
     */
    public boolean updateLocalVersion() {
        boolean isNull = true;
        settingsDataPreference = SyncSettingsDataPreference.getInstance(getActivity());
        str_DeviceVersion = settingsDataPreference.getRomVersion();
        if (!TextUtil.isBlank(str_DeviceVersion)&&!str_DeviceVersion.equals("Null")) {
            mBindStateText.setText(str_DeviceVersion);
        }else {
            isNull = false;
        }
        return isNull;
    }
}
