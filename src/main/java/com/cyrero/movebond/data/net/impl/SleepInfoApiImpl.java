/*
 * Reads and updates sleep records over HTTP, wrapping each request in an RxJava Observable.
 * getSleepData builds a GET URL from a device id, a time window and paging values, and maps the
 * reply into SleepInfo. updateSleepAdjustInfo posts a SleepEntity as JSON and maps the reply into
 * NetStatus. Both check connectivity, call a private URL helper, reject a blank body, parse with
 * the inherited entityJsonMapper, then emit one value and complete.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.ISleepInfoApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.SleepInfo;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class SleepInfoApiImpl extends RestApiImpl<SleepInfoEntity> implements ISleepInfoApi {

    public SleepInfoApiImpl(Context context, EntityJsonMapper<SleepInfoEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    @Override
    public Observable<SleepInfo> getSleepData(final SleepInfoEntity actInfoEntity) {

        // Nothing runs when the Observable is built; the request is made anew on each
        // subscription, on the subscribing thread unless a scheduler moves it.
        return Observable.create(new Observable.OnSubscribe<SleepInfo>() {
            @Override
            public void call(Subscriber<? super SleepInfo> subscriber) {
                // With no connection the subscriber gets NetworkConnectionException at once and no
                // request is sent.
                if (isThereInternetConnection()) {
                    try {
                        String responseData = getSleepApi(actInfoEntity);
                        if (!TextUtil.isBlank(responseData) ){
                            // The body is parsed straight into the UI type SleepInfo, whereas the
                            // timeline and workout paths parse an entity first and copy it across.
                            SleepInfo status = entityJsonMapper.transformEntity(responseData, SleepInfo.class);
                            subscriber.onNext(status);
                            subscriber.onCompleted();
                        }
                        else {
                            // A blank reply ends in NotFoundTException instead of being parsed,
                            // which keeps it apart from request or parse failures.
                            subscriber.onError(new NotFoundTException("getSleepData: Response is empty!"));
                        }
                    } catch (Exception e) {
                        // Failures from building the URL, the request or parsing, such as
                        // MalformedURLException, reach the subscriber wrapped in
                        // InternalException.
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Sends the adjusted sleep entity and emits the server's NetStatus, with the same
     * connectivity, blank-reply and error handling as getSleepData.
     */
    @Override
    public Observable<NetStatus> updateSleepAdjustInfo(final SleepEntity sleepEntity, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = updateSleepApi(sleepEntity,urlParam);
                        if (!TextUtil.isBlank(responseData) ){
                            NetStatus status = entityJsonMapper.transformEntity(responseData, NetStatus.class);
                            subscriber.onNext(status);
                            subscriber.onCompleted();
                        }
                        else {
                            subscriber.onError(new NotFoundTException("updateSleepAdjustInfo: Response is empty!"));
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

    private String getSleepApi(SleepInfoEntity actInfoEntity) throws MalformedURLException {

        // The device id must fill {$1} before the query template is appended, because that
        // template reuses {$1} for start_time. Each paging value becomes text by concatenation
        // with an empty string, so a null reference would appear as the word null.
        String url = "http://api.fitband.example:80/v1.0/sleep/{$1}";
        //device id
        url = NetUtil.insertParamsIntoURL(url, actInfoEntity.getDevice_id());
        // data
        url += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";
        //params
        url = NetUtil.insertParamsIntoURL(url, "" + actInfoEntity.getStart_time(), "" + actInfoEntity.getEnd_time(), "" + actInfoEntity.getPage_size(), "" + actInfoEntity.getPage_token());
        ApiConnection apiConnection = ApiConnection.create(url);
        String ret = apiConnection.requestSyncGetCall();

        return ret;
    }

    private String updateSleepApi(SleepEntity sleepEntity, @Nullable String... urlParam) throws MalformedURLException {

        String url = "http://api.fitband.example:80/v1.0/sleep/{$1}/modifytime";
        // The varargs are forwarded unchanged to fill this template, which holds only the {$1}
        // placeholder.
        url =  NetUtil.insertParamsIntoURL(url, urlParam);

        // Gson serializes the whole SleepEntity into the JSON body that the POST sends.
        final String params =new Gson().toJson(sleepEntity);
        ApiConnection apiConnection = ApiConnection.create(url,params);
        String ret = apiConnection.requestSyncPostCall();

        return ret;
    }

}
