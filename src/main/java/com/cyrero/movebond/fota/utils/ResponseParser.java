package com.cyrero.movebond.fota.utils;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.fota.listener.OnGotSpopsListener;
import com.cyrero.movebond.fota.misc.DownloadInfo;
import com.cyrero.movebond.fota.misc.Spop;
import com.cyrero.movebond.fota.misc.UpdatePackageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the replies of the FOTA server (see FotaCheckService). Both replies are UTF-8 JSON
 * objects sent with HTTP 200; HTTP 204 means "no new version".
 *
 * <h3>GET https://HOST/check.php</h3>
 * Query parameters: id (band MAC, 12 upper-case hex digits), curef (band reference, e.g.
 * "MB12-2AALEU0"), fv (current version, e.g. "12D"), mode=1, type=Firmware, cltp=10, cktp (1 auto
 * check, 2 manual check). Reply:
 * <pre>
 * {
 *   "fv": "12D",                  from version
 *   "tv": "12E",                  target version; the app reads the version of a downloaded
 *                                 .img file as VersionUtil.getRomVer of the part from the last
 *                                 'V' on, so the file is named "...V" + one letter + tv + ".img"
 *                                 (e.g. "MB12_VM12E.img")
 *   "fw_id": "4711",              firmware id, sent back in download_request
 *   "description": "text",        optional, shown to the user
 *   "files": [                    the files of the package (the app's own check expects four)
 *     {"name": "MB12_VM12E.img", "size": 123456, "checksum": "SHA-1 hex of the file"}
 *   ],
 *   "spops": [                    optional server policies
 *     {"type": 2, "data": "7"}
 *   ]
 * }
 * </pre>
 * A reply without fv, tv or fw_id counts as "no new version".
 * <p>
 * Spop payloads ("data", a string; an empty one means "no data"): types 2 and 8 are a plain
 * decimal number, the others a JSON object (given as a string or as a nested object):
 * <ul>
 * <li>2: auto-check period in days (parseCheckPeriod)</li>
 * <li>6: {"check_wifi_only": bool, "download_wifi_only": bool}</li>
 * <li>7: {"priority": int (1 = optional package, ignored by the app), "auto_download": bool,
 * "auto_install": bool}</li>
 * <li>8: install reminder period in minutes (parseRemindPeriod)</li>
 * <li>9: {"root_update": bool} (allow rooted phones)</li>
 * <li>10: {"check_time_begin": hour 0-24, "check_time_end": hour 0-24} (off-peak window for
 * auto checks; equal values mean any time)</li>
 * <li>11: {"clear_status": bool}</li>
 * <li>12: {"max_wifi_download_size": bytes} (largest package downloaded without Wi-Fi; 0 = no
 * limit)</li>
 * <li>13: {"remind_count": int} (how often the user may postpone)</li>
 * <li>14: {"log_upload": bool}</li>
 * </ul>
 *
 * <h3>POST https://HOST/download_request.php</h3>
 * Form body (application/x-www-form-urlencoded): id, curef, vk, fw_id, fv, tv, type=Firmware,
 * mode=1, cltp=10, cktp, salt. vk is FotaUtil.SHA1 (lower-case hex, leading zeros dropped) of the
 * UTF-8 form-encoded string
 * "id=ID&amp;salt=SALT&amp;curef=CUREF&amp;fv=FV&amp;tv=TV&amp;type=Firmware&amp;fw_id=FWID&amp;mode=1&amp;cltp=10"
 * + FotaUtil.appendTail() (the tail joins the cltp value before encoding). Reply:
 * <pre>
 * {
 *   "files": [
 *     {"name": "MB12_VM12E.img", "urls": ["https://dl1.example/p/MB12_VM12E.img", "..."]}
 *   ]
 * }
 * </pre>
 * Every package file from the check reply needs an entry with the same name. The download servers
 * must answer "Range: bytes=a-b" requests with 206 and the bytes asked for; an "http://" URL is
 * fetched over https unless DownloadMultiThread.DOWNLOAD_HTTP_MODE is 0.
 */
public class ResponseParser {

    /**
     * Parses a check.php reply, stores its description with FotaPref.setPackageDesc, and hands
     * its spops to the listener (when not null) before returning.
     */
    public static UpdatePackageInfo parseCheckResponse(InputStream in, OnGotSpopsListener listener)
            throws IOException, JSONException {
        JSONObject root = new JSONObject(readAll(in));

        UpdatePackageInfo info = new UpdatePackageInfo();
        info.mFv = root.optString("fv", null);
        info.mTv = root.optString("tv", null);
        info.mFirmwareId = root.optString("fw_id", null);

        JSONArray files = root.optJSONArray("files");
        if (files != null) {
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                UpdatePackageInfo.UpdateFile updateFile = new UpdatePackageInfo.UpdateFile();
                updateFile.mFileName = file.getString("name");
                updateFile.mFileSize = file.getLong("size");
                updateFile.mCheckSum = file.getString("checksum");
                info.mFiles.add(updateFile);
            }
        }
        info.mFileCount = info.mFiles.size();

        FotaPref.getInstance(AndroidApplication.getInstance()).setPackageDesc(root.optString("description", ""));

        List<Spop> spops = new ArrayList<>();
        JSONArray spopArray = root.optJSONArray("spops");
        if (spopArray != null) {
            for (int i = 0; i < spopArray.length(); i++) {
                JSONObject item = spopArray.getJSONObject(i);
                Spop spop = new Spop();
                spop.type = item.getInt("type");
                spop.data = item.optString("data", "");
                spops.add(spop);
            }
        }
        if (listener != null) {
            listener.onGotSpops(spops);
        }
        return info;
    }

    /**
     * Parses a download_request.php reply.
     */
    public static DownloadInfo parsePreDownloadResponse(InputStream in) throws IOException, JSONException {
        JSONObject root = new JSONObject(readAll(in));
        DownloadInfo info = new DownloadInfo();
        JSONArray files = root.getJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            DownloadInfo.DownloadFile downloadFile = new DownloadInfo.DownloadFile();
            downloadFile.mFileName = file.getString("name");
            JSONArray urls = file.getJSONArray("urls");
            for (int j = 0; j < urls.length(); j++) {
                downloadFile.mUrls.add(urls.getString(j));
            }
            info.mFiles.add(downloadFile);
        }
        return info;
    }

    /**
     * Spop 2: the auto-check period in days. A payload that is not a number gives
     * FotaUtil.getDefaultAutoCheckVal().
     */
    public static int parseCheckPeriod(String data) {
        try {
            return Integer.parseInt(data.trim());
        } catch (NumberFormatException e) {
            return FotaUtil.getDefaultAutoCheckVal();
        }
    }

    /**
     * Spop 8: the install reminder period in minutes. A payload that is not a number gives 0.
     */
    public static int parseRemindPeriod(String data) {
        try {
            return Integer.parseInt(data.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean parseCheckWifiOnly(String data) throws JSONException {
        return new JSONObject(data).getBoolean("check_wifi_only");
    }

    public static boolean parseDownloadWifiOnly(String data) throws JSONException {
        return new JSONObject(data).getBoolean("download_wifi_only");
    }

    public static int parsePriority(String data) throws JSONException {
        return new JSONObject(data).getInt("priority");
    }

    public static boolean parseAutoDownload(String data) throws JSONException {
        return new JSONObject(data).getBoolean("auto_download");
    }

    public static boolean parseAutoInstall(String data) throws JSONException {
        return new JSONObject(data).getBoolean("auto_install");
    }

    public static boolean parseRootUpdate(String data) throws JSONException {
        return new JSONObject(data).getBoolean("root_update");
    }

    public static int parseCheckTimeBegin(String data) throws JSONException {
        return new JSONObject(data).getInt("check_time_begin");
    }

    public static int parseCheckTimeEnd(String data) throws JSONException {
        return new JSONObject(data).getInt("check_time_end");
    }

    public static boolean parseClearStatus(String data) throws JSONException {
        return new JSONObject(data).getBoolean("clear_status");
    }

    public static int parseMaxWifiDownloadSize(String data) throws JSONException {
        return new JSONObject(data).getInt("max_wifi_download_size");
    }

    public static int parseRemindCount(String data) throws JSONException {
        return new JSONObject(data).getInt("remind_count");
    }

    public static boolean parseLogUpload(String data) throws JSONException {
        return new JSONObject(data).getBoolean("log_upload");
    }

    private static String readAll(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String line : FileUtil.readLines(new InputStreamReader(in, "UTF-8"))) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
}
