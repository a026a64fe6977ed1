/*
 * Wraps blocking OkHttp calls to a JSON web API. A caller makes an instance with create (a url and
 * an optional JSON body) and then calls one requestSync method. That method waits for the access
 * token in waitAppInit, takes the shared client from OkHttpUtils (building it with initHttp if
 * none comes back), adds a Content-Type and an Authorization header, runs the call on the current
 * thread and returns the body text. The Authorization text is static state shared by all instances
 * and rebuilt only by setAccessToken and switchApikey, so a change affects every later request in
 * the process. Failures are printed; the string calls then return HttpErrorResponse, and the
 * download call returns null.
 */
package com.cyrero.movebond.data.net;

import android.support.annotation.Nullable;
import android.util.Log;

import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.util.LoggerInterceptor;
import com.cyrero.movebond.util.TextUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSession;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Http request client wrapper
 *
 */
public class ApiConnection {

    /**
     * PEM text of one certificate, handed out only as a byte stream by getCerStream; no client
     * built in this class is given it.
     */
    private static final String CERTIFICATE =
            "-----BEGIN CERTIFICATE-----\n"
                    + "MIIFDjCCA/agAwIBAgISA7OaEG8cynQfPAqm3JW6gfPCMA0GCSqGSIb3DQEBCwUA\n"
                    + "MEoxCzAJBgNVBAYTAlVTMRYwFAYDVQQKEw1MZXQncyBFbmNyeXB0MSMwIQYDVQQD\n"
                    + "ExpMZXQncyBFbmNyeXB0IEF1dGhvcml0eSBYMzAeFw0xNjEwMjUwNTI4MDBaFw0x\n"
                    + "NzAxMjMwNTI4MDBaMCAxHjAcBgNVBAMTFXd3dy56aGFveWFuZ3NtYXJ0LmNvbTCC\n"
                    + "ASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAOxwHq+Cn+3NLTMKMojlPgIp\n"
                    + "H49vuAMJBM2VvbWfTVwk2ZTbh3BBjZ1bebwPoBZVk8RSmW3VKc2YCECFkTsvwVZR\n"
                    + "KGrDRHfG21MDAgpD5X/ilyMk7C3uL8odhJwxqSILNkXVTVbDDeqLzoPUD1SaDPNw\n"
                    + "z6xf5WO2WuLLAGjo/D4GEpJ/SB+V+C+l5NNcqPaRik6ienJaCGbaAzhryr2znA9z\n"
                    + "n7Axn8wI6dAhFYITTuKAuONv+mIk4tVe+/UoPhNCRltG3+/6w9dIjy/5HwFN6Imv\n"
                    + "0LR9hbppckiTmYyGN5f9zNQZ7WD5umIuz8bnL9n20S6MKyQ9rTTQdVempqZX9g0C\n"
                    + "AwEAAaOCAhYwggISMA4GA1UdDwEB/wQEAwIFoDAdBgNVHSUEFjAUBggrBgEFBQcD\n"
                    + "AQYIKwYBBQUHAwIwDAYDVR0TAQH/BAIwADAdBgNVHQ4EFgQUxyKdQmm/19Js6dSK\n"
                    + "r/u1XfewlfwwHwYDVR0jBBgwFoAUqEpqYwR93brm0Tm3pkVl7/Oo7KEwcAYIKwYB\n"
                    + "BQUHAQEEZDBiMC8GCCsGAQUFBzABhiNodHRwOi8vb2NzcC5pbnQteDMubGV0c2Vu\n"
                    + "Y3J5cHQub3JnLzAvBggrBgEFBQcwAoYjaHR0cDovL2NlcnQuaW50LXgzLmxldHNl\n"
                    + "bmNyeXB0Lm9yZy8wIAYDVR0RBBkwF4IVd3d3LnpoYW95YW5nc21hcnQuY29tMIH+\n"
                    + "BgNVHSAEgfYwgfMwCAYGZ4EMAQIBMIHmBgsrBgEEAYLfEwEBATCB1jAmBggrBgEF\n"
                    + "BQcCARYaaHR0cDovL2Nwcy5sZXRzZW5jcnlwdC5vcmcwgasGCCsGAQUFBwICMIGe\n"
                    + "DIGbVGhpcyBDZXJ0aWZpY2F0ZSBtYXkgb25seSBiZSByZWxpZWQgdXBvbiBieSBS\n"
                    + "ZWx5aW5nIFBhcnRpZXMgYW5kIG9ubHkgaW4gYWNjb3JkYW5jZSB3aXRoIHRoZSBD\n"
                    + "ZXJ0aWZpY2F0ZSBQb2xpY3kgZm91bmQgYXQgaHR0cHM6Ly9sZXRzZW5jcnlwdC5v\n"
                    + "cmcvcmVwb3NpdG9yeS8wDQYJKoZIhvcNAQELBQADggEBACWU0PxCPj5qrn4tQx3p\n"
                    + "UFkZeO/z/rkrLoAZZxV4eMXmiLPM/MEq05jkfRLHRLnUpx1c6K00jmd9QjY8NRQu\n"
                    + "j1PO2eqm+CG4NCEGDlXs9S1yMFBMU7Wff2UXVADZw0A0mjgry7hefrvb6Vd5wCZ/\n"
                    + "jQ0+IvK7AnGOUy3MiDtX7e+k0Q5XotF2EnvAiS3ws7K0gNvPfQ/v/xZnr/+OWUh6\n"
                    + "T7Ljm3JyNbYXD18wVrNQcFiQdO0U93EfAIOwIOac3/+SWEYzDUuU3TSAW8J8r0l0\n"
                    + "5zv38s9OwfdI3/MJZFWYAhLiGMzygzZOiZ80Blmlg18eNTQAeR0XBGc5z/VGonaS\n"
                    + "sjg=\n"
                    + "-----END CERTIFICATE-----";

    public static final boolean isSecuretVersion = false;
    public static final boolean isForFactoryTest = false;
    /**
     * Set once by a constructor and read by every request method, so one instance always targets
     * the same url.
     */
    private String url = null;
    /**
     * Request body text: "" when made by create(url), or whatever the caller passed, including
     * null.
     */
    private String jsonParams = null;

    private static final String AUTHORIZATION = "Authorization";
    private static final String ACCESS_TOKEN = "token=";

    private static final String CONTENT_TYPE_LABEL = "Content-Type";
    private static final String CONTENT_TYPE_VALUE_JSON = "application/json; charset=utf-8";
    private static final String CONTENT_TYPE_MULT_FORM = "multipart/form-data";
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse(CONTENT_TYPE_VALUE_JSON);
    /**
     * Volatile so a token stored by setAccessToken on one thread is seen by waitAppInit on a
     * request thread. "NOT_INIT" marks that no token has been stored yet, and waitAppInit replaces
     * it with "" after its wait.
     */
    private static volatile String currentAccessTokenValue="NOT_INIT";
    private static String current_uid="";
    /**
     * Full Authorization header value: a key part, clientid=3, then "token=" and the token. At
     * class load it holds the "NOT_INIT" marker, and it changes only when setAccessToken or
     * switchApikey rebuilds it.
     */
    private static volatile String AUTHORIZATION_VALUE = "key=API_KEY_PRIMARY_PLACEHOLDER;clientid=3; " + ACCESS_TOKEN + currentAccessTokenValue;

    // Http sign heads
    public static String SIGN = "sign=";
    public static String TIMESTAMP = "timestamp=";
    public static String NEW_TOKEN = "newtoken=";

    public static String FactoryTestData = "{\"uid\":\"15545197900932998550\",\"username\":\"FactoryTest\",\"password\":\"PASSWORD_PLACEHOLDER\",\"nickname\":\"Tester\",\"profile\":\"7,c47b0c7314\",\"email\":\"factory@test.example\",\"phone\":\"00000000000\",\"gender\":\"male\",\"height\":171,\"weight\":70,\"unit_value\":0,\"birthday\":476985600000,\"mtime\":1473417279,\"access_token\":\"ACCESS_TOKEN_PLACEHOLDER\",\"expired_at\":1576009013,\"expired_time\":\"2017-10-09T18:30:13.142861535+08:00\"}\n";
    /**
     * Ready-made JSON error body with error_id 99 that names ApiConnection as the failing field.
     */
    public static String HttpErrorResponseResult = "{\"error_id\":\"99\",\"error_msg\":\"Http request error!ApiConnection may be is failed or http timeout!\",\"error_field\":\"ApiConnection\"}\n";
    /**
     * What each string request returns when the call throws or the body is blank. It starts as "",
     * so callers see an empty string on failure unless this public, non-final field is reassigned.
     */
    public static String HttpErrorResponse = "";

    /**
     * Stores the token and rebuilds the header with the primary key. For example, after
     * switchApikey(1), calling setAccessToken("abc") gives the primary key plus "token=abc", so
     * the key choice has to be made again after each token update.
     */
    public static void setAccessToken(String token){
        // Logs only whether the new token is blank and whether one was set before, never the token
        // text.
        Log.w(ApiConnection.class.getSimpleName(),"token updated, empty="+TextUtil.isBlank(token));
        Log.w(ApiConnection.class.getSimpleName(),"previous token initialized="+!"NOT_INIT".equals(currentAccessTokenValue));
        currentAccessTokenValue = token;
        AUTHORIZATION_VALUE = "key=API_KEY_PRIMARY_PLACEHOLDER;clientid=3; " + ACCESS_TOKEN + currentAccessTokenValue;
    }

    /**
     * Keeps the current token and picks the key part of the header. Values 1 and 2 select the
     * secondary key, while 0, 3 and any other value select the primary one. For example,
     * switchApikey(2) with token "abc" yields the secondary key followed by "clientid=3;
     * token=abc".
     */
    public static void switchApikey(int apikey){
        if (apikey == 0){
            AUTHORIZATION_VALUE = "key=API_KEY_PRIMARY_PLACEHOLDER;clientid=3; " + ACCESS_TOKEN + currentAccessTokenValue;
        }else if (apikey == 1){
            AUTHORIZATION_VALUE = "key=API_KEY_SECONDARY_PLACEHOLDER;clientid=3; " + ACCESS_TOKEN + currentAccessTokenValue;
        }else if (apikey == 2){
            AUTHORIZATION_VALUE = "key=API_KEY_SECONDARY_PLACEHOLDER;clientid=3; " + ACCESS_TOKEN + currentAccessTokenValue;
        }else if (apikey == 3){
            AUTHORIZATION_VALUE = "key=API_KEY_PRIMARY_PLACEHOLDER;clientid=3; " + ACCESS_TOKEN + currentAccessTokenValue;
        }else{
            AUTHORIZATION_VALUE = "key=API_KEY_PRIMARY_PLACEHOLDER;clientid=3; " + ACCESS_TOKEN + currentAccessTokenValue;
        }
    }

    public static void setCurrent_uid(String uid){
        current_uid=uid;
    }

    /**
     * Nothing parses the url here, although MalformedURLException is declared. A bad url only
     * fails later in Request.Builder.url with IllegalArgumentException, which is thrown before the
     * try block and so reaches the caller.
     */
    private ApiConnection(String url) throws MalformedURLException {
        this.url = url;
        this.jsonParams = "";
    }

    private ApiConnection(String url, String jsonParam) throws MalformedURLException {
        this.url = url;
        this.jsonParams = jsonParam;
    }

    /**
     * Each call returns its own instance with an empty body, so a following DELETE sends no body
     * and a POST an empty one.
     */
    public static ApiConnection create(String url) throws MalformedURLException {
        return new ApiConnection(url);
    }

    /**
     * Each call returns its own instance holding this url and body, so other create calls do not
     * change what it sends.
     */
    public static ApiConnection create(String url, String jsonParam) throws MalformedURLException {
        return new ApiConnection(url, jsonParam);
    }

    @Nullable
    public String requestSyncGetCall() {
        return connectToApiByGet();
    }

    @Nullable
    public String requestSyncDeleteCall() {
        return connectToApiByDelete();
    }

    /**
     * Needs a non-null body: RequestBody.create is called outside the try block, so a null
     * jsonParams throws to the caller instead of returning HttpErrorResponse.
     */
    @Nullable
    public String requestSyncPostCall() {
        return connectToApiByPost();
    }

    /**
     * Sends the same header as requestSyncPostCall; the only difference is that it reads
     * AUTHORIZATION_VALUE directly instead of through createHeadsValue.
     */
    @Nullable
    public String requestSyncPostCallUnSecuret() {
        return connectToApiByPostUnSecuret();
    }

    @Nullable
    public String requestSyncUploadPostCall(FileEntity fileEntity) {
        return connectToApiByUploud(fileEntity);
    }

    /**
     * On success the caller gets the open Response and owns it, so its body must be read or closed
     * by the caller; on any failure it gets null.
     */
    @Nullable
    public Response requestSyncDownloadGetCall() {
        return connectToApiByDownLoad();
    }

    @Nullable
    public String requestSyncPutCall() {
        return connectToApiByPut();
    }

    @Nullable
    public String requestSyncPatchCall() {
        return connectToApiByPatch();
    }

    private String connectToApiByGet() {
        waitAppInit();
        // The url is used exactly as given, so any query parameters must already be in it.
        String fullUrl = url;
        OkHttpClient client = createClient();

        String heads = createHeadsValue();
        Request request = new Request.Builder()
                .url(fullUrl)
                .addHeader(CONTENT_TYPE_LABEL, CONTENT_TYPE_VALUE_JSON)
                .addHeader(AUTHORIZATION, heads)
                .get()
                .build();

        String response = "";
        try {
            // Blocks the calling thread until the 60 s timeouts of initHttp run out; together with
            // the possible 3 s wait in waitAppInit, these calls belong on a background thread,
            // since Android rejects network calls on the main thread.
            Response res = client.newCall(request).execute();
            // The body is read whatever the status code, so a 4xx or 5xx error body comes back as
            // an ordinary result. string() also closes the body.
            response = res.body().string();
        } catch (IOException e) {
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs after a catch as well, so an exception, an empty body or a
            // body of only whitespace all end as HttpErrorResponse.
            if (TextUtil.isBlank(response)) response = HttpErrorResponse;
        }

        return response;
    }

    private String connectToApiByDelete() {
        waitAppInit();
        String fullUrl = url;
        OkHttpClient client = createClient();

        String heads = createHeadsValue();
        Request request = null;
        // A body is attached only when jsonParams is non-empty, so both create(url) and
        // create(url, null) send a DELETE with no body.
        if (jsonParams != null && !jsonParams.isEmpty()) {
            request = new Request.Builder()
                    .url(fullUrl)
                    .addHeader(CONTENT_TYPE_LABEL, CONTENT_TYPE_VALUE_JSON)
                    .addHeader(AUTHORIZATION, heads)
                    .delete(RequestBody.create(MEDIA_TYPE_JSON, jsonParams))
                    .build();
        } else {
            request = new Request.Builder()
                    .url(fullUrl)
                    .addHeader(CONTENT_TYPE_LABEL, CONTENT_TYPE_VALUE_JSON)
                    .addHeader(AUTHORIZATION, heads)
                    .delete()
                    .build();
        }

        String response = "";
        try {
            Response res = client.newCall(request).execute();
            response = res.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtil.isBlank(response)) response = HttpErrorResponse;
        }

        return response;
    }

    private String connectToApiByPost() {
        waitAppInit();
        String fullUrl = url;
        // With create(url) this is "", so an empty JSON POST is sent; a null value makes
        // RequestBody.create throw before the try block.
        String json = jsonParams;
        OkHttpClient client = createClient();

        String heads = createHeadsValue();

        Request request = new Request.Builder()
                .url(fullUrl)
                .addHeader(CONTENT_TYPE_LABEL, CONTENT_TYPE_VALUE_JSON)
                .addHeader(AUTHORIZATION, heads)
                .post(RequestBody.create(MEDIA_TYPE_JSON, json))
                .build();

        String response = "";
        try {
            Response res = client.newCall(request).execute();
            response = res.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtil.isBlank(response)) response = HttpErrorResponse;
        }


        return response;
    }

    private String connectToApiByPostUnSecuret() {
        waitAppInit();
        String fullUrl = url;
        String json = jsonParams;
        OkHttpClient client = createClient();

        // Same value createHeadsValue would return, read without the method call.
        String heads = AUTHORIZATION_VALUE;
        Request request = new Request.Builder()
                .url(fullUrl)
                .addHeader(CONTENT_TYPE_LABEL, CONTENT_TYPE_VALUE_JSON)
                .addHeader(AUTHORIZATION, heads)
                .post(RequestBody.create(MEDIA_TYPE_JSON, json))
                .build();

        String response = "";
        try {
            Response res = client.newCall(request).execute();
            response = res.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtil.isBlank(response)) response = HttpErrorResponse;
        }


        return response;
    }

    private String connectToApiByPut() {
        waitAppInit();
        String fullUrl = url;
        // Same precondition as POST: jsonParams must be non-null, and "" sends an empty PUT body.
        String json = jsonParams;
        OkHttpClient client = createClient();

        String heads = createHeadsValue();
        Request request = new Request.Builder()
                .url(fullUrl)
                .addHeader(CONTENT_TYPE_LABEL, CONTENT_TYPE_VALUE_JSON)
                .addHeader(AUTHORIZATION, heads)
                .put(RequestBody.create(MEDIA_TYPE_JSON, json))
                .build();

        String response = "";
        try {
            Response res = client.newCall(request).execute();
            response = res.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtil.isBlank(response)) response = HttpErrorResponse;
        }


        return response;
    }

    private String connectToApiByPatch() {
        waitAppInit();
        String fullUrl = url;
        // Same precondition as POST: jsonParams must be non-null, and "" sends an empty PATCH
        // body.
        String json = jsonParams;
        OkHttpClient client = createClient();

        String heads = createHeadsValue();
        Request request = new Request.Builder()
                .url(fullUrl)
                .addHeader(CONTENT_TYPE_LABEL, CONTENT_TYPE_VALUE_JSON)
                .addHeader(AUTHORIZATION, heads)
                .patch(RequestBody.create(MEDIA_TYPE_JSON, json))
                .build();

        String response = "";
        try {
            Response res = client.newCall(request).execute();
            response = res.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtil.isBlank(response)) response = HttpErrorResponse;
        }


        return response;
    }

    private Response connectToApiByDownLoad() {
        waitAppInit();
        String fullUrl = url;
        OkHttpClient client = createClient();

        String heads = createHeadsValue();
        Request request = new Request.Builder()
                .url(fullUrl)
                .addHeader(CONTENT_TYPE_LABEL, CONTENT_TYPE_VALUE_JSON)
                .addHeader(AUTHORIZATION, heads)
                .get()
                .build();

        try {
            Response response = client.newCall(request).execute();
            // A non-2xx reply has its body closed, then the IOException thrown here is caught
            // below, so the method returns null instead of a failed Response.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("Unexpected code " + response);
            }
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private String connectToApiByUploud(FileEntity fileEntity) {
        waitAppInit();
        String fullUrl = url;
        // Used as the first half of the file's media type; the second half comes from the file
        // name.
        String file_type = fileEntity.getType();
        // Builds a form with a plain part named "Content-Disposition" holding "form-data", then a
        // "file" part. For example, type "image" and file "photo.jpg" give the media type
        // "image/jpg". A name with no dot gives just "image", which MediaType.parse returns as
        // null, so that file part carries no content type.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("Content-Disposition", "form-data")
                .addFormDataPart("file", fileEntity.getFile().getName(),
                        RequestBody.create(MediaType.parse(file_type + getPathExt(fileEntity.getFile().getName())), fileEntity.getFile()))

                .build();
        OkHttpClient client = createClient();
        String heads = createHeadsValue();

        // The Authorization header follows the same rules as the JSON calls; only the Content-Type
        // label differs.
        Request request = new Request.Builder()
                .url(fullUrl)
                .addHeader(CONTENT_TYPE_LABEL, CONTENT_TYPE_MULT_FORM)
                .addHeader(AUTHORIZATION, heads)
                .post(requestBody)
                .build();

        String response = "";
        try {
            Response res = client.newCall(request).execute();
            response = res.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            if (TextUtil.isBlank(response)) response = HttpErrorResponse;
        }

        return response;
    }


    private String getPathName(String pathString) {
        int index = pathString.lastIndexOf(".");
        return (index >= 0) ? pathString.substring(0, index) : pathString;
    }

    /**
     * Returns "/" plus the text after the last dot, for example "clip.tar.gz" gives "/gz", "a."
     * gives "/" and "noext" gives "".
     */
    private String getPathExt(String pathString) {
        int index = pathString.lastIndexOf(".");
        return (index < 0) ? "" : "/" + pathString.substring(index + 1, pathString.length());
    }

    /**
     * Reuses the client held by the OkHttpUtils singleton, and calls initHttp only if that returns
     * null, so every instance shares one client and its timeouts.
     */
    private OkHttpClient createClient() {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (client == null) {
            initHttp();
            client = OkHttpUtils.getInstance().getOkHttpClient();
        }
        return client;
    }

    private String createHeadsValue() {
        return AUTHORIZATION_VALUE;
    }

    /**
     * Builds a client with 60 s connect, write and read timeouts and the logging interceptor, then
     * registers it with OkHttpUtils so the next getOkHttpClient call in createClient returns it.
     */
    public static void initHttp() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor("API", true))
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        OkHttpUtils.initClient(httpClient);
    }

    static boolean allowAllHosts(String ip, SSLSession sslsession) {
        return true;
    }

    /**
     * Each call returns a new stream over the PEM text, encoded with the platform default charset.
     */
    public static InputStream getCerStream() {
        InputStream in = new ByteArrayInputStream(CERTIFICATE.getBytes());
        return in;
    }

    // Gives the app up to 3 seconds to set the access token before the first request
    private void waitAppInit (){
        // Waits only while no token has been stored, so once setAccessToken has run, or one wait
        // has timed out, requests start at once.
        if ("NOT_INIT".equals(currentAccessTokenValue)) {
            Log.e(ApiConnection.class.getSimpleName(), "waitAppInit currentAccessTokenValue=" + currentAccessTokenValue);
            try {
                // sleep is static, so this pauses the current thread for 3 s whatever instance it
                // is called through.
                Thread.currentThread().sleep(3000);
                Log.e(ApiConnection.class.getSimpleName(), "waitAppInit token initialized=" + !"NOT_INIT".equals(currentAccessTokenValue));
                if ("NOT_INIT".equals(currentAccessTokenValue)) {
                    // Clears the marker so later requests skip the wait. AUTHORIZATION_VALUE is
                    // not rebuilt here, so the header keeps the text from its last rebuild.
                    currentAccessTokenValue = "";
                }
            } catch (InterruptedException e) {
                // On interrupt the token stays "NOT_INIT" and the thread keeps its interrupt, so
                // a later request waits again unless its thread is interrupted too.
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

}
