/*
 * Fetches a device timeline by building a store with createCloudDataStore from the caller's
 * entity, casting it to ITimeLineDataSource and subscribing on RxJava's IO scheduler.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.ITimeLineDataSource;
import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.repository.ITimeLineRepository;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.Observable;
import rx.schedulers.Schedulers;

public class TimeLineRepositoryImpl extends DataRepositoryImpl<TimeLineEntity> implements ITimeLineRepository {


    public TimeLineRepositoryImpl(Context appContext) {
        super(appContext);
    }

    @Override
    public Observable<TimeLine> getDeviceTimeLine(TimeLineEntity timeLineEntity) {
        ITimeLineDataSource dataStore = (ITimeLineDataSource) this.dataStoreFactory.createCloudDataStore(timeLineEntity);
        // Because of subscribeOn, the request starts on an IO thread even when subscribed from the
        // main thread.
        return dataStore.getDeviceTimeLine(timeLineEntity).subscribeOn(Schedulers.io());
    }
}
