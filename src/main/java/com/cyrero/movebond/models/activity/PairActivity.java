/*
 * Drives the screen that scans for nearby bands over Bluetooth LE, lists them by signal strength,
 * and connects and binds the one the user taps. A background HandlerThread runs a repeating scan
 * cycle. Its LE callback feeds a locked list of WaveDevice entries, and ViewHandler on the main
 * thread periodically sorts that list into the row maps shown by DeviceSimpleAdapter. Tapping a
 * row stops scanning and broadcasts connect commands to the Bluetooth service. The Receiver then
 * reacts to connect-status broadcasts by retrying, failing, checking the band's registration with
 * the server, or saving the band and binding it to the account. The Bluetooth switch and adapter
 * state changes restart or stop scanning, and onStop cancels the scan cycle that onStart starts
 * again.
 */
package com.cyrero.movebond.models.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BleCmdServiceManager;
import com.cyrero.movebond.ble.BleScannerManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.CoreService;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.me.DailyGoalActivity;
import com.cyrero.movebond.models.me.ProfileActivity;
import com.cyrero.movebond.processSync.CloudDataSyncService;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PairActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PairActivity.class.getSimpleName();

    /**
     * Wait before refreshing the switch after Bluetooth turns off, and before restarting a scan
     * after it turns on.
     */
    private final int DELAY = 2 * 1000;
    /**
     * Pause between creating a fresh LeScanCallback and starting the LE scan; half of it (1 s) is
     * the gap after each stop before the next start.
     */
    private final int SCAN_DELAY = 2 * 1000;
    /**
     * Length of one scan window before stopRunnable runs, and also the period of the repeating
     * list refresh in ViewHandler.
     */
    private final int SCAN_INTERVAL = 10 * 1000;
    /**
     * After 3 minutes stopAllRunnable ends the scan cycle until startScan runs again.
     */
    private final int TIME_OUT = 3 * 60 * 1000;
    private final int CONNECT_TIME = 90 * 1000;
    /**
     * Retries made for the current connection attempt; goConnectBle resets it to 0 and each status
     * 1 compares it with RETRY_MAX.
     */
    private int mConnectCount = 0;
    private final int RETRY_MAX = 2;
    /**
     * Scan results weaker than this are dropped, so a reading of -95 dBm never reaches the list
     * while -85 dBm does.
     */
    private int MINI_RSSI = -90;

    private static final int LISTVIEW_CHANGE = 1;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from goConnectBle until a failure, success or cancel; while set, row taps are ignored
     * and updateListview leaves the list untouched.
     */
    private boolean mHaveConnecting = false;
    private ListView mDeviceListView;
    private ProgressBar mProgressBar;
    private TextView mDeviceStateTextView;
    /**
     * Status text of the tapped row; getView copies it into that row each time the list redraws.
     */
    private String mDeviceStateText;
    /**
     * Row data for the adapter, one map per shown device keyed by Keys; rebuilt from
     * mWaveDeviceList under mLock.
     */
    private List<HashMap<String, String>> mDeviceList;
    /**
     * Keys and TextViewId are in matching order, so Name fills add_device_name and Address fills
     * add_device_address.
     */
    private final String[] Keys = {"Name", "Address"};
    private final int AddressIndex = 1;
    private final int NameIndex = 0;

    private final int[] TextViewId = {
            R.id.add_device_name, R.id.add_device_address
    };

    private ImageView mBackImg;
    private Switch mBluetoothSwitch;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Pending connect command; kept so status 1 can resend it, and set to null to cancel the
     * delayed send queued in goConnectBle.
     */
    private Intent mScanIntent;

    private TextView mTitleText;
    private TextView mTitleRight;

    /**
     * Index of the tapped row in mDeviceList, or -1 for none; reset whenever the list is cleared
     * or rebuilt, because indices change then.
     */
    private int mPosition = -1;
    /**
     * Background thread and handler for the scan start/stop runnables and the delayed connect
     * steps; mHandle is nulled in onDestroy, and the runnables check that before rescheduling.
     */
    private HandlerThread mHandleThread;
    private Handler mHandle;

    /**
     * Cleared by checkBluetooth; once false, updateSwitch keeps the switch unchecked for the rest
     * of this instance.
     */
    private boolean enable = true;

    /**
     * Guards mWaveDeviceList, mDeviceList and mPosition, which the scan callbacks, the handler
     * thread and the main thread all touch.
     */
    private Object mLock = new Object();
    private List<WaveDevice> mWaveDeviceList;
    private boolean mHaveBleConnected = false;
    private boolean mHaveReceiveScanResult = false;
    private ViewHandler viewhandler = null;
    private long lastUpdateListTime;
    private long currentUpdateListTime;
    private long firstUpdateListTime;

    /**
     * Set by reload; the next onStart of this instance skips scanning and the next onResume keeps
     * the device fields, then clears the flag.
     */
    private boolean isBackFromBlueSet = false;

    /**
     * The location prompt, if any; checkGPSisON closes it before deciding again so prompts do not
     * stack, and onDestroy dismisses it.
     */
    private CustomDialog mAlertDialog;

    /**
     * When the shared BluetoothState reports -2, disables the switch through enable and shows a
     * dialog whose OK button leaves the screen.
     */
    private void checkBluetooth() {
        if (BluetoothState.getInstance().getBleState() == -2) {
            enable = false;
            showAlertDialog();
        }
    }

    /**
     * OK runs onBackPressed, which also stops any LE scan before leaving.
     */
    private void showAlertDialog() {
        CustomDialog updateDialog = new CustomDialog.Builder(this)
                .setMessage(R.string.string_ble_not_support)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })
                .createIsBind();
        updateDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pair);

        // The first-go-connect preference is read and reset to false, so later launches see false.
        boolean isFirst = SyncSettingsDataPreference.getInstance(this).getSettingsFirstGoConnect();
        if (isFirst) {
            SyncSettingsDataPreference.getInstance(this).setSettingsFirstGoConnect(false);
        }

        Intent intent = getIntent();
        // The first-install flag decides whether leaving this screen opens MainActivity; the
        // sign-up flag routes a successful connection to DailyGoalActivity.
        isFirstInstall = intent.getBooleanExtra("key_setting_first_go_connect_value", false);
        isSignUpInterface = intent.getBooleanExtra(ProfileActivity.signInterface, false);

        LogUtil.d(TAG, "onCreate");
        // checkBluetooth only sets enable and shows a dialog; updateSwitch reads enable later, in
        // onStart and onResume.
        checkBluetooth();
        initViews();
        // initDatas must follow initViews because it attaches the adapter to the list view found
        // there, and the handler thread it starts must exist before onStart calls startScan.
        initDatas();
        mPreference = SyncSettingsDataPreference.getInstance(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary));
        }

        // One Receiver is registered once per action, each time with its own filter; the single
        // unregisterReceiver call in onDestroy removes all of those registrations.
        if (mReceiver == null) {
            mReceiver = new Receiver(this);
        }

        mReceiver.registerAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        mReceiver.registerAction(BluetoothState.ACTION_BLE_SCAN_RESULT);
        mReceiver.registerAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mReceiver.registerAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mReceiver.registerAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A scan starts whenever this is not a return through reload, whether or not the account
        // is a visitor; visitors can see bands, but startConnectClick refuses to connect them.
        updateSwitch();

        if(!isBackFromBlueSet && !AccountModel.getInstance().isVisitor()){
            startScan();
        } else if(!isBackFromBlueSet && AccountModel.getInstance().isVisitor()) {
            startScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkGPSisON();
        // A normal resume forgets the remembered device fields; a return through reload keeps them
        // once and clears the flag.
        if (!isBackFromBlueSet) {
            mDeviceAddress = null;
            mDeviceName = null;
        } else {
            isBackFromBlueSet = false;
        }
        updateSwitch();
    }


    @Override
    protected void onStop() {
        // Cancels the scan cycle and stops any LE scan so scanning runs only while the screen is
        // visible.
        mStopAllRunnable.run();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unless the shared state is 12, the cloud's current device is reset to an empty id before
        // the screen goes away.
        if (BluetoothState.getInstance().getBleState() != 12) {
            Device device = new Device();
            device.setDevice_id("");
            CloudURL.changeCurrentDeviceID(this, device, true);
        }
        stopLeScan();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // mHandle is nulled before the thread quits, so runnables already queued on either handler
        // see null and stop rescheduling.
        mHandle = null;
        mHandleThread.quit();
        mHandleThread = null;
        // With viewhandler null, scan callbacks can no longer queue list refreshes.
        viewhandler = null;
        if(mAlertDialog != null){
            mAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * From API 23, closes any open prompt, then shows the location prompt again if coarse location
     * is granted but the GPS provider is off.
     */
    public void checkGPSisON() {
        if (Build.VERSION.SDK_INT >= 23) {
            String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.cancel();
                mAlertDialog = null;
            }
            // Without the coarse location permission nothing is shown; the check runs again from
            // onRequestPermissionsResult once permissions are answered.
            if (PermissionChecker.checkSelfPermission(this, permission) ==
                    PermissionChecker.PERMISSION_GRANTED) {
                if (!isLocationProviderEnabled(this)) {
                    showAlertAndroid6Dialog();
                }
            }
        }
    }

    private void showAlertAndroid6Dialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.bt_scan_gps_prompt)
                .setNegativeButton(R.string.ep_friend_request_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel on first install opens MainActivity instead of going back, so the
                        // user is not left without a main screen.
                        if(isFirstInstall){
                            Intent intentMain = new Intent(PairActivity.this, MainActivity.class);
                            startActivity(intentMain);
                        } else {
                            onBackPressed();
                        }
                    }
                })
                .setPositiveButton(R.string.str_set_bluetooth_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
        mAlertDialog = builder.createIsBind();
        mAlertDialog.show();
    }

    /**
     * Reports only whether the GPS provider is enabled; any exception yields false, which makes
     * checkGPSisON show its prompt.
     */
    public boolean isLocationProviderEnabled(Context context) {
        boolean result = false;
        try {
            LocationManager locationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Re-checking here lets a freshly granted permission lead straight to the GPS prompt.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkGPSisON();
    }

    /**
     * The back arrow and Skip are wired up but start hidden, so their onClick branches run only if
     * something makes them visible.
     */
    private void initViews() {
        LogUtil.d(TAG, "initViews");
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        mDeviceListView = (ListView) findViewById(R.id.device_info_list_view);
        mBluetoothSwitch = (Switch) findViewById(R.id.bluetooth_switch);
        mProgressBar = (ProgressBar) findViewById(R.id.add_device_connect_progressbar);

        mBackImg.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        mBackImg.setVisibility(View.INVISIBLE);

        mTitleText.setText(getResources().getString(R.string.add_moveband));
        mTitleRight.setText(getResources().getString(R.string.skip));
        
        mTitleRight.setVisibility(View.INVISIBLE);
    }

    private void initDatas() {
        LogUtil.d(TAG, "initDatas");
        // All later scan and connect steps are posted to this thread's handler; startScan uses
        // mHandle without a null check, so it must be set first.
        mHandleThread = new HandlerThread("Connect_Thread");
        mHandleThread.start();
        mHandle = new Handler(mHandleThread.getLooper());

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        synchronized (mLock) {
            mWaveDeviceList = new ArrayList<>();
        }

        // Built here on the main thread, so ViewHandler's list refreshes and posted switch updates
        // run on the UI thread.
        viewhandler = new ViewHandler();
        mDeviceList = new ArrayList<>();
        mDeviceListView.setAdapter(new DeviceSimpleAdapter(
                this,
                mDeviceList,
                R.layout.add_device_guid_activity_list_view,
                Keys,
                TextViewId)
        );
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                if(isFirstInstall){
                    Intent intentMain = new Intent(this, MainActivity.class);
                    startActivity(intentMain);
                } else {
                    finish();
                }

                break;
            // Skip brings an existing MainActivity to the top, clearing anything above it, then
            // closes this screen.
            case R.id.title_right:
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Builds the Device for a tapped row, using the MAC address as both device id and Bluetooth
     * address and the shown name as model. It records the device as mCurrentDevice before the
     * visitor check, so a visitor's tap still replaces it.
     */
    private void startConnectClick(View view, String address, String name) {

        Device device = new Device();
        device.setDevice_id(address);
        device.setBluetooth_address(address);
        device.setDevice_model(name);
        mCurrentDevice = device;
        LogUtil.d(TAG, "startConnectClick:" + view.getId());

        mProgressBar.setVisibility(View.INVISIBLE);
        // A tap during a running connection is ignored; visitors get only a toast, and no
        // connection starts.
        if (!mHaveConnecting) {
            if (!AccountModel.getInstance().isVisitor()) {
                initConnecting(view, device);
                goConnectBle(device, false);
            } else {
                Toast.makeText(this, getString(R.string.please_login_to_connect), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Halts everything that could rebuild the list during a connection: pending scan start, stop
     * and timeout runnables, the running LE scan and the queued ViewHandler refresh. The row click
     * has already pointed mDeviceStateTextView at this row, and the row then swaps its address for
     * the status text.
     */
    private void initConnecting(View view, Device device) {
        mHandle.removeCallbacks(mStartRunnable);
        mHandle.removeCallbacks(mStopRunnable);
        mHandle.removeCallbacks(mStopAllRunnable);
        stopLeScan();
        viewhandler.removeMessages(LISTVIEW_CHANGE);

        mProgressBar.setVisibility(View.INVISIBLE);
        TextView addressTextView = (TextView) view.findViewById(R.id.add_device_address);
        String strAddress = addressTextView.getText().toString();
        addressTextView.setVisibility(View.GONE);

        mDeviceStateTextView.setVisibility(View.VISIBLE);
        mDeviceStateText = getString(R.string.str_bluetooth_connecting);
        mDeviceStateTextView.setText(mDeviceStateText);
        mProgressBar.setVisibility(View.INVISIBLE);

        TextView nameTextView = (TextView) view.findViewById(R.id.add_device_name);
        String strName = nameTextView.getText().toString();
        LogUtil.i(TAG, "yxy strName = " + strName);
        mDeviceName = strName;
    }

    /**
     * Stays true until a row is tapped; while true, onBackPressed does not broadcast the cancel
     * command.
     */
    private boolean isDoNothing = true;

    /**
     * Stores the band's MAC, name and a bound flag in preferences. It then sends command 7 at
     * once, starts the ST service after 1 s, and sends the connect command in mScanIntent after 2
     * s, both on the handler thread. The flags at the end are set synchronously, so status
     * broadcasts arriving before those delayed steps already see an attempt in progress with 0
     * retries.
     */
    private void goConnectBle(Device device, boolean isAutoBind) {

        LogUtil.d(TAG, "goConnectBle");

        SyncSettingsDataPreference.getInstance(this).setDeviceBandMac(device.getDevice_id());
        SyncSettingsDataPreference.getInstance(this).setDeviceBandName(device.getDevice_model());
        SyncSettingsDataPreference.getInstance(this).setDeviceBind(true);

        mBluetoothDevice = null;
        LogUtil.v(TAG, "yxy ST");
        Intent finalizeIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        finalizeIntent.putExtra("extra.connect.command", 7);
        sendBroadcast(finalizeIntent);
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                CoreService.startSTService(PairActivity.this.getBaseContext());
            }
        }, 1000);


        mScanIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        // Command 2 carries the target address, a 90 s scan time and whether to bind
        // automatically; a row tap passes false and checkDeviceInfo passes true.
        mScanIntent.putExtra("extra.connect.command", 2);
        mScanIntent.putExtra("extra.connect.command.device.address", device.getDevice_id());
        mScanIntent.putExtra("extra.connect.command.scan.time", 90 * 1000);
        mScanIntent.putExtra("extra.connect.command.auto.bind", isAutoBind);
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Null means a failure, success or cancel already ended the attempt during the 2 s
                // wait, so nothing is sent.
                if (mScanIntent != null) {
                    sendBroadcast(mScanIntent);
                }
            }
        }, 2000);
        mHaveConnecting = true;
        mHaveBleConnected = false;
        mConnectCount = 0;
    }


    /**
     * Marks the band as bound in preferences and broadcasts command 3.
     */
    public void doBind() {

        SyncSettingsDataPreference.getInstance(this).setDeviceBind(true);
        Intent bindIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        bindIntent.putExtra("extra.connect.command", 3);
        sendBroadcast(bindIntent);


    }

    /**
     * Relaunches this activity's own intent with no transition animation, flagging this instance
     * to skip the next scan and keep its device fields.
     */
    public void reload() {
        isBackFromBlueSet = true;
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Appends the device to the paired-list string, whose entries look like "id1,Band,true;",
     * unless an entry with three fields already has the same id. On an empty list, split yields
     * one empty entry with one field, so the device is simply appended.
     */
    public void addDeviceToSharePreference(Device device) {
        String str = mPreference.getPairedDeviceList();
        String[] s = str.split(";");
        boolean isExist = false;
        for (int i = 0; i < s.length; i++) {
            String[] d = s[i].split(",");
            if (d.length == 3 && d[0].equals(device.getDevice_id())) {
                isExist = true;
            }

        }

        if (!isExist) {
            str = str + device.getDevice_id() + "," + device.getDevice_model() + "," + device.isActive() + ";";
            mPreference.savePairedDeviceList(str);
        }
        LogUtil.d(TAG, "mPreference.getPairedDeviceList()=" + str);
    }

    /**
     * Parses the paired-list string back into Devices; entries without exactly three
     * comma-separated fields are skipped, and active is true only for the literal text true. An
     * empty string gives an empty list.
     */
    private List<Device> getDevicesFromSharePreference() {
        String str = mPreference.getPairedDeviceList();
        List<Device> list = new ArrayList<Device>();
        if (!TextUtil.isEmpty(str)) {
            String[] s = str.split(";");
            for (String deviceStr : s) {
                Device device = new Device();
                String[] d = deviceStr.split(",");
                if (d.length == 3) {
                    device.setDevice_id(d[0]);
                    device.setDevice_model(d[1]);
                    device.setActive(d[2].equals("true"));
                    list.add(device);
                }
            }
        }
        return list;
    }

    /**
     * Rewrites the whole list, keeping the first device for each id. For [A, B, A'] it writes A
     * and B, so a device appended at the end never replaces an existing entry or its active flag.
     * An empty list writes an empty string.
     */
    private void saveToSharePreference(List<Device> devices) {
        List<Device> pairDevices = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            if (i != 0) {
                boolean flag = true;
                for (int j = 0; j < pairDevices.size(); j++) {
                    if (devices.get(i).getDevice_id().equals(pairDevices.get(j).getDevice_id())) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    pairDevices.add(devices.get(i));
                }
            } else {
                pairDevices.add(devices.get(i));
            }
        }

        String str = "";
        for (Device device : pairDevices) {
            String s = device.getDevice_id() + "," +
                    device.getDevice_model() + "," + device.isActive() + ";";
            str += s;
        }
        mPreference.savePairedDeviceList(str);

    }


    /**
     * Asks DeviceModel to delete the bound device; the result goes to a plain DefaultSubscriber
     * with nothing overridden.
     */
    public void deleteDeviceBeforeUser(Device device) {
        DeviceModel.getInstance().deleteDeviceBinded(device, new DefaultSubscriber<>());
    }

    /**
     * Handles connect-status broadcasts from the Bluetooth service and adapter on/off changes;
     * registered without a handler, it runs on the main thread, so it updates views directly.
     */
    class Receiver extends BroadcastReceiver {
        Context mContext;

        public Receiver(Context c) {
            mContext = c;
        }

        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            // Each call adds a separate registration of this same receiver for one action.
            mContext.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "[waveAddDevice]onReceive:" + intent);
            try {
                String action = intent.getAction();
                if (action.equals(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
                    int status = intent.getIntExtra("extra.connect.status", -1);
                    LogUtil.i(TAG, "status:"+status);
                    switch (status) {
                        // -1 (no extra) and 0 end the attempt. connectFail itself broadcasts
                        // status 0, but that echo is delivered only after this onReceive returns,
                        // when mHaveConnecting is already false, so it is ignored.
                        case -1:
                        case 0:
                            if (mHaveConnecting) {
                                connectFail();
                                mHaveConnecting = false;
                                mScanIntent = null;
                            }
                            break;
                        // Retry path: with RETRY_MAX at 2, counts 0 and 1 resend mScanIntent (the
                        // count becomes 1, then 2), and the third status 1 fails the attempt.
                        case 1:
                            if (mHaveConnecting) {
                                if (mConnectCount < RETRY_MAX && (mScanIntent != null || mBluetoothDevice != null)) {
                                    mConnectCount++;
                                    if (mScanIntent != null) {
                                        sendBroadcast(mScanIntent);
                                    }
                                } else {
                                    connectFail();
                                    mHaveConnecting = false;
                                    mScanIntent = null;
                                    mBluetoothDevice = null;
                                }
                            }
                            break;
                        // The status logged as connected first adds the current band to the saved
                        // paired list, even if this screen has no attempt running. Only for an
                        // attempt in progress does it change the status text, bind when a network
                        // is available and move on.
                        case 12:
                            LogUtil.i(TAG, "yxy BluetoothState.CONNECT_STATE_CONNECTED mCurrentDevice=" + mCurrentDevice);
                            // save pair device list data to share preference
                            if (mCurrentDevice != null && !TextUtil.isEmpty(mCurrentDevice.getDevice_id())) {
                                List<Device> mPairDeviceList = getDevicesFromSharePreference();
                                mPairDeviceList.add(mCurrentDevice);
                                saveToSharePreference(mPairDeviceList);
                            }
                            LogUtil.i(TAG, "device:"+mPreference.getPairedDeviceList());
                            if (mHaveConnecting) {
                                // The text view belongs to the tapped row and is null if none was
                                // tapped; mHaveBleConnected is set only when it exists.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mDeviceStateTextView != null) {
                                            mHaveBleConnected = true;
                                            mDeviceStateText = getString(R.string.smartband_pair_connect_guide_tip1);
                                            mDeviceStateTextView.setText(mDeviceStateText);
                                        }

                                    }
                                });
                                mHaveConnecting = false;
                                mScanIntent = null;
                                // Without a network, binding is skipped, but goToNewComer still
                                // runs and finishes this screen.
                                if (mCurrentDevice != null) {
                                    if (NetworkUtil.checkNetworkConnection(PairActivity.this)) {
                                        goBindDevice(mCurrentDevice);
                                    }
                                    goToNewComer();
                                } else {
                                    if (isFirstInstall) {
                                        Intent intentMain = new Intent(PairActivity.this, MainActivity.class);
                                        startActivity(intentMain);
                                    }
                                    finish();
                                }
                            }
                            break;
                        // Status 17 shows the connecting text and asks the server whether
                        // mCurrentDevice is registered; checkDeviceInfo may restart the connection
                        // with auto-bind on.
                        case 17:
                            mDeviceStateText = getString(R.string.str_bluetooth_connecting);
                            mDeviceStateTextView.setText(mDeviceStateText);

                            checkDeviceInfo(mCurrentDevice);
                            break;
                    }

                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    LogUtil.i(TAG, "yxy action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)");

                    // Only the settled ON and OFF states act here; the turning-on and turning-off
                    // states are ignored.
                    if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF
                            || BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
                        // When the switch disagrees with the adapter, it is refreshed at once
                        // after Bluetooth turns on and 2 s after it turns off; otherwise it is
                        // refreshed at once.
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled() != mBluetoothSwitch.isChecked()) {
                            int delay = 0;
                            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                                delay = DELAY;
                            }
                            viewhandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateSwitch();
                                }
                            }, delay);
                        } else {
                            viewhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateSwitch();
                                }
                            });

                        }

                        // After Bluetooth comes on, a new scan starts 2 s later unless onDestroy
                        // has already cleared mHandle.
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            viewhandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mHandle != null) {
                                        startScan();
                                    }
                                }
                            }, DELAY);
                        }
                    }
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int rssi = intent.getIntExtra(BluetoothDevice.EXTRA_RSSI, 0);
                    onScan(device, rssi, null);
                    LogUtil.i(TAG, "ACTION_FOUND " + device + " " + device.getType());
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {

                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                }

            } catch (NullPointerException e) {
                // A NullPointerException anywhere above, such as from an intent with no action, is
                // logged and the broadcast is dropped.
                LogUtil.w(TAG, "", e);
            }

        }
    }

    /**
     * Asks the server whether the band id is registered. If it belongs to another account, the
     * attempt fails with a toast. If it is unregistered or belongs to this account, it becomes
     * current, the connection restarts with auto-bind on and CloudURL points at it. A request
     * error also fails the attempt.
     */
    private void checkDeviceInfo(final Device device) {
        DeviceModel.getInstance().checkDeviceIsExist(device.getDevice_id(), new DefaultSubscriber<HaveRegisterEntity>() {
            @Override
            public void onNext(HaveRegisterEntity haveRegisterEntity) {
                super.onNext(haveRegisterEntity);
                if (haveRegisterEntity.isRegistered() && !haveRegisterEntity.isme()) {
                    connectFail();
                    mHaveConnecting = false;
                    mScanIntent = null;
                    Toast.makeText(PairActivity.this, getString(R.string.this_band_is_already_binded), 0).show();
                    LogUtil.d(TAG, "isRegistered-------!!isme");
                } else if (!haveRegisterEntity.isRegistered()) {
                    mCurrentDevice = device;
                    goConnectBle(device, true);
                    CloudURL.changeCurrentDeviceID(PairActivity.this, device, false);
                    LogUtil.d(TAG, "!!isRegistered-------!!isme");
                } else if (haveRegisterEntity.isRegistered() && haveRegisterEntity.isme()) {
                    mCurrentDevice = device;
                    CloudURL.changeCurrentDeviceID(PairActivity.this, device, false);
                    goConnectBle(device, true);
                    LogUtil.d(TAG, "isRegistered-------isme");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                connectFail();
                mHaveConnecting = false;
                mScanIntent = null;
                Toast.makeText(PairActivity.this, getString(R.string.bind_fail), 0).show();
            }
        });
    }

    /**
     * The band chosen by the last tap or confirmed by checkDeviceInfo; status broadcasts read it
     * to save, check or bind the band.
     */
    private Device mCurrentDevice;


    /**
     * Marks the device active and registers it with the server. On a response, it becomes the
     * cloud's current device, and when error_id is 0 a write-token broadcast goes out. After the
     * request completes, the device is fetched again and both sync services start. The caller does
     * not wait for these callbacks before moving on through goToNewComer.
     */
    private void goBindDevice(final Device device) {

        device.setActive(true);

        DeviceModel.getInstance().addDevice(device, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus netStatus) {
                super.onNext(netStatus);
                CloudURL.changeCurrentDeviceID(PairActivity.this, device, false);
                LogUtil.d(TAG, netStatus.toString());
                if(netStatus.getError_id() == 0){
                    Intent writeTokenIntent = new Intent(Constants.INTENT_ACTION_WRITE_TOKEN);
                    sendBroadcast(writeTokenIntent);
                }
                
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtil.d(TAG, e.getMessage());
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                DeviceModel.getInstance().getDevice(device, new DefaultSubscriber<Device>(){
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        ServiceDataSyncService.startActionLogin(PairActivity.this);
                        CloudDataSyncService.startActionLogin(PairActivity.this);
                    }
                });
            }
        });


    }

    /**
     * Broadcasts the new-comer badge command, then continues the sign-up flow in DailyGoalActivity
     * or opens MainActivity on first install, and finishes this screen in every case.
     */
    private void goToNewComer() {
        Intent finalizeIntent = new Intent("achievement_badg_command");
        finalizeIntent.putExtra(Statics.BADGE_NAME, "action_new_commer");
        LogUtil.d(TAG, "BADGE_NAME=action_new_commer");
        sendBroadcast(finalizeIntent);

        if (isSignUpInterface) {
            Intent intent = new Intent(this, DailyGoalActivity.class);
            intent.putExtra(ProfileActivity.signInterface, true);
            // Clearing the flag before starting the next screen keeps the sign-up route from being
            // taken twice by this instance.
            isSignUpInterface = false;
            startActivity(intent);
            finish();
        } else {
            if(isFirstInstall){
                Intent intentMain = new Intent(this, MainActivity.class);
                startActivity(intentMain);
            }
            finish();
        }
    }

    private boolean isSignUpInterface = false;
    private boolean isFirstInstall = false;

    /**
     * Shows the failure text on the tapped row, broadcasts command 7, clears the bound flag that
     * goConnectBle set, and rebroadcasts status 0 for other listeners. Callers clear
     * mHaveConnecting and mScanIntent afterwards.
     */
    private void connectFail() {
        LogUtil.i(TAG, "==>connectFail");
        mDeviceStateText = getString(R.string.bt_connection_fail);
        mDeviceStateTextView.setText(mDeviceStateText);
        Intent finalizeIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        finalizeIntent.putExtra("extra.connect.command", 7);
        sendBroadcast(finalizeIntent);
        SyncSettingsDataPreference.getInstance(this).setDeviceBind(false);
        Intent connectFailIt = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        connectFailIt.putExtra("extra.connect.status", 0);
        sendBroadcast(connectFailIt);
    }

    /**
     * Clears all scan results and connection flags first, so it also drops the list from a
     * previous cycle. If the switch is off it stops there. Otherwise it arms the 3-minute timeout,
     * sends BleScannerManager its stop action, and runs the first start directly on the calling
     * thread.
     */
    private void startScan() {
        LogUtil.v(TAG, "[waveAddDevice] ==>startScan");
        LogUtil.i(TAG, "yxy clear()+++");
        synchronized(mLock) {
            mDeviceList.clear();
            mPosition = -1;
            mWaveDeviceList.clear();
        }

        mHaveBleConnected = false;
        mHaveReceiveScanResult = false;
        mHaveConnecting = false;

        if (!mBluetoothSwitch.isChecked()) {
            LogUtil.v(TAG, "[waveAddDevice] mBluetoothSwitch.isChecked() is false");
            return;
        }
        // The adapter is notified on the UI thread because startScan can also run from
        // ViewHandler's posted runnables.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                (((SimpleAdapter) mDeviceListView.getAdapter())).notifyDataSetChanged();
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });


        // Removing first keeps a single timeout pending, so each startScan restarts the 3-minute
        // window.
        mHandle.removeCallbacks(mStopAllRunnable);
        mHandle.postDelayed(mStopAllRunnable, TIME_OUT);

        startStopScanService();

        mStartRunnable.run();
    }

    /**
     * Synchronized on the activity. It cancels classic discovery if running and stops the LE scan
     * with the current callback, then drops the callback so isScaning turns false and the next
     * startLeScan creates a new one. Exceptions are logged, not thrown.
     */
    private synchronized void stopLeScan() {
        LogUtil.d(TAG, "[MSG] stopLeScan");
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if(adapter.isDiscovering()){
                adapter.cancelDiscovery();
                LogUtil.d(TAG, "cancelDiscovery");
            }
            if (mLEScanCallback != null) {
                BluetoothAdapter.getDefaultAdapter().stopLeScan(mLEScanCallback);
                LogUtil.d(TAG, "stopLeScan");
                mLEScanCallback = null;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * Counters used only in log messages; being static, they keep counting across instances.
     */
    private static int i = 0;
    private static int j = 0;

    /**
     * Handles a classic discovery result. It ignores bands already saved as paired, readings below
     * MINI_RSSI, and new devices of type 2 (BluetoothDevice.DEVICE_TYPE_LE) whose name isMovebond
     * rejects. Other new devices are added and a refresh queued; a known address just takes the
     * new RSSI and a fresh timestamp.
     */
    private synchronized void onScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        List<Device> list = getDevicesFromSharePreference();
        // A device whose address equals a saved id, compared case-sensitively, is never listed.
        if (device != null && list.size() > 0) {
            for (Device dev : list) {
                if (dev.getDevice_id().equals(device.getAddress())) {
                    return;
                }
            }
        }
        try {
            LogUtil.i(TAG, "onScan" + " yxy j = " + j++);
            if (rssi < MINI_RSSI) {
                LogUtil.i(TAG, "yxy MINI_RSSI++++");
                return;
            }

            if (mWaveDeviceList.size() == 0) {
                String deviceName = device.getName();
                if(!BleCmdServiceManager.isMovebond(deviceName) && device.getType() == 2){
                    return;
                }
                LogUtil.v(TAG, "len = 0" + " yxy i = " + i++);
                synchronized (mLock) {
                    mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                    viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                }
            } else {
                LogUtil.v(TAG, "yxy ++++");
                boolean isSame = false;
                synchronized (mLock) {
                    for (WaveDevice dev : mWaveDeviceList) {
                        LogUtil.v(TAG, "yxy ------");
                        // Addresses are matched ignoring case here, unlike the saved-list check
                        // above.
                        if (dev.getDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                            LogUtil.i(TAG, "yxy isSame true Name = " + dev.getDevice().getName());
                            dev.update(dev.getDevice().getName(), rssi, false);
                            isSame = true;
                            break;
                        }
                    }
                }
                if (!isSame) {
                    String deviceName = device.getName();
                    if(!BleCmdServiceManager.isMovebond(deviceName) && device.getType() == 2){
                        return;
                    }
                    LogUtil.v(TAG, "yxy i = " + i++);
                    synchronized (mLock) {
                        mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                        viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }

    }

    /**
     * True from startLeScan until stopLeScan, including the 2 s before the LE scan really starts.
     */
    private boolean isScaning() {
        return mLEScanCallback != null;
    }

    /**
     * Under mLock, and only when no connection is in progress, sorts by RSSI, rebuilds the row
     * maps and redraws. A device unseen for over 60 s is hidden while a scan is active, but shown
     * again in the pause between scans, when isScaning is false.
     */
    private void updateListview() {
        synchronized (mLock) {
            LogUtil.d(TAG, "updateListview " + mHaveConnecting);
            if (!mHaveConnecting) {
                Collections.sort(mWaveDeviceList);
                mDeviceList.clear();
                // The tapped-row index is dropped because rows may now sit at different positions.
                mPosition = -1;
                for (WaveDevice waveDevice : mWaveDeviceList) {
                    boolean show = true;
                    if (waveDevice.isGone()) {
                        if (isScaning()) {
                            show = false;
                        }
                    }
                    if (show) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(Keys[NameIndex], waveDevice.mDeviceName);
                        map.put(Keys[AddressIndex], waveDevice.mDeviceAddress);
                        LogUtil.v(TAG, "name:" + waveDevice.mDeviceName +
                                " address:" + waveDevice.mDeviceAddress +
                                " rssi:" + waveDevice.mRssi +
                                " type:" + waveDevice.getDevice().getType());
                        mDeviceList.add(map);
                    } else {
                        LogUtil.i(TAG, "name:" + waveDevice.mDeviceName +
                                " address:" + waveDevice.mDeviceAddress +
                                " rssi:" + waveDevice.mRssi +
                                " type:" + waveDevice.getDevice().getType() +
                                " is not show ;" + isScaning() + " " + waveDevice.isGone());
                    }
                }
                (((SimpleAdapter) mDeviceListView.getAdapter())).notifyDataSetChanged();
            }
        }
    }

    /***
     * Refreshes the device list and schedules the next refresh.
     */
    class ViewHandler extends Handler {
        /**
         * Each LISTVIEW_CHANGE drops copies already queued, rebuilds the list and schedules itself
         * again 10 s later. So the first message starts a refresh loop that ends when the activity
         * is finishing or destroyed, or when initConnecting removes it; scan results arriving
         * together collapse into one rebuild.
         */
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed() || isFinishing()) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case LISTVIEW_CHANGE:
                    removeMessages(LISTVIEW_CHANGE);
                    updateListview();
                    sendEmptyMessageDelayed(LISTVIEW_CHANGE, SCAN_INTERVAL);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing after onDestroy has cleared viewhandler.
     */
    private void viewHandlerSendMessageUpdateListView(int listview_change) {
        if (viewhandler != null) {
            LogUtil.d(TAG, "go to update listView");
            viewhandler.sendEmptyMessage(listview_change);
        }
    }

    /***
     * listview's structure
     */
    private class WaveDevice implements Comparable<WaveDevice> {
        private BluetoothDevice mDevice;
        final String mDeviceAddress;
        String mDeviceName;
        int mRssi;
        long updateTime;
        /**
         * A device not updated for longer than this counts as gone.
         */
        final int GONE_TIME = 60 * 1000;

        WaveDevice(BluetoothDevice device, String name, String address, int rssi) {
            mDevice = device;
            mDeviceAddress = address;
            mDeviceName = name;
            mRssi = rssi;
            updateTime = System.currentTimeMillis();
        }

        public BluetoothDevice getDevice() {
            return mDevice;
        }

        /**
         * Passing isGone as true sets updateTime to 0, which makes isGone report true at once; the
         * callers shown always pass false, which refreshes the timestamp.
         */
        public void update(String name, int rssi, boolean isGone) {
            mDeviceName = name;
            mRssi = rssi;
            if (!isGone) {
                updateTime = System.currentTimeMillis();
            } else {
                updateTime = 0;
            }
        }

        /**
         * Example: last seen at time t; at t + 61 s the difference of 61000 ms exceeds 60000, so
         * the device counts as gone.
         */
        public boolean isGone() {
            return GONE_TIME < System.currentTimeMillis() - updateTime;
        }

        @Override
        public int compareTo(@NonNull WaveDevice another) {
            // Descending by RSSI: for this at -50 and another at -70 the result is -70 - (-50) =
            // -20, so the -50 device sorts first.
            return another.mRssi - mRssi;
        }
    }

    /**
     * Adds click handling and the status/address swap on top of SimpleAdapter's binding of name
     * and address.
     */
    class DeviceSimpleAdapter extends SimpleAdapter {

        private RelativeLayout mLinearLayoutInfo;
        private boolean isPairList = false;


        public DeviceSimpleAdapter(Context context,
                                   List<? extends Map<String, ?>> data, int resource,
                                   String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            mLinearLayoutInfo = (RelativeLayout) view.findViewById(R.id.device_info_layout);


            // A new listener is set on every bind, so the captured position always matches the row
            // currently drawn.
            mLinearLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(TAG, "onclick to connect device----->");

                    if (!mHaveConnecting) {
                        mPosition = position;
                        mDeviceStateText = getString(R.string.str_bluetooth_connecting);
                        mDeviceStateTextView = (TextView) v.findViewById(R.id.add_device_status);
                        mDeviceStateTextView.setText(mDeviceStateText);
                        // Address and name come from the row data, not from the views.
                        startConnectClick(v,
                                mDeviceList.get(position).get(Keys[AddressIndex]),
                                (String) mDeviceList.get(position).get(Keys[NameIndex])
                        );
                        // From now on, onBackPressed sends the cancel command.
                        isDoNothing = false;
                    }

                }
            });
            TextView nameTextView = (TextView) view.findViewById(R.id.add_device_status);
            TextView addressTextView = (TextView) view.findViewById(R.id.add_device_address);
            // Only the tapped row shows the status text instead of its address; with mPosition at
            // -1 every row shows its address.
            if (mPosition == position) {
                nameTextView.setVisibility(View.VISIBLE);
                addressTextView.setVisibility(View.GONE);
                nameTextView.setText(mDeviceStateText);
            } else {
                addressTextView.setVisibility(View.VISIBLE);
                nameTextView.setVisibility(View.GONE);
            }

            if (isPairList) {
                LinearLayout linearLayoutSetting = (LinearLayout) view.findViewById(R.id.device_setting_layout);
                linearLayoutSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                linearLayoutSetting.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    /**
     * Handles LE scan results. It skips bands already saved as paired and readings below
     * MINI_RSSI, and adds new devices only when isMovebond accepts the name. For a known address,
     * it keeps the old RSSI unless the new reading differs by 10 or more.
     */
    class LeScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public synchronized void onLeScan(final BluetoothDevice device,
                                          final int rssi,
                                          final byte[] scanRecord) {
            List<Device> list = getDevicesFromSharePreference();
            if (device != null && list.size() > 0) {
                for (Device dev : list) {
                    if (dev.getDevice_id().equals(device.getAddress())) {
                        return;
                    }
                }
            }

            try {
                if (rssi >= MINI_RSSI) {
                    // The empty-list case only skips the address search; in both branches the name
                    // test applies to new devices alone.
                    if (mWaveDeviceList.size() == 0) {
                        String deviceName = device.getName();
                        if (BleCmdServiceManager.isMovebond(deviceName)) {
                            LogUtil.v(TAG, "len = 0" + " yxy i = " + i++);
                            synchronized (mLock) {
                                mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                                viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                            }
                        }
                    } else {
                        LogUtil.v(TAG, "yxy ++++");
                        boolean isSame = false;
                        synchronized (mLock) {
                            for (WaveDevice dev : mWaveDeviceList) {
                                LogUtil.v(TAG, "yxy ------");
                                if (dev.getDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                                    // Smoothing example: a stored -60 with a new -65 differs by 5
                                    // and keeps -60; a new -75 differs by 15 and replaces it.
                                    int new_rssi = Math.abs(dev.mRssi - rssi) < 10 ? dev.mRssi : rssi;
                                    dev.update(dev.getDevice().getName(), new_rssi, false);
                                    isSame = true;
                                    break;
                                }
                            }
                        }
                        if (!isSame) {
                            String deviceName = device.getName();
                            if (BleCmdServiceManager.isMovebond(deviceName)) {
                                LogUtil.v(TAG, "yxy i = " + i++);
                                synchronized (mLock) {
                                    mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                                    viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                                }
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
     * Cleared on each resume unless returning through reload; initConnecting sets mDeviceName from
     * the tapped row.
     */
    private String mDeviceAddress = null;
    private String mDeviceName = null;

    /**
     * Syncs the switch with the adapter only in the settled ON or OFF states, and retries every 3
     * s while the adapter is between states. The switch is checked only if Bluetooth is on and
     * enable is still true.
     */
    private void updateSwitch() {
        LogUtil.d(TAG, "updateSwitch");
        if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF
                || BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
            mBluetoothSwitch.setChecked(enable && BluetoothAdapter.getDefaultAdapter().isEnabled());
            if (!mBluetoothSwitch.isChecked()) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            // On a user toggle, the listener disables the switch and detaches itself, and the
            // refresh 3 s later reattaches it, so repeated taps cannot queue more enable or
            // disable calls.
            mBluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mBluetoothSwitch.setClickable(false);
                    mBluetoothSwitch.setOnCheckedChangeListener(null);
                    if (isChecked) {
                        turnOn();
                    } else {
                        turnOFF();
                    }
                    updateSwitchDelay();
                }
            });
            mBluetoothSwitch.setClickable(true);
        } else {
            updateSwitchDelay();
        }
    }

    /**
     * mHandle is checked only as a sign that onDestroy has not run; the refresh itself is posted
     * on viewhandler.
     */
    private void updateSwitchDelay() {
        if (mHandle != null) {
            viewhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSwitch();
                }
            }, 3000);
        }
    }

    /**
     * Stops scanning, disables the adapter, and empties and hides the list; the
     * ACTION_STATE_CHANGED handler later resyncs the switch.
     */
    private void turnOFF() {
        LogUtil.d(TAG, "turnOFF");
        stopLeScan();
        BluetoothAdapter.getDefaultAdapter().disable();

        mProgressBar.setVisibility(View.INVISIBLE);

        mDeviceListView.setVisibility(View.INVISIBLE);
        mHaveReceiveScanResult = false;
        synchronized (mLock) {
            mDeviceList.clear();
            mPosition = -1;
            mWaveDeviceList.clear();
        }
        (((SimpleAdapter) mDeviceListView.getAdapter())).notifyDataSetChanged();
    }

    /**
     * Requests that the adapter be enabled and shows the list; scanning restarts from the
     * ACTION_STATE_CHANGED handler once the adapter reports ON.
     */
    private void turnOn() {
        LogUtil.v(TAG, "turnOn");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        mDeviceListView.setVisibility(View.VISIBLE);
    }


    /***
     * start and stop the scan by handle
     */

    private SyncSettingsDataPreference mPreference;
    private Receiver mReceiver;

    /**
     * Non-null from startLeScan until stopLeScan; isScaning and stopLeScan rely on that.
     */
    private BluetoothAdapter.LeScanCallback mLEScanCallback;

    /**
     * A single instance of each runnable is kept so removeCallbacks can find and cancel the copies
     * posted earlier.
     */
    private stopRunnable mStopRunnable = new stopRunnable();
    private startRunnable mStartRunnable = new startRunnable();
    private stopAllRunnable mStopAllRunnable = new stopAllRunnable();

    /**
     * Opens a scan window and schedules its end 10 s later; while Bluetooth is off it does
     * nothing, which also ends the loop until startScan runs again.
     */
    private class startRunnable implements Runnable {
        @Override
        public void run() {
            if (mHandle != null) {
                LogUtil.d(TAG, "yxy this is startRunnable");
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    startLeScan();
                    mHandle.postDelayed(mStopRunnable, SCAN_INTERVAL);
                }
            }
        }
    }

    /**
     * Closes the window and restarts after SCAN_DELAY / 2 = 1 s. Timeline from a start at 0 s: the
     * LE scan runs from 2 s, stops at 10 s, the next start comes at 11 s and the next scan at 13
     * s.
     */
    private class stopRunnable implements Runnable {
        @Override
        public void run() {
            if (mHandle != null) {
                LogUtil.v(TAG, "yxy this is stopRunnable");
                stopLeScan();
                mHandle.postDelayed(mStartRunnable, SCAN_DELAY / 2);
            }
        }
    }

    /***
     * stop
     */
    private class stopAllRunnable implements Runnable {
        @Override
        public void run() {
            // Pending start and stop runnables are removed so the loop cannot restart itself;
            // after onDestroy, mHandle is null and only the scan is stopped.
            if (mHandle != null) {
                mHandle.removeCallbacks(mStartRunnable);
                mHandle.removeCallbacks(mStopRunnable);
            }
            stopLeScan();
            LogUtil.i(TAG, "yxy this is StopAllRunnable");
        }
    }

    /***
     * start
     */
    private void startLeScan() {
        LogUtil.d(TAG, "[MSG] reLEScan");
        // Command 7 is broadcast at the start of every scan window.
        Intent finalizeIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        finalizeIntent.putExtra("extra.connect.command", 7);
        sendBroadcast(finalizeIntent);
        try {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                // Stopping first drops the previous callback, so a fresh LeScanCallback is created
                // below for every window.
                stopLeScan();
                firstUpdateList = true;
                lastUpdateListTime = 0;
                currentUpdateListTime = 0;
                firstUpdateListTime = 0;
                if (mLEScanCallback == null) {
                    mLEScanCallback = new LeScanCallback();
                }
                // The real scan starts SCAN_DELAY later on the handler thread, using whichever
                // callback is current at that moment.
                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "go to scan ble------------->");
                        BluetoothAdapter.getDefaultAdapter().startLeScan(mLEScanCallback);
                    }
                }, SCAN_DELAY);
            }
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "", e);
        }
    }
    private boolean firstUpdateList = true;


    /**
     * Starts BleScannerManager with its stop-scan action; startScan calls this before each new
     * scan cycle.
     */
    private void startStopScanService() {
        LogUtil.i(TAG, "startStopScanService start");
        Intent intent = new Intent(this, BleScannerManager.class);
        intent.setAction(BleScannerManager.ACTION_TO_STOP_SCAN_DEVICE);
        startService(intent);
    }


    @Override
    public void onBackPressed() {
        // Once a row has been tapped, leaving first sends cancel command 1; the scan is stopped in
        // every case.
        if (!isDoNothing) {
            handleCancel();
        }
        stopLeScan();
        super.onBackPressed();
        LogUtil.d(TAG, "onBackPressed");
    }

    /**
     * Nulling mScanIntent cancels the connect broadcast still waiting in goConnectBle's 2 s delay
     * and stops any resend on status 1.
     */
    private void handleCancel() {
        mScanIntent = null;
        Intent finalizeIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        finalizeIntent.putExtra("extra.connect.command", 1);
        sendBroadcast(finalizeIntent);
    }
}
