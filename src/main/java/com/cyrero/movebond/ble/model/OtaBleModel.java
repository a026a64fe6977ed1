/*
 * Checks firmware-update state with the watch. bleSendOtaStatusResponse takes the state bytes from
 * an OtaBleEntity, sends them as OTA_CHECK_STATE on the io scheduler and reports to the subscriber
 * on the main thread. An inbound code 2 is parsed into a fresh OtaBleEntity, logged and posted on
 * RxBus under the OTA_CHECK_STATE name. initModel must be called before getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.OtaBleEntity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OtaBleModel extends BaseBleModel {
    private static final String TAG = "OtaBleModel";

    private static OtaBleModel dataModel;

    public static OtaBleModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the OtaBleModel initialization");
        } else {
            return dataModel;
        }
    }

    /**
     * Only the first call creates the instance, and its Context is the one kept.
     */
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new OtaBleModel(context);
        }
    }

    private OtaBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int command, long pkgSn, byte[] dataValue) {
        // Only code 2 is acted on, and any other code leaves the switch without effect.
        switch (command) {
            case 2:
                broadcastSendOtaStatusResponse(dataValue);
        }
    }

    public void bleSendOtaStatusResponse(OtaBleEntity bindBleEntity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSendOtaStatusResponse BindBleEntity :" + bindBleEntity);
        byte[] data = bindBleEntity.getOtaState();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.OTA_CHECK_STATE, data, bindBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private void broadcastSendOtaStatusResponse(byte[] dataValue) {
        OtaBleEntity entity = new OtaBleEntity();
        entity.parseOtaStateByte(dataValue);
        // The parsed entity is logged before posting, so the decoded state is visible even when
        // nothing listens on RxBus.
        LogUtil.d(TAG, "broadcastSendOtaStatusResponse entity=" + entity);
        String eventKey = CMDEnum.OTA_CHECK_STATE.name();
        RxBus.get().post(eventKey, entity);
    }


}
