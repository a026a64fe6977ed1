package com.cyrero.movebond.ble;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.cyrero.movebond.util.LogUtil;

/**
 * Runs in a process of its own and keeps CoreService going. CoreService starts and binds it and
 * sets the status true once connected; a client that leaves on purpose sets it false before it
 * unbinds. When the last binding goes while the status is still true, the client went away
 * without saying so (its process died), and CoreService is started again. CoreService in turn
 * rebinds this service when it loses the connection, so each side brings the other back.
 */
public class DaemonService extends Service {
    private static final String TAG = "JRDApp/DaemonService";

    /**
     * Last status a client set. Binder calls arrive on binder threads, onUnbind on the main thread.
     */
    private volatile boolean mStatus = false;

    private final IBleDaemonService.Stub mBinder = new IBleDaemonService.Stub() {
        @Override
        public void setStatus(boolean status) throws RemoteException {
            LogUtil.i(TAG, "setStatus " + status);
            mStatus = status;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "onCreate() myPid:" + android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand " + intent + " " + flags + " " + startId);
        // The system recreates the daemon after killing it.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i(TAG, "onBind " + intent);
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.i(TAG, "onRebind " + intent);
        super.onRebind(intent);
    }

    /**
     * Called once no client is bound any more. Returns true so that the next client's bind comes
     * through onRebind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i(TAG, "onUnbind " + intent + " status:" + mStatus);
        if (mStatus) {
            mStatus = false;
            LogUtil.i(TAG, "binding lost without stop, restart CoreService");
            startService(new Intent(this, CoreService.class));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
