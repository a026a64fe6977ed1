/*
 * Extends the generic HealthInfoEntity repository with a heart-info read that emits HealthInfo,
 * plus delete and upload calls that emit only a NetStatus.
 */
package com.cyrero.movebond.data.repository;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.Observable;

public interface IHeartInfoDataRepository extends IDataRepository<HealthInfoEntity> {
    Observable<HealthInfo> getHeartInfo(HealthInfoEntity heartInfo);

    Observable<NetStatus> deleteHeartInfos(HealthInfoEntity heartinfos, @Nullable String... params);

    Observable<NetStatus> uploadHeartInfo(HealthInfoEntity healthinfos, @Nullable String... params);
}
