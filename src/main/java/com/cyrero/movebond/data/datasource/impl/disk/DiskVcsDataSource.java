/*
 * Disk data source for VcsEntity, built on the parent's cache, whose sendVcode call throws
 * UnsupportedOperationException.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IVcsDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.Observable;

public class DiskVcsDataSource extends DiskEntityDataSource<VcsEntity> implements IVcsDataSource {

    public DiskVcsDataSource(IEntityCache<VcsEntity> cache) {
        super(cache);
    }

    /**
     * Neither returnClass nor uParams is read, and the call throws directly instead of returning
     * an Observable that errors.
     */
    @Override
    public Observable<Vcs> sendVcode(VcsEntity entity, Class<?> returnClass, @Nullable String... uParams) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
