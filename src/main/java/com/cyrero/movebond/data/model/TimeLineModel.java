/*
 * Device timeline records are fetched, added and deleted through one shared instance wrapping a
 * timeline repository, created by initModel and returned by getInstance. Each method returns at
 * once on a null TimeLine. Otherwise it builds a TimeLineEntity via NetUtil.copyPriperties and
 * ties it to the current device id from DeviceModel. It then subscribes the caller's subscriber
 * with repository work on the Rx IO scheduler and callbacks on the Android main thread. The
 * methods differ in where that device id lands: on the caller's object, on the entity, or only as
 * the repository key.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.ITimeLineRepository;
import com.cyrero.movebond.data.repository.impl.TimeLineRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.TimeLine;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimeLineModel extends BaseModel {
    ITimeLineRepository repository;
    private static TimeLineModel dataModel;

    /**
     * Throws UnsupportedOperationException until initModel has run.
     */
    public static TimeLineModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the BadgeModel initialization");
        }
        return dataModel;
    }

    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new TimeLineModel(context);
        }
    }

    private TimeLineModel(Context context) {
        this.repository = new TimeLineRepositoryImpl(context);
    }

    public void getDeviceTimeLine(TimeLine timeLine, DefaultSubscriber<TimeLine> subscriber) {
        if (timeLine != null) {
            // Sets the current device id on the caller's TimeLine before copying, so both the
            // query entity and the caller's object carry it.
            timeLine.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
            TimeLineEntity timeLineEntity = new TimeLineEntity();
            NetUtil.copyPriperties(timeLine, timeLineEntity);
            repository.getDeviceTimeLine(timeLineEntity).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void updateDeviceTimeLine(TimeLine timeLine, DefaultSubscriber<NetStatus> subscriber) {
        if (timeLine != null) {
            TimeLineEntity timeLineEntity = new TimeLineEntity();
            NetUtil.copyPriperties(timeLine, timeLineEntity);
            // Goes through addT keyed by the current device id. The entity's own device id stays
            // whatever the caller's TimeLine held.
            repository.addT(timeLineEntity, TimeLineEntity.class,
                    DeviceModel.getInstance().getCurrDevice().getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void deleteTimelineInfo(TimeLine timeLine, DefaultSubscriber<NetStatus> subscriber) {
        if (timeLine != null) {
            TimeLineEntity timeLineEntity = new TimeLineEntity();
            NetUtil.copyPriperties(timeLine, timeLineEntity);
            // Set after the copy, so the current device id overrides any id copied from the
            // caller's TimeLine without changing that TimeLine. The entity is then passed as both
            // record and body.
            timeLineEntity.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
            repository.deleteBodyT(timeLineEntity, TimeLineEntity.class, timeLineEntity,
                    DeviceModel.getInstance().getCurrDevice().getDevice_id()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }
}
