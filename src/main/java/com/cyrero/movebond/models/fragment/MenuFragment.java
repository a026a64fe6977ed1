package com.cyrero.movebond.models.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BleCmdService;
import com.cyrero.movebond.ble.BleCmdServiceManager;
import com.cyrero.movebond.ble.BleScannerManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.CoreService;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.ActInfoModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.SleepInfoModel;
import com.cyrero.movebond.data.uiEntity.ActInfo;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.SleepInfo;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.processSync.CloudDataSyncService;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.CommonUtil;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.SystemUtil;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "MenuFragment";
    /**
     * Reset to false at the start of each delete in hundleUnbindDevice and set true by
     * clearBindInfo, so repeated delete_success broadcasts for the same delete run
     * doDeleteActivityDatas only once.
     */
    private boolean isDeleteSuccess = false;
    /**
     * Wall-clock time of the last accepted paired-row tap; a tap counts only if more than 5000 ms
     * have passed. Example: last accepted at 10000, tap at 14000 gives 4000, which is not above
     * 5000, so the tap does nothing.
     */
    public long mLastConnectTime = 0;

    /**
     * This same list instance is handed to PairedAdapter, so it is refilled with clear and addAll
     * rather than replaced; assigning a new list would leave the adapter drawing the old one.
     */
    private List<Device> mPairDeviceList;
    private PairedAdapter mPairedAdapter;
    private ListView mPairedListView;
    private Device mCurrentDevice;
    private Device mDeleteDevice;//判断是否要删除的设备
    private LinearLayout mLLMyDevices;
    private Button mRefresh;
    private ProgressBar mProgrssBar;
    /**
     * Static, so the value outlives this fragment instance. True after a paired-row tap and false
     * after an available-row tap; the receiver uses it to pick the paired or the available branch
     * when a connect succeeds or fails.
     */
    private static boolean isConnectPairDevice = true;

    public boolean isConnectPairDevice() {
        return isConnectPairDevice;
    }

    public void setConnectPairDevice(boolean connectPairDevice) {
        isConnectPairDevice = connectPairDevice;
    }

    private final int DELAY = 2000;
    private final int SCAN_DELAY = 2000;
    /**
     * Length of one LE scan window in ms: startRunnable schedules stopRunnable this long after
     * starting the scan.
     */
    private final int SCAN_INTERVAL = 12000;
    /**
     * Delay in ms after which startScan's stopAllRunnable cancels the start and stop runnables and
     * stops the scan, as a second stop after the 12000 ms scan window.
     */
    private final int TIME_OUT = 25000;
    /**
     * Sent as the scan-time extra of every connect command built here, both in goConnectBle and in
     * toActiveDevice.
     */
    private final int CONNECT_TIME = 90000;

    /**
     * Counts resends of mScanIntent after a status-1 broadcast; goConnectBle resets it to 0 for
     * each new connect attempt.
     */
    private int mConnectCount = 0;
    /**
     * With a limit of 2, status 1 while connecting resends the connect intent when the count is 0
     * and when it is 1; at count 2 the receiver calls connectFail instead.
     */
    private final int RETRY_MAX = 2;
    /**
     * Scan results with rssi below this are dropped before any list work: -95 is discarded, -90 is
     * kept because the test is strictly less than.
     */
    private int MINI_RSSI = -90;
    private ListView mDeviceListView;
    private Switch mBluetoothSwitch;
    private ProgressBar mProgressBar;
    private TextView mDeviceAddressTextView;
    private ProgressDialog mProgressDialog;
    private CustomDialog customDialog;
    private TextView mDeviceStateTextView;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private DeviceSimpleAdapter mDeviceSimpleAdapter;
    /**
     * Shared with DeviceSimpleAdapter as the same instance; updateListview, startScan and turnOFF
     * rebuild it in place, and mPosition indexes into it.
     */
    private List<Device> mDeviceList;
    /**
     * Raw scan results with address, name, rssi and last-seen time; guarded by mLock because the
     * scan callbacks add to it while updateListview sorts and reads it.
     */
    private List<WaveDevice> mWaveDeviceList;
    /**
     * Set true by goConnectBle and cleared on success, failure, or a new scan. While true,
     * updateListview leaves mDeviceList alone so the row being connected keeps its index.
     */
    private boolean mHaveConnecting = false;//是否正在连接
    /**
     * Index in mDeviceList of the row tapped to connect, or -1 for none. Reset whenever
     * mDeviceList is cleared or rebuilt because old indices no longer point at the same device.
     */
    private int mPosition = -1;
    private int mCurrentDeletePosition;
    /**
     * Empty unless a band is connected and the device being deleted is not the tracker's address;
     * doBleUnbind sends the unbind command only when this is blank, otherwise it reports success
     * directly.
     */
    private String currentDeleteDeviceId = "";
    private int mCurrentConnectPosition;

    /**
     * After a delete starts, the progress and confirm dialogs are closed this many ms later even
     * if no result has arrived.
     */
    int deleteTimeout = 10000;

    /**
     * Main-looper handler created in initDatas and set to null in onDestroy; runnables and delayed
     * blocks test it for null to skip work once the fragment is gone.
     */
    private Handler mHandle;


    /**
     * LISTVIEW_CHANGE is handled by viewhandler; the other codes below are sent to mHandle, whose
     * switch handles scan timeout, UI refresh, rename and binding-flag reset.
     */
    private static final int LISTVIEW_CHANGE = 1;
    private static final int HANDLER_WHAT_CONNECT_CANCEL_TIMEOUT = 100;

    private static final int HANDLER_WHAT_SCAN_TIMEOUT = 102;
    private static final int HANDLER_WHAT_NOTIFYUI = 104;
    private static final int HANDLER_WHAT_CANCEL_IS_BINGING = 106;
    private static final int HANDLER_WHAT_RENAME_CURRENT_DEVICENAME = 108;

    /**
     * Written only by onOpenMenu and onCloseMenu; the receiver reads it to decide whether turning
     * Bluetooth on should start a scan.
     */
    public static boolean mCurrentFragmentIsShow = false;//当前侧滑菜单是否展现

    /**
     * Pending connect command. Non-null means a connect started by goConnectBle can still be
     * resent on status 1; the delayed send in goConnectBle checks it, so setting it to null drops
     * a send that has not fired yet.
     */
    private Intent mScanIntent;
    /**
     * Set false when checkBluetooth finds state -2; updateSwitch ANDs it in, which keeps the
     * Bluetooth switch unchecked.
     */
    private boolean enable = true;
    /**
     * Guards mWaveDeviceList, and where used also mDeviceList and mPosition, between scan
     * callbacks and the list rebuild.
     */
    private Object mLock = new Object();

    /**
     * Non-null exactly while an LE scan started by startLeScan is active; stopLeScan sets it to
     * null, which is what isScaning reports.
     */
    private BluetoothAdapter.LeScanCallback mLEScanCallback;
    private BluetoothDevice mBluetoothDevice;

    /**
     * Holds the GPS prompt so checkGPSisON can cancel a showing one before deciding whether to
     * show another.
     */
    private CustomDialog mAlertDialog;
    /**
     * Status text shown in the available-list row whose address equals the bound MAC; set to
     * connecting, not-connected or failure text by the connect paths.
     */
    private String mDeviceStateText = "";

    private SyncSettingsDataPreference mPreference;

    /**
     * The three runnables are single instances so removeCallbacks can cancel them: start begins a
     * scan and schedules stop, stop ends the scan and restores the refresh button, stopAll cancels
     * both and stops the scan.
     */
    private stopRunnable mStopRunnable = new stopRunnable();
    private startRunnable mStartRunnable = new startRunnable();
    private stopAllRunnable mStopAllRunnable = new stopAllRunnable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        // Setting a click listener makes the root view clickable, so taps on empty parts of the
        // menu are taken by this view; the listener itself only logs.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.i("onclick", "onClick------------p");
            }
        });
        mPreference = SyncSettingsDataPreference.getInstance(getActivity());
        mPairedListView =  (ListView) view.findViewById(R.id.paired_listview);
        mPairDeviceList = new ArrayList<>();

        // The adapter keeps a reference to mPairDeviceList, so later in-place changes followed by
        // notifyDataSetChanged appear in the list.
        mPairedAdapter = new PairedAdapter(getActivity(),mPairDeviceList);
        mPairedListView.setAdapter(mPairedAdapter);

        mLLMyDevices =  (LinearLayout) view.findViewById(R.id.ll_my_devices);
        mProgrssBar =  (ProgressBar) view.findViewById(R.id.add_device_connect_progressbar);
        mRefresh =  (Button) view.findViewById(R.id.btn_refresh_device);

        // Created once and reused by the delete flow; dismissDialog and doDeleteActivityDatas
        // close it.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage(getResources().getString(R.string.please_wait));

        // Works only while the adapter is enabled: resets the result counter, asks
        // BleScannerManager to stop its own scan, then starts this fragment's scan and swaps the
        // refresh button for the progress bar. mBluetoothAdapter is set by initDatas, which runs
        // before any click can arrive.
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBluetoothAdapter.isEnabled()) {
                    scanResult = 0;
                    startStopScanService();
                    startScan();
                    mRefresh.setVisibility(View.INVISIBLE);
                    mProgrssBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tapping the progress bar ends the scan: stopRunnable is posted rather than run directly
        // so stopLeScan and the scan-timeout message go through the handler queue.
        mProgrssBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandle.postDelayed(mStopRunnable, 1);
                mRefresh.setVisibility(View.VISIBLE);
                mProgrssBar.setVisibility(View.INVISIBLE);
            }
        });
        LogUtil.d(TAG, "onCreate");
        // A visitor account skips the network check, so no Wi-Fi dialog is shown without a
        // signed-in user.
        checkBluetooth();
        if (!AccountModel.getInstance().isVisitor()) {
            checkNetWork();
        }
        // initViews must come before initDatas because initDatas attaches the available-list
        // adapter to mDeviceListView found here.
        initViews(view);
        initDatas();
        // Each registerAction call registers the same receiver under its own one-action filter;
        // onDestroy's single unregisterReceiver removes all of them.
        if (mReceiver == null) {
            mReceiver = new Receiver(getActivity());
        }
        mReceiver.registerAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        mReceiver.registerAction(BluetoothState.ACTION_BLE_SCAN_RESULT);
        mReceiver.registerAction(BluetoothAdapter.ACTION_STATE_CHANGED);    // for bluetooth switch
        mReceiver.registerAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mReceiver.registerAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mReceiver.registerAction("com.cyrero.movebond.models.moveband.renameactivity.delete_success");
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtil.i(TAG, "onPause" + "  mCurrentFragmentIsShow:" + mCurrentFragmentIsShow);
    }

    /**
     * Called by the host when the menu opens. It dims the status bar on Lollipop and later with an
     * alpha of 102 out of 255, reloads the paired list from preferences, syncs it with the server,
     * checks GPS and the switch, then reconciles the bound MAC with both lists.
     */
    public void onOpenMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(Color.argb(102,0,0,0));
        }
        mCurrentFragmentIsShow = true;
        LogUtil.i(TAG, "onOpenMenu" + "  mCurrentFragmentIsShow:" + mCurrentFragmentIsShow);
        mProgressBar.setVisibility(View.GONE);
        mRefresh.setVisibility(View.VISIBLE);
        mPreference = SyncSettingsDataPreference.getInstance(getActivity());
        //加载paireddevices
        LogUtil.i(TAG, "testdevice:1--" + mPreference.getPairedDeviceList());
        // Locked on the list itself, the same monitor SyncCloudDeviceList uses when it refills
        // this list.
        synchronized (mPairDeviceList) {
            mPairDeviceList.clear();
            mPairDeviceList.addAll(getDevicesFromSharePreference());
        }
        LogUtil.i(TAG, "testdevice:2--" + mPreference.getPairedDeviceList());
        loadPairDevices();
        checkGPSisON();

        //add device
        updateSwitch();
        if (mPairedAdapter != null) {
            notifyPairedAdapter();
            CommonUtil.setListViewHeightBasedOnChildren(mPairedListView);
        }
        LogUtil.i(TAG, "mDeviceSimpleAdapter:" + mDeviceSimpleAdapter);
        if (mDeviceSimpleAdapter != null) {
            // Three cases follow. An empty or literal "null" MAC clears the available list; a MAC
            // already in the paired list also clears it; otherwise the bound device is shown
            // according to the current BLE state.
            String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
            String name = DeviceModel.getInstance().getCurrDevice().getDevice_model();
            LogUtil.i(TAG, "address:" + address);
            if(TextUtil.isEmpty(address)||"null".equals(address)){
                mDeviceList.clear();
                mDeviceSimpleAdapter.notifyDataSetChanged();
            }else {
                boolean isSame = false;
                for (Device device : mPairDeviceList) {
                    if (device.getDevice_id().equals(address)) {
                        mDeviceList.clear();
                        mDeviceSimpleAdapter.notifyDataSetChanged();
                        isSame = true;
                        break;
                    }
                }
                if (!isSame) {
                    Device dv = new Device();
                    dv.setDevice_id(address);
                    dv.setDevice_model(name);
                    LogUtil.i(TAG, "state : " + BluetoothState.getInstance().getBleState());
                    // State 12 is the value isConnected tests; in that state the bound device is
                    // added to the paired list, persisted, and the paired list is redrawn 500 ms
                    // later.
                    if (BluetoothState.getInstance().getBleState() == 12) {
                        mPairDeviceList.add(dv);
                        saveToSharePreference(mPairDeviceList);
                        mDeviceList.clear();
                        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);
                    } else {
                        // States up to 5 show the bound device as the only available row with
                        // not-connected text; state 6 shows it with connecting text; any other
                        // state leaves the available list as it was.
                        if (BluetoothState.getInstance().getBleState() <= 5) {
                            mDeviceList.clear();
                            mDeviceList.add(dv);
                            mDeviceStateText = getString(R.string.str_not_connected);
                        } else {
                            if (BluetoothState.getInstance().getBleState() == 6
                                    || BluetoothState.getInstance().getBleState() == 4){
                                mDeviceList.clear();
                                mDeviceList.add(dv);
                                mDeviceStateText = getString(R.string.str_bluetooth_connecting);
                            }
                        }
                    }
                    mDeviceSimpleAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Called by the host when the menu closes; restores a transparent status bar, clears the shown
     * flag and ends any running scan through stopRunnable, which also restores the refresh button.
     */
    public void onCloseMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
        mCurrentFragmentIsShow = false;
        LogUtil.i(TAG, "onCloseMenu" + "  mCurrentFragmentIsShow:" + mCurrentFragmentIsShow);
        mHandle.postDelayed(mStopRunnable, 1);
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.i(TAG, "onResume" + "  mCurrentFragmentIsShow:" + mCurrentFragmentIsShow);
        // Refills the shared paired list from preferences in place, then runs the same server sync
        // as onOpenMenu.
        mPairDeviceList.clear();
        mPairDeviceList.addAll(getDevicesFromSharePreference());
        loadPairDevices();

    }

    /**
     * Online, fetches the server device list and hands it to SyncCloudDeviceList; a non-empty
     * result is also written back to preferences. Offline, the current list is only redrawn and
     * its height recomputed.
     */
    private void loadPairDevices() {
        if (NetworkUtil.checkNetworkConnection(getActivity())) {
            DeviceModel.getInstance().getDeviceList(new DefaultSubscriber<List<Device>>() {

                @Override
                public void onNext(List<Device> deviecs) {
                    if (deviecs != null && deviecs.size() > 0) {
                        LogUtil.i(TAG, "deviecs.size() = " + deviecs.size());
                        super.onNext(deviecs);
                        // The server list goes in as the second argument, which
                        // SyncCloudDeviceList names mDeviceList; inside that method the name
                        // shadows the available-list field.
                        SyncCloudDeviceList(mPairDeviceList, deviecs);
                        notifyPairedAdapter();
                        CommonUtil.setListViewHeightBasedOnChildren(mPairedListView);
                        LogUtil.d(TAG, "mPairDeviceList len:" + mPairDeviceList.size());
                        saveToSharePreference(mPairDeviceList);
                    } else {
                        SyncCloudDeviceList(mPairDeviceList, deviecs);
                        notifyPairedAdapter();
                        CommonUtil.setListViewHeightBasedOnChildren(mPairedListView);
                    }
                }
            });
        } else {
            notifyPairedAdapter();
            CommonUtil.setListViewHeightBasedOnChildren(mPairedListView);
        }
    }


    /**
     * On the first sync the local bonds are replaced by the cloud bonds.
     * Otherwise bonds that exist only locally are added to the server and
     * bonds that exist only on the server are deleted from it.
     */
    private void SyncCloudDeviceList(List<Device> mPairDeviceList, List<Device> mDeviceList) {
        // Parameter names shadow the fields. Example for a later sync: local {A,B} and server
        // {B,C} adds A to the server and deletes C from it. The first pass matches with
        // Device.equals, the second with device_id. On the first sync an empty server list empties
        // the local one.
        if (SyncSettingsDataPreference.getInstance(getContext()).isFristSyncDeviceList()) {
            synchronized (mPairDeviceList) {
                mPairDeviceList.clear();
                mPairDeviceList.addAll(mDeviceList);
            }
            // The first-sync flag is cleared only after the server list has been copied in and
            // saved, so a first sync that does not reach this point runs again later.
            saveToSharePreference(mDeviceList);

            SyncSettingsDataPreference.getInstance(getContext()).setIsFristSyncDeviceList(false);

        } else {// push local-only bonds to the server
            for (Device pairDevice : mPairDeviceList) {
                boolean onlyLocal = true;
                for (Device device : mDeviceList) {
                    if (device.equals(pairDevice)) {
                        onlyLocal = false;
                    }
                }
                if (onlyLocal) {
                    // A fresh Device is sent so only id, model and a bluetooth address equal to
                    // the id go to the server, not the local active flag or status text.
                    Device d = new Device();
                    d.setDevice_id(pairDevice.getDevice_id());
                    d.setDevice_model(pairDevice.getDevice_model());
                    d.setBluetooth_address(pairDevice.getDevice_id());
                    DeviceModel.getInstance().addDevice(d, new DefaultSubscriber<NetStatus>());
                }

            }

            // cloud bonds that are not bound locally are deleted from the server
            for (Device device : mDeviceList) {
                boolean onlyCloud = true;
                for (Device pairDevice : mPairDeviceList) {
                    if (pairDevice.getDevice_id().equals(device.getDevice_id())) {
                        onlyCloud = false;
                    }
                }
                if (onlyCloud) {
                    DeviceModel.getInstance().deleteDevice(device, new DefaultSubscriber<NetStatus>());
                }
            }

        }

    }


    /**
     * Keeps the first device for each device_id, then writes each as id,model,active followed by a
     * semicolon. Example: [A/X/false, B/Y/true, A/Z/false] becomes A,X,false;B,Y,true; with the
     * second A dropped.
     */
    private void saveToSharePreference(List<Device> deviceList) {
        List<Device> tempList = new ArrayList<>();
        for (int i = 0; i < deviceList.size(); i++) {
            // The first device is added without a check because tempList is still empty; each
            // later one is compared with all kept ids.
            if (i != 0) {
                boolean isMatch = true;
                for (int j = 0; j < tempList.size(); j++) {
                    if (deviceList.get(i).getDevice_id().equals(tempList.get(j).getDevice_id())) {
                        isMatch = false;
                        break;
                    }
                }
                if (isMatch) tempList.add(deviceList.get(i));
            } else {
                tempList.add(deviceList.get(i));
            }
        }
        String addr = "";
        for (Device api : tempList) {
            String address = api.getDevice_id() + "," + api.getDevice_model()
                    + "," + api.isActive() + ";";
            addr = addr + address;
        }
        // Replaces the whole stored string, so the list passed in must be the full paired list,
        // not a change.
        mPreference.savePairedDeviceList(addr);

    }

    /**
     * Reverses saveToSharePreference: splits on semicolons, then commas, and keeps only entries
     * with exactly three fields, so a part with a comma inside is skipped. Active is true only for
     * the exact text true. An empty stored value yields an empty list, and every call builds new
     * Device objects.
     */
    private List<Device> getDevicesFromSharePreference() {
        String str = mPreference.getPairedDeviceList();
        List<Device> mList = new ArrayList<>();
        if (!TextUtil.isEmpty(str)) {
            String tmp[] = str.split(";");
            for (String s : tmp) {
                Device d = new Device();
                String tmp1[] = s.split(",");
                if (tmp1.length == 3) {
                    d.setDevice_id(tmp1[0]);
                    d.setDevice_model(tmp1[1]);
                    d.setActive(tmp1[2].equals("true"));
                    mList.add(d);
                }
            }
        }
        return mList;

    }

    /**
     * Sets the model of each paired entry whose id equals the current device's id to the new name;
     * only when something changed is the list saved and a redraw queued.
     */
    private void renameCurrentDeivce(String newname) {
        boolean isRename = false;
        for (Device dv : mPairDeviceList) {
            if (dv.getDevice_id().equals(DeviceModel.getInstance().getCurrDevice().getDevice_id())) {
                if (!dv.getDevice_model().equals(newname)) {
                    dv.setDevice_model(newname);
                    isRename = true;
                    LogUtil.i(TAG, "mCurrentDeviceName:->" + newname);
                }
            }
        }
        if (isRename) {
            saveToSharePreference(mPairDeviceList);
            mHandle.sendEmptyMessage(HANDLER_WHAT_NOTIFYUI);
        }
    }

    /**
     * Returns a new Device copying id and model of the last active entry, since the loop does not
     * stop at the first match, with active set false. With no active entry it returns a Device
     * whose fields were never set, so callers get an empty id rather than null.
     */
    private Device getActiveDevice(List<Device> devices) {

        Device dv = new Device();
        for (Device dv1 : devices) {
            if (dv1.isActive()) {
                dv.setDevice_id(dv1.getDevice_id());
                dv.setDevice_model(dv1.getDevice_model());
                dv.setActive(false);
            }
        }
        return dv;

    }

    /**
     * Moves the bound MAC to the front before redrawing. The loop starts at index 1 and swaps with
     * index 0 on a match. Example: [A,B,C] with C bound becomes [C,B,A]. Lists of size 0 or 1 are
     * only redrawn.
     */
    public void notifyPairedAdapter() {
        if (mPairDeviceList != null && mPairDeviceList.size() >= 2) {
            String address = SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac();
            for (int i = 1; i < mPairDeviceList.size(); i++) {
                if (mPairDeviceList.get(i).getDevice_id().equals(address)) {
                    Collections.swap(mPairDeviceList, 0, i);
                }
            }
        }
        mPairedAdapter.notifyDataSetChanged();
    }

    /**
     * Sends command 7 on the connect-command action; connectFail, goConnectBle and toActiveDevice
     * send the same command.
     */
    public void sendDisconnectBroadcast() {
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", 7);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Confirmation for a paired row that is the connected, bound device. With ifShowAgain true it
     * first reopens itself with the disconnect texts and false; the only caller passes false, so
     * one confirm sends command 7, clears the current device id and redraws the paired list 500 ms
     * later.
     */
    private void showUnBindBle(String msg, String leftbutton, String righbutton, final boolean ifShowAgain, final int position) {
        CustomDialog  deletgateView = new CustomDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(leftbutton, (dialog, which) -> {
                    if (ifShowAgain) {
                        showUnBindBle(
                                getResources().getString(R.string.str_ensure_disconnect_moveband),
                                getResources().getString(R.string.str_button_disconnect_moveband),
                                getResources().getString(R.string.button_cancel), false, position
                        );
                    } else {
                        sendDisconnectBroadcast();
                        Device dv = new Device();
                        dv.setDevice_id("");
                        // An empty id with the flag true is the form this fragment uses whenever
                        // it drops the current device.
                        CloudURL.changeCurrentDeviceID(getContext(),dv,true);
                        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);

                    }
                    dialog.dismiss();
                })
                .setNegativeButton(righbutton, (dialog, which) -> dialog.dismiss()).createIsBind();
        deletgateView.show();

    }

    /**
     * Same confirm flow for an available-list row whose address is the bound MAC. On confirm it
     * also removes that row at position and flips the remembered row views from status text back
     * to the address.
     */
    private void showUnBindBleAvailable(String msg, String leftbutton, String righbutton, final boolean ifShowAgain, final int position) {
        CustomDialog phoneDialog = new CustomDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(leftbutton, (dialog, which) -> {
                    if (ifShowAgain) {
                        showUnBindBleAvailable(
                                getResources().getString(R.string.str_ensure_disconnect_moveband),
                                getResources().getString(R.string.str_button_disconnect_moveband),
                                getResources().getString(R.string.button_cancel), false, position
                        );
                    } else {
                        Device dv = new Device();
                        dv.setDevice_id("");
                        CloudURL.changeCurrentDeviceID(getContext(),dv,true);
                        sendDisconnectBroadcast();
                        // position comes from the tapped row's tag; the row is removed before
                        // notifyDataSetChanged so the adapter does not draw it again.
                        mDeviceList.remove(position);
                        if(mDeviceStateTextView != null){
                            mDeviceStateTextView.setVisibility(View.INVISIBLE);
                        }
                        if(mDeviceAddressTextView != null){
                            mDeviceAddressTextView.setVisibility(View.VISIBLE);
                        }
                        mDeviceSimpleAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(righbutton, (dialog, which) -> dialog.dismiss()).createIsBind();
        phoneDialog.show();

    }


    /**
     * Receives connect status, Bluetooth adapter state and delete-success broadcasts for this
     * fragment; it is created in onCreateView with the activity as its context.
     */
    class Receiver extends BroadcastReceiver {
        Context mContext;

        public Receiver(Context context) {
            mContext = context;
        }

        // 动态添加注册广播接收者
        public void registerAction(String actionStr) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(actionStr);
            mContext.registerReceiver(this, filter);
        }

        /**
         * Any NullPointerException in handling, such as from a null action or a missing activity,
         * is logged and the broadcast is otherwise ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "[waveAddDevice]onReceive:" + intent);
            try {
                String action = intent.getAction();
                if (action.equals(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
                    // A missing status extra reads as -1 and is handled the same as status 0.
                    int status = intent.getIntExtra("extra.connect.status", -1);
                    LogUtil.i(TAG, "status:" + status);
                    switch (status) {
                        case -1:
                        case 0:
                            LogUtil.d(TAG, "CONNECT_STATE_CONNECT_FAIL mHaveConnecting=" + mHaveConnecting);
                            // Failure handling runs only when this fragment started the connect
                            // through goConnectBle; a paired-list connect does not set
                            // mHaveConnecting, so for it only the redraw below happens.
                            if (mHaveConnecting) {
                                connectFail();
                                mHaveConnecting = false;
                                mScanIntent = null;
                            }
                            if (isConnectPairDevice) {
                                mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);
                            }
                            break;
                        case 1:
                            LogUtil.d(TAG, "CONNECT_STATE_DISCONNECTED mHaveConnecting=" + mHaveConnecting);
                            // Retry on status 1. With mConnectCount at 0 or 1 the saved connect
                            // intent is sent again and the count rises; at 2 the attempt ends
                            // through connectFail and all connect state is cleared.
                            if (mHaveConnecting) {
                                if (mConnectCount < RETRY_MAX && (mScanIntent != null || mBluetoothDevice != null)) {
                                    mConnectCount++;
                                    if (mScanIntent != null) {
                                        getActivity().sendBroadcast(mScanIntent);
                                    }
                                    break;
                                }
                                connectFail();
                                mHaveConnecting = false;
                                mScanIntent = null;
                                mBluetoothDevice = null;
                            }
                            break;
                        // Status 17 sends mCurrentDevice through checkDeviceInfo, which asks the
                        // server whether the band is registered and, unless another user owns it,
                        // connects again with auto-bind on.
                        case 17:
                            LogUtil.i(TAG, "TEST_BLE_LOGIN:CONNECT_CONNECTING_LOGIN_FAILED");
                            checkDeviceInfo(mCurrentDevice);
                            break;
                        case 6:
                            mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);
                            break;
                        // Status 12 ends the connect attempt, then on the UI thread registers the
                        // device with the server and updates the paired or available list
                        // depending on isConnectPairDevice; the rename check follows 500 ms later.
                        case 12:
                            LogUtil.i(TAG, "yxy BluetoothState.CONNECT_STATE_CONNECTED");
                            mHaveConnecting = false;
                            mScanIntent = null;

                            getActivity().runOnUiThread(() -> {
                                // The previously active paired entry is sent to the server with
                                // active false before the newly connected device is marked active.
                                Device tempdevice = getActiveDevice(mPairDeviceList);
                                LogUtil.i(TAG, "device mac:" + tempdevice.getDevice_id() + ",name:" + tempdevice.getDevice_model());
                                tempdevice.setActive(false);
                                tempdevice.setBluetooth_address(tempdevice.getDevice_id());
                                DeviceModel.getInstance().addDevice(tempdevice, new DefaultSubscriber<NetStatus>());
                                if (isConnectPairDevice) {
                                    LogUtil.i(TAG, "testdevice:3--" + mPreference.getPairedDeviceList());
                                    // Paired flow: the list is reloaded from preferences, the
                                    // entry whose id equals the tracker address is marked active
                                    // and connected, and all others inactive and not connected,
                                    // then that entry goes to the server with active true.
                                    mPairDeviceList.clear();
                                    mPairDeviceList.addAll(getDevicesFromSharePreference());

                                    for (int i = 0; i < mPairDeviceList.size(); i++) {
                                        if (Tracker.getTrackerAddress(getContext()).equals(mPairDeviceList.get(i).getDevice_id())) {
                                            mPairDeviceList.get(i).setActive(true);
                                            mPairDeviceList.get(i).setConnectStatus(getString(R.string.str_connected));
                                        } else {
                                            mPairDeviceList.get(i).setActive(false);
                                            mPairDeviceList.get(i).setConnectStatus(getString(R.string.str_not_connected));
                                        }
                                    }
                                    Device dv = getActiveDevice(mPairDeviceList);
                                    dv.setActive(true);
                                    dv.setBluetooth_address(dv.getDevice_id());
                                    LogUtil.i("readToken", "addDevice()");
                                    DeviceModel.getInstance().addDevice(dv, new DefaultSubscriber<NetStatus>() {
                                        @Override
                                        public void onNext(NetStatus netStatus) {
                                            LogUtil.i("readToken", "addDevice()onNext :id = " + netStatus.getError_id());
                                            // An error_id of 0 triggers the write-token broadcast;
                                            // the current device is then set from the active
                                            // paired entry whatever the error_id was.
                                            if (netStatus.getError_id() == 0) {
                                                getActivity().sendBroadcast(new Intent(Constants.INTENT_ACTION_WRITE_TOKEN));
                                            }
                                            // Read from mPairDeviceList when the server answers,
                                            // so it reflects the list at that moment, not when the
                                            // request was sent.
                                            String deviceModel = getActiveDevice(mPairDeviceList).getDevice_model();
                                            String address = getActiveDevice(mPairDeviceList).getDevice_id();
                                            Device dv = new Device();
                                            dv.setDevice_id(address);
                                            dv.setDevice_model(deviceModel);
                                            CloudURL.changeCurrentDeviceID(getContext(), dv, false);
                                            super.onNext(netStatus);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);

                                            // On a server error the current device id is cleared
                                            // with an empty id, so no device stays bound after a
                                            // failed registration.
                                            Device dv = new Device();
                                            dv.setDevice_id("");
                                            CloudURL.changeCurrentDeviceID(getContext(), dv, true);
                                            Toast.makeText(getActivity(), "connect fail after bind!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    notifyPairedAdapter();
                                    LogUtil.i(TAG, "testdevice:4--" + mPreference.getPairedDeviceList());

                                } else {
                                    Device dv = new Device();
                                    // mPosition may be -1 or out of range if the list was rebuilt
                                    // meanwhile; then the copy stays empty and no entry is
                                    // appended.
                                    if (mPosition > -1 && mPosition < mDeviceList.size()) {
                                        dv.setDevice_id(mDeviceList.get(mPosition).getDevice_id());
                                        dv.setDevice_model(mDeviceList.get(mPosition).getDevice_model());
                                    }
                                    if (mDeviceList != null && mPosition > -1 && mPosition < mDeviceList.size()) {
                                        mDeviceList.remove(mPosition);
                                    }
                                    mPosition = -1;
                                    mDeviceSimpleAdapter.notifyDataSetChanged();
                                    for (Device device : mPairDeviceList) {
                                        device.setConnectStatus(getString(R.string.str_not_connected));
                                    }
                                    if (!TextUtil.isEmpty(dv.getDevice_id())) {
                                        dv.setConnectStatus(getString(R.string.str_connected));
                                        mPairDeviceList.add(dv);
                                    }
                                    saveToSharePreference(mPairDeviceList);
                                    notifyPairedAdapter();
                                    LogUtil.i(TAG, "testdevice:5--" + mPreference.getPairedDeviceList());
                                    CommonUtil.setListViewHeightBasedOnChildren(mPairedListView);
                                    LogUtil.d(TAG, "mPairDeviceList len:" + mPairDeviceList.size());
                                    //bind band to server
                                    if (NetworkUtil.checkNetworkConnection(getActivity())) {
                                        doBind();
                                        if (mCurrentDevice != null) {
                                            goBindDevice(mCurrentDevice);
                                            goToNewComer();//成功ble后，新手徽章活动，判断并开启
                                        }
                                    }
                                }
                            });
                            mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_RENAME_CURRENT_DEVICENAME, 500);
                            break;
                        default:
                            break;
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    LogUtil.i(TAG, "yxy action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)");
                    // Only the final ON and OFF states are handled; turning-on and turning-off
                    // broadcasts are ignored here.
                    if ((BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF)
                            || (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON)) {
                        // If the switch already shows the new state it is refreshed at once;
                        // otherwise the refresh waits 0 ms when Bluetooth came on and 2000 ms when
                        // it went off.
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled() == mBluetoothSwitch.isChecked()) {
                            viewhandler.post(() -> updateSwitch());
                        } else {
                            viewhandler.postDelayed(() -> updateSwitch(), BluetoothAdapter.getDefaultAdapter().isEnabled() ? 0 : 2000);
                        }
                        // When Bluetooth comes on while the menu is open, a scan starts 2000 ms
                        // later; the delayed block rechecks mHandle so it does nothing after
                        // onDestroy.
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled() && mCurrentFragmentIsShow) {
                            mHandle.postDelayed(() -> {
                                if (mHandle != null) {
                                    startScan();
                                }
                            }, 2000);
                        }
                    }
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int rssi = intent.getIntExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                    onScan(device, rssi, null);
                    LogUtil.i(TAG, "ACTION_FOUND " + device + " " + device.getType());
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action) || BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                } else {
                    // The delete-success broadcast is sent by doBleUnbind; handling it shows a
                    // toast, closes the dialogs and runs the local delete once through
                    // clearBindInfo.
                    if (intent.getAction().equals("com.cyrero.movebond.models.moveband.renameactivity.delete_success")) {//device delete success msg
                        Toast.makeText(context, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                        dismissDialog();
                        clearBindInfo();
                    }
                }
            } catch (NullPointerException e) {
                LogUtil.w(TAG, "", e);
            }
        }
    }

    /**
     * Queued messages and runnables are removed before mHandle is set to null, so no delayed scan,
     * redraw or connect send runs after this; the receiver is unregistered and the GPS dialog
     * closed.
     */
    @Override
    public void onDestroy() {
        if (mHandle != null) {
            mHandle.removeCallbacksAndMessages(null);
        }
        mHandle = null;
        stopLeScan();
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mHandle = null;
        viewhandler = null;
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shows a dialog offering Wi-Fi settings when no network connection is found.
     */
    private void checkNetWork() {
        boolean networkIsOn = NetworkUtil.checkNetworkConnection(getActivity());
        if (!networkIsOn) {
            showNetWorkDialog();
        }
    }

    private void showNetWorkDialog() {
        CustomDialog updateDialog = new CustomDialog.Builder(getActivity())
                .setMessage(R.string.str_network_no_connection)
                .setNegativeButton(R.string.ep_friend_request_cancel,
                        (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }).createIsBind();
        updateDialog.show();
    }

    /**
     * for the  permission in Android 6.0
     * note: here we just ask for user to open gps,
     * it doesn't respond to user if this  permission has been forbidened by user.
     */
    public void  checkGPSisON() {
        //since  Android 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs only on Android 6.0 and later. A showing GPS prompt is cancelled first so at
            // most one is open. A new prompt appears only when coarse location is granted and the
            // GPS provider is off; when the permission is not granted nothing is shown.
            String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.cancel();
                mAlertDialog = null;
            }
            int res = PermissionChecker.checkSelfPermission(getActivity(), permission);
            if (PackageManager.PERMISSION_GRANTED == res) {
                if (!isLocationProviderEnabled(getActivity())) {
                    showPermissionAlertDialog();
                }
            }
        }

    }

    private void showPermissionAlertDialog() {

        CustomDialog.Builder updateDialog = new CustomDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.bt_scan_gps_prompt)
                .setNegativeButton(R.string.ep_friend_request_cancel,
                        (dialog, which) -> {//取消
                        })
                .setPositiveButton(R.string.str_set_bluetooth_open,
                        (dialog, which) -> {//前往
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        });
        mAlertDialog = updateDialog.createIsBind();
        mAlertDialog.show();
    }

    /**
     * Any exception from the location service is logged and reported as false, the same as GPS
     * being off.
     */
    public boolean isLocationProviderEnabled(Context context) {
        boolean isEnabled = false;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
            LogUtil.w(TAG, "", ignored);
        }
        return isEnabled;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Rechecks GPS after every permission result, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkGPSisON();
    }

    private static int i = 0;
    private static int j = 0;
    private Receiver mReceiver;

    /**
     * mProgressBar here and mProgrssBar in onCreateView are found by the same id, so both fields
     * control the same progress bar.
     */
    private void initViews(View v) {
        LogUtil.d(TAG, "initViews");
        mDeviceListView = (ListView) v.findViewById(R.id.device_info_list_view);
        mBluetoothSwitch = (Switch) v.findViewById(R.id.bluetooth_switch);
        mProgressBar = (ProgressBar) v.findViewById(R.id.add_device_connect_progressbar);
    }

    private void initDatas() {
        LogUtil.d(TAG, "initDatas");
        // Bound to the activity's main looper, so every message and runnable posted here runs on
        // the UI thread.
        mHandle = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // End of a scan window: the progress bar is hidden and the refresh button
                    // shown again.
                    case HANDLER_WHAT_SCAN_TIMEOUT:
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mRefresh.setVisibility(View.VISIBLE);
                        break;
                    case HANDLER_WHAT_NOTIFYUI:
                        notifyPairedAdapter();
                        CommonUtil.setListViewHeightBasedOnChildren(mPairedListView);
                        break;
                    // The name is read when the message runs, 500 ms after a connect; an empty
                    // name leaves the paired list unchanged.
                    case HANDLER_WHAT_RENAME_CURRENT_DEVICENAME:
                        String currDeviceName = DeviceModel.getInstance().getCurrDevice().getDevice_model();
                        LogUtil.i(TAG, "mCurrentDeviceName:" + currDeviceName);
                        if (!TextUtil.isEmpty(currDeviceName)) {
                            renameCurrentDeivce(currDeviceName);
                        }
                        break;
                    // Clears the paired adapter's binding flag 3000 ms after a paired-row tap; the
                    // label changes on the next redraw, since no notify is sent here.
                    case HANDLER_WHAT_CANCEL_IS_BINGING:
                        if (mPairedAdapter != null) {
                            mPairedAdapter.setBinding(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // The scan list is created under mLock like every later change to it.
        synchronized (mLock) {
            mWaveDeviceList = new ArrayList<>();
        }

        // Created without a looper argument, so it uses the looper of the thread running
        // initDatas, which is the main thread here.
        viewhandler = new ViewHandler();

        // mDeviceList is shared with DeviceSimpleAdapter as the same instance, like the paired
        // list with its adapter.
        mDeviceList = new ArrayList<Device>();
        mDeviceSimpleAdapter = new DeviceSimpleAdapter(getActivity(), mDeviceList);
        mDeviceListView.setAdapter(mDeviceSimpleAdapter);
    }


    private void checkBluetooth() {
        //设备不支持BLE功能
        if (BluetoothState.getInstance().getBleState() == -2) {
            // Disabling the switch this way keeps the user from turning Bluetooth on through this
            // menu when state -2 is reported.
            enable = false;
            showAlertDialog();
        }
    }


    private void showAlertDialog() {
        //弹出提示
        CustomDialog updateDialog = new CustomDialog.Builder(
                getActivity())
                .setMessage(R.string.string_ble_not_support)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {

                        }).createIsBind();
        updateDialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Synchronized on the fragment, the same monitor as onScan. It cancels classic discovery if
     * running, stops the LE scan with the current callback and sets it to null, which makes
     * isScaning false; exceptions are logged and swallowed.
     */
    private synchronized void stopLeScan() {
        LogUtil.d(TAG, "[MSG] stopLeScan");
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter.isDiscovering()) {
                defaultAdapter.cancelDiscovery();
                LogUtil.d(TAG, "cancelDiscovery");
            }

            if (null != mLEScanCallback) {
                defaultAdapter.stopLeScan(mLEScanCallback);
                LogUtil.d(TAG, "stopLeScan");
                mLEScanCallback = null;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * While the adapter is between OFF and ON this only schedules another check 3000 ms later.
     * Otherwise it sets the switch, shows the refresh button if Bluetooth is off, and installs a
     * listener.
     */
    private void updateSwitch() {
        LogUtil.d(TAG, "updateSwitch");
        if (BluetoothAdapter.getDefaultAdapter()
                .getState() != BluetoothAdapter.STATE_OFF
                && BluetoothAdapter.getDefaultAdapter()
                .getState() != BluetoothAdapter.STATE_ON) {
            updateSwitchDelay();
        } else {
            mBluetoothSwitch.setChecked(enable && BluetoothAdapter.getDefaultAdapter().isEnabled());
            if (!mBluetoothSwitch.isChecked()) {
                mProgressBar.setVisibility(View.INVISIBLE);
                mRefresh.setVisibility(View.VISIBLE);
            }
            // On a toggle the listener disables clicks and removes itself, so the switch cannot be
            // toggled again until the next updateSwitch, 3000 ms later, sets its state and
            // installs a fresh listener.
            mBluetoothSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mBluetoothSwitch.setClickable(false);
                mBluetoothSwitch.setOnCheckedChangeListener(null);
                if (isChecked) {
                    turnOn();
                } else {
                    turnOFF();
                }
                updateSwitchDelay();
            });

            mBluetoothSwitch.setClickable(true);
        }
    }

    /**
     * Stops scanning, lets clearAvailableDevice drop an available-list binding, disables the
     * adapter, then empties both scan lists under mLock and redraws the paired list 500 ms later.
     */
    private void turnOFF() {
        LogUtil.d(TAG, "turnOFF");
        stopLeScan();
        clearAvailableDevice();

        BluetoothAdapter.getDefaultAdapter().disable();
        mProgressBar.setVisibility(View.INVISIBLE);
        mRefresh.setVisibility(View.VISIBLE);
        mDeviceListView.setVisibility(View.INVISIBLE);
        synchronized (mLock) {
            mDeviceList.clear();
            mPosition = -1;
            mWaveDeviceList.clear();
        }
        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);

        mDeviceSimpleAdapter.notifyDataSetChanged();

    }

    /**
     * If the bound MAC is in the paired list, only the available list is cleared; if it is not,
     * the band came from the available list and the current device id is cleared. An empty MAC
     * does nothing.
     */
    private void clearAvailableDevice() {
        String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
        if (!TextUtil.isEmpty(address)) {
            boolean isSame = false;
            for (Device device : mPairDeviceList) {
                if (device.getDevice_id().equals(address)) {
                    mDeviceList.clear();
                    mDeviceSimpleAdapter.notifyDataSetChanged();
                    isSame = true;
                }
            }
            if (!isSame) {
                Device dv = new Device();
                dv.setDevice_id("");
                CloudURL.changeCurrentDeviceID(getActivity(), dv, true);
            }
        }

    }

    /**
     * Only requests enabling; the scan itself starts from the receiver 2000 ms after the adapter
     * reports ON while the menu is open.
     */
    private void turnOn() {
        notifyPairedAdapter();
        LogUtil.v(TAG, "turnOn");
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!defaultAdapter.isEnabled()) {
            defaultAdapter.enable();
        }

        mDeviceListView.setVisibility(View.VISIBLE);
        mRefresh.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * mHandle being non-null serves as the liveness check, although the retry is posted on
     * viewhandler.
     */
    private void updateSwitchDelay() {
        if (mHandle != null) {
            viewhandler.postDelayed(() -> updateSwitch(), 3000);
        }
    }

    /**
     * Skipped while connecting. Otherwise it sorts the scan results by rssi, strongest first, and
     * rebuilds mDeviceList with mPosition reset. A device unseen for over 60 s is hidden while a
     * scan runs and shown again once scanning has stopped.
     */
    private void updateListview() {
        synchronized (mLock) {
            LogUtil.d(TAG, "updateListview " + mHaveConnecting);
            if (!mHaveConnecting) {
                // compareTo returns another.mRssi minus this.mRssi, so a device at -50 sorts
                // before one at -70.
                Collections.sort(mWaveDeviceList);
                mDeviceList.clear();
                mPosition = -1;
                for (WaveDevice wave : mWaveDeviceList) {
                    boolean show = !(wave.isGone() && isScaning());
                    if (show) {
                        Device map = new Device();
                        map.setDevice_model(wave.mDeviceName);
                        map.setDevice_id(wave.mDeviceAddress);

                        LogUtil.v(TAG, "name:" + wave.mDeviceName + " address:" + wave.mDeviceAddress
                                + " rssi:" + wave.mRssi + " type:" + wave.getDevice().getType());
                        mDeviceList.add(map);
                    } else {
                        LogUtil.i(TAG, "name:" + wave.mDeviceName + " address:" + wave.mDeviceAddress
                                + " rssi:" + wave.mRssi + " type:" + wave.getDevice().getType() + " is not show ;" + isScaning() + " " + wave.isGone());
                    }
                }
                mDeviceSimpleAdapter.notifyDataSetChanged();
            }
        }
    }

    // check is scaning.
    private boolean isScaning() {
        return mLEScanCallback != null;
    }

    /**
     * Only when Bluetooth is enabled. stopLeScan runs first and sets the callback to null, so each
     * scan gets a new callback; the LE scan starts 1000 ms later and any classic discovery still
     * running is cancelled at 3000 ms.
     */
    private void startLeScan() {
        LogUtil.d(TAG, "[MSG] reLEScan");
        try {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                stopLeScan();
                scanResult = 0;
                firstUpdateList = true;
                lastUpdateListTime = 0;
                currentUpdateListTime = 0;
                firstUpdateListTime = 0;
                if (mLEScanCallback == null) {
                    mLEScanCallback = new LeScanCallback();
                }
                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "go to scan ble------------->");
                        BluetoothAdapter.getDefaultAdapter().startLeScan(mLEScanCallback);
                    }
                }, 1000);

                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                        }
                    }
                }, 3000);
            }

        } catch (NullPointerException e) {
            LogUtil.w(TAG, "", e);
        }
    }

    /**
     * viewhandler is null after onDestroy, and then the update is dropped.
     */
    private void viewHandlerSendMessageUpdateListView(int what) {
        if (viewhandler != null) {
            LogUtil.d(TAG, "go to update listView");
            viewhandler.sendEmptyMessage(what);
        }
    }

    /**
     * Counts LISTVIEW_CHANGE messages handled by ViewHandler; reset to 0 by the refresh button and
     * by startLeScan.
     */
    private int scanResult = 0;


    /**
     * Used when a connect started here fails. An available-list attempt also clears the current
     * device id. The status row shows the bound MAC if one is stored, else the failure text;
     * command 7 is sent and the band is marked not bound.
     */
    private void connectFail() {
        String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();

        if (!isConnectPairDevice) {
            Device dv = new Device();
            dv.setDevice_id("");
            CloudURL.changeCurrentDeviceID(getContext(), dv, true);
        }
        LogUtil.i(TAG, "==>connectFail");
        mDeviceStateText = getString(R.string.bt_connection_fail);
        if (mDeviceStateTextView != null) {
            mDeviceStateTextView.setText(TextUtil.isEmpty(address) ? mDeviceStateText : address);
        }
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", 7);
        getActivity().sendBroadcast(intent);
        SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(false);
    }


    /**
     * Both scan lists are cleared before the switch check, so with Bluetooth off the available
     * list is emptied and no scan starts. Otherwise the UI switches to scanning, stopAllRunnable
     * is rescheduled for 25000 ms, replacing an earlier one, and startRunnable runs at once.
     */
    private void startScan() {
        LogUtil.v(TAG, "[waveAddDevice] ==>startScan");
        LogUtil.i(TAG, "yxy clear()+++");
        synchronized (mLock) {
            mDeviceList.clear();
            mPosition = -1;
            mWaveDeviceList.clear();
        }
        mHaveConnecting = false;
        if (!mBluetoothSwitch.isChecked()) {
            LogUtil.v(TAG, "[waveAddDevice] mBluetoothSwitch.isChecked() is false");
            return;
        }
        getActivity().runOnUiThread(() -> {
            mDeviceSimpleAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.INVISIBLE);
        });
        mHandle.removeCallbacks(mStopAllRunnable);
        mHandle.postDelayed(mStopAllRunnable, TIME_OUT);
        mStartRunnable.run();

    }


    /**
     * Handles classic discovery results. Devices already paired are skipped, and the stored list
     * is re-read on each call. Results below -90 are dropped; a new device is added if isMovebond
     * accepts its name or it is not LE-only, and a known one has its rssi and time refreshed.
     */
    private synchronized void onScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        LogUtil.i(TAG, "address:" + device.getAddress() + ",name:" + device.getName() + ",rssi:" + rssi);
        List<Device> pairlist = getDevicesFromSharePreference();
        boolean isExit = false;
        if (device != null && pairlist.size() > 0) {
            for (Device dv : pairlist) {
                if (dv.getDevice_id().equals(device.getAddress())) {
                    isExit = true;
                    break;
                }
            }
        }
        if (isExit) {
            return;
        }
        try {
            LogUtil.i(TAG, "onScan yxy j = " + j++);
            if (rssi < MINI_RSSI) {
                LogUtil.i(TAG, "yxy MINI_RSSI++++");
                return;
            }

            // The empty-list and non-empty branches add a device under the same name and type
            // test; the second first looks for an existing entry with the same address, ignoring
            // case.
            if (mWaveDeviceList.size() == 0) {
                String deviceName = device.getName();
                if (BleCmdServiceManager.isMovebond(deviceName)
                        || device.getType() != BluetoothDevice.DEVICE_TYPE_LE) { //type =2 low energy
                    LogUtil.v(TAG, "len = 0 yxy i = " + i++);
                    synchronized (mLock) {
                        mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                        viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                    }
                }
            } else {
                LogUtil.v(TAG, "yxy ++++");
                boolean isSameDevice = false;
                synchronized (mLock) {
                    for (WaveDevice dv : mWaveDeviceList) {
                        LogUtil.v(TAG, "yxy ------");
                        if (TextUtil.isBlank(dv.getDevice().getAddress())) {
                            continue;
                        }
                        if (dv.getDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                            LogUtil.i(TAG, "yxy isSame true Name = " + dv.getDevice().getName());
                            // Updating with false stamps the current time, so the entry stops
                            // counting as gone for another 60 s.
                            dv.update(dv.getDevice().getName(), rssi, false);
                            isSameDevice = true;
                            break;
                        }
                    }
                }
                if (!isSameDevice) {
                    String deviceName = device.getName();
                    if (BleCmdServiceManager.isMovebond(deviceName)
                            || device.getType() != BluetoothDevice.DEVICE_TYPE_LE) { //type =2 low energy
                        LogUtil.v(TAG, "yxy i = " + i++);
                        synchronized (mLock) {
                            mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                            viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
    }

    /**
     * Clears the pending connect intent, so a delayed send from goConnectBle that has not fired is
     * dropped, then sends command 1.
     */
    private void handleCancel() {

        mScanIntent = null;
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", 1);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Marks the device active and registers it with the server. On success it becomes the current
     * device, is marked bound, the paired list is synced again, and an error_id of 0 triggers the
     * write-token broadcast. On completion the device is fetched and the two sync services are
     * started.
     */
    private void goBindDevice(Device dv) {
        dv.setBluetooth_address(dv.getDevice_id());
        dv.setActive(true);
        DeviceModel.getInstance().addDevice(dv, new DefaultSubscriber<NetStatus>() {

            @Override
            public void onNext(NetStatus netStatus) {
                super.onNext(netStatus);
                CloudURL.changeCurrentDeviceID(getContext(), dv, false);
                SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(true);
                DeviceModel.getInstance().setCurrDevice(dv);
                loadPairDevices();
                LogUtil.i(TAG, netStatus.toString());

                LogUtil.i("readToken", "addDevice()" + "onNext :id = " + netStatus.getError_id());
                if (netStatus.getError_id() == 0) {
                    Intent writetokenintent = new Intent(Constants.INTENT_ACTION_WRITE_TOKEN);
                    getActivity().sendBroadcast(writetokenintent);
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

                // The sync services start only after this follow-up fetch completes, not on its
                // onNext, so a fetch that fails does not start them.
                DeviceModel.getInstance().getDevice(dv, new DefaultSubscriber<Device>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();

                        ServiceDataSyncService.startActionLogin(getActivity());
                        CloudDataSyncService.startActionLogin(getActivity());
                    }

                });

            }

        });
    }

    /**
     * 延时发送新手徽章广播
     */
    private void goToNewComer() {
        final Intent intentReceived = new Intent("achievement_badg_command");
        intentReceived.putExtra(Statics.BADGE_NAME, "action_new_commer");
        LogUtil.d(TAG, "BADGE_NAME=action_new_commer");
        // The broadcast goes out 5000 ms later through mHandle, so onDestroy cancels it if the
        // fragment goes away first.
        mHandle.postDelayed(() -> getActivity()
                .sendBroadcast(intentReceived), 5000);
    }

    /**
     * A null device does nothing. Otherwise the server reports whether the band is registered and
     * whether to this user: another user's band fails with a toast, and in the other two cases it
     * becomes the current device and connects again with auto-bind on.
     */
    private void checkDeviceInfo(final Device dev) {
        if (dev != null) {
            LogUtil.i(TAG, "TEST_BLE_LOGIN:dev_id = " + dev.getDevice_id());

            DeviceModel.getInstance().checkDeviceIsExist(dev.getDevice_id(), new DefaultSubscriber<HaveRegisterEntity>() {
                String str = dev.getDevice_id();

                @Override
                public void onNext(HaveRegisterEntity isExist) {
                    super.onNext(isExist);
                    LogUtil.i(TAG, "TEST_BLE_LOGIN:isRegistered = " + isExist.isRegistered() + ",isMe = " + isExist.isme());
                    //如果手环已经被其他用户绑定
                    if (isExist.isRegistered() && !isExist.isme()) {
                        mHaveConnecting = false;
                        connectFail();
                        Toast.makeText(getActivity(), getString(R.string.this_band_is_already_binded), Toast.LENGTH_SHORT).show();
                        LogUtil.d(TAG, "isRegistered-------!!not me");
                    } else {
                        //如果手环未注册
                        if (!isExist.isRegistered()) {
                            mCurrentDevice = dev;
                            goConnectBle(dev, true);
                            DeviceModel.getInstance().setCurrDevice(dev);
                            LogUtil.i(TAG, "!!isRegistered-------!!isme");
                            //如果手环已经存在并且是该用户
                        } else if (isExist.isRegistered() && isExist.isme()) {
                            mCurrentDevice = dev;
                            DeviceModel.getInstance().setCurrDevice(dev);
                            goConnectBle(dev, true);
                            LogUtil.i(TAG, "isRegistered-------isme");
                        }
                    }

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LogUtil.i(TAG, "TEST_BLE_LOGIN: onError：" + e.toString());
                    String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
                    mHaveConnecting = false;
                    Device dv = new Device();
                    dv.setDevice_id("");
                    CloudURL.changeCurrentDeviceID(getContext(), dv, true);
                    // The available list is redrawn only when it holds exactly one row.
                    if (mDeviceList != null && mDeviceList.size() == 1) {
                        mDeviceSimpleAdapter.notifyDataSetChanged();
                    }
                    LogUtil.i(TAG, "==>connectFail" + " + str:" + address);
                    mDeviceStateText = getString(R.string.bt_connection_fail);
                    if (mDeviceStateTextView != null) {
                        mDeviceStateTextView.setText(TextUtil.isEmpty(address) ? mDeviceStateText : address);
                    }
                    Toast.makeText(getActivity(), getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
                }

            });

        }

    }

    /**
     * Queues a paired-list redraw, ends the scanning UI, and ignores the tap while another connect
     * is in progress. A visitor account gets a login toast instead of a connect.
     */
    private void startConnectClick(View v, String address, String name) {
        LogUtil.d(TAG, "startConnectClick:" + v.getId());
        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI,500);

        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_CONNECT_CANCEL_TIMEOUT, 3000);
        mProgressBar.setVisibility(View.INVISIBLE);
        mRefresh.setVisibility(View.VISIBLE);
        if (!mHaveConnecting) {
            Device dv = new Device();
            dv.setDevice_id(address);
            dv.setDevice_model(name);
            mCurrentDevice = dv;
            if (!AccountModel.getInstance().isVisitor()) {
                initConnecting(v, dv);
                goConnectBle(dv, false);
            } else {
                Toast.makeText(getActivity(), getString(R.string.please_login_to_connect), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Cancels all three scan runnables and the scan, drops pending list rebuilds so the tapped row
     * keeps its index, and switches that row from address to connecting text. The address and name
     * read here are used only for logging.
     */
    private void initConnecting(View v, Device dev) {
        mHandle.removeCallbacks(mStartRunnable);
        mHandle.removeCallbacks(mStopRunnable);
        mHandle.removeCallbacks(mStopAllRunnable);

        stopLeScan();
        viewhandler.removeMessages(1);
        TextView deviceAddress = (TextView) v.findViewById(R.id.add_device_address);
        String address = deviceAddress.getText().toString();
        deviceAddress.setVisibility(View.GONE);

        mDeviceStateTextView.setVisibility(View.VISIBLE);

        mDeviceStateText = getString(R.string.str_bluetooth_connecting);
        mDeviceStateTextView.setText(mDeviceStateText);
        mProgressBar.setVisibility(View.INVISIBLE);
        mRefresh.setVisibility(View.VISIBLE);
        TextView deviceName = (TextView) v.findViewById(R.id.add_device_name);
        String strName = deviceName.getText().toString();
        LogUtil.i(TAG, "yxy strName = " + strName);
    }


    /**
     * Timing: the connect broadcast waits 2000 ms. With a tracker, command 7 goes out first and a
     * 3000 ms lead is set; if the service is not running it starts after that lead and the connect
     * waits the lead longer. Example: tracker and no service start the service at 3000 ms and
     * connect at 5000 ms.
     */
    private void goConnectBle(final Device dev, boolean autoBindID) {
        LogUtil.d(TAG, "goConnectBle device=" + dev.getDevice_id());
        int needDelayStart = 0;
        mBluetoothDevice = null;
        LogUtil.v(TAG, "yxy ST");

        int isDelayConnect = 2000;
        if (Tracker.hasTracker(getActivity())) {
            Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
            intent.putExtra("extra.connect.command", 7);
            getActivity().sendBroadcast(intent);
            needDelayStart = 3000;
        }
        //判断一下蓝牙service是否开启，没开启则开启
        if (!SystemUtil.getRunningService(AndroidApplication.getInstance())
                .contains(BleCmdService.class.getName())) {
            // The lead is added only when the service must be started; with a tracker and the
            // service already running, the connect still goes out at 2000 ms.
            isDelayConnect += needDelayStart;
            mHandle.postDelayed(() -> CoreService.startSTService(AndroidApplication.getInstance()), needDelayStart);
        }
        LogUtil.d(TAG, "needDelayStart=" + needDelayStart + " isDelayConnect=" + isDelayConnect);
        // Kept in a field so the receiver can resend it on status 1, and so handleCancel or a
        // status broadcast can drop the delayed send by setting it to null.
        mScanIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        mScanIntent.putExtra("extra.connect.command", 2);
        mScanIntent.putExtra("extra.connect.command.device.address", dev.getDevice_id());
        mScanIntent.putExtra("extra.connect.command.scan.time", CONNECT_TIME);
        mScanIntent.putExtra("extra.connect.command.auto.bind", autoBindID);
        mHandle.postDelayed(() -> {
            if (mScanIntent != null) {
                getActivity().sendBroadcast(mScanIntent);
            }
        }, isDelayConnect);

        // Set after the delayed send is queued; the retry counter starts from 0 for each new
        // attempt.
        mHaveConnecting = true;
        mConnectCount = 0;

    }

    /**
     * Asks BleScannerManager to stop its own device scan before this fragment starts one.
     */
    private void startStopScanService() {
        LogUtil.i(TAG, "startStopScanService start");
        Intent intent = new Intent(getActivity(), BleScannerManager.class);
        intent.setAction(BleScannerManager.ACTION_TO_STOP_SCAN_DEVICE);
        getActivity().startService(intent);
    }


    /**
     * Throttles list rebuilds: each message removes queued duplicates and bumps scanResult, and
     * the list is rebuilt only if more than 1000 ms passed since the last rebuild. A result that
     * arrives inside that window shows up at the next message after the window ends.
     */
    class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LISTVIEW_CHANGE:
                    removeMessages(LISTVIEW_CHANGE);
                    currentUpdateListViewTime = SystemClock.elapsedRealtime();
                    scanResult++;
                    if (currentUpdateListViewTime - lastUpdateListViewTime > 1000) {
                        lastUpdateListViewTime = currentUpdateListViewTime;
                        updateListview();
                    }
                    break;


                default:
                    break;
            }
        }
    }

    private ViewHandler viewhandler = null;

    /**
     * Draws the available list; the row whose address equals the bound MAC shows mDeviceStateText
     * in place of its address.
     */
    class DeviceSimpleAdapter extends BaseAdapter {
        private List<Device> mData;
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public DeviceSimpleAdapter(Context context, List<Device> data) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.list_item_avaliable_device, null);

                holder = new ViewHolder();
                holder.mLinearLayoutInfo = (RelativeLayout) convertView.findViewById(R.id.device_info_layout);

                holder.deviceStateTextView = (TextView) convertView.findViewById(R.id.add_device_status);
                holder.addressTextView = (TextView) convertView.findViewById(R.id.add_device_address);
                holder.deviceNameTextView = (TextView) convertView.findViewById(R.id.add_device_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tag carries the row position so a recycled view's click handler reads the
            // current position rather than one from an earlier bind.
            holder.mLinearLayoutInfo.setTag(position);
            holder.mLinearLayoutInfo.setOnClickListener(v -> {
                String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();

                int pos = (int) v.getTag();
                // Tapping the row of the bound band asks to disconnect it instead of connecting.
                if(!TextUtil.isEmpty(address) && address.equals(mDeviceList.get(pos).getDevice_id())){
                    showUnBindBleAvailable(getString(R.string.str_ensure_disconnect_moveband), getString(R.string.str_button_disconnect_moveband), getString(R.string.button_cancel), false, pos);
                }else{
                    // While a band is bound, a stored MAC that is not in the paired list means an
                    // available-list band is already bound, so the tap is ignored. An empty MAC or
                    // the text null lets the tap through.
                    if (!TextUtil.isEmpty(address) && !address.equals("null")) {
                        boolean isExested = false;
                        for (Device dv : mPairDeviceList) {
                            if (address.equals(dv.getDevice_id())) {
                                isExested = true;
                                break;
                            }
                        }
                        if (!isExested) {
                            return;
                        }
                    }
                    // The tapped device becomes the current one and is marked bound before any
                    // connect, and the row views are kept in fields so connectFail and the
                    // disconnect dialog can change them later.
                    mPosition = (int) v.getTag();
                    setConnectPairDevice(false);
                    Device dv = new Device();
                    dv.setDevice_id(mDeviceList.get(mPosition).getDevice_id());
                    dv.setDevice_model(mDeviceList.get(mPosition).getDevice_model());
                    CloudURL.changeCurrentDeviceID(getContext(), dv, false);
                    SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(true);
                    LogUtil.d(TAG, "onclick to connect device----->");
                    mDeviceStateText = getString(R.string.str_bluetooth_connecting);
                    getActivity().sendBroadcast(new Intent("com.cyrero.movebond.models.fitness.getconnectstate"));
                    mDeviceAddressTextView = (TextView) v.findViewById(R.id.add_device_address);
                    mDeviceAddressTextView.setVisibility(View.GONE);

                    mDeviceStateTextView = (TextView) v.findViewById(R.id.add_device_status);
                    mDeviceStateTextView.setText(mDeviceStateText);

                    mDeviceStateTextView.setVisibility(View.VISIBLE);
                    startConnectClick(v, mDeviceList.get(position).getDevice_id(), mDeviceList.get(position).getDevice_model());
                }
            });
            holder.deviceNameTextView.setText(mData.get(position).getDevice_model());
            holder.addressTextView.setText(mData.get(position).getDevice_id());

            // An empty MAC is replaced by the text null so the comparison below does not match an
            // empty device id.
            String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
            if (TextUtil.isEmpty(address)) {
                address = "null";
            }
            if (mData.get(position).getDevice_id().equals(address)) {
                holder.deviceStateTextView.setVisibility(View.VISIBLE);
                holder.addressTextView.setVisibility(View.GONE);
                holder.deviceStateTextView.setText(mDeviceStateText);
            } else {
                holder.addressTextView.setVisibility(View.VISIBLE);
                holder.deviceStateTextView.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            RelativeLayout mLinearLayoutInfo;
            TextView addressTextView;
            TextView deviceNameTextView;
            TextView deviceStateTextView;
        }

    }

    /**
     * One scan result, ordered strongest rssi first. update stamps the current time, or 0 when
     * isGone is passed as true, which makes the entry count as gone at once.
     */
    private class WaveDevice implements Comparable<WaveDevice> {

        private BluetoothDevice mDevice;
        String mDeviceName;
        final String mDeviceAddress;
        int mRssi;
        long updateTime;

        /**
         * 60000 ms: an entry not updated for longer than this counts as gone. Example: last seen
         * 70 s ago gives 70000 > 60000.
         */
        final int GONE_TIME = 60 * 1000;

        WaveDevice(BluetoothDevice device, String name, String address,
                   int rssi) {
            mDevice = device;
            mDeviceAddress = address;
            mDeviceName = name;
            mRssi = rssi;
            updateTime = System.currentTimeMillis();
        }


        public BluetoothDevice getDevice() {
            return mDevice;
        }

        public void update(String name, int rssi, boolean isGone) {
            mDeviceName = name;
            mRssi = rssi;
            if (isGone == false) {
                updateTime = System.currentTimeMillis();
            } else {
                updateTime = 0;
            }
        }

        public boolean isGone() {
            return (System.currentTimeMillis() - updateTime) > GONE_TIME;
        }

        @Override
        public int compareTo(WaveDevice another) {
            return another.mRssi - mRssi;
        }
    }

    /**
     * Timestamps from SystemClock.elapsedRealtime used by ViewHandler's 1000 ms rebuild throttle.
     */
    private long currentUpdateListViewTime;
    private long lastUpdateListViewTime;

    private long firstUpdateListTime;
    private long currentUpdateListTime;

    private long lastUpdateListTime;

    private boolean firstUpdateList = true;

    /**
     * LE scan callback installed by startLeScan. It applies the same paired and rssi filters as
     * onScan but accepts only names that isMovebond approves. Entries are added under mLock
     * because updateListview reads the same list.
     */
    class LeScanCallback implements BluetoothAdapter.LeScanCallback {
        /**
         * @param device     Identifies the remote device
         * @param rssi       The RSSI value for the remote device as reported by the Bluetooth hardware.
         * @param scanRecord The content of the advertisement record offered by the remote device.
         */
        @Override
        public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.i(TAG, "address:" + device.getAddress() + ",name:" + device.getName() + ",rssi:" + rssi);

            List<Device> pairlist = getDevicesFromSharePreference();
            boolean isExit = false;
            if (device != null && pairlist.size() > 0) {
                for (Device dv : pairlist) {
                    if (dv.getDevice_id().equals(device.getAddress())) {
                        isExit = true;
                        break;
                    }
                }
            }
            if (isExit) {
                return;
            }

            try {

                if (rssi < MINI_RSSI) {
                    return;
                }

                if (mWaveDeviceList.size() == 0) {
                    String deviceName = device.getName();
                    if (BleCmdServiceManager.isMovebond(deviceName)) {
                        LogUtil.v(TAG, "len = 0 yxy i = " + i++);
                        synchronized (mLock) {
                            mWaveDeviceList.add(new WaveDevice(device, device.getName(), device.getAddress(), rssi));
                            viewHandlerSendMessageUpdateListView(LISTVIEW_CHANGE);
                        }
                    }
                } else {
                    boolean isSameDevice = false;
                    synchronized (mLock) {
                        for (WaveDevice dv : mWaveDeviceList) {
                            if (TextUtil.isBlank(dv.getDevice().getAddress())) {
                                continue;
                            }
                            if (dv.getDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                                // keep the old rssi unless it changed by 10 or more
                                int rssi2;
                                // The stored rssi changes only on a move of 10 or more, so small
                                // swings do not reorder the sorted list. Example: stored -60, new
                                // -65 keeps -60; new -72 stores -72.
                                if (Math.abs(dv.mRssi - rssi) < 10) {
                                    rssi2 = dv.mRssi;
                                } else {
                                    rssi2 = rssi;
                                }
                                dv.update(dv.getDevice().getName(), rssi2, false);
                                isSameDevice = true;
                                break;
                            }
                        }
                    }
                    if (!isSameDevice) {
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

            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }
    }

    /**
     * Scans only if the fragment is alive and Bluetooth is enabled, and then schedules
     * stopRunnable SCAN_INTERVAL later; it does not reschedule itself.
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
     * Stops the scan and posts the scan-timeout message that brings back the refresh button.
     */
    private class stopRunnable implements Runnable {

        @Override
        public void run() {
            if (mHandle != null) {
                LogUtil.v(TAG, "yxy this is stopRunnable");
                stopLeScan();
                mHandle.sendEmptyMessage(HANDLER_WHAT_SCAN_TIMEOUT);
            }
        }
    }

    /**
     * Cancels pending start and stop runnables, but stops the scan even after mHandle has been set
     * to null.
     */
    private class stopAllRunnable implements Runnable {

        @Override
        public void run() {
            if (mHandle != null) {
                mHandle.removeCallbacks(mStartRunnable);
                mHandle.removeCallbacks(mStopRunnable);
            }
            stopLeScan();
            LogUtil.i(TAG, "yxy this is StopAllRunnable");
        }
    }

    /**
     * Draws the paired list from the shared mPairDeviceList. getItem returns null and getItemId 0,
     * so rows are identified by the position stored in each row's tag.
     */
    class PairedAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Device> pairDeviceList;

        public boolean isBinding() {
            return isBinding;
        }

        public void setBinding(boolean binding) {
            isBinding = binding;
        }

        /**
         * Set true on a paired-row tap and cleared 3000 ms later by
         * HANDLER_WHAT_CANCEL_IS_BINGING; while true, the bound row shows connecting in states up
         * to 1.
         */
        private boolean isBinding = false;

        public PairedAdapter(Context context, List<Device> pairDeviceList) {
            this.mInflater = LayoutInflater.from(context);
            this.pairDeviceList = pairDeviceList;
        }

        @Override
        public int getCount() {
            return pairDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.paired_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.moveband_text = (TextView) convertView.findViewById(R.id.moveband_text);
                viewHolder.movebond_mac_text = (TextView) convertView.findViewById(R.id.movebond_mac_text);
                viewHolder.pair_state_switch = (TextView) convertView.findViewById(R.id.pair_state_switch);
                viewHolder.rl_item_device = (RelativeLayout) convertView.findViewById(R.id.rl_item_device);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            LogUtil.d(TAG, "current bt state=" + BluetoothState.getInstance().getBleState());
            // With Bluetooth off every row reads not connected. Otherwise state 12 marks the bound
            // row connected, states up to 1 mark it connecting only while binding, and states 6
            // and 4 mark it connecting; other states leave the label text unchanged.
            if (mBluetoothAdapter.isEnabled()) {
                if (BluetoothState.getInstance().getBleState() == 12) {//已连接
                    if (pairDeviceList.get(position).getDevice_id().equals(SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac())) {
                        viewHolder.pair_state_switch.setText(getString(R.string.str_connected));
                    } else {
                        viewHolder.pair_state_switch.setText(getString(R.string.str_not_connected));
                    }
                } else if(BluetoothState.getInstance().getBleState() <= 1){//未连接

                    if (isBinding()) {
                        if (pairDeviceList.get(position).getDevice_id().equals(SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac())) {
                            viewHolder.pair_state_switch.setText(getString(R.string.str_bluetooth_connecting));
                        } else {
                            viewHolder.pair_state_switch.setText(getString(R.string.str_not_connected));
                        }

                    } else {
                        viewHolder.pair_state_switch.setText(getString(R.string.str_not_connected));
                    }
                }else if(BluetoothState.getInstance().getBleState() == 6 //连接中
                            || BluetoothState.getInstance().getBleState() == 4 ){
                    if (pairDeviceList.get(position).getDevice_id().equals(SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac())) {
                        viewHolder.pair_state_switch.setText(getString(R.string.str_bluetooth_connecting));
                        // This broadcast goes out each time the bound row is drawn in state 6 or
                        // 4, not just once per connect.
                        getActivity().sendBroadcast(new Intent("com.cyrero.movebond.models.fitness.getconnectstate"));
                    }else{
                        LogUtil.i(TAG, "setText: " + getString(R.string.str_not_connected));
                        viewHolder.pair_state_switch.setText(getString(R.string.str_not_connected));
                    }
                }

            } else {
                viewHolder.pair_state_switch.setText(getString(R.string.str_not_connected));
            }

            viewHolder.moveband_text.setText(pairDeviceList.get(position).getDevice_model());
            viewHolder.movebond_mac_text.setText(pairDeviceList.get(position).getDevice_id());
            viewHolder.rl_item_device.setTag(position);
            // A long press records the row position and opens the two-step delete dialog, since
            // ifShowAgain is true.
            viewHolder.rl_item_device.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mCurrentDeletePosition = (int) v.getTag();
                    showAskDialog(getString(R.string.unpair_this_will_delete_all_data),
                            getString(R.string.delete_moveband),
                            getString(R.string.button_cancel), true, mCurrentConnectPosition);
                    return true;
                }
            });
            viewHolder.rl_item_device.setOnClickListener(v -> {
                String address = SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac();
                // Same gate as the available list: while a bound MAC exists that is not in the
                // paired list, paired-row taps are ignored.
                if (!TextUtil.isEmpty(address)) {
                    boolean isSame = false;
                    for (Device dv : mPairDeviceList) {
                        if (address.equals(dv.getDevice_id())) {
                            isSame = true;
                            break;
                        }
                    }

                    if (!isSame) {
                        return;
                    }
                }

                //防止高频点击
                long currentTime = System.currentTimeMillis();
                int pos = (int) v.getTag();
                mCurrentConnectPosition = (int) v.getTag();
                setConnectPairDevice(true);
                // Tapping the bound row while in state 12 asks to disconnect. Any other tap
                // connects to that row, subject to the 5000 ms throttle, and marks it connecting
                // for 3000 ms.
                if(BluetoothState.getInstance().getBleState() == 12
                        &&pairDeviceList.get(pos).getDevice_id().equals(SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac())){
                    showUnBindBle(getString(R.string.str_ensure_disconnect_moveband), getString(R.string.str_button_disconnect_moveband), getString(R.string.button_cancel), false, pos);
                }else{
                    if ((currentTime - mLastConnectTime) > 5000) {
                        mLastConnectTime = currentTime;
                        Device tempdevice = pairDeviceList.get(position);
                        toActiveDevice(tempdevice, true);
                        pairDeviceList.get(position).setConnectStatus(getString(R.string.str_bluetooth_connecting));
                        mPairedAdapter.setBinding(true);
                        //3秒后定时取消更改状态
                        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_CANCEL_IS_BINGING, 3000);
                        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 500);
                        getActivity().sendBroadcast(new Intent("com.cyrero.movebond.models.fitness.getconnectstate"));

                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView moveband_text;
            TextView movebond_mac_text;
            TextView pair_state_switch;
            RelativeLayout rl_item_device;
        }


        /**
         * Runs only when asked to compare with preferences. It makes the device current and bound,
         * then times the connect: plus 1000 ms after command 7 if connected, plus 1000 ms if the
         * service must start first. Example: connected and service stopped gives the service at
         * 1000 ms and the connect at 2000 ms.
         */
        private void toActiveDevice(Device tempdevice, boolean isNeedCompareWithSP) {
            LogUtil.d(TAG, "toActiveDevice goConnectBle device=" + tempdevice.getDevice_id());
            int isNeedDelayConnect = 0;
            if (isNeedCompareWithSP) {
                LogUtil.i(TAG, "click a paired device ");
                CloudURL.changeCurrentDeviceID(getContext(), tempdevice, false);
                SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(true);
                DeviceModel.getInstance().setCurrDevice(tempdevice);
                if (BluetoothState.getInstance(getActivity()).getBleState() == 12) {
                    LogUtil.d(TAG, "first go to BLE_CONNECT_COMMAND_ONLY_DISCONNECT");
                    Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
                    intent.putExtra("extra.connect.command", 7);
                    getActivity().sendBroadcast(intent);
                    isNeedDelayConnect += 1000;
                }
                if (!SystemUtil.getRunningService(AndroidApplication.getInstance())
                        .contains(BleCmdService.class.getName())) {
                    mHandle.postDelayed(() -> CoreService.startSTService(AndroidApplication.getInstance()), isNeedDelayConnect);
                    isNeedDelayConnect += 1000;
                }
                // Unlike goConnectBle, this path sets neither mScanIntent nor mHaveConnecting, so
                // the receiver's status-1 retries and connectFail do not apply to a paired-list
                // connect.
                mCurrentDevice = tempdevice;
                mHandle.postDelayed(() -> {

                    LogUtil.d(TAG, "go to BLE_CONNECT_COMMAND_START_CONNECT");
                    Intent scanIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
                    // Command 2 as in goConnectBle, with auto-bind on and two more extras asking
                    // for a scan and for reconnecting.
                    scanIntent.putExtra("extra.connect.command", 2);
                    scanIntent.putExtra("extra.connect.command.device.address", tempdevice.getDevice_id());
                    scanIntent.putExtra("extra.connect.command.scan.time", CONNECT_TIME);
                    scanIntent.putExtra("extra.connect.command.auto.bind",
                            true);
                    scanIntent.putExtra("extra.connect.command.need.scan", true);
                    scanIntent.putExtra("extra.connect.command.auto.reconnect", true);

                    if (scanIntent != null) {
                        getActivity().sendBroadcast(scanIntent);
                    }
                }, isNeedDelayConnect);
            }
        }

    }

    /**
     * Only marks the band as bound in preferences; server registration is done by goBindDevice.
     */
    public void doBind() {
        SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(true);
    }


    /**
     * The first call passes ifShowAgain true and reopens the dialog as a final confirmation. On
     * that confirmation it shows progress, picks the device at mCurrentDeletePosition, works out
     * currentDeleteDeviceId, and starts the delete.
     */
    public void showAskDialog(String msg, String leftbutton, String righbutton, final boolean ifShowAgain, final int pos) {
        customDialog = new CustomDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(leftbutton, (dialog, which) -> {
                    if (ifShowAgain) {
                        showAskDialog(getResources().getString(R.string.unpair_are_you_sure),
                                getResources().getString(R.string.delete_moveband),
                                getResources().getString(R.string.cancel), false, pos);
                    } else {
                        mProgressDialog.show();
                        LogUtil.i(TAG, "isConnected() = " + isConnected());
                        mDeleteDevice = mPairDeviceList.get(mCurrentDeletePosition);
                        currentDeleteDeviceId = "";
                        // currentDeleteDeviceId ends non-empty only when a band is connected and
                        // the deleted device is not the tracker's address; deleting the connected
                        // band leaves it empty.
                        if (isConnected()) {
                            String deviceAddress = Tracker.getTrackerAddress(getContext());
                            currentDeleteDeviceId = mDeleteDevice.getDevice_id();

                            if (deviceAddress.equals(currentDeleteDeviceId)) {
                                currentDeleteDeviceId = "";
                            }
                        }
                        hundleUnbindDevice(mDeleteDevice);
                    }

                    dialog.dismiss();
                })
                .setNegativeButton(righbutton, (dialog, which) -> {
                    dialog.dismiss();
                }).createIsDelete();
        customDialog.show();
    }


    /**
     * A missing or blank id fails at once. Online, a server delete that succeeds goes on to
     * doBleUnbind; one that fails still does so if the device is the connected, bound band.
     * Offline, that same rule decides. The dialogs close after deleteTimeout in every non-blank
     * case.
     */
    private void hundleUnbindDevice(final Device dv) {
        isDeleteSuccess = false;
        if (dv == null || TextUtil.isBlank(dv.getDevice_id())) {
            dismissDialog();
            Toast.makeText(getContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
        } else {
            if (NetworkUtil.checkNetworkConnection(getContext())) {
                DeviceModel.getInstance().deleteDevice(dv, new DefaultSubscriber<NetStatus>() {

                    @Override
                    public void onNext(NetStatus netStatus) {
                        super.onNext(netStatus);
                        doBleUnbind();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissDialog();
                        String address = SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac();
                        if (isConnected() && !TextUtil.isEmpty(address)&&address.equals(dv.getDevice_id())) {
                            doBleUnbind();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                String address = SyncSettingsDataPreference.getInstance(getActivity()).getDeviceBandMac();
                if (isConnected() && !TextUtil.isEmpty(address)&&address.equals(dv.getDevice_id())) {
                    doBleUnbind();
                } else {
                    dismissDialog();
                    Toast.makeText(getContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                }
            }
            mHandle.postDelayed(() -> dismissDialog(), deleteTimeout);

        }
    }

    /**
     * Runs the local delete only for the first delete-success broadcast of the current delete;
     * hundleUnbindDevice resets the flag.
     */
    private void clearBindInfo() {
        if (!isDeleteSuccess) {
            doDeleteActivityDatas();
        }
        isDeleteSuccess = true;
    }

    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    private boolean isConnected() {
        return BluetoothState.getInstance().getBleState() == 12;
    }

    /**
     * Removes local sport data for the deleted device and user, clears the current device if it
     * was the bound one, drops the first matching paired entry, saves, and redraws after 1000 ms.
     * It then asks the server to delete that device's activity and sleep records.
     */
    private void doDeleteActivityDatas() {
        LogUtil.d(TAG, "doDeleteActivityDatas");
        Device d = mDeleteDevice;
        String deviceBandMac = d.getDevice_id();
        SportDataDisposeInterface.deleteLocalCurrentData(getContext(), deviceBandMac, CloudURL.USER_ID());

        String address = SyncSettingsDataPreference.getInstance(getContext()).getDeviceBandMac();
        if (d != null && !TextUtil.isEmpty(address) && address.equals(d.getDevice_id())) {
            Device dv = new Device();
            dv.setDevice_id("");
            CloudURL.changeCurrentDeviceID(getContext(), dv, true);
        }
        for (int k = 0; k < mPairDeviceList.size(); k++) {
            if (deviceBandMac.equals(mPairDeviceList.get(k).getDevice_id())) {
                mPairDeviceList.remove(k);
                break;
            }
        }
        saveToSharePreference(mPairDeviceList);
        mHandle.sendEmptyMessageDelayed(HANDLER_WHAT_NOTIFYUI, 1000);
        mProgressDialog.dismiss();
        ActInfoModel model = ActInfoModel.getInstance();
        ActInfo info = new ActInfo();
        info.setDelete_type(1);
        // Day bounds are converted from ms to seconds by dividing by 1000, so 1,000,000 ms becomes
        // 1000.
        info.setStart_time(TimeUtil.getDayStart() / 1000);
        info.setEnd_time(TimeUtil.getDayEndTimestamp() / 1000);
        info.setDevice_id(deviceBandMac);
        model.deleteActInfoInfo(info, new DefaultSubscriber<NetStatus>() {
        });

        SleepInfoModel sleepModel = SleepInfoModel.getInstance();
        SleepInfo sleepInfo = new SleepInfo();
        // The sleep window runs from 28800000 ms before the day start up to now, both converted to
        // seconds.
        sleepInfo.setStart_time((TimeUtil.getDayStartTimestamp() - 28800000) / 1000);
        sleepInfo.setDevice_id(deviceBandMac);
        sleepInfo.setEnd_time(System.currentTimeMillis() / 1000);
        sleepInfo.setDelete_type(1);
        sleepModel.deleteSleepInfo(sleepInfo, new DefaultSubscriber<NetStatus>() {
        });
    }

    private void doBleUnbind() {
        // With no other band to keep and the BLE service running, command 6 is sent and the band
        // marked not bound. Otherwise the delete-success broadcast goes straight to this
        // fragment's receiver, which finishes the local delete.
        if (TextUtil.isBlank(currentDeleteDeviceId) && SystemUtil.getRunningService(getContext()).contains(BleCmdService.class.getName())) {
            Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
            intent.putExtra("extra.connect.command", 6);
            getActivity().sendBroadcast(intent);
            SyncSettingsDataPreference.getInstance(getActivity()).setDeviceBind(false);

        } else {
            Intent intent = new Intent("com.cyrero.movebond.models.moveband.renameactivity.delete_success");
            getActivity().sendBroadcast(intent);
        }
    }
}
