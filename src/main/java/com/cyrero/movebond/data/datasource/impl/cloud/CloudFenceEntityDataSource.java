/*
 * Links fence entities to a generic REST API and an entity cache. Because it declares nothing
 * further, every IFenceDataSource operation is inherited from CloudEntityDataSource.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IFenceDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.FenceEntity;
import com.cyrero.movebond.data.net.IRestApi;

public class CloudFenceEntityDataSource extends CloudEntityDataSource<FenceEntity> implements IFenceDataSource {

    public CloudFenceEntityDataSource(IRestApi<FenceEntity> api, IEntityCache<FenceEntity> tCache) {
        super(api, tCache);
    }
}
