/*
 * Extends the generic DailyGoalInfoEntity repository with one call that sets a goal and emits the
 * resulting DailyGoalInfo.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import rx.Observable;

public interface IDailyGoalDataRepository extends IDataRepository<DailyGoalInfoEntity> {
    Observable<DailyGoalInfo> SetDailyGoal(DailyGoalInfoEntity goal);
}
