/*
 * Sends phone notifications to the watch and relays the watch's acknowledgement. Posted
 * notifications, status notifications and local notification info are each turned into bytes by a
 * NotificationBleEntity. They are sent through JRDCommandManager, with the work on the io
 * scheduler and the subscriber called on the main thread. Inbound code 128 is the only one
 * dispatchCommand handles: its bytes are parsed into a new entity, which is posted on RxBus under
 * the SEND_POSTED_NOTIFICATIONS name. getInstance throws until initModel has run once.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.NotificationBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotificationBleModel extends BaseBleModel {
    private static final String TAG = "NotificationBleModel";

    private static NotificationBleModel dataModel;

    public static NotificationBleModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the NotificationBleModel initialization");
        } else {
            return dataModel;
        }
    }

    /**
     * Later calls are no-ops even when they pass a different Context.
     */
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new NotificationBleModel(context);
        }
    }

    private NotificationBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int command, long pkgSn, byte[] dataValue) {
        // Code 128 is matched literally and any other code is dropped, so the status and local
        // sends produce no RxBus event here.
        switch (command) {
            case 128:
                broadcastSendPostNotifResponse(dataValue);
                break;
            default:
                break;
        }
    }

    public void bleSendPostNotif(NotificationBleEntity notificationBleEntity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSendPostNotif entity :" + notificationBleEntity);
        // The entity builds the payload and is also passed along, so one object describes both the
        // bytes and the request.
        byte[] data = notificationBleEntity.makeSendPostNotifCommand();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SEND_POSTED_NOTIFICATIONS, data, notificationBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private void broadcastSendPostNotifResponse(byte[] dataValue) {
        NotificationBleEntity notificationBleEntity = new NotificationBleEntity();
        notificationBleEntity.parseSendPostNotifByte(dataValue);
        // The key equals the enum constant name, so listeners for the posted-notification event
        // receive the watch's reply here.
        String eventKey = CMDEnum.SEND_POSTED_NOTIFICATIONS.name();
        RxBus.get().post(eventKey, notificationBleEntity);
    }

    public void bleSendStatusNotif(NotificationBleEntity notificationBleEntity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSendStatusNotif entity :" + notificationBleEntity);
        byte[] data = notificationBleEntity.makeSendStatusNotifCommand();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SEND_STATUS_NOTIFICATIONS, data, notificationBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Shares the SEND_STATUS_NOTIFICATIONS command with bleSendStatusNotif and differs only in
     * taking its bytes from getLocalInfoBytes.
     */
    public void bleSendLocalNotif(NotificationBleEntity notificationBleEntity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSendStatusNotif entity :" + notificationBleEntity);
        byte[] data = notificationBleEntity.getLocalInfoBytes();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SEND_STATUS_NOTIFICATIONS, data, notificationBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}
