/*
 * Pulls sport and sleep data for the current device from the cloud into the local database as an
 * AsyncTask. onPreExecute starts a HandlerThread whose DeviceStatusHandler receives the
 * CloudSyncRequest replies. doInBackground issues the first request and then polls every 500 ms
 * until isCheckOver is set or about 200 seconds pass. A timestamp reply triggers the sport and
 * sleep fetches; once both answer, a failed round is retried once, then a CALC_DATA_FROM_CLOUD
 * broadcast goes out and polling ends. A one-minute timeout message also ends polling, and
 * onPostExecute quits the looper and notifies the optional caller handler.
 */
package com.cyrero.movebond.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.cloud.CloudSyncRequest;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.preference.CloudLoginStatePreference;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

import java.util.List;

/**
 * 当前手表账户同步云端数据到db任务
 */

public class CurrentDeviceSyncTask extends BaseSyncTask {

    private static final String PAGE = "";
    private static final String TAG = "CurrentDeviceSyncTask";
    /**
     * Sent to the caller's handler from postExecuteViewUpdate when the task ends.
     */
    public static final int SYNC_DEVICE_DATA_COMPLETE = 50;
    public static final int SYNC_DEVICE_DATA_START = 49;
    /**
     * Timeout message, posted 60 000 ms (1 * 60 * 1000) after each request round; when it fires it
     * ends polling even if replies are still missing.
     */
    private static final int LOGIN_DATA_DEAL_WITH_OVER = 16;
    private final long LOGIN_DATA_DEAL_WITH_TIME = 1 * 60 * 1000;
    private static final int MSG_GO_NEW_USER_ACTIVATION = 33;

    private final Device mDevice;

    /**
     * mHandler lives on mHandlerThread and is handed to CloudSyncRequest as the reply target;
     * mBackHandle is the optional caller handler and stays null when the constructor gets null.
     */
    private DeviceStatusHandler mHandler;
    private MyHandleThread mHandlerThread;
    private Handler mBackHandle;

    /**
     * Per instance, so each run of this task keeps its own reply count.
     */
    private int mSyncRetrunAccount = 0;
    private long lastSportUpdateLocalTime = 0;
    private long lastSleepUpdateLocalTime = 0;

    /**
     * Volatile because the handler thread sets it while the doInBackground thread reads it in its
     * polling loop.
     */
    private volatile boolean isCheckOver = false;
    private int count;
    /**
     * Counted in 500 ms sleeps: 2 * 20 * 10 = 400, and the check count++ <= 400 allows 401 sleeps,
     * about 200.5 seconds, before the loop gives up.
     */
    private int TIMEOUT_SECONDS = 2 * 20 * 10;

    /**
     * syncDataFailed records a failed reply in the current round; syncDataFailedReconnect records
     * that the one retry has been used.
     */
    private boolean syncDataFailed = false;
    private boolean syncDataFailedReconnect = false;
    public static  final int MSG_GET_SPORT_COMPLETE = 0xf0a1;
    public static  final int MSG_GET_SLEEP_COMPLETE = 0xf0a2;
    public static final int MSG_GET_SPORT_FAILED=0xf0b1;
    public static final int MSG_GET_SLEEP_FAILED=0xf0b2;

    public static final int MSG_GET_PERSONALCONFIG_COMPLETE = 0xf0a9;
    public CurrentDeviceSyncTask(Context context, Device device, Handler bHandler) {
        super(context);
        mDevice = device;
        if (bHandler != null) {
            mBackHandle = bHandler;
        }
    }

    /**
     * Runs on the sync thread, so the reply count and the failure flags change only there, one
     * message at a time.
     */
    class DeviceStatusHandler extends Handler {

        public DeviceStatusHandler(HandlerThread handlerThread) {
            super(handlerThread.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.i(TAG, "handleMessage " + msg.what);
            try {
                switch (msg.what) {
                    // Timeout: stops polling but leaves the looper running; postExecuteViewUpdate
                    // quits it.
                    case LOGIN_DATA_DEAL_WITH_OVER:
                        LogUtil.d(TAG, "LOGIN_DATA_DEAL_WITH_OVER ");
                        sendFinishSyncData();
                        break;
                    case 21845: { // MSG_GET_LASTUPDATE_TIMESTAMP
                        // The pending timeout is cancelled because the fetch below posts a fresh
                        // one-minute timeout.
                        removeMessages(LOGIN_DATA_DEAL_WITH_OVER);
                        LogUtil.d(TAG, "handleMessage MSG_GET_LASTUPDATE_TIMESTAMP");
                        syncCloudDataToLocalByUpdateTime();
                        break;
                    }
                    // The failure cases fall through, so a failed reply sets the flag and is then
                    // counted like a completion.
                    case MSG_GET_SPORT_FAILED:
                        syncDataFailed = true;
                    case MSG_GET_SLEEP_FAILED:
                        syncDataFailed = true;
                    case MSG_GET_SPORT_COMPLETE:
                    case MSG_GET_SLEEP_COMPLETE:
                        mSyncRetrunAccount++;
                        LogUtil.i(TAG, "mSyncRetrunAccount : " + mSyncRetrunAccount + " msg.what"
                                + msg.what);
                        // Two replies close a round, one for sport and one for sleep. Example:
                        // sport fails and sleep completes, so the count is 2 with a failure and no
                        // retry used; the count resets and both are fetched again. In the second
                        // round syncDataFailed is still true but the retry flag is set, so the
                        // else branch ends the sync whatever the outcome.
                        if (mSyncRetrunAccount >= 2) {
                            if (syncDataFailed && !syncDataFailedReconnect) {
                                syncDataFailedReconnect=true;
                                mSyncRetrunAccount = 0;
                                syncCloudDataToLocalByUpdateTime();
                            } else {
                            LogUtil.d(TAG, "MSG_GET_HEARTRATE_SUMMARY_COMPLETE " + mSyncRetrunAccount);
                            removeMessages(LOGIN_DATA_DEAL_WITH_OVER);
                                syncDataFailedReconnect=false;
                                syncDataFailed = false;
                                //finish sync then, ask to calc data from cloud data
                                Intent genDataIntent=new Intent("CALC_DATA_FROM_CLOUD");
                                AndroidApplication.getContext().sendBroadcast(genDataIntent);
                            sendFinishSyncData();
                            // Quitting the looper drops any later replies; mHandler becomes null,
                            // which postExecuteViewUpdate checks.
                            finishSyncThread();
                        }
                        }
                        break;

                    case MSG_GET_PERSONALCONFIG_COMPLETE: {
                        // Only marks profile settings as synced; it does not count toward the
                        // sport and sleep replies.
                        CloudLoginStatePreference.getInstance(AndroidApplication.getInstance()).setProfileSettingsStateIsSync(true);
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    class MyHandleThread extends HandlerThread {

        public MyHandleThread(String name) {
            super(name);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the calling thread before doInBackground, so the handler exists before
        // syncCloudDataToLocal posts to it.
        if (mHandlerThread == null || mHandlerThread.getState() ==Thread.State.TERMINATED) {
            mHandlerThread = new MyHandleThread("syncDeviceData");
            mHandlerThread.start();
        }
        mHandler = new DeviceStatusHandler(mHandlerThread);

    }

    @Override
    protected String doInBackground(Object... params) {
        LogUtil.d(TAG, "doInBackground -->");
        // The stored last-update times are loaded before the first request, and the request relies
        // on mHandler from onPreExecute.
        initCurrentDeviceSyncStatus();
        removeOtherBindedDevice(mDevice);
        syncCloudDataToLocal();
        while (!isCheckOver) {
            if (count++ <= TIMEOUT_SECONDS) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt, such as from cancel(true), leaves the loop early.
                    break;
                }
                continue;
            }
            break;
        }
        LogUtil.d(TAG, "doInBackground isCheckOver :" + isCheckOver);
        // Always returns null, so postExecuteViewUpdate receives no error message.
        return null;
    }

    @Override
    protected void postExecuteViewUpdate(String errMsg) {
        LogUtil.d(TAG, "postExecuteViewUpdate -->");
        // mHandler is already null when the handler finished the sync itself, so the timeout
        // removal is skipped then.
        if (mHandler != null) {
            mHandler.removeMessages(LOGIN_DATA_DEAL_WITH_OVER);
        }
        finishSyncThread();
        if (mBackHandle != null) {
            mBackHandle.sendEmptyMessage(SYNC_DEVICE_DATA_COMPLETE);
        }
    }

    /**
     * Ends the poll in doInBackground and resets the reply count. The handler thread keeps
     * running.
     */
    private void sendFinishSyncData() {
        LogUtil.d(TAG, "sendFinishSyncData -->");
        isCheckOver = true;
        mSyncRetrunAccount = 0;
    }

    /**
     * Quits the sync thread's looper, which ends the HandlerThread; clearing mHandler makes a
     * second call do nothing.
     */
    private void finishSyncThread() {
        if (mHandler != null) {
            LogUtil.i(TAG, " mHandler.getLooper().quit()");
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    private void initCurrentDeviceSyncStatus() {
        CloudLoginStatePreference perf = CloudLoginStatePreference.getInstance(AndroidApplication
                .getInstance());
        lastSportUpdateLocalTime = perf.getSyncDataTCloudSportLastTime();
        lastSleepUpdateLocalTime = perf.getSyncDataTCloudSleepLastTime();
        LogUtil.i(TAG, "lastSleepUpdateLocalTime=" + lastSleepUpdateLocalTime);
        LogUtil.i(TAG, "lastSportUpdateLocalTime=" + lastSportUpdateLocalTime);
    }

    private void removeOtherBindedDevice(final Device currDevice) {
        LogUtil.d(TAG, "removeOtherBindedDevice :" + currDevice.getDevice_id());
        boolean isExist = false;
        // Only checks whether the device id appears among the stored devices and logs the outcome;
        // devices with blank ids are skipped.
        List<Device> devices = DeviceModel.getInstance().getAllDeviceList();
        LogUtil.d(TAG, "removeOtherBindedDevice devices size :" + devices.size());
        if (!TextUtil.isEmpty(devices)) {
            for (final Device device : devices) {
                if (!TextUtil.isBlank(device.getDevice_id())) {
                    if (device.getDevice_id().equals(currDevice.getDevice_id())) {
                        isExist = true;
                        break;
                    }
                }
            }
            LogUtil.d(TAG, "removeOtherBindedDevice isExist :" + isExist + " size :" + devices.size());
        }
    }

    private void syncCloudDataToLocal() {
        LogUtil.d(TAG, "syncCloudDataToLocal start");
        mSyncRetrunAccount = 0;
        // The reply to this request arrives on mHandler and starts the sport and sleep fetches.
        CloudSyncRequest.getLatestUploadTimestampAll(mHandler);
        mHandler.sendEmptyMessageDelayed(LOGIN_DATA_DEAL_WITH_OVER, LOGIN_DATA_DEAL_WITH_TIME); // 1分钟后，取消对数据的处理
        LogUtil.d(TAG, "syncCloudDataToLocal completed!");
    }

    private void syncCloudDataToLocalByUpdateTime() {
        LogUtil.d(TAG, "syncCloudDataToLocalByUpdateTime start");
        LogUtil.i(TAG, "lastSportUpdateLocalTime=" + lastSportUpdateLocalTime);
        LogUtil.i(TAG, "lastSleepUpdateLocalTime=" + lastSleepUpdateLocalTime);
        // Each round arms its own timeout before the two fetches, whose replies drive the counting
        // in handleMessage.
        mHandler.sendEmptyMessageDelayed(LOGIN_DATA_DEAL_WITH_OVER, LOGIN_DATA_DEAL_WITH_TIME); // 1分钟后，取消对数据的处理
        CloudSyncRequest.checkCloudSportDetailInfo(mHandler, mContext, AndroidApplication.getInstance().getContentResolver());
        CloudSyncRequest.checkCloudSleepDetailInfo(mHandler, mContext, AndroidApplication.getInstance().getContentResolver());
    }


}
