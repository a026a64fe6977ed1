/*
 * Extends the generic HealthSummaryInfoEntity repository with a summary read that emits
 * HealthSummaryInfo, and bulk delete and upload calls that emit only a NetStatus.
 */
package com.cyrero.movebond.data.repository;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.Observable;

public interface IHealthSammaryInfoDataRepository extends IDataRepository<HealthSummaryInfoEntity> {
    Observable<HealthSummaryInfo> getHealthSummary(HealthSummaryInfoEntity HealthSummaryInfo);

    Observable<NetStatus> deleteHealthSummaryInfos(HealthSummaryInfoEntity healthinfos,@Nullable String... params);

    Observable<NetStatus> uploadHealthSummaryInfo(HealthSummaryInfoEntity healthinfos, @Nullable String... params);

}
