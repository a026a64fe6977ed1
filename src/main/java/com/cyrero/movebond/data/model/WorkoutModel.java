/*
 * Workout records for the current device are fetched, added and deleted through one shared
 * instance wrapping a workout repository, created by initModel and returned by getInstance. Each
 * method returns at once on a null WorkoutInfo. Otherwise it builds a WorkoutEntity via
 * NetUtil.copyPriperties and subscribes the caller's subscriber to the repository observable.
 * Repository work runs on the Rx IO scheduler and callbacks arrive on the Android main thread. The
 * device id always comes from DeviceModel's current device.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IWorkoutInfoRepository;
import com.cyrero.movebond.data.repository.impl.WorkoutInfoRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WorkoutModel extends BaseModel {
    IWorkoutInfoRepository repository;
    private static WorkoutModel dataModel;

    /**
     * Throws UnsupportedOperationException until initModel has run.
     */
    public static WorkoutModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the BadgeModel initialization");
        }
        return dataModel;
    }

    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new WorkoutModel(context);
        }
    }

    private WorkoutModel(Context context) {
        this.repository = new WorkoutInfoRepositoryImpl(context);
    }

    public void getWorkoutinfo(WorkoutInfo workoutInfo, DefaultSubscriber<WorkoutInfo> subscriber) {
        if (workoutInfo != null) {
            // Overwrites the caller's WorkoutInfo device id with the current device's before
            // copying, so the change is visible to the caller.
            workoutInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
            WorkoutEntity workoutEnitity = new WorkoutEntity();
            NetUtil.copyPriperties(workoutInfo, workoutEnitity);
            repository.getWorkoutinfo(workoutEnitity).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void updateWorkoutData(WorkoutInfo workoutInfo, DefaultSubscriber<NetStatus> subscriber) {
        if (workoutInfo != null) {
            // Stamps the caller's object, then reads DeviceModel again to pass the same id as
            // addT's key.
            workoutInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
            WorkoutEntity actInfoEntity = new WorkoutEntity();
            NetUtil.copyPriperties(workoutInfo, actInfoEntity);
            repository.addT(actInfoEntity, WorkoutEntity.class, DeviceModel.getInstance().getCurrDevice().getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void deleteWorkoutInfo(WorkoutInfo workoutInfo, DefaultSubscriber<NetStatus> subscriber) {
        if (workoutInfo != null) {
            WorkoutEntity workoutEntity = new WorkoutEntity();
            NetUtil.copyPriperties(workoutInfo, workoutEntity);
            // Set after copying, so the current device id wins over the copied one without
            // touching the caller's WorkoutInfo. The entity is passed as both record and body.
            workoutEntity.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
            repository.deleteBodyT(workoutEntity, WorkoutEntity.class, workoutEntity,
                    DeviceModel.getInstance().getCurrDevice().getDevice_id()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

}
