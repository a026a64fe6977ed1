/*
 * Extends the generic SleepInfoEntity repository with a sleep-data read that emits SleepInfo and
 * an adjustment update that emits a NetStatus.
 */
package com.cyrero.movebond.data.repository;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.Observable;

public interface ISleepInfoRepository extends IDataRepository<SleepInfoEntity> {
    Observable<SleepInfo> getSleepData(SleepInfoEntity sleepinfos);

    Observable<NetStatus> updateSleepAdjustInfo(SleepEntity sleepinfos,@Nullable String... params);
}
