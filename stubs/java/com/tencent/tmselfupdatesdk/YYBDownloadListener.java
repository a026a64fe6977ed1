// Stand-in for com.tencent.tmselfupdatesdk.YYBDownloadListener (Tencent app store self-update
// SDK), which cannot be fetched. The callbacks about the store app itself that util/YYBManager
// implements; the stand-in never downloads the store app, so it never calls them.
package com.tencent.tmselfupdatesdk;

public interface YYBDownloadListener {

    void onDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg);

    void onDownloadYYBProgressChanged(String url, long receiveDataLen, long totalDataLen);

    void onCheckDownloadYYBState(String url, int state, long receiveDataLen, long totalDataLen);
}
