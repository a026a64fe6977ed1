/*
 * Posts a VcsEntity as JSON to the vcs endpoint and emits the reply as a Vcs object through
 * RxJava. sendVcode serializes the entity using the class the caller passes in.
 * getSendVcodeFromApi builds the URL from an optional path value and posts. The parsed reply is
 * copied into the caller's entity, and from there into a new Vcs. The request, its body and the
 * reply are written to the debug log.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IVcsApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Vcs;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class VcsApiImpl extends RestApiImpl<VcsEntity> implements IVcsApi {
    private final String TAG = VcsEntity.class.getSimpleName();

    public VcsApiImpl(Context context, EntityJsonMapper<VcsEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }


    @Override
    public Observable<Vcs> sendVcode(final VcsEntity vcsEntity, final Class<?> paramClass, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<Vcs>() {
            @Override
            public void call(Subscriber<? super Vcs> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // Gson serializes vcsEntity according to paramClass, so the JSON body
                        // carries the fields of that type rather than necessarily those of
                        // VcsEntity.
                        String responseData = getSendVcodeFromApi(new Gson().toJson(vcsEntity,paramClass), urlParam);

                        Log.d(TAG, "response :"+ responseData);

                        if (!TextUtil.isBlank(responseData) ){
                            VcsEntity accountEntity_tmp = entityJsonMapper.transformEntity(responseData, VcsEntity.class);
                            // The caller's vcsEntity is overwritten with the reply's values, a
                            // side effect visible to whoever passed it in. The Vcs built next is
                            // filled from this updated object.
                            NetUtil.copyPriperties(accountEntity_tmp, vcsEntity);    // copy netdata to entity

                            Vcs vcs = new Vcs();
                            NetUtil.copyPriperties(vcsEntity, vcs);

                            subscriber.onNext(vcs);
                            subscriber.onCompleted();
                        }
                        else {
                            subscriber.onError(new NotFoundTException("sendVcode: Response is empty!"));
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

    private String getSendVcodeFromApi(String jsonParams, String... urlParam) throws MalformedURLException {

        // Only urlParam[0] is used for the single placeholder; any later values are ignored.
        String url = "http://api.fitband.example:80/v1.0/vcs/{$1}";
        //urlParam, an empty segment when none is given
        url = NetUtil.insertParamsIntoURL(url, urlParam == null || urlParam.length == 0 ? "" : urlParam[0]);

        Log.d(TAG, "getSendVcodeFromApi  url: "+ url);
        Log.d(TAG, "getSendVcodeFromApi  jsonParams: "+ jsonParams);

        // The JSON travels as the POST body, and the raw reply text is returned unparsed.
        ApiConnection apiConnection = ApiConnection.create(url,jsonParams);
        String ret = apiConnection.requestSyncPostCall();

        return ret;
    }

}
