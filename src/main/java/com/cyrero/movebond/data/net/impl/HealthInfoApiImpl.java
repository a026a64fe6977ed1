/*
 * Exposes the health-record endpoints as RxJava Observables for reading, uploading, deleting and
 * batch-deleting records. Reads build a query URL from the entity's device id, time range and
 * paging fields and map the JSON reply into a HealthInfo. Writes serialize the whole entity to
 * JSON with Gson. They send it to the URL template from HealthInfoEntity.GetTURL(), filled with
 * the caller's URL parameters, and map the reply to a NetStatus. Each Observable checks
 * connectivity first, runs its blocking call only on subscription, and reports a blank reply as
 * NotFoundTException and any other failure as InternalException.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IHealthApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.HealthInfo;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

/**
 * heathinfo impl
 */
public class HealthInfoApiImpl extends RestApiImpl<HealthInfoEntity> implements IHealthApi {

    public HealthInfoApiImpl(Context context, EntityJsonMapper<HealthInfoEntity> jsonMapper) {
        super(context, jsonMapper);
    }

    /**
     * Deletes health records by sending the entity as a JSON body with an HTTP DELETE and emits
     * the server's NetStatus. urlParam supplies the values for the template's markers.
     */
    @Override
    public Observable<NetStatus> deleteHeartInfos(final HealthInfoEntity healthInfoEntity, final
    @Nullable String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // This call passes a String (the Gson output), so Java binds it to the
                        // private deleteHeartInfos(String, String...) overload below rather than
                        // back to this method.
                        String responseEntity = deleteHeartInfos(new Gson().toJson(healthInfoEntity,
                                HealthInfoEntity.class), urlParam);
                        // A blank reply is reported as NotFoundTException instead of being mapped,
                        // because an empty string cannot become a NetStatus.
                        if (!TextUtil.isBlank(responseEntity)) {
                            subscriber.onNext(entityJsonMapper.transformEntity(responseEntity,
                                    NetStatus.class));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("deleteHeartInfos: Response is empty!"));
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
     * Builds the query URL for reading records and performs the GET synchronously, returning the
     * raw reply body. Any exception from building the URL or the call goes to the Observable's
     * catch block.
     */
    private String getHealthApi(HealthInfoEntity healthInfoEntity) throws MalformedURLException {
        String url = "http://api.service.example:80/v1.0/health/{$1}";
        url = NetUtil.insertParamsIntoURL(url, healthInfoEntity.getDevice_id());
        // The device id fills the path marker before this query is appended, so the query's
        // markers {$1} to {$4} take start_time, end_time, page_size and page_token in that order.
        url += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";
        // Each value is turned to text by concatenation, so an unset reference field would appear
        // in the query as the literal text null.
        url = NetUtil.insertParamsIntoURL(url, healthInfoEntity.getStart_time() + "", healthInfoEntity.getEnd_time() + ""
                , healthInfoEntity.getPage_size() + "", healthInfoEntity.getPage_token() + "");
        ApiConnection api = ApiConnection.create(url);
        return api.requestSyncGetCall();
    }

    /**
     * Like the other private helpers below, this fills the GetTURL() template with the caller's
     * parameters and sends the JSON form as the request body. This one uses DELETE and returns the
     * reply as a string.
     */
    private String deleteMulHeartInfos(String form, @Nullable String... urlParams) throws MalformedURLException {
        String url = new HealthInfoEntity().GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(HealthInfoApiImpl.class.getSimpleName(), "bind device Api url: " + url);
        ApiConnection api = ApiConnection.create(url, form);
        return api.requestSyncDeleteCall();
    }

    /**
     * Same template and JSON body as the delete helpers, but the reply comes from a POST; used by
     * uploadHeartInfo.
     */
    private String uploadHeartInfos(String form, @Nullable String... urlParams) throws MalformedURLException {
        String url = new HealthInfoEntity().GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(HealthInfoApiImpl.class.getSimpleName(), "bind device Api url: " + url);
        ApiConnection api = ApiConnection.create(url, form);
        return api.requestSyncPostCall();
    }

    /**
     * GET variant of the same template-plus-JSON-body request.
     */
    private String getHeartInfos(String form, @Nullable String... urlParams) throws MalformedURLException {
        String url = new HealthInfoEntity().GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(HealthInfoApiImpl.class.getSimpleName(), "bind device Api url: " + url);
        ApiConnection api = ApiConnection.create(url, form);
        return api.requestSyncGetCall();
    }

    /**
     * Target of the public deleteHeartInfos; sends the serialized entity with DELETE to the filled
     * GetTURL() template.
     */
    private String deleteHeartInfos(String form, @Nullable String... urlParams) throws MalformedURLException {
        String url = new HealthInfoEntity().GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(HealthInfoApiImpl.class.getSimpleName(), "bind device Api url: " + url);
        ApiConnection api = ApiConnection.create(url, form);
        return api.requestSyncDeleteCall();
    }

    /**
     * Reads health records for the entity's device id, time range and page. Only those query
     * fields are sent, with no JSON body, and the reply is copied field by field into a new
     * HealthInfo.
     */
    @Override
    public Observable<HealthInfo> getHeartInfo(final HealthInfoEntity actInfoEntity) {
        return Observable.create(new Observable.OnSubscribe<HealthInfo>() {
            @Override
            public void call(Subscriber<? super HealthInfo> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseEntity = "";
                        responseEntity = getHealthApi(actInfoEntity);
                        if (!TextUtil.isBlank(responseEntity)) {
                            HealthInfoEntity entity = entityJsonMapper.transformEntity(responseEntity,
                                    HealthInfoEntity.class);
                            HealthInfo info = new HealthInfo();
                            // Source first, target second: the mapped entity's fields are copied
                            // into the fresh HealthInfo, so the caller's entity is left unchanged.
                            NetUtil.copyPriperties(entity, info);
                            subscriber.onNext(info);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getHeartInfo: Response is empty!"));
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
     * Batch delete that mirrors deleteHeartInfos: it serializes the entity and hands it to the
     * private String overload, and a non-blank reply becomes a NetStatus.
     */
    @Override
    public Observable<NetStatus> deleteMulHeartInfos(final HealthInfoEntity healthInfoEntity, final
    @Nullable String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // As with deleteHeartInfos, the String first argument selects the private
                        // helper overload, not this public method.
                        String responseEntity = deleteMulHeartInfos(new Gson().toJson(healthInfoEntity,
                                HealthInfoEntity.class), urlParam);
                        if (!TextUtil.isBlank(responseEntity)) {
                            subscriber.onNext(entityJsonMapper.transformEntity(responseEntity, NetStatus.class));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("deleteMulHeartInfos: Response is empty!"));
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
     * Sends the entity as JSON with a POST and emits the server's NetStatus.
     */
    @Override
    public Observable<NetStatus> uploadHeartInfo(final HealthInfoEntity healthInfoEntity, final
    @Nullable String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // Gson by default leaves null fields out of the JSON, so unset fields of
                        // the entity are not sent in the upload body.
                        String responseEntity = uploadHeartInfos(new Gson()
                                .toJson(healthInfoEntity, HealthInfoEntity.class), urlParam);
                        if (!TextUtil.isBlank(responseEntity)) {
                            subscriber.onNext(entityJsonMapper.transformEntity(responseEntity, NetStatus.class));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("uploadHeartInfo: Response is empty!"));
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
}
