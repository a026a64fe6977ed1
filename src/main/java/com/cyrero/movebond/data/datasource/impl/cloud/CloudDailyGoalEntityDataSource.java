/*
 * Sets a daily goal by passing the DailyGoalInfoEntity to the daily-goal API and returning the
 * resulting DailyGoalInfo Observable untouched. No caching is done.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IDailyGoalDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.net.IDailyGoalApi;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import rx.Observable;

public class CloudDailyGoalEntityDataSource extends CloudEntityDataSource<DailyGoalInfoEntity> implements IDailyGoalDataSource {

    /**
     * The same instance also goes to the base class, and it is stored typed as IDailyGoalApi for
     * SetDailyGoal.
     */
    private final IDailyGoalApi mApi;

    public CloudDailyGoalEntityDataSource(IDailyGoalApi api, IEntityCache<DailyGoalInfoEntity> tCache) {
        super(api, tCache);
        mApi = api;
    }

    @Override
    public Observable<DailyGoalInfo> SetDailyGoal(DailyGoalInfoEntity dalilyGoalInfoEnity) {
        // The reply is the updated DailyGoalInfo rather than a NetStatus.
        return mApi.SetDailyGoal(dalilyGoalInfoEnity);
    }
}
