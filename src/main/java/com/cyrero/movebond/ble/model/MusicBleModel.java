/*
 * Drives media-player control between the app and the watch. Each ble* method asks a
 * MusicBleEntity for command bytes and sends them through JRDCommandManager under its CMDEnum. The
 * send runs on the io scheduler and the subscriber is notified on the main thread. Packets coming
 * back enter dispatchCommand, which maps codes 1, 2, 3, 5 and 6 to the open, play, stop, next and
 * previous events. It builds a new entity from the bytes and posts it on RxBus under the same enum
 * name. The interrupt and play-state requests have no matching inbound case. initModel must
 * precede getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.MusicBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MusicBleModel extends BaseBleModel {
    private static final String TAG = "MusicBleModel";

    /**
     * Holds the single instance, which initModel creates and getInstance reads.
     */
    private static MusicBleModel dataModel;

    public static MusicBleModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the MusicBleModel initialization");
        } else {
            return dataModel;
        }
    }

    /**
     * Later calls are no-ops, so the first Context stays with the instance.
     */
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new MusicBleModel(context);
        }
    }

    private MusicBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int command, long pkgSn, byte[] dataValue) {
        // Code 4 and unknown codes are ignored. Code 6 passes no bytes on, because the
        // previous-track event carries an unparsed entity.
        switch (command) {
            case 1:
                broadcastOpenIpodResponse(dataValue);
                break;
            case 2:
                broadcastPlayIpodResponse(dataValue);
                break;
            case 3:
                broadcastStopIpodResponse(dataValue);
                break;
            case 5:
                broadcastNextIpodResponse(dataValue);
                break;
            case 6:
                broadcastPreviousIpodResponse();
                break;
            default:
                break;
        }
    }

    /**
     * The caller's entity supplies the payload and is also handed to the manager, so the same
     * object travels with the request.
     */
    public void bleOpenIpod(MusicBleEntity bindBleEntity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleOpenIpod entity :" + bindBleEntity);
        byte[] data = bindBleEntity.makeOpenIpodCommand();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.OPEN_MEDIA_PLAYER, data, bindBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private void broadcastOpenIpodResponse(byte[] dataValue) {
        Log.d(TAG, "broadcastOpenIpodResponse  ");
        // A fresh entity is made for each packet, so listeners never share state between replies.
        MusicBleEntity blePairingResponseEntity = new MusicBleEntity();
        blePairingResponseEntity.parseOpenIpodByte(dataValue);
        String eventKey = CMDEnum.OPEN_MEDIA_PLAYER.name();
        RxBus.get().post(eventKey, blePairingResponseEntity);
    }

    public void blePlayIpod(MusicBleEntity bindBleEntity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "blePlayIpod entity :" + bindBleEntity);
        byte[] data = bindBleEntity.makePlayIpodCommand();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.PLAY_MEDIA_PLAYER, data, bindBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private void broadcastPlayIpodResponse(byte[] dataValue) {
        MusicBleEntity blePairingResponseEntity = new MusicBleEntity();
        blePairingResponseEntity.parsePlayIpodByte(dataValue);
        String eventKey = CMDEnum.PLAY_MEDIA_PLAYER.name();
        RxBus.get().post(eventKey, blePairingResponseEntity);
    }

    /**
     * Uses the same send pattern as open and play, taking its bytes from makeStopIpodCommand and
     * sending STOP_MEDIA_PLAYER.
     */
    public void bleStopIpod(MusicBleEntity bindBleEntity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleStopIpod entity :" + bindBleEntity);
        byte[] data = bindBleEntity.makeStopIpodCommand();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.STOP_MEDIA_PLAYER, data, bindBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private void broadcastStopIpodResponse(byte[] dataValue) {
        MusicBleEntity blePairingResponseEntity = new MusicBleEntity();
        blePairingResponseEntity.parseStopIpodByte(dataValue);
        String eventKey = CMDEnum.STOP_MEDIA_PLAYER.name();
        RxBus.get().post(eventKey, blePairingResponseEntity);
    }

    /**
     * Sends NEXT_MEDIA_PLAYER. The inbound code 5 reply is posted under the same name.
     */
    public void bleNextIpod(MusicBleEntity bindBleEntity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleNextIpod entity :" + bindBleEntity);
        byte[] data = bindBleEntity.makeNextIpodCommand();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.NEXT_MEDIA_PLAYER, data, bindBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private void broadcastNextIpodResponse(byte[] dataValue) {
        MusicBleEntity blePairingResponseEntity = new MusicBleEntity();
        blePairingResponseEntity.parseNextIpodByte(dataValue);
        String eventKey = CMDEnum.NEXT_MEDIA_PLAYER.name();
        RxBus.get().post(eventKey, blePairingResponseEntity);
    }

    /**
     * Posts an entity with no fields parsed, so listeners can rely only on the event key and not
     * on its contents.
     */
    private void broadcastPreviousIpodResponse() {
        MusicBleEntity blePairingResponseEntity = new MusicBleEntity();
        String eventKey = CMDEnum.PREVIOUS_MEDIA_PLAYER.name();
        RxBus.get().post(eventKey, blePairingResponseEntity);
    }

    /**
     * Sends SEND_MEDIA_PLAYER_ERROR with bytes from makeInterruptIpodCommand. Only the subscriber
     * hears the result, since no inbound case posts one.
     */
    public void bleInterruptIpod(MusicBleEntity bindBleEntity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleInterruptIpod entity :" + bindBleEntity);
        byte[] data = bindBleEntity.makeInterruptIpodCommand();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SEND_MEDIA_PLAYER_ERROR, data, bindBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Sends the play state under SEND_MEDIA_PLAYER_PLAY_STATE. Like the interrupt request, it gets
     * no RxBus reply from dispatchCommand.
     */
    public void blePlayStateIpod(MusicBleEntity bindBleEntity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "blePlayStateIpod entity :" + bindBleEntity);
        byte[] data = bindBleEntity.makePlayStateIpodCommand();
        JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SEND_MEDIA_PLAYER_PLAY_STATE, data, bindBleEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

}
