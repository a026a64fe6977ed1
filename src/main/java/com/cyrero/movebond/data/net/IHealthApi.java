/*
 * Adds heart-data calls to the generic REST calls over HealthInfoEntity. Upload and both deletes
 * take the optional url varargs and report a NetStatus rather than a model. Only getHeartInfo
 * emits a HealthInfo.
 */
package com.cyrero.movebond.data.net;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.HealthInfo;

import rx.Observable;

/**
 * Single and multiple deletes take the same request type, so the method chosen, not the argument,
 * selects which one runs.
 */
public interface IHealthApi extends IRestApi<HealthInfoEntity> {

    /**
     * upload heart info
     */
    Observable<NetStatus> uploadHeartInfo(HealthInfoEntity heartInfoEntity,@Nullable String... url);

    /**
     * delete heart info
     */
    Observable<NetStatus> deleteHeartInfos(HealthInfoEntity heartInfoEntity,@Nullable String... url);

    /**
     * delete multiple heart info
     */
    Observable<NetStatus> deleteMulHeartInfos(HealthInfoEntity heartInfoEntity,@Nullable String... url);

    /**
     * get all device heart info
     */
    Observable<HealthInfo> getHeartInfo(HealthInfoEntity entity);
}
