/*
 * Sends sport sensor commands to the band and turns its sport replies into RxBus events. initModel
 * must run before getInstance, which then returns the single shared instance. The two send methods
 * let the caller choose the command enum and deliver the result on the main thread.
 * dispatchCommand routes realtime samples, history batches and sync-end replies to parsers, which
 * return early on null input before anything is posted.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SportBleModel extends BaseBleModel {
	private static final String TAG = "SportBleModel";

	private static SportBleModel dataModel;
	
    /**
     * Throws UnsupportedOperationException while initModel has not yet run.
     */
    public static SportBleModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException(
                    "Didn't finish the SportBleModel initialization");
        }
        return dataModel;
    }
    
    /**
     * Creates the instance only once, and later calls are ignored.
     */
    public static void initModel(Context context) {
    	if(dataModel == null){
    		dataModel = new SportBleModel(context);
    	}
    }
    
	private SportBleModel(Context context) {
		super(context);
	}

    /**
     * Ids 2, 33 and 34 each have a handler, and any other id is ignored.
     */
    @Override
    public void dispatchCommand(int kId, long lastResponseTime, byte[] data) {
        // kId is the command id reported by the band
        switch (kId){
            case 2:
                broadcastSensorRealtimeResponse(data);
                break;
            case 33:
                broadcastSensorReceivingResponse(data);
                break;
            case 34:
                broadcastSyncEndResponse(data);
                break;
            default:
                break;
        }
    }
    
	/**
	 * The command enum comes from the caller, so the same switch payload can be sent under
	 * whichever command the caller names.
	 */
	public void bleSensorRealtime(SportBleEntity entity,
			BleDefaultSubscriber<BaseBleEntity> subscriber, JRDCommand.CMDEnum cmdEnum){
		Log.d(TAG, "bleSensorRealtime entity :" + entity);
		byte[] buf = entity.makeSensorRealtimeSwtchCommand();
		JRDCommandManager.getInstance().sendCommandToBle(cmdEnum, buf, entity)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(subscriber);
	}
	
	public void bleSensorBeginSend(SportBleEntity entity,
			BleDefaultSubscriber<BaseBleEntity> subscriber, JRDCommand.CMDEnum cmdEnum) {
		byte[] buf = entity.makeSensorBeginSendCommand();
		JRDCommandManager.getInstance().sendCommandToBle(cmdEnum, buf, entity)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	private void broadcastSensorRealtimeResponse(byte[] buf){
		if(buf == null){
			LogUtil.i(TAG, "broadcastSensorRealtimeResponse" + "no more data to post");
			return;
		}
		
		// Realtime data is accepted only in whole 8-byte records. 16 bytes passes, while 12 bytes
		// leaves 4 over, so the reply is dropped with a warning.
		if(buf.length %8 !=0){
			LogUtil.w(TAG, "broadcastSensorRealtimeResponse" + "realTime sportData buf.length is not match " + buf.length);
			return;
		}
		SportBleEntity response = new SportBleEntity();
		// The parser returns the entity to post, replacing the one created above, and a null
		// result means nothing is posted.
		response = response.parseSensorRealtimeByte(buf);
		LogUtil.i(TAG, "entity = " + response);
		if(response != null){
			RxBus.get().post(JRDCommand.CMDEnum.SYNC_SPORT_DATA.name(), response);
		}
	}

	private void broadcastSensorReceivingResponse(byte[] buf) {
		if(buf == null){
			LogUtil.i(TAG, "no more data to post  broadcastSensorReceivingResponse");
			return;
		}

		SportBleEntity response = new SportBleEntity();
		// One reply can hold many history records, and the list is wrapped in a HistoryDataList so
		// a single event carries all of them under SYNC_SEND_DATA.
		List<SportBleEntity> list = response.parseSensorHistoryByte(buf);
		if(list != null){
			HistoryDataList lts = new HistoryDataList();
			lts.setEntities(list);
			RxBus.get().post(JRDCommand.CMDEnum.SYNC_SEND_DATA.name(),lts);
		}
	}

	private void broadcastSyncEndResponse(byte[] buf) {
		// Unlike the history path, an empty buffer is also rejected here.
		if(buf == null || buf.length == 0){
			LogUtil.i(TAG, "no more data to post  broadcastSyncEndResponse");
			return;
		}
		SportBleEntity response = new SportBleEntity();
		response.parseSensorSyncEndByte(buf);
		RxBus.get().post(JRDCommand.CMDEnum.SYNC_END_DATA.name(), response);
	}
}
