/*
 * Long-running Android service that keeps the app's BLE side alive: it exposes an IService binder
 * for sending commands, starts and binds DaemonService and rebinds when that link drops, and
 * forwards broadcast events to TaskManager. Client commands arrive by ordinal, go through
 * JRDCommandManager, and their outcomes are broadcast to every registered IServiceCallback while
 * holding mMutexCallback. A HandlerThread owned by the service runs bind retries, the periodic
 * log-collection runnable and the post-connect task. onCreate must create the handler before
 * scheduling any work, and onDestroy sets mDestroyed first so a bind attempt still queued returns
 * early.
 */
package com.cyrero.movebond.ble;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.cyrero.movebond.common.Destroy;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.DebugUtil;
import com.cyrero.movebond.util.LogService;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.VersionUtil;

public class CoreService extends Service {
    private static final String TAG = "JRDApp/CoreService";
    private static final boolean TRACE_ENABLE = true;

    /**
     * Message id for bind attempts; the handler removes queued duplicates before acting on one.
     */
    private static final int MSG_BIND_SERVICE = 1;
    public static final String TASK_CREATE = CoreService.class.getName() + ".TASK_CREATE";
    public static final String TASK_DESTROY = CoreService.class.getName() + ".TASK_DESTROY";

    private TaskManager mTaskManager;
    private Handler mHandler = null;
    private Context mContext;
    private Receiver mReceiver;
    private BleServiceConnection mConnection;
    private HandlerThread mHandlerTaskThread;
    private Runnable mMemeryInfoRunnable;

    private Object mMutexCallback = new Object();
    /**
     * RemoteCallbackList drops callbacks whose client process has died; mMutexCallback also
     * serialises broadcasts, because beginBroadcast cannot start again before finishBroadcast.
     */
    private RemoteCallbackList<IServiceCallback> mCmdCallbacks = new RemoteCallbackList<IServiceCallback>();
    private final IService.Stub mBinder = new IService.Stub() {
        @Override
        public void registerCmdCallback(IServiceCallback cb) throws RemoteException {
            if (cb != null) {
                synchronized (mMutexCallback) {
                    try {
                        boolean ret = mCmdCallbacks.register(cb);
                        LogUtil.v(TAG, "registerCmdCallback " + ret);
                    } catch (Exception e) {
                        LogUtil.w(TAG, "", e);
                    }
                }
            }
        }

        @Override
        public void unregisterCmdCallback(IServiceCallback cb) throws RemoteException {
            if (cb != null) {
                synchronized (mMutexCallback) {
                    try {
                        mCmdCallbacks.unregister(cb);
                    } catch (Exception e) {
                        LogUtil.w(TAG, "", e);
                    }
                }
            }
        }

        @Override
        public int sendCommand(int order, byte[] v) throws RemoteException {
            int hashcode = 0;
            for (JRDCommand.CMDEnum key : JRDCommand.CMDEnum.values()) {
                if (key.ordinal() == order) {
                    hashcode = JRDCommandManager.getInstance().sendCommand(key, v,
                            new JRDCommandManager.BlueToothCommonListener() {

                                @Override
                                public void onSuccess(long sid, byte[] pkg) {
                                    // hashCode() here belongs to this anonymous listener, the
                                    // session id is narrowed to int, and state 0 marks success.
                                    onSendCallback(hashCode(), (int) sid, 0);
                                }

                                @Override
                                public void onFailure(long sid, int errorCode) {
                                    onSendCallback(hashCode(), (int) sid, errorCode);
                                }
                            });
                    break;
                }
            }
            return hashcode;
        }
    };

    /**
     * Each client's exception is caught and logged so one failing client does not stop delivery to
     * the rest.
     */
    private void onSendCallback(int hashcode, int sid, int state) {
        LogUtil.v(TAG, "onSendCallback " + hashcode + " " + sid + " " + state);
        synchronized (mMutexCallback) {
            int N = mCmdCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCmdCallbacks.getBroadcastItem(i).onSendCallback(hashcode, sid, state);
                } catch (RemoteException e) {
                    LogUtil.w(TAG, "", e);
                } catch (Exception e) {
                    LogUtil.w(TAG, "", e);
                }
            }
            // Must pair with beginBroadcast or the next broadcast fails.
            mCmdCallbacks.finishBroadcast();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i(TAG, "onBind()" + intent);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.i(TAG, "onCreate() ApkVersion:" + VersionUtil.getApkVersionName(this)
                + " myPid:" + android.os.Process.myPid()
                + " ,SDK_INT:" + android.os.Build.VERSION.SDK_INT);
        mContext = this;

        JRDCommandManager.getInstance().setBleSendLocal();
        // The Receiver constructor registers itself through mContext, so mContext has to be
        // assigned first.
        mReceiver = new Receiver();
        mHandlerTaskThread = new HandlerThread("JRDApp/CoreService" + "taskHand");
        mHandlerTaskThread.start();
        // Handler messages and posted runnables run on this background thread, not the main
        // thread.
        mHandler = new TaskHandler(mHandlerTaskThread.getLooper());

        mTaskManager = TaskManager.getInstance();
        mTaskManager.create(this);

        // BleCmdService is started only when Tracker reports a tracker for this context.
        if (Tracker.hasTracker(this)) {
            LogUtil.i(TAG, "to start BleCmdService:");
            startService(new Intent(this, BleCmdService.class));
        } else {
            LogUtil.i(TAG, "no watch ,do not start service");
        }

        // First bind to DaemonService happens one second after creation.
        sendEmptyMessageDelayed(MSG_BIND_SERVICE, 1000);

        mMemeryInfoRunnable = new Runnable() {
            long time = 0;

            @Override
            public void run() {
                // Starts LogService at most once per minute; time begins at 0, so the first run
                // fires once elapsedRealtime exceeds 60000 ms.
                if (SystemClock.elapsedRealtime() - time > 1 * 60 * 1000) {
                    Intent intent = new Intent(CoreService.this, LogService.class);
                    intent.setAction(LogUtil.ACTION_GET_LOG);
                    startService(intent);
                    time = SystemClock.elapsedRealtime();
                }
                // Clears every other pending post of this runnable before rescheduling hourly; the
                // run at 0 ms therefore cancels the two-minute post, and the next run is 60
                // minutes later.
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, 60 * 60 * 1000);
            }
        };
        mHandler.postDelayed(mMemeryInfoRunnable, 0);
        mHandler.postDelayed(mMemeryInfoRunnable, 2 * 60 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand " + intent
                + " " + flags + " " + startId);
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy go to mTaskManager destroy");
        // Set before unbinding so a doBindService already queued on the handler returns without
        // binding again.
        mDestroyed = true;
        unbindService();
        unregisterReceiver(mReceiver);
        if (mHandlerTaskThread != null) {
            // Quitting the looper discards messages not yet delivered, including pending bind
            // retries and the log runnable.
            mHandlerTaskThread.quit();
        }
        mTaskManager.destroy();
        super.onDestroy();

    }

    public static void startSTService(Context context) {
        BleCmdService.startService(context);
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtil.e(TAG, "onTrimMemory ... level:" + level);
        // Cached bitmaps are released on any memory-pressure signal.
        Destroy.recycleBitmaps();
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        LogUtil.e(TAG, "onLowMemory ... ");
        Destroy.recycleBitmaps();
        super.onLowMemory();
    }

    /**
     * mStatus decides whether a lost connection schedules a rebind; it is true until stop or
     * unbindService clears it.
     */
    class BleServiceConnection implements ServiceConnection {
        IBleDaemonService mService;
        boolean mStatus = true;

        /**
         * Clears the flag locally and also reports it to the daemon when connected;
         * RemoteException is only printed.
         */
        public void stop() {
            try {
                mStatus = false;
                if (mService != null) {
                    mService.setStatus(mStatus);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.i(TAG, "BleServiceConnection onServiceConnected " + componentName);
            mService = IBleDaemonService.Stub.asInterface(iBinder);
            try {
                // Tells the daemon as soon as the binder arrives that this side is active.
                mService.setStatus(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.i(TAG, "BleServiceConnection onServiceDisconnected " + componentName);
            mService = null;
            // Rebinding goes through the handler with a one-second delay rather than binding at
            // once.
            if (mStatus) {
                bindService();
            }
        }
    }

    /**
     * Does nothing before onCreate creates mHandler.
     */
    private void sendEmptyMessageDelayed(int what, long delayMillis) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.obj = null;
            mHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    private void bindService() {
        LogUtil.i(TAG, "BleServiceConnection to bindService ...");
        sendEmptyMessageDelayed(MSG_BIND_SERVICE, 1000);
    }

    private long doBindServiceTime = 0;
    private volatile boolean mDestroyed = false;

    /**
     * Synchronized with unbindService so mConnection is never swapped mid-bind; attempts closer
     * than one second apart are pushed back. Example: last bind at 5000 ms, request at 5600 ms
     * gives 600, not over 1000, so it retries at about 6600 ms, where 1600 passes.
     */
    private synchronized void doBindService() {
        if (mDestroyed) {
            return;
        }

        if (Math.abs(SystemClock.elapsedRealtime() - doBindServiceTime) > 1000) {
            Intent intent = new Intent(this, DaemonService.class);
            // Starting the service as well as binding keeps DaemonService alive even after this
            // binding is dropped.
            startService(intent);
            // The previous connection is marked stopped and released before a new one replaces it.
            unbindService();
            mConnection = new BleServiceConnection();
            LogUtil.i(TAG, "BleServiceConnection bindService :" + intent);

            bindService(intent, mConnection, Service.BIND_AUTO_CREATE);
            doBindServiceTime = SystemClock.elapsedRealtime();
        } else {
            sendEmptyMessageDelayed(MSG_BIND_SERVICE, 1000);
        }
    }

    private synchronized void unbindService() {
        if (mConnection != null) {
            // Cleared first so this connection never asks for a rebind after being let go.
            mConnection.mStatus = false;
            unbindService(mConnection);
            mConnection = null;
        }
    }

    class Receiver extends BroadcastReceiver {

        Receiver() {
            registerAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);
            registerAction(BluetoothState.ACTION_ST_SERVICE_ONCREATE);//watch service start
            registerAction(BluetoothState.ACTION_MTK_SERVICE_ONCREATE);//watch service start
            registerAction(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
            registerAction("start_trace");
            registerAction("stop_trace");
            registerAction(LogUtil.ACTION_GET_LOG);
            registerAction(LogUtil.ACTION_LOG_CHANGE);
            registerAction(TASK_CREATE);
            registerAction(TASK_DESTROY);
        }

        public void registerLocalAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
        }

        /**
         * Each action gets its own filter and registration of the same receiver. On older Android
         * versions, only senders holding Constants.PERMISSION_APP_BROADCAST can reach it.
         */
        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            // From Android 13 the not-exported flag limits delivery to this app. Earlier versions
            // instead require the sender to hold the app's own signature permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(this, filter, Constants.PERMISSION_APP_BROADCAST, null);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            try {
                if (BluetoothState.ACTION_BLE_CONNECT_STATUS.equals(action)) {
                    // status is -1 when the extra is missing; only 12 and 1 are handled, any other
                    // value is ignored.
                    int status = intent.getIntExtra("extra.connect.status", -1);
                    Log.d(TAG, "EXTRA_BLE_CONNECT_STATUS =" + status);
                    switch (status) {
                        case 12:

                            // reason defaults to 16, which like any value other than 13 or 15
                            // skips doBindSuccessTask but still runs connected.
                            int reason = intent.getIntExtra("extra.connect.reason", 16);
                            Log.d(TAG, "reason: " + reason);
                            switch (reason) {
                                case 13:
                                case 15:
                                    mTaskManager.doBindSuccessTask();
                                    break;
                            }
                            // connected runs on the handler thread, while onDisconnected below
                            // runs on the thread delivering the broadcast.
                            mHandler.post(() -> mTaskManager.connected(mContext));

                            break;
                        case 1:
                            mTaskManager.onDisconnected();
                            break;
                    }
                } else if (TASK_CREATE.equals(action)) {
                    mTaskManager.create(CoreService.this);

                } else if (TASK_DESTROY.equals(action)) {
                    mTaskManager.destroy(CoreService.this);
                } else if (BluetoothState.ACTION_BLE_CONNECT_COMMAND.equals(action)) {
                } else if ("start_trace".equals(action)) {
                    DebugUtil.startTrace();
                } else if ("stop_trace".equals(action)) {
                    DebugUtil.stopTrace();
                } else if (LogUtil.ACTION_GET_LOG.equals(action)) {
                    DebugUtil.getAllStackTraces();
                } else if (LogUtil.ACTION_LOG_CHANGE.equals(action)) {
                    LogUtil.readLogLevel(mContext);
                }
            } catch (Exception e) {
                // Any exception from a task is logged so it cannot escape onReceive.
                LogUtil.w(TAG, e.toString(), e);
            }
        }
    }

    private class TaskHandler extends Handler {
        public TaskHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BIND_SERVICE:
                    // Collapses every queued bind request into this single attempt.
                    removeMessages(MSG_BIND_SERVICE);
                    doBindService();
                    break;
                default:
                    LogUtil.w(TAG, "unknown msg " + msg.what);
                    break;
            }
        }
    }
}
