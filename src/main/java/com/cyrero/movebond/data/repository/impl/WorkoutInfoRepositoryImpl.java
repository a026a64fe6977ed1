/*
 * Fetches workout info by casting the createCloudDataStore result for the caller's entity to
 * IWorkoutDataSource and running the request with subscription on RxJava's IO scheduler.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IWorkoutDataSource;
import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.repository.IWorkoutInfoRepository;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

public class WorkoutInfoRepositoryImpl extends DataRepositoryImpl<WorkoutEntity> implements IWorkoutInfoRepository {


    public WorkoutInfoRepositoryImpl(Context appContext) {
        super(appContext);

    }

    @Override
    public Observable<WorkoutInfo> getWorkoutinfo(WorkoutEntity actInfoEntity) {
        IWorkoutDataSource dataStore = (IWorkoutDataSource)this.dataStoreFactory.createCloudDataStore(actInfoEntity);
        // Each call asks the factory again; this class keeps no store of its own between calls.
        return dataStore.getWorkoutinfo(actInfoEntity).subscribeOn(Schedulers.io());

    }
}
