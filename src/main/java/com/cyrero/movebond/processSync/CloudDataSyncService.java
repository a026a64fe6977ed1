/*
 * Runs account and app-state tasks on the IntentService worker thread, which handles queued
 * intents one at a time in the order they arrive. Each static start helper builds an explicit
 * intent for this service with its own action and starts it. onHandleIntent matches the action and
 * dispatches: login triggers CloudURL.loadUserID, logout blanks the current account's access
 * token, and a device change calls CloudURL.loadDeviceId. The delete-database action only logs,
 * and the app-state action stores its flag in a static field that other code reads through
 * isCurrentAppActive.
 */
package com.cyrero.movebond.processSync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.util.LogUtil;

public class CloudDataSyncService extends IntentService {
    private final static  String TAG = "CloudDataSyncService";

    private static final String ACTION_DELETE_DATABASE = "com.cyrero.movebond.action.ACTION_DELETE_DATABASE";
    private static final String ACTION_LOGIN = "com.cyrero.movebond.action.LOGIN";
    private static final String ACTION_LOGOUT = "com.cyrero.movebond.action.LOGOUT";

    private static final String ACTION_CHANGE_CURRENT_DEVICE = "com.cyrero.movebond.action.ACTION_CHANGE_CURRENT_DEVICE";

    private static final String ACTION_UPDATE_APP_CURRENT_STATE = "com.cyrero.movebond.action.ACTION_UPDATE_APP_CURRENT_STATE";

    // Key string for intent extra value

    private static final String EXTRA_APP_STATE = "com.cyrero.movebond.wifiwatch.extra.EXTRA_APP_STATE";
    private static final String EXTRA_PARAM2 = "com.cyrero.movebond.wifiwatch.extra.PARAM2";

    /**
     * Process-wide and false until first set; it changes only when the queued intent is handled,
     * so a read right after startActionUpateAppState can still return the old value.
     */
    private static boolean isCurrentAppActive;

    public static boolean isCurrentAppActive() {
        return isCurrentAppActive;
    }

    public static void setIsCurrentAppActive(boolean isCurrentAppActive) {
        CloudDataSyncService.isCurrentAppActive = isCurrentAppActive;
    }


    /**
     * isActive travels as a boolean extra; the handler reads it with default true, so an intent
     * missing the extra marks the app active.
     */
    public static void startActionUpateAppState(Context context,boolean isActive) {
        LogUtil.d(TAG,"startUpateAppState --->");
        Intent intent = new Intent(context, CloudDataSyncService.class);
        intent.putExtra(EXTRA_APP_STATE, isActive);
        intent.setAction(ACTION_UPDATE_APP_CURRENT_STATE);
        context.startService(intent);
    }

    public static void startActionLogin(Context context) {
        LogUtil.d(TAG,"startActionLogin --->");
        Intent intent = new Intent(context, CloudDataSyncService.class);
        intent.setAction(ACTION_LOGIN);
        context.startService(intent);
    }

    public static void startActionDeleteDataBase(Context context) {
        LogUtil.d(TAG,"startActionDeleteDataBase --->");
        Intent intent = new Intent(context, CloudDataSyncService.class);
        intent.setAction(ACTION_DELETE_DATABASE);
        context.startService(intent);
    }

    public static void startActionLogout(Context context) {
        Intent intent = new Intent(context, CloudDataSyncService.class);
        intent.setAction(ACTION_LOGOUT);
        context.startService(intent);
    }

    public static void startActionChangeCurrentId(Context context) {
        Intent intent = new Intent(context, CloudDataSyncService.class);
        intent.setAction(ACTION_CHANGE_CURRENT_DEVICE);
        context.startService(intent);
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public CloudDataSyncService() {
        super("CloudDataSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, and any action that matches none of the branches, is ignored without
        // error.
        if (intent != null) {
            final String action = intent.getAction();
            LogUtil.d(TAG,"startActionLogin action :" + action);
            if (ACTION_LOGIN.equals(action)) {
                handleActionLogin();
            } else if (ACTION_LOGOUT.equals(action)) {
                handleActionLogout();
            }  else if (ACTION_DELETE_DATABASE.equals(action)) {
                LogUtil.d(TAG,"ACTION_DELETE_DATABASE ");
            } else if (ACTION_UPDATE_APP_CURRENT_STATE.equals(action)) {
                boolean isActive = intent.getBooleanExtra(EXTRA_APP_STATE, true);
                handleActionUpdateAppState(isActive);
            }else if (ACTION_CHANGE_CURRENT_DEVICE.equals(action)) {
				handleActionUpdateCurrentDeviceId();
			}

        }
    }


    private void handleActionLogin() {
        LogUtil.d(TAG,"startActionLogin action handleActionLogin");
        // Uses the application instance, not this service, as the context for loading the user ID.
        CloudURL.loadUserID(AndroidApplication.getInstance(),true);
    }

    private void handleActionLogout() {
        // Logout only empties the current account's access token; no other account data is changed
        // here.
        AccountModel.getInstance().getCurrentAccount().setAccess_token("");
    }


    private void handleActionUpdateAppState(boolean isActive) {
        LogUtil.d(TAG,"startActionUpateAppState action handleActionUpdateAppState isActive:" + isActive);
        setIsCurrentAppActive(isActive);
    }

    private void handleActionUpdateCurrentDeviceId() {
        LogUtil.d(TAG,"handleActionUpdateCurrentDeviceId:");

        CloudURL.loadDeviceId( );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // IntentService stops itself once its queue is empty, so this runs after the last pending
        // action rather than after each one.
        LogUtil.d(TAG, "onDestroy");
    }

}
