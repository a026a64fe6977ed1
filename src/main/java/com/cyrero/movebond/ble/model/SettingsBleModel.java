/*
 * Sends settings commands to the band and turns the band's settings replies into events. Callers
 * first call initModel, then reach the one shared instance through getInstance. Each ble method
 * either builds a payload from a SettingsBleEntity or sends none, hands it to JRDCommandManager,
 * and delivers the result to the caller's subscriber on the main thread. Replies that arrive
 * through dispatchCommand are parsed into a new SettingsBleEntity and posted on RxBus under the
 * name of a command enum, and listeners pick them up by that string.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.SettingsBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.observers.Subscribers;
import rx.schedulers.Schedulers;

public class SettingsBleModel extends BaseBleModel {
    private static final String TAG = "SettingsBleModel";

    /**
     * Set once by initModel and never cleared, so every caller after that shares this instance.
     */
    private static SettingsBleModel dataModel;

    /**
     * Throws UnsupportedOperationException until initModel has run, instead of returning null.
     */
    public static SettingsBleModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException(
                    "Didn't finish the SettingsBleModel initialization");
        }
        return dataModel;
    }

    /**
     * Only the first call creates the instance, so a later call with a different Context leaves
     * the first one in place.
     */
    public static void initModel(Context context) {
        if(dataModel == null){
            dataModel = new SettingsBleModel(context);
        }
    }

    private SettingsBleModel(Context context) {
        super(context);
    }

    /**
     * Maps a reply id to its parser and event, and ids other than 4, 8, 10, 114 and 155 are
     * dropped without a log. For example, an id of 8 goes to broadcastSetBatteryResponse and is
     * posted under GET_BATTERY_LEVEL, and 114 is posted under GET_MAINCODE_VERSION.
     */
    @Override
    public void dispatchCommand(int kId, long lastResponseTime, byte[] data) {
        // kId is the command id reported by the band
        switch (kId){
            case 4:
                broadcastSetTimeResponse(data);
                break;
            case 8:
                broadcastSetBatteryResponse(data);
                break;
            case 10:
                broadcastSetTargetResponse(data);
                break;
            case 114:
                broadcastSetMainCodeVersionResponse(data);
                break;
            case 155:
                broadcaseSetDebugResponse(data);
                break;
            default:
                break;
        }
    }


    /**
     * subscribeOn runs the send on the io scheduler, and observeOn moves the subscriber's
     * callbacks to the Android main thread, so the subscriber may touch views. Every send method
     * below uses the same chain.
     */
    public void bleSetTime(SettingsBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSetTime entity :" + entity);
        byte[] buf = entity.makeSetTimeCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SET_TIME, buf,entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The payload comes from makeSetProfileCommand on the same entity, which is also passed along
     * with the command.
     */
    public void bleSetProfile(SettingsBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSetProfile entity :" + entity);
        byte[] profileBuf = entity.makeSetProfileCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SET_PROFILE, profileBuf,entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);


    }


    public void bleSetTarget(SettingsBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSetTime entity :" + entity);
        byte[] profileBuf = entity.makeSetTargetCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SET_TARGET, profileBuf,entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);


    }
    /**
     * Passes null as the payload, unlike the set methods above, which build one from the entity.
     * Only the command enum and the entity go with the request.
     */
    public void bleGetBattery(SettingsBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.GET_BATTERY_LEVEL, null,entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Also sends a null payload, and differs from bleGetBattery only in the command enum.
     */
    public void bleGetMainCodeVersion(SettingsBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.GET_MAINCODE_VERSION, null,entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Both sends share one buffer and one subscriber, so the subscriber receives events from each
     * of them. The second goes through its own subscription, which the first's end doesn't cancel.
     */
    public void bleSetRename(SettingsBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        Log.d(TAG, "bleSetRename entity :" + entity);
        byte[] renameBuf = entity.makeSetRenameCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SET_RENAME, renameBuf,entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        // the same rename is sent a second time under the duplicate command
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SET_RENAME_DUPULICATE, renameBuf,entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Subscribers.from(subscriber));
    }

    /**
     * Like the get methods, sends no payload and passes the entity only as the third argument.
     */
    public void bleResetBand(SettingsBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SYNC_SETTINGS_FACTORY_RESET, null,entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Sends SET_DEBUG with a null payload. A reply with id 155 comes back through dispatchCommand
     * and is posted under the same command name.
     */
    public void bleDebugBand(SettingsBleEntity entity, BleDefaultSubscriber<BaseBleEntity> subscriber) {
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SET_DEBUG, null,entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Each broadcast helper builds a fresh entity for every reply and posts it with whatever the
     * parse set, so listeners never share one instance between replies.
     */
    private void broadcastSetTimeResponse(byte[] buf){
        SettingsBleEntity response = new SettingsBleEntity();
        response.parseSetTimeByte(buf);
        RxBus.get().post(JRDCommand.CMDEnum.SET_TIME.name(), response);
    }

    private void broadcastSetMainCodeVersionResponse(byte[] buf){
        SettingsBleEntity response = new SettingsBleEntity();
        response.parseSetMainCodeVersionByte(buf);
        // The tag is the enum's name() string, so a listener has to register with exactly
        // GET_MAINCODE_VERSION.name() to receive this reply.
        RxBus.get().post(JRDCommand.CMDEnum.GET_MAINCODE_VERSION.name(), response);
    }

    private void broadcastSetBatteryResponse(byte[] buf){
        SettingsBleEntity response = new SettingsBleEntity();
        response.parseSetBatteryByte(buf);
        RxBus.get().post(JRDCommand.CMDEnum.GET_BATTERY_LEVEL.name(), response);
    }

    private void broadcastSetTargetResponse(byte[] buf){
        SettingsBleEntity response = new SettingsBleEntity();
        response.parseSetTargetCommand(buf);
        RxBus.get().post(JRDCommand.CMDEnum.SET_TARGET.name(), response);
    }

    private void broadcaseSetDebugResponse(byte[] buf){
        SettingsBleEntity response = new SettingsBleEntity();
        response.parseSetDebugCommand(buf);
        RxBus.get().post(JRDCommand.CMDEnum.SET_DEBUG.name(), response);
    }

}
