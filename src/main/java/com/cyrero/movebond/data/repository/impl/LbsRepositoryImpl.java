/*
 * Serves device location sync and location history through one ILbsDataSource held for the
 * object's lifetime, with both methods delegating straight to it.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.ILbsDataSource;
import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.repository.ILbsRepository;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.List;

import rx.Observable;

public class LbsRepositoryImpl extends DataRepositoryImpl<LbsEntity> implements ILbsRepository {

    /**
     * Field initializers run after the DataRepositoryImpl constructor returns, so this relies on
     * dataStoreFactory being set by then; the store is picked once from an empty LbsEntity.
     */
    ILbsDataSource dataStore = (ILbsDataSource)this.dataStoreFactory.create(new LbsEntity());
    public LbsRepositoryImpl(Context appContext) {
        super(appContext);

    }

    @Override
    public Observable<Lbs> syncDeviceLocation(List<Device> deviceList) {
        return dataStore.syncDeviceLocation(deviceList);
    }

    @Override
    public Observable<Lbs> getHistoryLocation(LbsEntity lbsEntity) {
        return dataStore.getHistoryLocation(lbsEntity);

    }
}
