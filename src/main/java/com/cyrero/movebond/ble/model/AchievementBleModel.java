/*
 * Bridges the achievement and medal command between the app and the band. bleSendAchievement
 * builds bytes from a FactoryTestBleEntity and hands them to JRDCommandManager. dispatchCommand
 * takes frames from the device and republishes kid 1 as a parsed entity on RxBus. initModel must
 * create the single instance before getInstance is used.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.FactoryTestBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AchievementBleModel extends BaseBleModel {

    /**
     * Shared singleton that stays null until initModel runs; getInstance throws
     * UnsupportedOperationException until then.
     */
    private static AchievementBleModel dataModel;
    private static final String TAG = "AchievementBleModel";

    public static AchievementBleModel getInstance() {
        if (dataModel == null)
            throw new UnsupportedOperationException("Didn't finish the AchievementBleModel initialization");
        return dataModel;
    }

    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new AchievementBleModel(context);
    }

    private AchievementBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int kid, long dlen, byte[] data) {
        switch (kid) {
            case 1:
                broadcastSendAchievementResponse(data);
                break;
        }
    }

    /**
     * 成就和勋章的发送命令
     * @param ble 请求的消息通过ble
     * @param next 该请求成功后通知到这个
     */
    public void bleSendAchievement(FactoryTestBleEntity ble, final BleDefaultSubscriber<BaseBleEntity>next){
        Log.d(TAG, "broadcastSendAchievementResponse entity :"+ble);

        byte[] sendData = ble.makeSendEchoCommand();
        // The send runs on the io scheduler and next is called back on the main thread, so next
        // may touch the UI. The returned subscription is not kept, so the caller cannot cancel the
        // send.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SEND_ACHIEVEMENT_TYPE,sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }

    /**
     * Parses the device payload into a fresh entity and posts it on RxBus under the
     * SEND_ACHIEVEMENT_TYPE name, which is the tag listeners must subscribe to.
     */
    private void broadcastSendAchievementResponse(byte[] data) {
        FactoryTestBleEntity echoBleEntity = new FactoryTestBleEntity();
        echoBleEntity.parseSendEchoByte(data);
        RxBus.get().post(JRDCommand.CMDEnum.SEND_ACHIEVEMENT_TYPE.name(), echoBleEntity);
    }

}
