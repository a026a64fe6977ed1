/*
 * Reads sleep data and sends sleep adjustments through ISleepDataSource stores from the factory's
 * createCloudDataStore. Neither method sets a scheduler, so the returned Observables run wherever
 * the data source or subscriber puts them.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;
import android.support.annotation.Nullable;

import com.cyrero.movebond.data.datasource.ISleepDataSource;
import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.repository.ISleepInfoRepository;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.Observable;

public class SleepInfoRepositoryImpl extends DataRepositoryImpl<SleepInfoEntity> implements ISleepInfoRepository {


    public SleepInfoRepositoryImpl(Context appContext) {
        super(appContext);
    }

    @Override
    public Observable<SleepInfo> getSleepData(SleepInfoEntity actInfoEntity) {
        // The store is chosen from the caller's entity, so its contents can affect which store
        // serves the read.
        ISleepDataSource dataStore = (ISleepDataSource) this.dataStoreFactory.createCloudDataStore(actInfoEntity);
        return dataStore.getSleepData(actInfoEntity);

    }

    @Override
    public Observable<NetStatus> updateSleepAdjustInfo(SleepEntity sleepEntity, @Nullable String... urlParam) {
        // The update takes a SleepEntity, not a SleepInfoEntity, so the store is chosen from an
        // empty SleepInfoEntity; urlParam is forwarded unchanged and may be null.
        ISleepDataSource dataStore = (ISleepDataSource) this.dataStoreFactory.createCloudDataStore(new SleepInfoEntity());
        return dataStore.updateSleepAdjustInfo(sleepEntity, urlParam);
    }
}
