/*
 * Checks whether the store page lists a newer version than the installed one and reports the
 * outcome. startCheckVersion posts a start message to a handler, and the handler starts a thread
 * that enqueues an OkHttp request for the page. The response callback pulls the text after the
 * "softwareVersion" marker and compares it with the installed versionName. If the store version is
 * newer, the callback posts it back to the handler, which compares again, may show a notification
 * and sets the VersionUtil download flag. Every other outcome that is handled broadcasts a failure
 * or a no-new-version result.
 */
package com.cyrero.movebond.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.moveband.HelpActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppVersionCheck {
    private static final String TAG = "AppVersionCheck";
    private static final int MSG_FIND_UPDATE_VERSION_ZZX = 1;
    private static final int MSG_START_CHECK_VERSION = 2;
    private static final int MSG_VERSION_NOT_FOUND_ZZX = 3;
    /**
     * Shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static AppVersionCheck mInstance = null;
    private NotificationManager mNotificationManager;
    private Handler mHandler = null;
    /**
     * Set on each startCheckVersion call and read later when an update is found, so a second call
     * made before the first finishes overwrites it.
     */
    private boolean isManualCheck = false;
    private Context mContext;

    /**
     * The no-argument Handler constructor binds to the looper of the calling thread, so the first
     * getInstance call must run on a thread that has a looper.
     */
    private AppVersionCheck(Context context) {
        mContext = context;
        mHandler = new MyHandler();
    }

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static AppVersionCheck getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AppVersionCheck.class) {
                if (mInstance == null) {
                    mInstance = new AppVersionCheck(context);

                }
            }
        }
        return mInstance;
    }

    public void startCheckVersion(boolean isManual_Check) {
        if (mHandler != null) {
            isManualCheck = isManual_Check;
            LogUtil.d(TAG, "isManualCheck=" + isManualCheck);
            mHandler.sendEmptyMessage(MSG_START_CHECK_VERSION);
        }
    }


    /**
     * Gives an empty string when the package lookup fails or versionName is null or empty, so
     * callers never get null.
     */
    private String getAppVersion() {
        String versionName = "";
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
            if (null == versionName || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;

    }

    /**
     * Only the sign matters: negative if a is older, positive if newer, zero if equal. A missing
     * part counts as "", which is not all digits and so compares as text. For example, "1.0"
     * against "1" compares "0" with "" and returns positive.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].trim() : "";
            String y = i < pb.length ? pb[i].trim() : "";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                // The lookahead keeps one zero for an all-zero part: "007" becomes "7" and "000"
                // becomes "0".
                x = x.replaceFirst("^0+(?!$)", "");
                y = y.replaceFirst("^0+(?!$)", "");
                // After leading zeros are stripped, a longer digit run is the larger number, and
                // equal lengths compare correctly as strings. For example, "10" against "9"
                // returns 1, and no digit run is parsed, so long parts cannot overflow.
                c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            } else {
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Runs on the looper thread that built the instance. Message codes other than the two below
     * are only logged, and any exception is caught so that the handler thread keeps running.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                LogUtil.i(TAG, "handleMessage == " + msg.what);
                switch (msg.what) {
                    case MSG_FIND_UPDATE_VERSION_ZZX: {
                        updateNewVersion(msg);
                        break;
                    }
                    case MSG_START_CHECK_VERSION: {
                        threadCheckNewVersion();
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "MyHandler Exception", e);
            }
        }
    }

    /**
     * Only building the client and enqueueing happen on this thread; OkHttp delivers the response
     * on its own callback thread.
     */
    private void threadCheckNewVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkNewVersion();
            }
        }).start();
    }

    private void checkNewVersion() {
        LogUtil.d(TAG, "====checkNewVersion by a child Thread====");
        OkHttpClient okHttpClient = new OkHttpClient();
        // Derives a client with 20-second connect and read timeouts.
        OkHttpClient yOkHttpClient = okHttpClient.newBuilder().readTimeout(20000L, TimeUnit.MILLISECONDS)
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .build();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // The page is requested with POST and an empty JSON body.
        RequestBody body = RequestBody.create(mediaType, "");
        String strUrl = "https://play.google.com/store/apps/details?id=com.alcatelcn.movebond";

        Request request = new Request.Builder()
                .url(strUrl)
                .post(body)
                .build();
        yOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A network failure broadcasts a failed result and clears the download flag.
                checkResult("app_version_check_failed");
                VersionUtil.setAppNeedDownload(false);
                LogUtil.d(TAG, "request onFailure ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("call = [" + call + "], response = [" + response + "]");
                // string() reads the whole body into memory and consumes it, so the body cannot be
                // read a second time.
                String body = response.body().string();
                LogUtil.d(TAG, "response.code()==" + response.code());
                if (response.code() != 200) {
                    // The handler has no case for this code, so the outcome reaches listeners only
                    // through the broadcast below.
                    mHandler.sendEmptyMessage(MSG_VERSION_NOT_FOUND_ZZX);
                    checkResult("app_version_check_failed");
                    VersionUtil.setAppNeedDownload(false);
                    return;
                }

                // The store page carries the published version next to "softwareVersion"
                int nPos = body.indexOf("softwareVersion");
                LogUtil.i(TAG, "nPos:" + nPos);
                // If the marker is missing, nothing is broadcast and the download flag is left
                // unchanged.
                if (nPos != -1) {
                    body = body.substring(nPos);
                    Log.d(TAG, "====" + body);
                    // Both searches run from the marker, so the version is the text between the
                    // first '>' and the first '<' after it. For example, softwareVersion">1.2.3
                    // </div> gives "1.2.3 ", which trim turns into "1.2.3". This requires the '>'
                    // to come before the '<'.
                    int start = body.indexOf(">");
                    int end = body.indexOf("<");
                    String version = body.substring(start + 1, end);
                    version = version.trim();
                    Bundle data = new Bundle();
                    data.putString("version", version);
                    LogUtil.d(TAG, "version:" + version);
                    // Versions compare part by part, numerically where both parts are digits, so
                    // "1.9" sorts before "1.10". An empty current version, which getAppVersion
                    // returns on any failure, sorts before any store version.
                    if (compareVersions(getAppVersion(), version) < 0 && mHandler != null) {
                        LogUtil.d(TAG, "need update");
                        // obtainMessage stores the bundle in msg.obj, which updateNewVersion casts
                        // back to a Bundle.
                        Message msg = mHandler.obtainMessage(MSG_FIND_UPDATE_VERSION_ZZX, data);
                        mHandler.sendMessage(msg);
                    } else {
                        VersionUtil.setAppNeedDownload(false);
                        checkResult("no_app_new_version_check");
                    }
                }
            }
        });
    }

    /**
     * Listeners for "app_new_version_command" receive one of three values:
     * "app_version_check_failed", "no_app_new_version_check" or "app_version_check_ok". The
     * broadcast runs on whichever thread calls this method.
     */
    private void checkResult(String check_result) {
        Intent finalizeIntent = new Intent("app_new_version_command");
        finalizeIntent.putExtra("app_version_check_result", check_result);
        LogUtil.d(TAG, "APP_VERSION_CHECK_RESULT=" + check_result);
        mContext.sendBroadcast(finalizeIntent);
    }


    /**
     * Runs on the handler thread and repeats the comparison against a freshly read installed
     * version. Both manual and automatic checks broadcast the ok result and set the flag, but only
     * automatic checks post a notification.
     */
    private void updateNewVersion(Message msg) {


        Bundle bundle = (Bundle) msg.obj;
        String version = "";
        // With no version in the bundle it stays "". Any non-empty installed version then compares
        // above it, so the result is no new version.
        if (bundle.get("version") != null) {
            version = bundle.get("version").toString();
        }
        String curVersion = getAppVersion();
        LogUtil.d(TAG, "curVersion ==" + curVersion + "---- googleplay version==" + version);
        if (compareVersions(curVersion, version) < 0) {
            if (!isManualCheck) {
                show_notifaction();
            }
            checkResult("app_version_check_ok");
            VersionUtil.setAppNeedDownload(true);
        } else {
            VersionUtil.setAppNeedDownload(false);
            checkResult("no_app_new_version_check");
        }
    }

    /**
     * Because the id is fixed at 102, a repeated notification replaces the earlier one instead of
     * adding another. Tapping it opens HelpActivity, and auto-cancel removes it.
     */
    private void show_notifaction() {

        LogUtil.d(TAG, "show_notifaction");
        int notifyId = 102;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setAutoCancel(true)
                .setContentTitle(mContext.getString(R.string.new_APP_downloaded))
                .setContentText(mContext.getString(R.string.new_app_is_update))
                .setSmallIcon(R.mipmap.ic_launcher);
        Intent resultIntent = new Intent(mContext, HelpActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(notifyId, mBuilder.build());


    }

    /**
     * Sends a VIEW intent for a market: link from the stored context, so the store page opens in
     * whichever app handles that scheme.
     */
    public void upgradeApp() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=com.cyrero.movebond"));
        mContext.startActivity(intent);

    }


}
