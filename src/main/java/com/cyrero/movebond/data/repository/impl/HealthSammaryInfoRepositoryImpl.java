/*
 * Serves health summary records: delete and get cast a factory-built store to
 * IHealthSummaryDataSource and delegate to it, while upload goes through the inherited addT
 * helper. Only the get result is moved onto RxJava's IO scheduler; the other two return what their
 * callee returns.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;
import android.support.annotation.Nullable;

import com.cyrero.movebond.data.datasource.IHealthSummaryDataSource;
import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.repository.IHealthSammaryInfoDataRepository;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

public class HealthSammaryInfoRepositoryImpl extends DataRepositoryImpl<HealthSummaryInfoEntity> implements IHealthSammaryInfoDataRepository {


    public HealthSammaryInfoRepositoryImpl(Context appContext) {
        super(appContext);

    }

    @Override
    public Observable<NetStatus> deleteHealthSummaryInfos(HealthSummaryInfoEntity healthInfoEntity, @Nullable String... urlParam) {
        // The store is chosen from a fresh, empty entity rather than the argument, so which store
        // is used does not depend on the record being deleted; urlParam is forwarded as given,
        // null included.
        IHealthSummaryDataSource dataStore = (IHealthSummaryDataSource) this.dataStoreFactory.create(new HealthSummaryInfoEntity());
        return dataStore.deleteHealthSummaryInfos(healthInfoEntity, urlParam);
    }

    @Override
    public Observable<NetStatus> uploadHealthSummaryInfo(HealthSummaryInfoEntity healthInfoEntity,@Nullable String... urlParam) {
        // Hands the entity, its class and urlParam to the inherited addT rather than to a store
        // cast here.
        return addT(healthInfoEntity, HealthSummaryInfoEntity.class, urlParam);
    }

    @Override
    public Observable<HealthSummaryInfo> getHealthSummary(HealthSummaryInfoEntity healthSummaryInfoEntity) {
        // Unlike delete, the store here is chosen from the caller's own entity.
        IHealthSummaryDataSource dataStore = (IHealthSummaryDataSource)this.dataStoreFactory.create(healthSummaryInfoEntity);
        // subscribeOn makes the fetch start on the IO scheduler whatever thread subscribes.
        return dataStore.getHealthSummary(healthSummaryInfoEntity).subscribeOn(Schedulers.io());

    }
}
