/*
 * Exposes the health-summary endpoints as RxJava Observables, one to read summaries and one to
 * delete them. A read builds a query URL from the entity's device id, time range and paging
 * fields, runs a blocking GET and copies the mapped reply into a HealthSummaryInfo. A delete
 * serializes the entity to JSON and sends it with DELETE to the HealthSummaryInfoEntity.GetTURL()
 * template filled with the caller's parameters, then maps the reply to a NetStatus. Both check
 * connectivity first, run only on subscription, and report a blank reply as NotFoundTException and
 * any other failure as InternalException.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IHealthSummaryApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.HealthSummaryInfo;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

/**
 * health summary impl
 */
public class HealthSummaryInfoApiImpl extends RestApiImpl<HealthSummaryInfoEntity> implements
        IHealthSummaryApi {

    public HealthSummaryInfoApiImpl(Context context, EntityJsonMapper<HealthSummaryInfoEntity> jsonMapper) {
        super(context, jsonMapper);
    }

    /**
     * Emits a single HealthSummaryInfo built from the server's reply for the entity's device and
     * time window. The caller's entity is only read, never changed.
     */
    @Override
    public Observable<HealthSummaryInfo> getHealthSummary(final HealthSummaryInfoEntity
                                                                  actInfoEntity) {
        return Observable.create(new Observable.OnSubscribe<HealthSummaryInfo>() {
            @Override
            public void call(Subscriber<? super HealthSummaryInfo> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseEntity = "";
                        responseEntity = getHealthSummaryApi(actInfoEntity);
                        if (!TextUtil.isBlank(responseEntity)) {
                            HealthSummaryInfoEntity entity = entityJsonMapper.transformEntity
                                    (responseEntity,
                                            HealthSummaryInfoEntity.class);
                            HealthSummaryInfo info = new HealthSummaryInfo();
                            NetUtil.copyPriperties(entity, info);
                            subscriber.onNext(info);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getHealthSummary: Response is empty!"));
                        }
                    } catch (final Exception e) {
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * The path marker is filled with the device id before the query is appended, so the query's
     * {$1} to {$4} take start_time, end_time, page_size and page_token in that order. Each value
     * is turned to text by concatenation.
     */
    private String getHealthSummaryApi(HealthSummaryInfoEntity healthSummaryInfoEntity) throws MalformedURLException {
        String url = "http://api.service.example:80/v1.0/healthsummary/{$1}";
        url = NetUtil.insertParamsIntoURL(url, healthSummaryInfoEntity.getDevice_id());
        url += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";
        url = NetUtil.insertParamsIntoURL(url, healthSummaryInfoEntity.getStart_time() + "",
                healthSummaryInfoEntity.getEnd_time() + ""
                , healthSummaryInfoEntity.getPage_size() + "", healthSummaryInfoEntity.getPage_token() + "");
        ApiConnection api = ApiConnection.create(url);
        return api.requestSyncGetCall();
    }

    /**
     * Deletes summaries by sending the entity as a JSON body through the private deleteHeartInfos
     * helper, emitting the server's NetStatus.
     */
    @Override
    public Observable<NetStatus> deleteHealthSummaryInfos(final HealthSummaryInfoEntity HealthSummaryInfoEntity, final
    @Nullable String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // The parameter shares the class's name, but a class literal can only name
                        // a type, so HealthSummaryInfoEntity.class here still means the entity
                        // class.
                        String responseEntity = deleteHeartInfos(new Gson().toJson(HealthSummaryInfoEntity,
                                HealthSummaryInfoEntity.class), urlParam);
                        if (!TextUtil.isBlank(responseEntity)) {
                            subscriber.onNext(entityJsonMapper.transformEntity(responseEntity,
                                    NetStatus.class));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("deleteHealthSummaryInfos: Response is empty!"));
                        }
                    } catch (final Exception e) {
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }


    /**
     * Fills the HealthSummaryInfoEntity.GetTURL() template with urlParams and sends the JSON form
     * with a DELETE, returning the raw reply string.
     */
    private String deleteHeartInfos(String form, @Nullable String... urlParams) throws MalformedURLException {
        String url = new HealthSummaryInfoEntity().GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(HealthSummaryInfoApiImpl.class.getSimpleName(), "bind device Api url: " + url);
        ApiConnection api = ApiConnection.create(url, form);
        return api.requestSyncDeleteCall();
    }

    /**
     * POST counterpart of the helper above, built the same way from the GetTURL() template and the
     * JSON form.
     */
    private String uploadHealthSummaryInfos(String form, @Nullable String... urlParams) throws MalformedURLException {
        String url = new HealthSummaryInfoEntity().GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(HealthSummaryInfoApiImpl.class.getSimpleName(), "bind device Api url: " + url);
        ApiConnection api = ApiConnection.create(url, form);
        return api.requestSyncPostCall();
    }

}
