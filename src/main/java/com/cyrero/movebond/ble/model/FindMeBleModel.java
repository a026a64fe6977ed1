/*
 * Carries the find-my-phone and find-my-watch exchanges with the watch. Three outgoing requests
 * (watch start, watch cancel and phone result) go through JRDCommandManager on the io scheduler,
 * and their results are observed on the main thread. Incoming packets arrive in dispatchCommand.
 * Its code picks a parser on a new FindMeBleEntity, and the entity is then posted on RxBus under
 * the matching CMDEnum name. Codes 1 and 3 map to the phone start and cancel events, and codes 6
 * and 7 map to the watch start and result events. getInstance works only after initModel has run.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.FindMeBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindMeBleModel extends BaseBleModel {
    private static final String TAG = "FindMeBleModel";

    private static FindMeBleModel dataModel;

    public static FindMeBleModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the FindMeBleModel initialization");
        } else {
            return dataModel;
        }
    }

    /**
     * Only the first call creates the instance, and later calls leave it unchanged whatever
     * Context they pass.
     */
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new FindMeBleModel(context);
        }
    }

    private FindMeBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int command, long pkgSn, byte[] dataValue) {
        // Codes 2, 4 and 5 and any other value fall to default and are ignored. For example, code
        // 7 parses the bytes with parseFindMyWatchResultByte and posts under
        // SEND_FINE_MY_WATCH_RESULT.
        switch (command) {
            case 1:
                broadcastSendFindMyPhoneStartResponse(dataValue);
                break;
            case 3:
                broadcastSendFindMyPhoneCancelResponse(dataValue);
                break;
            case 6:
                broadcastSendFindMyWatchStartResponse(dataValue);
                break;
            case 7:
                broadcastSendFindMyWatchResultResponse(dataValue);
                break;
            default:
                break;
        }
    }

    public void bleSendFindMyWatchStart(FindMeBleEntity findMeBleEntity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSendFindMyWatchStart entity :" + findMeBleEntity);
        // The send below runs after this call and passes null as the byte payload, together with
        // the entity itself.
        findMeBleEntity.makeFindMyWatchCommand();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SEND_FINE_MY_WATCH_START, null, findMeBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private void broadcastSendFindMyWatchStartResponse(byte[] dataValue) {
        FindMeBleEntity findMeBleEntity = new FindMeBleEntity();
        findMeBleEntity.parseFindMyWatchByte(dataValue);
        // The reply is posted under SEND_FINE_MY_WATCH_START, the same name used when sending, so
        // listeners keyed on that request receive it.
        String eventKey = CMDEnum.SEND_FINE_MY_WATCH_START.name();
        RxBus.get().post(eventKey, findMeBleEntity);
    }

    private void broadcastSendFindMyPhoneStartResponse(byte[] dataValue) {
        FindMeBleEntity findMeBleEntity = new FindMeBleEntity();
        findMeBleEntity.parseFindMyPhoneStartByte(dataValue);
        String eventKey = CMDEnum.SEND_FINE_ME_START.name();
        RxBus.get().post(eventKey, findMeBleEntity);
    }

    private void broadcastSendFindMyPhoneCancelResponse(byte[] dataValue) {
        FindMeBleEntity findMeBleEntity = new FindMeBleEntity();
        findMeBleEntity.parseFindMyPhoneCancelByte(dataValue);
        String eventKey = CMDEnum.SEND_FINE_ME_CANCEL.name();
        RxBus.get().post(eventKey, findMeBleEntity);
    }

    private void broadcastSendFindMyWatchResultResponse(byte[] dataValue) {
        FindMeBleEntity findMeBleEntity = new FindMeBleEntity();
        findMeBleEntity.parseFindMyWatchResultByte(dataValue);
        String eventKey = CMDEnum.SEND_FINE_MY_WATCH_RESULT.name();
        RxBus.get().post(eventKey, findMeBleEntity);
    }

    /**
     * Needs no caller data: a blank FindMeBleEntity and a null payload are sent as
     * SEND_FINE_MY_WATCH_CANCEL.
     */
    public void bleSendFindMyWatchStop(BleDefaultSubscriber<BaseBleEntity> subscriber) {
        FindMeBleEntity findMeBleEntity = new FindMeBleEntity();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SEND_FINE_MY_WATCH_CANCEL, null, findMeBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Follows the same pattern as the stop request but sends SEND_FINE_ME_RESULT, and the
     * subscriber hears the outcome on the main thread.
     */
    public void bleSendFindMyPhoneResult(BleDefaultSubscriber<BaseBleEntity> subscriber) {
        FindMeBleEntity findMeBleEntity = new FindMeBleEntity();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SEND_FINE_ME_RESULT, null, findMeBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

}
