/*
 * Bridges two kinds of find-me events to the band and the screens. App-side broadcasts ask
 * FindMeBleModel to start or stop a find-my-watch search over BLE. RxBus events named after
 * peripheral commands open the find-me notice, cancel it, or relay a result broadcast to
 * FindMyWatchActivity. onCreate must run first: it registers the broadcast receiver (only when
 * mContext is set) and the four RxBus streams, and onDestroy releases the same receiver and the
 * same stream instances under the same command names. Every handler reads the shared mContext and
 * skips its UI work while it is null.
 */
package com.cyrero.movebond.bleTask.peripheral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.FindMeBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.FindMeBleModel;
import com.cyrero.movebond.data.exception.BleSendFailException;
import com.cyrero.movebond.models.activity.PopFindMeNoticeActivity;
import com.cyrero.movebond.models.moveband.FindMyWatchActivity;
import com.cyrero.movebond.util.DebugUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 用来处理外设主动发起的请求命令。
 */

public class PerPheralActionTask extends Task {
    private static final String TAG = "PerPheralActionTaskTag";
    /**
     * These action strings serve both as IntentFilter entries and as the values compared in
     * onReceive, so a sender must use these exact constants; onCreate adds only the two
     * find-my-watch actions to the filter.
     */
    public static final String ACTION_FINDMYWATCH_START = "com.cyrero.movebond.bleTask.peripheral.findMyWatchStart";
    public static final String ACTION_FINDMEPHONE_START = "com.cyrero.movebond.bleTask.peripheral.findMePhoneStart";
    public static final String ACTION_FINDMEPHONE_CANCEL = "com.cyrero.movebond.bleTask.peripheral.findMePhoneCancel";
    public static final String ACTION_FINDMEPHONE_RESULT = "com.cyrero.movebond.bleTask.peripheral.findMePhoneResult";
    public static final String ACTION_FINDMYWATCH_STOP = "com.cyrero.movebond.bleTask.peripheral.findMyWatchStop";

    int countTime = 0;
    //监听RxBus类Action，
    Observable<FindMeBleEntity> findMeBleEntityObservable;
    /**
     * Each observable is kept in a field so that onDestroy can hand the same instance back to
     * RxBus under the same command name it was registered with.
     */
    Observable<FindMeBleEntity> findMeBleEntityObservableStart;
    Observable<FindMeBleEntity> findMeBleEntityObservableResult;
    Observable<FindMeBleEntity> findMeBleEntityObservableCancel;

    /**
     * 监听内部类Action
     */
    private BroadcastReceiver mFindMyWatchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string, and each send builds its own subscriber, so
            // overlapping requests keep separate callback state.
            if (intent.getAction().equals(ACTION_FINDMYWATCH_START)) {
                //直接开始查找
                LogUtil.d(TAG, "bleSendFindMyWatchStart--->");
                DebugUtil.getAllStackTraces();
                // Starts the search with a fresh default FindMeBleEntity. On failure, onError
                // resends exactly once with a plain BleDefaultSubscriber, so a second failure goes
                // only to that default subscriber and is not retried again.
                FindMeBleModel.getInstance().bleSendFindMyWatchStart(new FindMeBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                        LogUtil.d(TAG,"onNext errorCode=" + baseBleEntity.getErrorCode());
                    }

                    @Override
                    public void onError(BleSendFailException e) {
                        super.onError(e);
                        LogUtil.d(TAG,"onError errorCode=" + e.getmErrorCode());
                        //重新发一条
                        FindMeBleModel.getInstance().bleSendFindMyWatchStart(new FindMeBleEntity(), new BleDefaultSubscriber());
                    }
                });
            } else if (intent.getAction().equals(ACTION_FINDMYWATCH_STOP)) {

                //直接停止查找。
                FindMeBleModel.getInstance().bleSendFindMyWatchStop(new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Stop uses the same single-retry pattern as start: one resend and no
                        // further attempts.
                        FindMeBleModel.getInstance().bleSendFindMyWatchStop(new BleDefaultSubscriber());
                    }
                });
            } else if (intent.getAction().equals(ACTION_FINDMEPHONE_START)) {
                //开始查找手机流程
            } else if (intent.getAction().equals(ACTION_FINDMEPHONE_CANCEL)) {
                //结束查找手机流程。
            } else if (intent.getAction().equals(ACTION_FINDMEPHONE_RESULT)) {
                //发送查找手机结果
                FindMeBleModel.getInstance().bleSendFindMyPhoneResult(new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        FindMeBleModel.getInstance().bleSendFindMyWatchStop(new BleDefaultSubscriber());
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        LogUtil.d(TAG, "onCreat  ");
        // The receiver is registered only when a context is present. onDestroy applies the same
        // null check, so it never unregisters a receiver that was not registered, which Android
        // rejects with an IllegalArgumentException.
        if (mContext != null) {
            //注册BroadcastReceiver
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_FINDMYWATCH_START);
            intentFilter.addAction(ACTION_FINDMYWATCH_STOP);
            mContext.registerReceiver(mFindMyWatchReceiver, intentFilter);
        }
        //注册RxBus广播
        findMeBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.SEND_FINE_MY_WATCH_RESULT.name(), FindMeBleEntity.class);
        // Each command name is the RxBus key, and the same name must be passed to unregister in
        // onDestroy together with the observable returned here.
        findMeBleEntityObservableStart = RxBus.get().register(JRDCommand.CMDEnum.SEND_FINE_ME_START.name(), FindMeBleEntity.class);
        findMeBleEntityObservableResult = RxBus.get().register(JRDCommand.CMDEnum.SEND_FINE_ME_RESULT.name(), FindMeBleEntity.class);
        findMeBleEntityObservableCancel = RxBus.get().register(JRDCommand.CMDEnum.SEND_FINE_ME_CANCEL.name(), FindMeBleEntity.class);

        // observeOn(Schedulers.immediate()) does not switch threads, so each handler runs on
        // whichever thread posts the event to RxBus. Here a find-me start from the peripheral
        // opens the notice screen.
        findMeBleEntityObservableStart.observeOn(Schedulers.immediate()).subscribe(new Action1<FindMeBleEntity>() {
            @Override
            public void call(FindMeBleEntity findMeBleEntity) {
                LogUtil.d(TAG, "findMeBleEntity -->" + findMeBleEntity);
                if (mContext != null) {
                    popFindmeNoticeActivity();
                }
            }
        });

        // A cancel from the peripheral is relayed as the ACTION_CANCEL_FINDME broadcast rather
        // than by touching the activity directly.
        findMeBleEntityObservableCancel.observeOn(Schedulers.immediate()).subscribe(new Action1<FindMeBleEntity>() {
            @Override
            public void call(FindMeBleEntity findMeBleEntity) {
                LogUtil.d(TAG, "findMeBleEntity -->" + findMeBleEntity);
                if (mContext != null) {
                    cancelFindmeNoticeActivity();
                }
            }
        });

        // Both result streams, this one and SEND_FINE_MY_WATCH_RESULT below, send the same
        // extra-less ACTION_FIND_MY_WATCH_RESULT broadcast, so a listener cannot tell which
        // command arrived or read the entity's contents.
        findMeBleEntityObservableResult.observeOn(Schedulers.immediate()).subscribe(new Action1<FindMeBleEntity>() {
            @Override
            public void call(FindMeBleEntity findMeBleEntity) {
                LogUtil.d(TAG, "findMeBleEntity -->" + findMeBleEntity);
                if (mContext != null) {
                    Intent intent = new Intent(FindMyWatchActivity.ACTION_FIND_MY_WATCH_RESULT);
                    mContext.sendBroadcast(intent);
                }
            }
        });

        findMeBleEntityObservable.observeOn(Schedulers.immediate()).subscribe(new Action1<FindMeBleEntity>() {
            @Override
            public void call(FindMeBleEntity findMeBleEntity) {
                LogUtil.d(TAG, "findMeBleEntity -->" + findMeBleEntity);
                if (mContext != null) {
                    Intent intent = new Intent(FindMyWatchActivity.ACTION_FIND_MY_WATCH_RESULT);
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }

    @Override
    public void run() {
        // Each run only calls the inherited update(); all event work happens in the receiver and
        // RxBus callbacks.
        update();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "ondestroy");
        if (mContext != null) {
            mContext.unregisterReceiver(mFindMyWatchReceiver);
        }
        // Every stream is unregistered with the key it was registered under. The order differs
        // from onCreate, but each key and instance pair matches.
        RxBus.get().unregister(JRDCommand.CMDEnum.SEND_FINE_MY_WATCH_RESULT.name(), findMeBleEntityObservable);
        RxBus.get().unregister(JRDCommand.CMDEnum.SEND_FINE_ME_RESULT.name(), findMeBleEntityObservableResult);
        RxBus.get().unregister(JRDCommand.CMDEnum.SEND_FINE_ME_CANCEL.name(), findMeBleEntityObservableCancel);
        RxBus.get().unregister(JRDCommand.CMDEnum.SEND_FINE_ME_START.name(), findMeBleEntityObservableStart);

        super.onDestroy();
    }

    /**
     * 调起手机查找
     */

    private void popFindmeNoticeActivity() {

        if (mContext != null) {
            Intent intent = new Intent(mContext, PopFindMeNoticeActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an Activity, and
            // starting an activity from a non-Activity context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

    }

    /**
     * 取消查找手机
     */
    private void cancelFindmeNoticeActivity() {
        if (mContext != null) {
            Intent intent = new Intent(PopFindMeNoticeActivity.ACTION_CANCEL_FINDME);
            mContext.sendBroadcast(intent);
        }
    }


}
