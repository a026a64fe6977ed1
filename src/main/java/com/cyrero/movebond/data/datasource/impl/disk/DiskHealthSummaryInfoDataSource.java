/*
 * Disk data source for HealthSummaryInfoEntity that passes its cache to DiskEntityDataSource. Both
 * of its IHealthSummaryDataSource methods, deleting summaries and reading one, throw
 * UnsupportedOperationException instead of returning an Observable.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IHealthSummaryDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.Observable;

public class DiskHealthSummaryInfoDataSource extends DiskEntityDataSource<HealthSummaryInfoEntity> implements IHealthSummaryDataSource {
    public DiskHealthSummaryInfoDataSource(IEntityCache<HealthSummaryInfoEntity> tCache) {
        super(tCache);
    }

    /**
     * This throws as soon as it is called, whatever param holds, so no Observable exists and
     * subscribers never see this error. getHealthSummary below behaves the same way.
     */
    @Override
    public Observable<NetStatus> deleteHealthSummaryInfos(HealthSummaryInfoEntity healthInfoEntity, @Nullable String... param) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<HealthSummaryInfo> getHealthSummary(HealthSummaryInfoEntity healthSummaryInfoEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

}
