/*
 * Disk data source for FenceEntity. It declares only a constructor, so all behaviour comes from
 * DiskEntityDataSource working over the given IEntityCache.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IFenceDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.FenceEntity;

public class DiskFenceDataSource extends DiskEntityDataSource<FenceEntity> implements IFenceDataSource {
    public DiskFenceDataSource(IEntityCache<FenceEntity> tCache) {
        super(tCache);
    }
}
