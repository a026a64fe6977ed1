/*
 * Reads sleep data and updates sleep adjustment info through the sleep-info API, forwarding each
 * argument unchanged. The read takes a SleepInfoEntity and yields a SleepInfo. The update takes a
 * SleepEntity plus optional mids and yields a NetStatus. No reply is written to the entity cache.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ISleepDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.net.ISleepInfoApi;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.Observable;

public class CloudSleepInfoDataSource extends CloudEntityDataSource<SleepInfoEntity> implements ISleepDataSource {

    /**
     * This is held as ISleepInfoApi because the sleep calls are not on the generic constructor
     * parameter.
     */
    private final ISleepInfoApi mApi;

    public CloudSleepInfoDataSource(ISleepInfoApi api, IEntityCache<SleepInfoEntity> tCache) {
        super(api, tCache);
        mApi = api;
    }

    @Override
    public Observable<SleepInfo> getSleepData(SleepInfoEntity actInfoEntity) {
        return mApi.getSleepData(actInfoEntity);
    }

    @Override
    public Observable<NetStatus> updateSleepAdjustInfo(SleepEntity sleepEntity, @Nullable String... mids) {
        // The request is a SleepEntity rather than the SleepInfoEntity used for reading, and mids
        // may be empty or null.
        return mApi.updateSleepAdjustInfo(sleepEntity, mids);
    }
}
