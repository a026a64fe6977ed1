/*
 * Disk data source for sport data timestamps that adds nothing to DiskEntityDataSource beyond
 * implementing ISportDataTimeStampDataSource.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ISportDataTimeStampDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;

public class DiskSportDataTimeStampDataSource extends DiskEntityDataSource<SportDataTimeStampEntity>  implements ISportDataTimeStampDataSource {


    /**
     * The given cache is passed on to the parent unchanged.
     */
    public DiskSportDataTimeStampDataSource(IEntityCache<SportDataTimeStampEntity> cache) {
        super(cache);
    }
}
