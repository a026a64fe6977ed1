/*
 * Fetches device location (LBS) history over HTTP and exposes it as RxJava Observables. Both
 * public methods check connectivity, build a location URL through getLbsHistoryFromApi, perform a
 * blocking GET, map the JSON to LbsEntity and copy its properties into a UI-side Lbs.
 * getHistoryLocation fetches one explicit time window. syncDeviceLocation walks a device list over
 * the window from mLastSyncTimestamp to now, and moves that shared marker forward only after a
 * pass with no errors.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.ILbsApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;
import com.cyrero.movebond.util.TextUtil;

import java.net.MalformedURLException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class LbsApiImpl extends RestApiImpl<LbsEntity> implements
        ILbsApi {

    private final String TAG = LbsApiImpl.class.getSimpleName();

    /**
     * Start of the next sync window in epoch milliseconds; it begins at construction time, so the
     * first sync only asks for locations recorded since this object was created.
     */
    private long mLastSyncTimestamp;

    public LbsApiImpl(Context context, EntityJsonMapper<LbsEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
        mLastSyncTimestamp = System.currentTimeMillis();
    }

    @Override
    public Observable<Lbs> getHistoryLocation(final LbsEntity lbsEntity) {
        // Nothing runs until subscription; a subscriber then receives one Lbs followed by
        // completion, or a single error.
        return Observable.create(new Observable.OnSubscribe<Lbs>() {
            @Override
            public void call(Subscriber<? super Lbs> subscriber) {

                if (isThereInternetConnection()) {
                    try {
                        // Start and end are turned into strings by concatenation to fill the URL's
                        // second and third placeholders; a blank body is reported as not found
                        // rather than mapped.
                        String responseLbsInfo = getLbsHistoryFromApi(lbsEntity.getDevice_id(), lbsEntity.getStart() + "", lbsEntity.getEnd() + "");

                        if (!TextUtil.isBlank(responseLbsInfo)) {
                            LbsEntity lbsE = entityJsonMapper.transformEntity(responseLbsInfo, LbsEntity.class);

                            Lbs lbs = new Lbs();

                            NetUtil.copyPriperties(lbsE, lbs);

                            subscriber.onNext(lbs);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getHistoryLocation: Response is empty!"));
                        }

                    } catch (Exception e) {
                        // Failures from URL building, the connection and JSON mapping all arrive
                        // here wrapped in InternalException.
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    @Override
    public Observable<Lbs> syncDeviceLocation(final List<Device> devices) {
        return Observable.create(new Observable.OnSubscribe<Lbs>() {
            @Override
            public void call(Subscriber<? super Lbs> subscriber) {

                if (isThereInternetConnection()) {

                    // Taken once per subscription, so every device is queried over the same
                    // window, and the same value becomes the next window's start.
                    long nowTimestamp = System.currentTimeMillis();
                    // Keeps only the first failure; later devices are still queried, so their
                    // successful results are emitted before the error is reported.
                    Exception syncError = null;

                    for (Device device : devices) {
                        try {
                            String responseLbsInfo = getLbsHistoryFromApi(device.getDevice_id(),
                                    String.valueOf(mLastSyncTimestamp),
                                    String.valueOf(nowTimestamp));

                            if (!TextUtil.isBlank(responseLbsInfo)) {
                                LbsEntity lbsE = entityJsonMapper.transformEntity(responseLbsInfo, LbsEntity.class);

                                Lbs lbs = new Lbs();

                                NetUtil.copyPriperties(lbsE, lbs);

                                subscriber.onNext(lbs);
                            } else {
                                if (syncError == null) {
                                    syncError = new NotFoundTException("syncDeviceLocation: Response is empty!");
                                }
                            }

                        } catch (Exception e) {
                            if (syncError == null) {
                                syncError = new InternalException(e);
                            }
                        }
                    }
                    // Example: created at T0, a first sync at T1 queries T0..T1 for each device;
                    // if all succeed the next sync queries T1..T2, but if any device fails the
                    // marker stays at T0 and the next sync repeats the whole window. An empty
                    // device list completes immediately and still advances the marker.
                    if (syncError != null) {
                        subscriber.onError(syncError);
                    } else {
                        subscriber.onCompleted();

                        // update mLastSyncTimestamp
                        mLastSyncTimestamp = nowTimestamp;
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }


    private String getLbsHistoryFromApi(String... params) throws MalformedURLException {
        // The three placeholders receive the device id, start and end, in that order.
        String url = "http://www.move-service.example:80/v1.0/fs/{$1}/locations?start={$2}&end={$3}";

        url = NetUtil.insertParamsIntoURL(url, params);
        Log.d(TAG, "lbs  url: " + url);
        return ApiConnection.create(url)
                .requestSyncGetCall();
    }
}
