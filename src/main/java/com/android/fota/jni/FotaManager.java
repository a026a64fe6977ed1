/*
 * Coordinates firmware update checks and downloads for the paired device through one shared
 * instance. getFotaVersion and downloadFotaVersion each start a background service and then
 * sleep-poll volatile flags until the inner Receiver clears them from the broadcasts those
 * services send back. A found version is kept for one minute and saved to
 * SyncSettingsDataPreference. Downloaded files in the session folder are checked against SHA-1
 * checksums stored in preferences. The receiver is registered without a handler, so onReceive runs
 * on the main thread, and the blocking calls must be made from another thread or their flags would
 * not change until a timeout.
 */
package com.android.fota.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.fota.downloadengine.DownloadEngine;
import com.cyrero.movebond.fota.downloadengine.DownloadTask;
import com.cyrero.movebond.fota.misc.FotaConstants;
import com.cyrero.movebond.fota.misc.UpdatePackageInfo;
import com.cyrero.movebond.fota.service.DownloadService;
import com.cyrero.movebond.fota.service.FotaCheckService;
import com.cyrero.movebond.fota.utils.FotaPref;
import com.cyrero.movebond.fota.utils.FotaUtil;
import com.cyrero.movebond.fota.utils.ReportUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.VersionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FotaManager {

    public static final String TEST_COM_REF = "STARTBAND2-TEST";
    public static final String TEST_MAC = "666666666666667";
    public static final String TEST_CUR_VER = "12D";

    public static final String MB02_CU_REF_PRE = "MB02";
    public static final String CU_REF_PRE = "SM02";
    public static final String GW_CU_REF_PRE = "SM03";
    public static final String MAC_PRE = "SM2";
    public static final String SM02_2ASMALL_REF = "SM02-2ASMALL";
    public static final String SM02_2AALBIG_REF = "SM02-2AALBIG";
    public static final String SM02_2AALBIG_REF2 = "SM02-2AALBIG2";
    public static final String SM03_2AALBIG_REF3 = "SM03-2AALBIG3";
    public static final String SM03_2AALBIG_REF3_WIFI_WATCH = "MT10G-2AALEU1";
    public static final String SMALL_VER_PRE = "13";
    public static final String BIG_VER_PRE = "1";
    public static final String BIG_VER_PRE2 = "2";
    public static final String WIFIWATCH_VER_PRE = "0";
    public static final String GW_VER_PRE = "3";

    /**
     * One MiB threshold that isFreeSpaceForDownload compares against the reported available size.
     */
    private static final long WATCH_DOWNLOAD_SUCCESS_FREE_SPACE_LIMIT = 1 * 1024 * 1024;
    private final int CLIENT_TYPE = 0x0000000A;
    private final String SW_MODEL = "Firmware";

    /**
     * Created lazily by getInstance under the class lock and cleared by close, so the next
     * getInstance builds a fresh instance with a new receiver.
     */
    private static FotaManager instance;
    private Context context;
    public boolean downloadSuccess;
    /**
     * Set by downloadFotaVersion and cleared by the receiver (downloaded, downloadfail) or by
     * stopDownload; clearing it ends the download polling loop.
     */
    private volatile boolean isDownloading;
    private volatile boolean stopDownload;
    private int downloadPercent;

    private String comRef;
    private String curVer;
    private String macAdd;
    private String description;
    public int mFotaStatus;
    private FotaFile[] fotaFiles;
    /**
     * Set by setFotaVersion; getFotaVersion reuses fotaVersion only while less than 60000 ms have
     * passed since this time, and clearBuffer sets it to 0 to force a new check.
     */
    private long lastCheckTime;
    private String fotaVersion;
    /**
     * Folder on external storage that holds the downloaded package files; it is emptied before
     * each download and checksummed by validateSessionFiles.
     */
    private File sessionFolder;
    private File logFolder;
    private Receiver mReceiver;

    private static final String TAG = "FotaManager";

    /**
     * Serializes version checks: a caller that arrives during a check waits up to 120 seconds for
     * the lock and then runs a check of its own.
     */
    private Lock mFotaVersionLock = new ReentrantLock();
    /**
     * Set true just before the check service starts and cleared by setFotaVersion or stopDownload,
     * which ends the one-second polling loop in getFotaVersion.
     */
    private volatile boolean mChecking;


    /**
     * With a null context every field stays null and no receiver is registered.
     */
    private FotaManager(Context context) {
        if (context != null) {
            this.context = context;
            sessionFolder = new File(Environment.getExternalStorageDirectory() + File.separator + FotaConstants.UPDATE_FILE_DIR_OTA);
            logFolder = new File(context.getFilesDir() + File.separator + "fota");
            if(!sessionFolder.isDirectory()) {
                LogUtil.d(TAG, "sessionFolder ="+sessionFolder.toString());
                sessionFolder.mkdirs();
            }
            if(!logFolder.isDirectory()) {
                logFolder.mkdirs();
            }
            // The Receiver constructor registers itself for seven actions, so creating it here is
            // what starts delivery of service broadcasts.
            mReceiver = new Receiver();
        }
    }

    public static FotaManager getInstance() {
        return FotaManager.getInstance(null);
    }

    /**
     * Unregisters every filter of the receiver and drops the instance; if the instance, its
     * receiver or its context is null, nothing is done.
     */
    public static synchronized void close() {
        if (instance != null && instance.mReceiver != null && instance.context != null) {
            instance.context.unregisterReceiver(instance.mReceiver);
            instance.mReceiver = null;
            instance.context = null;
            instance = null;
        }
    }

    /**
     * The instance is always built from the application context, whatever context is passed.
     */
    public static synchronized FotaManager getInstance(Context context) {
        if (instance == null) {
            instance = new FotaManager(AndroidApplication.getInstance().getApplicationContext());
        }

        return instance;
    }

    public File getSessionFolder() {
        Log.d(TAG, sessionFolder.toString());
        return sessionFolder;
    }

    private static final boolean OFF = false;

    /**
     * A stored reference that starts with SM02 or SM03 is returned as is. Otherwise the reference
     * is chosen from the firmware version prefix. "13" is tested before "1", so "13…" maps to the
     * small reference while "12D" falls to the "1" branch and gives SM02-2AALBIG. If no prefix
     * matches, the trimmed stored value is returned. isTracker is only logged.
     */
    public String getWatchCuref() {

        SyncSettingsDataPreference sp = SyncSettingsDataPreference.getInstance(context);
        String mCuref = sp.getRomCUREFData().trim();
        boolean isTracker = false;
        String CURVER = VersionUtil.getRomVer(sp.getRomVersion());
        if (mCuref.startsWith(CU_REF_PRE) || mCuref.startsWith(GW_CU_REF_PRE) ) {
            isTracker = true;
        } else {
            // Derive the reference from the firmware version prefix
            if (CURVER.startsWith(SMALL_VER_PRE)) {
                mCuref = "SM02-2ASMALL";
            } else if (CURVER.startsWith(BIG_VER_PRE)) {
                mCuref = "SM02-2AALBIG";
            } else if (CURVER.startsWith(BIG_VER_PRE2)) {
                mCuref = "SM02-2AALBIG2";
            } else if (CURVER.startsWith(GW_VER_PRE)) {
                mCuref = "MT10G-2AALEU1";
            } else if (CURVER.startsWith(WIFIWATCH_VER_PRE)) {
                mCuref = "MT10G-2AALEU1";
            }
        }
        LogUtil.i(TAG, "getWatchCuref =" + mCuref + " CURVER=" + CURVER + " " + isTracker);
        return mCuref;
    }

    /**
     * Returns the cached version when it is non-empty, under a minute old, and the watch reference
     * equals comRef as last set by getCuref or fetchInfo. Otherwise it runs a blocking check. It
     * returns null when interrupted while waiting for the lock, when the lock times out, when the
     * check reports no update, or when no result arrives in time.
     */
    public String getFotaVersion() {
        String gotFotaVer = null;

        String watchCuref = getWatchCuref();
        LogUtil.i(TAG, "getFotaVersion  isUsing = " + isUsing);
        isUsing = true;

        long curTime = System.currentTimeMillis();
        if (fotaVersion != null &&
                !fotaVersion.isEmpty() &&
                (curTime - lastCheckTime) < 60000L &&
                TextUtils.equals(watchCuref, comRef)) {
            gotFotaVer = fotaVersion;
            LogUtil.i(TAG, "getFotaVersion " + gotFotaVer);
        } else {
            boolean gotLock = false;

            try {
                gotLock = mFotaVersionLock.tryLock(120, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
                LogUtil.w(TAG, "" + ie);
                return gotFotaVer;
            }

            if (!gotLock) {
                LogUtil.w(TAG, "mFotaVersionLock tryLock false");
            } else {
                int l = 0;
                try {
                    // Cleared first so that a check that times out, or reports no update, returns
                    // null rather than an earlier version.
                    fotaVersion = null;
                    mChecking = true;

                    // Fire check service for version checking
                    Intent checkintent = new Intent(context, FotaCheckService.class);
                    checkintent.setAction(FotaCheckService.ACTION_CHECK);
                    checkintent.putExtra("check_type", "2");

                    context.startService(checkintent);
                    ReportUtil.sendUserOperation(context, "50" , "999");

                    LogUtil.i(TAG, "fire checking service ");

                    // l runs from 0 to 120 inclusive, so the wait is at most about 121 one-second
                    // sleeps; it ends sooner once mChecking is cleared.
                    while (mChecking && l <= 120) {
                        try {
                            Thread.sleep(1000);
                            l++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } finally {
                    // Released in finally so that an exception from startService cannot leave
                    // later callers stuck on tryLock.
                    mFotaVersionLock.unlock();
                }

                gotFotaVer = fotaVersion;
                LogUtil.i(TAG, "getFotaVersion " + gotFotaVer);
            }
        }


        return gotFotaVer;
    }

    public void setFotaDescription(String description) {
        this.description = description;
    }

    /**
     * Called by the receiver when a check ends. Clearing mChecking releases a waiting
     * getFotaVersion. Null is saved as an empty string, which isAlreadyDownload then compares
     * against. lastCheckTime is updated even for null, but the cache test in getFotaVersion needs
     * a non-empty version, so a null result is not reused.
     */
    public void setFotaVersion(String version) {
        fotaVersion = version;
        mChecking = false;

        SyncSettingsDataPreference sp = SyncSettingsDataPreference.getInstance(context);
        sp.setFotaVersion(version==null ? "" : version);
        lastCheckTime = System.currentTimeMillis();

    }

    /**
     * True only when the downloaded file's version equals the saved version and
     * validateSessionFiles finds enough matching checksums.
     */
    public boolean isAlreadyDownload() {
        SyncSettingsDataPreference sp = SyncSettingsDataPreference.getInstance(context);
        String fotaVersion = sp.getFotaVersion();
        String downloadVersion = VersionUtil.getRomVer(VersionUtil.getDownloadedFileVersion(context));
        boolean alreadyDownloaded = (downloadVersion != null && downloadVersion.equals(fotaVersion) && validateSessionFiles());
        LogUtil.i(TAG, "isAlreadyDownload = " + alreadyDownloaded + " " + fotaVersion + " " + downloadVersion + " downloadSuccess = " + downloadSuccess);
        return alreadyDownloaded;
    }

    /**
     * Synchronized on the instance, so only one download runs at a time, and uploadInformation
     * waits for it. Old files are deleted, the download service is started, and the loop polls
     * every 3 s until isDownloading is cleared. The returned result comes from
     * VersionUtil.readRealOtaFile, which replaces the value set by downloaded or downloadfail.
     */
    public boolean downloadFotaVersion() {

        synchronized (FotaManager.this) {

            LogUtil.i(TAG, "downloadFotaVersion  isUsing = " + isUsing);
            isUsing = true;
            stopDownload = false;

            downloadSuccess = false;
            isDownloading = true;

            // Delete the existing file
            deleteFotaFile();
            // Fire download service
            Intent autodownloadintent = new Intent(context, DownloadService.class);
            autodownloadintent.setAction(DownloadService.ACTION_START_DOWNLOAD);
            context.startService(autodownloadintent);

            // The loop has no time limit; only the receiver, downloadfail, downloaded or
            // stopDownload end it.
            while (isDownloading) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // An interrupt only cuts one sleep short; polling continues.
                    e.printStackTrace();

                }
                if (stopDownload) {
                    break;
                }
            }

            isDownloading = false;
            downloadSuccess = VersionUtil.readRealOtaFile(context);

            LogUtil.i(TAG, "downloadFotaVersion  downloadSuccess = " + downloadSuccess);
            return downloadSuccess;
        }

    }

    /**
     * The reset intent is sent only while a download is running. The flags are cleared in every
     * case, so both polling loops exit at their next wake-up. The method always returns true.
     */
    public boolean stopDownload() {
        if (context != null && isDownloading) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction(DownloadService.ACTION_RESET_STATUS);
            context.startService(intent);
        }

        isDownloading = false;
        stopDownload = true;

        mChecking = false;

        downloadPercent = 0;

        LogUtil.i(TAG, "stopDownload ");
        return true;
    }

    public boolean getStopDownloadparameter() {
        return stopDownload;
    }

    public void setDownloadPercent(int percent) {
        downloadPercent = percent;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public File getDownloadFolder() {
        return sessionFolder;
    }

    /*Android OTU cache mechanism*/
    public void clearBuffer() {
        lastCheckTime = 0;
    }

    private void shutdown() {
        LogUtil.i(TAG, "otu_shutdown");
        isUsing = false;
    }

    private boolean isUsing;

    /**
     * Returns the package description from the check when it is non-empty; otherwise it formats
     * the resource string with the current fotaVersion.
     */
    public String getDescription() {

        String languageDefault = Locale.getDefault().getLanguage();
        LogUtil.i(TAG, "languageDefault: " + languageDefault + " " +description);
        if (!TextUtils.isEmpty(description)) {
            return description;
        } else {
            return String.format(context.getString(R.string.string_firmware_download_popup_content),
                    fotaVersion);
        }
    }

    /**
     * A reference shorter than 12 characters is replaced with the fallback "MB12-2AALEU0" before
     * saving, and null is saved as null.
     */
    private void setDownloadFileCUReference() {
        SyncSettingsDataPreference sp = SyncSettingsDataPreference.getInstance(context);
        LogUtil.i(TAG, "setDownloadFileCUReference this.comRef = " + comRef);
        if (comRef != null) {
            if (comRef.length() < 12) {
                comRef = "MB12-2AALEU0";
            }
            sp.setDownloadCUREFData(comRef);
        } else {
            sp.setDownloadCUREFData(null);
        }
    }

    /**
     * Also updates comRef, which getFotaVersion compares with the watch reference for its cache.
     * For example, "SM02" has 4 characters, so the fallback reference is used.
     */
    public String getCuref() {
        SyncSettingsDataPreference sp = SyncSettingsDataPreference.getInstance(context);
        comRef = sp.getRomCUREFData();
        if (comRef.length() < 12) {
            comRef = "MB12-2AALEU0";
        }

        if (TextUtil.isBlank(comRef)) {
            comRef = "MB12-2AALEU0";
        }
        return comRef;
    }

    public String getVersion() {
        SyncSettingsDataPreference sp = SyncSettingsDataPreference.getInstance(context);
        // replace removes every "V" and every "M", so "V12DM" becomes "12D".
        curVer = sp.getRomVersion().replace("V", "").replace("M", "");
        return curVer;
    }

    public String getMacAdd() {
        // Colons are removed and letters upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
        // "AABBCCDDEEFF".
        macAdd = Tracker.getTrackerAddress(context).replace(":", "").toUpperCase();
        return macAdd;
    }

    /**
     * Refreshes macAdd, comRef and curVer. It returns true only when all three are present and
     * non-empty (comRef only non-null) and the reference starts with SM02, SM03 or MB02.
     */
    private boolean fetchInfo() {
        boolean isTracker = false;
        SyncSettingsDataPreference sp = SyncSettingsDataPreference.getInstance(context);
        macAdd = Tracker.getTrackerAddress(context).replace(":", "").toUpperCase();
        comRef = sp.getRomCUREFData();
        curVer = sp.getRomVersion();
        LogUtil.i(TAG, "MAC::"+macAdd+" COMREF::"+comRef+" CURVER::"+curVer);
        if (macAdd != null && !macAdd.isEmpty() && comRef != null && curVer != null && !curVer.isEmpty()
                && (comRef.startsWith(CU_REF_PRE) || comRef.startsWith(GW_CU_REF_PRE) || comRef.startsWith(MB02_CU_REF_PRE))) {
            isTracker = true;
        }
        return isTracker;
    }


    /**
     * Clearing isDownloading lets the loop in downloadFotaVersion finish.
     */
    public void downloadfail() {
        isDownloading = false;
        downloadSuccess = false;
    }

    /**
     * Also resets the progress to 0 for the next download.
     */
    public void downloaded() {
        isDownloading = false;
        downloadSuccess = true;
        downloadPercent = 0;
    }

    /**
     * Turns the broadcasts from the check and download services into updates of the manager's
     * fields, which the polling loops read.
     */
    private class Receiver extends BroadcastReceiver {

        Receiver() {
            registerAction(FotaCheckService.ACTION_CHECK_FINISHED);
            registerAction(DownloadService.ACTION_DOWNLOAD_COMPLETE);
            registerAction(DownloadService.ACTION_PUBLISH_PROGRESS);
            registerAction(DownloadService.ACTION_DOWNLOAD_FAILED);
            registerAction(DownloadService.ACTION_DOWNLOAD_FAILED_NETWORK_KO);
            registerAction(DownloadService.ACTION_DOWNLOAD_PAUSED);
            registerAction(DownloadService.ACTION_STATUS_RESET);
        }

        /**
         * Each action gets its own filter on the same receiver object; unregisterReceiver in close
         * removes all of them at once.
         */
        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            FotaManager.this.context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);

            try {
                // Only check_result 0 and 1 are handled; any other value, including the default
                // -1, leaves mChecking set, so getFotaVersion waits until its timeout.
                if (FotaCheckService.ACTION_CHECK_FINISHED.equals(action)) {
                    // 0: update available, 1: no update
                    int checkResult = intent.getIntExtra("check_result", -1);
                    if (checkResult == 0) {
                        String downloadTaskId = intent.getStringExtra("download_task_id");
                        DownloadEngine downloadEngine = DownloadEngine.getInstance();
                        DownloadTask task = downloadEngine.findDownloadTaskByTaskId(downloadTaskId);
                        // If the task id is not found, setFotaVersion is not called and the
                        // waiting check also runs until its timeout.
                        if (task != null) {
                            UpdatePackageInfo updateInfo = task.getUpdateInfo();
                            // The description comes from FotaPref, not from the task; it is set
                            // before the version so a released caller sees both.
                            setFotaDescription(FotaPref.getInstance(AndroidApplication.getInstance()).getPackageDesc());

                            setFotaVersion(updateInfo.mTv);
                        }
                    } else if (checkResult == 1) {
                        setFotaVersion(null);
                    }
                } else {
                    if (DownloadService.ACTION_PUBLISH_PROGRESS.equals(action)) {

                        int p = intent.getIntExtra("download_progress", 0);
                        setDownloadPercent(p);

                        // The byte counts are only logged; progress is tracked as the percentage.
                        long downloadsize = intent.getLongExtra("download_size", 0);
                        long downloadtotalsize = intent.getLongExtra("download_total_size", 0);
                        LogUtil.i(TAG, "Download Progress=" + p +
                                " downLoadSize=" + downloadsize +
                                " TotalSize=" + downloadtotalsize);

                    } else if (DownloadService.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        downloaded();
                    } else if (DownloadService.ACTION_DOWNLOAD_FAILED.equals(action) ||
                            DownloadService.ACTION_DOWNLOAD_FAILED_NETWORK_KO.equals(action) ||
                            DownloadService.ACTION_DOWNLOAD_PAUSED.equals(action) ||
                            DownloadService.ACTION_STATUS_RESET.equals(action)) {
                        downloadfail();
                    }
                }
            } catch (Exception e) {
                LogUtil.w(TAG, e.toString(), e);
            }
        }
    }

    /**
     * Pairs an expected package name, size and checksum with a local file; isValid compares the
     * file's SHA-1 string with the expected one.
     */
    private class FotaFile {
        private String name;
        private long size;
        private File file;
        private String checksum;

        public FotaFile(String name, long size, String checksum) {
            this.name = name;
            this.size = size;
            this.checksum = checksum;
        }

        public boolean isValid() {
            boolean isValid = false;
            if ((file != null) && file.isFile()) {
                String actualChecksum = getFileChecksumString(file);
                String expectedChecksum = checksum;
                // Leading zeros are stripped from the expected value only, so "00ab…" becomes
                // "ab…" before the comparison; an all-zero value becomes an empty string.
                while(expectedChecksum.startsWith("0")) {
                    expectedChecksum = expectedChecksum.substring(1);
                }

                if (expectedChecksum.equals(actualChecksum)) {
                    isValid = true;
                    LogUtil.i(TAG, "isValid File is Valid Name:  "+name + " ACT checksum:" + actualChecksum + " EXP checksum:" + checksum);
                } else {
                    LogUtil.i(TAG, "isValid File is not Valid Name:  "+name + " ACT checksum:" + actualChecksum + " EXP checksum:" + checksum);
                }
            }
            return isValid;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name + " " + size + " " + checksum;
        }
    }

    /**
     * Concatenates the SHA-1 strings of every entry in the session folder, then requires each
     * non-empty "/"-separated expected checksum to appear in that string. Any missing checksum
     * fails at once, and at least four matches are needed. For example, "a/b/c/d" with all four
     * present gives true, while "a/b/c" with all three present gives false; the empty pieces in
     * "a//b" are skipped.
     */
    private boolean validateSessionFiles() {
        boolean result = false;
        if (sessionFolder != null && sessionFolder.isDirectory()) {
            File[] files = sessionFolder.listFiles();

            if (files == null || files.length == 0) {
                return result;
            }

            String validInfo = getValidInfo();
            if (validInfo == null || validInfo.isEmpty()) {
                return result;
            }

            // A substring test on the joined string means file order does not matter.
            String outputChecksums = "";
            for (File file : files) {
                String outputChecksum = getFileChecksumString(file);
                outputChecksums += (outputChecksum);
            }

            String checksums[] = validInfo.split("/");
            int result_i = 0;

            for(String checksum : checksums) {
                if (!TextUtils.isEmpty(checksum)) {
                    if (outputChecksums.contains(checksum)) {
                        result_i++;
                    } else {
                        LogUtil.i(TAG, "validateSessionFiles getValidInfo Checksums "+outputChecksums +" NOT EQU "+validInfo);
                        return result;
                    }
                }
            }

            if (result_i >= 4) {
                result = true;
            }

            LogUtil.i(TAG, "validateSessionFiles result = "+result);

        }
        return result;
    }

    private String getValidInfo() {

        if (context == null) {
            return null;
        } else {
            SyncSettingsDataPreference sp = SyncSettingsDataPreference.getInstance(context);
            return sp.getFotaChecksum();
        }
    }

    private String getFileChecksumString(File file) {
        return FotaUtil.SHA1(file);
    }

    /**
     * Only regular files are deleted; subfolders and their contents are kept.
     */
    public void deleteFotaFile() {
        if (sessionFolder != null && sessionFolder.isDirectory()) {
            for (File temp : sessionFolder.listFiles()) {
                if (temp.isFile()) {
                    temp.delete();
                    LogUtil.i(TAG, "deleteFotaFile " + temp.getPath());
                }
            }
        }

    }

    /**
     * Returns a fixed 5 MiB without measuring storage, so isFreeSpaceForDownload compares 5 MiB
     * with 1 MiB and returns true.
     */
    private long getRomAvailableSize() {
        long result = 5 * 1024 * 1024;
        return result;
    }

    public boolean isFreeSpaceForDownload() {
        long romAvailableSize = getRomAvailableSize();
        boolean isFreeSpaceOk = (romAvailableSize > WATCH_DOWNLOAD_SUCCESS_FREE_SPACE_LIMIT);

        if (!isFreeSpaceOk) {
            LogUtil.i(TAG, "isFreeSpaceForDownload return false");
        }

        return isFreeSpaceOk;
    }


    /**
     * Reads fota/useinformation.xml from the app files folder, turns it back into a UTF-8 string
     * and reports it. On any parse or transform error the data stays null and is still sent. The
     * method always returns true and, being synchronized, waits for any running download.
     */
    public boolean uploadInformation() {
        synchronized (FotaManager.this) {
            LogUtil.i(TAG, "uploadInformation  isUsing = " + isUsing);
            isUsing = true;

            String informationdata = null;

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Keep external entities out of the parsed document
                try {
                    // External general and parameter entities are turned off; if the parser
                    // rejects these features, entity reference expansion is disabled instead.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    dbf.setExpandEntityReferences(false);
                }
                DocumentBuilder db = null;
                db = dbf.newDocumentBuilder();
                Document doc = db.parse(new File(context.getFilesDir() + File.separator + "fota" + File.separator + "useinformation.xml"));

                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer t = tf.newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DOMSource source = new DOMSource(doc);
                StreamResult result = new StreamResult(bos);
                t.transform(source, result);
                // Every space becomes a hyphen, including those between attributes, so `<?xml
                // version="1.0"` becomes `<?xml-version="1.0"`.
                informationdata = new String(bos.toString("UTF-8").replace(" ", "-"));
                LogUtil.i(TAG, "uploadInformation data =  " + informationdata);

            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            ReportUtil.sendUpdateResult(context, "", informationdata);
            return true;
        }

    }
}
