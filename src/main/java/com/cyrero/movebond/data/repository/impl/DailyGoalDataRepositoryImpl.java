/*
 * Sends a daily goal to the cloud data store and returns the resulting DailyGoalInfo on RxJava's
 * IO scheduler.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IDailyGoalDataSource;
import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.repository.IDailyGoalDataRepository;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

public class DailyGoalDataRepositoryImpl extends DataRepositoryImpl<DailyGoalInfoEntity> implements IDailyGoalDataRepository {

    private Context mContext;

    public DailyGoalDataRepositoryImpl(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Observable<DailyGoalInfo> SetDailyGoal(DailyGoalInfoEntity dalilyGoalInfoEnity) {
        IDailyGoalDataSource dataStore = (IDailyGoalDataSource) dataStoreFactory.createCloudDataStore(dalilyGoalInfoEnity);
        // Only the cloud store is used, so the call depends on the network. Subscription work is
        // moved to the IO scheduler.
        return dataStore.SetDailyGoal(dalilyGoalInfoEnity).subscribeOn(Schedulers.io());
    }
}
