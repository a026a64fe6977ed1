// Stand-in for com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo (Tencent app store
// self-update SDK), which cannot be fetched. The answer to an update check, with the members
// util/YYBManager reads. YYBManager takes status 0 with a positive APK size as "an update exists".
package com.tencent.tmselfupdatesdk.model;

public class TMSelfUpdateUpdateInfo {

    public int versioncode;

    private final int status;
    private final long newApkSize;
    private final long patchSize;
    private final String updateDownloadUrl;
    private final String newFeature;

    public TMSelfUpdateUpdateInfo(int status, long newApkSize, long patchSize, String updateDownloadUrl,
                                  String newFeature, int versioncode) {
        this.status = status;
        this.newApkSize = newApkSize;
        this.patchSize = patchSize;
        this.updateDownloadUrl = updateDownloadUrl;
        this.newFeature = newFeature;
        this.versioncode = versioncode;
    }

    public int getStatus() {
        return status;
    }

    public long getNewApkSize() {
        return newApkSize;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public String getUpdateDownloadUrl() {
        return updateDownloadUrl;
    }

    public String getNewFeature() {
        return newFeature;
    }
}
