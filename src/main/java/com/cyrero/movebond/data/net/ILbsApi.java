/*
 * Adds location calls over LbsEntity. The upload takes a list of Device models rather than an
 * entity. The history query takes an LbsEntity, and both calls emit an Lbs.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.List;

import rx.Observable;

public interface ILbsApi extends IRestApi<LbsEntity> {
   // 上传当前位置信息
   Observable<Lbs> syncDeviceLocation(List<Device> devices);

   // 获取特定时间段内的地理位置信息
   Observable<Lbs> getHistoryLocation(LbsEntity lbsEntity);
}
