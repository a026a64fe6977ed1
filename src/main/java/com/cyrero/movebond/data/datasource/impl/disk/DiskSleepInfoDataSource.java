/*
 * Disk data source for sleep information that passes its cache to DiskEntityDataSource and meets
 * ISleepDataSource only by throwing UnsupportedOperationException from both sleep calls.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ISleepDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.Observable;

public class DiskSleepInfoDataSource extends DiskEntityDataSource<SleepInfoEntity> implements ISleepDataSource {

    /**
     * The cache goes straight to the parent, and no state is kept here.
     */
    public DiskSleepInfoDataSource(IEntityCache<SleepInfoEntity> cache) {
        super(cache);
    }

    /**
     * The exception is thrown by the call itself, so it reaches the caller synchronously rather
     * than as an Observable error.
     */
    @Override
    public Observable<SleepInfo> getSleepData(SleepInfoEntity entity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> updateSleepAdjustInfo(SleepEntity entity, @Nullable String... uParams) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

}
