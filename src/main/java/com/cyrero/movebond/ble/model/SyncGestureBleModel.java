/*
 * Sends gesture switch commands to the band. As in the other models, initModel must run before
 * getInstance returns the shared instance. All three send methods build the same payload from the
 * entity with makeSyncGestureCommand and differ only in the command enum they send it under. Each
 * delivers its callbacks on the main thread.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.SyncGestureBleEntity;
import com.cyrero.movebond.util.LogUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SyncGestureBleModel extends BaseBleModel {
    private static final String TAG = "SyncGestureBleModel";

    private static SyncGestureBleModel syncModel;

    /**
     * Throws instead of returning null when initModel has not run.
     */
    public static SyncGestureBleModel getInstance() {
        if (syncModel == null) {
            throw new UnsupportedOperationException(
                    "Didn't finish the SyncGestureBleModel initialization");
        }

        return syncModel;
    }

    /**
     * Only the first call builds the instance, so a Context passed later is never used.
     */
    public static void initModel(Context context) {
        if (syncModel == null) {
            syncModel = new SyncGestureBleModel(context);
        }
    }

    private SyncGestureBleModel(Context mContext){
        super(mContext);
    }

    @Override
    public void dispatchCommand(int kId, long lastResponseTime, byte[] data) {

    }

    /**
     * Sends under SEND_GESTURE_SWITCH_NONE. subscribeOn runs the send on the io scheduler, and
     * observeOn hands the result to the subscriber on the main thread.
     */
    public void onBleSendSyncGestureNone(SyncGestureBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber){
        LogUtil.d(TAG, "onBleSendSyncGestureNone entity :" + entity);
        byte[] buf = entity.makeSyncGestureCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_GESTURE_SWITCH_NONE, buf,entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same payload as the other gesture methods; only the command enum marks this as the camera
     * switch.
     */
    public void onBleSendSyncGestureCamera(SyncGestureBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber){
        LogUtil.d(TAG, "onBleSendSyncGestureCamera entity :" + entity);
        byte[] buf = entity.makeSyncGestureCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_GESTURE_SWITCH_CAMERA, buf,entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    /**
     * Same payload again, sent under the music switch command.
     */
    public void onBleSendSyncGestureMusic(SyncGestureBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber){
        LogUtil.d(TAG, "onBleSendSyncGestureMusic entity :" + entity);
        byte[] buf = entity.makeSyncGestureCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_GESTURE_SWITCH_MUSIC, buf,entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


}
