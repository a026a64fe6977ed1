/*
 * Fetches workout records for a device over HTTP and delivers them to RxJava subscribers as
 * WorkoutInfo. getWorkoutinfo calls getWorkoutApi, which builds a GET URL from the device id, time
 * window and paging values. It then parses the reply into WorkoutEntity and copies its properties
 * into a new WorkoutInfo. A missing connection, a blank reply and a thrown failure each end in
 * onError with its own exception type.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IWorkoutInfoApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.WorkoutInfo;
import com.cyrero.movebond.util.TextUtil;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class WorkoutApiImpl extends RestApiImpl<WorkoutEntity> implements IWorkoutInfoApi {

    public WorkoutApiImpl(Context context, EntityJsonMapper<WorkoutEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    @Override
    public Observable<WorkoutInfo> getWorkoutinfo(final WorkoutEntity actInfoEntity) {

        // The request is made afresh on each subscription, on the subscribing thread, and emits at
        // most one WorkoutInfo.
        return Observable.create(new Observable.OnSubscribe<WorkoutInfo>() {
            @Override
            public void call(Subscriber<? super WorkoutInfo> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = getWorkoutApi(actInfoEntity);
                        if (!TextUtil.isBlank(responseData) ){

                            // The reply is parsed into the entity type, then copied into a fresh
                            // WorkoutInfo, so subscribers receive only the UI object.
                            WorkoutEntity status = entityJsonMapper.transformEntity(responseData, WorkoutEntity.class);

                            /* trans to ui */
                            WorkoutInfo workoutInfo = new WorkoutInfo();
                            NetUtil.copyPriperties(status, workoutInfo);

                            subscriber.onNext(workoutInfo);
                            subscriber.onCompleted();
                        }
                        else {
                            subscriber.onError(new NotFoundTException("getWorkoutinfo: Response is empty!"));
                        }
                    } catch (Exception e) {
                        // Any exception from the URL, the request or parsing reaches the
                        // subscriber as InternalException.
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    private String getWorkoutApi(WorkoutEntity workoutEnitity) throws MalformedURLException {

        // The device id must fill {$1} before the query template is appended, because that
        // template reuses {$1} for start_time.
        String url = "http://api.fitband.example:80/v1.0/workout/{$1}";
        //device id
        url = NetUtil.insertParamsIntoURL(url, workoutEnitity.getDevice_id());
        // data
        url += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";
        //params
        url = NetUtil.insertParamsIntoURL(url, "" + workoutEnitity.getStart_time(), "" + workoutEnitity.getEnd_time(), "" + workoutEnitity.getPage_size(), "" + workoutEnitity.getPage_token());
        ApiConnection apiConnection = ApiConnection.create(url);
        String ret = apiConnection.requestSyncGetCall();

        return ret;
    }

}
