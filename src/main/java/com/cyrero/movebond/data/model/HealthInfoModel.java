/*
 * Keeps one HealthInfoModel that reads, deletes and uploads health records through
 * HeartInfoRepositoryImpl on the io scheduler and delivers results on the main thread. initModel
 * must run before getInstance. Every method depends on DeviceModel having a current device, whose
 * id is used as the repository key or written onto the request. No result is cached.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IHeartInfoDataRepository;
import com.cyrero.movebond.data.repository.impl.HeartInfoRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HealthInfoModel extends BaseModel {
    private static HealthInfoModel dataModel;
    IHeartInfoDataRepository repository;

    /**
     * Throws until initModel has run.
     */
    public static HealthInfoModel getInstance() {
        if (dataModel == null)
            throw new UnsupportedOperationException("Didn't finish the HealthInfoModel initialization");
        return dataModel;
    }

    /**
     * Later calls are ignored once the instance exists.
     */
    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new HealthInfoModel(context);
    }

    private HealthInfoModel(Context context) {
        repository = new HeartInfoRepositoryImpl(context);
    }
    /**
     * The current device's id is written onto the caller's own HealthInfo before the copy, so the
     * query uses the current device whatever id the caller set, and the caller's object keeps that
     * id afterwards.
     */
    public void getHeartInfo(HealthInfo sportRecordInfo, DefaultSubscriber<HealthInfo> subscriber) {
        if (sportRecordInfo != null) {
            sportRecordInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
            HealthInfoEntity ActRecordInfoEntity = new HealthInfoEntity();
            NetUtil.copyPriperties(sportRecordInfo, ActRecordInfoEntity);
            repository.getHeartInfo(ActRecordInfoEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        }
    }
    /**
     * Here the id is set on the entity after the copy, so the caller's object is left unchanged.
     * The same entity fills both entity arguments of deleteBodyT.
     */
    public void deleteHeartInfo(HealthInfo sportRecordInfo , DefaultSubscriber<NetStatus> subscriber) {
        if (sportRecordInfo != null) {
            HealthInfoEntity ActRecordInfoEntity = new HealthInfoEntity();
            NetUtil.copyPriperties(sportRecordInfo, ActRecordInfoEntity);
            ActRecordInfoEntity.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
            repository.deleteBodyT(ActRecordInfoEntity, HealthInfoEntity.class, ActRecordInfoEntity,DeviceModel.getInstance().getCurrDevice().getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * The entity keeps whatever device id the copy brought. The current device's id is used only
     * as the repository key.
     */
    public void uploadHeartInfo(HealthInfo sportRecordInfo , DefaultSubscriber<NetStatus> subscriber) {
        if (sportRecordInfo != null) {
            HealthInfoEntity actRecordInfoEntity = new HealthInfoEntity();
            NetUtil.copyPriperties(sportRecordInfo, actRecordInfoEntity);
            repository.addT(actRecordInfoEntity,HealthInfoEntity.class,DeviceModel.getInstance().getCurrDevice().getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }
}
