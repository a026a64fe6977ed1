/*
 * Extends the generic TimeLineEntity repository with one call that emits a device TimeLine through
 * an Observable.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.Observable;

public interface ITimeLineRepository extends IDataRepository<TimeLineEntity> {
    Observable<TimeLine> getDeviceTimeLine(TimeLineEntity timeline);
}
