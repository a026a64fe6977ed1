/*
 * Sends phone call state to the band and passes the band's call replies back. Outbound methods
 * build bytes from a CallBleEntity for the ringing, accepted, rejected, reject-success and
 * unprocessed states. They send under the matching command through JRDCommandManager on the io
 * scheduler and report the send outcome to next on the main thread. Device frames reach
 * dispatchCommand, which handles kid 101 and kid 103 and posts the parsed entity on RxBus under a
 * command name. initModel must be called once before getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.CallBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CallBleModel extends BaseBleModel {


    private static CallBleModel dataModel;
    private static final String TAG = "CallBleModel";

    public static CallBleModel getInstance() {
        if (dataModel == null)
            throw new UnsupportedOperationException("Didn't finish the CallBleModel initialization");
        return dataModel;
    }

    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new CallBleModel(context);
    }

    private CallBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int kid, long dlen, byte[] data) {
        // Only 101, posted under SEND_CALL_RESPONSE_REJECTED, and 103, posted under
        // SEND_CALL_STATE_RINGING, are routed; every other kid produces no event.
        switch (kid) {

            case 101://拒绝成功
                broadcastSyncCallResponseRejected(data);
                break;
            case 103:
                //来电提醒返回结果
                broadcastSyncCallStateRingResponse(data);
                break;
        }
    }

    /**
     * 通知广播拒绝成功命令到业务层
     * @param data
     */
    private void broadcastSyncCallResponseRejected(byte[] data) {
        CallBleEntity callBleEntity = new CallBleEntity();
        callBleEntity.parseSendCallStatusRingingByte(data);
        RxBus.get().post(JRDCommand.CMDEnum.SEND_CALL_RESPONSE_REJECTED.name(), callBleEntity);
    }

    /**
     * 发送电话状态:来电
     * @param ble CallBleEntity 来电消息实体
     * @param next  接收ble发送成功或失败的结果
     */
    public void bleSyncCallRing(CallBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {

        Log.d(TAG, "bleSyncCallRing entity :" + ble);

        byte[] sendData = ble.makeSendCallStatusRingingCommand();
        // Subscribing starts the send at once. The returned subscription is dropped, so the ring
        // notice cannot be cancelled from here once issued.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_CALL_STATE_RINGING, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }

    /**
     * 发送电话状态:接听
     * @param ble CallBleEntity 来电消息实体
     * @param next  接收ble发送成功或失败的结果
     */
    public void bleSyncCallAccept(CallBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {

        Log.d(TAG, "bleSyncCallAccept entity :" + ble);

        byte[] sendData = ble.makeSendCallStatusAcceptCommand();
        // Sent under SEND_CALL_STATE_ACCEPTED; dispatchCommand routes no kid to that tag, so next
        // is the only feedback for this call.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_CALL_STATE_ACCEPTED, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }

    /**
     * 发送电话状态:拒接
     * @param ble CallBleEntity 来电消息实体
     * @param next  接收ble发送成功或失败的结果
     */
    public void bleSyncCallReject(CallBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {

        Log.d(TAG, "bleSyncCallReject entity :" + ble);

        byte[] sendData = ble.makeSendCallStatusRejectCommand();
        // Reject request under SEND_CALL_STATE_REJECTED; a device reply with kid 101 is posted
        // under SEND_CALL_RESPONSE_REJECTED instead.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_CALL_STATE_REJECTED, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }

    /**
     * 发送电话状态:拒绝接听成功
     * @param ble CallBleEntity 来电消息实体
     * @param next  接收ble发送成功或失败的结果
     */
    public void bleSyncCallRejectSuccess(CallBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {

        Log.d(TAG, "bleSyncCallReject entity :" + ble);

        // Builds the same payload as bleSyncCallReject; only the command differs,
        // SEND_CALL_RESPONSE_REJECTED, which is also the tag for kid 101 replies.
        byte[] sendData = ble.makeSendCallStatusRejectCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_CALL_RESPONSE_REJECTED, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }

    /**
     * 发送电话状态:未接来电
     * @param ble CallBleEntity 来电消息实体
     * @param next  接收ble发送成功或失败的结果
     */
    public void bleSyncCallUnprocessed(CallBleEntity ble, final BleDefaultSubscriber<BaseBleEntity> next) {

        Log.d(TAG, "bleSyncCallUnprocessed entity :" + ble);

        // Reports a missed call. As with the other senders, a failed send reaches next as a
        // BleSendFailException through BleDefaultSubscriber.onError.
        byte[] sendData = ble.makeSendCallStatusUnprocessCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_CALL_UNPROCESSED, sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);
    }


    /**
     * Handles the kid 103 reply: it is parsed into a new entity and posted under
     * SEND_CALL_STATE_RINGING for listeners waiting on the ring notice.
     */
    private void broadcastSyncCallStateRingResponse(byte[] data) {
        CallBleEntity callBleEntity = new CallBleEntity();
        callBleEntity.parseSendCallStatusRingingByte(data);
        RxBus.get().post(JRDCommand.CMDEnum.SEND_CALL_STATE_RINGING.name(), callBleEntity);
    }

    private void broadcastSyncCallStateAcceptResponse(byte[] data) {
        CallBleEntity callBleEntity = new CallBleEntity();
        callBleEntity.parseSendCallStatusAcceptByte(data);
        RxBus.get().post(JRDCommand.CMDEnum.SEND_CALL_STATE_ACCEPTED.name(), callBleEntity);
    }


}
