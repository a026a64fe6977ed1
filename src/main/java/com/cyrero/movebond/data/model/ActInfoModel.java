/*
 * Runs activity-data requests for devices as a process-wide singleton; initModel builds it and
 * getInstance returns it, throwing if called first. Each request method turns a UI-layer ActInfo
 * into an ActInfoEntity by property copying, calls the activity repository on the I/O scheduler
 * and delivers the result on the main thread. The dashboard update and read both use the device
 * currently selected in DeviceModel, so that model must be initialized and must have a current
 * device.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IActInfoRepository;
import com.cyrero.movebond.data.repository.impl.ActInfoRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActInfoModel extends BaseModel{

    /**
     * The single instance, set by the first initModel call; later calls keep it and ignore their
     * context.
     */
    private static ActInfoModel dataModel;

    /**
     * Singleton class.
     */
    public static ActInfoModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the ActInfoModel initialization");
        }
        return dataModel;
    }

    public static void initModel(Context context){
        if (dataModel == null) {
            dataModel = new ActInfoModel(context);
        }
    }

    private ActInfoModel(Context context){
        actInfoRepository = new ActInfoRepositoryImpl(context);
    }

    IActInfoRepository actInfoRepository;



    /**
     * The uid argument is used twice: as the device_id on the query entity and as the id passed to
     * getT.
     */
    public void getRecentlyActInfo(String uid,DefaultSubscriber<ActInfo> subscriber){
        ActInfoEntity actInfoEntity = new ActInfoEntity();
        actInfoEntity.setDevice_id(uid);
        actInfoRepository.getT(
                actInfoEntity,ActInfoEntity.class,ActInfo.class,uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The target device is the current one from DeviceModel, not the device_id stored in actInfo.
     * A null actInfo returns at once, and the subscriber gets no callbacks.
     */
    public void updateDashboardData(ActInfo actInfo, DefaultSubscriber<NetStatus> subscriber){
        if(actInfo == null) return;
        ActInfoEntity actInfoEntity = new ActInfoEntity();
        NetUtil.copyPriperties(actInfo,actInfoEntity);
        actInfoRepository.addT(
                actInfoEntity,
                ActInfoEntity.class,
                DeviceModel.getInstance().getCurrDevice().getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Overwrites device_id on the caller's ActInfo with the current device's id before copying, so
     * the object passed in is changed as a side effect.
     */
    public void getDashboardData(ActInfo actInfo,DefaultSubscriber<ActInfo> subscriber){
        if(actInfo == null) return;
        actInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        ActInfoEntity actInfoEntity = new ActInfoEntity();
        NetUtil.copyPriperties(actInfo,actInfoEntity);
        actInfoRepository.getDashboardData(actInfoEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Requires a device_id. The same entity is sent as the body and supplies the id, so the
     * device_id in actInfo chooses the device whose data is deleted.
     */
    public void deleteActInfoInfo(ActInfo actInfo,DefaultSubscriber<NetStatus> subscriber){
        if(actInfo == null ||
                actInfo.getDevice_id() == null){
            return;
        }
        ActInfoEntity actInfoEntity = new ActInfoEntity();
        NetUtil.copyPriperties(actInfo,actInfoEntity);
        actInfoRepository.deleteBodyT(
                actInfoEntity,
                ActInfoEntity.class,
                actInfoEntity,
                actInfoEntity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
