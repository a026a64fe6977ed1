/*
 * Uploads locally stored data to the cloud in batches on a dedicated "Cloud-Server" handler
 * thread. onCreate starts that thread and schedules the first run 60 s later; each run, if the
 * user is logged in and a network is up, counts pending items and starts an upload through
 * CloudSyncDataUtil with a 120 s timeout. Batch-success messages add to the sent count and either
 * request the next batch or end the run; completion, timeout and network error share one cleanup
 * that clears the in-progress flag and counters. The static isSyncToCloudDoing flag and the
 * preference's auto-sync flag are the shared state that keeps runs from overlapping.
 */
package com.cyrero.movebond.cloud;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.cyrero.movebond.ble.IBleDaemonService;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.DebugUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

public class CloudService extends Service{

	private static final String TAG = "CloudService";
	/**
	 * The handler reads arg2 of this message as the number of items sent in one batch; values of
	 * zero or less are ignored.
	 */
	public static final int WHAT_SYNC_DATA_BATCH_SUCCESS_MSG = 0xf900;

	/**
	 * Not final: the first run uses 60 s, and once a run sees the app in the foreground it becomes
	 * 3 minutes and is never set back.
	 */
	private static long ONCE_SYNC_DATA_TIME_SPACING = 60 * 1000;
	/**
	 * If no batch success arrives within this window, MSG_OUT_TIME_WHAT ends the run through the
	 * shared cleanup.
	 */
	private static final long ONCE_SYNC_DATA_TIME_OUT = 120 * 1000; //120s
	private static final long ONCE_SYNC_CHECK_HAVE_MORE_DATA = 30 * 1000;

	private static final int WHAT_SYNC_DATA_HANDLER_MSG = 0x8801;
	private static final int MSG_NETWORK_ERROR_WHAT = 0xf010;
	private static final int MSG_OUT_TIME_WHAT = 0xf011;
	private static final int MSG_CHECK_MOVE_DATA_WHAT = 0xf012;
	private static final int MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT = 0xf070;
	public static final int SYNC_LIMIT_ITEM = 50;

	/**
	 * True from the start of a run until one of the end messages is handled; a periodic trigger
	 * skips starting a new run while it is set.
	 */
	public static boolean isSyncToCloudDoing = false;
	private CloudSyncDataUtil syncDataInstance;
	private CldServiceConnection mConnection;
	/**
	 * Total is counted once when a run starts, sent is summed from batch arg2 values, and the run
	 * completes when sent reaches the total.
	 */
	private int mTotalSyncDataItems = 0;
	private int mCurrentSendItems = 0;
	private Context mContext;
	/**
	 * Incremented for each resume-triggered schedule and used only for logging.
	 */
	private static int countTimes = 1;
	private Handler mCloudHandler;
	private HandlerThread mHandlerThread;
	private CloudSyncReceiver mReceiver = new CloudSyncReceiver();

	public static boolean getCloudAutoSyncDataFlag(){
		// True from the moment a periodic run passes its login and network check until the run
		// ends.
		return SyncSettingsDataPreference.getInstance(null).getCloudAutoSyncDataFlag();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void saveSyncDataTime(Context context){
		SyncSettingsDataPreference.getInstance(context).saveSyncDataLasttime(System.currentTimeMillis());
	}

	/**
	 * The Wi-Fi preference is only logged; the decision uses login state and whether any network
	 * connection exists.
	 */
	private boolean getIsExecuseSyncDataOpration(){
		SyncSettingsDataPreference mSyncPref = SyncSettingsDataPreference.getInstance(mContext);
		LogUtil.w(TAG, "isLogin?" + AccountModel.getInstance().isLogin() + "\n" + "CloudMannualSyncDataFlag()" + "\n" + "SyncDataTCloudWithWifi()"
					  + mSyncPref.getSyncDataTCloudWithWifi());
		// sync only when logged in and a network connection is available
		return  (true == AccountModel.getInstance().isLogin()) &&
                NetworkUtil.checkNetworkConnection(mContext);
	}

	@Override
	public void onCreate() {
		LogUtil.d(TAG, "onCreate");
		super.onCreate();
		CloudURL.loadUserID(this,false);
		mContext = getApplicationContext();
		// Cleared so the flag reads false until a run actually passes its checks.
		SyncSettingsDataPreference.getInstance(null).setCloudAutoSyncDataFlag(false);

		mHandlerThread = new HandlerThread("Cloud-Server");
		mHandlerThread.start();
		mCloudHandler = new CloudHandler(mHandlerThread.getLooper());
		// The first run fires 60 s after the service is created.
		mCloudHandler.sendEmptyMessageDelayed(WHAT_SYNC_DATA_HANDLER_MSG,ONCE_SYNC_DATA_TIME_SPACING);
		IntentFilter intentFilter = new IntentFilter("com.cyrero.movebond.smartings.data.app.run.status.CHANGE");
		mContext.registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy");
		unbindService();
		mContext.unregisterReceiver(mReceiver);
		if (mCloudHandler != null) {
			// Pending sync and timeout messages are dropped before the looper quits.
			mCloudHandler.removeCallbacksAndMessages(null);
		}
		if (mHandlerThread != null) {
			mHandlerThread.quit();
		}
		super.onDestroy();

	}

	/**
	 * The return value for onStartCommand START_STICKY to force service run in 
	 * Android background in case the service is killed and we want to restart it
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		LogUtil.d(TAG, "onStartCommand");

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

	/**
	 * Tells the bound service it is inactive before unbinding, then nulls the reference so a
	 * second call does nothing.
	 */
	private void unbindService(){
		if(null!=mConnection){
			mConnection.stop();
			unbindService(mConnection);
			mConnection = null;
		}
	}

	/**
	 * mService is null until the binder connects and again after disconnect, which is why stop
	 * checks it before calling setStatus.
	 */
	class CldServiceConnection implements ServiceConnection{
		IBleDaemonService mService;
		boolean mStatus=true;
		public void stop(){
			try{
				mStatus=false;
				if(mService!=null)
				mService.setStatus(mStatus);
			}catch(RemoteException e){
				e.printStackTrace();
			}

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.i(TAG, "BleServiceConnection onServiceConnected");
			mService = IBleDaemonService.Stub.asInterface(service);
			try {
				mService.setStatus(true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.i(TAG, "BleServiceConnection onServiceDisconnected");
			mService = null;
		}
	}

	/**
	 * A null context only clears the auto-sync flag. Otherwise a fresh CloudSyncDataUtil counts
	 * pending items and any old timeout is removed; with items the upload starts and a 120 s
	 * timeout is armed, and with zero items completion is sent at once, so even an empty run
	 * broadcasts success and updates the cloud timestamp.
	 */
	private void controlSyncData(Context activity,Handler handler){
		if(activity == null){
			SyncSettingsDataPreference.getInstance(null).setCloudAutoSyncDataFlag(false);
		}else{
			LogUtil.d(TAG, "controlSyncData" );
			if(syncDataInstance!=null){
				syncDataInstance=null;
			}
			syncDataInstance = new CloudSyncDataUtil();
			mTotalSyncDataItems = syncDataInstance.getTotalSyncDataItems(mContext, true);
			LogUtil.d(TAG, "controlSyncData mTotalSyncDataItems=" + mTotalSyncDataItems);

			handler.removeMessages(MSG_OUT_TIME_WHAT);
			if(mTotalSyncDataItems > 0){
				isSyncToCloudDoing = true;
				syncDataInstance.syncDataTcloud(handler,activity);
				// start monitor outtime for syncing data
				handler.sendEmptyMessageDelayed(MSG_OUT_TIME_WHAT, ONCE_SYNC_DATA_TIME_OUT);
			}else{
                handler.sendEmptyMessage(MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT);
			}
		}
	}

	private void continueSyncData(Context activity,Handler handler) {
		if(activity !=null){

			LogUtil.d(TAG, "CloudService>>>>>>>>>>>>>>>>>ContinueSyncData" );
			handler.removeMessages(MSG_OUT_TIME_WHAT);
            handler.removeMessages(MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT);

			LogUtil.d(TAG, "mTotalSyncDataItems>>>>>>>>>>>>>>>>>>" + mTotalSyncDataItems + "\n" + "mCurrentSendItems  >>>>>>>>>>>>>>>>>>" + mCurrentSendItems);
			// Example: total 120 with batches reporting 50, 50 and 20 gives sent 50 and 100, both
			// below 120, so more is requested; after 20 it is 120, which is at least 120, so the
			// run completes.
			if(mCurrentSendItems >= mTotalSyncDataItems){
                handler.sendEmptyMessage(MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT);
				mTotalSyncDataItems = 0;
				mCurrentSendItems = 0;
			}else{
				isSyncToCloudDoing = true;
				// Asks for the next batch and re-arms the timeout, since the one armed earlier was
				// removed above.
				handler.sendEmptyMessage(MSG_CHECK_MOVE_DATA_WHAT);

				// restart monitor outtime for syncing data
				handler.sendEmptyMessageDelayed(MSG_OUT_TIME_WHAT,ONCE_SYNC_DATA_TIME_OUT);
			}
		}
	}

	private static void sendSyncDataSuccess(Context context){
		LogUtil.i(TAG, "send msg sync success");

		Intent intent = new Intent(Constants.ACTION_SYNC_TO_CLOUD_SUCCESS);
		context.sendBroadcast(intent);
	}

	private class syncDataToCloudTask implements Runnable {

		@Override
		public void run() {
			LogUtil.i(TAG, "syncDataToCloudTask --->run()   mContext== null " + (mContext == null ? "true":"false  IsExecuseSyncDataOpration ==" + getIsExecuseSyncDataOpration()));
			// The auto-sync flag is set whenever the checks pass, but a new upload starts only if
			// no run is already in progress.
			if(mContext!=null && getIsExecuseSyncDataOpration()){
				LogUtil.d(TAG, " start sync data to Cloud isSyncToCloudDoing=" + isSyncToCloudDoing);
				SyncSettingsDataPreference.getInstance(null).setCloudAutoSyncDataFlag(true);

				if(!isSyncToCloudDoing){
					controlSyncData(mContext,mCloudHandler);
				}
			}


			// This is the only place the periodic run is rescheduled; if the app is in the
			// background, the loop stops until the resume receiver schedules another run.
			if (AppManager.isAppRunInFront() || AppManager.isAppInResumeStatus()) {
				LogUtil.i(TAG, " isCurrentAppActive :true");
				// 应用在前台时，同步间隔变长，默认设置为3分钟
				ONCE_SYNC_DATA_TIME_SPACING = 3 * 60 * 1000;
				mCloudHandler.sendEmptyMessageDelayed(WHAT_SYNC_DATA_HANDLER_MSG, ONCE_SYNC_DATA_TIME_SPACING);
			}
		}

	}

	private class continueSyncDataToCloud implements Runnable{

		@Override
		public void run() {
			LogUtil.i(TAG, getClass().getName());
			if (mContext != null && getIsExecuseSyncDataOpration()){
				LogUtil.i(TAG, " CloudService continue sync data to Cloud");
				continueSyncData(mContext,mCloudHandler);
			}
		}

	}

	private class CloudHandler extends Handler {

		public CloudHandler(Looper looper) {
			super(looper);
		}

		@Override
        public void handleMessage(Message msg) {
			LogUtil.i(TAG, "" + msg.what);
           switch (msg.what) {
		   case WHAT_SYNC_DATA_HANDLER_MSG:{
               // Drops any other pending trigger, for example one queued by the resume receiver,
               // so only a single run follows.
               mCloudHandler.removeMessages(WHAT_SYNC_DATA_HANDLER_MSG);
               mCloudHandler.post(new syncDataToCloudTask());
           	}
           	break;

			case MSG_CHECK_MOVE_DATA_WHAT:{
                removeMessages(MSG_CHECK_MOVE_DATA_WHAT);
                // This message is only sent from continueSyncData, which runs after
                // controlSyncData has created syncDataInstance.
                if(CloudService.this.syncDataInstance.isHaveDataToSyncToCloud()){
                    isSyncToCloudDoing = true;
                    CloudService.this.syncDataInstance.syncDataTcloud(this,mContext);
                }else{
                    sendEmptyMessage(MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT);
                }
			}
			break;

			case WHAT_SYNC_DATA_BATCH_SUCCESS_MSG:{
				// A batch reporting zero or fewer items adds nothing and requests no further
				// batch, so the run can then end only by timeout or another end message.
				if(msg.arg2 > 0){
					mCurrentSendItems = mCurrentSendItems + msg.arg2;
					mCloudHandler.post(new continueSyncDataToCloud());
				}
			}
			break;

			case MSG_NETWORK_ERROR_WHAT:
			case MSG_OUT_TIME_WHAT:
			// All three end paths clear both flags, reset the counters and save the last sync
			// time; only completion also broadcasts success and pushes the timestamp to the cloud.
			case MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT:{
				LogUtil.i(TAG, "sync data return;");
				SyncSettingsDataPreference.getInstance(null).setCloudAutoSyncDataFlag(false);
                if(msg.what == MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT){
					LogUtil.d(TAG, "MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT");
					CloudService.sendSyncDataSuccess(mContext);
					if (syncDataInstance != null) {
						syncDataInstance.updateLastSyncTimeStampToCloud(mCloudHandler,CloudService.this);
					}
	            }

                CloudService.isSyncToCloudDoing = false;
                saveSyncDataTime(mContext);
				mTotalSyncDataItems = 0;
				mCurrentSendItems = 0;
            }
			break;

			default:
				LogUtil.i(TAG, "return;");
				break;
		}
			super.handleMessage(msg);
		}

	}

	class CloudSyncReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "CloudSyncReceiver onReceive action=" + action);
			DebugUtil.getAllStackTraces();

			if (action.equals("com.cyrero.movebond.smartings.data.app.run.status.CHANGE")) {
				if (AppManager.isAppInResumeStatus() && mCloudHandler != null && mHandlerThread != null) {
					// If the thread has ended, a new thread and handler replace them so the
					// trigger below goes to a live looper.
					if (mHandlerThread != null && mHandlerThread.getState() == Thread.State.TERMINATED) {
						mHandlerThread = new HandlerThread("Cloud-Server");
						mHandlerThread.start();
						mCloudHandler = new CloudHandler(mHandlerThread.getLooper());
					}
					LogUtil.d(TAG, "app resume so go to sync to cloud");
					// A run is scheduled 10 s after the app resumes; handling that message cancels
					// any other pending trigger.
					mCloudHandler.sendEmptyMessageDelayed(WHAT_SYNC_DATA_HANDLER_MSG, 10000);
					countTimes += 1;
					LogUtil.d(TAG, "countTimes=" + countTimes);
				}
            }
        }
    }
}
