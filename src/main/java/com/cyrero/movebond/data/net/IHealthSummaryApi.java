/*
 * Adds two calls to the generic REST calls over HealthSummaryInfoEntity. One is a delete that
 * takes the optional url varargs and reports a NetStatus. The other is a fetch that emits a
 * HealthSummaryInfo.
 */
package com.cyrero.movebond.data.net;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;

import rx.Observable;

public interface IHealthSummaryApi extends IRestApi<HealthSummaryInfoEntity> {
    /**
     * delete health summary info
     */
    Observable<NetStatus> deleteHealthSummaryInfos(HealthSummaryInfoEntity heartInfoEntity,@Nullable String... url);

    /**
     * get health summary
     */
    Observable<HealthSummaryInfo> getHealthSummary(HealthSummaryInfoEntity entity);
}
