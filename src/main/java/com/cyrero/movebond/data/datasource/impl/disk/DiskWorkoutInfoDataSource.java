/*
 * Disk data source for workout information over a WorkoutEntity cache, whose getWorkoutinfo call
 * always throws UnsupportedOperationException.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IWorkoutDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;

import rx.Observable;

public class DiskWorkoutInfoDataSource extends DiskEntityDataSource<WorkoutEntity> implements IWorkoutDataSource {

    public DiskWorkoutInfoDataSource(IEntityCache<WorkoutEntity> cache) {
        super(cache);
    }

    /**
     * The throw happens at call time, so callers get no Observable to subscribe to.
     */
    @Override
    public Observable<WorkoutInfo> getWorkoutinfo(WorkoutEntity entity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

}
