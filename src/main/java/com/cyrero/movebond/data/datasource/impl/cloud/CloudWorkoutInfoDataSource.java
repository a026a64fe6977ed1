/*
 * Cloud data source for workout data. It builds on CloudEntityDataSource with the given api and
 * cache, and answers getWorkoutinfo by delegating to the IWorkoutInfoApi stored in mApi.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IWorkoutDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.net.IWorkoutInfoApi;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;

import rx.Observable;

public class CloudWorkoutInfoDataSource extends CloudEntityDataSource<WorkoutEntity> implements IWorkoutDataSource {
    private final IWorkoutInfoApi mApi;

    public CloudWorkoutInfoDataSource(IWorkoutInfoApi api, IEntityCache<WorkoutEntity> tCache) {
        super(api, tCache);
        mApi = api;
    }

    /**
     * A direct pass-through to mApi. It does no caching or mapping, so the WorkoutInfo stream and
     * any error come straight from the api call.
     */
    @Override
    public Observable<WorkoutInfo> getWorkoutinfo(WorkoutEntity params) {
        return mApi.getWorkoutinfo(params);
    }
}
