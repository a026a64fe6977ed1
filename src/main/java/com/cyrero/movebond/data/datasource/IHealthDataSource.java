/*
 * Extends the generic data-source contract for HealthInfoEntity with an upload and a delete that
 * emit NetStatus and a read that emits a UI-layer HealthInfo.
 */
package com.cyrero.movebond.data.datasource;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.Observable;

public interface IHealthDataSource extends IEntityDataSource<HealthInfoEntity> {

    Observable<NetStatus> uploadHeartInfo(HealthInfoEntity heartRateInfoEntity, @Nullable String... urlParam);

    /**
     * Unlike the two writes, this read takes only the entity and no trailing parameters.
     */
    Observable<HealthInfo>   getHeartInfo(HealthInfoEntity heartRateInfoEntity);

    Observable<NetStatus>   deleteHeartInfos(HealthInfoEntity healthInfoEntity, @Nullable String... urlParam);
}
