/*
 * Runs background tasks that arrive as intents: login, logout, the app-active flag, device change,
 * sleep and sport processing, and pruning old data. The static starters each build an intent with
 * one action constant and call startService. IntentService passes them one at a time to
 * onHandleIntent on its worker thread, which dispatches on the action. Login and device change
 * reload the ids held in CloudURL.
 */
package com.cyrero.movebond.processSync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;

public class ServiceDataSyncService extends IntentService {
    private static final String TAG = "ServiceDataSyncService";
    private static final String ACTION_UPDATE_APP_CURRENT_STATE = "com.cyrero.movebond.action.ACTION_UPDATE_APP_CURRENT_STATE";
    private static final String ACTION_DELETE_OVER_TENDAY = "com.cyrero.movebond.action.ACTION_DELETE_OVER_TENDAY";
    private static final String ACTION_CHANGE_CURRENT_DEVICE = "com.cyrero.movebond.action.ACTION_CHANGE_CURRENT_DEVICE";
    private static final String ACTION_LOGIN = "com.cyrero.movebond.action.LOGIN";
    private static final String ACTION_LOGOUT = "com.cyrero.movebond.action.LOGOUT";
    private static final String ACTION_MATH_SLEEP = "com.cyrero.movebond.action.ACTION_MATH_SLEEP";
    private static final String ACTION_MATH_SPORT = "com.cyrero.movebond.action.ACTION_MATH_SPORT";
    private static final String EXTRA_APP_STATE = "com.cyrero.movebond.extra.EXTRA_APP_STATE";
    private static final String EXTRA_PARAM2 = "com.cyrero.movebond.extra.PARAM2";

    /**
     * Static, so each process has its own copy; only this service's update-state action and direct
     * setter calls change it.
     */
    private static boolean isCurrentAppActive = false;

    public static boolean isCurrentAppActive() {
        return isCurrentAppActive;
    }

    public static void setIsCurrentAppActive(boolean isCurrentAppActive) {
        ServiceDataSyncService.isCurrentAppActive = isCurrentAppActive;
    }

    public ServiceDataSyncService() {
        super("ServiceDataSyncService");
    }

    public static void startActionUpateAppState(Context context, boolean isActive) {
        LogUtil.d(TAG, "startUpateAppState --->");
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.putExtra(EXTRA_APP_STATE, isActive);
        intent.setAction(ACTION_UPDATE_APP_CURRENT_STATE);
        context.startService(intent);
    }

    /**
     * Sends the same action as startMathSleepAndBroadCastComplete; the service cannot tell them
     * apart.
     */
    public static void startActionMathSleep(Context context) {
        LogUtil.d(TAG, "startUpateAppState --->");
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_MATH_SLEEP);
        context.startService(intent);
    }

    public static void startActionLogin(Context context) {
        LogUtil.d(TAG, "startActionLogin --->");
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_LOGIN);
        context.startService(intent);
    }

    public static void startActionLogout(Context context) {
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_LOGOUT);
        context.startService(intent);
    }
    public static void startActionChangeCurrentId(Context context) {
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_CHANGE_CURRENT_DEVICE);
        context.startService(intent);
    }
    public static void startMathSleepAndBroadCastComplete(Context context) {
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_MATH_SLEEP);
        context.startService(intent);
    }

    public static void startMathSport(Context context) {
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_MATH_SPORT);
        context.startService(intent);
    }

    public static void deleteTenDayAgo(Context context) {
        Intent intent = new Intent(context, ServiceDataSyncService.class);
        intent.setAction(ACTION_DELETE_OVER_TENDAY);
        context.startService(intent);
    }

    /**
     * Null intents and unknown actions are ignored. The sleep, sport and ten-day actions are
     * passed to SportDataDisposeInterface with the application context.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            LogUtil.d(TAG, "onHandleIntent action :" + action);
            if (ACTION_LOGIN.equals(action)) {
                handleActionLogin();
            } else if (ACTION_LOGOUT.equals(action)) {
                handleActionLogout();
            } else if (ACTION_UPDATE_APP_CURRENT_STATE.equals(action)) {
                // A missing extra is read as true, so an intent without the flag marks the app
                // active.
                final boolean isActive = intent.getBooleanExtra(EXTRA_APP_STATE, true);
                handleActionUpdateAppState(isActive);
            } else if (ACTION_CHANGE_CURRENT_DEVICE.equals(action)) {
                handleActionUpdateCurrentDeviceId();
            } else if (ACTION_MATH_SLEEP.equals(action)) {
                SportDataDisposeInterface.disposeSleep(getApplicationContext());
            } else if (ACTION_MATH_SPORT.equals(action)) {
                SportDataDisposeInterface.updateSportDetail(getApplicationContext());
            } else if (ACTION_DELETE_OVER_TENDAY.equals(action)) {
                SportDataDisposeInterface.deleteOverTenday(getApplicationContext());
            }
        }
    }

    private void handleActionLogin() {
        LogUtil.d(TAG, "startActionLogin action handleActionLogin");
        // forceUpdate is true, so CloudURL refetches the account even when its cached uid and
        // token are present.
        CloudURL.loadUserID(AndroidApplication.getInstance(), true);
    }

    /**
     * Calls stop at once and again 8000 ms later on a new HandlerThread.
     */
    private void testStop() {
        HandlerThread mHandlerThread = new HandlerThread("stop");
        mHandlerThread.start();
        Handler mHandler = new Handler(mHandlerThread.getLooper());
        LogUtil.d(TAG,"startActionLogin action handleActionLogin--ready to stop");
        stop();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG,"startActionLogin action handleActionLogin stop");
                stop();
            }
        }, 8000);
    }

    /**
     * Logs the current pid and broadcasts Constants.CRASH_INTENT.
     */
    private void stop(){
        int lastErrID = android.os.Process.myPid();
        Log.e(TAG, "killProcess " + lastErrID);
        sendBroadcast(new Intent(Constants.CRASH_INTENT));
        Log.e(TAG, "System exit");
    }

    /**
     * Clears the token only on the cached account object; the token held by ApiConnection is not
     * changed here.
     */
    private void handleActionLogout() {
        AccountModel.getInstance().getCurrentAccount().setAccess_token("");
    }

    private void handleActionUpdateAppState(boolean isActive) {
        LogUtil.d(TAG, "startActionUpateAppState action handleActionUpdateAppState isActive:" + isActive);
        setIsCurrentAppActive(isActive);
    }

    /**
     * Relies on CloudURL.changeCurrentDeviceID having written the preferences before this action
     * was sent.
     */
    private void handleActionUpdateCurrentDeviceId() {
        LogUtil.d(TAG, "handleActionUpdateCurrentDeviceId:");
        CloudURL.loadDeviceId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
    }
}
