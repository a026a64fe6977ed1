/*
 * Sends a user's daily goal to the dailyrecord endpoint as an HTTP PUT and returns the server's
 * version as a DailyGoalInfo. SetDailyGoal wraps the call in a cold Observable that first checks
 * connectivity. It then leaves URL building and the request to setDialyGoalApi, and maps the reply
 * through the inherited JSON mapper. Being offline, a blank reply and any thrown exception each
 * become a separate error type.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IDailyGoalApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class DailyGoalApiImpl extends RestApiImpl<DailyGoalInfoEntity> implements IDailyGoalApi{
    private static final String TAG = "DailyGoalApiImpl";
    public DailyGoalApiImpl(Context context, EntityJsonMapper<DailyGoalInfoEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }
    @Override
    public Observable<DailyGoalInfo> SetDailyGoal(DailyGoalInfoEntity accountEntity) {
        return Observable.create(new Observable.OnSubscribe<DailyGoalInfo>() {
            @Override
            public void call(Subscriber<? super DailyGoalInfo> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // The entity is serialized as the body, and its user_id also fills the URL
                        // path.
                        String responseData = setDialyGoalApi(new Gson().toJson(accountEntity), accountEntity.getUser_id());
                        if (!TextUtil.isBlank(responseData)) {
                            DailyGoalInfoEntity accountEntity_tmp = entityJsonMapper.transformEntity(responseData, DailyGoalInfoEntity.class);
                            // The parsed reply is merged back into the caller's accountEntity
                            // before conversion, so the object passed in is changed as a side
                            // effect. That updated object is then copied into the emitted
                            // DailyGoalInfo.
                            NetUtil.copyPriperties(accountEntity_tmp, accountEntity);
                            DailyGoalInfo account = new DailyGoalInfo();
                            NetUtil.copyPriperties(accountEntity, account);
                            subscriber.onNext(account);
                            subscriber.onCompleted();
                        } else {
                            // A blank reply counts as not-found, and the message names the method
                            // to help trace it.
                            subscriber.onError(new NotFoundTException("SetDailyGoal: Response is empty!"));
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

    private String setDialyGoalApi(String jsonParams, String user_id) throws MalformedURLException {
        String apiUrl = "http://www.service.example:80/v1.0/dailyrecord/{$1}";
        apiUrl = NetUtil.insertParamsIntoURL(apiUrl, user_id);
        Log.d(TAG, "setDialyGoalApi url: " + apiUrl);
        return ApiConnection.create(apiUrl, jsonParams).requestSyncPutCall();
    }
}
