/*
 * Carries alarm commands to the band and returns the band's alarm messages to the app. Two
 * outbound methods turn an AlarmBleEntity into bytes, one to sync alarms and one to stop the
 * current alarm. They send through JRDCommandManager and report the send result to the given
 * subscriber on the main thread. Device frames arrive in dispatchCommand, where the kid picks a
 * parser and the parsed entity is posted on RxBus under the matching command name. initModel must
 * run before getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.AlarmBleEntity;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlarmBleModel extends BaseBleModel {

    private static AlarmBleModel dataModel;
    private static final String TAG = "AlarmBleModel";

    public static AlarmBleModel getInstance() {
        if (dataModel == null)
            throw new UnsupportedOperationException("Didn't finish the AlarmBleModel initialization");
        return dataModel;
    }

    /**
     * Only the first call creates the instance; a later call with another Context is ignored, so
     * the first Context is the one kept.
     */
    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new AlarmBleModel(context);
    }

    private AlarmBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int kid, long dlen, byte[] data) {
        // Kids map to tags as 7 to SYNC_ALARM, 8 to STOP_ALARM, 9 to START_ALARM and 16 to
        // STOP_CURRENT_ALARM; any other kid is ignored. STOP_ALARM and START_ALARM have no sender
        // in this class and are only posted from device frames.
        switch (kid) {
            case 7:
                broadcastSyncAlarmResponse(data);
                break;
            case 8:
                broadcastStopAlarmResponse(data);
                break;
            case 16:
                broadcastStopCurrentAlarmResponse(data);
                break;
            case 9:
                broadcastStartAlarmResponse(data);
                break;
        }
    }

    public void bleSyncAlarm(AlarmBleEntity ble,final BleDefaultSubscriber<BaseBleEntity>next){

        Log.d(TAG, "bleSyncAlarm entity :"+ble);

        byte[] sendData = ble.makeSyncAlarmCommand();
        // next sees only whether the send itself succeeded or failed; the band's sync reply comes
        // separately as kid 7 on the SYNC_ALARM tag.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.SYNC_ALARM,sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }

    public void bleSendStopCurrentAlarm(AlarmBleEntity ble,final BleDefaultSubscriber<BaseBleEntity>next){

        Log.d(TAG, "bleSyncAlarm entity :"+ble);

        byte[] sendData = ble.makeStopCurrentAlarmCommand();
        // Uses STOP_CURRENT_ALARM, the same tag under which broadcastStopCurrentAlarmResponse
        // later posts the kid 16 reply.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.STOP_CURRENT_ALARM,sendData, ble)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }




    /**
     * Each broadcast helper builds a new entity per frame, so listeners never share one object
     * across messages.
     */
    private void broadcastSyncAlarmResponse(byte[] data) {
        AlarmBleEntity alarmBleEntity = new AlarmBleEntity();
        alarmBleEntity.parseSyncAlarmByte(data);

        RxBus.get().post(JRDCommand.CMDEnum.SYNC_ALARM.name(), alarmBleEntity);
    }

    private void broadcastStopAlarmResponse(byte[] data) {
        AlarmBleEntity alarmBleEntity = new AlarmBleEntity();
        alarmBleEntity.parseStopAlarmByte(data);

        RxBus.get().post(JRDCommand.CMDEnum.STOP_ALARM.name(), alarmBleEntity);
    }

    private void broadcastStopCurrentAlarmResponse(byte[] data) {
        AlarmBleEntity alarmBleEntity = new AlarmBleEntity();
        alarmBleEntity.parseStopCurrentAlarmByte(data);
        RxBus.get().post(JRDCommand.CMDEnum.STOP_CURRENT_ALARM.name(), alarmBleEntity);
    }

    private void broadcastStartAlarmResponse(byte[] data) {
        AlarmBleEntity alarmBleEntity = new AlarmBleEntity();
        alarmBleEntity.parseStartAlarmByte(data);
        RxBus.get().post(JRDCommand.CMDEnum.START_ALARM.name(), alarmBleEntity);
    }

}
