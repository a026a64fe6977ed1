/*
 * Bridges the factory echo test between the app and the watch over BLE. An outgoing request gets
 * its bytes from a FactoryTestBleEntity and is sent through JRDCommandManager as MINI_SW_ECHO, and
 * the subscriber is notified on the Android main thread. An incoming packet reaches
 * dispatchCommand, which parses code 1 into a fresh entity and posts it on RxBus under the
 * MINI_SW_ECHO name. initModel must run before getInstance, which throws otherwise.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.FactoryTestBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FactoryTestBleModel extends BaseBleModel {
    private static final String TAG = "FactoryTestBleModel";

    private static FactoryTestBleModel dataModel;

    public static FactoryTestBleModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the FactoryTestBleModel initialization");
        } else {
            return dataModel;
        }
    }

    /**
     * Only the first call creates the instance, so a later call keeps the Context from the first
     * call.
     */
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new FactoryTestBleModel(context);
        }
    }

    private FactoryTestBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int command, long pkgSn, byte[] dataValue) {
        // Only code 1 is handled, and any other code is dropped silently.
        switch (command) {
            case 1:
                broadcastSendEchoResponse(dataValue);
                break;
            default:
                break;
        }
    }

    public void bleSendEchoResponse(FactoryTestBleEntity bindBleEntity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "broadcastSendAchievementResponse BindBleEntity :" + bindBleEntity);
        byte[] data = bindBleEntity.makeSendEchoCommand();
        // subscribeOn runs the send on the RxJava io scheduler and observeOn delivers results on
        // the main thread, so the subscriber can touch UI directly.
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.MINI_SW_ECHO, data, bindBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private void broadcastSendEchoResponse(byte[] dataValue) {
        FactoryTestBleEntity factoryTestBleEntity = new FactoryTestBleEntity();
        factoryTestBleEntity.parseSendEchoByte(dataValue);
        String eventKey = CMDEnum.MINI_SW_ECHO.name();
        // Each packet gets a new entity, posted under the enum constant's name string, so renaming
        // the constant changes the event key.
        RxBus.get().post(eventKey, factoryTestBleEntity);
    }

}
