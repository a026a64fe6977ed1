/*
 * Extends the generic data-source contract for HealthSummaryInfoEntity with a summary read that
 * emits a UI-layer HealthSummaryInfo and a delete that emits a NetStatus.
 */
package com.cyrero.movebond.data.datasource;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.Observable;

public interface IHealthSummaryDataSource extends IEntityDataSource<HealthSummaryInfoEntity> {

    Observable<HealthSummaryInfo> getHealthSummary(HealthSummaryInfoEntity healthSummaryInfoEntity);

    /**
     * Only the delete accepts trailing Nullable string parameters; the read takes the entity
     * alone.
     */
    Observable<NetStatus> deleteHealthSummaryInfos(HealthSummaryInfoEntity healthSummaryInfoEntity, @Nullable String... urlParam);
}
