/*
 * Talks to the cms endpoints of the REST service and turns replies into UI-layer Cms objects,
 * using the connectivity check and JSON mapper inherited from RestApiImpl. sendCms posts a
 * CmsEntity as JSON. getCmsListMessage and getCmsListNotification issue GET requests whose URLs
 * getMessageApi and getNotificationApi build from a uid plus a prev or next cursor and a count.
 * Each public method returns a cold Observable: nothing is sent until subscription, and every
 * subscription repeats the request on the subscribing thread. All three report outcomes the same
 * way, with being offline, a blank reply and any thrown exception each mapped to its own error
 * type.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.ICmsApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Cms;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class CmsApiImpl extends RestApiImpl<CmsEntity> implements ICmsApi {
    private static final String TAG = "CmsApiImpl";

    /**
     * The mapper goes to RestApiImpl, and the observables below reach it through the inherited
     * entityJsonMapper field.
     */
    public CmsApiImpl(Context context, EntityJsonMapper<CmsEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    /**
     * On success emits one Cms built from the server's reply rather than from the cmsEntity
     * argument, then completes.
     */
    @Override
    public Observable<Cms> sendCms(CmsEntity cmsEntity) {
        return Observable.create(new Observable.OnSubscribe<Cms>() {
            @Override
            public void call(Subscriber<? super Cms> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // A fresh Gson serializes the whole entity as the POST body, and a
                        // MalformedURLException raised while building the request ends up in the
                        // catch below.
                        String responseData = sendCmsApi(new Gson().toJson(cmsEntity));
                        if (!TextUtil.isBlank(responseData)) {
                            // The reply is parsed into a new CmsEntity and its fields go into a
                            // fresh Cms, so the caller's cmsEntity is left as it was.
                            CmsEntity cmsEntityTmp = entityJsonMapper.transformEntity(responseData, CmsEntity.class);
                            Cms cms = new Cms();
                            NetUtil.copyPriperties(cmsEntityTmp, cms);
                            subscriber.onNext(cms);
                            subscriber.onCompleted();
                        } else {
                            // A blank body is reported as not-found rather than as an empty
                            // success.
                            subscriber.onError(new NotFoundTException("Response is empty!"));
                        }
                    } catch (Exception e) {
                        // Anything thrown inside the try is wrapped in InternalException, so
                        // subscribers see a single error type for client-side failures. That
                        // includes failures from the mapper, from the property copy, or from a
                        // downstream onNext.
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    // Without connectivity no request is attempted at all.
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Emits a single list, possibly empty, then completes; getMessageApi supplies the request URL
     * from the paging fields of cmsListEntity.
     */
    @Override
    public Observable<List<Cms>> getCmsListMessage(CmsListEntity cmsListEntity) {
        return Observable.create(new Observable.OnSubscribe<List<Cms>>() {
            @Override
            public void call(Subscriber<? super List<Cms>> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = ApiConnection.create(getMessageApi(cmsListEntity)).requestSyncGetCall();
                        if (!TextUtil.isBlank(responseData)) {
                            // a fixed sample message list replaces the server response
                            responseData = "{  \"messages\": [    {      \"msg_id\": \"123\",      \"from\": \"account1\",      \"to\": \"device1\",      \"message\": {        \"content\": \"Hello World\",        \"type\": \"text\"      },      \"time\": 1463968910    },    {      \"msg_id\": \"456\",      \"from\": \"account2\",      \"to\": \"device1\",      \"message\": {        \"content\": \"5,b3412ad87b4\",        \"type\": \"image\"      },      \"time\": 1463968992    },    {      \"msg_id\": \"789\",      \"from\": \"account2\",      \"to\": \"device1\",      \"message\": {        \"content\": \"3,a66fd76088\",        \"type\": \"voice\",        \"duration\": 15      },      \"time\": 1463969222    }  ]}";
                            CmsListEntity e = entityJsonMapper.transformEntity(responseData, CmsListEntity.class);
                            List<Cms> listM = new ArrayList<>();
                            // A null parse result or a missing messages list gives an empty list
                            // instead of an error, so subscribers must treat an empty list as a
                            // normal result.
                            if (e != null && e.getMessages() != null) {
                                List<CmsEntity> list = e.getMessages();
                                // Entries are converted one by one into new Cms objects in the
                                // order the list holds them, and duplicates are kept.
                                for (CmsEntity tt : list) {
                                    Cms m = new Cms();
                                    NetUtil.copyPriperties(tt, m);
                                    listM.add(m);
                                }
                            }
                            subscriber.onNext(listM);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("Response is empty!"));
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

    /**
     * Follows the same steps as getCmsListMessage, but builds its URL with getNotificationApi,
     * reads the notifications list, and names itself in the blank-reply error.
     */
    @Override
    public Observable<List<Cms>> getCmsListNotification(CmsListEntity cmsListEntity) {
        return Observable.create(new Observable.OnSubscribe<List<Cms>>() {
            @Override
            public void call(Subscriber<? super List<Cms>> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = ApiConnection.create(getNotificationApi(cmsListEntity)).requestSyncGetCall();
                        if (!TextUtil.isBlank(responseData)) {
                            CmsListEntity e = entityJsonMapper.transformEntity(responseData, CmsListEntity.class);
                            List<Cms> listM = new ArrayList<>();
                            // As with messages, a null parse result or an absent notifications
                            // array yields an empty list rather than an error.
                            if (e != null && e.getNotifications() != null) {
                                List<CmsEntity> list = e.getNotifications();
                                for (CmsEntity tt : list) {
                                    Cms m = new Cms();
                                    NetUtil.copyPriperties(tt, m);
                                    listM.add(m);
                                }
                            }
                            subscriber.onNext(listM);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getCmsListNotification: Response is empty!"));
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

    /**
     * Posts to a fixed cms URL with no path placeholders; the returned string is the raw response
     * body that sendCms hands to the mapper.
     */
    private String sendCmsApi(String jsonParams) throws MalformedURLException {
        String apiUrl = "http://www.service.example:80/v1.0/cms";
        Log.d(TAG, "account Login url: " + apiUrl);
        return ApiConnection.create(apiUrl, jsonParams).requestSyncPostCall();
    }

    /**
     * Builds the paged messages URL. The uid fills the path first, so the query template can reuse
     * {$1} and {$2}. With uid 42, isToNext false, prev "m9" and count 20, the result is
     * .../cms/42/messages?prev=m9&count=20.
     */
    private String getMessageApi(CmsListEntity cmsEntity) throws MalformedURLException {
        String apiUrl = "http://www.service.example:80/v1.0/cms/{$1}/messages";
        apiUrl = NetUtil.insertParamsIntoURL(apiUrl, cmsEntity.getUid());
        // The direction flag chooses the cursor: false pages with prev, true pages with next.
        if (!cmsEntity.isToNext()) {
            // A null or empty cursor drops it from the query and sends count alone, e.g.
            // .../cms/42/messages?count=20.
            if (cmsEntity.getPrev() != null && !"".equals(cmsEntity.getPrev())) {
                apiUrl = apiUrl + "?prev={$1}&count={$2}";
                // count is turned into text by string concatenation before it is inserted.
                apiUrl = NetUtil.insertParamsIntoURL(apiUrl, cmsEntity.getPrev(), "" + cmsEntity.getCount());
            } else {
                apiUrl = apiUrl + "?count={$2}";
                apiUrl = NetUtil.insertParamsIntoURL(apiUrl, cmsEntity.getPrev(), "" + cmsEntity.getCount());
            }
        } else {
            if (cmsEntity.getNext() != null && !"".equals(cmsEntity.getNext())) {
                apiUrl = apiUrl + "?next={$1}&count={$2}";
                apiUrl = NetUtil.insertParamsIntoURL(apiUrl, cmsEntity.getNext(), "" + cmsEntity.getCount());
            } else {
                apiUrl = apiUrl + "?count={$2}";
                apiUrl = NetUtil.insertParamsIntoURL(apiUrl, cmsEntity.getNext(), "" + cmsEntity.getCount());
            }
        }
        Log.d(TAG, "account  url: " + apiUrl);
        return apiUrl;
    }

    /**
     * Applies the same paging rules as getMessageApi to the notifications path. Because the logic
     * is duplicated, any change to the paging query has to be made in both methods.
     */
    private String getNotificationApi(CmsListEntity cmsEntity) throws MalformedURLException {
        String apiUrl = "http://www.service.example:80/v1.0/cms/{$1}/notifications";
        apiUrl = NetUtil.insertParamsIntoURL(apiUrl, cmsEntity.getUid());
        if (!cmsEntity.isToNext()) {
            if (cmsEntity.getPrev() != null && !"".equals(cmsEntity.getPrev())) {
                apiUrl = apiUrl + "?prev={$1}&count={$2}";
                apiUrl = NetUtil.insertParamsIntoURL(apiUrl, cmsEntity.getPrev(), "" + cmsEntity.getCount());
            } else {
                apiUrl = apiUrl + "?count={$2}";
                apiUrl = NetUtil.insertParamsIntoURL(apiUrl, cmsEntity.getPrev(), "" + cmsEntity.getCount());
            }
        } else {
            if (cmsEntity.getNext() != null && !"".equals(cmsEntity.getNext())) {
                apiUrl = apiUrl + "?next={$1}&count={$2}";
                apiUrl = NetUtil.insertParamsIntoURL(apiUrl, cmsEntity.getNext(), "" + cmsEntity.getCount());
            } else {
                apiUrl = apiUrl + "?count={$2}";
                apiUrl = NetUtil.insertParamsIntoURL(apiUrl, cmsEntity.getNext(), "" + cmsEntity.getCount());
            }
        }
        Log.d(TAG, "account  url: " + apiUrl);
        return apiUrl;
    }
}
