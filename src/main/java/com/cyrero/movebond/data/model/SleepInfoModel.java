/*
 * Sleep records for the current device go through one shared instance that wraps a sleep
 * repository; initModel creates it and getInstance returns it. Each public method passes the
 * UI-side object and a new repository entity to NetUtil.copyPriperties, calls the repository with
 * that entity, and subscribes the given subscriber to the returned observable. Repository work
 * runs on the Rx IO scheduler and results arrive on the Android main thread, so a subscriber may
 * touch views. A null input makes a method return without subscribing, and the subscriber then
 * gets no callback at all.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.ISleepInfoRepository;
import com.cyrero.movebond.data.repository.impl.SleepInfoRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SleepInfoModel extends BaseModel {
    private static SleepInfoModel sleepInfoModel;
    ISleepInfoRepository sleepInfoRepository;
    /**
     * Throws UnsupportedOperationException until initModel has run once, so callers must
     * initialize first.
     */
    public static SleepInfoModel getInstance() {
        if(sleepInfoModel == null) {
            throw new UnsupportedOperationException("Didn't finish the ActInfoModel initialization");
        }
        return sleepInfoModel;
    }

    /**
     * Only the first call builds the instance, and later calls ignore their context.
     */
    public static void initModel(Context context) {
        if(sleepInfoModel == null) {
            sleepInfoModel = new SleepInfoModel(context);
        }
    }

    private SleepInfoModel(Context context) {
        sleepInfoRepository = new SleepInfoRepositoryImpl(context);
    }

    public void updateSleepData(SleepInfo sleepInfo, DefaultSubscriber<NetStatus> subscriber){
        if(sleepInfo != null){
            SleepInfoEntity actInfoEntity = new SleepInfoEntity();
            NetUtil.copyPriperties(sleepInfo, actInfoEntity);
            // The device id passed last is read from DeviceModel's current device at call time,
            // not taken from sleepInfo.
            sleepInfoRepository.addT(actInfoEntity, SleepInfoEntity.class, DeviceModel.getInstance().getCurrDevice().getDevice_id() ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void getSleepData(SleepInfo actInfo, DefaultSubscriber<SleepInfo> subscriber){
        if(actInfo != null) {
            // Writes the current device id into the caller's own SleepInfo before the copy, so the
            // caller sees that change too.
            actInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
            SleepInfoEntity actInfoEntity = new SleepInfoEntity();
            NetUtil.copyPriperties(actInfo, actInfoEntity);
            sleepInfoRepository.getSleepData(actInfoEntity).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void deleteSleepInfo(SleepInfo actInfo, DefaultSubscriber<NetStatus> subscriber){
        if(actInfo != null) {
            SleepInfoEntity actInfoEntity = new SleepInfoEntity();
            NetUtil.copyPriperties(actInfo, actInfoEntity);
            // Unlike the other methods here, the device id comes from the copied entity, so it is
            // whatever the caller's SleepInfo held. The same entity is passed both as the record
            // and as the body argument.
            sleepInfoRepository.deleteBodyT(actInfoEntity,SleepInfoEntity.class,actInfoEntity, actInfoEntity.getDevice_id()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }


    /**
     * Passes the SleepEntity and device id on as given, with no copy step, and skips the call when
     * sleepEntity is null.
     */
    public void updateSleepAdjustInfo(SleepEntity sleepEntity, String deviceId, DefaultSubscriber<NetStatus> subscriber){
        if(sleepEntity != null){
            sleepInfoRepository.updateSleepAdjustInfo(sleepEntity, deviceId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

}
