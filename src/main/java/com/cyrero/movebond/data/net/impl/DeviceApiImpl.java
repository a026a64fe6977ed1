/*
 * Wraps the device endpoints of the REST service: posting a contact to the URL
 * DeviceEntity.GetTURL supplies, a DELETE on a device's force path, a POST to its master path, and
 * a GET on its registered path. Each public method returns a cold Observable. On subscription it
 * checks connectivity and calls a private helper that fills {$n} URL placeholders from the varargs
 * urlParam and issues the request. The reply is then parsed with the inherited mapper into
 * NetStatus or HaveRegisterEntity. Results come straight from the parsed reply, and none of the
 * entity arguments is modified.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IDeviceApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

/**
 * {@link IDeviceApi} implementation
 */
public class DeviceApiImpl extends RestApiImpl<DeviceEntity> implements IDeviceApi {
    private final String TAG = "DeviceApiImpl";

    /**
     * The same mapper parses both NetStatus and HaveRegisterEntity replies, each chosen by the
     * class passed to transformEntity, not only DeviceEntity.
     */
    public DeviceApiImpl(Context context, EntityJsonMapper entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    /**
     * urlParam values are forwarded in order to fill the placeholders of the bind URL.
     */
    @Override
    public Observable<NetStatus> bindDevice(ContactEntity contact, @Nullable String... urlParam) {

        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // Passing ContactEntity.class makes Gson serialize by that declared type
                        // even if a subclass instance is given.
                        String responseData = bindDeviceApi(new Gson().toJson(contact, ContactEntity.class), urlParam);
                        if (!TextUtil.isBlank(responseData)) {
                            // The reply is parsed as NetStatus and emitted as it is. No status
                            // field is checked here, so a failure the server reports in the body
                            // still arrives through onNext.
                            subscriber.onNext(entityJsonMapper.transformEntity(responseData, NetStatus.class));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("bindDevice: Response is empty!"));
                        }
                    } catch (Exception e) {
                        // Any exception from building the URL, the request or the parsing is
                        // wrapped in InternalException.
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }

        });
    }

    /**
     * Only urlParam reaches the request. deviceEntity is not serialized, and the helper sends a
     * bodiless DELETE to .../device/{$1}/force.
     */
    @Override
    public Observable<NetStatus> deleteDeviceBinded(DeviceEntity deviceEntity, @Nullable String... urlParam) {

        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // This resolves to the private deleteDeviceBinded(String...) overload, not
                        // to this public method, because only the String array is passed.
                        String responseData = deleteDeviceBinded(urlParam);
                        if (!TextUtil.isBlank(responseData)) {
                            subscriber.onNext(entityJsonMapper.transformEntity(responseData, NetStatus.class));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("transferDeviceAdmin: Response is empty!"));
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
     * POSTs deviceEntity as JSON to .../device/{$1}/master, with {$1} taken from the first
     * urlParam, and emits the parsed NetStatus.
     */
    @Override
    public Observable<NetStatus> transferDeviceAdmin(DeviceEntity deviceEntity, @Nullable String... urlParam) {

        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = transferDeviceAdminApi(new Gson().toJson(deviceEntity, DeviceEntity.class), urlParam);
                        if (!TextUtil.isBlank(responseData)) {
                            subscriber.onNext(entityJsonMapper.transformEntity(responseData, NetStatus.class));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("transferDeviceAdmin: Response is empty!"));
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
     * Emits a HaveRegisterEntity parsed from a GET on .../device/{$1}/registered, with the same
     * offline, blank and exception handling as the other methods.
     */
    @Override
    public Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity deviceEntity, @Nullable String... urlParam) {

        return Observable.create(new Observable.OnSubscribe<HaveRegisterEntity>() {
            @Override
            public void call(Subscriber<? super HaveRegisterEntity> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = checkDeviceIsExistApi(new Gson().toJson(deviceEntity, DeviceEntity.class), urlParam);
                        if (!TextUtil.isBlank(responseData)) {
                            subscriber.onNext(entityJsonMapper.transformEntity(responseData, HaveRegisterEntity.class));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("checkDeviceIsExist: Response is empty!"));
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
     * The URL template comes from a new DeviceEntity instead of a literal, and urlParams fill its
     * placeholders before the POST.
     */
    private String bindDeviceApi(String jsonParams, @Nullable String... urlParams) throws MalformedURLException {
        String apiUrl = new DeviceEntity().GetTURL();
        apiUrl = NetUtil.insertParamsIntoURL(apiUrl, urlParams);
        Log.d(TAG, "bind device Api url: " + apiUrl);
        return ApiConnection.create(apiUrl, jsonParams).requestSyncPostCall();
    }

    private String transferDeviceAdminApi(String jsonParams, @Nullable String... urlParams) throws MalformedURLException {
        String apiUrl = "http://www.service.example:80/v1.0/device/{$1}/master";
        apiUrl = NetUtil.insertParamsIntoURL(apiUrl, urlParams);
        Log.d(TAG, "bind device Api url: " + apiUrl);
        return ApiConnection.create(apiUrl, jsonParams).requestSyncPostCall();
    }

    private String deleteDeviceBinded(String... urlParams) throws MalformedURLException {
        String apiUrl = "http://www.service.example:80/v1.0/device/{$1}/force";
        apiUrl = NetUtil.insertParamsIntoURL(apiUrl, urlParams);
        Log.d(TAG, "delete device binded Api url: " + apiUrl);
        // The one-argument ApiConnection.create is used here because the DELETE carries no body.
        return ApiConnection.create(apiUrl).requestSyncDeleteCall();
    }

    private String checkDeviceIsExistApi(String jsonParams, @Nullable String... urlParams) throws MalformedURLException {
        String apiUrl = "http://www.service.example:80/v1.0/device/{$1}/registered";
        apiUrl = NetUtil.insertParamsIntoURL(apiUrl, urlParams);
        Log.d(TAG, "bind device Api url: " + apiUrl);
        return ApiConnection.create(apiUrl).requestSyncGetCall();
    }
}
