package com.cyrero.movebond.fota.misc;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the files of an update package can be fetched, from a download_request reply. Each file
 * may be offered by several servers; the download engine tries the fastest first. Stored inside a
 * DownloadTask as the JSON from toJson.
 */
public class DownloadInfo {

    public List<DownloadFile> mFiles = new ArrayList<>();

    /**
     * The download URLs of one package file, named as in UpdatePackageInfo.UpdateFile.
     */
    public static class DownloadFile {
        public String mFileName;
        public List<String> mUrls = new ArrayList<>();
    }

    /**
     * Returns null when no file has this name.
     */
    public DownloadFile findFile(String fileName) {
        if (mFiles != null && fileName != null) {
            for (DownloadFile file : mFiles) {
                if (fileName.equals(file.mFileName)) {
                    return file;
                }
            }
        }
        return null;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Returns null for a null or empty string.
     */
    public static DownloadInfo fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, DownloadInfo.class);
    }
}
