/*
 * Disk data source for ContactEntity. It has only a constructor, so all behaviour is inherited
 * from DiskEntityDataSource working over the given IEntityCache.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IContactDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.ContactEntity;

public class DiskContactDataSource extends DiskEntityDataSource<ContactEntity> implements IContactDataSource {
    public DiskContactDataSource(IEntityCache<ContactEntity> tCache) {
        super(tCache);
    }
}
