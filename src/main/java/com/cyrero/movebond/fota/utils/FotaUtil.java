package com.cyrero.movebond.fota.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.fota.jni.FotaManager;
import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.fota.downloadengine.DownloadEngine;
import com.cyrero.movebond.fota.downloadengine.DownloadTask;
import com.cyrero.movebond.fota.misc.FotaConstants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.VersionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

/**
 * FOTA helpers: the band identity sent to the server, the server policies (kept in the default
 * shared preferences, so FotaPref.clear() leaves them), network state, the update folder and
 * SHA-1.
 * <p>
 * The update folder is PARENT/FotaConstants.UPDATE_FILE_DIR_OTA, PARENT being the path stored in
 * FotaPref under "path_saving_update_package", or external storage while none is stored.
 */
public class FotaUtil {

    private static final String TAG = "FotaUtil";

    /**
     * FOTA server hosts; getRandomUrl picks one per check.
     */
    private static final String[] FOTA_SERVERS = {"fota-master.example", "fota-slave.example"};

    /**
     * Key material appended to the cltp value when the download request's vk is computed. The
     * server computes vk the same way.
     */
    private static final String VK_TAIL = "YOUR_FOTA_VK_KEY";

    /**
     * Default auto-check period, in days.
     */
    private static final int DEFAULT_AUTO_CHECK_INTERVAL = 7;

    private static final String KEY_CHECK_INTERVAL = "pref_update_check_interval";
    private static final String KEY_CHECK_WIFI_ONLY = "pref_fota_check_wifi_only";
    private static final String KEY_DOWNLOAD_WIFI_ONLY = "pref_fota_download_wifi_only";
    private static final String KEY_PRIORITY = "pref_fota_priority";
    private static final String KEY_AUTO_DOWNLOAD = "pref_fota_auto_download";
    private static final String KEY_ROOT_UPDATE = "pref_fota_root_update";
    private static final String KEY_OFF_PEAK_START = "pref_fota_off_peak_start";
    private static final String KEY_OFF_PEAK_END = "pref_fota_off_peak_end";
    private static final String KEY_MAX_WIFI_DOWNLOAD_SIZE = "pref_fota_max_wifi_download_size";
    private static final String KEY_MAX_POSTPONE_TIMES = "pref_fota_max_postpone_times";

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};

    private static final Random sRandom = new Random();

    /**
     * The band's id for the server: its Bluetooth MAC without colons, upper case.
     */
    public static String IMEI(Context context) {
        return FotaManager.getInstance(context).getMacAdd();
    }

    /**
     * The band's commercial reference, as FotaManager.getCuref gives it.
     */
    public static String REF() {
        return FotaManager.getInstance().getCuref();
    }

    /**
     * The band's firmware version without its 'V' and 'M' letters.
     */
    public static String VERSION() {
        return FotaManager.getInstance().getVersion();
    }

    public static String appendTail() {
        return VK_TAIL;
    }

    public static String getRandomUrl() {
        return FOTA_SERVERS[sRandom.nextInt(FOTA_SERVERS.length)];
    }

    /**
     * A new random 32-character hex string.
     */
    public static String salt() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getUserAgentString(Context context) {
        return "MoveBond/" + VersionUtil.getApkVersionName(context) + " (Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }

    /**
     * Lower-case hex SHA-1 of the file with leading zeros dropped, or "" when it cannot be read.
     */
    public static String SHA1(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.w(TAG, "SHA1 " + file, e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.w(TAG, "close " + file, e);
                }
            }
        }
    }

    /**
     * Lower-case hex SHA-1 of the UTF-8 bytes with leading zeros dropped, as SHA1(File).
     */
    public static String SHA1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return new BigInteger(1, digest.digest(text.getBytes("UTF-8"))).toString(16);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            LogUtil.w(TAG, "SHA1", e);
            return "";
        }
    }

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOnline(Context context) {
        return NetworkUtil.checkNetworkConnection(context);
    }

    public static boolean isWifiOnline(Context context) {
        return NetworkUtil.checkNetworkConnectionWifiOnly(context);
    }

    public static boolean isRoaming(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr == null ? null : connMgr.getActiveNetworkInfo();
        return info != null && info.isRoaming();
    }

    /**
     * Online, and on Wi-Fi when downloads are restricted to Wi-Fi.
     */
    public static boolean isNetworkOkForDownload(Context context) {
        return isOnline(context) && (!isDownloadWifiOnly(context) || isWifiOnline(context));
    }

    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(FotaConstants.NOTIFICATION_ID_DOWNLOAD);
        }
    }

    /**
     * Size in bytes of the package of the current task (FotaPref "download_id"), 0 when there is
     * none.
     */
    public static long getPackageSize() {
        Context context = AndroidApplication.getInstance();
        String id = FotaPref.getInstance(context).getString("download_id", "");
        DownloadEngine engine = DownloadEngine.getInstance();
        engine.init(context);
        DownloadTask task = engine.findDownloadTaskByTaskId(id);
        return task == null ? 0 : task.getTotalBytes();
    }

    /**
     * Picks the storage that receives the package and returns its path (the parent of the update
     * folder), or one of "no_available_storage", "storage_not_available" (not mounted) and
     * "storage_space_not_enough" (less free space than the task's total size).
     */
    public static String chooseSaveLocation(Context context, DownloadTask task) {
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            return "no_available_storage";
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "storage_not_available";
        }
        long needed = task == null ? 0 : task.getTotalBytes();
        if (root.getUsableSpace() < needed) {
            LogUtil.w(TAG, "chooseSaveLocation usable " + root.getUsableSpace() + " < " + needed);
            return "storage_space_not_enough";
        }
        return root.getAbsolutePath();
    }

    public static void makeUpdateFolder(String parentPath) {
        File folder = new File(parentPath, FotaConstants.UPDATE_FILE_DIR_OTA);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            LogUtil.w(TAG, "makeUpdateFolder failed " + folder);
        }
    }

    /**
     * The file of the update folder that a package file of this name is downloaded to. The folder
     * is created when missing.
     */
    public static File updateFile(String fileName) {
        File folder = getUpdateFolder();
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    /**
     * Deletes the plain files of the update folder.
     */
    public static void deleteUpdateFiles() {
        File[] files = getUpdateFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.delete()) {
                    LogUtil.w(TAG, "deleteUpdateFiles failed " + file);
                }
            }
        }
    }

    /**
     * Deletes everything inside the update folder; the folder itself stays, since FotaManager
     * lists it.
     */
    public static void clearUpdateFolder() {
        deleteContents(getUpdateFolder());
    }

    /**
     * Deletes everything inside the FOTA log folder (files/fota of the app).
     */
    public static void clearLogFolder() {
        deleteContents(new File(AndroidApplication.getInstance().getFilesDir(), "fota"));
    }

    public static int getDefaultAutoCheckVal() {
        return DEFAULT_AUTO_CHECK_INTERVAL;
    }

    /**
     * Auto-check period in days.
     */
    public static void setCheckFrequency(Context context, int days) {
        prefs(context).edit().putInt(KEY_CHECK_INTERVAL, days).apply();
    }

    public static void setCheckWifiOnly(Context context, boolean wifiOnly) {
        prefs(context).edit().putBoolean(KEY_CHECK_WIFI_ONLY, wifiOnly).apply();
    }

    public static boolean isDownloadWifiOnly(Context context) {
        return prefs(context).getBoolean(KEY_DOWNLOAD_WIFI_ONLY, false);
    }

    public static void setDownloadWifiOnly(Context context, boolean wifiOnly) {
        prefs(context).edit().putBoolean(KEY_DOWNLOAD_WIFI_ONLY, wifiOnly).apply();
    }

    /**
     * Package priority from the server; 1 marks an optional package. 0 until the server sends one.
     */
    public static int getPriority(Context context) {
        return prefs(context).getInt(KEY_PRIORITY, 0);
    }

    public static void setPriority(Context context, int priority) {
        prefs(context).edit().putInt(KEY_PRIORITY, priority).apply();
    }

    public static boolean isAutoDownload(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_DOWNLOAD, false);
    }

    public static void setAutoDownload(Context context, boolean autoDownload) {
        prefs(context).edit().putBoolean(KEY_AUTO_DOWNLOAD, autoDownload).apply();
    }

    /**
     * Whether rooted phones may check for updates.
     */
    public static boolean getRootUpdate(Context context) {
        return prefs(context).getBoolean(KEY_ROOT_UPDATE, false);
    }

    public static void setRootUpdate(Context context, boolean rootUpdate) {
        prefs(context).edit().putBoolean(KEY_ROOT_UPDATE, rootUpdate).apply();
    }

    /**
     * First hour (0-24) of the off-peak window for auto checks. Start and end are both 0 until the
     * server sends a window, and equal values mean any time.
     */
    public static int getOffPeakStartTime(Context context) {
        return prefs(context).getInt(KEY_OFF_PEAK_START, 0);
    }

    public static void setOffPeakStartTime(Context context, int hour) {
        prefs(context).edit().putInt(KEY_OFF_PEAK_START, hour).apply();
    }

    public static int getOffPeakEndTime(Context context) {
        return prefs(context).getInt(KEY_OFF_PEAK_END, 0);
    }

    public static void setOffPeakEndTime(Context context, int hour) {
        prefs(context).edit().putInt(KEY_OFF_PEAK_END, hour).apply();
    }

    /**
     * Largest package, in bytes, that may be downloaded without Wi-Fi; 0 means no limit.
     */
    public static int getMaxWifiDownloadSize() {
        return prefs(AndroidApplication.getInstance()).getInt(KEY_MAX_WIFI_DOWNLOAD_SIZE, 0);
    }

    public static void setMaxWifiDownloadSize(int size) {
        prefs(AndroidApplication.getInstance()).edit().putInt(KEY_MAX_WIFI_DOWNLOAD_SIZE, size).apply();
    }

    public static void setMaxPostponeTimes(Context context, int times) {
        prefs(context).edit().putInt(KEY_MAX_POSTPONE_TIMES, times).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static File getUpdateFolder() {
        String parent = FotaPref.getInstance(AndroidApplication.getInstance())
                .getString("path_saving_update_package", "");
        if (TextUtils.isEmpty(parent)) {
            parent = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return new File(parent, FotaConstants.UPDATE_FILE_DIR_OTA);
    }

    private static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                if (!file.delete()) {
                    LogUtil.w(TAG, "delete failed " + file);
                }
            }
        }
    }
}
