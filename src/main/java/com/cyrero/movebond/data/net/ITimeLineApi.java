/*
 * Binds the generic REST calls to TimeLineEntity and adds one fetch that emits a TimeLine.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.Observable;

public interface ITimeLineApi extends IRestApi<TimeLineEntity> {
    /**
     * 获取设备数据
     */
    Observable<TimeLine> getDeviceTimeLine(TimeLineEntity entity);

}
