/*
 * Disk data source for OriginalDataInfoEntity that hands its cache to DiskEntityDataSource. Its
 * single interface method, getOriginalSportData, is not served from disk.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IOriginalDataSouce;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;

import rx.Observable;

public class DiskOriginalDataInfoDataSource extends DiskEntityDataSource<OriginalDataInfoEntity> implements IOriginalDataSouce {

    public DiskOriginalDataInfoDataSource(IEntityCache<OriginalDataInfoEntity> tCache) {
        super(tCache);
    }

    /**
     * This throws UnsupportedOperationException at call time, before any Observable is created, so
     * the failure never travels through a subscriber's onError.
     */
    @Override
    public Observable<OriginalDataInfo> getOriginalSportData(OriginalDataInfoEntity actInfoEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
