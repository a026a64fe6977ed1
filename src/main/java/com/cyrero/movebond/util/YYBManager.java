/*
 * Wraps the self-update SDK manager so an activity can check for, and start, a newer build of the
 * app. The constructor initializes the SDK with a channel ID and two callback objects.
 * checkNewVersion stores the caller's listener and posts the real check five seconds later on a
 * Handler. The SDK answers asynchronously through onUpdateInfoReceived, which turns its result
 * into a SoftwareUpdateInfo for that listener. startDownloadNewVersion hands the update to the
 * store client when it is installed, and otherwise opens a web page. The host should forward
 * onResume and call release when done.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

/**
 * 腾讯应用宝的软件更新
 */

public class YYBManager {

    private static final String TAG = "YYBManager";
    /**
     * Field initializers run before the constructor body, so this instance is already set when
     * init is called in the constructor.
     */
    private TMSelfUpdateManager selfUpdateManager = TMSelfUpdateManager.getInstance();
    private Context context;
    /**
     * Replaced on each checkNewVersion call, so only the most recently passed listener receives a
     * result.
     */
    private OnCheckUpdateListener listener;
    /**
     * Rebuilt on every SDK update callback, so after a negative result it holds only default
     * values.
     */
    private SoftwareUpdateInfo updateInfo;
    /**
     * Created lazily with the no-argument Handler constructor, which binds to the calling thread's
     * Looper, so checkNewVersion must first run on a thread that has one, such as the main thread.
     */
    private Handler handler;

    public YYBManager(Context context) {
        this.context = context;
        String channelId = "YOUR_CHANNEL_ID"; // 应用市场渠道号
        try {
            ITMSelfUpdateListener selfupdateListener =  new TMSelfUpdateListener(); // 设置自更新监听器
            YYBDownloadListener yybDownloadListener = new YBDownloadListener(); // 设置应用宝监听器
            Bundle optionalParams = null; // 设置其他配置参数（可选）
            // A failure here is only printed; later calls still go to the same manager.
            selfUpdateManager.init(context, channelId, selfupdateListener, yybDownloadListener, optionalParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        if (selfUpdateManager != null) {
            try {
                // Lets the SDK react when the host activity resumes; any exception is printed and
                // ignored.
                selfUpdateManager.onActivityResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if (handler != null) {
            // Drops a still-pending delayed check so it cannot reach the SDK after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (selfUpdateManager != null) {
            try {
                selfUpdateManager.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calling this twice within five seconds posts two checks, and both run.
     */
    public void checkNewVersion(OnCheckUpdateListener listener) {
        this.listener = listener;

        if (handler == null) {
            handler = new Handler();
        }
        handler.getLooper();

        // 延迟5秒后检查更新
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Returns nothing; the answer arrives later in onUpdateInfoReceived.
                selfUpdateManager.checkSelfUpdate();
            }
        }, 5000);
    }

    public void startDownloadNewVersion() {
        if (selfUpdateManager != null) {
            // 检查是否安装应用宝，0 表示已安装
            int rsp = selfUpdateManager.checkYYBInstallState();
            // Any nonzero state, not just one particular value, takes the web-page branch.
            if (rsp == 0) {
                // 使用应用宝下载覆盖安装
                selfUpdateManager.startSelfUpdate(true);
            } else {
                // 如果应用宝未安装，可以引导手动安装
                Intent intent = new Intent();
                // ACTION_VIEW with an http Uri lets the system pick an app, normally a browser, to
                // open the page.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID"); // 此处设置应用宝引导页面链接
                intent.setData(content_url);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Callbacks for the app's own package download; they only log state and progress.
     */
    private class TMSelfUpdateListener implements ITMSelfUpdateListener {
        /****
         * TMSelfUpdate监听器实现
         * ***/

        @Override
        public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
            // 下载apk状态改变回调
            Log.i(TAG, "download change: " + state + "--" + errorCode + "--" + errorMsg);

        }

        @Override
        public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
            // 下载apk进度改变回调
            Log.i(TAG, "download progress: " + receiveDataLen + "--" + totalDataLen);
        }

        @Override
        public void onUpdateInfoReceived(TMSelfUpdateUpdateInfo tmSelfUpdateUpdateInfo) {
            // 更新信息回调
            synchronized (YYBManager.class) {
                updateInfo = new SoftwareUpdateInfo();
                // An update counts only when the info is non-null, its status is 0 and the new
                // package size is positive; anything else reports false with null info.
                if (tmSelfUpdateUpdateInfo != null
                        && tmSelfUpdateUpdateInfo.getStatus() == 0
                        && tmSelfUpdateUpdateInfo.getNewApkSize() > 0) {
                    String url = tmSelfUpdateUpdateInfo.getUpdateDownloadUrl();
                    String version = "";
                    if (url != null && url.length() > 0) {
                        // The version is the second '_'-separated piece, taken only when there are
                        // at least three pieces: "a_1.2_b.apk" gives "1.2", while "a_1.2.apk" has
                        // two pieces and leaves it empty.
                        String[] temp = url.split("_");
                        if (temp.length > 2) {
                            version = temp[1];
                        }
                    }
                    updateInfo.hasNewVersion = true;
                    updateInfo.newVersionUrl = url;
                    updateInfo.newVersion = version;
                    updateInfo.updateContent = tmSelfUpdateUpdateInfo.getNewFeature();
                    updateInfo.updateSize = tmSelfUpdateUpdateInfo.getNewApkSize();
                    updateInfo.newVersionCode = tmSelfUpdateUpdateInfo.versioncode;
                    updateInfo.patchSize = tmSelfUpdateUpdateInfo.getPatchSize();

                    Log.i(TAG, "onUpdateInfoReceived: " + updateInfo.toString());
                    if (listener != null) {
                        // Called on whatever thread the SDK uses for this callback.
                        listener.onCheckUpdate(true, updateInfo);
                    }
                } else {
                    Log.i(TAG, "onUpdateInfoReceived: no version");
                    if (listener != null) {
                        listener.onCheckUpdate(false, null);
                    }
                }
            }
        }
    }

    /**
     * Callbacks about downloading the store client itself; each only logs its name and ignores the
     * arguments.
     */
    private class YBDownloadListener implements YYBDownloadListener {
        /*****
         * 应用宝下载监听器实现
         * ***********/

        @Override
        public void onDownloadYYBStateChanged(String s, int i, int i1, String s1) {
            // 应用宝下载状态改变回调
            Log.i(TAG, "onDownloadYYBStateChanged: ");
        }

        @Override
        public void onDownloadYYBProgressChanged(String s, long l, long l1) {
            // 应用宝下载进度改变回调
            Log.i(TAG, "onDownloadYYBProgressChanged: ");
        }

        @Override
        public void onCheckDownloadYYBState(String s, int i, long l, long l1) {
            // 应用宝下载状态检查回调
            Log.i(TAG, "onCheckDownloadYYBState: ");
        }
    }

    public interface OnCheckUpdateListener {

        /**
         * isNewVersion is false exactly when updateInfo is null.
         */
        void onCheckUpdate(Boolean isNewVersion, SoftwareUpdateInfo updateInfo);
    }

    /**
     * An inner class, so every instance is tied to an enclosing YYBManager; it only carries
     * fields.
     */
    public class SoftwareUpdateInfo {

        public boolean hasNewVersion = false;
        public String newVersionUrl = "";
        //新版本版本号
        public String newVersion = "";
        public String updateContent = "";
        public long updateSize = 0;

        public long patchSize;
        /**
         * Never assigned here, so it stays 0.
         */
        public int updateMethod;
        public int newVersionCode;


        @Override
        public String toString() {
            return "SoftwareUpdateInfo{" +
                    "hasNewVersion=" + hasNewVersion +
                    ", newVersionUrl='" + newVersionUrl + '\'' +
                    ", newVersion='" + newVersion + '\'' +
                    ", updateContent='" + updateContent + '\'' +
                    ", updateSize=" + updateSize +
                    ", patchSize=" + patchSize +
                    ", updateMethod=" + updateMethod +
                    ", newVersionCode=" + newVersionCode +
                    '}';
        }
    }
}
