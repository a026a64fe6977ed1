/*
 * Cloud data source for timeline entities. It extends CloudEntityDataSource with the api and
 * cache, and adds getDeviceTimeLine, which hands the request straight to the ITimeLineApi kept in
 * mApi.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ITimeLineDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.net.ITimeLineApi;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.Observable;

public class CloudTimeLineDataSource extends CloudEntityDataSource<TimeLineEntity> implements ITimeLineDataSource {
    private final ITimeLineApi mApi;

    public CloudTimeLineDataSource(ITimeLineApi api, IEntityCache<TimeLineEntity> tCache) {
        super(api, tCache);
        mApi = api;
    }

    /**
     * Returns the api's Observable unchanged. Nothing is read from or written to the cache here,
     * so the caller gets exactly what ITimeLineApi emits, including its errors.
     */
    @Override
    public Observable<TimeLine> getDeviceTimeLine(TimeLineEntity params) {
        return mApi.getDeviceTimeLine(params);
    }
}
