/*
 * Runs the band settings screen, which handles renaming, unbinding, factory reset and checking,
 * downloading and installing firmware. Most actions go ahead only when the shared BluetoothState
 * reports state 12 and no OTA is running. They are carried out by sending broadcasts, mostly on
 * BluetoothState.ACTION_BLE_CONNECT_COMMAND, and their outcomes come back as broadcasts to the
 * receivers registered in onCreate. A firmware update starts in check_new_version, which sets
 * VersionUtil's need-download and need-update flags. showUpdateDialog then leads to initUpdate,
 * which either downloads through FotaManager in an AsyncTask or starts OtaUpdateService. Paired
 * devices are kept as one delimited preference string that the preference helpers parse and
 * rewrite.
 */
package com.cyrero.movebond.models.moveband;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.ActInfoModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.SleepInfoModel;
import com.cyrero.movebond.data.uiEntity.ActInfo;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.SleepInfo;
import com.cyrero.movebond.fota.ota.OtaUpdateService;
import com.cyrero.movebond.fota.ota.RoundProgressBarWidthNumber;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.util.VersionUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.android.fota.jni.FotaManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the firmware-check, rename and about-device rows through onClick. The back arrow, unbind
 * and reset rows get their own anonymous listeners in initViews.
 */
public class MovebandSettingActivity extends BaseActivity implements View.OnClickListener {

    public static final String ACTION_DELETE_BOND = "com.cyrero.movebond.models.moveband.deletebond";
    /**
     * mBindReceiver listens for this action. On receipt it removes the rename spinner, stores the
     * displayed name in three places and opens MainActivity.
     */
    public static final String RENAMERESULTSUCCESSBROADCAST = "com.cyrero.movebond.models.moveband.movebandsetting.renamesuccess";
    /**
     * The second reset confirmation sends this action before it clears any local or cloud data.
     */
    public static final String RESETBANDBROADCAST = "com.cyrero.movebond.models.moveband.movebandsetting.resetband";
    /**
     * onActivityResult sends this action with the chosen name in extra "name" after RenameActivity
     * returns the DONE code.
     */
    public static final String RENAMECHANGE = "com.cyrero.movebond.models.moveband.renameactivity.renamechange";
    /**
     * mBindReceiver listens for this action. On receipt it removes the rename spinner and shows a
     * failure toast, and the name that is already displayed stays as it is.
     */
    public static final String RENAMERESULTFAILBROADCAST = "com.cyrero.movebond.models.moveband.movebandsetting.renamefail";
    /**
     * When mBindReceiver gets this action, it clears cloud, local and paired-list data for the
     * band, closes the dialogs and finishes the screen.
     */
    public static final String ACTION_DELETE_SUCCESS = "com.cyrero.movebond.models.moveband.renameactivity.delete_success";
    private static final String TAG = MovebandSettingActivity.class.getSimpleName();
    /**
     * onActivityResult matches only this request code, so results from any other screen are
     * ignored.
     */
    private static final int RENAME_REQUEST_CODE = 0x1B;
    /**
     * RenameActivity must return this code together with an intent that carries the new name in
     * extra "rename".
     */
    private static final int RENAME_RESULT_CODE_DONE = 0x11;
    private static final int RENAME_RESULT_CODE_EXIT = 0x07;
    /**
     * These are message codes for mHandler, which creates and removes the rename spinner mDialog
     * on the thread that owns the handler.
     */
    private static int MSGDISMISSDIALOG = 100;
    private static int MSGSHOWDIALOG = 101;
    public RoundProgressBarWidthNumber progressBar;
    BroadcastReceiver progressUpdateReceiver;
    BroadcastReceiver downloadResultReceiver;
    private ImageView mBackImg;
    private LinearLayout mUnBindLayout, mResetLayout;
    private TextView mRenameText, mResetText, mUnbindText, mRenameEdite;
    private LinearLayout mRenameLayoutll;
    private RelativeLayout mAboutDevice;
    private TextView appVersionView;
    private TextView firmware_version, firmware_version_ic, new_app_version_ic;
    /**
     * mDialog belongs to mHandler alone. mProgressDialog is built in initViews, and
     * check_new_version replaces it with the dialog that ProgressDialog.show returns.
     */
    private ProgressDialog mProgressDialog, mProgressDialogWait, mDialog, mDownloadingDialog;
    private String fotaServerVersion;
    private CustomDialog customDialog;
    private SyncSettingsDataPreference settingsDataPreference;
    private String str_DeviceVersion, str_LocalVersion;
    private LinearLayout checkFirmwareVersionView;
    /**
     * Set after a successful download result. A later failure result with the link down then skips
     * the "connection interrupted" dialog.
     */
    private boolean updateSuccess = false;
    /**
     * Stays true while the version-check AsyncTask runs, so another click does not start a second
     * check.
     */
    private boolean mChecking = false;
    private boolean manual_check = true;
    private boolean mIsUpgrading = false;
    /**
     * While this is true, onBackPressed ignores the back key. startDownloadFirmwareUi and
     * stopDownloadFirmwareUi set and clear it.
     */
    private boolean isDownloadingFirmware = false;
    private int sendToDeviceFailedCount = 0;
    private boolean isDeleteSuccess = false;
    private SyncSettingsDataPreference mPreference;
    private String mDeleteDeviceId;

    /**
     * The handler is created as a field initialiser, so it is bound to the looper of the thread
     * that builds the activity. All dialog work for the rename spinner runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSGDISMISSDIALOG) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } else if (msg.what == MSGSHOWDIALOG) {
                // A new spinner is built on each show message. It cannot be cancelled by back or
                // by an outside touch, so it stays until MSGDISMISSDIALOG arrives.
                mDialog = new ProgressDialog(MovebandSettingActivity.this);
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        }
    };

    /**
     * This is 10,000 ms. After that time hundleUnbindDevice closes every dialog, whether or not
     * the server has replied.
     */
    int deleteTimeout = 10 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate====>");
        setContentView(R.layout.activity_moveband_setting);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        // mPreference must be set before the receivers are registered and before the click
        // handlers run, because the reset and delete paths read the band MAC from it.
        mPreference = SyncSettingsDataPreference.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        IntentFilter renameFilter = new IntentFilter("com.cyrero.movebond.models.fitness.sendrename");
        IntentFilter renameSuccessFilter = new IntentFilter(RENAMERESULTSUCCESSBROADCAST);
        IntentFilter renameFailFilter = new IntentFilter(RENAMERESULTFAILBROADCAST);
        IntentFilter DeleteFilter = new IntentFilter(ACTION_DELETE_SUCCESS);
        IntentFilter UpdateVersionFilter = new IntentFilter("com.cyrero.movebond.models.fragment.updateversion");
        // All six filters feed the same receiver. It branches on the intent action, so adding an
        // action here also needs a matching branch in mBindReceiver.
        registerAppReceiver(mBindReceiver, DeleteFilter);
        registerAppReceiver(mBindReceiver, intentFilter);
        registerAppReceiver(mBindReceiver, renameFilter);
        registerAppReceiver(mBindReceiver, renameSuccessFilter);
        registerAppReceiver(mBindReceiver, renameFailFilter);
        registerAppReceiver(mBindReceiver, UpdateVersionFilter);
        // initViews must run first, because updateLocalVersion writes to firmware_version and
        // firmware_version_ic and may open the update dialog. updateLocalVersion also assigns
        // settingsDataPreference, which both receivers read later.
        initViews();
        updateLocalVersion();
        progressUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Progress comes from the extra spelled "progess". A missing extra draws 0, and
                // the ring is made visible on every update.
                int progress = intent.getIntExtra("progess", 0);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);

            }
        };
        // Handles the final OTA result. On success it clears the stored ROM version, the
        // downloaded file and both VersionUtil flags. On failure the message depends on the link
        // state, and both outcomes end by restoring the back arrow.
        downloadResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismissDialog();
                Boolean result = intent.getBooleanExtra("download_result", false);
                Log.d(TAG, "downloadResultReceiver result============" + result);
                if (result) {
                    // updateLocalVersion treats the string "Null" as no version, so the old number
                    // is not shown the next time the screen opens.
                    settingsDataPreference.setRomVersion("Null");
                    manual_check = true;
                    checkFirmwareVersionView.setEnabled(true);
                    VersionUtil.deleteDownloadedFileVersion(MovebandSettingActivity.this);
                    updateSuccess = true;
                    progressBar.setVisibility(View.GONE);
                    new CustomDialog.Builder(MovebandSettingActivity.this).setTitle(R.string.update).setMessage(R.string.update_finished).setPositiveButton(R.string.done, null).createIsBind().show();
                    firmware_version_ic.setVisibility(View.INVISIBLE);
                    Intent connectStateIntent = new Intent(BluetoothState.ACTION_CANCEL_NOTIFICAL);
                    sendBroadcast(connectStateIntent);
                    VersionUtil.setNeedDownload(false);
                    VersionUtil.setRomNeedUpdate(false);
                } else {
                    progressBar.setVisibility(View.GONE);
                    // 12 is the same value isConnected checks for. When it differs the link was
                    // lost, and the message says "connection interrupted" instead of "update
                    // failed".
                    if (BluetoothState.getInstance().getBleState() != 12) {
                        if (!updateSuccess) {
                            new CustomDialog.Builder(MovebandSettingActivity.this).setTitle(R.string.update).setMessage(R.string.connected_interrupted).setPositiveButton(R.string.done, null).createIsBind().show();
                        }
                    } else {
                        new CustomDialog.Builder(MovebandSettingActivity.this).setTitle(R.string.update).setMessage(R.string.update_failed).setPositiveButton(R.string.done, null).createIsBind().show();
                    }
                    checkFirmwareVersionView.setEnabled(true);
                    manual_check = false;
                }
                stopDownloadFirmwareUi();
            }
        };
        // The result and progress actions are plain strings. They go through registerAppReceiver
        // like every other receiver here, so the same sender rule applies.
        registerAppReceiver(downloadResultReceiver, new IntentFilter("BluetoothGattUpdateResult"));
        registerAppReceiver(progressUpdateReceiver, new IntentFilter("BluetoothGattUpdateProcess"));
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receiver is registered not exported, before it the sender must hold the
        // app's signature permission, so broadcasts from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Constants.PERMISSION_APP_BROADCAST, null);
        }
    }


    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mUnBindLayout = (LinearLayout) findViewById(R.id.unbind_ll);
        mResetLayout = (LinearLayout) findViewById(R.id.reset_ll);
        mRenameText = (TextView) findViewById(R.id.rename_text);
        mRenameLayoutll = (LinearLayout) findViewById(R.id.rename_ll);
        mRenameEdite = (TextView) findViewById(R.id.rename_edit);
        // Turning off saved state keeps the system from restoring old text over the name that is
        // set just below.
        mRenameEdite.setSaveEnabled(false);

        String deviceBandName = SyncSettingsDataPreference.getInstance(this).getDeviceBandName();
        String device_model = DeviceModel.getInstance().getCurrDevice().getDevice_model();
        LogUtil.w(TAG, "deviceBandName---------->" + deviceBandName + " device_model------>" + device_model);
        // A non-null device model takes priority. For example, model "" leaves the layout's text
        // unchanged and the stored band name is not used, while a null model falls back to the
        // band name.
        if (device_model != null) {
            if (!TextUtil.isEmpty(device_model)) {
                mRenameEdite.setText(device_model);
            }
        } else {
            mRenameEdite.setText(deviceBandName);
        }

        mAboutDevice = (RelativeLayout) findViewById(R.id.rl_about_device);
        mResetText = (TextView) findViewById(R.id.reset_text);
        mUnbindText = (TextView) findViewById(R.id.unbind_movebond_text);


        // This dialog is only built here. dismissDialog closes it if it is showing, and
        // check_new_version later replaces the reference.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage(this.getResources().getString(R.string.please_wait));

        mDownloadingDialog = new ProgressDialog(this);
        mDownloadingDialog.setTitle(null);
        mDownloadingDialog.setMessage(this.getResources().getString(R.string.downloading));

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow returns result code 10 to the caller. The hardware back key goes
                // through onBackPressed and sets no result code.
                setResult(10);
                finish();
            }
        });

        mUnBindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an OTA runs the click is ignored without feedback. When the band is not
                // connected a toast is shown. Otherwise the first of two confirmations opens, with
                // showSure true.
                if (!BluetoothState.getInstance().isOtaRunning()) {
                    if (BluetoothState.getInstance(MovebandSettingActivity.this).getBleState() != 12) {
                        Toast.makeText(MovebandSettingActivity.this, getString(R.string.connect_device), Toast.LENGTH_SHORT).show();
                    } else {
                        showAskDialog(getString(R.string.unpair_this_will_delete_all_data), getString(R.string.delete_moveband), getString(R.string.button_cancel), true);
                    }
                }
            }
        });
        mResetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset follows the same gating as unbind. It opens the first of two reset
                // confirmations.
                if (!BluetoothState.getInstance().isOtaRunning()) {
                    if (BluetoothState.getInstance().getBleState() == 12) {
                        showAskDialog1(getString(R.string.reset_this_will_delete_all_data), getString(R.string.erase_all_data_and_reset), getString(R.string.button_cancel), true);
                    } else {
                        Toast.makeText(MovebandSettingActivity.this, getString(R.string.connect_device), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        checkFirmwareVersionView = (LinearLayout) findViewById(R.id.check_firmware_version_layout);
        appVersionView = (TextView) findViewById(R.id.appVersion_view);
        firmware_version = (TextView) findViewById(R.id.firmware_version);
        firmware_version_ic = (TextView) findViewById(R.id.new_firmversion_ic);
        new_app_version_ic = (TextView) findViewById(R.id.new_app_version_ic);
        firmware_version_ic.setVisibility(View.INVISIBLE);
        new_app_version_ic.setVisibility(View.INVISIBLE);
        progressBar = (RoundProgressBarWidthNumber) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        // These four views share onClick, which switches on the view id.
        checkFirmwareVersionView.setOnClickListener(this);
        mRenameLayoutll.setOnClickListener(this);
        mRenameEdite.setOnClickListener(this);
        mAboutDevice.setOnClickListener(this);

    }

    private boolean isConnected() {
        return BluetoothState.getInstance().getBleState() == 12;
    }


    /**
     * The dialog asks for confirmation twice. The first call (showSure true) opens a second dialog
     * with showSure false, and only that second positive click unbinds. Visitors only send the BLE
     * unbind. Account users also get a wait spinner and a server delete. customDialog keeps the
     * latest dialog so dismissDialog can close it.
     */
    public void showAskDialog(String title, String postive, String negative, final boolean showSure) {
        customDialog = new CustomDialog.Builder(this).setMessage(title).setPositiveButton(postive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (showSure) {
                    showAskDialog(getResources().getString(R.string.unpair_are_you_sure), getResources().getString(R.string.delete_moveband), getResources().getString(R.string.cancel), false);
                } else {
                    if (AccountModel.getInstance().isVisitor()) {
                        doBleUnbind();
                        unBindStateViews();
                    } else {
                        mProgressDialogWait = new ProgressDialog(MovebandSettingActivity.this);
                        mProgressDialogWait.setTitle(null);
                        mProgressDialogWait.setMessage(MovebandSettingActivity.this.getResources().getString(R.string.please_wait));
                        mProgressDialogWait.show();
                        unBindStateViews();
                        LogUtil.i(TAG, "isConnected() = " + isConnected());
                        Device mDevice = new Device();
                        // The server delete uses the band MAC stored in preferences as the device
                        // id.
                        mDevice.setDevice_id(SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).getDeviceBandMac());
                        hundleUnbindDevice(mDevice);
                    }

                }
                dialog.dismiss();
            }
        }).setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).createIsDelete();
        customDialog.show();
    }

    /**
     * Each of the four dialogs is skipped when it is null or not showing, so repeated calls from
     * timers, callbacks and onDestroy do nothing extra. The mHandler spinner is not touched here.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        if (mProgressDialogWait != null && mProgressDialogWait.isShowing()) {
            mProgressDialogWait.dismiss();
        }
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
            mDownloadingDialog.dismiss();
        }
    }

    /**
     * Reset also needs two confirmations. The second one checks the link again, so if the band
     * dropped between the dialogs nothing is reset and the dialog just closes.
     */
    public void showAskDialog1(String title, String postive, String negative, final boolean showSure) {
        CustomDialog dialog = new CustomDialog.Builder(this).setMessage(title).setPositiveButton(postive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (showSure) {
                    showAskDialog1(getString(R.string.reset_are_you_sure), getString(R.string.erase_all_data_and_reset), getString(R.string.button_cancel), false);
                } else {
                    if (BluetoothState.getInstance().getBleState() == 12) {
                        // The reset broadcast goes out first. The cloud and local deletions then
                        // run while the current device id is still set, and only afterwards is the
                        // current device re-registered under the same id with model "Movebond" and
                        // the screen finished.
                        sendBroadcast(new Intent(RESETBANDBROADCAST));
                        doDeleteCloudDatas();
                        SportDataDisposeInterface.deleteLocalCurrentData(MovebandSettingActivity.this, CloudURL.DEVICE_ID(), CloudURL.USER_ID());
                        deleteDevicesFromSharePreference(mPreference.getDeviceBandMac());
                        Device mDevice = new Device();
                        mDevice.setDevice_id(DeviceModel.getInstance().getCurrentDeviceId());
                        mDevice.setDevice_model("Movebond");
                        CloudURL.changeCurrentDeviceID(MovebandSettingActivity.this, mDevice, true);
                        finish();
                    }
                }
                dialog.dismiss();
            }
        }).setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).createIsDelete();
        dialog.show();

    }

    /**
     * Each device becomes "id,model,active;" and the results are joined. For example, two devices
     * give "A,Band,true;B,Other,false;", and an empty list saves "". The readers split on ',' and
     * ';', so neither character may appear in a field.
     */
    private void saveToSharePreference(List<Device> deviceList) {
        String deviceStr = "";
        for (Device device : deviceList) {
            String str = device.getDevice_id() + "," + device.getDevice_model() + "," + device.isActive() + ";";
            deviceStr += str;
        }
        mPreference.savePairedDeviceList(deviceStr);
        LogUtil.d(TAG, "savePairedDeviceList()=" + deviceStr);
    }

    /**
     * Parses the paired list, renames the entry whose id equals the stored band MAC, and writes
     * the list back. For example, "A,Old,true;B,X,false;" with MAC A and name "New" becomes
     * "A,New,true;B,X,false;". Entries without exactly three fields are dropped, and an empty list
     * is left untouched.
     */
    private void updateDeviceName(String name) {
        String deviceId = SyncSettingsDataPreference.getInstance(this).getDeviceBandMac();
        String oldLocalStr = mPreference.getPairedDeviceList();
        if (!TextUtil.isEmpty(oldLocalStr)) {
            String[] arry = oldLocalStr.split(";");
            List<Device> deviceList = new ArrayList<>();
            for (int i = 0; i < arry.length; i++) {
                Device device = new Device();
                String str = arry[i];
                String[] subArry = str.split(",");
                if (subArry.length == 3) {
                    device.setDevice_id(subArry[0]);
                    device.setDevice_model(subArry[1]);
                    // Any text other than exactly "true" reads as false.
                    device.setActive(subArry[2].equals("true") ? true : false);
                    if (device.getDevice_id().equals(deviceId)) {
                        device.setDevice_model(name);
                    }
                    deviceList.add(device);
                }
            }
            saveToSharePreference(deviceList);
        }
    }

    /**
     * Rewrites the paired list without any entry whose id equals deviceId, so duplicate entries
     * are removed together. For example, deleting B from "A,M,true;B,N,false;" leaves "A,M,true;".
     * A malformed entry keeps a null id, and the null check drops it.
     */
    private void deleteDevicesFromSharePreference(String deviceId) {
        String oldLocalStr = mPreference.getPairedDeviceList();
        if (!TextUtil.isEmpty(oldLocalStr)) {
            String[] arry = oldLocalStr.split(";");
            List<Device> deviceList = new ArrayList<>();
            for (int i = 0; i < arry.length; i++) {
                Device savedDevice = new Device();
                String str = arry[i];
                String[] subArry = str.split(",");
                if (subArry.length == 3) {
                    savedDevice.setDevice_id(subArry[0]);
                    savedDevice.setDevice_model(subArry[1]);
                    savedDevice.setActive(subArry[2].equals("true") ? true : false);
                }
                if (savedDevice.getDevice_id() != null && !savedDevice.getDevice_id().equals(deviceId)) {
                    deviceList.add(savedDevice);
                }
            }
            saveToSharePreference(deviceList);
        }
    }

    private void sendDisconnectBroadcast() {
        Intent finalizeIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        finalizeIntent.putExtra("extra.connect.command", 7);
        sendBroadcast(finalizeIntent);
    }

    /**
     * A blank id fails at once with a toast. When the network is up, a server reply sends the BLE
     * unbind and a server error still unbinds if the band is connected. When the network is down,
     * only a connected band is unbound. Final cleanup waits for the ACTION_DELETE_SUCCESS
     * broadcast.
     */
    private void hundleUnbindDevice(Device mDevice) {

        isDeleteSuccess = false;
        if (mDevice == null || TextUtil.isBlank(mDevice.getDevice_id())) {
            //delete device failed
            dismissDialog();
            Toast.makeText(MovebandSettingActivity.this, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
        } else {
            // The current list deletion in clearBindInfo uses the MAC from preferences and not
            // this field.
            mDeleteDeviceId = mDevice.getDevice_id();
            if (NetworkUtil.checkNetworkConnection(AndroidApplication.getContext())) {
                DeviceModel.getInstance().deleteDevice(mDevice, new DefaultSubscriber<NetStatus>() {
                    @Override
                    public void onNext(NetStatus netStatus) {
                        super.onNext(netStatus);
                        //delete device successfully
                        doBleUnbind();
                        isDeleteSuccess = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissDialog();
                        if (isConnected()) {
                            doBleUnbind();
                        } else {
                            //delete device failed
                            Toast.makeText(MovebandSettingActivity.this, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // onCompleted and onError both close the wait spinner. In the success
                        // case, onNext has already sent the unbind command by then.
                        dismissDialog();
                    }
                });
            } else {
                if (isConnected()) {
                    doBleUnbind();
                } else {
                    dismissDialog();
                    Toast.makeText(AndroidApplication.getContext(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                }
            }
            // This timer is never cancelled, so the dialogs close after deleteTimeout even when no
            // callback arrives. If they are already closed, dismissDialog skips them.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, deleteTimeout);
        }
    }

    /**
     * This matches the reset cleanup, except that the current device is switched to an empty id
     * and model instead of keeping the band. The deletions run first so that they still read the
     * band's id.
     */
    private void clearBindInfo() {
        doDeleteCloudDatas();
        SportDataDisposeInterface.deleteLocalCurrentData(MovebandSettingActivity.this, CloudURL.DEVICE_ID(), CloudURL.USER_ID());
        deleteDevicesFromSharePreference(mPreference.getDeviceBandMac());
        Device mDevice = new Device();
        mDevice.setDevice_id("");
        mDevice.setDevice_model("");
        CloudURL.changeCurrentDeviceID(MovebandSettingActivity.this, mDevice, true);
    }

    /**
     * Both requests use empty subscribers, so their results and errors are not acted on here.
     * Times are converted from milliseconds to seconds before they are sent.
     */
    private void doDeleteCloudDatas() {
        ActInfoModel actInfoModel = ActInfoModel.getInstance();
        ActInfo actInfo = new ActInfo();
        actInfo.setDelete_type(1);
        // Activity records are removed for the current day only, from day start to day end.
        actInfo.setStart_time((TimeUtil.getDayStart()) / 1000L);
        actInfo.setEnd_time((TimeUtil.getDayEndTimestamp()) / 1000L);
        actInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        actInfoModel.deleteActInfoInfo(actInfo, new DefaultSubscriber<NetStatus>() {
        });

        SleepInfoModel sleepInfoModel = SleepInfoModel.getInstance();
        SleepInfo sleepInfo = new SleepInfo();
        // Sleep records are removed from 8 hours (28,800,000 ms) before today's start up to now.
        // For example, if the day starts at 00:00, the window begins at 16:00 the previous day, so
        // last night's sleep is included.
        sleepInfo.setStart_time((TimeUtil.getDayStartTimestamp() - 8 * 60 * 60 * 1000L) / 1000L);
        sleepInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        sleepInfo.setEnd_time(System.currentTimeMillis() / 1000L);
        sleepInfo.setDelete_type(1);
        sleepInfoModel.deleteSleepInfo(sleepInfo, new DefaultSubscriber<NetStatus>() {
        });
    }

    /**
     * Sends command 6 on the connect-command action, which mBindReceiver treats as unbound. The
     * bind flag is cleared locally right away, without waiting for the band to reply.
     */
    private void doBleUnbind() {
        Intent finalizeIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        finalizeIntent.putExtra("extra.connect.command", 6);
        sendBroadcast(finalizeIntent);
        SyncSettingsDataPreference.getInstance(this).setDeviceBind(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy=====>");
        // mBindReceiver is unregistered outside the try block. The other two receivers are
        // unregistered inside it, because IllegalArgumentException is what unregisterReceiver
        // throws for a receiver that is not registered.
        unregisterReceiver(mBindReceiver);
        // Other components learn that no OTA is running before the update service and the FOTA
        // download are stopped.
        cancelOta();
        dismissDialog();
        try {
            unregisterReceiver(progressUpdateReceiver);
            unregisterReceiver(downloadResultReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Intent i = new Intent();
        i.setClass(MovebandSettingActivity.this, OtaUpdateService.class);
        stopService(i);
        FotaManager.getInstance().stopDownload();
        super.onDestroy();
    }

    /**
     * Broadcasts the OTA status change with OTA_IS_RUNNING set to false.
     */
    private void cancelOta() {
        Intent cIntent = new Intent(Statics.ACTION_OTA_CHANGE_STATU);
        cIntent.putExtra(Statics.OTA_IS_RUNNING, false);
        sendBroadcast(cIntent);
    }

    /**
     * Restores normal text colour on the rename and reset labels and re-enables the unbind and
     * reset rows.
     */
    private void bindStateViews() {
        mRenameText.setTextColor(getResources().getColor(R.color.black_text));
        mResetText.setTextColor(getResources().getColor(R.color.black_text));
        mUnBindLayout.setClickable(true);
        mResetLayout.setClickable(true);
    }

    /**
     * Greys the labels and stops the unbind and reset rows from taking clicks. Their listeners
     * stay attached for when bindStateViews turns clicks back on.
     */
    private void unBindStateViews() {
        mRenameText.setTextColor(getResources().getColor(R.color.gray_9));
        mResetText.setTextColor(getResources().getColor(R.color.gray_9));
        mUnBindLayout.setClickable(false);
        mResetLayout.setClickable(false);
    }

    @Override
    public void onClick(View view) {
        // While an OTA runs, every row handled here ignores clicks without feedback.
        if (BluetoothState.getInstance().isOtaRunning()) {
            return;
        }
        switch (view.getId()) {
            case R.id.check_firmware_version_layout:
                if (BluetoothState.getInstance(MovebandSettingActivity.this).getBleState() != 12) {
                    Toast.makeText(MovebandSettingActivity.this, getString(R.string.connect_device), Toast.LENGTH_SHORT).show();
                } else {
                    File sessionFolder = FotaManager.getInstance().getSessionFolder();
                    // listFiles returns null when the folder is missing or cannot be read. Both
                    // that case and an empty folder mean no firmware is stored, so the ROM is
                    // marked as not installable.
                    if (sessionFolder.listFiles() == null || sessionFolder.listFiles().length < 1) {
                        LogUtil.d(TAG, "===============> need download to update... ");
                        VersionUtil.setRomCanUpdate(false);
                    }
                    LogUtil.d(TAG, "needDownload=" + VersionUtil.getNeedDownload() + " needUpdate=" + VersionUtil.getRomNeedUpdate());
                    // When neither VersionUtil flag is set, the server is asked. Otherwise the
                    // flags from an earlier check open the update prompt directly, without another
                    // network call.
                    if (!VersionUtil.getNeedDownload() && !VersionUtil.getRomNeedUpdate()) {
                        check_new_version();
                    } else {
                        showUpdateDialog();
                    }
                }
                break;
            case R.id.rename_ll:
            case R.id.rename_edit:
                if (BluetoothState.getInstance(MovebandSettingActivity.this).getBleState() != 12) {
                    Toast.makeText(MovebandSettingActivity.this, getString(R.string.connect_device), Toast.LENGTH_SHORT).show();
                } else {
                    renameObserve();
                }
                break;
            case R.id.rl_about_device:
                if (BluetoothState.getInstance(MovebandSettingActivity.this).getBleState() == 12) {
                    Intent intent = new Intent(this, AboutDeviceActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MovebandSettingActivity.this, getString(R.string.connect_device), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DONE shows the new name, a spinner through mHandler and forwards the name; the rename success or
        // fail broadcast removes the spinner. EXIT and other codes do nothing.
        if (requestCode == RENAME_REQUEST_CODE) {
            switch (resultCode) {
                case RENAME_RESULT_CODE_DONE:
                    // This assumes the returned intent is non-null and carries "rename". The
                    // displayed text set here is what the success branch of mBindReceiver later
                    // saves.
                    String name = data.getStringExtra("rename");
                    mRenameEdite.setText(name);
                    mHandler.sendEmptyMessage(MSGSHOWDIALOG);

                    Intent rename = new Intent(RENAMECHANGE);
                    rename.putExtra("name", name);
                    sendBroadcast(rename);
                    break;
                case RENAME_RESULT_CODE_EXIT:
                    break;
            }
        }
    }


    // Opens the rename screen with the current device name
    private void renameObserve() {
        Intent rename = new Intent(MovebandSettingActivity.this, com.cyrero.movebond.models.activity.RenameActivity.class);
        rename.putExtra("name", mRenameEdite.getText().toString().trim());
        startActivityForResult(rename, RENAME_REQUEST_CODE);
    }

    // Applies the new device name locally and saves it through DeviceModel
    private void changeDeviceName(String name) {
        Device mDevice = new Device();
        mDevice.setDevice_id(DeviceModel.getInstance().getCurrentDeviceId());
        mDevice.setDevice_model(name);
        // The id and the Bluetooth address both take the current device id. The in-memory current
        // device is also renamed, so the sendrename branch shows the same name.
        mDevice.setBluetooth_address(DeviceModel.getInstance().getCurrentDeviceId());
        DeviceModel.getInstance().getCurrDevice().setDevice_model(name);
        mRenameEdite.setText(name);
        mDevice.setActive(true);
        DeviceModel.getInstance().addDevice(mDevice, new DefaultSubscriber<>());
    }

    /**
     * Handles connect commands, rename results, delete success and firmware-version updates, all
     * on the main thread.
     */
    private BroadcastReceiver mBindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothState.ACTION_BLE_CONNECT_COMMAND)) {
                // The default of 6 means an intent without the extra is handled as an unbind.
                int connectCommand = intent.getIntExtra("extra.connect.command", 6);
                // Command 3 means a bind succeeded: the flag is saved and the rows are made active
                // again.
                if (connectCommand == 3) {
                    //bind succeed
                    SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).setDeviceBind(true);
                    bindStateViews();
                } else if (connectCommand == 6) {
                    SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).setDeviceBind(false);
                    unBindStateViews();
                    hide_progress();
                    LogUtil.d(TAG, "mBindReceiver");
                } else {
                    if (SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).isSetDeviceBind()) {
                        bindStateViews();
                    }
                }

            } else if (intent.getAction().equals("com.cyrero.movebond.models.fitness.sendrename")) {
                // The display is refreshed from the current device's model in DeviceModel.
                mRenameEdite.setText(DeviceModel.getInstance().getCurrDevice().getDevice_model());
            } else if (intent.getAction().equals(RENAMERESULTSUCCESSBROADCAST)) {
                mHandler.sendEmptyMessage(MSGDISMISSDIALOG);
                Toast.makeText(MovebandSettingActivity.this, getString(R.string.rename_success), Toast.LENGTH_SHORT).show();
                // The saved name comes from the displayed text, which shows the rename result. It is
                // then written to the band name preference, the paired list and the device model
                // before MainActivity opens.
                String name = mRenameEdite.getText().toString().trim();
                SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).setDeviceBandName(name);
                updateDeviceName(name);
                changeDeviceName(name);
                Intent intentMain = new Intent(MovebandSettingActivity.this, MainActivity.class);
                startActivity(intentMain);
            } else if (intent.getAction().equals(RENAMERESULTFAILBROADCAST)) {
                mHandler.sendEmptyMessage(MSGDISMISSDIALOG);
                Toast.makeText(MovebandSettingActivity.this, getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals(ACTION_DELETE_SUCCESS)) { //delete device successfully
                LogUtil.i(TAG, "bandUnbindClearHandler()");
                Toast.makeText(context, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                clearBindInfo();
                dismissDialog();
                finish();
            } else if (intent.getAction().equals("com.cyrero.movebond.models.fragment.updateversion")) {
                // settingsDataPreference is assigned in updateLocalVersion during onCreate, before
                // any broadcast can be delivered on the main thread. A blank version leaves the
                // shown text as it is.
                String version = settingsDataPreference.getRomVersion();
                if (!TextUtil.isBlank(version))
                    firmware_version.setText(version);
            }
        }
    };

    /**
     * Reads the ROM version stored for the band and the version of the downloaded firmware file.
     * It prompts when either update flag is already set, and shows the ROM version unless it is
     * blank or "Null". It returns false in that case.
     */
    private boolean updateLocalVersion() {
        boolean update = true;
        settingsDataPreference = SyncSettingsDataPreference.getInstance(this);
        str_DeviceVersion = settingsDataPreference.getRomVersion();
        str_LocalVersion = VersionUtil.getDownloadedFileVersion(this);

        File sessionFolder = FotaManager.getInstance().getSessionFolder();
        if (sessionFolder.listFiles() == null || sessionFolder.listFiles().length < 1) {
            LogUtil.d(TAG, "===============> need download to update... ");
            VersionUtil.setRomCanUpdate(false);
        }
        LogUtil.d(TAG, "needDownload=" + VersionUtil.getNeedDownload() + " needUpdate=" + VersionUtil.getRomNeedUpdate());
        // A pending download or install from an earlier check opens the prompt as soon as the
        // screen is created, and shows the new-firmware badge.
        if (VersionUtil.getNeedDownload() || VersionUtil.getRomNeedUpdate()) {
            showUpdateDialog();
            firmware_version_ic.setVisibility(View.VISIBLE);
        }

        if (!TextUtil.isBlank(str_DeviceVersion) && !str_DeviceVersion.equals("Null")) {
            LogUtil.d(TAG, "str_DeviceVersion=" + str_DeviceVersion);
            firmware_version.setText(str_DeviceVersion);
        } else {
            LogUtil.d(TAG, "device version is null");
            update = false;
        }
        return update;

    }

    /**
     * Confirming calls initUpdate. Declining only closes the dialog and keeps the flags for the
     * next check.
     */
    private void showUpdateDialog() {
        CustomDialog updateDialog = new CustomDialog.Builder(this).setMessage(R.string.new_firmware_is_update).setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                initUpdate();
            }
        }).setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).createIsBind();
        updateDialog.show();
    }

    private void showNoUpdateDialog() {
        CustomDialog updateDialog = new CustomDialog.Builder(this).setMessage(R.string.lastest_version_no_update).setPositiveButton(R.string.smartband_setting_wallpaper_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).createIsBind();
        updateDialog.show();
    }

    private void showAlertDialog(String tittle, String message) {
        CustomDialog updateDialog = new CustomDialog.Builder(this).setTitle(tittle).setMessage(message).setPositiveButton(R.string.smartband_setting_wallpaper_ok, null).createIsBind();
        updateDialog.show();
    }


    /**
     * Checks run in order: the link must be up, then the battery must be at least 20. For example,
     * a level of 19 shows the battery alert and 20 goes ahead. A needed download runs first, and
     * its success path goes on to install. Otherwise the stored file is installed directly.
     */
    private void initUpdate() {
        int bageryLevel = settingsDataPreference.getBatteryLevel();
        if (BluetoothState.getInstance().getBleState() != 12) {
            showAlertDialog(getResources().getString(R.string.update), getResources().getString(R.string.make_sure_your_moveband_is_nearby));
        } else if (bageryLevel < 20) {
            showAlertDialog(getResources().getString(R.string.update), getResources().getString(R.string.make_sure_your_battery_level));
        } else {
            // The version of the stored download is recorded, and the check row is disabled so
            // that a second update cannot start.
            SyncSettingsDataPreference.getInstance(this).setCurrentDownloadVersion(str_LocalVersion);
            checkFirmwareVersionView.setEnabled(false);
            LogUtil.d(TAG, "needDownload=" + VersionUtil.getNeedDownload() + " needUpdate=" + VersionUtil.getRomNeedUpdate());
            if (VersionUtil.getNeedDownload()) {
                mDownloadingDialog.show();
                startDownloadFotaFirmware();
            } else if (VersionUtil.getRomNeedUpdate()) {
                update_software_to_device();
            }
        }
    }

    private boolean compareVersion(String LocalVersion, String DeviceVersion) {
        String temp2;
        String temp3;
        boolean result = false;
        int locaVersion = -1, deviceVersion = -1;
        try {
            temp2 = LocalVersion.replace(".", "").replace("V", "").replace("M", "");
            temp3 = DeviceVersion.replace(".", "").replace("V", "").replace("M", "");
            locaVersion = Integer.valueOf(temp2);
            deviceVersion = Integer.valueOf(temp3);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if ((locaVersion != -1 && deviceVersion != -1) && (locaVersion > deviceVersion)) {
            result = true;
        }
        return result;
    }

    /**
     * The progress UI is shown and back is disabled before the link is checked; with the link down
     * no service is started and the progress UI is taken down again.
     */
    private void update_software_to_device() {
        startDownloadFirmwareUi();
        Intent bindIntent = new Intent(MovebandSettingActivity.this, OtaUpdateService.class);
        // OtaUpdateService is started with Constants.download_action as the intent action.
        bindIntent.setAction(Constants.download_action);
        LogUtil.d(TAG, "update_software_to_device");
        appVersionView.setVisibility(View.VISIBLE);
        // The warning text stays visible until stopDownloadFirmwareUi hides it again.
        appVersionView.setText(R.string.update_warming);
        if (BluetoothState.getInstance().getBleState() != 12) {
            manual_check = true;
            stopDownloadFirmwareUi();
            progressBar.setVisibility(View.GONE);
            checkFirmwareVersionView.setEnabled(true);
            Toast.makeText(MovebandSettingActivity.this, R.string.connected_interrupted, Toast.LENGTH_LONG).show();
        } else {
            startService(bindIntent);
        }
    }


    /**
     * doInBackground starts a separate thread that makes the blocking FotaManager download call.
     * Meanwhile it polls for disconnection, completion, network loss and free space, and maps the
     * outcome to a code that onPostExecute turns into UI. CODE_SUCCESS carries on to the install.
     */
    private void startDownloadFotaFirmware() {
        new AsyncTask<Void, Integer, Integer>() {
            private final int CODE_ERROR_UNKOWN = -1;
            private final int CODE_SUCCESS = 0x0;
            private final int CODE_ERROR_STORAGE = 0x1;
            private final int CODE_ERROR_NETWORK = 0x2;
            private final int CODE_ERROR_SERVER = 0x3;
            private final int CODE_ERROR_TIMEOUT = 0x4;
            private final int CODE_ERROR_BTDISCONNECT = 0x5;
            // These flags are written by the download thread and read by the AsyncTask worker, so
            // volatile makes each write visible to the polling loop.
            volatile boolean isDownloadFinished;
            volatile boolean isDownloadSuccess;

            @Override
            protected void onPreExecute() {
                String.format(getString(R.string.dfu_upgrade_start_download_firmware), fotaServerVersion);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (values != null) {
                    if (values[0].intValue() > 0) {
                    }
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                if (NetworkUtil.checkNetworkConnection(MovebandSettingActivity.this)) {
                    int code = CODE_ERROR_UNKOWN;
                    LogUtil.i(TAG, "FOTA: startDownloadFotaFirmware");
                    new Thread() {
                        @Override
                        public void run() {
                            boolean downloadFotaVersion = FotaManager.getInstance(MovebandSettingActivity.this).downloadFotaVersion();
                            isDownloadSuccess = downloadFotaVersion;
                            isDownloadFinished = true;
                        }
                    }.start();
                    int count = 0;

                    // count grows by 200 per pass while each pass sleeps 2,000 ms. With timeout at
                    // 600,000 the loop can run up to 3,000 passes before it ends.
                    int timeout = 10 * 60 * 1000;
                    while (count < timeout) {
                        try {
                            Thread.sleep(200 * 10);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        count += 200;
                        int percent = FotaManager.getInstance(MovebandSettingActivity.this).getDownloadPercent();
                        LogUtil.d(TAG, "------>percent=" + percent);
                        // A lost band link stops the download on the next pass, with no wait for
                        // the timeout.
                        if (BluetoothState.getInstance().getBleState() != 12) {
                            FotaManager.getInstance(MovebandSettingActivity.this).stopDownload();
                            code = CODE_ERROR_BTDISCONNECT;
                            break;
                        }
                        if (isDownloadFinished) {
                            if (isDownloadSuccess) {
                                LogUtil.i(TAG, "doInBackground DownloadSuccess");
                                code = CODE_SUCCESS;
                            } else if (FotaManager.getInstance(MovebandSettingActivity.this).mFotaStatus != 999) {
                                LogUtil.i(TAG, "doInBackground server error = " + FotaManager.getInstance(MovebandSettingActivity.this).mFotaStatus);
                                manual_check = true;
                                code = CODE_ERROR_SERVER;
                            }
                            break;
                        } else if (!NetworkUtil.checkNetworkConnection(MovebandSettingActivity.this)) {
                            LogUtil.i(TAG, "doInBackground Network is not connection");
                            FotaManager.getInstance(MovebandSettingActivity.this).stopDownload();
                            code = CODE_ERROR_NETWORK;
                            break;
                        }
                        if (!FotaManager.getInstance(MovebandSettingActivity.this).isFreeSpaceForDownload()) {
                            LogUtil.i(TAG, "doInBackground have not free space for download");
                            FotaManager.getInstance(MovebandSettingActivity.this).stopDownload();
                            code = CODE_ERROR_STORAGE;
                            break;
                        }
                    }
                    LogUtil.i(TAG, "isDownloadFinished " + isDownloadFinished + " isDownloadSuccess " + isDownloadSuccess + " code " + code);
                    // If the loop runs out without finishing and without another break setting a
                    // code, the download is stopped and reported as a timeout.
                    if (!isDownloadFinished && code == -1) {
                        FotaManager.getInstance(MovebandSettingActivity.this).stopDownload();
                        code = CODE_ERROR_TIMEOUT;
                    }
                    hide_downloading_progress();
                    LogUtil.i(TAG, "FOTA: isDownloadFinished " + isDownloadFinished + " isDownloadSuccess " + isDownloadSuccess + " code " + code);
                    return code;
                } else {
                    // With no network at the start, the download thread is never created.
                    Log.d(TAG, "FOTA: Downloading do not start for the network connection error");
                    return CODE_ERROR_NETWORK;
                }
            }

            @Override
            protected void onPostExecute(Integer code) {
                hide_downloading_progress();
                // The check row is re-enabled for every code. The success path then disables it
                // again while the install runs.
                checkFirmwareVersionView.setEnabled(true);
                switch (code) {
                    case CODE_ERROR_UNKOWN:
                        manual_check = true;
                        Toast.makeText(MovebandSettingActivity.this, R.string.downloading_failed_from_fota_server, Toast.LENGTH_LONG).show();
                        break;
                    case CODE_SUCCESS:
                        VersionUtil.setNeedDownload(false);

                        boolean temp = VersionUtil.readRealOtaFile(MovebandSettingActivity.this);
                        LogUtil.d(TAG, "temp1=" + temp);
                        temp = VersionUtil.checkCanUpdate("uboot", SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).getRomUBootVersion()) >= 0 ? true : false;
                        LogUtil.d(TAG, "temp2=" + temp);
                        temp = VersionUtil.checkCanUpdate("bootload", SyncSettingsDataPreference.getInstance(MovebandSettingActivity.this).getRomBootLoaderVersion()) >= 0 ? true : false;
                        LogUtil.d(TAG, "temp3=" + temp);
                        str_LocalVersion = VersionUtil.getDownloadedFileVersion(MovebandSettingActivity.this);
                        // The install starts only when the downloaded file has a version that is
                        // not blank and differs from VersionUtil.defaultDeviceVersion. Otherwise
                        // the ROM is marked as not installable.
                        if (!str_LocalVersion.equals(VersionUtil.defaultDeviceVersion) && !TextUtil.isBlank(str_LocalVersion)) {
                            VersionUtil.setRomCanUpdate(true);
                            LogUtil.d(TAG, " CODE_SUCCESS setRomCanUpdate true");
                            progressBar.setProgress(0);
                            manual_check = false;
                            hide_downloading_progress();
                            checkFirmwareVersionView.setEnabled(false);
                            update_software_to_device();
                        } else {
                            VersionUtil.setRomCanUpdate(false);
                            LogUtil.d(TAG, "setRomCanUpdate false");
                            Toast.makeText(MovebandSettingActivity.this, R.string.downloading_failed_from_fota_server, Toast.LENGTH_LONG).show();
                            manual_check = true;
                        }
                        break;
                    case CODE_ERROR_STORAGE:
                        Toast.makeText(MovebandSettingActivity.this, R.string.downloading_failed_from_fota_server, Toast.LENGTH_LONG).show();
                        FotaManager.getInstance(MovebandSettingActivity.this).stopDownload();
                        manual_check = true;
                        break;
                    case CODE_ERROR_NETWORK:
                        manual_check = true;
                        Toast.makeText(MovebandSettingActivity.this, R.string.version_check_network_err, Toast.LENGTH_LONG).show();
                        break;
                    case CODE_ERROR_SERVER:
                    case CODE_ERROR_TIMEOUT:
                        manual_check = true;
                        Toast.makeText(MovebandSettingActivity.this, R.string.downloading_failed_from_fota_server, Toast.LENGTH_LONG).show();
                        break;
                    // A disconnect only shows a toast and leaves the VersionUtil flags unchanged.
                    case CODE_ERROR_BTDISCONNECT:
                        Toast.makeText(MovebandSettingActivity.this, R.string.connected_interrupted, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }.execute();
    }

    private void check_new_version() {
        // The spinner is shown before the network check, so the offline branch must hide it again.
        mProgressDialog = ProgressDialog.show(this, null, this.getResources().getString(R.string.check_new_version));
        if (!NetworkUtil.checkNetworkConnection(this)) {
            hide_progress();
            Toast.makeText(this, this.getResources().getString(R.string.str_network_no_connection), Toast.LENGTH_SHORT).show();
        } else {
            // Both flags are cleared before the query, so the server result alone decides what
            // onPostExecute shows.
            VersionUtil.setRomNeedUpdate(false);
            VersionUtil.setNeedDownload(false);
            // If a check is already running, no new task starts and the spinner just opened stays
            // up until that task's onPostExecute hides it.
            if (!mChecking) {
                new AsyncTask<Void, Void, Boolean>() {
                    protected void onPreExecute() {
                        str_LocalVersion = VersionUtil.getDownloadedFileVersion(MovebandSettingActivity.this);
                        str_DeviceVersion = settingsDataPreference.getRomVersion();
                        LogUtil.d(TAG, "str_DeviceVersion==" + str_DeviceVersion + "  str_LocalVersion==" + str_LocalVersion);
                        mChecking = true;
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // A blank server version leaves both flags false, so onPostExecute shows
                        // the "latest version" dialog.
                        LogUtil.d(TAG, "null");
                        boolean update = true;
                        if (NetworkUtil.checkNetworkConnection(MovebandSettingActivity.this)) {
                            //Connection to server
                            fotaServerVersion = FotaManager.getInstance(MovebandSettingActivity.this).getFotaVersion();
                        }
                        if (TextUtil.isBlank(fotaServerVersion)) {
                            LogUtil.d(TAG, "fotaServerVersion is null");
                            VersionUtil.setRomNeedUpdate(false);
                            VersionUtil.setNeedDownload(false);
                            update = true;
                        } else {
                            LogUtil.i(TAG, "FOTA:" + fotaServerVersion + " ASSET:" + str_LocalVersion + " WATCH:" + str_DeviceVersion);
                            int localVer = -1;
                            try {
                                if (TextUtil.isBlank(str_LocalVersion)) {
                                    // A blank local version leaves localVer at -1, below any
                                    // server version, so a download is required.
                                    VersionUtil.setNeedDownload(true);
                                } else {
                                    // Versions are compared as integers after removing ".", "V"
                                    // and "M". For example, "V1.2.3" becomes 123. A parse failure
                                    // throws NumberFormatException, which is an
                                    // IllegalArgumentException and is caught below.
                                    String temp1 = str_LocalVersion.replace(".", "").replace("V", "").replace("M", "");
                                    localVer = Integer.valueOf(temp1);
                                }
                            } catch (IllegalArgumentException e) {
                                VersionUtil.setNeedDownload(true);
                                e.printStackTrace();
                            }
                            int serverVer;
                            int deviceVer;

                            try {
                                String temp2 = fotaServerVersion.replace(".", "").replace("V", "").replace("M", "");
                                String temp3 = str_DeviceVersion.replace(".", "").replace("V", "").replace("M", "");
                                serverVer = Integer.valueOf(temp2);
                                deviceVer = Integer.valueOf(temp3);
                            } catch (IllegalArgumentException e) {
                                // When the server or device version does not parse, both flags
                                // stay false and the check ends as "no update".
                                VersionUtil.setRomNeedUpdate(false);
                                VersionUtil.setNeedDownload(false);
                                e.printStackTrace();
                                return true;
                            }
                            LogUtil.d(TAG, "deviceVer=" + deviceVer + " localVer==" + localVer + " serverVer==" + serverVer);
                            if (deviceVer == -1 || serverVer == -1) {
                                VersionUtil.setNeedDownload(false);
                                VersionUtil.setRomNeedUpdate(false);
                            } else {
                                // Example: server 125, device 123, local 123 sets need-download,
                                // deletes the stale file and sets need-update. With local 125
                                // instead, only need-update is set, so initUpdate installs the
                                // stored file without downloading.
                                if (deviceVer < serverVer && localVer < serverVer) {
                                    VersionUtil.setNeedDownload(true);
                                    // localVer is -1 when the local version was blank or did not
                                    // parse, so no file is deleted in those cases.
                                    if (localVer > 1) {
                                        VersionUtil.deleteDownloadedFileVersion(MovebandSettingActivity.this);
                                    }
                                }
                                if (deviceVer < serverVer) {
                                    VersionUtil.setRomNeedUpdate(true);
                                }
                            }
                        }

                        return update;
                    }

                    protected void onPostExecute(Boolean Update) {
                        mChecking = false;
                        // A finishing or destroyed activity only hides the spinner and re-enables
                        // the row. Otherwise the flags decide between the "no update" dialog and
                        // the update prompt.
                        if (!mIsUpgrading) {
                            LogUtil.i(TAG, "onPostExecute  Show Button");
                            if (isFinishing() || isDestroyed()) {
                                hide_progress();
                                checkFirmwareVersionView.setEnabled(true);
                                LogUtil.i(TAG, "Activity Destroyed or isFinishing");
                            } else {
                                if (!VersionUtil.getNeedDownload() && !VersionUtil.getRomNeedUpdate()) {
                                    showNoUpdateDialog();
                                    checkFirmwareVersionView.setEnabled(true);
                                    manual_check = true;
                                    hide_progress();
                                } else {
                                    manual_check = false;
                                    checkFirmwareVersionView.setEnabled(true);
                                    showUpdateDialog();
                                    hide_progress();
                                }
                            }
                        }
                    }
                }.execute();
            }
        }

    }

    private void hide_progress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void hide_downloading_progress() {
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
            mDownloadingDialog.dismiss();
        }
    }

    /**
     * Hides the back arrow and sets the flag that onBackPressed checks, so the user cannot leave
     * during the download or install. The progress ring restarts at 0.
     */
    private void startDownloadFirmwareUi() {
        isDownloadingFirmware = true;
        mBackImg.setVisibility(View.GONE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the back arrow again and hides the warning text. The progress ring is hidden
     * separately by its callers.
     */
    private void stopDownloadFirmwareUi() {
        isDownloadingFirmware = false;
        appVersionView.setVisibility(View.INVISIBLE);
        mBackImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While firmware is downloading or installing, back does nothing. Otherwise the dialogs
        // are closed before the activity finishes.
        if (!isDownloadingFirmware) {
            dismissDialog();
            super.onBackPressed();
        }
    }
}
