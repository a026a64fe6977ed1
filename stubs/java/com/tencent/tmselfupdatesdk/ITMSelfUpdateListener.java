// Stand-in for com.tencent.tmselfupdatesdk.ITMSelfUpdateListener (Tencent app store self-update
// SDK), which cannot be fetched. The callbacks the app implements in util/YYBManager.
package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public interface ITMSelfUpdateListener {

    void onDownloadAppStateChanged(int state, int errorCode, String errorMsg);

    void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);

    /**
     * Answers TMSelfUpdateManager.checkSelfUpdate.
     */
    void onUpdateInfoReceived(TMSelfUpdateUpdateInfo tmSelfUpdateUpdateInfo);
}
