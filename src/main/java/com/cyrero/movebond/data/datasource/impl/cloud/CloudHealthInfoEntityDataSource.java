/*
 * Deletes, uploads and reads heart data through the health API, forwarding each entity and
 * optional mids varargs unchanged. The delete and upload calls return a NetStatus, while the read
 * returns a HealthInfo. Nothing is written to the entity cache, so each call's Observable is
 * exactly the API's.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IHealthDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.net.IHealthApi;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.Observable;

public class CloudHealthInfoEntityDataSource extends CloudEntityDataSource<HealthInfoEntity> implements IHealthDataSource {

    /**
     * This is held with its IHealthApi type because the heart-data calls are not on the generic
     * constructor parameter.
     */
    private IHealthApi iHealthApi;

    public CloudHealthInfoEntityDataSource(IHealthApi api, IEntityCache<HealthInfoEntity> tCache) {
        super(api, tCache);
        iHealthApi = api;
    }

    @Override
    public Observable<NetStatus> deleteHeartInfos(HealthInfoEntity healthInfoEntity, @Nullable String... mids) {
        // The mids array may be empty or null and is passed through without checks.
        return iHealthApi.deleteHeartInfos(healthInfoEntity, mids);
    }

    @Override
    public Observable<NetStatus> uploadHeartInfo(HealthInfoEntity healthInfoEntity, @Nullable String... mids) {
        return iHealthApi.uploadHeartInfo(healthInfoEntity, mids);
    }

    @Override
    public Observable<HealthInfo> getHeartInfo(HealthInfoEntity healthInfoEntity) {
        // Unlike the other two calls, this takes no mids and returns data rather than a status.
        return iHealthApi.getHeartInfo(healthInfoEntity);
    }
}
