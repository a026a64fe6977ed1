/*
 * Fetches dashboard activity data from the cloud store and moves the subscription onto RxJava's IO
 * scheduler.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IActDataSource;
import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.repository.IActInfoRepository;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ActInfoRepositoryImpl extends DataRepositoryImpl<ActInfoEntity> implements IActInfoRepository {
    public ActInfoRepositoryImpl(Context appContext) {
        super(appContext);
    }

    @Override
    public Observable<ActInfo> getDashboardData(ActInfoEntity actInfoEntity) {
        // Always uses the cloud store; there is no offline fallback for dashboard data.
        IActDataSource dataStore = (IActDataSource) dataStoreFactory.createCloudDataStore(actInfoEntity);
        return dataStore.getDashboardData(actInfoEntity).subscribeOn(Schedulers.io());
    }
}
