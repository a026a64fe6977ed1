/*
 * Disk data source for AgendaEntity. It declares no methods of its own, so all behaviour comes
 * from DiskEntityDataSource and the IEntityCache handed to the constructor.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IAgendaDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.AgendaEntity;

public class DiskAgendaDataSource extends DiskEntityDataSource<AgendaEntity> implements IAgendaDataSource {
    public DiskAgendaDataSource(IEntityCache<AgendaEntity> tCache) {
        super(tCache);
    }
}
