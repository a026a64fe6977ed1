/*
 * Cloud data source for SportDataTimeStampEntity records. It declares no operations of its own, so
 * all behaviour comes from CloudEntityDataSource, which receives the same api and cache that the
 * constructor is given.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ISportDataTimeStampDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;
import com.cyrero.movebond.data.net.ISportDataTimeStampApi;

public class CloudSportDataTimeStampEnityDataSource extends CloudEntityDataSource<SportDataTimeStampEntity> implements ISportDataTimeStampDataSource {
    /**
     * A typed reference to the api object; the superclass constructor receives the same instance.
     */
    private final ISportDataTimeStampApi mApi;

    public CloudSportDataTimeStampEnityDataSource(ISportDataTimeStampApi api, IEntityCache<SportDataTimeStampEntity> tCache) {
        super(api, tCache);
        mApi = api;
    }
}
