/*
 * Turns REST calls for entities of type T into RxJava Observables that hand the result to a
 * subscriber. Each public method builds an Observable whose subscribe action checks connectivity,
 * validates its arguments, then runs a blocking request through a private helper. The helper takes
 * the URL from the entity (GetTURL for single-item calls, GetListTURL for collection calls), fills
 * in urlParam through NetUtil and sends the request with ApiConnection. The response text is
 * parsed by the shared EntityJsonMapper. Write calls parse it into a NetStatus; read calls parse
 * it into entities that are copied into fresh instances of a class the caller chooses. Failures
 * inside the request and parsing reach the subscriber through onError.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IRestApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Keeps no per-request state: the context and mapper are fixed at construction, and each
 * Observable captures its own arguments, so one instance can serve many calls. T must extend
 * BaseEntity, which supplies the GetTURL and GetListTURL getters the private helpers rely on.
 */
public class RestApiImpl<T extends BaseEntity> implements IRestApi<T> {
    /**
     * Log tag for the URL debug line each private helper writes before sending its request.
     */
    private final String TAG = "RestApiImpl";

    final Context context;
    final EntityJsonMapper<T> entityJsonMapper;

    /**
     * Rejects a null context or mapper up front with IllegalArgumentException, so no Observable
     * created later can meet either of them as null.
     */
    public RestApiImpl(Context context, EntityJsonMapper<T> entityJsonMapper) {
        if (context == null || entityJsonMapper == null) {
            throw new IllegalArgumentException("The constructor parameters cannot be null!!!");
        }

        // Storing the application context rather than the one passed in means this object does not
        // keep a passed Activity alive for as long as it lives.
        this.context = context.getApplicationContext();
        this.entityJsonMapper = entityJsonMapper;
    }

    /**
     * Fetches the collection from GetListTURL and emits it once as a List<M>. The body must be a
     * bare JSON list, parsed with listType, which has to describe a List<T> for the mapper. Each
     * parsed T gets its own new M. For example, a response holding three items emits a list of
     * three M. If the mapper returns null, an empty list is emitted rather than an error. Nothing
     * is sent until subscription, and each new subscriber triggers a fresh request.
     */
    @Override
    public <M> Observable<List<M>> findAllT(final T t, final Type listType, final Class<M> classM, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<List<M>>() {
            @Override
            public void call(Subscriber<? super List<M>> subscriber) {
                // Connectivity is checked before the arguments, so with no network even null
                // arguments end in NetworkConnectionException rather than NotFoundTException.
                if (isThereInternetConnection()) {
                    if (t == null || listType == null || classM == null) {
                        subscriber.onError(new NotFoundTException("findAllT params invalid!"));
                    } else {
                        try {
                            // Blocks the thread the subscription runs on; unless the caller moves
                            // the work with a scheduler such as subscribeOn, that is the
                            // subscribing thread.
                            String responseStr = getAllTFromApi(t, urlParam);
                            // A blank body is reported as not found, which is distinct from a list
                            // that parses to zero items; that case emits an empty list.
                            if (!TextUtil.isBlank(responseStr)) {
                                List<T> all = entityJsonMapper.transformEntityCollection(responseStr, listType);
                                List<M> allM = new ArrayList<>();
                                if (all != null) {
                                    for (T item : all) {
                                        // M needs an accessible no-argument constructor. Otherwise
                                        // the reflective call throws, the catch block reports an
                                        // InternalException, and the whole list is lost rather
                                        // than just that item.
                                        M tempM = (M) Class.forName(classM.getName()).newInstance();
                                        NetUtil.copyPriperties(item, tempM);
                                        allM.add(tempM);
                                    }
                                }
                                // onNext is called exactly once with the complete list, then
                                // onCompleted; a subscriber never sees partial results.
                                subscriber.onNext(allM);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("findAllT: Response is empty! t=" + t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            // InternalException receives the caught exception itself as its
                            // cause.
                            subscriber.onError(new InternalException(e));
                        }
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Serves endpoints whose body wraps the list in an envelope. The same text is parsed twice:
     * first as NetStatus to read the error id, then as classE, whose getListT supplies the items.
     * A nonzero error id, say 3, ends the stream with a NotFoundTException that carries 3 and the
     * server message. An error id of 0 goes on to the list conversion. A null wrapper or null list
     * emits an empty list.
     */
    @Override
    public <E extends BaseListEntity<T>, M> Observable<List<M>> findWrapAllT(final T t, final Class<E> classE, final Class<M> classM, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<List<M>>() {
            @Override
            public void call(Subscriber<? super List<M>> subscriber) {
                if (isThereInternetConnection()) {
                    if (t == null || classE == null || classM == null) {
                        subscriber.onError(new NotFoundTException("findWrapAllT params invalid!"));
                    } else {
                        try {
                            String responseStr = getAllTFromApi(t, urlParam);
                            if (!TextUtil.isBlank(responseStr)) {
                                // If the mapper yields null here, the getError_id call throws
                                // NullPointerException, and the catch block turns it into an
                                // InternalException.
                                NetStatus status = (NetStatus) entityJsonMapper.transformEntity(responseStr, NetStatus.class);
                                if (status.getError_id() != 0) {
                                    subscriber.onError(new NotFoundTException("Error id :" + status.getError_id() + "Error message :" + status.getError_msg(), status.getError_id()));
                                } else {
                                    // classE.cast checks that the mapper's result really is an E;
                                    // a mismatched type throws ClassCastException, which is also
                                    // reported as InternalException.
                                    E base = classE.cast(entityJsonMapper.transformEntity(responseStr, classE));
                                    List<M> allM = new ArrayList<>();
                                    if (base != null && base.getListT() != null) {
                                        List<T> list = base.getListT();
                                        for (T item : list) {
                                            // Same reflective construction as in findAllT: without
                                            // a usable no-argument constructor on M, the whole
                                            // call fails with InternalException.
                                            M tempM = (M) Class.forName(classM.getName()).newInstance();
                                            NetUtil.copyPriperties(item, tempM);
                                            allM.add(tempM);
                                        }
                                    }
                                    subscriber.onNext(allM);
                                    subscriber.onCompleted();
                                }
                            } else {
                                subscriber.onError(new NotFoundTException("findWrapAllT: Response is empty! t=" + t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Fetches one entity from GetTURL and emits it as a single M. The parsed T is first passed
     * with the caller's t to NetUtil.copyPriperties, and the new M is then built from t rather
     * than from the parsed object. The caller's t is therefore the object that carries the server
     * data between the two steps.
     */
    @Override
    public <M> Observable<M> findTById(final T t, final Class<T> classT, final Class<M> classM, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<M>() {
            @Override
            public void call(Subscriber<? super M> subscriber) {
                if (isThereInternetConnection()) {
                    if (t == null || classT == null || classM == null) {
                        subscriber.onError(new NotFoundTException("findTById params invalid!"));
                    } else {
                        try {
                            String responseStr = getTByIdApi(t, urlParam);
                            if (!TextUtil.isBlank(responseStr)) {
                                // classT.cast guards against the mapper returning another type; a
                                // mismatch becomes an InternalException through the catch block.
                                T temp = classT.cast(entityJsonMapper.transformEntity(responseStr, classT));
                                // Hands the caller's own t to NetUtil.copyPriperties, so callers
                                // that reuse t across subscriptions or threads share that object
                                // with this step.
                                NetUtil.copyPriperties(temp, t);
                                M tempM = (M) Class.forName(classM.getName()).newInstance();
                                NetUtil.copyPriperties(t, tempM);
                                subscriber.onNext(tempM);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("findTById: Response is empty!" + "t=" + t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Serializes t with a new Gson instance and POSTs it to the single-item URL. It then emits the
     * server's reply parsed as NetStatus. The reply's error id is not inspected here, so a
     * server-side failure still arrives through onNext, and callers must check the emitted
     * NetStatus themselves.
     */
    @Override
    public Observable<NetStatus> addT(final T t, final Class<?> classT, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (t == null || classT == null) {
                        subscriber.onError(new NotFoundTException("addT params invalid!"));
                    } else {
                        try {
                            Gson gson = new Gson();
                            // classT, not t's runtime class, is the type handed to Gson for
                            // serialization.
                            String params = gson.toJson(t, classT);
                            String responseStr = addTApi(t, params, urlParam);
                            if (!TextUtil.isBlank(responseStr)) {
                                subscriber.onNext((NetStatus) entityJsonMapper.transformEntity(responseStr, NetStatus.class));
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty! t=" + t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Here t only selects the URL through GetListTURL. The request body comes from o, serialized
     * with type. For a generic collection this must be a full parameterized Type, such as one from
     * Gson's TypeToken, so that element types are known. The body is sent as a POST and the reply
     * is emitted as NetStatus without checking its error id.
     */
    @Override
    public Observable<NetStatus> addTList(final T t, final Type type, final Object o, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (t == null || type == null || o == null) {
                        subscriber.onError(new NotFoundTException("addTList params invalid!"));
                    } else {
                        try {
                            Gson gson = new Gson();
                            String params = gson.toJson(o, type);

                            String responseStr = addListTApi(t, params, urlParam);
                            if (!TextUtil.isBlank(responseStr)) {
                                subscriber.onNext((NetStatus) entityJsonMapper.transformEntity(responseStr, NetStatus.class));
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty! t=" + t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Same flow as addT, but the serialized t is sent with PUT to the single-item URL. The
     * NetStatus reply is passed on unchecked.
     */
    @Override
    public Observable<NetStatus> updateT(final T t, final Class<?> classT, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (t == null || classT == null) {
                        subscriber.onError(new NotFoundTException("updateT params invalid!"));
                    } else {
                        try {
                            Gson gson = new Gson();
                            String params = gson.toJson(t, classT);
                            String responseStr = updateTApi(t, params, urlParam);
                            if (!TextUtil.isBlank(responseStr)) {
                                subscriber.onNext((NetStatus) entityJsonMapper.transformEntity(responseStr, NetStatus.class));
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty!" + "t=" + t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Sends the full serialized t with PATCH to the single-item URL; which fields the server
     * changes depends entirely on what that serialization contains. As elsewhere, the NetStatus
     * reply is emitted without checking it.
     */
    @Override
    public Observable<NetStatus> updateTByPatch(final T t, final Class<?> classT, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (t == null || classT == null) {
                        subscriber.onError(new NotFoundTException("updateTByPatch params invalid!"));
                    } else {
                        try {
                            Gson gson = new Gson();
                            String params = gson.toJson(t, classT);
                            String responseStr = updateTByPatchApi(t, params, urlParam);
                            if (!TextUtil.isBlank(responseStr)) {
                                subscriber.onNext((NetStatus) entityJsonMapper.transformEntity(responseStr, NetStatus.class));
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty!" + "t=" + t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * PUTs the body built from o and type to the collection URL taken from t, and emits the reply
     * as NetStatus. It needs the same Type care as addTList when o is a generic collection.
     */
    @Override
    public Observable<NetStatus> updateTList(final T t, final Type type, final Object o, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (t == null || type == null || o == null) {
                        subscriber.onError(new NotFoundTException("updateTList params invalid!"));
                    } else {
                        try {
                            Gson gson = new Gson();
                            String params = gson.toJson(o, type);
                            String responseStr = updateTListApi(t, params, urlParam);
                            if (!TextUtil.isBlank(responseStr)) {
                                subscriber.onNext((NetStatus) entityJsonMapper.transformEntity(responseStr, NetStatus.class));
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty!" + "t=" + t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Sends a DELETE to the single-item URL carrying a JSON body serialized from o with type. This
     * differs from deleteT, which sends no body. t is used only to obtain the URL.
     */
    @Override
    public Observable<NetStatus> deleteBodyT(final T t, final Type type, final Object o, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (t == null || type == null || o == null) {
                        subscriber.onError(new NotFoundTException("deleteBodyT params invalid!"));
                    } else {
                        try {
                            Gson gson = new Gson();
                            String params = gson.toJson(o, type);
                            String responseStr = deleteTBodyApi(t, params, urlParam);
                            if (!TextUtil.isBlank(responseStr)) {
                                subscriber.onNext((NetStatus) entityJsonMapper.transformEntity(responseStr, NetStatus.class));
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty!" + "t=" + t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * DELETE without a body to t's single-item URL; t contributes only its URL, and any item
     * identity has to be in that URL or in urlParam.
     */
    @Override
    public Observable<NetStatus> deleteT(final T t, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (t == null) {
                        subscriber.onError(new NotFoundTException("deleteT params invalid!"));
                    } else {
                        try {
                            String responseStr = deleteTApi(t, urlParam);
                            if (!TextUtil.isBlank(responseStr)) {
                                subscriber.onNext((NetStatus) entityJsonMapper.transformEntity(responseStr, NetStatus.class));
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty!" + "t=" + t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * DELETE without a body to the collection URL from GetListTURL, emitting the server's
     * NetStatus without checking its error id.
     */
    @Override
    public Observable<NetStatus> deleteTList(final T t, @Nullable final String... urlParam) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {
                    if (t == null) {
                        subscriber.onError(new NotFoundTException("deleteTList params invalid!"));
                    } else {
                        try {
                            String responseStr = deleteTListApi(t, urlParam);
                            if (!TextUtil.isBlank(responseStr)) {
                                subscriber.onNext((NetStatus) entityJsonMapper.transformEntity(responseStr, NetStatus.class));
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new NotFoundTException("Response is empty!" + "t=" + t.getClass().getSimpleName()));
                            }
                        } catch (Exception e) {
                            subscriber.onError(new InternalException(e));
                        }
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Reads the active network from ConnectivityManager; a null result means there is no active
     * network and returns false. A network that is still connecting counts as available, so a
     * request can still fail after passing this check. The call needs the ACCESS_NETWORK_STATE
     * permission.
     */
    public boolean isThereInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    private String getAllTFromApi(T t, @Nullable final String... urlParams) throws MalformedURLException {
        String url = t.GetListTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(TAG, "getAllTFromApi url: " + url);

        return ApiConnection.create(url).requestSyncGetCall();
    }

    /**
     * Single-item URL with a blocking GET; used only by findTById.
     */
    private String getTByIdApi(T t, @Nullable final String... urlParams) throws MalformedURLException {
        String url = t.GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(TAG, "getTByIdApi url: " + url);

        return ApiConnection.create(url).requestSyncGetCall();
    }

    /**
     * params is the JSON body, passed to ApiConnection.create together with the URL and sent with
     * POST to the single-item URL.
     */
    private String addTApi(T t, String params, @Nullable final String... urlParams) throws MalformedURLException {
        String url = t.GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(TAG, "addTApi url: " + url);
        return ApiConnection.create(url, params).requestSyncPostCall();
    }

    /**
     * Collection URL with POST; the body comes from the caller-serialized object, not from t.
     */
    private String addListTApi(T t, String params, @Nullable final String... urlParams) throws MalformedURLException {
        String url = t.GetListTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(TAG, "addListTApi url: " + url);

        return ApiConnection.create(url, params).requestSyncPostCall();
    }

    /**
     * Single-item URL with PUT, carrying the serialized entity as the body.
     */
    private String updateTApi(T t, String params, @Nullable final String... urlParams) throws MalformedURLException {
        String url = t.GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(TAG, "updateTApi url: " + url);
        return ApiConnection.create(url, params).requestSyncPutCall();
    }

    /**
     * Single-item URL with PATCH; otherwise built exactly like updateTApi.
     */
    private String updateTByPatchApi(T t, String params, @Nullable final String... urlParams) throws MalformedURLException {
        String url = t.GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(TAG, "updateTApi url: " + url);
        return ApiConnection.create(url, params).requestSyncPatchCall();
    }

    /**
     * Collection URL with PUT, carrying the serialized list body.
     */
    private String updateTListApi(T t, String params, @Nullable final String... urlParams) throws MalformedURLException {
        String url = t.GetListTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(TAG, "updateTListApi url: " + url);

        return ApiConnection.create(url, params).requestSyncPutCall();
    }

    /**
     * Single-item URL with DELETE and no body, so ApiConnection.create receives only the URL.
     */
    private String deleteTApi(T t, @Nullable final String... urlParams) throws MalformedURLException {
        String url = t.GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(TAG, "deleteTApi url: " + url);
        return ApiConnection.create(url).requestSyncDeleteCall();
    }

    /**
     * Collection URL with DELETE and no body.
     */
    private String deleteTListApi(T t, @Nullable final String... urlParams) throws MalformedURLException {
        String url = t.GetListTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(TAG, "deleteTListApi url: " + url);

        return ApiConnection.create(url).requestSyncDeleteCall();
    }

    /**
     * Single-item URL with DELETE that does carry params as a body; this is the only DELETE helper
     * that passes a body to ApiConnection.create.
     */
    private String deleteTBodyApi(T t, String params, @Nullable final String... urlParams) throws MalformedURLException {
        String url = t.GetTURL();
        url = NetUtil.insertParamsIntoURL(url, urlParams);
        Log.d(TAG, "updateTListApi url: " + url);

        return ApiConnection.create(url, params).requestSyncDeleteCall();
    }
}
