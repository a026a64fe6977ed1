/*
 * Fetches activity data for one device as an RxJava Observable. getDashboardData checks
 * connectivity, then calls getDashboardApi, which builds a paged GET URL from the fields of an
 * ActInfoEntity. A non-blank reply is parsed straight into an ActInfo and emitted once before
 * completing. Errors follow the account calls: no connection gives NetworkConnectionException, a
 * blank body NotFoundTException, and any exception InternalException.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IActInfoApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.ActInfo;
import com.cyrero.movebond.util.TextUtil;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

/**
 * The ActInfoEntity passed in serves only as a source of URL values; nothing from the reply is
 * written back to it.
 */
public class ActInfoApiImpl extends RestApiImpl<ActInfoEntity> implements
        IActInfoApi {

    public ActInfoApiImpl(Context context,
            EntityJsonMapper<ActInfoEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    /**
     * The request runs anew on each subscription, and the emitted value is an ActInfo because
     * transformEntity is given ActInfo.class rather than the entity class.
     */
    @Override
    public Observable<ActInfo> getDashboardData(
            final ActInfoEntity actInfoEntity) {
        return Observable.create(new Observable.OnSubscribe<ActInfo>() {
            @Override
            public void call(Subscriber<? super ActInfo> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = getDashboardApi(actInfoEntity);
                        if (!TextUtil.isBlank(responseData)) {

                            ActInfo deviceStatus = entityJsonMapper
                                    .transformEntity(responseData,
                                            ActInfo.class);

                            subscriber.onNext(deviceStatus);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException(
                                    "getDashboardData: Response is empty!"));
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });

    }

    private String getDashboardApi(ActInfoEntity actInfoEntity)
            throws MalformedURLException {
        // {$1} is the device id
        String apiUrl = "http://www.fitband.example:80/v1.0/activity/{$1}";
        // The path's {$1} is filled before the query is appended, because the query numbers its
        // own placeholders from {$1} again.
        apiUrl = NetUtil.insertParamsIntoURL(apiUrl, actInfoEntity.getDevice_id());
        apiUrl += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";
        // Values go in placeholder order: start time, end time, page size, page token; for example
        // 100, 200, 20 and 0 give start_time=100&end_time=200&page_size=20&page_token=0. Each is
        // made text with +"", so a null reference would put the word null into the URL.
        apiUrl = NetUtil.insertParamsIntoURL(apiUrl, actInfoEntity.getStart_time()+"",
                actInfoEntity.getEnd_time()+"", actInfoEntity.getPage_size()+"",
                actInfoEntity.getPage_token()+"");
        // A GET with no body; a MalformedURLException goes up to getDashboardData, which wraps it
        // in InternalException.
        return ApiConnection.create(apiUrl).requestSyncGetCall();
    }

}
