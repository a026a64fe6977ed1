/*
 * Broadcast receiver that handles an invalid-token broadcast by forcing the user out. It clears
 * the stored access token, tells the Bluetooth layer to disconnect, starts logout on both sync
 * services and persists the logged-out account. Once that save completes, it opens the login
 * screen in a fresh task. A static timestamp throttles the sequence so that a burst of broadcasts
 * triggers it at most once per five seconds.
 */
package com.cyrero.movebond.exception;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.processSync.CloudDataSyncService;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

public class ErrorCodeHandleBroadCast extends BroadcastReceiver {
    private static final String TAG = "ErrorCodeHandleBc";

    public static final String FORCE_LOGOUT = "error_force_logout";

    /**
     * Static so the throttle survives across receiver instances; holds
     * SystemClock.elapsedRealtime() of the last forced logout, with 0 meaning none yet.
     */
    public static long reLoginTime = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive action :" + action);

        // Any other action is logged and ignored.
        if (AccountModel.ACTION_TOKEN_INVALID.equals(action)) {
            goToLoginActivity(context);
        }
    }

    private void goToLoginActivity(Context context) {
        long currTime = SystemClock.elapsedRealtime();
        LogUtil.d(TAG, "now :" + currTime + " reLoginTime :" + reLoginTime);
        // Three guards apply: skip if the login screen is already in front, if 5000 ms or less
        // have passed since the last run (reLoginTime 10000 and now 13000 gives 3000, so the
        // broadcast is ignored), or if no account is logged in.
        if(!(AndroidApplication.getInstance().getCurrentActivity() instanceof LoginActivity)
                && currTime - reLoginTime > 5000 && AccountModel.getInstance().isLogin()) {
            // Stamped before the work starts so a second broadcast arriving during the
            // asynchronous save is rejected by the time guard.
            reLoginTime = currTime;
            AccountModel.getInstance().getCurrentAccount().setAccess_token("");
            ApiConnection.setAccessToken("");
            doBleOnlyDisconnect();
            ServiceDataSyncService.startActionLogout(context);
            CloudDataSyncService.startActionLogout(context);
            AccountModel.getInstance().setIsLoginCloud(false);
            AccountModel.getInstance().updateLocalAccount(AccountModel.getInstance().getCurrentAccount(),
                    new DefaultSubscriber<NetStatus>() {
                        @Override
                        public void onNext(NetStatus netStatus) {
                            super.onNext(netStatus);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            LogUtil.d(TAG, "Force logout");
                            // Started from a receiver context, so NEW_TASK is required, and
                            // CLEAR_TASK drops the existing back stack; the FORCE_LOGOUT extra
                            // tells the login screen that a forced logout opened it. The login
                            // screen is started only from onCompleted.
                            Intent popIntent = new Intent("com.cyrero.movebond.common.models.account.LOGIN");
                            popIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            popIntent.putExtra(FORCE_LOGOUT, true);
                            context.startActivity(popIntent);
                        }
                    });
        }
    }

    /**
     * Broadcasts the connect-command action with command code 7 through the application context,
     * then marks the device as unbound in the sync settings preference.
     */
    private void doBleOnlyDisconnect() {
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", 7);
        AndroidApplication.getInstance().sendBroadcast(intent);
        SyncSettingsDataPreference.getInstance(AndroidApplication.getInstance()).setDeviceBind(false);
    }
}
