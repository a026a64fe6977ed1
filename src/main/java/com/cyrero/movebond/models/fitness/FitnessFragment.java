/*
 * Home fitness screen for a paired band: it shows today's steps, calories, distance and sleep
 * summary, plus the band's battery level and connection state. A single BroadcastReceiver,
 * registered in initView and unregistered in onDestroy, drives most updates. Connection broadcasts
 * switch between the paired, unpaired and connecting views; minute ticks reload data when the date
 * changes; realtime sport broadcasts overwrite the step figures; sleep-sync broadcasts update the
 * reminder text. Two cursor loaders, id 8 for steps and id 9 for sleep, query a content provider
 * over a window around the day held in currentTime. The sleep loader trims the stored segments to
 * the bed and wake times on a worker thread and hands the results to mHandler for display.
 */
package com.cyrero.movebond.models.fitness;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.bleTask.notification.NotificationsListener;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.models.fitness.db.SleepBean;
import com.cyrero.movebond.models.fitness.util.BaseLoader;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.fitness.widget.CustomProgressBar;
import com.cyrero.movebond.models.fitness.widget.SleepView;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.models.fragment.MenuFragment;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own clicks for the menu button, the share icon, the step and sleep panels and the
 * battery views. onHiddenChanged decides whether loaders run and whether other components may sync
 * data.
 */
public class FitnessFragment extends BaseFragments implements View.OnClickListener {
    public static final String TAG = FitnessFragment.class.getSimpleName();
    private DrawerLayout mDrawerLayout;
    private LinearLayout mMenuLinear;
    public static final int ALLBATTERYUSEDAYS = 28;
    /**
     * Holds the last detail fragment that onClick pushed over this screen, exposed through the
     * getter and setter below.
     */
    private Fragment mCurrentFragment;

    /**
     * Gates the step and sleep detail panels. It becomes true only when onHiddenChanged reports
     * the fragment as shown, and it is cleared as soon as one detail fragment is created. So taps
     * before the first show, or a second tap before the next show, open nothing.
     */
    private boolean has_clicked = false;
    private MenuFragment mMenuFragment;
    private View mView;
    private FragmentManager mManager;
    private TextView tvSteps;
    private TextView tvSleepHour;
    private TextView tvSleepMinute;
    private TextView tvCalories;
    private TextView tvDistance;
    private TextView tvSleepReminder;
    private LinearLayout mSleepTotalLl;
    private SleepView mSleepView;
    private TextView tvStartTime;
    private TextView tvAwakeTime;
    private TextView tvDeepSleepTime;
    private TextView mFitnessBatteryText;
    private RelativeLayout mConnectingLayout;
    private ImageView mConnectingImg;
    private CustomProgressBar mCustomProgressbar;
    private ImageView mFitnessBatteryImage;


    /**
     * Seven discharging icons, indexed 0 to 6 by the level buckets in setBatteryViews.
     */
    private final int[] mBatteryViews = new int[]{
            R.drawable.ic_battery0,
            R.drawable.ic_battery1,
            R.drawable.ic_battery2,
            R.drawable.ic_battery3,
            R.drawable.ic_battery4,
            R.drawable.ic_battery5,
            R.drawable.ic_battery6};

    /**
     * Six charging icons, indexed 0 to 5. setBatteryViews clamps the charging index into this
     * range.
     */
    private final int[] mBatteryChargingViews = new int[]{
            R.drawable.ic_battery_charging0,
            R.drawable.ic_battery_charging1,
            R.drawable.ic_battery_charging2,
            R.drawable.ic_battery_charging3,
            R.drawable.ic_battery_charging4,
            R.drawable.ic_battery_charging5};
    /**
     * This stays null until onHiddenChanged, a drawer close, a date change or restartStepLoader
     * fetches it. That is why the hide branch of onHiddenChanged checks it before destroying
     * loaders.
     */
    private LoaderManager mLoaderManager;

    /**
     * Static guard shared by every instance, so only one sleep calculation runs at a time. A sleep
     * load that finishes while the flag is set is dropped, not queued. The worker thread clears
     * the flag at its end.
     */
    static boolean isCalSleep = false;


    /**
     * Reference moment for the day window of both loaders. It is refreshed only when a minute tick
     * finds a new date string, so after midnight the screen switches days on the first tick.
     */
    long currentTime = System.currentTimeMillis();
    /**
     * Date string for the day on screen. Each ACTION_TIME_TICK compares it with the current date
     * to detect a day change.
     */
    private String oldDate = BondDateUtil.getDate(System.currentTimeMillis());
    /**
     * Mirrors the hidden flag from onHiddenChanged (true when shown). It starts false, so no
     * ACTION_ALLOW_SYNC_DATA is sent on connect or resume until the fragment has been reported
     * shown once.
     */
    private boolean isForeground;

    private CustomDialog updateDialog;
    private ImageView mUnpairImage;
    /**
     * When sendSyncSleepFlag last ran. The SYNC_SLEEP_DATA_COMPLETE handler uses it to keep the
     * "synchronizing" text up for at least 1000 ms.
     */
    private long click_time = 0L;
    private Handler mSleepReminderHandler;
    /**
     * True when today's sleep is not yet over, according to SportDataDisposeInterface. After a
     * sync it decides whether the "calculating" reminder shows and whether a sleep calculation
     * service is started.
     */
    private boolean needSyncPromat;
    /**
     * Set true in initData and on resume, and reset in onStop to whether the whole app is still in
     * the foreground. onResume sends the sleep sync flag only when it is false, which means the
     * app came back from the background while connected.
     */
    private boolean hasInitFragment;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Device id captured when the drawer opens. On close, both loaders restart only if
     * CloudURL.DEVICE_ID() differs from it or it is blank.
     */
    private String deviceId;
    private ImageView mDeleteImage;
    private ImageView mShareView;
    /**
     * Armed in init and cleared on the first connected broadcast, so START_CALCULATE_SLEEP_DATA
     * goes out once per init.
     */
    private boolean hasSendStartBegin;

    /**
     * Step count from the last realtime broadcast. It is reset to -1 on disconnect or when the
     * date changes.
     */
    private int last_steps;

    /**
     * Aligns the connection views with BluetoothState. State 12 shows the paired views and hides
     * the connecting overlay. States of 1 or below, and a disabled adapter, show the unpaired
     * views with the overlay hidden. States 4 and 6 show the animated overlay, but only if a band
     * MAC is stored. Any other state leaves the views as they are.
     */
    public void refreshBleConnectStatus() {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            LogUtil.i(TAG, "refreshBleConnectStatus : " + BluetoothState.getInstance().getBleState());
            if (BluetoothState.getInstance().getBleState() == 12) {
                setUnpairViews(true);
                // The image is set to connecting_animation before the cast, so the
                // AnimationDrawable that is stopped comes from that resource. This holds even when
                // the receiver had installed the Arabic variant.
                mConnectingImg.setImageResource(R.drawable.connecting_animation);
                AnimationDrawable animationDrawable = (AnimationDrawable) mConnectingImg.getDrawable();
                animationDrawable.stop();
                mConnectingLayout.setVisibility(View.GONE);
            } else if (BluetoothState.getInstance().getBleState() <= 1) {
                setUnpairViews(false);
                mConnectingImg.setImageResource(R.drawable.connecting_animation);
                AnimationDrawable animationDrawable = (AnimationDrawable) mConnectingImg.getDrawable();
                animationDrawable.stop();
                mConnectingLayout.setVisibility(View.GONE);
            } else if (BluetoothState.getInstance().getBleState() == 6
                    || BluetoothState.getInstance().getBleState() == 4) {
                LogUtil.i(TAG, "MAC = " + SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac());
                // A blank stored MAC keeps the overlay hidden even while the state reports 4 or 6.
                // The receiver's connecting case makes the same check.
                if (TextUtil.isEmpty(SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac())) {
                    setUnpairViews(false);
                    mConnectingImg.setImageResource(R.drawable.connecting_animation);
                    AnimationDrawable animationDrawable = (AnimationDrawable) mConnectingImg.getDrawable();
                    animationDrawable.stop();
                    mConnectingLayout.setVisibility(View.GONE);
                } else {
                    // The overlay is made visible before the animation starts, so the running
                    // frames are on screen.
                    mConnectingLayout.setVisibility(View.VISIBLE);
                    setUnpairViews(false);
                    mConnectingImg.setImageResource(R.drawable.connecting_animation);
                    AnimationDrawable animationDrawable = (AnimationDrawable) mConnectingImg.getDrawable();
                    animationDrawable.start();
                }
            }
        } else {
            setUnpairViews(false);
            mConnectingImg.setImageResource(R.drawable.connecting_animation);
            AnimationDrawable animationDrawable = (AnimationDrawable) mConnectingImg.getDrawable();
            animationDrawable.stop();
            mConnectingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the stored band to the cloud device list when it is missing. It fetches the list
     * asynchronously, looks for an entry whose device_id equals the stored MAC, and otherwise adds
     * a new active device with that MAC as both id and Bluetooth address. Nothing is requested
     * without a network connection.
     */
    private void addDevice() {
        // Address and name are read once before the request, so the callback works with the values
        // from call time even if the preferences change while the request runs.
        final String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
        final String name = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandName();
        if (NetworkUtil.checkNetworkConnection(getActivity())) {
            DeviceModel.getInstance().getDeviceList(new DefaultSubscriber<List<Device>>() {
                @Override
                public void onNext(List<Device> devices) {
                    // A blank stored MAC ends the callback without adding anything, even though
                    // the list was fetched.
                    if (TextUtil.isBlank(address)) {
                        return;
                    }
                    boolean isExist=false;
                    // A null or empty list counts as "not found", so the band is added.
                    if (devices != null && devices.size() > 0) {
                        for (Device device : devices) {
                            if (address.equals(device.getDevice_id())) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if (!isExist) {
                        Device device = new Device();
                        device.setActive(true);
                        device.setDevice_id(address);
                        device.setDevice_model(name);
                        device.setBluetooth_address(address);
                        // A fresh DefaultSubscriber with no overrides receives the add result.
                        DeviceModel.getInstance().addDevice(device, new DefaultSubscriber<>());
                    }
                }

            });
        }
    }


    /**
     * Compares the name that the system Bluetooth stack reports for the stored MAC with the stored
     * band name. On a non-empty mismatch it rewrites the stored name through updateDeviceName and
     * broadcasts SENDRENAMEBROADCAST so that listeners can refresh. getRemoteDevice throws
     * IllegalArgumentException for an invalid address string; that case is only logged, and no
     * name changes.
     */
    private void checkDeviceName() {
        String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
        String name = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandName();
        BluetoothDevice device;
        try {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            LogUtil.i(TAG, "before:" + device.getName());
            if (device != null && !TextUtil.isEmpty(device.getName())) {
                // The stored name is left alone when the system reports an empty name, so a device
                // that has not yet resolved its name does not blank the stored one.
                if (!device.getName().equals(name)) {
                    LogUtil.i("reset name-----------------", device.getName());
                    updateDeviceName(device.getName());
                    LogUtil.i(TAG, "after:" + device.getName());
                    getActivity().sendBroadcast(new Intent(SENDRENAMEBROADCAST));
                }

            }
        } catch (IllegalArgumentException e) {
            LogUtil.i(TAG, "before:error");
            e.printStackTrace();
        } finally {
            LogUtil.i(TAG, "before:finally");
        }


    }

    /**
     * Rewrites the paired-device list preference, a ';'-separated list of "id,model,active"
     * entries. The entry whose id equals the stored MAC gets the new model, and the stored band
     * name and current device model are set to match. If no entry matched but the current device
     * is the stored MAC, a new active entry is appended and also sent to DeviceModel.addDevice. An
     * empty preference changes nothing at all, not even the stored band name.
     */
    private void updateDeviceName(String bluetooth_name) {
        String bluetooth_address = SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac();
        boolean isUpdate = false;
        String deviceStr = SyncSettingsDataPreference.getInstance(getActivity()).getPairedDeviceList();
        if (!TextUtil.isEmpty(deviceStr)) {
            String[] s = deviceStr.split(";");
            List<Device> list = new ArrayList<>();
            for (String string : s) {
                Device device = new Device();
                String[] d = string.split(",");
                // Entries that do not split into exactly three fields are skipped. Because the
                // list is saved back afterwards, they disappear from the preference.
                if (d.length == 3) {
                    device.setDevice_id(d[0]);
                    device.setDevice_model(d[1]);
                    // Only the literal "true" marks an entry active; any other text reads as
                    // inactive.
                    device.setActive(d[2].equals("true"));
                    if (device.getDevice_id().equals(bluetooth_address)) {
                        device.setDevice_model(bluetooth_name);
                        SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBandName(bluetooth_name);
                        DeviceModel.getInstance().getCurrDevice().setDevice_model(bluetooth_name);
                        isUpdate = true;
                        LogUtil.i(TAG, "zzx_setDeviceBandName:" + bluetooth_name);
                    }
                    list.add(device);
                }
            }
            // This fallback covers a band that is current but not yet in the stored list. Without
            // it the rename would not be recorded anywhere.
            if (!isUpdate) {
                if (bluetooth_address.equals(DeviceModel.getInstance().getCurrDevice().getDevice_id())) {
                    LogUtil.i(TAG, "zzx_addDevice:" + bluetooth_address);
                    SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBandName(bluetooth_name);
                    DeviceModel.getInstance().getCurrDevice().setDevice_model(bluetooth_name);
                    Device device = new Device();
                    device.setDevice_model(bluetooth_name);
                    device.setDevice_id(bluetooth_address);
                    device.setActive(true);
                    DeviceModel.getInstance().addDevice(device, new DefaultSubscriber<>());
                    list.add(device);
                }
            }
            // The list is saved even when nothing matched, which normalises the preference to the
            // parsed entries.
            saveToSharePreference(list);
        }
    }

    /**
     * Writes the format that updateDeviceName parses: each device as id,model,active followed by
     * ';'. For example, two devices give "id1,Band,true;id2,Watch,false;". String.split drops the
     * trailing empty piece when this is read back. An empty list saves "".
     */
    private void saveToSharePreference(List<Device> devices) {
        String deviceList = "";
        for (Device d : devices) {
            String str = d.getDevice_id() + "," + d.getDevice_model() + "," + d.isActive() + ";";
            deviceList += str;
        }

        SyncSettingsDataPreference.getInstance(getActivity()).savePairedDeviceList(deviceList);
        LogUtil.d(TAG, "savePairedDeviceList()=" + deviceList);
    }

    /**
     * Arms the one-shot START_CALCULATE_SLEEP_DATA broadcast that the next connected state sends.
     */
    @Override
    public void init() {
        super.init();
        hasSendStartBegin = true;
    }

    /**
     * Inflates the layout, builds the drawer, and registers one receiver instance for ten actions.
     * Each registerReceiver call adds one filter, and the single unregisterReceiver in onDestroy
     * removes all of them together.
     */
    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_fitness, null);
        // The activity's fragment manager is used both to find the menu fragment and to push
        // detail fragments. It must be set before initDrawerView, which looks up the menu fragment
        // through it.
        mManager = getActivity().getSupportFragmentManager();
        initDrawerView(mView);

        View menuBtn = mView.findViewById(R.id.fitness_mb_ib);
        menuBtn.setOnClickListener(this);

        tvSleepReminder = (TextView) mView.findViewById(R.id.fitness_sleep_reminder_tv);
        mSleepTotalLl = (LinearLayout) mView.findViewById(R.id.fitness_sleep_totaltime_ll);

        IntentFilter stChaFilter = new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter bleCommForMathSleep = new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        IntentFilter settingSucceed = new IntentFilter(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE_SUCCESS);
        // The system sends ACTION_TIME_TICK every minute. The receiver uses it only to detect a
        // date change.
        IntentFilter dateChangeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // Three of these actions are plain strings built here and not system constants. Senders
        // must use exactly the same text for the receiver to match.
        IntentFilter bleCommFromMenu = new IntentFilter(GETCONNECTSTATERECEIVER);
        IntentFilter mSyncSleepDataComplete = new IntentFilter("SYNC_SLEEP_DATA_COMPLETE");
        IntentFilter mCalcSleepComplete = new IntentFilter("CALC_SLEEP_DATA_COMPLETE");
        IntentFilter realtimeSport = new IntentFilter("ACTION_REALTIME_SPORT_DATA");
        IntentFilter syncFromCloud = new IntentFilter("CALC_DATA_FROM_CLOUD");

        // The receiver is registered on the activity, so it keeps firing while this fragment is
        // hidden behind a detail screen, until onDestroy.
        getActivity().registerReceiver(mStateChangeReceiver, mCalcSleepComplete);
        getActivity().registerReceiver(mStateChangeReceiver, mSyncSleepDataComplete);
        getActivity().registerReceiver(mStateChangeReceiver, dateChangeFilter);
        getActivity().registerReceiver(mStateChangeReceiver, stChaFilter);
        getActivity().registerReceiver(mStateChangeReceiver, stateFilter);
        getActivity().registerReceiver(mStateChangeReceiver, bleCommForMathSleep);
        getActivity().registerReceiver(mStateChangeReceiver, settingSucceed);
        getActivity().registerReceiver(mStateChangeReceiver, bleCommFromMenu);
        getActivity().registerReceiver(mStateChangeReceiver, realtimeSport);
        getActivity().registerReceiver(mStateChangeReceiver, syncFromCloud);

        return mView;
    }

    @Override
    public void onDestroy() {
        // Unregistered on the activity it was registered with. This removes every filter added in
        // initView.
        getActivity().unregisterReceiver(mStateChangeReceiver);
        super.onDestroy();
    }

    /**
     * Builds the drawer toggle around a new Toolbar that is not part of any layout, and uses it
     * only as the drawer listener. Opening notifies the menu fragment and records the current
     * device id. Closing refreshes the connection views and, if the menu switched device, restarts
     * both loaders so the summaries follow the new device.
     */
    private void initDrawerView(View v) {
        mDrawerLayout = (DrawerLayout) mView.findViewById(R.id.drawer_layout);
        mMenuLinear = (LinearLayout) mView.findViewById(R.id.dw_fragment);
        mMenuFragment = (MenuFragment) mManager.findFragmentById(R.id.fg_content);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, new Toolbar(getActivity()),
                R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {

                if (mMenuFragment != null)
                    mMenuFragment.onCloseMenu();
                refreshBleConnectStatus();

                Log.i("drawer", "drawer close" + " deviceId=" + deviceId + "CloudURL.DEVICE_ID()=" + CloudURL.DEVICE_ID());
                // A blank deviceId also forces the reload. Example: id "A" was recorded on open
                // and CloudURL.DEVICE_ID() returns "B" on close, so the step and sleep loaders
                // restart and "B" is recorded.
                if (TextUtil.isBlank(deviceId) || !deviceId.equals(CloudURL.DEVICE_ID())) {
                    mLoaderManager = getLoaderManager();
                    restartStepLoader();
                    mLoaderManager.restartLoader(9, null, mSleepLoader);
                    deviceId = CloudURL.DEVICE_ID();
                }
            }

            public void onDrawerOpened(View drawerView) {
                Log.i("drawer", "drawer open");

                deviceId = CloudURL.DEVICE_ID();
                if (mMenuFragment != null)
                    mMenuFragment.onOpenMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Looks up every view that the loaders, receiver and handler write to. It must therefore
     * complete before any broadcast or load result arrives. If the band is already connected, it
     * sends the sleep sync flag right away, and hasInitFragment=true stops onResume from sending
     * it again.
     */
    @Override
    public void initData() {
        LogUtil.i(TAG, "initData -----------------> onActivityCreated ");
        mManager = getActivity().getSupportFragmentManager();

        mCustomProgressbar = (CustomProgressBar) mView.findViewById(R.id.fitness_custom_pb);
        tvSteps = (TextView) mView.findViewById(R.id.fitness_totalstep_tv);
        tvDistance = (TextView) mView.findViewById(R.id.fitness_distance_tv);
        tvCalories = (TextView) mView.findViewById(R.id.fitness_calorie_tv);
        mSleepView = (SleepView) mView.findViewById(R.id.fitness_sleepView);
        tvStartTime = (TextView) mView.findViewById(R.id.fitness_startsleep_tv);
        tvAwakeTime = (TextView) mView.findViewById(R.id.fitness_awakesleep_tv);
        tvSleepHour = (TextView) mView.findViewById(R.id.fitness_sleephour_tv);
        tvSleepMinute = (TextView) mView.findViewById(R.id.fitness_sleepmin_tv);
        tvDeepSleepTime = (TextView) mView.findViewById(R.id.fitness_deepsleep_tv);
        mFitnessBatteryText = (TextView) mView.findViewById(R.id.fitness_battert_tv);
        mFitnessBatteryImage = (ImageView) mView.findViewById(R.id.fitness_battery_iv);
        mConnectingLayout = (RelativeLayout) mView.findViewById(R.id.connecting_rl);
        mConnectingImg = (ImageView) mView.findViewById(R.id.connecting_img);
        mShareView = (ImageView) mView.findViewById(R.id.iv_share);
        // The share icon is mirrored horizontally for Arabic so that it points the other way in a
        // right-to-left layout.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            mShareView.setRotationY(180);
        } else {
            mShareView.setRotationY(0);
        }
        mShareView.setOnClickListener(this);

        mUnpairImage = (ImageView) mView.findViewById(R.id.fitness_unpair_img);
        mSleepReminderHandler = new Handler();
        // The progress bar starts at 0 until a step load or a realtime broadcast supplies a count.
        mCustomProgressbar.setGoalProgress(0, mContext);
        hasInitFragment = true;
        if (isConnected()) {
            sendSyncSleepFlag();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i(TAG, "------------ onStart ---------------");
    }

    /**
     * Attaches click handling to the step panel, the sleep panel and the battery views. The
     * battery image and text are assigned in initData, so initData must run before this. Clicks on
     * the battery views reach onClick but match no case there, so they change nothing.
     */
    @Override
    public void initListener() {
        View viewStep = mView.findViewById(R.id.fitness_gotostep_ll);
        viewStep.setOnClickListener(this);

        View viewSleep = mView.findViewById(R.id.fitness_sleep_fl);
        mFitnessBatteryImage.setOnClickListener(this);
        mFitnessBatteryText.setOnClickListener(this);
        viewSleep.setOnClickListener(this);

    }

    /**
     * Broadcasts START_SYNC_SLEEP_FLAG_FROM_MOVEBOND, records whether today's sleep still needs
     * calculating, stamps click_time, and shows the "synchronizing" text. SYNC_SLEEP_DATA_COMPLETE
     * and CALC_SLEEP_DATA_COMPLETE later replace or hide that text.
     */
    private void sendSyncSleepFlag() {
        LogUtil.i(TAG, "sendSyncSleepFlag");

        Intent intent = new Intent();
        intent.setAction("START_SYNC_SLEEP_FLAG_FROM_MOVEBOND");
        mContext.sendBroadcast(intent);

        // The day-start timestamp is divided by 1000 to pass seconds, together with the current
        // user and device ids.
        needSyncPromat = !SportDataDisposeInterface.sleepAlreadyOver(mContext.getContentResolver(), BondDateUtil.getDayStartTimestamp(System.currentTimeMillis()) / 1000, CloudURL.USER_ID(), CloudURL.DEVICE_ID());
        click_time = System.currentTimeMillis();
        tvSleepReminder.setVisibility(View.VISIBLE);
        tvSleepReminder.setText(getResources().getString(R.string.synchronizing_data));
    }

    public Fragment getmCurrentFragment() {
        return mCurrentFragment;
    }

    public void setmCurrentFragment(Fragment mCurrentFragment) {
        this.mCurrentFragment = mCurrentFragment;
    }

    /**
     * The menu button toggles the drawer and the share icon opens ShareActivity. The step and
     * sleep panels create a detail fragment, but only when has_clicked allows it.
     */
    @Override
    public void onClick(View v) {
        Fragment fragment = null;
        switch (v.getId()) {
            case R.id.fitness_mb_ib:
                if (mDrawerLayout.isDrawerOpen(mMenuLinear)) {
                    mDrawerLayout.closeDrawer(mMenuLinear);
                } else {
                    mDrawerLayout.openDrawer(mMenuLinear);
                }
                break;
            case R.id.iv_share:
                clickShareBtn();
                break;
            case R.id.fitness_gotostep_ll:
                if (has_clicked) {
                    fragment = new StepsFragment();
                    has_clicked = false;
                }
                break;
            case R.id.fitness_sleep_fl: {
                if (has_clicked) {
                    fragment = new SleepFragment();
                    has_clicked = false;
                }
            }
            break;
        }

        // The detail fragment is added over this one, and this one is hidden rather than replaced.
        // The fragment stays alive, its receiver keeps running, and hiding triggers
        // onHiddenChanged(true), which stops the loaders.
        if (fragment != null) {
            mCurrentFragment = fragment;
            LogUtil.i(TAG, "mCurrentFragment" + mCurrentFragment);
            FragmentTransaction trans = mManager.beginTransaction();
            trans.hide(this);
            // addToBackStack lets Back pop the detail fragment and show this one again, which
            // triggers onHiddenChanged(false) and restarts the loaders.
            trans.add(R.id.content_fl, fragment).show(fragment).addToBackStack(null).commit();
        }
    }

    /**
     * Passes the text currently displayed, not the raw totals, so the share screen shows the same
     * formatted values. For example, distance arrives as "1.53" rather than metres.
     */
    private void clickShareBtn() {
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        String steps = tvSteps.getText().toString().trim();
        String dis = tvDistance.getText().toString().trim();
        String calorie = tvCalories.getText().toString().trim();
        intent.putExtra("steps", steps);
        intent.putExtra("distance", dis);
        intent.putExtra("calorie", calorie);
        startActivity(intent);
    }

    /**
     * Hiding tells other components (when connected) that data sync is not allowed and destroys
     * both loaders. Showing allows sync again when connected and restarts the loaders; the step
     * loader restarts only while disconnected. It also sets has_clicked and isForeground to match
     * visibility.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "onHiddenChanged---> hidden=" + hidden);
        has_clicked = !hidden;
        isForeground = !hidden;
        if (hidden) {
            if (isConnected()) {
                Intent intent = new Intent("ACTION_NOT_ALLOW_SYNC_DATA");
                mContext.sendBroadcast(intent);
            }
            // The loaders are touched only while the fragment is added, because getLoaderManager
            // needs an attached fragment. A null mLoaderManager means no loader was ever started.
            if (isAdded() && mLoaderManager != null) {
                mLoaderManager.destroyLoader(8);
                mLoaderManager.destroyLoader(9);
            }
        } else {
            if (isConnected()) {
                Intent intent = new Intent("ACTION_ALLOW_SYNC_DATA");
                mContext.sendBroadcast(intent);
            }
            if (isAdded()) {
                mLoaderManager = getLoaderManager();
                restartStepLoader();
                mLoaderManager.restartLoader(9, null, mSleepLoader);
            }
        }
    }

    /**
     * Refreshes the battery text and icon from the preferences cached by the sync layer. It then
     * asks the user to turn Bluetooth on if the adapter is off and realigns the connection views.
     * While connected and shown it re-allows sync, and it sends the sleep flag after a return from
     * the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "------------ onResume ---------------");
        SyncSettingsDataPreference preference = SyncSettingsDataPreference.getInstance(getActivity());
        // The level is shown as the number followed by the localised percent string, for example
        // 75 and "%" give "75%".
        String electric_quantity = preference.getBatteryLevel() + getString(R.string.percent);
        mFitnessBatteryText.setText(electric_quantity);
        if (preference.getBatteryChargingStatus()) {
            setBatteryViews(preference.getBatteryLevel(), true);
        } else {
            setBatteryViews(preference.getBatteryLevel(), false);
        }
        // The dialog is built again on every resume while the adapter is off. The receiver
        // dismisses it when the adapter reports STATE_ON.
        if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
            showAlertDialog();
            setUnpairViews(false);
        }
        if (BluetoothState.getInstance().getBleState() != 12) {
            setUnpairViews(false);
        }
        refreshBleConnectStatus();
        if (isConnected()) {

            if (isForeground) {
                Intent intent = new Intent("ACTION_ALLOW_SYNC_DATA");
                mContext.sendBroadcast(intent);
            }

            // hasInitFragment is false only when onStop saw the whole app leave the foreground. So
            // switching between screens inside the app does not resend the flag.
            if (!hasInitFragment) {
                sendSyncSleepFlag();
                hasInitFragment = true;
            }
        }

        String gender = AccountModel.getInstance().getCurrentAccount().getGender();
        mCustomProgressbar.setGender(gender);
        // The walking picture follows the live state 12 check, whatever refreshBleConnectStatus
        // set just before.
        mCustomProgressbar.setWalkingPic(isConnected());
    }

    /**
     * State 12 is the only value treated as connected throughout this class.
     */
    private boolean isConnected() {
        return BluetoothState.getInstance().getBleState() == 12;
    }

    /**
     * Withdraws sync permission only if it was granted for a foreground, connected screen. It then
     * records whether the app as a whole is still in the foreground; false makes the next onResume
     * send the sleep sync flag.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onstop()");
        if (isForeground && isConnected()) {
            Intent intent = new Intent("ACTION_NOT_ALLOW_SYNC_DATA");
            mContext.sendBroadcast(intent);
        }

        hasInitFragment = AndroidApplication.isAppForeground(mContext);
        LogUtil.i(TAG, "hasInitFragment : " + hasInitFragment);
    }

    /**
     * 显示蓝牙已关闭，请打开蓝牙
     */
    private void showAlertDialog() {
        // Asks the user to enable Bluetooth. The positive button turns the adapter on directly,
        // and the negative button only closes the dialog. Each call builds a new dialog and
        // overwrites updateDialog, so dismissAlertDialog can reach only the most recent one.
        updateDialog = new CustomDialog.Builder(mContext).setMessage(R.string.bluetooth_off)
                .setPositiveButton(R.string.str_set_bluetooth_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BluetoothAdapter.getDefaultAdapter().enable();
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .createIsBind();
        updateDialog.show();
    }

    /**
     * Closes the Bluetooth prompt if one exists and is showing. The receiver calls it when the
     * adapter reports STATE_ON.
     */
    private void dismissAlertDialog() {
        if (updateDialog != null) {
            if (updateDialog.isShowing())
                updateDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "------------ onPause ---------------");
    }

    /**
     * While connected, the step loader is destroyed, and the step, calorie and distance figures
     * then change only through ACTION_REALTIME_SPORT_DATA broadcasts. While disconnected, it is
     * restarted to read the stored summaries. The loader manager is fetched here if no earlier
     * path set it.
     */
    private void restartStepLoader() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        if (!isConnected()) {
            mLoaderManager.restartLoader(8, null, mStepLoader);
        }else
         mLoaderManager.destroyLoader(8);
    }


    /**
     * Picks the battery icon. While charging, the index is (level - 1) / 20 + 1, clamped to 0..5.
     * For example, 45 gives 44/20 = 2, plus 1, so index 3; 100 gives 5; 101 gives 6, clamped to 5.
     * A level of 0 gives 1, because Java integer division truncates -1/20 to 0.
     */
    private void setBatteryViews(int level, boolean isCharing) {
        if (isCharing) {
            int i = (level - 1) / 20 + 1;
            if (i >= 6) {
                i = 5;
            }
            if (i < 0) {
                i = 0;
            }
            mFitnessBatteryImage.setImageResource(mBatteryChargingViews[i]);
        } else {
            // When not charging, the buckets are uneven: 0 or below gives 0, 1-10 gives 1, 11-20
            // gives 2, 21-40 gives 3, 41-60 gives 4, 61-80 gives 5, and above 80 gives 6. So 15
            // shows icon 2 and 75 shows icon 5.
            int i = 0;
            if (level <= 0) {
                i = 0;
            } else if (level <= 10) {
                i = 1;
            } else if (level <= 20) {
                i = 2;
            } else if (level <= 40) {
                i = 3;
            } else if (level <= 60) {
                i = 4;
            } else if (level <= 80) {
                i = 5;
            } else {
                i = 6;
            }
            LogUtil.i(TAG, "BatteryView i = " + i);
            mFitnessBatteryImage.setImageResource(mBatteryViews[i]);
        }
    }

    /**
     * Switches between the paired look (battery icon and text shown, unpair image hidden, walking
     * picture on) and the unpaired look (the reverse).
     */
    private void setUnpairViews(boolean isPaired) {
        if (isPaired) {
            mFitnessBatteryImage.setVisibility(View.VISIBLE);
            mFitnessBatteryText.setVisibility(View.VISIBLE);
            mUnpairImage.setVisibility(View.GONE);
            mCustomProgressbar.setWalkingPic(true);
        } else {
            mFitnessBatteryImage.setVisibility(View.GONE);
            mFitnessBatteryText.setVisibility(View.GONE);
            mUnpairImage.setVisibility(View.VISIBLE);
            mCustomProgressbar.setWalkingPic(false);
        }
    }

    /**
     * Action a sender uses to reach this receiver. It is registered in initView, but no branch of
     * onReceive matches it, so it currently has no effect.
     */
    public static final String GETCONNECTSTATERECEIVER = "com.cyrero.movebond.models.fitness.getconnectstate";
    /**
     * Broadcast sent after checkDeviceName stores a new band name, so listeners can refresh it.
     */
    public static final String SENDRENAMEBROADCAST = "com.cyrero.movebond.models.fitness.sendrename";
    /**
     * Dispatches on the action string. Each branch updates only views bound in initData, and most
     * of them feed the loaders or the sleep reminder.
     */
    private BroadcastReceiver mStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
                // A missing extra gives -1, which matches no case and changes nothing.
                int bleState = intent.getIntExtra("extra.connect.status", -1);
                LogUtil.i(TAG, "ble state:" + bleState);
                switch (bleState) {
                    //连接中
                    case 4:
                    case 6: {
                        // With no stored MAC the overlay is not shown. refreshBleConnectStatus
                        // applies the same rule.
                        if (!TextUtil.isEmpty(SyncSettingsDataPreference.getInstance(context).getDeviceBandMac())) {
                            mConnectingLayout.setVisibility(View.VISIBLE);
                            setUnpairViews(false);
                            // Only this path uses the Arabic animation. Every path in
                            // refreshBleConnectStatus resets the image to the default animation.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                mConnectingImg.setImageResource(R.drawable.connecting_animation_ar);
                            } else {
                                mConnectingImg.setImageResource(R.drawable.connecting_animation);
                            }
                            AnimationDrawable animationDrawable = (AnimationDrawable) mConnectingImg.getDrawable();
                            animationDrawable.start();
                        }
                        break;
                    }
                    //连接成功
                    case 12: {
                        // On connect it re-allows sync if the screen is shown, sends the one-shot
                        // START_CALCULATE_SLEEP_DATA, sends the sleep flag, and destroys the step
                        // loader so realtime data takes over. It also shows the paired views,
                        // hides the overlay now and again after one second, checks the band name,
                        // and registers the band in the cloud list.
                        if (isForeground) {
                            Intent sendIntent = new Intent("ACTION_ALLOW_SYNC_DATA");
                            mContext.sendBroadcast(sendIntent);
                        }

                        if (hasSendStartBegin) {
                            Intent startIntent = new Intent("START_CALCULATE_SLEEP_DATA");
                            mContext.sendBroadcast(startIntent);
                            hasSendStartBegin = false;
                        }
                        sendSyncSleepFlag();
                        restartStepLoader();

                        setUnpairViews(true);

                        // One-shot timer. MyTask sends message 0 to mHandler after 1000 ms, which
                        // hides the overlay a second time; run then cancels the timer so its
                        // thread ends.
                        final Timer timer = new Timer();
                        timer.schedule(new MyTask() {
                            @Override
                            public void run() {
                                super.run();
                                timer.cancel();
                            }
                        }, 1000);
                        // When notification access is granted, the notification listener is
                        // started and its component is disabled and then re-enabled.
                        if (isNotificationListenerServiceEnabled(getActivity())) {
                            toggleNotificationListenerService1(getActivity());
                        }
                        mConnectingImg.setImageResource(R.drawable.connecting_animation);
                        AnimationDrawable animationDrawable = (AnimationDrawable) mConnectingImg.getDrawable();
                        animationDrawable.stop();
                        mConnectingLayout.setVisibility(View.GONE);

                        checkDeviceName();
                        addDevice();
                        break;
                    }
                    // 还没连接过或者断开连接
                    case 0:
                    case 1:
                    case 17: {
                        // On disconnect it hides the sleep reminder, reloads stored step summaries
                        // if the screen is shown, and marks last_steps as -1. Unlike
                        // refreshBleConnectStatus, it stops whatever drawable the image already
                        // holds without resetting it.
                        tvSleepReminder.setVisibility(View.INVISIBLE);
                        if (isForeground)
                            restartStepLoader();
                        last_steps = -1;
                        setUnpairViews(false);
                        AnimationDrawable animationDrawable = (AnimationDrawable) mConnectingImg.getDrawable();
                        animationDrawable.stop();
                        mConnectingLayout.setVisibility(View.GONE);
                        break;
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Turning the adapter off shows the unpaired views and stops the overlay; turning
                // it on closes the Bluetooth prompt. Other adapter states change nothing.
                int blueToothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (blueToothState == BluetoothAdapter.STATE_OFF) {
                    setUnpairViews(false);
                    AnimationDrawable animationDrawable = (AnimationDrawable) mConnectingImg.getDrawable();
                    animationDrawable.stop();
                    mConnectingLayout.setVisibility(View.GONE);

                } else if (blueToothState == BluetoothAdapter.STATE_ON) {//蓝牙已经被允许打开后，提示即可
                    dismissAlertDialog();
                }
            } else if (action.equals(BluetoothState.ACTION_BLE_CONNECT_COMMAND)) {
                // Connect command 6 switches to the unpaired views without touching the overlay.
                int fromCommand = intent.getIntExtra(BluetoothState.EXTRA_BLE_CONNECT_COMMAND, -1);
                if (fromCommand == 6) {
                    setUnpairViews(false);
                }
            } else if (action.equals(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE_SUCCESS)) {
                // After a successful settings sync it repeats the battery refresh from onResume,
                // since the battery level and charging flag are read from preferences.
                SyncSettingsDataPreference preference_app = SyncSettingsDataPreference.getInstance(getActivity());
                String electric_quantity = preference_app.getBatteryLevel() + getString(R.string.percent);
                mFitnessBatteryText.setText(electric_quantity);
                if (preference_app.getBatteryChargingStatus()) {
                    setBatteryViews(preference_app.getBatteryLevel(), true);
                } else {
                    setBatteryViews(preference_app.getBatteryLevel(), false);
                }
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                // check the time ,if time changge >24:00 ,then refresh  steploader and sleeploader
                String temp_date = BondDateUtil.getDate(System.currentTimeMillis());
                // Example: the date still showing when the clock passes midnight no longer equals
                // the new date string, so the next tick moves currentTime and reloads both loaders
                // for the new day.
                LogUtil.i(TAG, "currentDate = " + temp_date + " old_date = " + oldDate);
                if (!temp_date.equals(oldDate)) {
                    last_steps = -1;
                    // currentTime must be updated before the restarts, because both onCreateLoader
                    // callbacks build their window from it.
                    currentTime = System.currentTimeMillis();
                    if (mLoaderManager == null) {
                        mLoaderManager = getLoaderManager();
                    }
                    mLoaderManager.restartLoader(9, null, mSleepLoader);
                    restartStepLoader();
                    // oldDate is updated only after the reloads, so the reload runs once per date
                    // change.
                    oldDate = temp_date;
                }
            } else if (action.equals("SYNC_SLEEP_DATA_COMPLETE")) {//同步数据完成后发广播
                // Hides the reminder and cancels any pending reminder task. It then shows the
                // "calculating" text, but no sooner than 1000 ms after sendSyncSleepFlag. Example:
                // if the sync finishes 300 ms after click_time, the text appears after a further
                // 700 ms. If 1000 ms or more have passed, it appears at once.
                LogUtil.i(TAG, action);
                tvSleepReminder.setVisibility(View.INVISIBLE);
                mSleepReminderHandler.removeCallbacksAndMessages(null);
                long current = System.currentTimeMillis();
                if (current - click_time < 1000)
                    mSleepReminderHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The text is always set, but it is made visible only when today's
                            // sleep still needs calculating. Otherwise it stays set but invisible.
                            if (needSyncPromat)
                                tvSleepReminder.setVisibility(View.VISIBLE);
                            tvSleepReminder.setText(getResources().getString(R.string.caculating_sleep_data));
                        }
                    }, 1000 - (current - click_time));
                else {
                    if (needSyncPromat)
                        tvSleepReminder.setVisibility(View.VISIBLE);
                    tvSleepReminder.setText(getResources().getString(R.string.caculating_sleep_data));
                }
                // The calculation is started only when needed. CALC_SLEEP_DATA_COMPLETE then hides
                // the reminder.
                if (needSyncPromat)
                    ServiceDataSyncService.startMathSleepAndBroadCastComplete(mContext);
            } else if (action.equals("CALC_SLEEP_DATA_COMPLETE")) {
                LogUtil.i(TAG, action);
                tvSleepReminder.setVisibility(View.INVISIBLE);
            } else if (action.equals("ACTION_REALTIME_SPORT_DATA")) {
                //处理实时数据显示的问题
                double[]     sportdata = intent.getDoubleArrayExtra("KEY_REALTIME_SPORT_DATA");
                // The payload must hold at least three values, read as steps, calories and metres;
                // a shorter or missing array is ignored.
                if (sportdata == null || sportdata.length < 3) {
                    return;
                }
                LogUtil.i(TAG, "real_step " + sportdata[0] + "last_step = " + last_steps);
                tvSteps.setText((int) sportdata[0] + "");
                // Calories are shown as the absolute value rounded up, so 12.1 gives "13".
                // Distance is shown in kilometres with two decimals, so 1534 m gives "1.53".
                tvCalories.setText(String.format("%d", (int) Math.ceil(Math.abs(sportdata[1]))));
                tvDistance.setText(String.format("%.2f", sportdata[2] / 1000));
                // The progress bar gets the same whole step count as the text, so both stay in
                // step with the realtime feed.
                mCustomProgressbar.setGoalProgress((int) sportdata[0], mContext);
                last_steps = (int) sportdata[0];
                LogUtil.i(TAG, "steps : " + sportdata[0] +
                        "calroies : " + sportdata[1] +
                        "distance : " + sportdata[2]);
            }
        }
    };

    /**
     * Sends message 0 to mHandler instead of touching the view directly. mHandler was created in a
     * field initialiser without a Looper argument, so it runs on the looper of the thread that
     * built this fragment, not on the Timer thread.
     */
    class MyTask extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = 0;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Loads the sports summary rows for the stored user and band in a 24-hour window and sums them
     * into the step, calorie and distance views. A null stored MAC makes onCreateLoader return
     * null instead of a query. An empty MAC still runs the query.
     */
    private BaseLoader mStepLoader = new BaseLoader() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loadercursor = null;
            String user_id = CloudURL.USER_ID();
            String device_id = SyncSettingsDataPreference.getInstance(mContext).getDeviceBandMac();
            if (device_id == null) {
                loadercursor = null;
                LogUtil.i(TAG, "device_id can't be empty");
            } else {
                float timeZone = TimeUtil.getCurrentTimeZone();
                // The centre of the window is the day-start value in seconds, shifted by the
                // time-zone offset in hours times 3600. For example, at offset 8.0 and day start
                // S, the centre is S + 28800 and the window below runs from S - 14400 to S +
                // 72000.
                long current_time = (long) (BondDateUtil.getDayStartTimestamp(currentTime) / 1000 + 3600 * timeZone);//计算本地的时间戳的天数,此动作主要目的是与前面sleeploader一致
                // half a day on each side of the local day start
                long daybegin = current_time - 43200;
                long dayEnd = current_time + 43200;
                LogUtil.i(TAG, "user_id : " + user_id + " device_id : " + device_id);
                loadercursor = new CursorLoader(mContext, DBEntityContract.CONTENT_URI_SPORTS_SUMMARY,
                        STEP_SUMMARY_PROJECTIONS,
                        "user_id=? and date>=?and date<=? and device_id=?",
                        new String[]{user_id, String.valueOf(daybegin), String.valueOf(dayEnd), device_id},
                        "date ASC");
            }
            return loadercursor;
        }


        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Adds up every row in the window. An empty or null cursor leaves all totals at 0, so
            // the views show 0, 0.00 and 0.
            int totalStep = 0;
            float totalCalorie = 0f, totalDistance = 0f;
            if (data != null && data.moveToFirst()) {
                do {
                    int step = data.getInt(data.getColumnIndex("totalSteps"));
                    float calories = data.getFloat(data.getColumnIndex("totalCalories"));
                    float distances = data.getFloat(data.getColumnIndex("totalDistance"));
                    totalCalorie += calories;
                    totalStep += step;
                    totalDistance += distances;
                }
                while (data.moveToNext());
            }
            // Formatted like the realtime branch of the receiver, so switching between stored and
            // live data does not change how the numbers look.
            tvCalories.setText(String.format("%d", (int) Math.ceil(Math.abs(totalCalorie))));
            tvDistance.setText(String.format("%.2f", totalDistance / 1000));
            tvSteps.setText(totalStep + "");
            mCustomProgressbar.setGoalProgress(totalStep, mContext);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Loads the sleep segments for the same window, ordered by time_start. Ordering by start is
     * what lets onLoadFinished treat the first row as the earliest segment and the last row as the
     * latest.
     */
    private BaseLoader mSleepLoader = new BaseLoader() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loaderCursor = null;
            //查看移动设置的时区和系统时间
            float timeZone = TimeUtil.getCurrentTimeZone();
            // Same centre and window as the step loader, so step and sleep figures refer to the
            // same day.
            long current_time = (long) (BondDateUtil.getDayStartTimestamp(currentTime) / 1000 + 3600 * timeZone);
            // half a day on each side of the local day start
            long daybegin = current_time - 43200;
            long dayEnd = current_time + 43200;
            String user_id = CloudURL.USER_ID();
            String device_id = SyncSettingsDataPreference.getInstance(mContext).getDeviceBandMac();
            // A null stored MAC makes onCreateLoader return null. Otherwise the query filters by
            // date, user and band.
            if (device_id == null) {
                loaderCursor = null;
                LogUtil.i(TAG, "device_id can't be empty");
            } else {
                loaderCursor = new CursorLoader(mContext, DBEntityContract.CONTENT_URI_SLEEP_DETAIL,
                        null,
                        "date>=?and date<=?and user_id=?and device_id=?",
                        new String[]{String.valueOf(daybegin), String.valueOf(dayEnd), user_id, device_id},
                        "time_start ASC");
            }

            return loaderCursor;
        }

        // Copies the cursor into SleepBean objects on the calling thread. A worker thread then
        // applies the bed and wake times, sums the total and deep sleep, and posts messages 2 and
        // 1 to mHandler. Results are dropped while isCalSleep shows a calculation is still
        // running.
        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
            if (!isCalSleep) {
                isCalSleep = true;
                // All shared totals restart at 0, because the worker only ever adds to totalSleep
                // and deepTime.
                totalSleep = beedTime = wakeTime = deepTime = 0;
                editStart = editEnd = 0;
                if (sleepBeanList == null)
                    sleepBeanList = new ArrayList<SleepBean>();
                sleepBeanList.clear();
                if (data != null && !data.isClosed()) {
                    if (data.moveToFirst()) {
                        do {
                            int sleepType = data.getInt(data.getColumnIndex("sleep_type"));
                            long startTime = data.getLong(data.getColumnIndex("time_start"));
                            long endTime = data.getLong(data.getColumnIndex("time_end"));
                            // edit_start and edit_end are read from every row, so the values of
                            // the last row (the latest start) are kept.
                            editStart = data.getLong(data.getColumnIndex("edit_start"));
                            editEnd = data.getLong(data.getColumnIndex("edit_end"));
                            SleepBean sleepBean = new SleepBean();
                            sleepBean.setSleep_type(sleepType);
                            sleepBean.setStart_time(startTime);
                            sleepBean.setEnd_time(endTime);
                            sleepBean.setDuration(endTime - startTime);
                            sleepBeanList.add(sleepBean);
                        } while (data.moveToNext());
                    }
                    // The cursor count is read here from the worker thread, while the loader still
                    // owns the cursor.
                    new Thread(() -> {
                        LogUtil.i(TAG, "mSleepLoader>count=" + data.getCount());
                        boolean isFirst = true;
                        for (SleepBean sb : sleepBeanList) {
                            if (isFirst) {
                                // Since rows are ordered by start, beedTime becomes the first
                                // segment's start and wakeTime the last segment's end.
                                beedTime = sb.getStart_time();
                                isFirst = false;
                            }
                            wakeTime = sb.getEnd_time();
                        }

                        // A value of 0 means no stored edit, so the recorded bounds are used. The
                        // bed and wake times shown are always editStart and editEnd.
                        if (editStart == 0) {
                            editStart = beedTime;
                        }
                        if (editEnd == 0) {
                            editEnd = wakeTime;
                        }

                        beedTime = editStart;
                        wakeTime = editEnd;

                        LogUtil.d(TAG, "mSleepLoader editStart = " + editStart + " editEnd=" + editEnd);
                        LogUtil.i(TAG, "mSleepLoader sleepbeanList = " + sleepBeanList.size());

                        // Finds where the edit bounds fall. start_position is the last segment
                        // containing editStart, or else the first segment starting after it.
                        // end_postion is the last segment that contains editEnd or ends before it.
                        // Example: with segments [100,200] and [300,400] and an edit of 250 to
                        // 350, start_position is 1 and end_postion is 1.
                        if (sleepBeanList.size() > 0) {
                            long first_start = sleepBeanList.get(0).getStart_time();
                            long last_end = sleepBeanList.get(sleepBeanList.size() - 1).getEnd_time();
                            int start_position = -1;
                            int end_postion = -1;
                            for (int i = 0; i < sleepBeanList.size(); i++) {
                                SleepBean bean = sleepBeanList.get(i);
                                if (bean.getStart_time() <= editStart && editStart <= bean.getEnd_time()) {
                                    start_position = i;
                                } else if (start_position == -1 && editStart < bean.getStart_time()) {
                                    // editStart falls between segments: take the first segment after it
                                    start_position = i;
                                }
                                LogUtil.i(TAG, "bean.getStart_time() = " + bean.getStart_time() + ",bean.getEnd_time() = " + bean.getEnd_time());
                                if (bean.getStart_time() <= editEnd && editEnd <= bean.getEnd_time()) {
                                    end_postion = i;
                                } else if (editEnd > bean.getEnd_time()) {
                                    // editEnd falls between segments: take the last segment before it
                                    end_postion = i;
                                }
                            }
                            LogUtil.i(TAG, "mSleepLoader start_position =" + start_position + ",end_postion = " + end_postion);

                            LogUtil.i(TAG, "mSleepLoader first_start = " + first_start + ",last_end = " + last_end);
                            // Case 1: the edited end lies before every segment, so the recorded
                            // data is replaced by one EDIT_MODE segment from editStart to editEnd.
                            if (editEnd < first_start) {// 结束时间比队列最小值还小，以用户手动编辑的时间为准
                                LogUtil.i(TAG, "mSleepLoader 1.editEnd < first_start ;");
                                sleepBeanList.clear();
                                SleepBean bean = new SleepBean();
                                bean.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                                bean.setStart_time(beedTime);
                                bean.setEnd_time(wakeTime);
                                bean.setDuration(wakeTime - beedTime);
                                sleepBeanList.add(bean);
                            } else if (editEnd <= last_end && editEnd >= first_start && editStart < first_start) {//结束时间比队列最大值还小，同时比最小值大
                                // Case 2: the edit starts before the data and ends inside it.
                                // Example: with segments [100,200] and [300,400] and an edit of 50
                                // to 350, the list becomes an EDIT_MODE segment [50,100], then
                                // [100,200], then [300,350].
                                LogUtil.i(TAG, "mSleepLoader 2.editEnd <= last_end and editEnd >=first_start and editStart < frist_start;");
                                // If editEnd falls in a gap between segments, end_postion is the
                                // last segment before it, which keeps its own end.
                                if (end_postion != -1) {
                                    SleepBean bean = sleepBeanList.get(end_postion);
                                    bean.setEnd_time(Math.min(editEnd, bean.getEnd_time()));
                                    bean.setDuration(bean.getEnd_time() - bean.getStart_time());
                                    // subList returns a view of the original list. sleepBeanList
                                    // now refers to that view, so the insert below and any later
                                    // clear act through it.
                                    sleepBeanList = sleepBeanList.subList(0, end_postion + 1);
                                    SleepBean bean_first = new SleepBean();
                                    bean_first.setStart_time(editStart);
                                    bean_first.setEnd_time(first_start);
                                    bean_first.setDuration(first_start - editStart);
                                    bean_first.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                                    sleepBeanList.add(0, bean_first);
                                }
                            } else if (editEnd > last_end && editStart > last_end) {//脏数据 两者都比结束的时间大
                                // Case 3: both edit bounds lie after every segment, so, as in case
                                // 1, a single EDIT_MODE segment from editStart to editEnd replaces
                                // the data.
                                LogUtil.i(TAG, "mSleepLoader 3.editEnd > last_end and editStart > last_end ;");
                                sleepBeanList.clear();
                                SleepBean bean = new SleepBean();
                                bean.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                                bean.setStart_time(beedTime);
                                bean.setEnd_time(wakeTime);
                                LogUtil.i(TAG, "mSleepLoader mSleepLoader beedTime = " + beedTime + " wakeTime = " + wakeTime);
                                bean.setDuration(wakeTime - beedTime);
                                sleepBeanList.add(bean);
                            } else if (editEnd <= last_end && editEnd >= first_start && editStart <= last_end && editStart >= first_start) {//结束时间比队列最大值小，同时比最小值大
                                // Case 4: both bounds lie within the recorded span. The segments
                                // at the two positions are clipped and those outside are dropped.
                                // Example: with segments [100,200], [300,400] and [500,600] and an
                                // edit of 150 to 550, the result is [150,200], [300,400] and
                                // [500,550].
                                LogUtil.i(TAG, "mSleepLoader 4.editEnd <= last_end and editEnd >= first_start && editStart >=first_start and editStart <= last_end ;");
                                SleepBean start_bean = sleepBeanList.get(start_position);
                                start_bean.setStart_time(Math.max(editStart, start_bean.getStart_time()));
                                start_bean.setDuration(start_bean.getEnd_time() - start_bean.getStart_time());
                                SleepBean end_bean = sleepBeanList.get(end_postion);
                                end_bean.setEnd_time(Math.min(editEnd, end_bean.getEnd_time()));
                                end_bean.setDuration(end_bean.getEnd_time() - end_bean.getStart_time());
                                sleepBeanList = sleepBeanList.subList(start_position, end_postion + 1);
                            } else if (editEnd > last_end && editStart < first_start) {//结束时间比队列最大值大
                                // Case 5: the edit covers the whole span, so EDIT_MODE segments
                                // pad it on both sides. Example: with data from 100 to 400 and an
                                // edit of 50 to 450, [50,100] is added at the front and [400,450]
                                // at the end.
                                LogUtil.i(TAG, "mSleepLoader 5.editEnd >last_end and editStart < first_start;");
                                SleepBean bean_first = new SleepBean();
                                bean_first.setStart_time(editStart);
                                bean_first.setEnd_time(first_start);
                                bean_first.setDuration(first_start - editStart);
                                bean_first.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                                sleepBeanList.add(0, bean_first);
                                SleepBean bean_last = new SleepBean();
                                bean_last.setStart_time(last_end);
                                bean_last.setEnd_time(editEnd);
                                bean_last.setDuration(editEnd - last_end);
                                bean_last.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                                sleepBeanList.add(sleepBeanList.size(), bean_last);
                            } else if (editEnd > last_end && editStart <= last_end
                                    && editStart >= first_start) {
                                // Case 6: the edit starts inside the span and ends after it. The
                                // start segment is clipped, earlier segments are dropped, and an
                                // EDIT_MODE segment from last_end to editEnd is appended. Any
                                // combination that no branch matches leaves the list as loaded.
                                LogUtil.i(TAG, "mSleepLoader 6.editEnd > last_end and edit_star>=first_start &&editStart <= last_end;");
                                SleepBean bean_first = sleepBeanList.get(start_position);
                                bean_first.setStart_time(Math.max(editStart, bean_first.getStart_time()));
                                bean_first.setDuration(bean_first.getEnd_time() - bean_first.getStart_time());
                                sleepBeanList = sleepBeanList.subList(start_position, sleepBeanList.size());
                                SleepBean bean_last = new SleepBean();
                                bean_last.setStart_time(last_end);
                                bean_last.setEnd_time(editEnd);
                                bean_last.setDuration(editEnd - last_end);
                                bean_last.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                                sleepBeanList.add(sleepBeanList.size(), bean_last);
                            }
                        }


                        LogUtil.i(TAG, "mSleepLoader  msleepList.size() = " + sleepBeanList.size());
                        // Every segment that is not AWAKE_MODE counts towards total sleep,
                        // including the EDIT_MODE padding; only DEEP_SLEEP_MODE segments count
                        // towards deep sleep.
                        for (int i = 0; i < sleepBeanList.size(); i++) {
                            SleepBean bean = sleepBeanList.get(i);
                            if (bean.getSleep_type() != SportDataDisposeInterface.AWAKE_MODE) {
                                LogUtil.i(TAG, "mSleepLoader duration = " + bean.getDuration());
                                totalSleep += bean.getDuration();
                            }
                            if (bean.getSleep_type() == SportDataDisposeInterface.DEEP_SLEEP_MODE) {
                                deepTime += bean.getDuration();
                            }
                        }

                        // Message 2 is queued before message 1, so the sleep chart is drawn from
                        // the final list before the text fields are written.
                        Message message = Message.obtain();
                        message.what = 2;
                        mHandler.sendMessage(message);

                        Message message1 = Message.obtain();
                        message1.what = 1;
                        mHandler.sendMessage(message1);
                        // Cleared only at the very end of the worker, after both messages are
                        // queued, so a load that finishes meanwhile is dropped rather than racing
                        // on the shared fields.
                        isCalSleep = false;
                    }).start();

                }
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };
    /**
     * Sleep results shared between the worker thread in mSleepLoader, which writes them, and
     * mHandler, which reads them for display. Times are in the unit stored in time_start and
     * time_end.
     */
    List<SleepBean> sleepBeanList = new ArrayList<SleepBean>();
    long totalSleep = 0;
    long deepTime = 0;
    long beedTime = 0;
    long wakeTime = 0;
    long editStart = 0;
    long editEnd = 0;
    /**
     * Applies results on its own looper. Message 0 hides the connecting overlay, 1 writes the
     * sleep text fields, and 2 draws the segment list into SleepView.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int code = msg.what;
            if (code == 0) {
                mConnectingLayout.setVisibility(View.GONE);
            } else {
                if (code == 1) {
                    // The hours and minutes of total sleep are formatted separately for two views.
                    // The deep-sleep line below combines them with localised unit words.
                    tvSleepHour.setText(BondDateUtil.getHour(totalSleep));
                    tvSleepMinute.setText(BondDateUtil.getMinute(totalSleep));
                    tvStartTime.setText(BondDateUtil.formatHourAndMinutes(beedTime));
                    tvAwakeTime.setText(BondDateUtil.formatHourAndMinutes(wakeTime));
                    // Example: deep sleep of 1 hour 30 minutes reads as the localised "deep sleep"
                    // label, then "1", the hour word, "30" and the minute word, separated by
                    // spaces.
                    String deepSleep = getString(R.string.sleep_deep) + " " + BondDateUtil.getHour(deepTime) + " " + getString(R.string.string_hour) + " " + BondDateUtil.getMinute(deepTime) + " " + getString(R.string.string_minute);
                    tvDeepSleepTime.setText(deepSleep);
                } else if (code == 2) {
                    mSleepView.setSleepView(sleepBeanList);
                }
            }
        }
    };

    /**
     * check whether notification access is allowed for this package
     */
    private static boolean isNotificationListenerServiceEnabled(Context context) {
        // Returns true only if this app's package is among those granted notification access. Each
        // listed package is logged along the way.
        Set<String> listenerPkgs = NotificationManagerCompat.getEnabledListenerPackages(context);
        LogUtil.i(TAG, "isNotificationListenerServiceEnabled");
        for (String pkg : listenerPkgs) {
            LogUtil.i(TAG, "isNotificationListenerServiceEnabled:" + pkg);
        }

        return listenerPkgs.contains(context.getPackageName());
    }


    /**
     * Starts the NotificationsListener service, then disables and re-enables its component.
     * DONT_KILL_APP keeps the app process running through both changes.
     */
    public static void toggleNotificationListenerService1(Context context) {
        Log.e(TAG, "toggleNLS");

        context.startService(new Intent(context, NotificationsListener.class));
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                new ComponentName(context, NotificationsListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(
                new ComponentName(context, NotificationsListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }

    /**
     * Removes the menu fragment that initDrawerView found, through the activity's fragment
     * manager, unless that manager is already destroyed. This way a new view does not find a stale
     * instance.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i(TAG, "onDestroyView()");
        if (null != mMenuFragment && null != mManager && !mManager.isDestroyed()) {
            FragmentTransaction ft = mManager.beginTransaction();
            if (null != ft) {
                ft.remove(mMenuFragment).commit();
            }
        }
    }

}
