/*
 * Disk data source for timelines, built on a TimeLineEntity cache, whose one ITimeLineDataSource
 * call throws UnsupportedOperationException.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ITimeLineDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.Observable;

public class DiskTimeLineDataSource extends DiskEntityDataSource<TimeLineEntity> implements ITimeLineDataSource {

    public DiskTimeLineDataSource(IEntityCache<TimeLineEntity> cache) {
        super(cache);
    }

    /**
     * Throws as soon as it is called, before any Observable exists, so subscriber error handling
     * never sees it.
     */
    @Override
    public Observable<TimeLine> getDeviceTimeLine(TimeLineEntity entity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
