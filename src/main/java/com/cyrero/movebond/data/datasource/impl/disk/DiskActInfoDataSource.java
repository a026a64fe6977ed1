/*
 * Disk data source for ActInfoEntity that only passes its cache to DiskEntityDataSource. Its
 * single interface method, getDashboardData, is not served from disk.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IActDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import rx.Observable;

public class DiskActInfoDataSource extends DiskEntityDataSource<ActInfoEntity> implements IActDataSource {
    public DiskActInfoDataSource(IEntityCache<ActInfoEntity> tCache) {
        super(tCache);
    }

    /**
     * This throws UnsupportedOperationException as soon as it is called, not inside the returned
     * Observable, so subscribers never see this failure through onError.
     */
    @Override
    public Observable<ActInfo> getDashboardData(ActInfoEntity params) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
