/*
 * Deletes and reads health summary data through the health-summary API, passing each request
 * entity, plus optional mids for deletion, straight through. Deletion yields a NetStatus and the
 * read yields a HealthSummaryInfo. The entity cache inherited from CloudEntityDataSource is not
 * touched by either call.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IHealthSummaryDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.net.IHealthSummaryApi;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.Observable;

public class CloudHealthSammaryInfoEntityDataSource extends CloudEntityDataSource<HealthSummaryInfoEntity> implements IHealthSummaryDataSource {

    /**
     * The same instance is passed to super and kept here as IHealthSummaryApi. It is assigned
     * once, in the constructor.
     */
    private IHealthSummaryApi iHealthSummaryApi;

    public CloudHealthSammaryInfoEntityDataSource(IHealthSummaryApi api, IEntityCache<HealthSummaryInfoEntity> tCache) {
        super(api, tCache);
        iHealthSummaryApi = api;
    }

    @Override
    public Observable<NetStatus> deleteHealthSummaryInfos(HealthSummaryInfoEntity healthInfoEntity, @Nullable String... mids) {
        // The mids varargs arrive as an empty array when omitted, or as null when passed
        // explicitly, and are forwarded either way.
        return iHealthSummaryApi.deleteHealthSummaryInfos(healthInfoEntity, mids);
    }

    @Override
    public Observable<HealthSummaryInfo> getHealthSummary(HealthSummaryInfoEntity healthSummaryInfoEntity) {
        return iHealthSummaryApi.getHealthSummary(healthSummaryInfoEntity);
    }

}
