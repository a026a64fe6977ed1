/*
 * Fetches original sport data by casting the store from the factory's createCloudDataStore, built
 * from the caller's entity, to IOriginalDataSouce and running the request with subscription on
 * RxJava's IO scheduler.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IOriginalDataSouce;
import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.repository.IOriginalDataInfoRepository;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

public class OriginalDataInfoRepositoryImpl extends DataRepositoryImpl<OriginalDataInfoEntity> implements IOriginalDataInfoRepository {


    public OriginalDataInfoRepositoryImpl(Context appContext) {
        super(appContext);

    }

    @Override
    public Observable<OriginalDataInfo> getOriginalSportData(OriginalDataInfoEntity actInfoEntity) {
        // A store that does not implement IOriginalDataSouce fails this cast with
        // ClassCastException before any request is made.
        IOriginalDataSouce dataStore = (IOriginalDataSouce) this.dataStoreFactory.createCloudDataStore(actInfoEntity);
        return dataStore.getOriginalSportData(actInfoEntity).subscribeOn(Schedulers.io());
    }
}
