/*
 * Disk data source for HealthInfoEntity that passes its cache to DiskEntityDataSource. Its three
 * IHealthDataSource methods (delete, upload and read of heart info) are not served from disk. Each
 * one throws when called.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IHealthDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.Observable;

public class DiskHealthInfoDataSource extends DiskEntityDataSource<HealthInfoEntity> implements IHealthDataSource {
    public DiskHealthInfoDataSource(IEntityCache<HealthInfoEntity> tCache) {
        super(tCache);
    }

    /**
     * This throws whatever param contains, including null or an empty array, and the exception
     * escapes the call itself rather than arriving through onError.
     */
    @Override
    public Observable<NetStatus> deleteHeartInfos(HealthInfoEntity healthInfoEntity, @Nullable String... param) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> uploadHeartInfo(HealthInfoEntity healthInfoEntity, @Nullable String... param) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    /**
     * The read path is not available here either, so heart info cannot be fetched from this
     * source. The method throws synchronously like the two above.
     */
    @Override
    public Observable<HealthInfo> getHeartInfo(HealthInfoEntity healthInfoEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

}
