/*
 * Listens to status-bar notifications and to changes in the call log and SMS provider. It turns
 * them into posted or removed broadcasts kept inside this app's package, and drops unwanted or
 * repeated ones. NotificationsManagerClient maps each notification's package to an integer type.
 * Phone (type 1) and SMS (type 2) posts are only held on arrival; they are sent later, when the
 * matching content observer reports a new missed call or message through mHandler. Other types are
 * sent at once if their flags pass checkNotificationType and the per-type history shows no repeat.
 * Removals are delayed 800 ms through removeHandler, and a post of the same type within that
 * window cancels them.
 */
package com.cyrero.movebond.bleTask.notification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyrero.movebond.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationsListener extends NotificationListenerService {

	private static final String TAG = "NotificationsListener";
	public static final String RAINGCALLBROADCAST= "com.cyrero.movebond.bleTask.notification.raingcall";
	/**
	 * Action codes carried in arg1 of removeHandler messages, whose what field holds the
	 * notification type. Keeping the type in what lets removeMessages(type) cancel every queued
	 * message for one type at once.
	 */
	private static final int NEED_UPDATE_REMOVE = 1;
	private static final int NOT_UPDATE_REMOVE = 2;
	private static final int DO_UPDATE_REMOVE = 3;
	private static final int DO_REMOVE_PHONE = 4;
	/**
	 * Types whose removal broadcasts are suppressed. A type is added when a notification of it is
	 * posted and taken out 800 ms later; another post of the same type restarts that wait.
	 */
	private ArrayList<Integer> notUpdateRemovedNotiTypes = new ArrayList<Integer>();

	// key:type, value:ArrayList<String[] {title, content,tricktext,notifiCount}>
	private static HashMap<Integer, List<String[]>> mLastNotificationsList = new HashMap<Integer, List<String[]>>();
	/**
	 * Built in onCreate from the application context; type lookups, text extraction and settings
	 * reads all go through it.
	 */
	private NotificationsManagerClient mNotificationsManagerClient;
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that constructs the service, the same as mHandler.
	 */
	private Handler removeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Type -1 marks a package the client does not map; messages for it are ignored.
			if (msg.what == -1) {
				return;
			}
			switch (msg.arg1) {
			// End of the 800 ms window, so the type may produce removal broadcasts again.
			case NEED_UPDATE_REMOVE:
				int typeVal = msg.what;
				int index2Remove = notUpdateRemovedNotiTypes.indexOf(typeVal);
				if (index2Remove >= 0) {
					notUpdateRemovedNotiTypes.remove(index2Remove);
				}
				Log.d(TAG,"NEED_UPDATE_REMOVE notUpdateRemovedNotiTypes:"+notUpdateRemovedNotiTypes.toString()+",type:"+msg.what);
				break;
			case NOT_UPDATE_REMOVE:
				int typeofVal = msg.what;
				// Removing all queued messages with this what cancels the earlier
				// NEED_UPDATE_REMOVE and any pending DO_UPDATE_REMOVE. A removal that arrived just
				// before this post is therefore dropped, and the window restarts.
				removeHandler.removeMessages(typeofVal);
				if (!notUpdateRemovedNotiTypes.contains(typeofVal)){
					notUpdateRemovedNotiTypes.add(typeofVal);
				}
				
				Log.d(TAG,"NOT_UPDATE_REMOVE notUpdateRemovedNotiTypes:"+notUpdateRemovedNotiTypes.toString()+",type:"+msg.what);
				
				// Reopens removals for the type after 800 ms. For example, posts at 0 ms and 500
				// ms keep the type suppressed until 1300 ms.
				Message mmsg = removeHandler.obtainMessage(typeofVal);
				mmsg.arg1 = NEED_UPDATE_REMOVE;
				removeHandler.sendMessageDelayed(mmsg, 800);
				break;

				case DO_UPDATE_REMOVE:
					int typeofUp = msg.what;
					Log.d(TAG,"DO_UPDATE_REMOVE notUpdateRemovedNotiTypes:"+notUpdateRemovedNotiTypes.toString()+",type:"+msg.what);
					// The list is checked again on delivery. Type 45, which
					// sendRemovedNotificationsInfors queues even while suppressed, is therefore
					// still dropped if the type is in the list now.
					if (!notUpdateRemovedNotiTypes.contains(typeofUp)){
						StatusBarNotification noti = (StatusBarNotification) msg.obj;
						if (noti != null) {
							// Going through sendNotificationsInfors with the REMOVED action also
							// clears that type's history.
							sendNotificationsInfors(noti, "com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_REMOVED", typeofUp);
						}
					}
					break;

				case DO_REMOVE_PHONE:
					int mtype = msg.what;
					if (!notUpdateRemovedNotiTypes.contains(mtype)){
						Log.i("NotificationsListener","remove phonemessage:"+mRemovePhoneNotification);
						if (mRemovePhoneNotification != null) {
							sendRemovedNotificationsInfors(mRemovePhoneNotification, "com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_REMOVED", mtype);
							// Cleared after sending, so a second message of this kind finds null
							// and sends nothing.
							mRemovePhoneNotification = null;
						}
					}
					break;
			}
		}
	};

	/**
	 * what codes for mHandler; they live on a separate handler, so they cannot clash with
	 * notification types used as what on removeHandler.
	 */
	private static final int MSG_NEED_UPDATE_MISSED_CALL = 100;
	private static final int MSG_NEED_UPDATE_MISSED_SMS = 200;
	private MissedCallContentOberserver mMCOberserver = null;
	private MissedSmsContentOberserver mSmsOberserver = null;
	private ContentResolver mContentResolver = null;

	private class MissedCallContentOberserver extends ContentObserver {
		private Handler mHandler;
		/**
		 * Both baselines start at 0. The first change that sees at least one missed call with a
		 * nonzero time therefore triggers a send.
		 */
		private int mPreviousMissedCallCount = 0;
		private long mPreviousMissedCallTime;
		public MissedCallContentOberserver(Handler handler) {
			super(handler);
			mPreviousMissedCallCount = 0;
			mHandler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// From API 23 the call-log query needs READ_CALL_LOG at run time. Without it the
			// change is ignored and the baselines stay as they were.
			if (Build.VERSION.SDK_INT >= 23) {
				if(checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED){
					return;
				}
			}
			int missedCallCount = mNotificationsManagerClient
					.getMissedCallCount();
			long missCallTime = 0;
			// Reads the date of the newest entry of type 3 (CallLog.Calls.MISSED_TYPE); the limit
			// in the sort order returns at most one row. With no row, missCallTime stays 0.
			Cursor cursor = getContentResolver().query(
					CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.DATE }, "type=3",
					null, "date desc limit 1");
			if(cursor!=null && cursor.moveToFirst()){
				missCallTime = cursor.getLong(0);
			}
			if (cursor != null) {
				cursor.close();
			}
			LogUtil.i(TAG, "preMisscallcount:"+mPreviousMissedCallCount+" ,missedCallCount:"+missedCallCount+" ,missCallTime:"+missCallTime);
			// Fires only when the count rose and the newest missed call's time changed. For
			// example, previous 2 at T1 and now 3 at T2 queues a send, while 3 again at T2, or 2
			// at T3, does not.
			if (mPreviousMissedCallCount < missedCallCount && missCallTime != mPreviousMissedCallTime) {
				
				Message msg = new Message();
				msg.what = MSG_NEED_UPDATE_MISSED_CALL;
				// mHandler reads mSendPhoneNotification 1.5 s later, so a phone notification
				// posted within that delay is still picked up.
				mHandler.sendMessageDelayed(msg,1500);
			}
			// Stored even when nothing was queued, so a falling count becomes the new baseline.
			mPreviousMissedCallCount = missedCallCount;
			mPreviousMissedCallTime = missCallTime;
		}

	}

	private class MissedSmsContentOberserver extends ContentObserver {
		private Handler mHandler;
		private int mPreviousSmsCount = 0;
		public MissedSmsContentOberserver(Handler handler) {
			super(handler);
			mHandler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			int missedsmsCount = mNotificationsManagerClient
					.getMissedSmsCount();
			Log.i(TAG,"MissedSmsContentOberserver previousSmsCount:"+mPreviousSmsCount+",missedsmsCount:"+missedsmsCount);
			// Acts only when the client reports selection 2 as checked; otherwise neither the flag
			// nor the baseline changes.
			if (mNotificationsManagerClient.isCheckSelected(2)) {
				if(missedsmsCount > mPreviousSmsCount){
					newMissedSms = true;
					Log.i(TAG,"onChange newMissedSms:"+newMissedSms);
				}
				mPreviousSmsCount = missedsmsCount;
				
				// A message is queued on every change with a nonzero count. mHandler only sends
				// when newMissedSms is set and an SMS notification is held, so a change from 1 to
				// 1 queues a message that usually does nothing.
				if (missedsmsCount != 0){
					Message msg = new Message();
					msg.what = MSG_NEED_UPDATE_MISSED_SMS;
					mHandler.sendMessageDelayed(msg, 1500);
				
				}
			} 
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i(TAG, "onCreate!");
		// The client must exist before either observer or any notification callback uses it. The
		// observers receive mHandler, whose field initialiser has already run by this point.
		mNotificationsManagerClient = new NotificationsManagerClient(getApplicationContext());
		
		mContentResolver = getApplicationContext().getContentResolver();
		mMCOberserver = new MissedCallContentOberserver(mHandler);
		// false watches only the call-log URI itself; the SMS observer below passes true to also
		// hear changes to descendant URIs.
		mContentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, 
				false, mMCOberserver);
		
		mSmsOberserver = new MissedSmsContentOberserver(mHandler);
		mContentResolver.registerContentObserver(Telephony.Sms.CONTENT_URI, 
				true, mSmsOberserver);
	
		  // Lets the log level be reloaded at run time; onDestroy unregisters it.
		  registerReceiver(mBroadcastReceiver,
	                new IntentFilter(LogUtil.ACTION_LOG_CHANGE));
		LogUtil.i(TAG,"onCreate end!");

	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return super.onBind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * State shared between notification callbacks and the observers' delayed messages. The two
	 * held notifications keep only the latest matching post until mHandler sends it.
	 */
	private boolean newMissedSms = false;
	private StatusBarNotification mSmsNotification;
	private StatusBarNotification mSendPhoneNotification;
	private boolean isInComingCall = false;
	@Override
	public void onNotificationPosted(StatusBarNotification arg0) {

		Log.i(TAG, "onNotificationPosted: ");

		Notification mNotification = arg0.getNotification();

		// Overrides then apply in order. A no-filter type of 2 forces SMS, an unmapped incallui
		// package becomes phone, and the Google Messages package always becomes SMS. A type of -1
		// after these steps matches neither branch below and is dropped.
		int type = mNotificationsManagerClient
				.getNotificationsType(arg0.getPackageName());
		
		LogUtil.i(TAG, "arg0.getPackageName():" + arg0.getPackageName());
		LogUtil.i(TAG, "onNotificationPosted_type:" + type);
		LogUtil.i(TAG, "mNotification.flags:" + mNotification.flags);
		int noFiltType = mNotificationsManagerClient.getNoFilterNotificationsType(arg0.getPackageName());
		
		if (noFiltType == 2){
			type = 2;
		}
		
		if ("com.android.incallui".equals(arg0.getPackageName())&&type==-1){
			LogUtil.d(TAG, "com.android.incallui");
			type = 1;
			
			isInComingCall = true;
		}
		
		if ("com.google.android.apps.messaging".equals(arg0.getPackageName())){
			type = 2;
		}
		
		// 非电话通知
		if (type != -1 && type != 1 && mNotification != null
				&& mNotificationsManagerClient.getControlNotifictionsSwitcher()) {
			
			// 判断需要发送消息类型 并且 发送过滤相同消息类型的第一条消息
			if (checkNotificationType(type, mNotification, arg0.getPackageName())) {

				// SMS posts wait for the SMS observer to report a rise in the missed count.
				if (type == 2) {
					mSmsNotification = arg0;
				} else {
					LogUtil.d(TAG, "send Notification broadcast--------------->");
					sendNotificationsInfors(arg0,
							"com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_POSTED",
							type);
				}
				// Every accepted post, sent now or held, opens the 800 ms window that suppresses
				// removals of this type.
				Message msg = removeHandler.obtainMessage(type);
				msg.arg1 = NOT_UPDATE_REMOVE;
				removeHandler.sendMessage(msg);
			}
		// 电话
		}else if (type == 1) {
			
			// Phone posts do not depend on the control switcher. They are held until the
			// missed-call observer fires.
			if (checkNotificationType(type, mNotification, arg0.getPackageName())) {
				mSendPhoneNotification = arg0;
				Message msg = removeHandler.obtainMessage(type);
				msg.arg1 = NOT_UPDATE_REMOVE;
				removeHandler.sendMessage(msg);
			}
		}
	}

	private StatusBarNotification mRemovePhoneNotification;

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "onRebind");
		super.onRebind(intent);
	}

	/**
	 * Post time of the phone notification mHandler last handled. Type-1 removals are only
	 * forwarded for a notification with this exact post time.
	 */
	private long mPhoneNotificationTime;
	@SuppressWarnings("deprecation")
	@Override
	public void onNotificationRemoved(StatusBarNotification arg0) {

		Log.i(TAG, "onNotificationRemoved: ");
		Notification mNotification = arg0.getNotification();
		int type = mNotificationsManagerClient
				.getNotificationsType(arg0.getPackageName());
		LogUtil.i(TAG, "onNotificationRemoved_package:" + arg0.getPackageName());
		LogUtil.i(TAG, "onNotificationRemoved_type:" + type);
		LogUtil.i(TAG, "mNotification.flags:" + mNotification.flags);
		int noFiltType = mNotificationsManagerClient.getNoFilterNotificationsType(arg0.getPackageName());
		
		// Unlike posting, a no-filter type of 2 maps to SMS only when the client's MMS state is
		// true, and to -1 otherwise. There is no Google Messages override here.
		if (noFiltType == 2){
			if (mNotificationsManagerClient.getMmsState()){
				type = 2;
			}else{
				type = -1;
			}
		}
		// An incallui removal sets the flag right before the phone branch reads it, so it never
		// sends a broadcast and only resets the flag.
		if ("com.android.incallui".equals(arg0.getPackageName())&&type==-1){
			type = 1;
			isInComingCall = true;
		}
		
		// 非电话通知
		if (type != -1 && type != 1 && mNotification != null
				&& mNotificationsManagerClient.getControlNotifictionsSwitcher()) {
			
			// A false result means a clearable notification from the same package is still active,
			// so the removal is not forwarded.
			if (isNotiRemoeved(type,arg0,mNotification)){
				sendRemovedNotificationsInfors(arg0,
						"com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_REMOVED",
						type);
			}else{
				LogUtil.i(TAG, "onNotificationRemoved: check Noti not removed, return");
				return;
				
			}
			// 电话
		}else if (type == 1) {
			if (isNotiRemoeved(type,arg0,mNotification)){
				if (!isInComingCall){
					// Sent only when no incallui notification was flagged, the notification is the
					// one mHandler last handled, and the call state is 0
					// (TelephonyManager.CALL_STATE_IDLE).
					if (mPhoneNotificationTime == arg0.getPostTime()){
						TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						int state = tManager.getCallState();
						if (state == 0){
							sendRemovedNotificationsInfors(arg0,
									"com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_REMOVED",
									type);
						}
					
					}
				}
				isInComingCall = false;
			}else{
				LogUtil.i(TAG, "[type = MissCall] notification on status bar still exists --> return");
				return;
			}
		}
	}
	
	/**
	 * Returns true, meaning treat as removed, in every case but one. For an SMS notification whose
	 * flags are exactly 17, it returns false when any active clearable notification has the same
	 * package. With no active notifications, or any other type, it returns true.
	 */
	private boolean isNotiRemoeved(int type,
			StatusBarNotification arg0, Notification mNotification) {
		boolean isnotremove = true;
		StatusBarNotification statusBarNotifications[] = this.getActiveNotifications();
		if (null != statusBarNotifications && statusBarNotifications.length > 0) {
			//判断通知是否删除
			if (type == 2 && mNotification.flags == 17) {
				for (StatusBarNotification notification : statusBarNotifications) {
					if(notification.isClearable() && notification.getPackageName().equals(arg0.getPackageName())){
						isnotremove = false;
						break;
					}
				}
			}
		}
		return isnotremove;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        // The filter registered in onCreate admits only this action; the check repeats it.
	        if (LogUtil.ACTION_LOG_CHANGE.equals(action))
	        	LogUtil.readLogLevel(context);
	    }
	};
	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "onDestroy!");
		 // Undoes the two observer registrations and the receiver registration made in onCreate.
		 mContentResolver.unregisterContentObserver(mMCOberserver);
		 mMCOberserver = null;
		 mContentResolver.unregisterContentObserver(mSmsOberserver);
		 mSmsOberserver = null;
		 mContentResolver = null;
		  unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	
	private void sendRemovedNotificationsInfors(StatusBarNotification noti,
			String action, int type) {
		Log.d(TAG,"sendRemovedNotificationsInfors notUpdateRemovedNotiTypes:"+notUpdateRemovedNotiTypes.toString()+",type:"+type);
		// Sending is deferred: DO_UPDATE_REMOVE is queued 800 ms later, carrying the notification
		// in obj. A post of the same type in the meantime cancels it.
		if (!notUpdateRemovedNotiTypes.contains(type) || type == 45) {
			Message message = removeHandler.obtainMessage(type);
	        message.arg1 = DO_UPDATE_REMOVE;
	        message.obj = noti;
	        removeHandler.sendMessageDelayed(message, 800);
		}
    }

	/**
	 * Builds and sends one broadcast. It extracts title and content through the client, prefers
	 * non-null API 21+ extras, and records or clears the per-type history used to drop repeats.
	 * Nothing is sent for type -1, for a type-4 post with blank title and content, or for a post
	 * judged a repeat or unusable.
	 */
	private void sendNotificationsInfors(StatusBarNotification arg0,
			String action, int type) {
		Boolean notifilter = false;

		
		if (type == -1){
			return;
		}
		long time = arg0.getPostTime();
		String title = null;
		String content = null;
		String summaryContent = null;
		String notifiCount = null;
		String tricktext;
		//////////////解析UI
		try {
			String[] textList = mNotificationsManagerClient
					.getNotificationText(arg0.getNotification());
			title = mNotificationsManagerClient.getNotificationsTitle(textList);
			content = mNotificationsManagerClient
					.getNotificationsContent(textList);
			Log.i(TAG,"title:"+title);
			Log.i(TAG,"content:"+content);
			// 查看可不可以展开
			if (type == 4 || type ==  9 || type ==  10 || type ==  20) {
				String[] textBigList = mNotificationsManagerClient
						.getNotificationBigText(arg0.getNotification());
				content = mNotificationsManagerClient
						.getNotificationsBigViewContent(type, textBigList);
				if (content == null || content.equals(" ")) {
					content = mNotificationsManagerClient
							.getNotificationsContent(textList);
				}
				if (title == null || title.equals(" ")) {
					title = mNotificationsManagerClient
							.getNotificationsTitle(textBigList);
				}
				if (textBigList != null && type == 10) notifiCount = textBigList[1];
				else notifiCount = " ";
			}
		} catch (Exception e) {
			// An exception keeps whatever values were set so far; the API 21 extras below can
			// still fill them.
			LogUtil.e(TAG, "getNotificationException!");
		}
		Log.d(TAG,"title22:"+title);
		Log.d(TAG,"content22:"+content);
		CharSequence tickerText = arg0.getNotification().tickerText;
		
		Bundle notificationsBundle = new Bundle();

		notificationsBundle.putInt("type", type);
		notificationsBundle.putLong("postedTime", time);
		notificationsBundle.putString("tickerText", tickerText != null ? tickerText.toString() : "");
		
		tricktext = (tickerText != null ? tickerText.toString() : "");

		if (Build.VERSION.SDK_INT >= 21) {
			Bundle bund = arg0.getNotification().extras;
			Log.i(TAG,"notificationsBundle21:"+bund);
			CharSequence notificationTitle = bund.getCharSequence(Notification.EXTRA_TITLE);
			if (notificationTitle != null){
				title = notificationTitle.toString();
			}

			CharSequence notificationText = bund.getCharSequence(Notification.EXTRA_TEXT);
			if (notificationText != null) {
				content = notificationText.toString();
			}

			CharSequence notificationSummaryText = bund.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);//android.summaryText
			if (notificationSummaryText != null) {
				summaryContent = notificationSummaryText.toString();
			}

			// Overwrites any count taken from the big text for every type, even with null.
			notifiCount = summaryContent;
			
			CharSequence StringtrickText = bund.getCharSequence("tickerText");
			
			if (StringtrickText != null) tricktext = StringtrickText.toString();
			
			// For types 4, 20 and 3 the big text fills the count slot, and the title replaces the
			// ticker text in the duplicate check.
			if (type == 4 ||type == 20 ||type ==  3){
				CharSequence bigText = bund.getCharSequence(Notification.EXTRA_BIG_TEXT);
				if (bigText != null) {
					notifiCount = bigText.toString();
				}
				tricktext = title;
			}
			Log.i(TAG, "notifications_title:" + title);
			Log.i(TAG, "notifications_content:" + content);
			Log.i(TAG, "notifications_summaryText:" + summaryContent);
		}
		

		if (type == 4){
			// Returns before recording or broadcasting anything.
			if((TextUtils.isEmpty(title) || " ".equals(title)) && (TextUtils.isEmpty(content) || " ".equals(content))){
				return;
			}
		}
		
		if (title != null)
			notificationsBundle.putString(Notification.EXTRA_TITLE, title);

		if (content != null)
			notificationsBundle.putString(Notification.EXTRA_TEXT, content);
			
		LogUtil.i(TAG,"notificationsBundle:"+notificationsBundle);
		try{
			// 过滤相同短信不发送第二次
			if (action.equals("com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_POSTED")) {
				// 需要显示message or content
				if (type == 4 || type == 9 || type == 20 || type == 3 ||
						type == 10 || type == 13 || type == 8 ||type ==  45|| type ==  73 ) {
					if (Build.VERSION.SDK_INT >= 21) {
						if (type == 10 && summaryContent != null
								&& summaryContent.equals(content)) {
							Log.i(TAG, "sendNotificationsInfors: same");
						}
					}
					
					// Slot order is title, content, ticker, count, the same order checkNotiFilter
					// compares.
					String[] notidata = { title, content,tricktext ,notifiCount};
					
					if (Build.VERSION.SDK_INT >= 21) {
						if (type == 10){
							// These fixed values make type-10 repeats on API 21+ depend on title
							// and content alone.
							notidata[2] = "trick";
							notidata[3] = "notifiCount";
						}
					}
					
					// An exception anywhere in this block leaves
					// notifilter false, so the broadcast is sent anyway.
					if (checkNotiFilter(type, notidata) == true ||  true == filterNoUse(type,arg0,tricktext)) {
						notifilter = true;
					}
					
					if (!notifilter){
						List<String[]> notification_list = new ArrayList<String[]>();
						
						// The list is fetched from the static map and put back under the same key,
						// so the history outlives this service instance within the process.
						if (mLastNotificationsList.get(type) != null){
							notification_list =  mLastNotificationsList.get(type);
						}
						
						int length = 5;

						// Types 10, 13, 8, 45, 73 and 3 hold at most 5 entries; at 5 the oldest is
						// dropped before the add. Types 4, 9 and 20 are not trimmed here; only a
						// REMOVED call for the type clears them.
						if (notification_list.size() >= length) {
							if (type == 10 ||type == 13 || type ==  8 || type ==  45|| type ==  73  || type == 3) {
								notification_list.remove(0);
							}
						}
						
						notification_list.add(notidata);
						mLastNotificationsList.put(type,notification_list);
					}
				}
			} else if (action.equals("com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_REMOVED")){
				// Any removal of the type wipes its whole history, so the next identical post is
				// forwarded again.
				mLastNotificationsList.remove(type);
				if (type == 2){
					newMissedSms = false;
				}
			}
		}catch(Exception e){
			
		}
		
		
		if (!notifilter){
			Log.i(TAG,"sendNotificationsInfors: send success");
			// The bundle's tickerText is always the notification's own ticker, not the adjusted
			// tricktext used for duplicate checks. setPackage keeps the broadcast inside this app.
			Intent intent = new Intent(action);
			intent.setPackage(getPackageName());
			intent.putExtras(notificationsBundle);
			sendBroadcast(intent);
		
		}
	}

	// 按各类型通知的 flags 判断是否需要发送
	private boolean checkNotificationType(int type, Notification mNotification, String packageName){
		// true means forward. Flags of exactly 32 are rejected for every type. For example, type 5
		// with flags 17 passes since 17 & 1 is 1, but fails with 16. Types 7, 13, 14 and 8 reject
		// any value with bit 2 set, and type 8 also rejects 0.
		boolean isfilter = false;

		switch(type){
			case 4:
				if (mNotification.flags != 32) {
					if (Build.VERSION.SDK_INT >= 21 && packageName.equals("com.tct.email")) {
						if (mNotification.flags == 16 || mNotification.flags == 17) {
							isfilter = true;
						}
					} else {
						isfilter = true;
					}
				}
				break;
			case 5:
			case 24:
				if (mNotification.flags != 32 && (mNotification.flags & 1) == 1) {
					isfilter = true;
				}
				break;
			case 6:
			case 19:
				if (mNotification.flags != 32 && ((mNotification.flags & 1) == 1 || mNotification.flags == 16)) {
					isfilter = true;
				}
				break;
			case 7:
			case 13:
				if (mNotification.flags != 32 && (mNotification.flags & 2) != 2) {
					isfilter = true;
				}
				break;
			case 8:
				if (mNotification.flags != 32 && mNotification.flags != 0 && (mNotification.flags & 2) != 2) {
					isfilter = true;
				}
				break;
			case 14:
				if (mNotification.flags != 32 && (mNotification.flags & 2) != 2) {
					if (Build.VERSION.SDK_INT >= 21) {
						if (mNotification.flags != 537 && mNotification.flags != 793) {
							isfilter = true;
						}
					} else {
						isfilter = true;
					}
				}
				break;
			case 17:
				if (mNotification.flags != 32) {
					if (Build.VERSION.SDK_INT >= 21) {
						if (mNotification.flags != 354) {
							isfilter = true;
						}
					} else if (mNotification.flags != 98) {
						isfilter = true;
					}
				}
				break;
			case 20:
				if (mNotification.flags != 32) {
					if (Build.VERSION.SDK_INT >= 21) {
						if (mNotification.flags == 16 || mNotification.flags == 17) {
							isfilter = true;
						}
					} else {
						isfilter = true;
					}
				}
				break;
			case 22:
				// Both API branches reject only 529 besides 32, so the result does not depend on
				// the version.
				if (mNotification.flags != 32) {
					if (Build.VERSION.SDK_INT >= 21) {
						if (mNotification.flags != 529) {
							isfilter = true;
						}
					} else if (mNotification.flags != 529) {
						isfilter = true;
					}
				}
				break;
			case 35:
				if (mNotification.flags != 32 && mNotification.flags != 513) {
					isfilter = true;
				}
				break;
			default:
				if (mNotification.flags != 32) {
					isfilter = true;
				}
				break;
		}
		return isfilter;
		
	}

	/**filter no use notification.描述错误的，不予发送
	 */
	private boolean filterNoUse(int type, StatusBarNotification arg0, String checkText) {
		boolean isNoUsed = false;
		if (type == 10 && 98 == arg0.getNotification().flags && (null == checkText || checkText.equals(""))) {
			isNoUsed = true;
		}
		return isNoUsed;
	}
	
	

	/**
	 * Returns true when any stored entry for the type matches the new one in all four slots, with
	 * null matching null. For type 45 the content slot is compared through isStringAlike, so
	 * entries differing only in digits match. A match sets the result just before breaking, so an
	 * exception leaves it false.
	 */
	private boolean checkNotiFilter(int type , String[] newnoti){
		
		boolean issame = false;
		
		List<String[]> notificationList = mLastNotificationsList.get(type);
		
		if (notificationList != null){

			try{
				for (String[] lastnoti : notificationList){
					if (lastnoti != null){
						Log.i(TAG,"checkNotiFilter_lastnoti[0]:"+lastnoti[0]+",title:"+newnoti[0]);
						Log.i(TAG,"checkNotiFilter_lastnoti[1]:"+lastnoti[1]+",content:"+newnoti[1]);
						Log.i(TAG,"checkNotiFilter_lastnoti[2]:"+lastnoti[2]+",tricktext:"+newnoti[2]);
						Log.i(TAG,"checkNotiFilter_lastnoti[3]:"+lastnoti[3]+",notiCount:"+newnoti[3]);
						boolean everymessage = true;
						for(int i4 = 0 ; i4 < lastnoti.length ; i4++){
							if (i4 == 1 && type == 45){
								if (isStringAlike(lastnoti[i4],newnoti[i4]) == false){
									everymessage = false;
									break;
								}
							}else if (lastnoti[i4] != null && !lastnoti[i4].equals(newnoti[i4]) || (lastnoti[i4] == null && newnoti[i4] != null)){
								everymessage = false;
								break;
							}
						}
						if (everymessage){
							issame = true;
							break;
						}
					}
				}

			}catch(Exception e){
				Log.w(TAG, "checkNotiFilter error!" + e);
			}
		}
		return issame;
	}
	
	/**
	 * Strips the digits 0-9 and surrounding whitespace before comparing. For example, "3 new
	 * messages" and "12 new messages" both become "new messages" and match. Two nulls match; a
	 * single null never does.
	 */
	private boolean isStringAlike(String lastStr, String newStr) {
		boolean isAlike = false;
		if (lastStr != null && newStr != null){
			String regEx = "[0-9]";
			String str1  = lastStr.replaceAll(regEx, "").trim();
			String str2  = newStr.replaceAll(regEx, "").trim();
			isAlike = str1.equals(str2);
		}else if (lastStr == newStr){
			isAlike = true;
		}
		return isAlike;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_NEED_UPDATE_MISSED_CALL:
					Log.i(TAG,"handleMessage: need update missed call: "+mSendPhoneNotification);
					if (mSendPhoneNotification != null) {
						// Recorded before the call-state check, so onNotificationRemoved still
						// matches this notification even when an active call blocked the send.
						mPhoneNotificationTime = mSendPhoneNotification.getPostTime();
						
						TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						int state = tManager.getCallState();
						LogUtil.i(TAG, state + "");
						// During a ringing or active call nothing is sent, yet the held
						// notification is still cleared below.
						if (state == 0){
							sendNotificationsInfors(mSendPhoneNotification,
									"com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_POSTED",
									1);
						}
						mSendPhoneNotification = null;
						
					}
					break;

				case MSG_NEED_UPDATE_MISSED_SMS:
					Log.i(TAG,"mSmsNotification:"+mSmsNotification);
					if (mSmsNotification != null) {
						Log.i(TAG,"post newMissedSms:"+newMissedSms);
						
						// The held SMS notification and the flag are cleared only after a send. An
						// SMS held without a count rise therefore waits for a later change.
						if (newMissedSms)
						{
							sendNotificationsInfors(mSmsNotification,
									"com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_POSTED",
									2);
							mSmsNotification = null;
							newMissedSms = false;
						}
					}
					break;

				default:
					break;
			}
		}
	};
}
