/*
 * Runs firmware-over-the-air update checks on a worker thread when the service is started with the
 * check action. Each check must first pass gates for a rooted device, connectivity and any
 * existing download. Auto checks must also fall in off-peak hours and must not be roaming. The
 * check then sends a GET with device identifiers to the update host's check endpoint. A complete
 * answer leads to a second, salted and SHA-1-keyed POST to the download-request endpoint, whose
 * reply becomes a saved download task that may start downloading at once. Server policy entries
 * (spops) are written to preferences through a listener, and the outcome goes out as a global
 * broadcast that carries a result code.
 */
package com.cyrero.movebond.fota.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.fota.downloadengine.DownloadEngine;
import com.cyrero.movebond.fota.downloadengine.DownloadTask;
import com.cyrero.movebond.fota.listener.OnGotSpopsListener;
import com.cyrero.movebond.fota.misc.DownloadInfo;
import com.cyrero.movebond.fota.misc.Spop;
import com.cyrero.movebond.fota.misc.State;
import com.cyrero.movebond.fota.misc.UpdatePackageInfo;
import com.cyrero.movebond.fota.utils.FotaPref;
import com.cyrero.movebond.fota.utils.FotaUtil;
import com.cyrero.movebond.fota.utils.ResponseParser;
import com.cyrero.movebond.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Intents are handled one at a time on the IntentService worker thread. The static fields below
 * are shared by all instances, and several methods read them during one check.
 */
public class FotaCheckService extends IntentService {

    private static final String TAG = "FotaCheckService";
    /**
     * Every action string starts with the fully qualified class name plus ".watch", so each action
     * is specific to this class.
     */
    private static final String ACTION = FotaCheckService.class.getName() + ".watch";

    public static final String ACTION_CHECK = ACTION + ".action.CHECK";
    public static final String ACTION_CANCEL_CHECK = ACTION + ".action.CANCEL_CHECK";
    /**
     * Broadcast when a check ends. The outcome is in EXTRA_CHECK_RESULT as one of the RESULT_
     * codes below.
     */
    public static final String ACTION_CHECK_FINISHED = ACTION + ".action.UPDATE_CHECK_FINISHED";
    public static final String ACTION_NETWORK_REQUIRED = ACTION + ".action.NETWORK_REQUIRED";
    public static final String ACTION_DEVICE_ROOTED = ACTION + ".action.DEVICE_ROOTED";

    public static final String EXTRA_CHECK_TYPE = "check_type";
    public static final String EXTRA_CHECK_RESULT = "check_result";
    public static final String EXTRA_UPDATE_PACKAGE_INFO = "new_update_info";


    /**
     * Values sent in EXTRA_CHECK_RESULT. Codes 4 and 6 are sent by checkAutoDownload after a
     * success broadcast has already gone out.
     */
    public static final int RESULT_FOTA_CHECK_SUCCESS = 0;
    public static final int RESULT_FOTA_CHECK_NO_NEW_VERSION = 1;
    public static final int RESULT_FOTA_CHECK_VERSION_NOT_FOUND = 2;
    public static final int RESULT_FOTA_CHECK_ERROR = 3;
    public static final int RESULT_FOTA_CHECK_AUTODWONLOAD_CANCELED_BY_WIFIONLY = 4;
    public static final int RESULT_FOTA_CHECK_AUTODWONLOAD_CANCELED_BY_ROAMING = 5;
    public static final int RESULT_FOTA_CHECK_AUTODWONLOAD_CANCELED_BY_SIZELIMITITION = 6;

    /**
     * Check type of the check in progress: "1" is an auto check and any other value is handled as
     * manual. doCheck and doHttpsCheck set it, and doAfterCheck and the HTTP timeout retry read it
     * later, so it must be set before the first request of a check.
     */
    private static String mCeckType = "2";
    /**
     * Host name of the update server without a scheme. onCreate replaces it with
     * FotaUtil.getRandomUrl(), and so does a connect timeout in httpGetForCheck; the request
     * builders prepend the scheme and path.
     */
    private static String mBaseUrl = "fota-master.example";

    /**
     * Keeps a second check from starting while one is running. onHandleIntent sets it around the
     * request and clears it again.
     */
    public static boolean isChecking = false;


    public FotaCheckService() {
        super("FotaCheckService");
    }

    @Override
    public void onCreate() {
        // The host is chosen when the service is created, before any intent reaches
        // onHandleIntent.
        mBaseUrl = FotaUtil.getRandomUrl();
        super.onCreate();
    }

    /**
     * Runs on the worker thread. The gates are tested in a fixed order: rooted device, then
     * network, then existing download state. The first gate that fails ends the check with at most
     * one broadcast. An intent that is null, or has any other action, just stops the service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.v(TAG, "onHandleIntent " + isChecking);
        Log.d(TAG, "onHandleIntent " + isChecking);

        if (intent == null) {
            // A null intent carries no action, so the service only stops itself.
            stopSelf();
        } else {

            LogUtil.d(TAG, "onHandleIntent intent.getAction()=" + intent.getAction());
            LogUtil.d(TAG, "ACTION_CHECK =" + ACTION_CHECK);


            if (ACTION_CHECK.equals(intent.getAction())) {

                String checkType = intent.getStringExtra(EXTRA_CHECK_TYPE);
                String downloadId = FotaPref.getInstance(this).getString("download_id", "");
                if (!TextUtils.isEmpty(downloadId) && !checkType.equals("1")) {
                    LogUtil.v(TAG, "Found downloadId " + downloadId);
                }

                // A rooted device is checked only when the root-update setting, stored from spop
                // type 9, allows it.
                if (FotaUtil.isDeviceRooted() && !FotaUtil.getRootUpdate(this)) {
                    LogUtil.v(TAG, "Device is rooted ,we do not support rooted device,so no need to go on checking");
                    sendBroadcast(new Intent(ACTION_DEVICE_ROOTED));
                } else if (!FotaUtil.isOnline(this)) {
                    LogUtil.v(TAG, "Could not check for updates. Not connected to the network.");
                    sendBroadcast(new Intent(ACTION_NETWORK_REQUIRED));
                } else if (!isNeedCheck(checkType)) {
                    LogUtil.v(TAG, "current task is not idle or checked,no need check again");
                } else {
                    // If a check is already running, this intent makes no request.
                    if (!isChecking) {
                        isChecking = true;
                        // Auto checks have two more gates. Each early return clears isChecking
                        // itself because it skips the reset below.
                        if (checkType.equals("1")) {
                            if (!isOnOffPeekTime(getApplicationContext())) {
                                LogUtil.v(TAG, "not no off-peek time, return");
                                isChecking = false;
                                return;
                            }

                            if (FotaUtil.isRoaming(getApplicationContext())) {
                                LogUtil.v(TAG, "auto check is not support on roaming, return");
                                isChecking = false;
                                return;
                            }
                        }
                        // The whole check runs synchronously on this thread before isChecking is
                        // cleared, including the follow-up POST, the task save and any
                        // auto-download start.
                        doHttpsCheck(checkType);
                    }
                    isChecking = false;
                }


            } else {
                LogUtil.d(TAG, "do not equals ACTION_CHECK ");
                // Any action other than ACTION_CHECK stops the service without a broadcast.
                stopSelf();
            }


        }
    }

    /**
     * Reads the global device-provisioned setting. A missing value defaults to 0, which counts as
     * not provisioned.
     */
    private boolean isDeviceProvisioned() {
        return Settings.Global.getInt(getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }


    /**
     * Plain-HTTP form of the check request. It builds the query and passes the full URL to
     * httpGetForCheck.
     */
    private void doCheck(String checkType) {

        // Kept for the follow-up download request and for the timeout retry.
        mCeckType = checkType;

        if (checkType.equals("1")) {
            LogUtil.v(TAG, "doCheck FOTA_CHECK_TYPE_VALUE_AUTO " + System.currentTimeMillis() + ", frequency:" + PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_update_check_interval", FotaUtil.getDefaultAutoCheckVal()));

            // Auto checks record their time and mark the boot check done before any network I/O,
            // so the time is saved even when the request fails.
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putLong("pref_last_auto_update_check", System.currentTimeMillis())
                    .putBoolean("boot_check_completed", true)
                    .apply();
        }

        // Query order is id, curef, fv, mode, type, cltp, cktp. URLEncodedUtils.format encodes the
        // values as UTF-8.
        List<BasicNameValuePair> params = new LinkedList<>();

        params.add(new BasicNameValuePair("id", FotaUtil.IMEI(getApplicationContext())));
        params.add(new BasicNameValuePair("curef", FotaUtil.REF()));
        params.add(new BasicNameValuePair("fv", FotaUtil.VERSION()));
        params.add(new BasicNameValuePair("mode", "1"));
        params.add(new BasicNameValuePair("type", "Firmware"));
        params.add(new BasicNameValuePair("cltp", "10"));
        params.add(new BasicNameValuePair("cktp", checkType));

        String param = URLEncodedUtils.format(params, "UTF-8");
        String baseUrl = "http://" + mBaseUrl + "/check.php";
        LogUtil.v(TAG, "httpsGetForCheck url   = " + mBaseUrl);
        httpGetForCheck(baseUrl + "?" + param);
    }


    /**
     * HTTPS form of the check request, used by onHandleIntent and by the HTTP timeout retry. It
     * builds the same query and auto-check bookkeeping as doCheck and passes the URL to
     * httpsGetForCheck.
     */
    private void doHttpsCheck(String checkType) {
        mCeckType = checkType;
        if (checkType.equals("1")) {

            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putLong("pref_last_auto_update_check", System.currentTimeMillis())
                    .putBoolean("boot_check_completed", true)
                    .apply();
        }

        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("id", FotaUtil.IMEI(getApplicationContext())));
        params.add(new BasicNameValuePair("curef", FotaUtil.REF()));
        params.add(new BasicNameValuePair("fv", FotaUtil.VERSION()));

        LogUtil.i(TAG, "MAC::"+FotaUtil.IMEI(getApplicationContext())+" COMREF::"+FotaUtil.REF()+" CURVER::"+FotaUtil.VERSION());

        params.add(new BasicNameValuePair("mode", "1"));
        params.add(new BasicNameValuePair("type", "Firmware"));
        params.add(new BasicNameValuePair("cltp", "10"));
        params.add(new BasicNameValuePair("cktp", checkType));

        String param = URLEncodedUtils.format(params, "UTF-8");
        String baseUrl = "https://" + mBaseUrl + "/check.php";
        httpsGetForCheck(baseUrl + "?" + param);
    }


    /**
     * Sends the check GET over TLS and maps the reply to one outcome. A parsed package goes on to
     * onCheckSuccess, and most other paths end in a single ACTION_CHECK_FINISHED broadcast.
     */
    private void httpsGetForCheck(String realUrl) {
        HttpsURLConnection connection = null;
        InputStream caInputStream = null;
        InputStream in = null;

        try {
            URL url = new URL(realUrl);
            // The CA certificate is read from the asset ca.pem. It becomes the only entry of an
            // in-memory key store, and the trust manager factory is built from that store.
            caInputStream = getAssets().open("ca.pem");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate cer = cf.generateCertificate(caInputStream);
            KeyStore kks = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password creates an empty key store; a key store must
            // be loaded before entries can be set.
            kks.load(null, null);
            kks.setCertificateEntry("", cer);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            tmf.init(kks);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            // Host names are checked by the default verifier; trust is limited to the bundled CA.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", FotaUtil.getUserAgentString(this));
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Cache-Control", "no-cache");
            // Both the connect and the read waits are capped at 25 seconds (25 * 1000 ms).
            connection.setReadTimeout(25 * 1000);
            connection.setConnectTimeout(25 * 1000);

            connection.connect();

            int statusCode = connection.getResponseCode();

            LogUtil.i(TAG, "httpsGetForCheck " + realUrl + " statusCode   = " + statusCode);
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    in = new BufferedInputStream(connection.getInputStream());
                    // Server policy entries in the response are handed to mOnGotSpopsListener,
                    // which saves them to preferences.
                    UpdatePackageInfo info = ResponseParser.parseCheckResponse(in, mOnGotSpopsListener);

                    LogUtil.i(TAG, " httpsGetForCheck info  = " + info);
                    // Priority 1 is the value stored from spop type 7. In that case the package is
                    // dropped and nothing is broadcast.
                    if (FotaUtil.getPriority(getApplicationContext()) == 1) {
                        LogUtil.v(TAG, "optional package, ignore it");
                        break;
                    }
                    onCheckSuccess(info);
                    break;
                // 204 means the server has nothing newer for this device.
                case HttpURLConnection.HTTP_NO_CONTENT:
                    onNoNewVersion();
                    break;
                default:
                    LogUtil.i(TAG, "httpsGetForCheck onError default statusCode   = " + statusCode);

                    // For any other status, the result is version not found only when the
                    // "userinadvancedmode" preference is true; otherwise it is no new version.
                    // Example: a 404 with the preference unset gives
                    // RESULT_FOTA_CHECK_NO_NEW_VERSION.
                    boolean unlocked = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("userinadvancedmode", false);
                    if (unlocked) {
                        onVersionNotFound();


                    } else {
                        onNoNewVersion();
                    }

                    break;
            }
        } catch (Exception e) {
            // Any failure becomes RESULT_FOTA_CHECK_ERROR, whether it comes from loading the
            // certificate, the TLS handshake, a timeout or parsing.
            LogUtil.i(TAG, "httpsGetForCheck error happened during check: " + e.toString());
            onError();
        } finally {
            // Cleanup runs on every path. Errors while closing the streams are ignored, so they
            // cannot replace the result that was already broadcast.
            if (connection != null) {
                connection.disconnect();
            }
            try {
                caInputStream.close();
            } catch (Exception ex) {
                ;
            }
            try {
                in.close();
            } catch (Exception ex) {
                ;
            }
        }
    }


    /**
     * Plain-HTTP form of httpsGetForCheck. It has no custom trust store and no skip for optional
     * packages; any other status is mapped the same way.
     */
    private void httpGetForCheck(String realUrl) {
        HttpURLConnection connection = null;
        InputStream in = null;

        try {
            URL url = new URL(realUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", FotaUtil.getUserAgentString(this));
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setReadTimeout(25 * 1000);
            connection.setConnectTimeout(25 * 1000);

            connection.connect();

            int statusCode = connection.getResponseCode();

            LogUtil.i(TAG, "httpGetForCheck " + realUrl + " statusCode   = " + statusCode);

            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    in = new BufferedInputStream(connection.getInputStream());
                    UpdatePackageInfo info = ResponseParser.parseCheckResponse(in, mOnGotSpopsListener);
                    LogUtil.v(TAG, "httpGetForCheck info  = " + info);
                    onCheckSuccess(info);
                    break;
                case HttpURLConnection.HTTP_NO_CONTENT:
                    onNoNewVersion();
                    break;
                default:
                    LogUtil.i(TAG, "httpGetForCheck onError default statusCode   = " + statusCode);


                    boolean unlocked = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("userinadvancedmode", false);
                    if (unlocked) {
                        onVersionNotFound();
                    } else {
                        onNoNewVersion();
                    }
                    break;
            }
        } catch (ConnectTimeoutException e) {
            // On a connect timeout, if the device is still online, another host is picked and the
            // check is retried over HTTPS with the stored check type. If it is offline, the check
            // reports an error.
            if (FotaUtil.isOnline(this)) {
                mBaseUrl = FotaUtil.getRandomUrl();
                doHttpsCheck(mCeckType);
            } else {
                onError();
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "httpGetForCheck error happened during check: " + e.toString());
            onError();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends a GET with the Apache HTTP client and logs the response body decoded as UTF-8.
     * Failures are only printed.
     */
    public void testHttpGet(String url) {

        HttpGet httpGet = new HttpGet(url);
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpGet);
            LogUtil.d(TAG, EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Plain-HTTP POST of the download request. A 200 leads to a saved task, a 204 to no new
     * version, and any other status or exception to an error.
     */
    private void httpPostForFurtherCheck(UpdatePackageInfo info, String realUrl, String params) {
        HttpURLConnection connection = null;
        InputStream in = null;

        try {
            URL url = new URL(realUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a Content-Length header.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", FotaUtil.getUserAgentString(this));
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setReadTimeout(25 * 1000);
            connection.setConnectTimeout(25 * 1000);

            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            LogUtil.i(TAG, "httpPost " + realUrl + " info  = " + params);
            // The body is the form string that was already URL-encoded, so its bytes are plain
            // ASCII.
            out.write(params.getBytes());
            out.flush();
            out.close();

            // getResponseCode sends the request and waits for the reply, so the body must be fully
            // written and closed before this call.
            int statusCode = connection.getResponseCode();

            switch (statusCode) {

                case HttpURLConnection.HTTP_OK:
                    in = new BufferedInputStream(connection.getInputStream());
                    DownloadInfo dInfo = ResponseParser.parsePreDownloadResponse(in);
                    onPreDownloadSuccess(info, dInfo);
                    LogUtil.i(TAG, " httpPost info  = " + dInfo);
                    break;

                case HttpURLConnection.HTTP_NO_CONTENT:
                    onNoNewVersion();
                    break;

                default:
                    LogUtil.i(TAG, "httpPostForFurtherCheck onError default statusCode   = " + statusCode);
                    onError();
                    break;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "httpPostForFurtherCheck error happened during check: " + e.toString());
            onError();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * TLS form of httpPostForFurtherCheck, called from doAfterCheck. Like httpsGetForCheck, it
     * trusts only the CA from ca.pem.
     */
    private void httpsPostForFurtherCheck(UpdatePackageInfo info, String realUrl, String params) {
        HttpsURLConnection connection = null;
        InputStream caInputStream = null;

        try {
            URL url = new URL(realUrl);
            caInputStream = getAssets().open("ca.pem");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            Certificate cer = cf.generateCertificate(caInputStream);
            KeyStore kks = KeyStore.getInstance(KeyStore.getDefaultType());
            kks.load(null, null);
            kks.setCertificateEntry("", cer);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance
                    (TrustManagerFactory
                            .getDefaultAlgorithm());
            tmf.init(kks);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            // Host names are checked by the default verifier; trust is limited to the bundled CA.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(sslContext.getSocketFactory());

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", FotaUtil.getUserAgentString(this));
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setReadTimeout(25 * 1000);
            connection.setConnectTimeout(25 * 1000);

            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            LogUtil.i(TAG, "httpsPost " + realUrl + " info  = " + params);
            out.write(params.getBytes());
            out.flush();
            out.close();

            int statusCode = connection.getResponseCode();

            switch (statusCode) {

                case HttpURLConnection.HTTP_OK:
                    // The reply is parsed into download details, and onPreDownloadSuccess saves
                    // them as a task before the info is logged.
                    DownloadInfo dInfo = ResponseParser.parsePreDownloadResponse(
                            new BufferedInputStream(connection.getInputStream()));
                    onPreDownloadSuccess(info, dInfo);
                    LogUtil.i(TAG, "httpsPost info  = " + dInfo);
                    break;

                case HttpURLConnection.HTTP_NO_CONTENT:
                    onNoNewVersion();
                    break;

                default:
                    LogUtil.i(TAG, "httpsPostForFurtherCheck onError default statusCode   = "
                            + statusCode);
                    onError();
                    break;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "httpsPostForFurtherCheck error happened during check: " + e.toString());
            onError();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                caInputStream.close();
            } catch (Exception ex) {
                ;
            }
        }
    }

    // Verification key: SHA-1 of the url-encoded request parameters.
    private String generateVk(UpdatePackageInfo info, String salt) {
        // The key covers id, salt, curef, fv, tv, type, fw_id, mode and cltp in exactly this
        // order, so changing any value or the order changes the hash. Here cltp is "10" plus
        // FotaUtil.appendTail(), while the query itself sends plain "10", and cktp is not covered.
        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("id", FotaUtil.IMEI(getApplicationContext())));
        params.add(new BasicNameValuePair("salt", salt));
        params.add(new BasicNameValuePair("curef", FotaUtil.REF()));
        params.add(new BasicNameValuePair("fv", info.mFv));
        params.add(new BasicNameValuePair("tv", info.mTv));
        params.add(new BasicNameValuePair("type", "Firmware"));
        params.add(new BasicNameValuePair("fw_id", info.mFirmwareId));
        params.add(new BasicNameValuePair("mode", "1"));
        params.add(new BasicNameValuePair("cltp", "10" + FotaUtil.appendTail()));

        String param = URLEncodedUtils.format(params, "UTF-8");
        return FotaUtil.SHA1(param);
    }


    /**
     * Second step after a complete check answer. It builds the download-request form and POSTs it
     * over HTTPS to download_request.php on the current host.
     */
    private void doAfterCheck(UpdatePackageInfo info) {

        LogUtil.v(TAG, "doAfterCheck");
        // One salt is used both inside generateVk and as the plain salt field, so the two always
        // match within a request.
        String salt = FotaUtil.salt();


        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("id", FotaUtil.IMEI(getApplicationContext())));
        params.add(new BasicNameValuePair("curef", FotaUtil.REF()));
        // Unlike the first request, fv and tv here come from the check response rather than the
        // local version.
        params.add(new BasicNameValuePair("vk", generateVk(info, salt)));
        params.add(new BasicNameValuePair("fw_id", info.mFirmwareId));
        params.add(new BasicNameValuePair("fv", info.mFv));
        params.add(new BasicNameValuePair("tv", info.mTv));
        params.add(new BasicNameValuePair("type", "Firmware"));
        params.add(new BasicNameValuePair("mode", "1"));
        params.add(new BasicNameValuePair("cltp", "10"));
        // mCeckType still holds the type that doHttpsCheck set earlier in this same check.
        params.add(new BasicNameValuePair("cktp", mCeckType));
        params.add(new BasicNameValuePair("salt", salt));

        String param = URLEncodedUtils.format(params, "UTF-8");

        LogUtil.v(TAG, " doAfterCheck param  = " + param);
        // The host may differ from the one first chosen in onCreate if a timeout retry replaced
        // mBaseUrl.
        String baseUrl = "https://" + mBaseUrl + "/download_request.php";
        LogUtil.v(TAG, "httpsgetForCheck url   = " + mBaseUrl);
        httpsPostForFurtherCheck(info, baseUrl, param);

    }

    /**
     * Turns the download-request reply into a task saved in state CHECKED and makes it the current
     * download. It then broadcasts success and may start the download itself.
     */
    private void onPreDownloadSuccess(UpdatePackageInfo uInfo, DownloadInfo dInfo) {
        Intent finishedIntent = new Intent(ACTION_CHECK_FINISHED);
        finishedIntent.putExtra(EXTRA_CHECK_RESULT, RESULT_FOTA_CHECK_SUCCESS);

        DownloadTask task = new DownloadTask();
        // The task id is a fresh value from FotaUtil.salt(), separate from the salt sent in
        // doAfterCheck.
        task.setId(FotaUtil.salt());

        task.setUpdateInfoJson(uInfo.toJson());
        task.setDownlaodInfoJson(dInfo.toJson());

        task.setState(State.CHECKED.name());

        long length = 0;

        // The total size is the sum of the first mFileCount file sizes, so mFiles must hold at
        // least that many entries. Example: two files of 1000 and 2500 bytes give 3500, summed as
        // a long.
        for (int i = 0; i < uInfo.mFileCount; ++i) {
            length += uInfo.mFiles.get(i).mFileSize;
        }

        task.setTotalBytes(length);

        DownloadEngine downloadEngine = DownloadEngine.getInstance();
        // The engine singleton is initialised with this context before each use here and in
        // isNeedCheck.
        downloadEngine.init(this);
        downloadEngine.saveDownloadTask(task);

        finishedIntent.putExtra("download_task_id", task.getId());

        // isNeedCheck later looks up this id to decide whether an auto check may run.
        FotaPref.getInstance(this).setString("download_id", task.getId());
        sendBroadcast(finishedIntent);

        // This runs after the success broadcast, so a cancelled auto download produces a second
        // ACTION_CHECK_FINISHED, with code 4 or 6.
        checkAutoDownload(task);
    }

    /**
     * Decides whether a check should go on.
     * Manual checks always go on. An auto check is skipped when the saved download task
     * is running in the cache, or when it exists in a state other than idle or checked.
     *
     * @param checkType
     * @return true if need check to continue,or false not needed.
     */
    private boolean isNeedCheck(String checkType) {
        LogUtil.v(TAG, "isNeedCheck ,checkType " + checkType);
        boolean ret = true;//defaut is to do check
        if (checkType.equals("1")) {
            String downloadId = FotaPref.getInstance(this).getString("download_id", "");
            DownloadEngine downloadEngine = DownloadEngine.getInstance();
            downloadEngine.init(this);
            // The cache is checked first. A task found there blocks the auto check without its
            // state being read.
            boolean taskRunning = downloadEngine.checkDownloadTaskByTaskIdInCache(downloadId);
            LogUtil.v(TAG, "isNeedCheck ,taskRunning " + taskRunning + ",downloadId " + downloadId);
            if (taskRunning) {
                ret = false;
            } else {
                DownloadTask currentTask = downloadEngine.findDownloadTaskByTaskId(downloadId);
                if (currentTask != null) {
                    LogUtil.v(TAG, "isNeedCheck ,currentTask state " + currentTask.getState());
                    // The stored state must be a State name, or valueOf throws. Example: a task in
                    // IDLE or CHECKED lets a new auto check run, while one in any other state
                    // blocks it.
                    if (State.valueOf(currentTask.getState()) != State.IDLE && State.valueOf(currentTask.getState()) != State.CHECKED) {
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }


    /**
     * A reply with no parsed info, or missing the firmware id, fv or tv, counts as no new version.
     * Only complete info leads to the download request.
     */
    private void onCheckSuccess(UpdatePackageInfo info) {
        if (info == null || info.mFirmwareId == null || info.mFv == null || info.mTv == null) {
            onNoNewVersion();
        } else {
            doAfterCheck(info);
        }
    }

    private void onNoNewVersion() {
        Intent finishedIntent = new Intent(ACTION_CHECK_FINISHED);
        finishedIntent.putExtra(EXTRA_CHECK_RESULT, RESULT_FOTA_CHECK_NO_NEW_VERSION);
        sendBroadcast(finishedIntent);

    }

    private void onVersionNotFound() {
        Intent finishedIntent = new Intent(ACTION_CHECK_FINISHED);
        finishedIntent.putExtra(EXTRA_CHECK_RESULT, RESULT_FOTA_CHECK_VERSION_NOT_FOUND);
        sendBroadcast(finishedIntent);
    }

    /**
     * Sent for network, TLS or parse failures, and for any reply to the download request other
     * than 200 or 204.
     */
    private void onError() {
        Intent finishedIntent = new Intent(ACTION_CHECK_FINISHED);
        finishedIntent.putExtra(EXTRA_CHECK_RESULT, RESULT_FOTA_CHECK_ERROR);
        sendBroadcast(finishedIntent);
    }


    /**
     * Applies server-sent policy entries (spops) to preferences, with setters chosen by type
     * number; unknown types are ignored. Each parsed field has its own try block, so a JSON error
     * in one field still lets the other fields of the same entry be applied.
     */
    private OnGotSpopsListener mOnGotSpopsListener = new OnGotSpopsListener() {

        // Created when the service object is constructed, from the application instance rather
        // than from this service.
        FotaPref mPref = FotaPref.getInstance(AndroidApplication.getInstance());

        @Override
        public void onGotSpops(List<Spop> spops) {

            for (Spop spop : spops) {

                // If payload is empty, the spop means no data
                if (TextUtils.isEmpty(spop.data)) {
                    continue;
                }

                // Type numbers handled: 2 check period, 6 Wi-Fi-only flags, 7 priority, auto
                // download and auto install, 8 remind period, 9 root update, 10 off-peak hours, 11
                // clear status, 12 max Wi-Fi download size, 13 max postpone count, 14 log upload.
                switch (spop.type) {
                    case 2:
                        FotaUtil.setCheckFrequency(getApplicationContext(), ResponseParser.parseCheckPeriod(spop.data));
                        break;

                    case 6:

                        try {
                            FotaUtil.setCheckWifiOnly(getApplicationContext(), ResponseParser.parseCheckWifiOnly(spop.data));
                        } catch (JSONException e) {
                        }

                        try {
                            boolean ret = ResponseParser.parseDownloadWifiOnly(spop.data);
                            FotaUtil.setDownloadWifiOnly(getApplicationContext(), ret);

                        } catch (JSONException e) {
                            LogUtil.v(TAG, e.toString());
                        }

                        break;
                    case 7:
                        try {
                            ResponseParser.parsePriority(spop.data);
                            LogUtil.v(TAG, "Priority is:" + ResponseParser.parsePriority(spop.data));
                            // httpsGetForCheck reads this value, and priority 1 makes it drop the
                            // package.
                            FotaUtil.setPriority(getApplicationContext(), ResponseParser.parsePriority(spop.data));
                        } catch (JSONException e) {
                            LogUtil.v(TAG, e.toString());
                        }
                        try {
                            boolean autodoawnload = ResponseParser.parseAutoDownload(spop.data);
                            // checkAutoDownload reads this flag and clears it after the task is
                            // saved.
                            FotaUtil.setAutoDownload(getApplicationContext(), autodoawnload);
                            LogUtil.v(TAG, "is auto dowload:" + autodoawnload);
                        } catch (JSONException e) {
                        }

                        try {
                            mPref.setAutoInstall(ResponseParser.parseAutoInstall(spop.data));
                        } catch (JSONException e) {
                            LogUtil.v(TAG, e.toString());
                        }

                        break;

                    case 8:
                        mPref.setRemindPeriod(ResponseParser.parseRemindPeriod(spop.data));
                        break;

                    case 9:
                        try {
                            // onHandleIntent reads this to decide whether a rooted device may
                            // still be checked.
                            FotaUtil.setRootUpdate(getApplicationContext(), ResponseParser.parseRootUpdate(spop.data));
                        } catch (JSONException e) {
                            LogUtil.v(TAG, e.toString());
                        }
                        break;

                    case 10:

                        try {
                            ResponseParser.parseCheckTimeBegin(spop.data);
                            // The start and end hours are stored separately, and isOnOffPeekTime
                            // reads them back for auto checks.
                            FotaUtil.setOffPeakStartTime(getApplicationContext(), ResponseParser.parseCheckTimeBegin(spop.data));
                        } catch (JSONException e) {
                            LogUtil.v(TAG, e.toString());
                        }
                        try {
                            ResponseParser.parseCheckTimeEnd(spop.data);
                            FotaUtil.setOffPeakEndTime(getApplicationContext(), ResponseParser.parseCheckTimeEnd(spop.data));
                        } catch (JSONException e) {
                            LogUtil.v(TAG, e.toString());
                        }

                        break;

                    case 11:
                        try {
                            mPref.setClearStatus(ResponseParser.parseClearStatus(spop.data));
                        } catch (JSONException e) {
                            LogUtil.v(TAG, e.toString());
                        }
                        break;

                    case 12:
                        try {
                            ResponseParser.parseMaxWifiDownloadSize(spop.data);
                            // checkAutoDownload compares this against the package size when the
                            // device is not on Wi-Fi; a value of 0 means no limit.
                            FotaUtil.setMaxWifiDownloadSize(ResponseParser.parseMaxWifiDownloadSize(spop.data));
                        } catch (JSONException e) {
                            LogUtil.v(TAG, e.toString());
                        }
                        break;

                    case 13:
                        try {
                            FotaUtil.setMaxPostponeTimes(getApplicationContext(), ResponseParser.parseRemindCount(spop.data));
                        } catch (JSONException e) {
                            LogUtil.v(TAG, e.toString());
                        }
                        break;

                    case 14:
                        try {
                            // The value is only logged; nothing is stored.
                            LogUtil.d(TAG, "Log:" + ResponseParser.parseLogUpload(spop.data));
                        } catch (JSONException e) {
                            LogUtil.v(TAG, "Log:" + e.toString());
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Picks a storage folder for the task's update files. Any of three returned strings means no
     * usable storage and gives false. Otherwise the path is saved under
     * "path_saving_update_package", the folder is created and old update files are deleted, in
     * that order. savedBytes is only logged.
     */
    private boolean createUpdateFile(DownloadTask task, long savedBytes) {
        LogUtil.v(TAG, "createUpdateFile  = " + savedBytes);
        String parentPath = FotaUtil.chooseSaveLocation(getApplicationContext(), task);

        if (parentPath.equals("no_available_storage") || "storage_not_available".equals
                (parentPath) || "storage_space_not_enough".equals(parentPath)) {
            return false;
        }

        FotaPref.getInstance(getApplicationContext()).setString("path_saving_update_package", parentPath);
        FotaUtil.makeUpdateFolder(parentPath);
        FotaUtil.deleteUpdateFiles();
        return true;
    }


    /**
     * Sends within this app's process through LocalBroadcastManager, unlike the global
     * sendBroadcast calls used for check results.
     */
    private void sendLocalBroadCast(String action) {
        Intent i = new Intent(action);

        sendLocalBroadCast(i);
    }

    private void sendLocalBroadCast(Intent intent) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Returns true when an auto check may run now. It compares the current hour of day with the
     * stored off-peak start and end hours.
     */
    private boolean isOnOffPeekTime(Context context) {
        long ts = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ts);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int offPeekFrom = FotaUtil.getOffPeakStartTime(getApplicationContext());
        int offPeekTo = FotaUtil.getOffPeakEndTime(getApplicationContext());
        Log.d(TAG, "isOnOffPeekTime : off-peek from=" + offPeekFrom + " off-peek to=" + offPeekTo);

        // Equal bounds, or a bound below 0 or above 24, allow any hour. When start < end, start <=
        // hour < end is allowed; when start > end, the window wraps past midnight. Examples: 1 to
        // 5 allows hour 3, and 22 to 6 allows hours 23 and 5 but not 12.
        return offPeekFrom == offPeekTo || offPeekFrom < 0 || offPeekFrom > 24 || offPeekTo < 0
                || offPeekTo > 24
                || (offPeekFrom < offPeekTo && hour >= offPeekFrom && hour < offPeekTo)
                || (offPeekFrom > offPeekTo && ((hour >= offPeekFrom && hour <= 24)
                || (hour >= 0 && hour < offPeekTo)));
    }

    /**
     * Starts DownloadService for the saved task only when the server asked for auto download and
     * the network rules allow it. Otherwise it broadcasts why the auto download was cancelled.
     */
    private void checkAutoDownload(DownloadTask task) {
        Intent finishedIntent = new Intent(ACTION_CHECK_FINISHED);
        if (FotaUtil.isAutoDownload(getApplicationContext())) {

            // Auto download is one-shot, so clear the flag first.
            FotaUtil.setAutoDownload(getApplicationContext(), false);

            // Wi-Fi-only rule: the device is online but not on Wi-Fi while downloads are limited
            // to Wi-Fi.
            if (FotaUtil.isOnline(this) && FotaUtil.isDownloadWifiOnly(this) && !FotaUtil.isWifiOnline(this)) {
                LogUtil.v(TAG, "Auto download cancel by wifi-only");


                finishedIntent.putExtra(EXTRA_CHECK_RESULT, RESULT_FOTA_CHECK_AUTODWONLOAD_CANCELED_BY_WIFIONLY);
                sendBroadcast(finishedIntent);
            } else if (!FotaUtil.isWifiOnline(getApplicationContext()) &&
                    ((FotaUtil.getMaxWifiDownloadSize() != 0) && (FotaUtil.getMaxWifiDownloadSize() < (int) FotaUtil.getPackageSize()))) {

                // Reached when the device is off Wi-Fi and a nonzero size limit is below the
                // package size cast to int. Example: a limit of 100 with a size of 150 cancels,
                // and a limit of 0 never cancels.
                LogUtil.v(TAG, "onStartDownload size exceed,must enable wifi ");
                finishedIntent.putExtra(EXTRA_CHECK_RESULT, RESULT_FOTA_CHECK_AUTODWONLOAD_CANCELED_BY_SIZELIMITITION);
                sendBroadcast(finishedIntent);
            } else {
                // No extras are attached. The task id was stored under "download_id" just before,
                // in onPreDownloadSuccess.
                Intent autoDownloadintent = new Intent(this, DownloadService.class);
                autoDownloadintent.setAction(DownloadService.ACTION_START_DOWNLOAD);
                startService(autoDownloadintent);
            }
        } else if (FotaUtil.getPriority(this) == 1 && mCeckType.equals("1")) {
        }
    }

}
