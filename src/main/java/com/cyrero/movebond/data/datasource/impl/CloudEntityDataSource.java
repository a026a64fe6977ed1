/*
 * Implements the generic entity data-source contract by passing each call, with the same
 * arguments, to an IRestApi. Only the single-entity read touches the entity cache: each non-null
 * value it emits is handed to tEntityCache.put with the request entity and the result class before
 * subscribers receive it. List reads, writes and deletes go straight to the API and leave the
 * cache alone, so the returned Observables carry the API's own errors and threading.
 */
package com.cyrero.movebond.data.datasource.impl;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IEntityDataSource;
import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.net.IRestApi;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * {@link IEntityDataSource} implementation based on connections to the api (Cloud).
 */
public class CloudEntityDataSource<T extends BaseEntity> implements IEntityDataSource<T> {

    /**
     * Only getEntityByIdT writes to it; it is protected so subclasses can reach the same cache.
     */
    protected final IEntityCache<T> tEntityCache;
    /**
     * Package-private; every network call in this class goes through it.
     */
    final IRestApi<T> restApi;

    public CloudEntityDataSource(IRestApi<T> restApi, IEntityCache<T> entityCache) {
        this.restApi = restApi;
        this.tEntityCache = entityCache;
    }


    @Override

    public <M> Observable<List<M>> getEntityList(T t, Type rClass, Class<M> mClass, @Nullable String... urlParam) {

        // List results bypass the cache, unlike the single-entity read below.
        return this.restApi.findAllT(t, rClass, mClass, urlParam);
    }

    @Override
    public <E extends BaseListEntity<T>, M> Observable<List<M>> getWrapListEntity(T t, Class<E> eClass, Class<M> mClass, @Nullable String... urlParam) {
        return this.restApi.findWrapAllT(t, eClass, mClass, urlParam);
    }

    @Override
    public <M> Observable<M> getEntityByIdT(T t, Class<T> rClass, Class<M> mClass, @Nullable String... urlParam) {

        // doOnNext runs the cache write for each emission before the value reaches downstream
        // subscribers, and only once something subscribes; the emitted value passes through
        // unchanged.
        return this.restApi.findTById(t, rClass, mClass, urlParam).doOnNext(new Action1<M>() {
            @Override
            public void call(M m) {
                // A null emission is still passed on but never written, so this path puts no null
                // values into the cache.
                if (m != null)
                    tEntityCache.put(t, m, mClass);
            }
        });
    }

    @Override
    public Observable<NetStatus> addEntity(T entity, Class<?> paramClass,@Nullable String... urlParam) {
        // The returned Observable is the API's own; writes do not update or invalidate any cached
        // entry.
        return this.restApi.addT(entity, paramClass, urlParam);
    }

    @Override
    public  Observable<NetStatus> addEntityList(T entity, Type paramType, Object o,  @Nullable String... urlParam){

        return this.restApi.addTList(entity, paramType, o, urlParam);
    }
    @Override
    public Observable<NetStatus> updateEntity(T t, Class<?> paramClass,@Nullable String... urlParam) {
        return this.restApi.updateT(t, paramClass, urlParam);
    }

    @Override
    public Observable<NetStatus> updateTByPatch(T t, Class<?> paramClass,@Nullable String... urlParam) {
        return this.restApi.updateTByPatch(t, paramClass, urlParam);
    }


    @Override
    public Observable<NetStatus> updateEntityList(T t, Type paramType, Object o, @Nullable String... urlParam) {
        return this.restApi.updateTList(t, paramType, o, urlParam);
    }

    @Override
    public Observable<NetStatus> deleteBodyEntity(T t, Type paramType, Object o, @Nullable String... urlParam) {
        return this.restApi.deleteBodyT(t,paramType,o, urlParam);
    }

    @Override
    public Observable<NetStatus> deleteEntity(T t,@Nullable String... urlParam) {
        return this.restApi.deleteT(t,urlParam);
    }

    @Override
    public Observable<NetStatus> deleteEntityList(T t,@Nullable String... urlParam) {
        return this.restApi.deleteTList(t,urlParam);
    }
}
