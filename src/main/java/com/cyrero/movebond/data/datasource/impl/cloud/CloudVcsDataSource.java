/*
 * Cloud data source for VcsEntity. It shares the api and cache with CloudEntityDataSource and adds
 * sendVcode, which forwards to the IVcsApi held in iVcsApi.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IVcsDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.net.IVcsApi;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.Observable;

public class CloudVcsDataSource extends CloudEntityDataSource<VcsEntity> implements IVcsDataSource {

    private IVcsApi iVcsApi;

    public CloudVcsDataSource(IVcsApi api, IEntityCache<VcsEntity> tCache) {
        super(api, tCache);
        iVcsApi = api;
    }

    /**
     * Passes vcsEntity, paramClass and the UrlParam varargs array through untouched. UrlParam may
     * be empty or null, and how that case is handled is left to the api.
     */
    @Override
    public Observable<Vcs> sendVcode(VcsEntity vcsEntity, Class<?> paramClass, @Nullable String... UrlParam) {
        return iVcsApi.sendVcode(vcsEntity,paramClass,UrlParam);
    }

}
