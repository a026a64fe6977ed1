/*
 * Disk data source for CmsEntity that hands its cache to DiskEntityDataSource. None of its three
 * ICmsDataSource methods (sendCms, getCmsListMessage and getCmsListNotification) is served from
 * disk.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ICmsDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.uiEntity.Cms;

import java.util.List;

import rx.Observable;

public class DiskCmsDataSource extends DiskEntityDataSource<CmsEntity> implements ICmsDataSource {
    public DiskCmsDataSource(IEntityCache<CmsEntity> tCache) {
        super(tCache);
    }

    /**
     * This throws synchronously when invoked, before any Observable is built. getCmsListMessage
     * and getCmsListNotification below do the same, so the exception reaches the caller directly
     * rather than through a subscriber.
     */
    @Override
    public Observable<Cms> sendCms(CmsEntity cmsEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<List<Cms>> getCmsListMessage(CmsListEntity cmsEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<List<Cms>> getCmsListNotification(CmsListEntity cmsEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
