/*
 * Implements the generic entity data-source contract on top of an IEntityCache alone, with no
 * network access. Only the single-entity read is supported, answering from the cache with the
 * request entity and result class. Every other method throws UnsupportedOperationException when
 * called, so callers must send list reads and all writes to another implementation, such as the
 * cloud source.
 */
package com.cyrero.movebond.data.datasource.impl;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IEntityDataSource;
import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;

/**
 * {@link IEntityDataSource} implementation based on the local entity cache.
 */
public class DiskEntityDataSource<T extends BaseEntity> implements IEntityDataSource<T> {

    /**
     * The only state; nothing in this class writes to it, so entries must come from other code
     * that calls put on the same cache.
     */
    protected final IEntityCache<T> tEntityCache;

    public DiskEntityDataSource(IEntityCache<T> entityCache){
        this.tEntityCache = entityCache;

    }


    @Override
    public <M> Observable<List<M>> getEntityList(T t, Type rClass, Class<M> mClass, @Nullable String... urlParam) {
        // The exception is thrown synchronously at call time, before any Observable exists, so an
        // onError handler in the subscriber chain never sees it.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public <E extends BaseListEntity<T>, M> Observable<List<M>> getWrapListEntity(T mEntity, Class<E> eClass, Class<M> mClass, @Nullable String... urlParam) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public <M> Observable<M> getEntityByIdT(T t, Class<T> rClass, Class<M> mClass, @Nullable String... urlParam) {
        // rClass and urlParam are ignored; what is emitted when nothing is cached for this entity
        // and class depends on the IEntityCache implementation.
        return tEntityCache.get(t, mClass);
    }

    @Override
    public Observable<NetStatus> addEntity(T entity, Class<?> paramClass, @Nullable String... urlParam) {
        // Writes are rejected just like list reads, which is why this source can never fill its
        // own cache.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> addEntityList(T entity, Type paramType, Object paramObject, @Nullable String... urlParam) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> updateEntity(T t, Class <?> paramClass, @Nullable  String... urlParam) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> updateTByPatch(T mEntity, Class<?> paramClass, @Nullable String... urlParam) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }


    @Override
    public Observable<NetStatus> updateEntityList(T mEntity, Type paramType, Object parmaObject, @Nullable String... urlParam) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> deleteBodyEntity(T mEntity, Type paramType, Object paramObject, @Nullable String... urlParam) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> deleteEntity(T mEntity, @Nullable String... urlParam) {
        // Deletes throw as well, so removing a cached entry has to go through the IEntityCache
        // directly.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> deleteEntityList(T mEntity, @Nullable String... urlParam) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
