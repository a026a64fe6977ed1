/*
 * Extends the generic data-source contract for SleepInfoEntity with a read that emits a UI-layer
 * SleepInfo and an adjustment update that emits a NetStatus.
 */
package com.cyrero.movebond.data.datasource;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import rx.Observable;

public interface ISleepDataSource extends IEntityDataSource<SleepInfoEntity> {
    Observable<SleepInfo>   getSleepData(SleepInfoEntity sleepInfoEntity);

    /**
     * Unlike the read, this takes a SleepEntity, not the SleepInfoEntity that parameterizes the
     * interface.
     */
    Observable<NetStatus>   updateSleepAdjustInfo(SleepEntity sleepEntity, @Nullable String... urlParam);
}
