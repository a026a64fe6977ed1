/*
 * Fetches a device's timeline over HTTP and hands it to RxJava subscribers. getDeviceTimeLine runs
 * getTimeLineApi, which builds a GET URL from the entity's device id, time window and paging
 * values. The reply is parsed into TimeLineEntity, and its properties are copied into a new
 * TimeLine for emission. A missing connection, a blank reply and a thrown failure each end in
 * onError with a distinct exception type.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.ITimeLineApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.TimeLine;
import com.cyrero.movebond.util.TextUtil;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class TimeLineApiImpl extends RestApiImpl<TimeLineEntity> implements ITimeLineApi {

    public TimeLineApiImpl(Context context, EntityJsonMapper<TimeLineEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    @Override
    public Observable<TimeLine> getDeviceTimeLine(final TimeLineEntity timeLineEntity) {
        // The request runs on each subscription, on the subscribing thread, and emits at most one
        // TimeLine before completing.
        return Observable.create(new Observable.OnSubscribe<TimeLine>() {
            @Override
            public void call(Subscriber<? super TimeLine> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = getTimeLineApi(timeLineEntity);
                        if (!TextUtil.isBlank(responseData) ){
                            // The reply is parsed into the entity type, and a new TimeLine is then
                            // filled from it by NetUtil.copyPriperties, so subscribers never see
                            // the entity itself.
                            TimeLineEntity status = entityJsonMapper.transformEntity(responseData, TimeLineEntity.class);

                            /* trans entity to ui */
                            TimeLine timeLine = new TimeLine();
                            NetUtil.copyPriperties(status, timeLine);

                            subscriber.onNext(timeLine);
                            subscriber.onCompleted();
                        }
                        else {
                            // A blank reply is reported as NotFoundTException rather than parsed.
                            subscriber.onError(new NotFoundTException("getDeviceTimeLine: Response is empty!"));
                        }
                    } catch (Exception e) {
                        // URL, request and parse failures all arrive wrapped in InternalException.
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    private String get_timelineApi(String jsonParams) throws MalformedURLException {

        String url = "http://api.fitband.example:80/v1.0/account/logout";
        ApiConnection apiConnection = ApiConnection.create(url,jsonParams);
        String ret = apiConnection.requestSyncPostCall();

        return ret;
    }

    private String getTimeLineApi(TimeLineEntity timeLineEntity) throws MalformedURLException {

        String url = "http://api.fitband.example:80/v1.0/timeline/{$1}";
        // The device id fills {$1} before the query template is appended, since that template
        // reuses {$1}; the paging values are then turned into text by concatenation.
        url = NetUtil.insertParamsIntoURL(url, timeLineEntity.getDevice_id());

        // date
        url += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";
        // date & paging params to url
        url =  NetUtil.insertParamsIntoURL(url, "" + timeLineEntity.getStart_time(), "" + timeLineEntity.getEnd_time(), "" + timeLineEntity.getPage_size(), "" + timeLineEntity.getPage_token());
        // A GET with no body; the raw reply text is returned unparsed.
        ApiConnection apiConnection = ApiConnection.create(url);
        String ret = apiConnection.requestSyncGetCall();

        return ret;
    }

}
