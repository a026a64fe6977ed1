/*
 * Runs after a login succeeds. In the background it stores the account's name and profile and
 * fetches the avatar if it is missing. It then finds the bound band from the stored MAC, the
 * tracker record or the server device list, may broadcast a BLE connect command, and starts a
 * per-device sync task. doInBackground polls the volatile isPullDataOver flag, with a progress
 * dialog shown, until the handler or initCurrentDeviceInfo sets it or the wait runs out. When
 * postExecuteViewUpdate runs, it dismisses the dialog, opens pairing or the main screen, and
 * finishes the hosting activity.
 */
package com.cyrero.movebond.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BleCmdService;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.CoreService;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.cloud.CloudSyncRequest;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.FileModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.FileM;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.preference.CloudLoginStatePreference;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.ActivityNavigatorUtil;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.SystemUtil;
import com.cyrero.movebond.util.TextUtil;

import java.io.File;
import java.util.List;

/**
 * 登录或自动登录成功后异步任务拉取所有数据
 */

public class LoginSuccessSyncDataTask extends BaseSyncTask {
    public static final String TAG = "LoginSuccessSyncTask";


    public LoginSuccessSyncDataTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    private static final long LOGIN_DATA_DEAL_WITH_TIME = 60 * 1000;
    private static final int LOGIN_DATA_DEAL_WITH_OVER = 16;
    private static final int MSG_GO_NEW_USER_ACTIVATION = 33;


    private ProgressDialog mProgressDialog;
    /**
     * Shows the wait dialog only when the context is an Activity that is neither finishing nor
     * destroyed; it is called from doInBackground on a worker thread, so the dialog is created
     * through runOnUiThread.
     */
    private void showDialog(){
        if (mContext instanceof Activity){
            final Activity activity=(Activity)mContext;
            if (!activity.isFinishing()&&!activity.isDestroyed()){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog=ProgressDialog.show(mContext,null,mContext.getResources().getString(R.string.login_wait_content));
                    }
                });
            }
        }
    }
    @Override
    protected void postExecuteViewUpdate(String result) {
        Log.d(TAG, "postExecuteViewUpdate ");
        finishSyncData();
        goToHomePage();
    }

    /**
     * Reached from both the handler and postExecuteViewUpdate; the isShowing guard keeps the
     * second call from dismissing again.
     */
    private void finishSyncData(){
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    protected String doInBackground(Object... params) {
        // Device lookup runs here; with no local device and no server device it sets
        // isPullDataOver synchronously, so the dialog and the wait below are skipped.
        setLoginSuccessAndPullData();
        //获取目标和用户信息
        CloudSyncRequest.getDailyGoalInfo(AndroidApplication.getInstance().getContentResolver(), mHandler);
        CloudSyncRequest.getUserAchievementInfo(AndroidApplication.getInstance().getContentResolver(), mHandler);
        int i=0;
        if (!isPullDataOver){//确保只执行一次showDialog
            showDialog();
        }
        // The counter runs from 0 to TIMEOUT_TIMES inclusive, so at most 201 sleeps of 500 ms,
        // about 100 seconds, before giving up; an interrupt ends the wait early.
        while (!isPullDataOver&&i<=TIMEOUT_TIMES) {
                i++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
        }
        return null;
    }
    /**
     * On the first login after the flag was set, it clears the flag and, if no device was found,
     * goes to PairActivity with the first-connect extra instead of MainActivity; both paths then
     * finish the hosting activity.
     */
    private void goToHomePage() {
        LogUtil.d(TAG, "goToHomePage");
        boolean isFirst= SyncSettingsDataPreference.getInstance(mContext).getSettingsFirstGoConnect();
        if (isFirst){
            SyncSettingsDataPreference.getInstance(mContext).setSettingsFirstGoConnect(false);
            if (currentDevice==null){
                Intent intent =new Intent(mContext,PairActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_setting_first_go_connect_value",true);
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    ActivityNavigatorUtil.navigateToNextTask(activity,PairActivity.class,intent);
                }
                finish();
                return;
            }
        }
        Intent intent=new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            ActivityNavigatorUtil.navigateToNextTask(activity,MainActivity.class,intent);
        }
        finish();


    }
    private void finish(){
        if (mContext instanceof  Activity){
            Activity activity=(Activity)mContext;
            activity.finish();
        }
    }

    /**
     * Volatile because it is written from the handler or a network callback and read by the
     * polling loop on the worker thread.
     */
    private volatile boolean isPullDataOver = false;
    private int TIMEOUT_TIMES=200;
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds this task.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            LogUtil.i(TAG, "handleMessage " + msg.what);
            try {
                switch (msg.what) {
                    // Message 61609 only records that the profile settings state is synced; it
                    // does not end the wait.
                    case 61609:

                        CloudLoginStatePreference.getInstance(mContext).setProfileSettingsStateIsSync(true);

                        break;

                    case SYNC_DEVICE_DATA_COMPLETE:
                        Log.d(TAG, "LOGIN_DATA_DEAL_WITH_OVER ");
                        isPullDataOver=true;
                        finishSyncData();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Needs a current account; every step below reads it through
     * AccountModel.getInstance().getCurrentAccount().
     */
    private void setLoginSuccessAndPullData(){
        Log.i(TAG, "userName :" + AccountModel.getInstance().getCurrentAccount().getUsername());
        CloudLoginStatePreference.getInstance(mContext).setLastLogInUserName(AccountModel.getInstance().getCurrentAccount().getUsername());
        ProfilePreference.getInstance(mContext).saveAllProfileInfo(AccountModel.getInstance().getCurrentAccount());
        ProfilePreference.getInstance(mContext).setProfile(true);
        saveAccountIcon();
        initCurrentDevice();

    }

    public static final int SYNC_DEVICE_DATA_START = 49;
    public static final int SYNC_DEVICE_DATA_COMPLETE = 50;
    boolean isNeedConnectBle =false;
    Device currentDevice=null;
    /**
     * Picks the device in priority order: the stored band MAC first, then the tracker address,
     * then the first entry of the server device list. isNeedConnectBle ends up true in every
     * branch. For example, with a blank stored MAC and a non-blank tracker address, the tracker
     * address becomes both device id and Bluetooth address.
     */
    private void initCurrentDevice(){
        isNeedConnectBle =false;
        currentDevice=null;
        String  deviceIdLocal = SyncSettingsDataPreference.getInstance(mContext).getDeviceBandMac();
        String deviceName = SyncSettingsDataPreference.getInstance(mContext).getDeviceBandName();
        String deviceAddress = Tracker.getTrackerAddress(mContext);
        if (Tracker.hasTracker(mContext)){
            isNeedConnectBle =true;
        }
        LogUtil.d(TAG,"isNeedConnectBle="+ isNeedConnectBle +" deviceIdLocal="+deviceIdLocal+" deviceAddress="+deviceAddress);
        if (!TextUtil.isBlank(deviceIdLocal)){
            isNeedConnectBle =true;
            currentDevice=new Device();
            currentDevice.setDevice_id(deviceIdLocal);
            currentDevice.setBluetooth_address(deviceIdLocal);
            currentDevice.setDevice_model(deviceName);
            initCurrentDeviceInfo();
        }else if (!TextUtil.isBlank(deviceAddress)){
            isNeedConnectBle =true;
            currentDevice=new Device();
            currentDevice.setDevice_id(deviceAddress);
            currentDevice.setBluetooth_address(deviceAddress);
            currentDevice.setDevice_model(Tracker.getDeviceNameByAddress(mContext,deviceAddress ,deviceAddress));
            initCurrentDeviceInfo();
        }else{
            isNeedConnectBle =true;
            //如果手环绑定拿不到设备信息，需要请求服务器获取绑定信息,连接手环
            DeviceModel.getInstance().getDeviceList(new DefaultSubscriber<List<Device>>() {
                @Override
                public void onNext(List<Device> deviceResult) {
                    super.onNext(deviceResult);
                    if (deviceResult.size() > 0) {
                        currentDevice = deviceResult.get(0);
                    }
                    initCurrentDeviceInfo();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    initCurrentDeviceInfo();
                }
            });
        }


    }

    /**
     * The BLE connect is attempted only when the reported BLE state is below 7 and a device with a
     * non-blank id exists; the device sync runs whenever such a device exists.
     */
    private void initCurrentDeviceInfo(){
        int bleStatus= BluetoothState.getInstance(mContext).getBleState();
        LogUtil.d(TAG,"bleStatus="+bleStatus+" isNeedConnectBle="+ isNeedConnectBle +" currentDevice="+currentDevice);
        if (BluetoothState.getInstance(mContext).getBleState()< 7){
            if (currentDevice!=null&&!TextUtil.isBlank(currentDevice.getDevice_id())&& isNeedConnectBle){
                goToConnectBle(currentDevice,false);
            }

        }
        if (currentDevice!=null&&!TextUtil.isBlank(currentDevice.getDevice_id())){
            CloudURL.changeCurrentDeviceID(mContext,currentDevice,false);
            BaseSyncTask currentDeviceSyncTask = new CurrentDeviceSyncTask(null, currentDevice,
                    null);
            // The completion message is sent right after this task is started, so the wait in
            // doInBackground ends without waiting for the device sync to finish.
            executeAsyncTask(currentDeviceSyncTask);
            mHandler.sendEmptyMessage(SYNC_DEVICE_DATA_COMPLETE);
        }else {
            // With no usable device, nothing posts SYNC_DEVICE_DATA_COMPLETE, so the flag is set
            // here directly.
            isPullDataOver=true;
        }

    }

    /**
     * Only ids of exactly 17 characters pass, as in a colon-separated MAC such as
     * AA:BB:CC:DD:EE:FF. The id and model are stored as the bound band before connecting.
     */
    private void goToConnectBle(final Device device,final boolean isAutoBind) {
        if (null == device || TextUtil.isBlank(device.getDevice_id()) || device.getDevice_id().length()!=17)
            return;
        LogUtil.d(TAG, "goToConnectBle=====>"+device.getDevice_id()+" isAutoBind="+isAutoBind);
        SyncSettingsDataPreference.getInstance(mContext).setDeviceBandMac(device.getDevice_id());
        SyncSettingsDataPreference.getInstance(mContext).setDeviceBandName(device.getDevice_model());
        SyncSettingsDataPreference.getInstance(mContext).setDeviceBind(true);
        int isNeedDelayConnect=0;
        // If BleCmdService is not running, the core service is started and the broadcast is posted
        // 2000 ms later instead of immediately.
        if(!SystemUtil.getRunningService(AndroidApplication.getInstance()).contains(BleCmdService.class.getName())){

            CoreService.startSTService(AndroidApplication.getInstance());
            isNeedDelayConnect=2000;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent mScanIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
                mScanIntent.putExtra("extra.connect.command", 2);
                mScanIntent.putExtra("extra.connect.command.device.address", device.getDevice_id());
                mScanIntent.putExtra("extra.connect.command.auto.bind", isAutoBind);
                mScanIntent.putExtra("extra.connect.command.need.scan", true);
                mScanIntent.putExtra("extra.connect.command.auto.reconnect",true);
                mContext.sendBroadcast(mScanIntent);

            }
        },isNeedDelayConnect);
    }

    @SuppressLint("NewApi")
    private void executeAsyncTask(BaseSyncTask task) {
        // Only a PENDING task is started, since an AsyncTask can run once. On HONEYCOMB and later
        // the thread pool is used so the device sync does not queue behind other tasks on the
        // default serial executor.
        if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    private void saveAccountIcon() {
        String icon=AccountModel.getInstance().getCurrentAccount().getProfile();
        File iconFile=ImageShowUtil.getIconFileByFid(icon);
        //如果头像文件已存在 就不再执行下面的下载了
        if (TextUtil.isBlank(icon)||iconFile == null||iconFile.exists()) {
            return;
        }
        FileM fileM = new FileM();
        fileM.setFid(icon);
        fileM.setType("image");
        fileM.setFile(iconFile);
        FileModel.getInstance().downloadFile(fileM, new DefaultSubscriber<FileM>() {
            @Override
            public void onNext(FileM fileM) {
                super.onNext(fileM);
                // A null result or a nonzero error id means the download failed; nothing is
                // retried.
                if (null == fileM || 0 != fileM.getError_id()) {
                    return;
                }
                Log.d(TAG, "icon path" + fileM.getFile().getAbsolutePath());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }




}
