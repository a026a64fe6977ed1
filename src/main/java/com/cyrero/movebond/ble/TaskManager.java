/*
 * Passes Bluetooth lifecycle events to a fixed list of twelve Task objects and schedules their
 * periodic work. Each lifecycle method walks mUpdateTasks in array order. doBindSuccessTask,
 * onDisconnected and connected then send MSG_DO_SCHEDULE to a handler on a dedicated
 * HandlerThread, which runs handleTaskSchedule there. Each task whose needUpdate() is true is
 * stamped, and its run() and promote() are handed to the shared cached thread pool.
 */
package com.cyrero.movebond.ble;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cyrero.movebond.bleTask.achievement_task.achievementTask;
import com.cyrero.movebond.bleTask.call.CallTask;
import com.cyrero.movebond.bleTask.camera.CameraTask;
import com.cyrero.movebond.bleTask.clock.AlarmTask;
import com.cyrero.movebond.bleTask.factoryTest.FactoryTestTask;
import com.cyrero.movebond.bleTask.media.MediaTask;
import com.cyrero.movebond.bleTask.notification.NotificationsTask;
import com.cyrero.movebond.bleTask.otaTask.otaTask;
import com.cyrero.movebond.bleTask.peripheral.PerPheralActionTask;
import com.cyrero.movebond.bleTask.setting.SettingTask;
import com.cyrero.movebond.bleTask.sport.SyncDataFromBondTask;
import com.cyrero.movebond.bleTask.syncGesture.SyncGestureTask;
import com.cyrero.movebond.util.LogUtil;

public class TaskManager {
	static final String TAG = "TaskManager";
	private static TaskManager sInstance = null;
	/**
	 * Static flag checked by both destroy methods, which do nothing while it is true. create sets
	 * it before posting and clears it once the last create runnable has been posted, before those
	 * runnables run on the handler thread.
	 */
	private static boolean isInCreatingTask = false;

	public final Task mFactoryTestTask = new FactoryTestTask();
	public final Task mGetClockAlarmTask = new AlarmTask();
	public final Task mMediaControlTask = new MediaTask();
	public final Task mCallControlTask = new CallTask();
	public final Task mNotificationControlTask = new NotificationsTask();
	public final Task mSettingTask = new SettingTask();
	public final Task mCameraControlTask = new CameraTask();
	/**
	 * Private, unlike the other task fields, yet it is the first entry of mUpdateTasks, so every
	 * lifecycle loop reaches it before the rest.
	 */
	private final Task mPerPheralActionTask = new PerPheralActionTask();
	public final Task mSportTask = new SyncDataFromBondTask();
	public final Task mSyncGestureTask = new SyncGestureTask();
	public final Task aCheivementTask = new achievementTask();
	public final Task OtaTask = new otaTask();

	public final static int MSG_DO_SCHEDULE = 0;

	/**
	 * This array order is the order in which every lifecycle loop and every schedule pass visits
	 * the tasks.
	 */
	public final Task[] mUpdateTasks = {
				mPerPheralActionTask,
				mFactoryTestTask,
				mSettingTask,
				mCallControlTask,
				mMediaControlTask,
				mNotificationControlTask,
				mCameraControlTask,
				mGetClockAlarmTask,
				mSportTask,
				aCheivementTask,
				OtaTask,
				mSyncGestureTask
			};

	/**
	 * Runs on the looper of mHandlerTaskThread, so schedule passes run one at a time on that
	 * thread; any other message code is only logged.
	 */
	private class TaskHandler extends Handler {
		public TaskHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_DO_SCHEDULE:
					handleTaskSchedule();
					break;
				default:
					LogUtil.w(TAG, "unknown msg " + msg.what);
			}
		}
	}

	private final HandlerThread mHandlerTaskThread = new HandlerThread("TaskManagertaskHand");
	private Handler mHandler;

	TaskManager(){
		// The thread must be started first, because HandlerThread.getLooper returns null for a
		// thread that is not alive and the handler would have no looper.
		mHandlerTaskThread.start();
		mHandler = new TaskHandler(mHandlerTaskThread.getLooper());
	}

	public static synchronized TaskManager getInstance() {
		if (sInstance == null) {
			sInstance = new TaskManager();
		}
		return sInstance;
	}

	public void doBindSuccessTask(){
		LogUtil.e(TAG, "doBindSuccessTask->MSG_DO_SCHEDULE");
		for (int i = 0; i < mUpdateTasks.length; i++) {
			try {
				mUpdateTasks[i].onBindSuccess();
			} catch (Exception e) {
				LogUtil.e(TAG, "doBindSuccessTask->mUpdateTasks", e);
			}
		}
		// Queued only after every task's onBindSuccess has returned or thrown; the pass itself
		// runs later on the handler thread.
		sendEmptyMessage(MSG_DO_SCHEDULE);

	}

	public void onDisconnected(){
		for (int i = 0; i < mUpdateTasks.length; i++) {
			try {
				mUpdateTasks[i].onDisconnect();
			} catch (Exception e) {
				LogUtil.e(TAG, "onDeviceDisconnected->mUpdateTasks", e);
			}
		}
		sendEmptyMessage(MSG_DO_SCHEDULE);
	}
	
	public void handleTaskSchedule() {
            for (int i = 0; i < mUpdateTasks.length; i++) {
                final Task task = mUpdateTasks[i];
                if (task.needUpdate()) {
                    Runnable runnable = new Runnable(){
                        public void run() {
                            try {
                                task.run();
                                // promote runs only when run returns normally; an exception from
                                // run skips it and is logged.
                                task.promote();
                            } catch (Exception e) {
                                LogUtil.e(TAG, "mTaskList.mUpdateTasks run()", e);
                            }
                        }
                    };
                    // Called on the scheduling thread before the runnable is queued, so it has
                    // already happened when run starts, and it stays done even if run later
                    // throws.
                    task.updateTimeUpdate();
                    ThreadPool.getCachedThreadPool().execute(runnable);
                }
            }
        
    }

	private void sendEmptyMessage(int msgDoSchedule) {
		mHandler.sendEmptyMessage(msgDoSchedule);
	}

	public void connected(Context context) {
				
		LogUtil.d(TAG, "mUpdateTasks:" + mUpdateTasks.length);
		for (int i = 0; i < mUpdateTasks.length; i++) {
			final Task task = mUpdateTasks[i];

			// Only tasks not yet created are created here, and the handler is attached whatever
			// create returns, unlike in create().
			if (!task.isCreated()) {
				task.create(context);
				task.setChangedHandler(mHandler, MSG_DO_SCHEDULE);
			}
			
			Runnable runnable = () -> {
				try {
					task.connected();
					LogUtil.d(TAG, "onConnect:" + task);
				} catch (Exception e) {
					LogUtil.e(TAG, "onConnect mUpdateTasks", e);
				}
			};
			ThreadPool.getCachedThreadPool().execute(runnable);
		}
		// Sent right after submission rather than after completion, so the schedule pass may
		// overlap connected() calls that are still running.
		sendEmptyMessage(MSG_DO_SCHEDULE);
		LogUtil.d(TAG, "mUpdateTasks End");
	}

	public void create(Context context) {
		LogUtil.v(TAG, "create  ");

		isInCreatingTask = true;
		try {
			for (int i = 0; i < mUpdateTasks.length; i++) {
				Task task = mUpdateTasks[i];
				// Posting keeps creation serial on the handler thread, in array order, behind any
				// schedule messages already queued.
				mHandler.post(() -> {
					try {
						if (task.create(context)) {
							task.setChangedHandler(mHandler, MSG_DO_SCHEDULE);
						}
					} catch (Exception e) {
						LogUtil.e(TAG, "onCreate mUpdateTasks", e);
					}

				});
				if (i == mUpdateTasks.length - 1) {
					isInCreatingTask = false;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "create Exception===========>");
			e.printStackTrace();
		}
	}

	public void destroy() {
			// While a create is marked in progress, the whole call is skipped and nothing retries
			// it.
			if (!isInCreatingTask) {
				LogUtil.v(TAG, "destroy  ");
				try {
					for (int i = 0; i < mUpdateTasks.length; i++) {
						Task task = mUpdateTasks[i];
						boolean doDestroy = false;
						try {
							task.onDestroy();
						} catch (Exception e) {
							LogUtil.e(TAG, "onDestroy mUpdateTasks", e);
							doDestroy = true;
						}
						// doDestroy is used only as a fallback for tasks whose onDestroy threw.
						if (doDestroy) {
							task.doDestroy();
						}
					}
				} catch (Exception e) {
					// Reached when doDestroy throws, which stops the loop, so tasks later in the
					// array get no destroy call.
					e.printStackTrace();
				}
			}
		
	}

	/**
	 * @param context
	 * 		Android context
	 */
	public void destroy(Context context) {
		LogUtil.v(TAG, "destroy  context");
		if (!isInCreatingTask) {
			try {
				for (Task task : mUpdateTasks) {
					boolean doDestroy = false;
					try {
						task.onDestroy(context);
					} catch (Exception e) {
						LogUtil.e(TAG, "onDestroy mUpdateTasks", e);
						doDestroy = true;
					}
					if (doDestroy) {
						task.doDestroy();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
