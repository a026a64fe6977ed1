/*
 * Routes sending a CMS item and fetching message and notification lists to a CMS data source. The
 * Observable is returned as the source produces it, with no scheduler applied here, so threading
 * is left to the source or the caller.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.ICmsDataSource;
import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.repository.ICmsRepository;
import com.cyrero.movebond.data.uiEntity.Cms;

import java.util.List;

import rx.Observable;

public class CmsRepositoryImpl extends DataRepositoryImpl<CmsEntity> implements ICmsRepository {
    public CmsRepositoryImpl(Context appContext) {
        super(appContext);
    }

    @Override
    public Observable<Cms> sendCms(CmsEntity cmsEntity) {
        // A fresh CmsEntity is handed to the factory's create only to select a store. The caller's
        // cmsEntity goes to sendCms itself.
        ICmsDataSource dataStore = (ICmsDataSource) dataStoreFactory.create(new CmsEntity());
        return dataStore.sendCms(cmsEntity);
    }

    @Override
    public Observable<List<Cms>> getCmsListMessage(CmsListEntity cmsListEntity) {
        ICmsDataSource dataStore = (ICmsDataSource) dataStoreFactory.create(new CmsEntity());
        return dataStore.getCmsListMessage(cmsListEntity);
    }

    @Override
    public Observable<List<Cms>> getCmsListNotification(CmsListEntity cmsListEntity) {
        ICmsDataSource dataStore = (ICmsDataSource) dataStoreFactory.create(new CmsEntity());
        return dataStore.getCmsListNotification(cmsListEntity);
    }
}
