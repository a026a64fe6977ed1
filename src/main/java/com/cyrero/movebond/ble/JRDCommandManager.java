/*
 * Front end for sending commands to the band and routing replies back, either in-process or
 * through a bound service. Construction registers a CommandKeyEnum for each numbered CMDEnum,
 * starts a handler thread and binds the service; once connected, a ServiceCallback is registered
 * so the service can push received data and send results. sendCommand picks the path: in the
 * process marked by setBleSendLocal it calls BleCmdManager directly, and elsewhere it sends the
 * CMDEnum ordinal over the binder and keeps the listener in a sid-keyed table until onSendCallback
 * consumes it. sendCommandToBle wraps the direct path in an Rx Observable.
 */
package com.cyrero.movebond.ble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.util.SparseArray;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.data.exception.BleSendFailException;
import com.cyrero.movebond.util.LogUtil;

import rx.Observable;
import rx.Subscriber;

public  class JRDCommandManager implements ServiceConnection {
    private static final String TAG = "JRDApp/Manager";
    private final boolean VERBOSE = false;

    /**
     * Process-wide instance, created lazily by getInstance and cleared by close.
     */
    private static JRDCommandManager sInsance = null;

    public interface BlueToothCommonListener {
        /**
         * Error codes passed to onFailure; the service path reports its own send failure with 1,
         * ERROR_WRITE_FAILURE.
         */
        int SUCCESS = 0;

        int ERROR_WRITE_FAILURE = 1;
        int ERROR_TIMEOUT = 2;
        int ERROR_LENGTH = 3;
        int ERROR_NOT_LOGIN = 4;
        int ERROR_DISCONNECT = 5;

        void onSuccess(long sid, byte[] buf);
        void onFailure(long sid, int error);
    }

    private ServiceCallback mServiceCallback = new ServiceCallback();
    private IService mService;
    private Context mContext;
    private final HandlerThread mHandlerThread;
    private final Handler mHandler;
    /**
     * Listeners waiting for a send result from the service, keyed by the sid the service returned.
     * The table is created lazily and guarded by mListenerLock because results arrive on binder
     * threads.
     */
    private SparseArray<BlueToothCommonListener> mCommonListenerArray;
    private final Object mListenerLock = new Object();
    /**
     * Zero until setBleSendLocal runs, so before that every send in this process takes the service
     * path.
     */
    private int mBlePid;

    public JRDCommandManager(Context context) {
        // Runs first so the command table is filled before any send looks an entry up by name.
        initCommandKeyEnum();
        mContext = context;
        mHandlerThread = new HandlerThread("JRDCommandManager");
        mHandlerThread.start();
        mHandler = new CmdHandler(mHandlerThread.getLooper());
        // Binding is asynchronous; until onServiceConnected sets mService, the service path leaves
        // sid at -1.
        bind();
    }

    // Marks the current process as the one that sends BLE commands directly
    protected void setBleSendLocal() {
        mBlePid = Process.myPid();
    }

    private void bind() {
        mContext.bindService(new Intent(mContext, CoreService.class), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Synchronized on the class so concurrent first calls build only one manager, bound to the
     * application context.
     */
    public static synchronized JRDCommandManager getInstance() {
        if (sInsance == null) {
            sInsance =  new JRDCommandManager(AndroidApplication.getInstance());
        }
        return sInsance;
    }

    /**
     * Each teardown step has its own try, so a failing unregister still lets unbind and the thread
     * shutdown run. Clearing sInsance lets a later getInstance build a fresh manager.
     */
    public synchronized void close() {
        try {
            if (mService != null) {
                mService.unregisterCmdCallback(mServiceCallback);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }

        try {

            if (mContext != null) {
                mContext.unbindService(this);
            }

        } catch (Exception e) {
            LogUtil.w(TAG, "", e);

        }

        mHandler.getLooper().quit();
        mHandlerThread.quit();
        mContext = null;
        sInsance = null;
    }

    private void initCommandKeyEnum() {
        CMDEnum[] values = CMDEnum.values();
        for (CMDEnum v : values) {
            // Entries without a positive module id and key, such as DEFAULT or a key of 0, get no
            // table entry.
            if (v.mModuleId <= 0 || v.mKey <= 0) {
                continue;
            }

            // Registered under the CMDEnum name, the same string the send methods later pass to
            // CommandKeyEnum.valueOf.
            CommandKeyEnum jrd = new CommandKeyEnum(v.name(), v.mModuleId, v.mKey, v.isNeedLogin(), v.isNeedHighSpeed(), v.getPriority());
            CommandKeyEnum.addList(jrd);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtil.v(TAG, "onServiceConnected " + name );

        mService = IService.Stub.asInterface(service);

        try {
            // Without this registration, received data and send results from the service never
            // reach this process.
            mService.registerCmdCallback(mServiceCallback);
        } catch (RemoteException e) {
            LogUtil.w(TAG, "", e);
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtil.v(TAG, "onServiceDisconnected " + name );

        try {
            mService.unregisterCmdCallback(mServiceCallback);
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
        // After this, remote sends fail their listener at once with code 1 until the service
        // reconnects.
        mService = null;
    }

    public long sendCommand(CMDEnum cmd, byte[] v) {
        return sendCommand(cmd, v, null);
    }

    /**
     * The return value differs by path: the direct path returns the listener's hashCode, or 0
     * without a listener, while the service path always returns 0 and reports the real sid only
     * through the listener.
     */
    public int sendCommand(CMDEnum cmd, byte[] v, BlueToothCommonListener l) {
        int sid = -1;

        // Send directly when running in the BLE process, otherwise go through the service
        if (mBlePid == Process.myPid()) {
           sid = sendCommandToTarget(cmd, v, l);
        }
        else {
            try {
                if (mService != null) {
                    // Sends the ordinal, so both processes must use the same CMDEnum constant
                    // order.
                    sid = mService.sendCommand(cmd.ordinal(), v);
                }
                LogUtil.v(TAG, "mService sendCommand send " + sid);
            } catch (RemoteException e) {
                LogUtil.w(TAG, "", e);
                sid = -1;
            } catch (Exception e) {
                LogUtil.w(TAG, "", e);
                sid = -1;
            }

            if (l != null) {
                // Example: the service returns sid 7, the listener is stored under 7, and
                // onSendCallback(7, ...) later removes and calls it. A negative sid, from a
                // missing service or a thrown exception, fails the listener at once with code 1.
                if (sid >= 0) {
                    synchronized (mListenerLock) {
                        if (mCommonListenerArray == null) {
                            mCommonListenerArray = new SparseArray<BlueToothCommonListener>();
                        }

                        mCommonListenerArray.put(sid, l);
                    }
                }
                else {
                    l.onFailure(sid, 1);
                }

            }

            return 0;
        }

        return sid;
    }

    public int sendCommandToTarget(CMDEnum cmd, byte[] v, final BlueToothCommonListener l) {
        int sid = 0;

        BleCmdManager.BlueToothCommonListener blueToothCommonListener = null;
        if (l != null) {
            blueToothCommonListener = new BleCmdManager.BlueToothCommonListener() {
                @Override
                public void onSuccess(long sid, byte[] bytes) {
                    l.onSuccess(sid, bytes);
                }

                @Override
                public void onFailure(long sid, int error) {
                    l.onFailure(sid, error);
                }
            };

            // The listener's hashCode is the only id returned here; BleCmdManager receives just
            // the adapter, and without a listener the result stays 0.
            sid = l.hashCode();
        }

        BleCmdManager.getBleCmdManager().sendCommand(CommandKeyEnum.valueOf(cmd.name()), v, blueToothCommonListener);

        return sid;
    }

    public Observable<BaseBleEntity> sendCommandToBle(final CMDEnum cmd, final byte[] v, final BaseBleEntity entity) {
        // Nothing is sent until subscription, and each subscription sends again while reusing and
        // changing the same entity.
        return Observable.create(new Observable.OnSubscribe<BaseBleEntity>() {
            @Override
            public void call(final Subscriber<? super BaseBleEntity> subscriber) {
                try {
                    BleCmdManager.BlueToothCommonListener blueToothCommonListener = null;

                    if (subscriber != null) {
                        blueToothCommonListener = new BleCmdManager.BlueToothCommonListener() {
                            @Override
                            public void onSuccess(long sid, byte[] bytes) {
                                // Fills the caller's entity with the sid, error code 0 and the
                                // reply bytes before emitting it once.
                                entity.setSid((int)sid);
                                entity.setErrorCode(0);
                                entity.setPkg(bytes);
                                subscriber.onNext(entity);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onFailure(long sid, int error) {
                                // The entity also records the failure, and the subscriber receives
                                // a BleSendFailException carrying the same code and sid.
                                entity.setSid((int)sid);
                                entity.setErrorCode(error);
                                subscriber.onError(new BleSendFailException(error, (int)sid, "Ble send Failed! sid = " + sid + ",errorCode :" + error));
                                subscriber.onCompleted();
                            }
                        };
                    }
                    BleCmdManager.getBleCmdManager().sendCommand(CommandKeyEnum.valueOf(cmd.name()), v, blueToothCommonListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions thrown while sending reach the subscriber as onError instead of
                    // escaping subscribe.
                    subscriber.onError(e);
                }
            }
        });
    }

    class ServiceCallback extends IServiceCallback.Stub {

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onReceive(int order, int sid , byte[] buf) throws RemoteException {
            // Runs on whichever thread delivers the binder call. order is a CMDEnum ordinal, and
            // the matching entry's callbacks run synchronously here.
            CMDEnum[] values = CMDEnum.values();
            for (CMDEnum v : values) {
                if(v.ordinal() ==  order) {
                    v.run(0, sid, buf);
                }
            }
        }

        @Override
        public void onSendCallback(int hashcode, int sid, int error) throws RemoteException {
            LogUtil.v(TAG, "onSendCallback " + hashcode + " " + sid + " " + error);
            BlueToothCommonListener l;
            synchronized (mListenerLock) {
                // The hashcode argument is matched against the sid keys stored by sendCommand; a
                // negative value or a table that was never created is ignored.
                if (mCommonListenerArray == null ||  hashcode < 0) {
                    return;
                }

                l = mCommonListenerArray.get(hashcode);
                // Removal makes each listener one-shot, so a repeated result for the same sid
                // finds nothing.
                mCommonListenerArray.remove(hashcode);
            }
            LogUtil.v(TAG, "onSendCallback " + l);

            if (l != null) {
                if (error == BlueToothCommonListener.SUCCESS) {
                    // The service path carries no reply bytes, so success is reported with a null
                    // buffer.
                    l.onSuccess(sid, null);
                }
                else {
                    l.onFailure(sid, error);
                }
            }

        }
    }

    /**
     * Adds no message handling; it only ties a Handler to the manager's own thread, which close
     * stops.
     */
    class CmdHandler extends Handler {
        CmdHandler(Looper looper) {
            super(looper);
        }
    }



}
