/*
 * Disk data source for location data. History reads go through the inherited getEntityByIdT with
 * the LbsEntity and Lbs class pair, while syncing device locations is refused.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ILbsDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.List;

import rx.Observable;

public class DiskLbsDataSource extends DiskEntityDataSource<LbsEntity> implements ILbsDataSource {
    public DiskLbsDataSource(IEntityCache<LbsEntity> tCache) {
        super(tCache);
    }

    /**
     * Delegates to the superclass lookup with the caller's entity plus the entity and UI classes.
     * Whether the result is a cached Lbs or an error is decided there.
     */
    @Override
    public Observable<Lbs> getHistoryLocation(LbsEntity lbsEntity) {
        return getEntityByIdT(lbsEntity,LbsEntity.class,Lbs.class);
    }

    /**
     * This throws synchronously for any list, including an empty or null one, and uses its own
     * message rather than the one shared by the other disk sources.
     */
    @Override
    public Observable<Lbs> syncDeviceLocation(List<Device> devices) {
        throw new UnsupportedOperationException("syncDeviceLocation: not available from Disk !");
    }
}
