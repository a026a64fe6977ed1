/*
 * Serves heart records through IHealthDataSource. Delete and upload pick their store with the
 * factory's create method from a new, empty HealthInfoEntity, while getHeartInfo uses
 * createCloudDataStore with the caller's entity and moves subscription onto RxJava's IO scheduler.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;
import android.support.annotation.Nullable;

import com.cyrero.movebond.data.datasource.IHealthDataSource;
import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.repository.IHeartInfoDataRepository;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

public class HeartInfoRepositoryImpl extends DataRepositoryImpl<HealthInfoEntity> implements IHeartInfoDataRepository {


    public HeartInfoRepositoryImpl(Context appContext) {
        super(appContext);

    }

    @Override
    public Observable<NetStatus> deleteHeartInfos(HealthInfoEntity healthInfoEntity,  @Nullable String... urlParam) {
        // Store choice here ignores the argument; the given entity and urlParam go only to the
        // data source call.
        IHealthDataSource dataStore = (IHealthDataSource) this.dataStoreFactory.create(new HealthInfoEntity());
        return dataStore.deleteHeartInfos(healthInfoEntity, urlParam);
    }

    @Override
    public Observable<NetStatus> uploadHeartInfo(HealthInfoEntity healthInfoEntity, @Nullable String... urlParam) {
        IHealthDataSource dataStore = (IHealthDataSource) this.dataStoreFactory.create(new HealthInfoEntity());
        return dataStore.uploadHeartInfo(healthInfoEntity, urlParam);
    }

    @Override
    public Observable<HealthInfo> getHeartInfo(HealthInfoEntity healthInfoEntity) {
        // Unlike the two writes, this uses createCloudDataStore and passes the caller's entity to
        // it.
        IHealthDataSource dataStore = (IHealthDataSource)this.dataStoreFactory.createCloudDataStore(healthInfoEntity);
        return dataStore.getHeartInfo(healthInfoEntity).subscribeOn(Schedulers.io());

    }
}
