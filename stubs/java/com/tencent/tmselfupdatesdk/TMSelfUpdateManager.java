// Stand-in for com.tencent.tmselfupdatesdk.TMSelfUpdateManager (Tencent app store self-update
// SDK), which cannot be fetched. Without the store behind it there is never an update: every
// check answers "no update" through the listener given to init, and the store app counts as not
// installed.
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public class TMSelfUpdateManager {

    /**
     * Status of an answer that carries no update. YYBManager treats only status 0 as an update.
     */
    private static final int STATUS_NO_UPDATE = 1;
    /**
     * checkYYBInstallState result for "store app not installed"; YYBManager reads 0 as installed.
     */
    private static final int YYB_NOT_INSTALLED = 1;
    /**
     * State and error code reported when a self-update is asked for with nothing to download.
     */
    private static final int DOWNLOAD_STATE_FAILED = -1;
    private static final int ERROR_NO_UPDATE = -1;

    private static TMSelfUpdateManager instance;

    private ITMSelfUpdateListener selfUpdateListener;

    private TMSelfUpdateManager() {
    }

    public static synchronized TMSelfUpdateManager getInstance() {
        if (instance == null) {
            instance = new TMSelfUpdateManager();
        }
        return instance;
    }

    /**
     * Keeps the self-update listener; a later init replaces it. The store-app listener is never
     * called, as the store app is never downloaded; channelId and optionalParams (which may be
     * null) change nothing without a store.
     */
    public synchronized void init(Context context, String channelId, ITMSelfUpdateListener selfUpdateListener,
                                  YYBDownloadListener yybDownloadListener, Bundle optionalParams) {
        this.selfUpdateListener = selfUpdateListener;
    }

    /**
     * Answers at once, on the calling thread, with an info of status STATUS_NO_UPDATE and size 0.
     * Nothing is answered before init or after destroy.
     */
    public void checkSelfUpdate() {
        ITMSelfUpdateListener listener;
        synchronized (this) {
            listener = selfUpdateListener;
        }
        if (listener != null) {
            listener.onUpdateInfoReceived(new TMSelfUpdateUpdateInfo(STATUS_NO_UPDATE, 0, 0, null, null, 0));
        }
    }

    public int checkYYBInstallState() {
        return YYB_NOT_INSTALLED;
    }

    /**
     * There is never an update to download, so this only reports a failed download to the
     * self-update listener.
     */
    public void startSelfUpdate(boolean useYYB) {
        ITMSelfUpdateListener listener;
        synchronized (this) {
            listener = selfUpdateListener;
        }
        if (listener != null) {
            listener.onDownloadAppStateChanged(DOWNLOAD_STATE_FAILED, ERROR_NO_UPDATE, "no update available");
        }
    }

    /**
     * Nothing is in progress that returning to the app could change.
     */
    public void onActivityResume() {
    }

    /**
     * Drops the listener, so later checks answer nothing until init is called again.
     */
    public synchronized void destroy() {
        selfUpdateListener = null;
    }
}
