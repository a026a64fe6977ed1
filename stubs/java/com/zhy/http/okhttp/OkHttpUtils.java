// Stand-in for com.zhy.http.okhttp.OkHttpUtils (okhttputils library), which cannot be fetched.
// Only what the app calls: a process-wide holder of the shared OkHttp 3 client, which does the
// real HTTP work.
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static volatile OkHttpUtils instance;

    private volatile OkHttpClient okHttpClient;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    /**
     * Sets the shared client, replacing any earlier one, and returns the shared instance.
     */
    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        synchronized (OkHttpUtils.class) {
            if (instance == null) {
                instance = new OkHttpUtils(okHttpClient);
            } else {
                instance.okHttpClient = okHttpClient;
            }
        }
        return instance;
    }

    /**
     * Before any initClient the instance holds no client.
     */
    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils(null);
                }
            }
        }
        return instance;
    }

    /**
     * null until initClient has run.
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
