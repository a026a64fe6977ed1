/*
 * Wraps the file endpoints of the REST service in RxJava Observables that delete a file, upload
 * one and download one to local storage. Each Observable does its work inside Observable.create,
 * so nothing is sent until subscription and every new subscription repeats the request. Each first
 * checks connectivity through the inherited isThereInternetConnection, then makes a blocking
 * ApiConnection call. The JSON reply is mapped with the inherited entityJsonMapper, or for a
 * download the body is streamed to disk by saveFile. The result is copied into a FileM for the
 * caller. Failures reach the subscriber only through onError, never as thrown exceptions.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IFileApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.FileM;
import com.cyrero.movebond.util.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;

/**
 * file impl
 */
public class FileApiImpl extends RestApiImpl<FileEntity> implements IFileApi {
    /**
     * Log tag for the request URLs printed by deleteFile and getUploadApi; saveFile logs under its
     * own literal tag instead.
     */
    private final static String TAG = "FileApiImpl";

    public FileApiImpl(Context context, EntityJsonMapper<FileEntity> jsonMapper) {
        super(context, jsonMapper);
    }

    @Override
    public Observable<FileM> getFileById(String id) {
        return null;
    }


    /**
     * Deletes the remote file named by file.getFid() and emits one FileM built from the server's
     * reply merged into the given entity.
     */
    @Override
    public Observable<FileM> deleteFile(final FileEntity file) {
        return Observable.create(new Observable.OnSubscribe<FileM>() {
            @Override
            public void call(Subscriber<? super FileM> subscriber) {
                // With no connection the request is never built and the subscriber gets only a
                // NetworkConnectionException.
                if (isThereInternetConnection()) {
                    try {
                        String responseEntity = "";
                        String accountUrl = "http://api.service.example:80/v1.0/fs/{$1}";

                        // The file id is passed as the single value for the template's {$1}
                        // marker, so a null or empty fid goes straight into the path.
                        accountUrl = NetUtil.insertParamsIntoURL(accountUrl, file.getFid());
                        Log.d(TAG, "account  url: " + accountUrl);
                        ApiConnection api = ApiConnection.create(accountUrl);
                        responseEntity = api.requestSyncDeleteCall();
                        // A blank reply counts as "not found" rather than success, so the
                        // subscriber never sees an empty FileM from a delete.
                        if (!TextUtil.isBlank(responseEntity)) {
                            FileEntity fileEntity = entityJsonMapper.transformEntity(responseEntity, FileEntity.class);
                            // copyPriperties takes the source first and the target second (see the
                            // fresh FileM at 63), so the reply's fields are written into the
                            // caller's own FileEntity, which changes that object as a side effect.
                            NetUtil.copyPriperties(fileEntity, file);
                            FileM fileM = new FileM();
                            NetUtil.copyPriperties(file, fileM);
                            subscriber.onNext(fileM);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("deleteFile: Response is empty!"));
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
     * Posts the local file described by the entity to the upload URL from getUploadApi, then
     * merges the server's JSON reply into the entity and emits it as a FileM.
     */
    @Override
    public Observable<FileM> uploadFile(final FileEntity file) {
        return Observable.create(new Observable.OnSubscribe<FileM>() {
            @Override
            public void call(Subscriber<? super FileM> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseEntity = "";

                        ApiConnection api = ApiConnection.create(getUploadApi(file));
                        responseEntity = api.requestSyncUploadPostCall(file);

                        if (!TextUtil.isBlank(responseEntity)) {
                            FileEntity fileEntity = entityJsonMapper.transformEntity(responseEntity, FileEntity.class);
                            NetUtil.copyPriperties(fileEntity, file);
                            FileM fileM = new FileM();
                            NetUtil.copyPriperties(file, fileM);
                            subscriber.onNext(fileM);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("uploadFile: Response is empty!"));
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
     * Fetches the file with id file.getFid() and writes the response body to the local path
     * already held by file.getFile(). It emits a FileM copied from the updated entity.
     */
    @Override
    public Observable<FileM> downloadFile(final FileEntity file) {
        return Observable.create(new Observable.OnSubscribe<FileM>() {
            @Override
            public void call(Subscriber<? super FileM> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String accountUrl = "http://api.service.example:80/v1.0/fs/{$1}";
                        accountUrl = NetUtil.insertParamsIntoURL(accountUrl, file.getFid());

                        ApiConnection api = ApiConnection.create(accountUrl);
                        Response downResponse = api.requestSyncDownloadGetCall();
                        // Only a null response is treated as missing, and any non-null response is
                        // handed to saveFile and written out as it arrived.
                        if (downResponse != null) {
                            FileEntity fileT = saveFile(downResponse, file);
                            FileM fileM = new FileM();
                            NetUtil.copyPriperties(fileT, fileM);
                            subscriber.onNext(fileM);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("downloadFile: Response is empty!"));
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
     * Builds the upload URL: an empty id fills the path marker, and the file's type and duration
     * go into the query string.
     */
    private String getUploadApi(FileEntity file) throws MalformedURLException {
        String accountUrl = "http://api.service.example:80/v1.0/fs/{$1}";
        // The path marker is filled before the query is appended, so the query's own {$1} and {$2}
        // markers cannot clash with it and the second call fills exactly those two.
        accountUrl = NetUtil.insertParamsIntoURL(accountUrl, "");
        accountUrl += "?type={$1}&duration={$2}";
        // Concatenating with "" turns the duration into text through String.valueOf, so a null
        // object value would appear as the word null in the URL.
        accountUrl = NetUtil.insertParamsIntoURL(accountUrl, file.getType(), file.getDuration() + "");
        Log.d(TAG, "account  url: " + accountUrl);
        return accountUrl;
    }


    /**
     * Streams the response body into the file at file.getFile(), overwriting it, and returns the
     * same entity with its file reset to that path. Any I/O error propagates to the caller, which
     * in downloadFile becomes an InternalException.
     */
    public FileEntity saveFile(Response response, FileEntity file) throws IOException {
        String content = response.header("Content-Type", "");
        Log.i("TAG", "Content-Type--" + content);
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            long total = response.body().contentLength();
            Log.i("TAG", "total--" + total);
            long sum = 0;
            // A FileOutputStream opened without the append flag truncates an existing file, so a
            // repeat download replaces the earlier content rather than adding to it.
            File filePath = new File(file.getFile().getAbsolutePath());
            fos = new FileOutputStream(filePath);
            // Copies in 2048-byte chunks until read returns -1. Only the len bytes actually read
            // are written, so a short final chunk does not write stale buffer bytes.
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
            }
            fos.flush();
            file.setFile(filePath);
            return file;
        } finally {
            // Each stream is closed in its own try and close errors are dropped, so a failure
            // while closing cannot hide an exception thrown from the copy loop.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }

        }
    }


}
