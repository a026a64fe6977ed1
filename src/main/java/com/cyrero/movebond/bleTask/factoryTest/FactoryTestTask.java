/*
 * Echo replies are wired up in onCreate and torn down in onDestroy, with mEchoObservable shared
 * between them so the same subscription is removed. Each echo the bus delivers is answered at once
 * through FactoryTestBleModel, and run only calls update().
 */
package com.cyrero.movebond.bleTask.factoryTest;

import android.content.Context;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.FactoryTestBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.FactoryTestBleModel;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Factory link test: the band sends an echo (MINI_SW_ECHO), FactoryTestBleModel posts it on the
 * RxBus, and this task sends the same text back to the band.
 */
public class FactoryTestTask extends Task {
    private static final String TAG = "FactoryTestTask";

    private Observable<FactoryTestBleEntity> mEchoObservable;

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        LogUtil.d(TAG, "onCreate -->");
        // Keyed by the command's enum name; onDestroy must unregister with the same key and this
        // same observable.
        mEchoObservable = RxBus.get().register(JRDCommand.CMDEnum.MINI_SW_ECHO.name(), FactoryTestBleEntity.class);
        // Schedulers.immediate() runs the reply on whichever thread posts the echo to the bus,
        // with no thread switch.
        mEchoObservable.observeOn(Schedulers.immediate()).subscribe(entity -> {
            LogUtil.d(TAG, "echo from band " + entity);
            FactoryTestBleModel.getInstance().bleSendEchoResponse(entity, new BleDefaultSubscriber<BaseBleEntity>());
        });
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy -->");
        // Unregistering before super.onDestroy stops further echoes from reaching a destroyed
        // task.
        RxBus.get().unregister(JRDCommand.CMDEnum.MINI_SW_ECHO.name(), mEchoObservable);
        super.onDestroy();
    }

    @Override
    public void run() {
        update();
    }
}
