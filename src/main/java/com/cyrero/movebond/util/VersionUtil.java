/*
 * Keeps firmware (ROM) and app version state for the watch update flow. Every static accessor
 * builds a throwaway VersionUtil whose constructor opens a SettingSharedPreferences store named
 * after this class, so all flags, the update bitmask and the OTA state live in that one persisted
 * store. Downloaded firmware is found by scanning FotaManager's download folder for .img files,
 * and readOtaConfig fills the static sBaseMap and the format settings from an XML config under
 * mConfigXMlLock, a lock getFormatEnable also holds. Three-character short ROM versions cut by
 * getRomVer feed compareVersion, checkCanUpdate and RomVersionCompare. checkRomVersion shows the
 * update dialog and is driven by CheckRomRunnable, which addCheckRomRunnable registers as a resume
 * callback.
 */
package com.cyrero.movebond.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.android.fota.jni.FotaManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class VersionUtil {
    public static final String TAG = "VersionUtil";
    public static final String MAIN_STR = "M1";
    public static final String CSR_STR = "C1";
    public static final String RESOURCE1_STR = "S1";
    public static final String RESOURCE2_STR = "Q1";

    public static final byte MAIN_CODE = 0;
    public static final int BIN_NUM = 3;
    /**
     * Per-binary sizes indexed 0 to BIN_NUM-1; in this class only clearFirmwareBinSize touches it,
     * resetting all three slots to 0.
     */
    public static int sCodeSize[] = new int[BIN_NUM];
    private static final String KEY_sCanUpdate = "boolean_sCanUpdate";
    private static final String KEY_sNeedDownload = "boolean_sNeedDownload";
    private static final String KEY_AppNeedDownload = "boolean_AppNeedDownload";
    /**
     * Holds the per-binary update bitmask maintained by the two setRomNeedUpdate overloads.
     */
    private static final String KEY_sNeedUpdate = "int_sNeedUpdate";
    private static final String KEY_updateVersion = "s_updateVersion";
    private Context mContext = null;
    private SharedPreferences mPreferences = null;
    private SharedPreferences.Editor mEditor;
    private static final String KEY_sFlagCheckRomOK = "boolean_sFlagCheckRomOK";
    private static final String KEY_sDebugFormatEnable = "boolean_sDebugFormatEnable";
    private static final String KEY_sDebugFormatFlagUse = "boolean_DebugFormatFlagUse";
    private static final String KEY_sFormatEnable = "boolean_sFormatEnable";
    private static final String KEY_sFormatBaseVersion = "String_sFormatBaseVersion";
    /**
     * Maps a branch name to its base version string. readOtaConfig fills it from name/base pairs
     * inside check_bin, and checkCanUpdate reads it. It is never cleared here, so entries from an
     * earlier config stay until the same name is read again.
     */
    public static Map<String,String> sBaseMap = new HashMap<String,String>();
    /**
     * Fallback that getDownloadedFileVersion returns when no .img file is found.
     */
    public static String defaultDeviceVersion ="V0.0.1";
	/**
	 * Set once by addCheckRomRunnable and returned by getcheckRomRunnable; null until then.
	 */
	private static Runnable checkRomRunnable;
    /**
     * The single update dialog, kept between calls so checkRomVersion does not stack a second one
     * while it is showing.
     */
    private static CustomDialog mRomAlertDialog;
    private static final String KEY_mOtaState = "int_mOtaState";
    private static final String KEY_OtaDownLoadedVersion = "s_OtaDownLoadedVersion";
    /**
     * Values stored under KEY_mOtaState; getOtaState defaults to 0, which is OTA_NO_PACKAGE.
     */
    public static final int OTA_NO_PACKAGE = 0;
    public static final int OTA_DOWNLOADING = 1;
    public static final int OTA_DOWNLOADED = 2;
    public static final int OTB_WAITE_TO_INSTALL = 3;

    /**
     * Number of leading bytes getFirmwareVersion reads from a firmware stream.
     */
    public static final int ROM_VER_LEN = 20;
    public static final String BASE_UBOOT = "uboot";
    public static final String BASE_BOOTLOAD = "bootload";
    /**
     * Two-character prefix that compareVersion and isSameFlashVersion treat as a separate family:
     * two versions that share a first character are not compared when only one of them starts with
     * it.
     */
    public static final String SMALL_VER_PRE = "13";
    private static final String OTA_CONFIG_FILE_SUFFIX = ".xml";
    /**
     * Serializes readOtaConfig, which writes the format settings, with getFormatEnable, which
     * reads them.
     */
    private static Object mConfigXMlLock = new Object();

    /**
     * Activity classes on which checkRomVersion may show its dialog. For an activity whose class
     * is not listed, checkRomVersion dismisses the dialog and returns false.
     */
    private static final Class[] mCheckRomActivityList = new Class[]{};

    private static final String OTA_DIR = "ota";
    private static final String OTA_FILE_SUFFIX = ".ota";
    public static final String OTA_DOWNLOAD_FILE_SUFFIX = ".img";


    /**
     * Package-private. Each instance opens the same preference store, keyed by this class's name,
     * from the application context, and mEditor is the editor the static setters commit through.
     */
    VersionUtil(){
        mContext = AndroidApplication.getInstance().getApplicationContext();
        mPreferences = new SettingSharedPreferences(mContext, VersionUtil.class.getName());
        mEditor = mPreferences.edit();
    }

    private static void setUpdateVersion(String updateVersion)
    {
        VersionUtil util = new VersionUtil();
        util.mEditor.putString(KEY_updateVersion, updateVersion).commit();
    }

    /**
     * Returns only the short ROM version of the stored value, characters 2 to 4. Gives an empty
     * string when nothing, or fewer than five characters, was stored.
     */
    public static String getUpdateVersion()
    {
        VersionUtil util = new VersionUtil();
        String version = util.mPreferences.getString(KEY_updateVersion, "");
        return  getRomVer(version);
    }

    /**
     * True only when FotaManager reports a finished download and a .img file in its download
     * folder has nonzero length.
     */
    public static boolean readRealOtaFile(Context context) {
        boolean hasFindFile = false ;
        if(!FotaManager.getInstance().isAlreadyDownload()){
            LogUtil.i(TAG, "readRealOtaFile isAlreadyDownload false");
            hasFindFile = false;
        }else{
            String mFileStream = getDownloadedFileVersion(context);
            if(mFileStream == null || getDownloadedFileLength(context) == 0){
               LogUtil.i(TAG, "readRealOtaFile mFileStream == null");
               hasFindFile = false;
            }else{
                LogUtil.i(TAG, "readRealOtaFile return true");
                hasFindFile = true;
            }
        }
        return hasFindFile;
    }

    /**
     * Returns the version embedded in the name of a .img file in the download folder, taken from
     * the last 'V' (or the last 'v' when there is no 'V') up to the first '.img'. For example
     * watch_V1.2.3.img gives V1.2.3. With several .img files the last one in the listing wins. A
     * name with no V or v is returned whole, and no .img file leaves defaultDeviceVersion.
     */
    public static String getDownloadedFileVersion(Context context) {
        String version = defaultDeviceVersion;
        File file = FotaManager.getInstance().getDownloadFolder();

        LogUtil.d(TAG, "file path=" + file.getPath());
        if (null != file && null != file.listFiles()) {
            File[] files = file.listFiles();
            for (File temp : files) {
                if (temp.getName().endsWith(OTA_DOWNLOAD_FILE_SUFFIX)) {
                    version = temp.getName();
                    int start = version.lastIndexOf("V");
                    if (start == -1) {
                        start = version.lastIndexOf("v");
                    }
                    int end = version.indexOf(OTA_DOWNLOAD_FILE_SUFFIX);

                    if (start != -1 && end != -1) {
                        version = version.substring(start, end);
                        LogUtil.d(TAG, "Local version=" + version);
                    }
                }
            }
        }
        return version;
    }


    /**
     * Returns the length of the last .img file in the folder listing, or 0 when there is none or
     * the folder cannot be listed.
     */
    public static long getDownloadedFileLength(Context context) {
        long fileLength = 0;
        File file = FotaManager.getInstance().getDownloadFolder();
        LogUtil.d(TAG, "file path=" + file.getPath());
        File[] files = file.listFiles();
        if (files == null) {
            return fileLength;
        }
        for (File temp : files) {
            if (temp.getName().endsWith(OTA_DOWNLOAD_FILE_SUFFIX)) {
                fileLength = temp.length();
                LogUtil.d(TAG, "fileLength" + fileLength);
            }
        }
        return fileLength;
    }

    /**
     * Deletes every regular file in the download folder, not just .img files; subdirectories are
     * left in place.
     */
    public static void deleteDownloadedFileVersion(Context context) {
        File file = FotaManager.getInstance().getDownloadFolder();
        if (file != null && file.isDirectory()) {
            for (File temp : file.listFiles()) {
                if (temp.isFile()) {
                    temp.delete();
                    LogUtil.d(TAG, "deleteFotaFile " + temp.getPath() + " FileName=" + temp.getName());
                }
            }
        } else if (!file.isDirectory()) {
            LogUtil.d(TAG, "isDirectory= " + file.isDirectory());
        }
    }

    public static void clearFirmwareBinSize() {
        for (int i = 0; i < sCodeSize.length; i++) {
            sCodeSize[i] = 0;
        }
    }

    /**
     * Returns -1 for a null local version, and 1 for a null device version or one shorter than 12
     * characters. Otherwise the result stays 0 when the full strings are equal or the short
     * versions differ in their first character. When they share it, the result is
     * compareVersion's: short versions 142 and 125 give 2.
     */
    public static int RomVersionCompare(String local_ver, String device_ver) {
        int result = 0;
        LogUtil.i(TAG,"RomVersionCompare: Local("+local_ver+"),Device:("+device_ver+")");
        if (local_ver == null) {
            result = -1;
        } else if (device_ver == null || device_ver.length() < 12) {
            result = 1;
        } else {
            String localRomVer = VersionUtil.getRomVer(local_ver);
            String deviceRomVer = VersionUtil.getRomVer(device_ver);
            // the full version strings decide equality, the short rom versions are compared
            if(!local_ver.equals(device_ver) && VersionUtil.getRomVerNum(localRomVer).equals(VersionUtil.getRomVerNum(deviceRomVer))){
                result = compareVersion(localRomVer,deviceRomVer);
            }
            LogUtil.i(TAG,"result:"+result);
        }

        return result;
    }
    /**
     * Compares the short version of rom with the base stored for key in sBaseMap. The result is
     * the String.compareTo difference, so it can have any sign and size: 123 against base 120
     * gives 3. A missing base, or first characters that differ, gives -1. An empty base makes
     * getRomVerNum return null; the NullPointerException from the equals call is caught and also
     * maps to -1.
     */
    public static int checkCanUpdate(String key, String rom) {
        int result = 0;
        try {
            String romVer = getRomVer(rom);
            String base = sBaseMap.get(key);
            if(base != null && romVer != null && getRomVerNum(base).equals(getRomVerNum(romVer))){
                result = romVer.compareTo(sBaseMap.get(key));
            }else{
                result = -1;
            }


            LogUtil.i(TAG, base + " compare with " + rom + " =" + result);
        } catch (NullPointerException e) {
            LogUtil.w(TAG, "", e);
            result = -1;
        }

        return result;
    }

    /**
     * Returns the first character of the short version. An empty string throws inside substring,
     * which is caught, so null is returned.
     */
    public static String getRomVerNum(String romVer) {
        String Ver_Num_Str = null;
        try {
            Ver_Num_Str = romVer.substring(0, 1);

        } catch (StringIndexOutOfBoundsException e) {
            LogUtil.w(TAG, "", e);
        }
        return Ver_Num_Str;
    }
    /**
     * Cuts characters 2 to 4 of a full version, so xx142yy gives 142. Null, or a string shorter
     * than five characters, gives an empty string, never null.
     */
    public static String getRomVer(String romVer) {
        String result = "";
        try {
            if(romVer != null && romVer.length() >= 5){
                result = romVer.substring(2, 5);
            }
        } catch (StringIndexOutOfBoundsException e) {
            LogUtil.w(TAG, "", e);
        }
        return result;
    }

    /**
     * Reads at most ROM_VER_LEN bytes and decodes them with the platform default charset. A short
     * read leaves zero bytes in the buffer, and trim removes them along with spaces because it
     * strips every character up to U+0020. A null stream or an IOException gives an empty string.
     */
    public static String getFirmwareVersion(InputStream is) {
        try {
            if (is == null) {
                return "";
            }
            byte[] verByte = new byte[ROM_VER_LEN];
            is.read(verByte, 0, verByte.length);
            String checkVersion = new String(verByte).trim();
            LogUtil.i(TAG, "getFirmwareVersion from file: " + checkVersion);
            return checkVersion;
        } catch (IOException e) {
            LogUtil.w(TAG, "", e);
            return "";
        }
    }

    public static void setNeedDownload(final boolean need_download) {
        VersionUtil util = new VersionUtil();
        util.mEditor.putBoolean(KEY_sNeedDownload, need_download).commit();
    }

    public static boolean getNeedDownload(){
        VersionUtil util = new VersionUtil();
        boolean need_download = util.mPreferences.getBoolean(KEY_sNeedDownload, false);
        return need_download;
    }

    public static void setAppNeedDownload(final boolean need_download) {
        VersionUtil util = new VersionUtil();
        util.mEditor.putBoolean(KEY_AppNeedDownload, need_download).commit();
    }

    public static boolean getAppNeedDownload(){
        VersionUtil util = new VersionUtil();
        boolean need_download = util.mPreferences.getBoolean(KEY_AppNeedDownload, false);
        return need_download;
    }
    /**
     * Sets or clears bit code of the persisted update mask and leaves the other stored bits as
     * they are; code 2 with true turns 0 into 4. Java shifts an int by code modulo 32, so code 33
     * touches bit 1.
     */
    public static void setRomNeedUpdate(final boolean need_update, final int code) {
        VersionUtil util = new VersionUtil();
        int value = util.mPreferences.getInt(KEY_sNeedUpdate, 0);
        if(need_update){
            value |= 1 << code;
        }
        else{
            value &= ~(1 << code);
        }
        util.mEditor.putInt(KEY_sNeedUpdate, value).commit();
    }
    /**
     * Overwrites the whole mask: true sets bits 0 to 7 (0xFF), and false clears every bit.
     */
    public static void setRomNeedUpdate(final boolean need_update) {
        VersionUtil util = new VersionUtil();
        int value = 0;
        if(need_update){
            value = 0xFF;
        }
        else{
            value = 0;
        }
        util.mEditor.putInt(KEY_sNeedUpdate, value).commit();
    }

    /**
     * True when bit code is set in the stored mask; the mask reads as 0 when nothing was stored.
     */
    public static boolean getRomNeedUpdate(final int code) {
        VersionUtil util = new VersionUtil();
        int value = util.mPreferences.getInt(KEY_sNeedUpdate, 0);
        return (((1 << code) & value ) != 0);
    }

    /**
     * True when any bit is set; checkRomVersion uses this to decide whether to prompt.
     */
    public static boolean getRomNeedUpdate() {
        VersionUtil util = new VersionUtil();
        int value = util.mPreferences.getInt(KEY_sNeedUpdate, 0);
        return (value != 0 );
    }

    public static void setRomCanUpdate(final boolean can_update) {
        LogUtil.i(TAG, "sCanUpdate = "+can_update);

        VersionUtil util = new VersionUtil();
        util.mEditor.putBoolean(KEY_sCanUpdate, can_update).commit();
    }

    /**
     * Parses the OTA config in one pass with a pull parser. Inside check_bin, each name element
     * sets the current branch, and the next base element stores its text in sBaseMap under that
     * branch; a base before any name is skipped, and leaving check_bin resets the branch.
     * format_flag is true for 1 or true, false for any other text, and true when the element is
     * absent. Both format values are committed after the loop, so a parse that throws leaves the
     * stored format settings unchanged.
     */
    public static void readOtaConfig(InputStream is) throws Exception {
        synchronized(mConfigXMlLock) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            String name = null;
            String branchname = null;
            boolean check_bin_flag = false;
            boolean fotaFlag = true;
			String fotaBase = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if ("root".equals(name)) {
                            int mCount = parser.getAttributeCount();
                            for (int i = 0; i < mCount; i++) {
                                Log.d(TAG, "" + parser.getAttributeName(i) + ":" + parser.getAttributeValue(i));
                            }
                        }
						else if("format_flag".equals(name)) {
                            String text = null;
                            // nextText leaves the parser on this element's end tag, so parser.next
                            // below skips past it and the END_TAG case never sees it.
                            text = parser.nextText();
                            if (text != null) {
								if(text.equals("1") || text.equals("true")){
									fotaFlag = true;
								}else{
									fotaFlag = false;
								}
                                
								LogUtil.i(TAG, "read OTA format flag :" + fotaFlag);
                            }
                        }
						else if("format_base_version".equals(name)){
							String text = null;
                            text = parser.nextText();
                            if (text != null) {
								fotaBase = text;
								LogUtil.i(TAG, "read OTA format_base_version :" + text + " format flag=" + fotaFlag);
                            }
						}
						else if ("check_bin".equals(name)) {
							check_bin_flag = true;
                        } else if(check_bin_flag){
							if("name".equals(name))
							{
								String text = null;
								text = parser.nextText();
								branchname =text;
							}
							else if ("base".equals(name)){
								String text = null;
								if(branchname != null){
									text = parser.nextText();
		                            sBaseMap.put(branchname, text);
									LogUtil.i(TAG, "sBaseMap key=  " + branchname + " Text = " + sBaseMap.get(branchname));
								}
							}
						}
                        break;

					case XmlPullParser.END_TAG:
						name = parser.getName();
						if("check_bin".equals(name))
						{
							check_bin_flag = false;
							branchname = null;
						}
						else if("format_flag".equals(name)){
						}
						break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
			Log.v(TAG, "sBaseMap:" + sBaseMap.toString());

			// fotaBase stays null when the config had no format_base_version element.
			VersionUtil util = new VersionUtil();
			util.mEditor.putBoolean(KEY_sFormatEnable, fotaFlag).commit();
			util.mEditor.putString(KEY_sFormatBaseVersion, fotaBase).commit();
		}
    }
    /**
     * Returns the app's versionName cut before the first '-', or before an earlier NUL character
     * when one exists; 2.1.5-release gives 2.1.5. A name with no '-' is returned whole, even if it
     * contains NUL. An unknown package yields an empty string.
     */
    public static String getApkVersionName(Context context) {
        String versionName = "";
	 try {
	  String pckName = context.getPackageName();
	  PackageInfo pInfo = context.getPackageManager()
	    .getPackageInfo(pckName, 0);

          int nSep = pInfo.versionName.indexOf('-');
          // indexOf with int 0 searches for the NUL character, not the digit '0'.
          int nSepZ = pInfo.versionName.indexOf(0);
          Log.d(TAG, "getApkVersionName strPackageName :" + pckName);
	  Log.d(TAG, "getApkVersionName nSep=" + nSep +", nSepZ="+nSepZ+" versionName :" + pInfo.versionName);
          if( nSep != -1)
          {
            if( nSepZ != -1){
                versionName = pInfo.versionName.substring(0, (nSep > nSepZ) ? nSepZ: nSep);
            }else {
                versionName = pInfo.versionName.substring(0, nSep);
            }
          }
          else
          {
            versionName = pInfo.versionName;
          }
	 } catch (PackageManager.NameNotFoundException e) {
	  
	 }

	 return versionName;
    }

    /**
     * Unlike getApkVersionName, cuts at whichever comes later of the first '-' and the last digit
     * '0', then appends test when a '-' survives. For 1.2-r10, '-' is at 3 and the last '0' at 6,
     * so the cut gives 1.2-r1 and the result is 1.2-r1test. For 1.2.0-beta the cut is at 5 and
     * gives 1.2.0. Without any '-' the name is returned unchanged.
     */
    public static String getApkVersionNameForInsider(Context context) {
        String versionName = "";
	 try {
	  String pckName = context.getPackageName();
	  PackageInfo pInfo = context.getPackageManager()
	    .getPackageInfo(pckName, 0);

          int nSep = pInfo.versionName.indexOf('-');
          int nSepZ = pInfo.versionName.lastIndexOf('0');
	  Log.d(TAG, "getApkVersionName nSep=" + nSep +", nSepZ="+nSepZ);
          if( nSep != -1)
          {
            if( nSepZ != -1){
                versionName = pInfo.versionName.substring(0, (nSep > nSepZ) ? nSep: nSepZ);
            }else {
                versionName = pInfo.versionName.substring(0, nSep);
            }
          }
          else
          {
            versionName = pInfo.versionName;
          }
          if(versionName.contains("-")) {
            versionName += "test";
          }
	 } catch (PackageManager.NameNotFoundException e) {
	  
	 }

	 return versionName;
    }

    public static Runnable getcheckRomRunnable(){ return checkRomRunnable; }

    /**
     * Drops the reference even when the dialog is not showing, so the next checkRomVersion builds
     * a fresh one.
     */
    public static void dismissRomAlertDialog() {
        if (mRomAlertDialog != null) {
            if (mRomAlertDialog.isShowing()) {
                mRomAlertDialog.dismiss();
            }
            mRomAlertDialog = null;
        }
    }

    /**
     * Shows the firmware update dialog on the given activity and returns true only when it did. It
     * first requires the persisted check-OK flag, a non-null activity and a connected state, then
     * an allowed, undestroyed activity; failing either gate also dismisses any open dialog.
     * newTask decides whether the OK button's intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    static public boolean checkRomVersion(final boolean newTask, final Activity context, boolean EBluetoothConnected) {
        VersionUtil util = new VersionUtil();
        boolean sFlagCheckRomOK = util.mPreferences.getBoolean(KEY_sFlagCheckRomOK, false);
        boolean ret = false;
        LogUtil.i(TAG, "checkRomVersion sFlagCheckRomOK =" + sFlagCheckRomOK + " " + context + " " + EBluetoothConnected +" "+ mRomAlertDialog);
        if (!sFlagCheckRomOK || context == null || !EBluetoothConnected) {
            dismissRomAlertDialog();
            return ret;
        }

        boolean isAllow = false;

        for (Class cls : mCheckRomActivityList) {
            if (cls.equals(context.getClass())) {
                isAllow = true;
                break;
            }
        }
        if (!isAllow || context.isDestroyed()) {
            dismissRomAlertDialog();
            return ret;
        }

        boolean mCheckRomVersion = false;

        // A protocol check of 0 prompts at most once per day, judged from the last reminder time.
        // Any other value, negative included, allows a prompt now.
        if (Tracker.getProtocolVersionCheck(context) == 0) {
            if (TimeUtil.isMoreThanOneDay(Tracker.getRomUpdateReminder(context), System.currentTimeMillis())) {
                mCheckRomVersion = true;
            }
        } else {
             mCheckRomVersion = true;
        }
        LogUtil.i(TAG, "checkRomVersion " + mCheckRomVersion);
        
        if (mCheckRomVersion && (mRomAlertDialog == null || !mRomAlertDialog.isShowing())) {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            // While an OTA transfer or download is in progress, no dialog is shown, but the
            // reminder time is refreshed, which delays the next daily prompt.
            if (BluetoothState.getInstance().isOtaRunning() || FotaManager.getInstance().isDownloading()) {
                Tracker.setRomUpdateReminder(context);
                LogUtil.i(TAG, "checkRomVersion isOtaRunning or isDownloading");
            }else if (VersionUtil.getNeedDownload() || VersionUtil.getRomNeedUpdate()) {
                // A negative protocol check stops here with false, even though the earlier branch
                // let it through.
                if (Tracker.getProtocolVersionCheck(context) < 0) {
                     LogUtil.w(TAG, "checkRomVersion getProtocolVersionCheck = "+ Tracker.getProtocolVersionCheck(context));
                    return ret;
                }
                builder.setTitle("").setMessage(R.string.ble_rom_version_older);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        if (newTask) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                mRomAlertDialog = builder.createIsBind();
                mRomAlertDialog.show();
                LogUtil.i(TAG, "checkRomVersion mRomAlertDialog.show()");
                 // Recording the reminder time after showing the dialog is what the once-per-day
                 // test above reads.
                 Tracker.setRomUpdateReminder(context);
                ret = true;
            }
        }
        return ret;
    }

	/**
	 * Creates the shared CheckRomRunnable only once and registers it with AppManager as a resume
	 * callback, so later calls do not register duplicates. It is posted right away only when the
	 * check-OK flag is already stored.
	 */
	public static void addCheckRomRunnable(){
		VersionUtil util = new VersionUtil();
        boolean sFlagCheckRomOK = util.mPreferences.getBoolean(KEY_sFlagCheckRomOK, false);

        if (checkRomRunnable == null) {
            checkRomRunnable = new CheckRomRunnable();
            AppManager.getAppManager().addResumeCallback(checkRomRunnable);
        }
        if (sFlagCheckRomOK) {
            AppManager.getAppManager().post(checkRomRunnable);
        }
	}
    /**
     * Persists the flag that checkRomVersion and addCheckRomRunnable require, and broadcasts
     * check_rom_ok only when the flag is set to true.
     */
    public static void setFlagCheckRom(boolean mCheckOK) {
        VersionUtil util = new VersionUtil();
        util.mEditor.putBoolean(KEY_sFlagCheckRomOK, mCheckOK).commit();

        if (mCheckOK) {
            AppManager.getAppManager().sendBroadcast(new Intent("check_rom_ok"));
        }
    }

    /**
     * Stores a debug format value and marks the override as in use in one commit, so
     * getFormatEnable returns this value ahead of the config.
     */
    public static void setDebugFormat(boolean flag) {
        VersionUtil util = new VersionUtil();
        util.mEditor.putBoolean(KEY_sDebugFormatEnable,flag);
        //set this string is true, use KEY_sDebugFormatEnable
        util.mEditor.putBoolean(KEY_sDebugFormatFlagUse,true);
        util.mEditor.commit();
    }
    /**
     * Turns the debug override on or off. Turning it off also clears the stored debug value;
     * turning it on keeps the earlier value.
     */
    public static void setDebugFormatMode(boolean flag) {
        VersionUtil util = new VersionUtil();
        boolean sDebugFormatEnable = util.mPreferences.getBoolean(KEY_sDebugFormatEnable, false);
        boolean sDebugFormatFlagUse = flag;
        if (!sDebugFormatFlagUse) {
            sDebugFormatEnable = false;
        }
        util.mEditor.putBoolean(KEY_sDebugFormatEnable,sDebugFormatEnable).commit();
        util.mEditor.putBoolean(KEY_sDebugFormatFlagUse,sDebugFormatFlagUse).commit();
    }
    /**
     * Returns whether the debug override is in use, not the override's value.
     */
    public static boolean getFormatDebugEnable() {

        VersionUtil util = new VersionUtil();
        boolean sDebugFormatFlagUse = util.mPreferences.getBoolean(KEY_sDebugFormatFlagUse, false);
        return sDebugFormatFlagUse;

    }
    /**
     * Decides whether a format is needed, in this order: the debug override when it is in use;
     * else, when the config gave a base version, a comparison of the watch's short ROM version
     * against it; else the config's format_flag, true when never stored. compareVersion returns -1
     * for an empty watch version or a differing first character, which here means format. Watch
     * 142 against base 145 gives -3, so format is enabled.
     */
    public static boolean getFormatEnable(Context context) {
        synchronized(mConfigXMlLock) {
            VersionUtil util = new VersionUtil();
            boolean ret = false;
            boolean sDebugFormatEnable = util.mPreferences.getBoolean(KEY_sDebugFormatEnable, false);
            boolean sDebugFormatFlagUse = util.mPreferences.getBoolean(KEY_sDebugFormatFlagUse, false);
            String sFormatBaseVersion = util.mPreferences.getString(KEY_sFormatBaseVersion, "");
            boolean sFormatEnable = util.mPreferences.getBoolean(KEY_sFormatEnable, true);

            if (sDebugFormatFlagUse == true) {
                LogUtil.i(TAG, "getFormatEnable in DebugFormatFlagUse, sDebugFormatEnable=" + sDebugFormatEnable);
                ret = sDebugFormatEnable;
            }
			else if(sFormatBaseVersion != null && !sFormatBaseVersion.isEmpty()){
                SyncSettingsDataPreference mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(context);
                String watchVersion = getRomVer(mSyncSettingsDataPreference.getRomVersion());

				int ret_val = compareVersion(watchVersion,sFormatBaseVersion);
                // watch firmware at or above the base version needs no format
                if (ret_val >= 0) {
                    ret = false;
                } else {
                    ret = true;
                }
				LogUtil.i(TAG,"getFormatEnable sFormatBaseVersion="+sFormatBaseVersion+" watchVersion= "+watchVersion+ " ret="+ret);
            }
			else{
				ret = sFormatEnable;
				LogUtil.i(TAG,"getFormatEnable sFormatEnable="+sFormatEnable);
			}

			return ret;
		}
    }

    public static int getOtaState() {
        VersionUtil util = new VersionUtil();
        int value = util.mPreferences.getInt(KEY_mOtaState, 0);
        return value;
    }

    public static String getOtaDownLoadedVersion() {
        VersionUtil util = new VersionUtil();
        String value = util.mPreferences.getString(KEY_OtaDownLoadedVersion, "");
        return value;
    }

    public static void setOtaState(int state) {
        VersionUtil util = new VersionUtil();
        util.mEditor.putInt(KEY_mOtaState, state).commit();
        LogUtil.v(TAG, "setOtaState:" + state);
    }

    public static void setOtaDownLoadedVersion(String version) {
        VersionUtil util = new VersionUtil();
        util.mEditor.putString(KEY_OtaDownLoadedVersion, version).commit();
        LogUtil.v(TAG, "setOtaDownLoadedVersion:" + version);
    }

    /**
     * Compares two short versions. An invalid ver (null or under three characters) gives -1 and an
     * invalid base gives 1, checked in that order. Different first characters, or a shared first
     * character where only one side starts with SMALL_VER_PRE, give -1; otherwise the result is
     * String.compareTo. So 131 against 125 gives -1, and 142 against 125 gives 2.
     */
    public static int compareVersion(String ver,String baseinfo){
        int ret = -1;
        if(ver == null || ver.isEmpty() || ver.length() < 3){
            return ret;
        }
        if(baseinfo == null || baseinfo.isEmpty() || baseinfo.length() < 3){
            ret =1;
            return ret;
        }
        if(ver.substring(0,1).equals(baseinfo.substring(0,1))){
            if(ver.substring(0,2).equals(baseinfo.substring(0,2))){
                ret = ver.compareTo(baseinfo);
            }
            else if(ver.substring(0,2).equals(SMALL_VER_PRE) || baseinfo.substring(0,2).equals(SMALL_VER_PRE)){
            }
            else{
                ret = ver.compareTo(baseinfo);
            }
        }
        return ret;
    }

    /**
     * Applies compareVersion's family rules as a yes-or-no answer. It gives false for an invalid
     * ver and true for an invalid richVer. It also gives false for different first characters, or
     * when only one side starts with SMALL_VER_PRE, and true otherwise. So 131 and 125 give false,
     * and 142 and 125 give true.
     */
    public static boolean isSameFlashVersion(String ver, String richVer){
        boolean ret = true;
        if(ver == null || ver.isEmpty() || ver.length() < 3){
            return false;
        }
        if(richVer == null || richVer.isEmpty() || richVer.length() < 3){
            return true;
        }
        if(ver.substring(0,1).equals(richVer.substring(0,1))){
            if(ver.substring(0,2).equals(richVer.substring(0,2))){
                ret = true;
            }
            else if(ver.substring(0,2).equals(SMALL_VER_PRE) || richVer.substring(0,2).equals(SMALL_VER_PRE)){
                ret = false;
            }
            else{
                ret = true;
            }
        }
        else{
            ret = false;
        }
        return ret;
    }

    /**
     * Returns 1 when the downloaded reference equals the watch's, and 0 when they differ or no
     * download reference is stored; both are trimmed before the comparison.
     */
    public static int isSameCUReference(Context context){
        int ret = 0;
        SyncSettingsDataPreference mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(context);
        String watchCUREFData = mSyncSettingsDataPreference.getRomCUREFData().trim();
        String downloadCUREFData = mSyncSettingsDataPreference.getDownloadCUREFData().trim();
        LogUtil.i(TAG,"isSameCUReference: watchCUReference = "+watchCUREFData+" downloadCUReference = "+downloadCUREFData);
        if(watchCUREFData == null ){
            return -1;
        }else if(downloadCUREFData == null || downloadCUREFData.isEmpty()){
            return 0;
        }
        else{
            // older watches report no SM02/SM03 reference, derive it from the rom version
            if(!watchCUREFData.startsWith("SM02") && !watchCUREFData.startsWith("SM03")){
                // The 13 test must come before the 1 test, since any version starting with 13 also
                // starts with 1. A version matching none of these prefixes keeps the reported
                // reference.
                if( getRomVer(mSyncSettingsDataPreference.getRomVersion()).startsWith("13") ){
                    watchCUREFData = "SM02-2ASMALL" ;
                }else if( getRomVer(mSyncSettingsDataPreference.getRomVersion()).startsWith("1") ){
                    watchCUREFData = "SM02-2AALBIG" ;
                }else if( getRomVer(mSyncSettingsDataPreference.getRomVersion()).startsWith("2") ){
                    watchCUREFData = "SM02-2AALBIG2" ;
                }else if( getRomVer(mSyncSettingsDataPreference.getRomVersion()).startsWith("3") ){
                    watchCUREFData = "MT10G-2AALEU1" ;
                }else if( getRomVer(mSyncSettingsDataPreference.getRomVersion()).startsWith("0") ){
                    watchCUREFData = "MT10G-2AALEU1" ;
                }
            }

            if (downloadCUREFData.equals(watchCUREFData) ){
                return 1;
            }
            else{
                return 0;
            }
        }
    }

    /**
     * Resume callback that runs the check only while the app is in the foreground with a current
     * activity. It treats the Bluetooth adapter being on as the connected state and never asks for
     * a new task.
     */
    private static class CheckRomRunnable implements Runnable {
        @Override
        public void run() {
            AppManager appManager = AppManager.getAppManager();
            boolean isActive = appManager.isActivityForeground();
            Activity activity = appManager.currentActivity();
            if (!isActive || activity == null) {
                return;
            }
            checkRomVersion(false, activity,BluetoothState.getInstance().getBleState() == BluetoothAdapter.STATE_ON);
        }
    }

}
