/*
 * Sends CMS messages and reads the message and notification lists, delegating each call to the CMS
 * API and returning its Observable unchanged. Unlike the account and location sources, nothing
 * here writes to the entity cache, so replies reach subscribers without a cache side effect.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ICmsDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.net.ICmsApi;
import com.cyrero.movebond.data.uiEntity.Cms;

import java.util.List;

import rx.Observable;

public class CloudCmsDataSource extends CloudEntityDataSource<CmsEntity> implements ICmsDataSource {

    /**
     * This is kept with its ICmsApi type because the send and list calls are not on the generic
     * constructor parameter passed to super.
     */
    private final ICmsApi mApi;

    public CloudCmsDataSource(ICmsApi api, IEntityCache<CmsEntity> tCache) {
        super(api, tCache);
        mApi = api;
    }

    @Override
    public Observable<Cms> sendCms(CmsEntity cmsEntity) {
        return mApi.sendCms(cmsEntity);
    }

    @Override
    public Observable<List<Cms>> getCmsListMessage(CmsListEntity cmsListEntity) {
        return mApi.getCmsListMessage(cmsListEntity);
    }

    /**
     * It takes the same CmsListEntity request as getCmsListMessage, and only the API method that
     * is called differs.
     */
    @Override
    public Observable<List<Cms>> getCmsListNotification(CmsListEntity cmsListEntity) {
        return mApi.getCmsListNotification(cmsListEntity);
    }
}
