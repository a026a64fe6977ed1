/*
 * Reads and updates the cached CurrentUid record through whichever store the factory's create
 * returns. Both calls pass the caller's entity to the factory and to the data source, and neither
 * applies a scheduler.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.ICurrentUidDataSource;
import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.repository.ICurrentUidRepository;
import com.cyrero.movebond.data.uiEntity.CurrentUid;

import rx.Observable;

public class CurrentUidRepositoryImpl extends DataRepositoryImpl<CurrentUidEntity> implements ICurrentUidRepository {
    public CurrentUidRepositoryImpl(Context appContext) {
        super(appContext);
    }

    @Override
    public Observable<CurrentUid> getCurrentUidByCache(CurrentUidEntity currentUidEntity) {
        // The same entity both selects the store and identifies the record to read.
        ICurrentUidDataSource dataStore = (ICurrentUidDataSource) dataStoreFactory.create(currentUidEntity);
        return dataStore.getCurrentUidByCache(currentUidEntity);
    }

    @Override
    public Observable<NetStatus> updateCurrentUidByCache(CurrentUidEntity currentUidEntity) {
        ICurrentUidDataSource dataStore = (ICurrentUidDataSource) dataStoreFactory.create(currentUidEntity);
        return dataStore.updateCurrentUidByCache(currentUidEntity);
    }
}
