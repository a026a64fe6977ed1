/*
 * Generic base repository for entity types. It holds the EntityDataStoreFactory that every
 * subclass uses to obtain data stores, and it offers list, single, add, update and delete
 * operations that forward to the store's matching methods. Every operation except getT always asks
 * the factory for the cloud store. getT first checks connectivity through
 * isThereInternetConnection and falls back to the factory's create when offline. Optional urlParam
 * values are passed through unchanged.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.cyrero.movebond.data.datasource.EntityDataStoreFactory;
import com.cyrero.movebond.data.datasource.IEntityDataSource;
import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.repository.IDataRepository;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;

public class DataRepositoryImpl<T extends BaseEntity> implements IDataRepository<T> {


    /**
     * Protected so that subclasses can create their own typed stores. It can be replaced after
     * construction through setAccountDataStoreFactory.
     */
    protected EntityDataStoreFactory<T> dataStoreFactory;

    private Context context;


    /**
     * The factory is built from the same context, so a repository is usable as soon as it is
     * constructed.
     */
    public DataRepositoryImpl(Context appContext) {
        this.context = appContext;
        dataStoreFactory = new EntityDataStoreFactory<T>(appContext);
    }

    /**
     * Replaces the factory for this repository only. Later calls use the new factory, and stores
     * already created are unaffected.
     */
    public void setAccountDataStoreFactory(EntityDataStoreFactory<T> dataStoreFactoryT) {
        dataStoreFactory = dataStoreFactoryT;
    }

    /**
     * Used by getT here and by the account repository's getAccessToken to choose between the cloud
     * store and the factory's create.
     */
    public boolean isThereInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which yields false. A
        // network that is still connecting already counts as connected.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }


    @Override
    public <M> Observable<List<M>> getListT(T t, Type type, Class<M> mClass, @Nullable String... urlParam) {
        // The Type argument describes the list shape for the data source, and mClass is the
        // element type the caller wants back.
        IEntityDataSource<T> dataStore = dataStoreFactory.createCloudDataStore(t);
        return dataStore.getEntityList(t, type, mClass, urlParam);
    }

    @Override
    public <E extends BaseListEntity<T>, M> Observable<List<M>> getWrapListT(T t, Class<E> eClass, Class<M> mClass, @Nullable String... urlParam) {
        IEntityDataSource<T> dataStore = dataStoreFactory.createCloudDataStore(t);
        return dataStore.getWrapListEntity(t, eClass, mClass, urlParam);
    }


    @Override
    public <M> Observable<M> getT(T t, Class<T> tClass, Class<M> mClass, @Nullable String... urlParam) {
        // The only generic read that checks connectivity; the write operations below always use
        // the cloud store.
        if (isThereInternetConnection()) {
            IEntityDataSource<T> dataStore = dataStoreFactory.createCloudDataStore(t);
            return dataStore.getEntityByIdT(t, tClass, mClass, urlParam);
        } else {
            // Offline, the same getEntityByIdT call goes to whatever store the factory's create
            // returns for t.
            IEntityDataSource<T> dataStore = dataStoreFactory.create(t);
            return dataStore.getEntityByIdT(t, tClass, mClass, urlParam);
        }
    }

    @Override
    public Observable<NetStatus> addT(T t, Class<?> paramClass, @Nullable String... urlParam) {
        // paramClass tells the data source which class to use for the request body built from t.
        IEntityDataSource<T> dataStore = dataStoreFactory.createCloudDataStore(t);
        return dataStore.addEntity(t, paramClass, urlParam);
    }

    @Override
    public Observable<NetStatus> addTList(T t, Type paramType, Object m, @Nullable String... urlParam) {
        IEntityDataSource<T> dataStore = dataStoreFactory.createCloudDataStore(t);
        return dataStore.addEntityList(t, paramType, m, urlParam);
    }

    @Override
    public Observable<NetStatus> updateT(T t, Class<?> paramClass, @Nullable String... urlParam) {
        IEntityDataSource<T> dataStore = dataStoreFactory.createCloudDataStore(t);
        return dataStore.updateEntity(t, paramClass, urlParam);
    }

    @Override
    public Observable<NetStatus> updateTByPatch(T t, Class<?> paramClass, @Nullable String... urlParam) {
        IEntityDataSource<T> dataStore = dataStoreFactory.createCloudDataStore(t);
        return dataStore.updateTByPatch(t, paramClass, urlParam);
    }

    @Override
    public Observable<NetStatus> updateTList(T t, Type paramType, Object m, @Nullable String... urlParam) {
        IEntityDataSource<T> dataStore = dataStoreFactory.createCloudDataStore(t);
        return dataStore.updateEntityList(t, paramType, m, urlParam);
    }

    @Override
    public Observable<NetStatus> deleteBodyT(T t, Type paramType, Object m, @Nullable String... urlParam) {
        IEntityDataSource<T> dataStore = dataStoreFactory.createCloudDataStore(t);
        return dataStore.deleteBodyEntity(t, paramType, m, urlParam);
    }

    @Override
    public Observable<NetStatus> deleteT(T t, @Nullable String... urlParam) {
        IEntityDataSource<T> dataStore = dataStoreFactory.createCloudDataStore(t);
        return dataStore.deleteEntity(t, urlParam);
    }

    @Override
    public Observable<NetStatus> deleteTList(T t, @Nullable String... urlParam) {
        IEntityDataSource<T> dataStore = dataStoreFactory.createCloudDataStore(t);
        return dataStore.deleteEntityList(t, urlParam);
    }
}
