/*
 * Each report is sent as one HTTPS form POST. The public senders build only their report-specific
 * pairs; report() hands them to a new thread, which puts the shared device fields in front and
 * calls post(). post() trusts only the certificate that sslContext() reads from the app's assets.
 * Failures end in a log line; nothing is returned to the caller, and nothing is retried.
 */
package com.cyrero.movebond.fota.utils;

import android.content.Context;

import com.cyrero.movebond.util.LogUtil;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Reports to the FOTA server, sent on a thread of their own so callers never wait. Each report is
 * one POST to https://HOST/report.php (HOST from FotaUtil.getRandomUrl, trust limited to the CA in
 * assets/ca.pem like the checks), with a form body of the band's id, curef, fv, type=Firmware,
 * cltp=10 and:
 * <ul>
 * <li>sendUserOperation: report=operation, op (operation code, e.g. "50" version check, "1000"
 * download complete), value</li>
 * <li>sendUpdateResult: report=update_result, result, data (the update log)</li>
 * </ul>
 * The reply body is not read; a status other than 200 is only logged.
 */
public class ReportUtil {

    private static final String TAG = "ReportUtil";

    public static void sendUserOperation(Context context, String operation, String value) {
        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("report", "operation"));
        params.add(new BasicNameValuePair("op", operation));
        params.add(new BasicNameValuePair("value", value));
        report(context, params);
    }

    public static void sendUpdateResult(Context context, String result, String data) {
        List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("report", "update_result"));
        params.add(new BasicNameValuePair("result", result));
        params.add(new BasicNameValuePair("data", data));
        report(context, params);
    }

    private static void report(Context context, final List<BasicNameValuePair> reportParams) {
        // The thread keeps only the application context, so a caller such as an Activity is not
        // held while the request runs.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The common fields go first and the caller's pairs follow, so a user operation is
                // encoded as id, curef, fv, type, cltp, then report, op, value.
                List<BasicNameValuePair> params = new LinkedList<>();
                params.add(new BasicNameValuePair("id", FotaUtil.IMEI(appContext)));
                params.add(new BasicNameValuePair("curef", FotaUtil.REF()));
                params.add(new BasicNameValuePair("fv", FotaUtil.VERSION()));
                params.add(new BasicNameValuePair("type", "Firmware"));
                params.add(new BasicNameValuePair("cltp", "10"));
                params.addAll(reportParams);
                // The host and the device fields are read inside the thread at send time, not when
                // the caller asked for the report.
                post(appContext, "https://" + FotaUtil.getRandomUrl() + "/report.php",
                        URLEncodedUtils.format(params, "UTF-8"));
            }
        }, "fota-report").start();
    }

    private static void post(Context context, String realUrl, String body) {
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL(realUrl).openConnection();
            // A new SSLContext is built for every report. If ca.pem is missing or cannot be
            // parsed, the exception is caught below, and the report is dropped with a warning.
            connection.setSSLSocketFactory(sslContext(context).getSocketFactory());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("User-Agent", FotaUtil.getUserAgentString(context));
            connection.setRequestProperty("Connection", "close");
            // Connect and read each allow 25 s, so a stalled report can hold its thread for about
            // 50 s.
            connection.setReadTimeout(25 * 1000);
            connection.setConnectTimeout(25 * 1000);

            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            out.write(body.getBytes("UTF-8"));
            out.flush();
            // The body must be fully written and closed before getResponseCode, which sends the
            // request and waits for the status line.
            out.close();

            // Only the status is read, and it is only logged; a non-200 reply is treated the same
            // as 200.
            int statusCode = connection.getResponseCode();
            LogUtil.i(TAG, "report " + realUrl + " " + body + " statusCode = " + statusCode);
        } catch (IOException | GeneralSecurityException e) {
            // Network and certificate errors both end here, so the caller never learns whether a
            // report arrived.
            LogUtil.w(TAG, "report failed " + realUrl + ": " + e);
        } finally {
            if (connection != null) {
                // The connection is released on success and on failure alike.
                connection.disconnect();
            }
        }
    }

    private static SSLContext sslContext(Context context) throws IOException, GeneralSecurityException {
        InputStream caInputStream = context.getAssets().open("ca.pem");
        try {
            Certificate cer = CertificateFactory.getInstance("X.509").generateCertificate(caInputStream);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore; it must be loaded before an entry can
            // be set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("", cer);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext;
        } finally {
            // The asset stream is closed even when certificate parsing throws.
            caInputStream.close();
        }
    }
}
