/*
 * Fetches dashboard activity data by passing the ActInfoEntity straight to the activity-info API
 * and returning its Observable unchanged. No caching or mapping is added on the way.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IActDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.net.IActInfoApi;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import rx.Observable;

public class CloudActInfoDataSource extends CloudEntityDataSource<ActInfoEntity> implements IActDataSource {


    /**
     * This is the same object given to the base class, held with its IActInfoApi type so
     * getDashboardData can be called.
     */
    private final IActInfoApi mApi;

    public CloudActInfoDataSource(IActInfoApi api, IEntityCache<ActInfoEntity> tCache) {
        super(api, tCache);
        mApi = api;
    }

    @Override
    public Observable<ActInfo> getDashboardData(ActInfoEntity actInfoEntity) {
        return mApi.getDashboardData(actInfoEntity);
    }
}
