/*
 * Tracks the app's activities through lifecycle callbacks and turns them into two persisted flags,
 * "run in front" and "in resume status", stored in SyncSettingsDataPreference. Resume and pause
 * callbacks drive updateAppRunInFrontStatus. On resume it sets the resume flag at once, but on
 * pause it clears the flag only after 30 seconds with no new resume, and every write of that flag
 * is broadcast. When the last tracked activity is finished, both flags are cleared and
 * Destroy.onActivityDestroy runs. The process is then killed 10 seconds later if no activity has
 * appeared by then. The single instance, its Handler and a receiver for CHECK_ROM_OK are created
 * on the first call to getAppManager.
 */
package com.cyrero.movebond.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Broadcast action that makes the receiver post the ROM check runnable from VersionUtil.
     */
    public static final String CHECK_ROM_OK = "check_rom_ok";

    private static final boolean DEBUG = ApkConfig.DEBUG;
    private static final String TAG = AppManager.class.getSimpleName();
    /**
     * Static, so it is shared by the instance and the static helpers; entries are in creation
     * order, with the newest activity at the end.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    /**
     * Set only by the constructor, so the static status getters and setters need getAppManager()
     * to have run first.
     */
    private static SyncSettingsDataPreference mSyncSettingsDataPreference;
    private static AppManager instance;
    private static final int CURRENT_APP_RUN_START = 1;
    /**
     * Message sent 30 seconds after a pause; if no resume removes it first, the handler clears the
     * resume flag.
     */
    private static final int CURRENT_APP_RUN_STOP = 2;
    private List<Runnable> onResumeCallbackList;
    /**
     * Last value passed to updateAppRunInFrontStatus: 1 after a resume, -1 after a pause, 0 when
     * the first activity is added or the stack empties.
     */
    private int mAppForeground = 0;
    private boolean mAppCurrentStatusIsStarted = false;
    /**
     * Process id recorded when the first activity is added; it stays 0 until then, which makes
     * isActivityForeground use the process lookup instead.
     */
    private int mUiPid = 0;
    /**
     * Last activity that reached onStart; currentActivity() returns it only while it is still in
     * the stack.
     */
    private Activity currentActivity = null;
    private Context mContext;
    private Handler mHandle;
    private Receiver mBroadcastReceiver;

    /**
     * 单一实例
     */
    private AppManager() {
        mContext = AndroidApplication.getInstance().getApplicationContext();

        mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);

        // Handler() binds to the Looper of the thread that first calls getAppManager(), so delayed
        // messages and posts run on that thread.
        mHandle = new AppManagerHandle();

        mBroadcastReceiver = new Receiver();
        // Stays registered until AppExit unregisters it.
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(CHECK_ROM_OK));
    }

    /**
     * 单一实例
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Reads the persisted flag rather than in-memory state, so it reflects the last value written
     * by updateAppRunInFrontStatus.
     */
    public static boolean isAppRunInFront() {
        boolean current = mSyncSettingsDataPreference.getIsAppRunInFront();
        LogUtil.d(TAG, "isAppRunInFront =" + current);
        return current;
    }

    public static boolean isAppInResumeStatus() {
        boolean current = mSyncSettingsDataPreference.getIsAppInResumeStatus();
        LogUtil.d(TAG, "isAppInResumeStatus =" + current);
        return current;
    }

    /**
     * Writes the flag and broadcasts a change on every call, even if the value is the same as
     * before.
     */
    public static void setAppInResumeStatus(boolean isInResume) {
        LogUtil.d(TAG, "setAppInResumeStatus = " + isInResume);
        mSyncSettingsDataPreference.setIsAppInResumeStatus(isInResume);
        sendBroadcastAppStatusChange();
    }

    /**
     * A positive value means an activity is resumed; zero or negative means none is. Example: if a
     * pause is followed by a resume within 30 seconds, the pause schedules CURRENT_APP_RUN_STOP
     * and the resume removes it. The resume flag then stays true and nothing is broadcast. With no
     * resume, the handler sets the flag false after 30 seconds and broadcasts.
     */
    private void updateAppRunInFrontStatus(int current) {
        boolean isCur = false;
        if (current > 0) {
            isCur = true;
        }
        LogUtil.d(TAG, "updateAppRunInFrontStatus =" + isCur);
        mSyncSettingsDataPreference.setIsAppRunInFront(isCur);

        if (current > 0) {
            // Cancels a pending stop from an earlier pause, so a quick pause and resume does not
            // clear the resume flag.
            mHandle.removeMessages(CURRENT_APP_RUN_STOP);
            mAppCurrentStatusIsStarted = isAppInResumeStatus();
            if (!mAppCurrentStatusIsStarted) {
                setAppInResumeStatus(true);
            }
        } else {
            mAppCurrentStatusIsStarted = isAppInResumeStatus();
            if (mAppCurrentStatusIsStarted) {
                // Moving between this app's own activities pauses one before resuming the next,
                // and the delay keeps that gap from clearing the flag.
                mHandle.sendEmptyMessageDelayed(CURRENT_APP_RUN_STOP, 30 * 1000);
            }
        }
        mAppForeground = current;
    }

    private static void sendBroadcastAppStatusChange() {
        LogUtil.d(TAG, "sendBroadcastAppStatusChange");
        // Listeners get no value in the intent and must read isAppInResumeStatus to learn the new
        // state.
        Intent intent = new Intent("com.cyrero.movebond.smartings.data.app.run.status.CHANGE");
        AndroidApplication.getInstance().sendBroadcast(intent);
    }

    private void addActivity(Activity activity) {
        // On the first activity the front flag is written false, and the following resume sets it
        // true; the UI process id is recorded here too.
        if (activityStack.size() == 0) {
            updateAppRunInFrontStatus(0);
            mUiPid = android.os.Process.myPid();
        }
        activityStack.add(activity);
    }

    public Activity lastActivity() {
        // Newest entry in the stack, which is not necessarily the activity last started; null when
        // the stack is empty.
        return activityStack.size() > 0 ? activityStack.lastElement() : null;
    }

    public Activity currentActivity() {
        Activity activity = null;

        // contains() filters out a started activity that has since been removed from the stack.
        if (activityStack.size() > 0 && activityStack.contains(currentActivity)) {
            activity = currentActivity;
        }
        return activity;
    }

    /**
     * 结束当前Activity
     */
    public void finishActivity() {
        finishActivity(currentActivity());
    }

    /**
     * 结束指定的Activity
     */
    private void finishActivity(Activity activity) {
        // Also reached from onActivityDestroyed, where the activity is already finishing, so
        // finish() is skipped.
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }

            // Emptying the stack clears both flags and schedules a process kill. The kill is
            // skipped if a new activity has been added within the 10 seconds.
            if (activityStack.size() == 0) {
                updateAppRunInFrontStatus(0);
                setAppInResumeStatus(false);
                Destroy.onActivityDestroy(mContext);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityStack.size() == 0) {
                            LogUtil.i(TAG, "killProcess " + Process.myPid());
                            Process.killProcess(Process.myPid());
                        }
                    }
                }, 10 * 1000);
            }
        }
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity(Activity) removes entries from
        // activityStack, which would otherwise throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Clears the stack directly and schedules no kill itself. Any later onActivityDestroyed
        // call still finds the stack empty and runs the empty-stack branch of
        // finishActivity(Activity).
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            Activity activity = activityStack.get(i);
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
        activityStack.clear();
        updateAppRunInFrontStatus(0);
        setAppInResumeStatus(false);
        Context context = AndroidApplication.getInstance();
        Destroy.onActivityDestroy(context);
    }

    public void AppExit(Context context) {
        try {
            // The receiver is unregistered only with a non-null context. An exception skips the
            // rest of the sequence and is logged, and System.exit still runs.
            if (mBroadcastReceiver != null && context != null) {
                context.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }

            // Runs before the process ends, so the flags are written false and
            // Destroy.onActivityDestroy is called first.
            finishAllActivity();
            ActivityManager activityMgr = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.killBackgroundProcesses(context.getPackageName());
        } catch (Exception e) {
            LogUtil.i(TAG, "AppExit " + e);
        }
        System.exit(0);
    }

    /**
     * In the UI process the answer is true only with at least one tracked activity and a positive
     * mAppForeground. Example: a paused activity leaves mAppForeground at -1, so the result is
     * false. In any other process it is true whenever a running process is named exactly after the
     * package.
     */
    public boolean isActivityForeground() {
        boolean isForeground = true;
        if (mUiPid == Process.myPid()) {
            int size = activityStack.size();
            if (size <= 0 || mAppForeground <= 0) {
                isForeground = false;
            }
        } else {
            int pid = getProcessPid(mContext, getPackageName(mContext));
            if (pid <= 0) {
                isForeground = false;
            }
        }
        return isForeground;
    }

    /**
     * Linear scan of running app processes; returns null when no process has the pid.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Returns the pid of the first running process whose name equals name exactly, or 0 when none
     * does.
     */
    public static int getProcessPid(Context context, String name) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (name.equals(appProcess.processName)) {
                return appProcess.pid;
            }
        }
        return 0;
    }

    public String getPackageName(Context context) {
        String packageName = context.getPackageName();
        return packageName;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtil.v(TAG, "onActivityCreated " + activity);
        // Every created activity is tracked, so the stack also holds activities that have been
        // created but not yet started.
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.v(TAG, "onActivityStarted " + activity);
        // Set on start rather than resume and never cleared here; currentActivity() filters out
        // activities no longer in the stack.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.i(TAG, "onActivityResumed " + activity);
        updateAppRunInFrontStatus(1);
        // Every resume posts each registered callback again after 3 seconds, so a callback runs
        // once per resume until it is removed.
        if (onResumeCallbackList != null && onResumeCallbackList.size() > 0) {
            if (mHandle != null) {
                for (Runnable runnable : onResumeCallbackList) {
                    mHandle.postDelayed(runnable, 3000);
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.i(TAG, "onActivityPaused " + activity);
        // -1 starts the 30-second countdown in updateAppRunInFrontStatus when the resume flag is
        // set.
        updateAppRunInFrontStatus(-1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.v(TAG, "onActivityStopped " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.v(TAG, "onActivitySaveInstanceState " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.v(TAG, "onActivityDestroyed " + activity);
        // Removes the destroyed activity from the stack; if it was the last one, the empty-stack
        // shutdown in finishActivity(Activity) starts.
        finishActivity(activity);
    }

    /**
     * The list is created lazily. Adding the same runnable twice posts it twice per resume, and
     * remove() takes out one entry.
     */
    public void addResumeCallback(Runnable runnable) {
        if (onResumeCallbackList == null) {
            onResumeCallbackList = new ArrayList<>();
        }
        onResumeCallbackList.add(runnable);
    }

    public void removeResumeCallback(Runnable runnable) {
        if (onResumeCallbackList != null) {
            onResumeCallbackList.remove(runnable);
        }
    }

    /**
     * Drops the runnable without notice when there is no handler; postDelayed also drops null
     * runnables.
     */
    public void post(Runnable runnable) {
        if (mHandle != null) {
            mHandle.post(runnable);
        }
    }

    public void postDelayed(Runnable runnable, int delay) {
        if (mHandle != null && runnable != null) {
            mHandle.postDelayed(runnable, delay);
        }
    }

    public void sendBroadcast(Intent intent) {
        if (mContext != null) {
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Only CURRENT_APP_RUN_STOP is handled, and it runs on the handler's Looper thread once the
     * 30-second delay ends.
     */
    class AppManagerHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case CURRENT_APP_RUN_STOP:
                    setAppInResumeStatus(false);
                    break;
            }
        }
    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The check runnable is fetched from VersionUtil on each broadcast and posted to the
            // handler 100 ms later.
            if (intent.getAction().equals(CHECK_ROM_OK)) {
                AppManager.this.postDelayed(VersionUtil.getcheckRomRunnable(), 100);
            }
        }
    }
}
