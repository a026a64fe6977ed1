/*
 * Disk data source for DailyGoalInfoEntity that passes its cache to DiskEntityDataSource. Its one
 * interface method, SetDailyGoal, is not available from disk.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IDailyGoalDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import rx.Observable;

public class DiskDalilyGoalDataSource extends DiskEntityDataSource<DailyGoalInfoEntity> implements IDailyGoalDataSource {
    public DiskDalilyGoalDataSource(IEntityCache<DailyGoalInfoEntity> tCache) {
        super(tCache);
    }

    /**
     * This throws UnsupportedOperationException directly when called, so no Observable is returned
     * and onError is never reached.
     */
    @Override
    public Observable<DailyGoalInfo> SetDailyGoal(DailyGoalInfoEntity dailyGoalInfoEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
