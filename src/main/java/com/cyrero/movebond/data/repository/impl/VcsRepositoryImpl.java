/*
 * Sends a code request through an IVcsDataSource obtained from createCloudDataStore with the
 * caller's entity, forwarding the entity, the parameter class and urlParam unchanged.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;
import android.support.annotation.Nullable;

import com.cyrero.movebond.data.datasource.IVcsDataSource;
import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.repository.IVcsRepository;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.Observable;

public class VcsRepositoryImpl extends DataRepositoryImpl<VcsEntity> implements IVcsRepository {


    public VcsRepositoryImpl(Context appContext) {
        super(appContext);

    }

    @Override
    public Observable<Vcs> sendVcode(VcsEntity userEntity, Class<?> paramClass,@Nullable String... urlParam) {
        // No scheduler is set here, unlike the fetch repositories, so the caller decides the
        // subscribing thread.
        IVcsDataSource dataStore = (IVcsDataSource)this.dataStoreFactory.createCloudDataStore(userEntity);
        return dataStore.sendVcode(userEntity, paramClass, urlParam);

    }
}
