/*
 * Keeps one HealthSummaryInfoModel that reads, deletes and uploads health summaries through
 * HealthSammaryInfoRepositoryImpl on the io scheduler and delivers results on the main thread.
 * initModel must run before getInstance. Every method stamps or keys the request with
 * DeviceModel's current device, so a current device must exist. Nothing is cached.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IHealthSammaryInfoDataRepository;
import com.cyrero.movebond.data.repository.impl.HealthSammaryInfoRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HealthSummaryInfoModel extends BaseModel {
    private static HealthSummaryInfoModel dataModel;
    IHealthSammaryInfoDataRepository repository;

    /**
     * Throws UnsupportedOperationException until initModel creates the instance.
     */
    public static HealthSummaryInfoModel getInstance() {
        if (dataModel == null)
            throw new UnsupportedOperationException("Didn't finish the HealthInfoModel initialization");
        return dataModel;
    }

    /**
     * Only the first call has an effect.
     */
    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new HealthSummaryInfoModel(context);
    }

    private HealthSummaryInfoModel(Context context) {
        repository = new HealthSammaryInfoRepositoryImpl(context);
    }
    /**
     * A null argument does nothing. The current device id is set on the caller's object before the
     * copy, so the caller's object is changed as well as the entity.
     */
    public void getHealthSummary(HealthSummaryInfo healthSummarysInfos, DefaultSubscriber<HealthSummaryInfo> subscriber) {
        if (healthSummarysInfos != null) {
            healthSummarysInfos.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
            HealthSummaryInfoEntity sportSummaryInfoEntity = new HealthSummaryInfoEntity();
            NetUtil.copyPriperties(healthSummarysInfos, sportSummaryInfoEntity);
            repository.getHealthSummary(sportSummaryInfoEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        }
    }
    /**
     * The id is set on the entity after the copy, so the caller's object keeps its own id. The
     * same entity fills both entity arguments of deleteBodyT.
     */
    public void deleteHealthSummaryInfo(HealthSummaryInfo healthSummaryInfo , DefaultSubscriber<NetStatus> subscriber) {
        if (healthSummaryInfo != null) {
            HealthSummaryInfoEntity actRecordInfoEntity = new HealthSummaryInfoEntity();
            NetUtil.copyPriperties(healthSummaryInfo, actRecordInfoEntity);
            actRecordInfoEntity.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
            repository.deleteBodyT(actRecordInfoEntity, HealthSummaryInfoEntity.class, actRecordInfoEntity,DeviceModel.getInstance().getCurrDevice().getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * There is no null check here. The id is set after the copy and then read back from the entity
     * as the addT key, so the entity and the key always agree.
     */
    public void uploadHealthSummaryInfo(HealthSummaryInfo healthSummarysInfos, DefaultSubscriber<NetStatus> subscriber) {
        HealthSummaryInfoEntity sportSummaryInfoEntity = new HealthSummaryInfoEntity();
        NetUtil.copyPriperties(healthSummarysInfos, sportSummaryInfoEntity);
        sportSummaryInfoEntity.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
        repository.addT(sportSummaryInfoEntity, HealthSummaryInfoEntity.class,sportSummaryInfoEntity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }
}
