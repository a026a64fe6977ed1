/*
 * Pairs badge entities with a generic REST API and their entity cache. No methods are added, so
 * all IBadgeDataSource calls run through the inherited CloudEntityDataSource implementation.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IBadgeDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.net.IRestApi;

public class CloudBadgeEntityDataSource extends CloudEntityDataSource<BadgeEntity> implements IBadgeDataSource {

    public CloudBadgeEntityDataSource(IRestApi<BadgeEntity> api, IEntityCache<BadgeEntity> tCache) {
        super(api, tCache);
    }
}
