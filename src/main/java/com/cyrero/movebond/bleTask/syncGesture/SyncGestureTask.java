/*
 * Sends the device's gesture mode (none, camera or music) over BLE through SyncGestureBleModel,
 * both when a connection is made and whenever one of three broadcast actions arrives. onCreate
 * loads the settings preference and registers a receiver for the three actions, and onDestroy
 * unregisters it, so the two calls must pair. On connect the stored gesture flag picks the mode:
 * camera is checked before music, and if gestures are on but neither is enabled, nothing is sent.
 * Each send that fails is sent once more with a plain subscriber, and this code does not retry
 * that second attempt.
 */
package com.cyrero.movebond.bleTask.syncGesture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.SyncGestureBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.SyncGestureBleModel;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

public class SyncGestureTask extends Task {
    /**
     * Broadcasting any of these actions makes the receiver send the matching mode at once,
     * whatever the stored preferences say.
     */
    public static final String ACTION_SYNC_GESTURE_NONE="com.cyrero.movebond.bleTask.syncGestureNone";
    public static final String ACTION_SYNC_GESTURE_CAMERA="com.cyrero.movebond.bleTask.syncGestureCamera";
    public static final String ACTION_SYNC_GESTURE_MUSIC="com.cyrero.movebond.bleTask.syncGestureMusic";
    /**
     * Set in onCreate and read in onConnect, so onConnect depends on onCreate having run first.
     */
    private SyncSettingsDataPreference mPreference;

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        // Fetched before the null check below, so the preference is requested even when mContext
        // is null.
        mPreference=SyncSettingsDataPreference.getInstance(mContext);
        if(mContext!=null){
            IntentFilter intentFilter=new IntentFilter();
            intentFilter.addAction(SyncGestureTask.ACTION_SYNC_GESTURE_NONE);
            intentFilter.addAction(SyncGestureTask.ACTION_SYNC_GESTURE_CAMERA);
            intentFilter.addAction(SyncGestureTask.ACTION_SYNC_GESTURE_MUSIC);
            // The registration lasts until onDestroy, which must unregister this same receiver
            // instance.
            mContext.registerReceiver(mSyncGestureReceiver,intentFilter);
        }
    }

    @Override
    protected void onConnect() {
        super.onConnect();

        // With the gesture switch off, the none mode is sent; with it on and both camera and music
        // enabled, only camera is sent because it is tested first.
        if(mPreference.getGestrue()){
            if(mPreference.getCameraControlEnabled()){
                SyncGestureBleModel.getInstance().onBleSendSyncGestureCamera(new SyncGestureBleEntity(),
                        new BleDefaultSubscriber<BaseBleEntity>() {
                            @Override
                            public void onNext(BaseBleEntity baseBleEntity) {
                                super.onNext(baseBleEntity);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed send is repeated exactly once; the default subscriber
                                // on the repeat adds no further retry here.
                                super.onError(e);
                                SyncGestureBleModel.getInstance().onBleSendSyncGestureCamera(new SyncGestureBleEntity(),
                                        new BleDefaultSubscriber<BaseBleEntity>());
                            }
                        });
            }
            else if(mPreference.getMusicControlEnabled()){
                SyncGestureBleModel.getInstance().onBleSendSyncGestureMusic(new SyncGestureBleEntity(),
                        new BleDefaultSubscriber<BaseBleEntity>() {
                            @Override
                            public void onNext(BaseBleEntity baseBleEntity) {
                                super.onNext(baseBleEntity);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                SyncGestureBleModel.getInstance().onBleSendSyncGestureMusic(new SyncGestureBleEntity(),
                                        new BleDefaultSubscriber<BaseBleEntity>());
                            }
                        });
            }


        }
        else{
            SyncGestureBleModel.getInstance().onBleSendSyncGestureNone(new SyncGestureBleEntity(),
                    new BleDefaultSubscriber<BaseBleEntity>() {
                        @Override
                        public void onNext(BaseBleEntity baseBleEntity) {
                            super.onNext(baseBleEntity);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            SyncGestureBleModel.getInstance().onBleSendSyncGestureNone(new SyncGestureBleEntity(),
                                    new BleDefaultSubscriber<BaseBleEntity>());
                        }
                    });
        }
    }

    @Override
    public void run() {
        // Only delegates to the base update(); the gesture mode is pushed in onConnect and in the
        // receiver, not here.
        update();
    }




    @Override
    protected void onDestroy() {
        if(mContext!=null){
            // Guarded like the registration in onCreate; Android throws IllegalArgumentException
            // when unregistering a receiver that was never registered.
            mContext.unregisterReceiver(mSyncGestureReceiver);
        }
        super.onDestroy();
    }

    /**
     * Only the three filtered actions are delivered here, and each maps to one send method with
     * the same retry-once-on-error pattern.
     */
    private BroadcastReceiver mSyncGestureReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_SYNC_GESTURE_NONE)){
                SyncGestureBleModel.getInstance().onBleSendSyncGestureNone(new SyncGestureBleEntity(),
                        new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        SyncGestureBleModel.getInstance().onBleSendSyncGestureNone(new SyncGestureBleEntity(),
                                new BleDefaultSubscriber<BaseBleEntity>());
                    }
                });
            }
            else if(intent.getAction().equals(ACTION_SYNC_GESTURE_CAMERA)){
                SyncGestureBleModel.getInstance().onBleSendSyncGestureCamera(new SyncGestureBleEntity(),
                        new BleDefaultSubscriber<BaseBleEntity>() {
                    @Override
                    public void onNext(BaseBleEntity baseBleEntity) {
                        super.onNext(baseBleEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        SyncGestureBleModel.getInstance().onBleSendSyncGestureCamera(new SyncGestureBleEntity(),
                                new BleDefaultSubscriber<BaseBleEntity>());
                    }
                });
            }
            else if(intent.getAction().equals(ACTION_SYNC_GESTURE_MUSIC)){
                SyncGestureBleModel.getInstance().onBleSendSyncGestureMusic(new SyncGestureBleEntity(),
                        new BleDefaultSubscriber<BaseBleEntity>() {
                            // Unlike the other two branches, this one overrides only onError, so
                            // onNext uses the default subscriber's handling.
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                SyncGestureBleModel.getInstance().onBleSendSyncGestureMusic(new SyncGestureBleEntity(),
                                        new BleDefaultSubscriber<BaseBleEntity>());
                            }
                        });
            }
        }
    };
}
