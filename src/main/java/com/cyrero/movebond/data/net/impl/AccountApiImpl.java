/*
 * Wraps the account calls of a remote REST service as RxJava Observables: lookup by id, login,
 * login check, logout, third-party login, password change, registration, token refresh and a
 * registered check for an email or phone. All nine public methods follow one pattern inside
 * Observable.create. Each checks connectivity with the inherited isThereInternetConnection, then
 * calls a private helper that builds the URL and sends the request through ApiConnection. A blank
 * reply is rejected, and any other reply is parsed with the inherited entityJsonMapper and emitted
 * once before completing. Methods returning an Account pass the parsed AccountEntity and the
 * caller's entity to NetUtil.copyPriperties, then pass that caller's entity and a new Account to
 * it, and emit the Account; failures reach the subscriber through onError.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IAccountApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

/**
 * Each public method hands back an Observable whose OnSubscribe body does the work, so no request
 * is sent until something subscribes, and every new subscription sends its own request because
 * nothing is cached between calls.
 */
public class AccountApiImpl extends RestApiImpl<AccountEntity> implements
        IAccountApi {
    /**
     * Log tag shared by the request helpers and the token-presence log lines.
     */
    private static final String TAG = "AccountApiImpl";

    /**
     * Passes the context and JSON mapper to RestApiImpl; the methods below rely on the inherited
     * entityJsonMapper field and isThereInternetConnection check.
     */
    public AccountApiImpl(Context context,
                          EntityJsonMapper<AccountEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    /**
     * Looks up one account with a GET keyed by accountM.getEntityId(); a non-blank reply is
     * parsed, given to copyPriperties together with accountM, and then accountM and a new Account
     * go through copyPriperties to produce the emitted value.
     */
    @Override
    public Observable<Account> getAccountById(final AccountEntity accountM) {
        // The body below runs on the subscribing thread each time a subscriber attaches, which is
        // when the network call happens.
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                // Without a connection no request is sent and the subscriber gets
                // NetworkConnectionException straight away.
                if (isThereInternetConnection()) {
                    try {
                        String responseData = getAccountDetailsFromApi(accountM.getEntityId());
                        // A reply that TextUtil.isBlank rejects never reaches the parser; it ends
                        // the stream with NotFoundTException instead.
                        if (!TextUtil.isBlank(responseData)) {
                            AccountEntity accountEntity = entityJsonMapper
                                    .transformEntity(responseData,
                                            AccountEntity.class);
                            // This call comes before the next two so that accountM has already
                            // been handed the parsed entity when it becomes the first argument for
                            // filling the new Account.
                            NetUtil.copyPriperties(accountEntity,accountM);
                            Account account = new Account();
                            NetUtil.copyPriperties(accountM, account);
                            subscriber.onNext(account);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getAccountById: Response is empty!"));
                        }
                    } catch (Exception e) {
                        // Any exception from the helper, the mapper or copyPriperties, including
                        // the helper's MalformedURLException, reaches the subscriber wrapped in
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
     * Posts accountEntity as JSON to the login path and emits an Account built by the same two
     * copyPriperties calls as getAccountById.
     */
    @Override
    public Observable<Account> login(final AccountEntity accountEntity) {
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // A fresh Gson with default settings serializes accountEntity into the
                        // request body; with those defaults Gson leaves out fields that are null.
                        String responseData = accountLoginApi(new Gson()
                                .toJson(accountEntity));
                        if (!TextUtil.isBlank(responseData)) {
                            AccountEntity accountEntity_tmp = entityJsonMapper
                                    .transformEntity(responseData,
                                            AccountEntity.class);
                            NetUtil.copyPriperties(accountEntity_tmp,accountEntity);
                            Account account = new Account();
                            NetUtil.copyPriperties(accountEntity, account);
                            String token = account.getAccess_token();
                            // Only true or false is logged for whether a token came back, so the
                            // token value itself is not written to the log.
                            Log.d(TAG, "login token received: " + !TextUtil.isBlank(token));
                            subscriber.onNext(account);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("login: Response is empty!"));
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
     * Same flow as login, including the token-presence log line, but the serialized accountEntity
     * is posted to the login-info path.
     */
    @Override
    public Observable<Account> loginCheck(final AccountEntity accountEntity) {
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = accountLoginCheckApi(new Gson()
                                .toJson(accountEntity));
                        if (!TextUtil.isBlank(responseData)) {
                            AccountEntity accountEntity_tmp = entityJsonMapper
                                    .transformEntity(responseData,
                                            AccountEntity.class);
                            NetUtil.copyPriperties(accountEntity_tmp,accountEntity);
                            Account account = new Account();
                            NetUtil.copyPriperties(accountEntity, account);
                            String token = account.getAccess_token();
                            Log.d(TAG, "login token received: " + !TextUtil.isBlank(token));
                            subscriber.onNext(account);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("login: Response is empty!"));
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
     * Posts the serialized accountEntity to the logout path and emits the parsed NetStatus as is;
     * no copyPriperties step runs and no Account is built.
     */
    @Override
    public Observable<NetStatus> logout(final AccountEntity accountEntity) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = accountLogoutApi(new Gson()
                                .toJson(accountEntity));
                        if (!TextUtil.isBlank(responseData)) {
                            // transformEntity is given the target class, so this
                            // AccountEntity-typed mapper also yields a NetStatus here.
                            NetStatus status = entityJsonMapper
                                    .transformEntity(responseData,
                                            NetStatus.class);
                            subscriber.onNext(status);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException(
                                    "logout :Response is empty!"));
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
     * Posts the serialized accountEntity to the third-party login path and builds the emitted
     * Account as login does, without the token log line.
     */
    @Override
    public Observable<Account> loginByOtherPlatform(
            final AccountEntity accountEntity) {
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = accountLoginOtherPlatformApi(new Gson()
                                .toJson(accountEntity));
                        if (!TextUtil.isBlank(responseData)) {
                            AccountEntity accountEntity_tmp = entityJsonMapper
                                    .transformEntity(responseData,
                                            AccountEntity.class);
                            NetUtil.copyPriperties(accountEntity_tmp,accountEntity);
                            Account account = new Account();
                            NetUtil.copyPriperties(accountEntity, account);
                            subscriber.onNext(account);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("loginByOtherPlatform: Response is empty!"));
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
     * Goes through accountChangePasswordApi, which posts to the modify-password path, and turns a
     * non-blank reply into an Account the same way login and register do.
     */
    @Override
    public Observable<Account> FindPassword(final AccountEntity accountEntity) {
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = accountChangePasswordApi(new Gson()
                                .toJson(accountEntity));
                        if (!TextUtil.isBlank(responseData)) {
                            AccountEntity accountEntity_tmp = entityJsonMapper
                                    .transformEntity(responseData,
                                            AccountEntity.class);
                            NetUtil.copyPriperties(accountEntity_tmp,accountEntity);
                            Account account = new Account();
                            NetUtil.copyPriperties(accountEntity, account);
                            subscriber.onNext(account);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException(
                                    "FindPassword: Response is empty!"));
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
     * Posts the serialized accountEntity to the register path; a non-blank reply is parsed and
     * turned into the emitted Account by the same two copyPriperties calls.
     */
    @Override
    public Observable<Account> register(final AccountEntity accountEntity) {
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = accountRegisterApi(new Gson()
                                .toJson(accountEntity));
                        if (!TextUtil.isBlank(responseData)) {
                            AccountEntity accountEntity_tmp = entityJsonMapper
                                    .transformEntity(responseData,
                                            AccountEntity.class);
                            NetUtil.copyPriperties(accountEntity_tmp,accountEntity);
                            Account account = new Account();
                            NetUtil.copyPriperties(accountEntity, account);
                            subscriber.onNext(account);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException(
                                    "register: Response is empty!"));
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
     * Requests the refresh-token path; accountEntity is not sent and serves only as the object the
     * parsed reply is handed to before the Account is filled from it.
     */
    @Override
    public Observable<Account> getAccessToken(final AccountEntity accountEntity) {
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        // getDeviceTokenApi takes no arguments, so nothing from accountEntity goes
                        // into this request.
                        String responseData = getDeviceTokenApi();
                        if (!TextUtil.isBlank(responseData)) {

                            AccountEntity accountEntity_tmp = entityJsonMapper
                                    .transformEntity(responseData,
                                            AccountEntity.class);

                            NetUtil.copyPriperties(accountEntity_tmp,accountEntity);

                            Account account = new Account();
                            NetUtil.copyPriperties(accountEntity, account);
                            subscriber.onNext(account);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException(
                                    "getAccessToken: Response is empty!"));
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
     * Puts mInfo into the URL path of the registered check and emits the parsed HaveRegisterEntity
     * directly, with no entity to pass to copyPriperties.
     */
    @Override
    public Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(final String mInfo) {
        return Observable.create(new Observable.OnSubscribe<HaveRegisterEntity>() {
            @Override
            public void call(Subscriber<? super HaveRegisterEntity> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseData = getCheckPhoneOrEmailApi(mInfo);
                        if (!TextUtil.isBlank(responseData)) {

                            HaveRegisterEntity haveRegisterEntity = entityJsonMapper
                                    .transformEntity(responseData,
                                            HaveRegisterEntity.class);

                            subscriber.onNext(haveRegisterEntity);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException(
                                    "checkEmailOrPhoneRegister: Response is empty!"));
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
     * Fills the {$1} placeholder of the account URL with acountId through
     * NetUtil.insertParamsIntoURL and sends a GET; the declared MalformedURLException goes up to
     * getAccountById, which wraps it in InternalException.
     */
    private String getAccountDetailsFromApi(String acountId)
            throws MalformedURLException {

        String apiUrl = "http://www.fitband.example:80/v1.0/account/{$1}";
        apiUrl = NetUtil.insertParamsIntoURL(apiUrl, acountId);
        Log.d(TAG, "account  acountId: " + acountId);
        return ApiConnection.create(apiUrl).requestSyncGetCall();
    }

    /**
     * Posts the given JSON to the modify-password path; the log line records only that the request
     * was made, not the body.
     */
    private String accountChangePasswordApi(String jsonParams)
            throws MalformedURLException {

        String apiUrl = "http://www.fitband.example:80/v1.0/account/modifypassword";
        Log.d(TAG, "account change password request");

        return ApiConnection.create(apiUrl, jsonParams).requestSyncPostCall();
    }

    /**
     * Posts the JSON body, passed to ApiConnection.create as its second argument, to the login
     * path; the body is not logged.
     */
    private String accountLoginApi(String jsonParams)
            throws MalformedURLException {

        String apiUrl = "http://www.fitband.example:80/v1.0/account/login";
        Log.d(TAG, "account Login request");

        return ApiConnection.create(apiUrl, jsonParams).requestSyncPostCall();
    }

    /**
     * Posts the JSON body to the login-info path for loginCheck; like the login helper it logs
     * only that the request was made.
     */
    private String accountLoginCheckApi(String jsonParams)
            throws MalformedURLException {

        String apiUrl = "http://www.fitband.example:80/v1.0/account/logininfo";
        Log.d(TAG, "account Login check request");

        return ApiConnection.create(apiUrl, jsonParams).requestSyncPostCall();
    }



    /**
     * Posts the JSON body to the logout path and returns the raw reply text for logout to parse as
     * NetStatus.
     */
    private String accountLogoutApi(String jsonParams)
            throws MalformedURLException {

        String apiUrl = "http://www.fitband.example:80/v1.0/account/logout";
        Log.d(TAG, "account Logout request");

        return ApiConnection.create(apiUrl, jsonParams).requestSyncPostCall();
    }


    /**
     * Posts the JSON body to the third-party login path; only a fixed message is logged before the
     * call.
     */
    private String accountLoginOtherPlatformApi(String jsonParams)
            throws MalformedURLException {
        String apiUrl = "http://www.fitband.example:80/v1.0/account/tplogin";

        Log.d(TAG, "account Login other platform request");
        return ApiConnection.create(apiUrl, jsonParams).requestSyncPostCall();
    }

    /**
     * Posts the JSON body to the register path; the returned text is parsed by register, not here.
     */
    private String accountRegisterApi(String jsonParams)
            throws MalformedURLException {
        String apiUrl = "http://www.fitband.example:80/v1.0/account/register";
        Log.d(TAG, "account register request");
        return ApiConnection.create(apiUrl, jsonParams).requestSyncPostCall();
    }

    /**
     * Unlike the other POST helpers, ApiConnection.create receives only the URL here, so this
     * request carries no JSON from the caller, and nothing is logged.
     */
    private String getDeviceTokenApi() throws MalformedURLException {
        String apiUrl = "http://www.fitband.example:80/v1.0/account/refresh_token";
        return ApiConnection.create(apiUrl).requestSyncPostCall();
    }

    /**
     * Sends a GET with the caller's string placed at {$1} in the path; that string is logged under
     * the label jsonParams.
     */
    private String getCheckPhoneOrEmailApi(String urlParams) throws MalformedURLException {
        String apiUrl = "http://www.fitband.example:80/v1.0/account/{$1}/registered";
        apiUrl = NetUtil.insertParamsIntoURL(apiUrl, urlParams);
        Log.d(TAG, "account  jsonParams: " + urlParams);
        return ApiConnection.create(apiUrl).requestSyncGetCall();
    }

}
