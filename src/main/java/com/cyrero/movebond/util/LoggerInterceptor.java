package com.cyrero.movebond.util;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * OkHttp interceptor that logs each call through LogUtil under the given tag: the request method,
 * URL and text body, then the response code and, when showResponse is set, its text body. Headers
 * are never logged, so the Authorization token stays out of the log. Bodies that are not text
 * (uploads, downloaded files) are logged by content type only, and a response body is read from a
 * copy, so the caller still gets it whole.
 */
public class LoggerInterceptor implements Interceptor {

    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logRequest(request);
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogUtil.e(tag, "<-- failed " + request.method() + " " + request.url() + " : " + e);
            throw e;
        }
        logResponse(response);
        return response;
    }

    private void logRequest(Request request) throws IOException {
        LogUtil.d(tag, "--> " + request.method() + " " + request.url());
        RequestBody body = request.body();
        if (body != null) {
            MediaType mediaType = body.contentType();
            if (isText(mediaType)) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                LogUtil.d(tag, "--> body: " + buffer.readUtf8());
            } else {
                LogUtil.d(tag, "--> body: " + mediaType + " (not logged)");
            }
        }
    }

    private void logResponse(Response response) throws IOException {
        LogUtil.d(tag, "<-- " + response.code() + " " + response.request().url());
        if (!showResponse) {
            return;
        }
        ResponseBody body = response.body();
        if (body != null) {
            MediaType mediaType = body.contentType();
            if (isText(mediaType)) {
                LogUtil.d(tag, "<-- body: " + response.peekBody(Long.MAX_VALUE).string());
            } else {
                LogUtil.d(tag, "<-- body: " + mediaType + " (not logged)");
            }
        }
    }

    /**
     * text/*, and JSON, XML or HTML of any type, count as text.
     */
    private boolean isText(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        if ("text".equals(mediaType.type())) {
            return true;
        }
        String subtype = mediaType.subtype();
        return subtype.contains("json") || subtype.contains("xml") || subtype.contains("html");
    }
}
