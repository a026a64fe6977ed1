/*
 * Disk data source for BadgeEntity. It declares nothing beyond its constructor, so every operation
 * comes from DiskEntityDataSource working over the supplied IEntityCache.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IBadgeDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.BadgeEntity;

public class DiskBadgeInfoDataSource extends DiskEntityDataSource<BadgeEntity> implements IBadgeDataSource {
    public DiskBadgeInfoDataSource(IEntityCache<BadgeEntity> tCache) {
        super(tCache);
    }
}
