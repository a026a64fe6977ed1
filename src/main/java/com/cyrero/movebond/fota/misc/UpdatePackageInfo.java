package com.cyrero.movebond.fota.misc;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The update package a check reply offers: the version it updates from (mFv) and to (mTv), the
 * firmware id the download request must name, and the files of the package. Stored inside a
 * DownloadTask as the JSON from toJson.
 */
public class UpdatePackageInfo {

    public String mFv;
    public String mTv;
    public String mFirmwareId;
    /**
     * Number of entries in mFiles.
     */
    public int mFileCount;
    public List<UpdateFile> mFiles = new ArrayList<>();

    /**
     * One file of the package: the name it is saved under, its size in bytes and its SHA-1 as
     * hex.
     */
    public static class UpdateFile {
        public String mFileName;
        public long mFileSize;
        public String mCheckSum;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Returns null for a null or empty string.
     */
    public static UpdatePackageInfo fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, UpdatePackageInfo.class);
    }
}
