/*
 * Keeps the app's sync and device settings in one preference store, named "settings_sync_" plus
 * Tracker.getName(), so each tracker name has its own file. Every setter writes through one shared
 * editor and commits at once, so a value is saved before the setter returns. Every getter reads
 * from the same store and gives a fixed default when the key is missing. Keys for binding, the
 * paired device list and the first device-list sync are prefixed with CloudURL.USER_ID(), so each
 * user id reads and writes its own copy of these values. The remaining keys are shared by every
 * user of the store.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.processSync.CloudURL;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class SyncSettingsDataPreference {

    public static final String NAME_ = "@name_";
    public static final String NUMBER_ = "@number_";
    private static final String TAG = "SyncSettingsDataPre";
    /**
     * Taken once in the constructor and reused by every setter, so puts from different setters go
     * into the same pending edit until the next commit.
     */
    private SharedPreferences.Editor mEditor;
    private SettingSharedPreferences mPreferences;
    /**
     * Read once when the class loads, so a locale change made later does not change this fallback.
     */
    private static final String DEFAULT_LANGUAGE = Locale.getDefault().getLanguage();
    private static final String KEY_IS_HAVE_NEW_APP_VERSION = "is_have_new_app_version";
    private static final String NOTI_BLE_PAIR = "noti_ble_pair";
    private static final String NOTI_SENDED_SNS = "noti_sended_sns";
    private static final String DEVICE_BAND = "device_first_bind";
    private static final String DEVICE_BAND_MAC = "device_bind_mac";
    private static final String DEVICE_BAND_NAME = "device_band_name";
    private static final String DEBUGMESSAGE = "debug_message";
    private static final String IS_FRIST_SYNC_DEVICE_LIST = "is_frist_sync_device_list";
    private static final String CONNECT_BLE_DEVICE_TYPE = "connect_ble_device_type";
    private static final String GESTURE_SWITCH="gesture_switch";

    /**
     * The store name is fixed here from Tracker.getName(), so a different tracker name at
     * construction time opens a different store.
     */
    private SyncSettingsDataPreference(Context context) {
        mPreferences = new SettingSharedPreferences(context, "settings_sync_" + Tracker.getName());
        mEditor = mPreferences.edit();
    }

    /**
     * Each call builds a new instance over the application context, whatever context is passed in.
     * Callers therefore do not share one editor between instances.
     */
    public static synchronized SyncSettingsDataPreference getInstance(Context context) {
        return new SyncSettingsDataPreference(AndroidApplication.getInstance().getApplicationContext());
    }

    public boolean getIsSetLanguage() {
        return false;
    }

    public static void close() {
       
    }

    /**
     * Removes every key in this store, the user-prefixed ones too, and returns whether the commit
     * succeeded.
     */
    public boolean clear(){
        return mEditor.clear().commit();
    }

    /**
     * Like the other setters, this commits right after the put, so the value is saved
     * synchronously on the calling thread.
     */
    public void setBatteryProgress(int value) {
        mEditor.putInt("key_setting_battery_progress", value);
        mEditor.commit();
    }

    public int getBatteryProgress() {
        // A missing value reads as 100, whereas getBatteryLevel reads a missing value as 0.
        return mPreferences.getInt("key_setting_battery_progress", 100);
    }

    public void setBatteryLevel(int value) {
        mEditor.putInt("key_setting_battery_level", value);
        mEditor.commit();
    }

    public void setBatteryTime(long value) {
        mEditor.putLong("key_setting_battery_time", value);
        mEditor.commit();
    }

    public long getBatteryTime() {
        return mPreferences.getLong("key_setting_battery_time", 0);
    }

    public int getBatteryLevel() {
        return mPreferences.getInt("key_setting_battery_level", 0);
    }

    public void setBatteryChargingStatus(boolean value) {
        mEditor.putBoolean("key_setting_battery_charging_status", value);
        mEditor.commit();
    }

    public void setConnectBleDeviceType(boolean value){
        mEditor.putBoolean(CONNECT_BLE_DEVICE_TYPE, value);
        mEditor.commit();
    }

    public boolean getConnectBleDeviceType(boolean value){
        return mPreferences.getBoolean(CONNECT_BLE_DEVICE_TYPE, false);
    }

    public boolean getBatteryChargingStatus() {
        return mPreferences.getBoolean("key_setting_battery_charging_status", false);
    }

    /**
     * Joins seven firmware version strings with a newline after each one except the last; a
     * missing part becomes an empty line. If none are stored, the result is six newlines. The
     * hardware and serial versions are not included.
     */
    public String getRomAllVersion() {
        StringBuilder sb = new StringBuilder();
        sb.append(mPreferences.getString("key_setting_rom_main_code_version", "")).append("\n");
        sb.append(mPreferences.getString("key_setting_rom_Uboot_version", "")).append("\n");
        sb.append(mPreferences.getString("key_setting_rom_bootloader_version", "")).append("\n");
        sb.append(mPreferences.getString("key_setting_rom_csr_version", "")).append("\n");
        sb.append(mPreferences.getString("key_setting_rom_rs0_version", "")).append("\n");
        sb.append(mPreferences.getString("key_setting_rom_rs1_version", "")).append("\n");
        sb.append(mPreferences.getString("key_setting_rom_rs2_version", ""));
        return sb.toString();
    }

    public void setCurrentDownloadVersion(String version) {
        mEditor.putString("key_setting_current_download_version", version);
        mEditor.commit();
    }

    public String getCurrentDownloadVersion() {
        return mPreferences.getString("key_setting_current_download_version", "");
    }

    public void setRomVersion(String version) {
        mEditor.putString("key_setting_rom_main_code_version", version);
        mEditor.commit();
    }

    public String getRomVersion() {
        return mPreferences.getString("key_setting_rom_main_code_version", "");
    }

    public void setGestrue(boolean version) {
        mEditor.putBoolean(GESTURE_SWITCH, version);
        mEditor.commit();
    }

    public boolean getGestrue() {
        return mPreferences.getBoolean(GESTURE_SWITCH, false);
    }

    public void setRomUBootVersion(String version) {
        mEditor.putString("key_setting_rom_Uboot_version", version);
        mEditor.commit();
    }

    public String getRomUBootVersion() {
        return mPreferences.getString("key_setting_rom_Uboot_version", "");
    }

    public void setRomBootLoaderVersion(String version) {
        mEditor.putString("key_setting_rom_bootloader_version", version);
        mEditor.commit();
    }

    public boolean isFristSyncDeviceList() {
        // Prefixed with the user id, so each user's first-sync flag starts as true until that user
        // sets it. For example, user id "42" reads the key "42is_frist_sync_device_list".
        return mPreferences.getBoolean(CloudURL.USER_ID() + IS_FRIST_SYNC_DEVICE_LIST, true);
    }

    public void setIsFristSyncDeviceList(boolean value) {
        mEditor.putBoolean(CloudURL.USER_ID() + IS_FRIST_SYNC_DEVICE_LIST, value);
        mEditor.commit();
    }

    public String getRomBootLoaderVersion() {
        return mPreferences.getString("key_setting_rom_bootloader_version", "");
    }

    public void setRomCSRVersion(String version) {
        mEditor.putString("key_setting_rom_csr_version", version);
        mEditor.commit();
    }

    public String getRomCSRVersion() {
        return mPreferences.getString("key_setting_rom_csr_version", "");
    }

    public Boolean hasNewAPPVersion(){
        return mPreferences.getBoolean(KEY_IS_HAVE_NEW_APP_VERSION, false);
    }

    public void setHasNewAPPVersion(boolean has){
        mEditor.putBoolean(KEY_IS_HAVE_NEW_APP_VERSION, has);
        mEditor.commit();
    }
    public void setRomRS2Version(String version) {
        mEditor.putString("key_setting_rom_rs2_version", version);
        mEditor.commit();
    }

    public String getRomRS2Version() {
        return mPreferences.getString("key_setting_rom_rs2_version", "");
    }

    public void setRomHwVersion(String version) {
        mEditor.putString("key_setting_rom_hw_version", version);
        mEditor.commit();
    }

    public String getRomHwVersion() {
        return mPreferences.getString("key_setting_rom_hw_version", "");
    }

    public void setRomRS1Version(String version) {
        mEditor.putString("key_setting_rom_rs1_version", version);
        mEditor.commit();
    }

    public String getRomRS1Version() {
        return mPreferences.getString("key_setting_rom_rs1_version", "");
    }

    public void setSerialVersion(String version) {
        mEditor.putString("key_setting_serial_version", version);
        mEditor.commit();
    }

    public String getSerialVersion() {
        return mPreferences.getString("key_setting_serial_version", "");
    }

    public void setRomRS0Version(String version) {
        mEditor.putString("key_setting_rom_rs0_version", version);
        mEditor.commit();
    }

    public String getRomRS0Version() {
        return mPreferences.getString("key_setting_rom_rs0_version", "");
    }

    public void setAlarmEnabled(boolean value) {
        mEditor.putBoolean("key_setting_alarm", value);
        mEditor.commit();
    }

    public boolean getAlarmEnabled() {
        // A missing key reads as enabled, while most of the other switches here read a missing key
        // as false.
        return mPreferences.getBoolean("key_setting_alarm", true);
    }

    public void setCameraControlEnabled(boolean value) {
        // put returns the same editor, so the chained commit saves this value and anything else
        // still pending in the shared editor.
        mEditor.putBoolean("moveband_key_setting_camera_reminder", value).commit();
    }

    public boolean getCameraControlEnabled() {
        return mPreferences.getBoolean("moveband_key_setting_camera_reminder", true);
    }

    public void setMusicControlEnabled(boolean value) {
        mEditor.putBoolean("moveband_key_setting_music_reminder", value).commit();
    }

    public boolean getMusicControlEnabled() {
        return mPreferences.getBoolean("moveband_key_setting_music_reminder", false);
    }

    public void setApplicatonsSelectIDs(Set<String> value) {
        // The old set is removed and committed first, then the new set is written in a second
        // commit, so each call makes two writes.
        mEditor.remove("moveband_key_notifications_applications_ids");
        mEditor.commit();
        mEditor.putStringSet("moveband_key_notifications_applications_ids", value).commit();
    }

    public Set<String> getApplicatonsSelectIDs() {
        // Gives null, not an empty set, when no selection has been saved, so callers must check
        // for null.
        Set<String> applicationsIDs = mPreferences.getStringSet("moveband_key_notifications_applications_ids", null);
        return applicationsIDs;
    }

    public void setNofiticationsControlEnabled(boolean value) {
        mEditor.putBoolean("moveband_key_setting_notification_reminder", value).commit();
    }

    public boolean getNofiticationsControlEnabled() {
        return mPreferences.getBoolean("moveband_key_setting_notification_reminder", false);
    }

    public void setIncomingCallOnWatch(boolean value) {
        mEditor.putBoolean("moveband_key_setting_calling_alarm_switch", value).commit();

    }

    public boolean getIncomingCallOnWatch() {
        return mPreferences.getBoolean("moveband_key_setting_calling_alarm_switch", false);
    }

    public void setMessageOnWatch(boolean value) {
        Log.i("messagelog", "setMessageOnWatch = " + value);
        mEditor.putBoolean("key_setting_sns_reminder", value).commit();
    }

    public boolean getMessageOnWatch() {
        return mPreferences.getBoolean("key_setting_sns_reminder", true);
    }

    public void setMessageOnWatchView(boolean value) {
        Log.i("messagelog", "setMessageOnWatchView = " + value);
        mEditor.putBoolean("key_setting_message", value).commit();
    }

    public void setWatchLanguage(String value) {
        mEditor.putString("language_settings_watch", value).commit();
    }

    public void setPhoneLanguage(String value) {
        mEditor.putString("language_settings_phone", value).commit();
    }

    public void setPhoneAbbreviationLanguage(String value) {
        mEditor.putString("language_settings_abb_phone", value).commit();
    }

    public String getWatchLanguage() {
        // Gives the language the device locale had when the class loaded if no watch language has
        // been saved.
        return mPreferences.getString("language_settings_watch", DEFAULT_LANGUAGE);
    }

    public String getPhoneLanguage() {
        return mPreferences.getString("language_settings_phone", DEFAULT_LANGUAGE);
    }

    public String getPhoneAbbreviationLanguage() {
        // Ignores the stored "language_settings_abb_phone" value and returns the language of the
        // current default locale on every call.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Reads the array as a run of fixed 7-byte records, each one decoded to a string, and stores
     * the distinct strings as a set under "language_list".
     */
    public void saveLanguageList(byte[] value) {

        Set<String> languagelist = new HashSet<String>();
        // Whole records only: a 15-byte array gives 2 records from bytes 0 to 13, and byte 14 is
        // not read. An array shorter than 7 bytes stores an empty set and leaves the watch
        // language as it was.
        for (int i = 0; i < value.length / 7; i++) {
            byte[] languagebyte = new byte[7];
            for (int j = 0; j < 7; j++) {
                languagebyte[j] = value[i * 7 + j];
            }
            // Decoded with the platform default charset, with all 7 bytes kept, including any
            // padding bytes.
            String languagestring = new String(languagebyte);
            // Only the first record also sets the watch language, after
            // LanguageUtil.getLanguagefromcode maps its code.
            if (i == 0) {
                setWatchLanguage(LanguageUtil.getLanguagefromcode(languagestring));
            }
            Log.d(TAG, "languagestring: " + languagestring.toString());
            // The HashSet drops repeated records and keeps no order, so the order of the records
            // cannot be rebuilt from the stored list.
            languagelist.add(languagestring.toString());
        }
        Log.d(TAG, "languagelist.size: " + languagelist.size());
        mEditor.putStringSet("language_list", languagelist).commit();
    }

    public Set<String> getLanguageList() {
        return mPreferences.getStringSet("language_list", null);
    }

    public String getRomCUREFData() {
        return mPreferences.getString("key_setting_rom_CUREF_DATA", "");
    }

    public void setRomCUREFData(String value) {
        mEditor.putString("key_setting_rom_CUREF_DATA", value).commit();
    }

    public String getFotaVersion() {
        return mPreferences.getString("key_setting_rom_fota_version", "");
    }

    public void setFotaVersion(String value) {
        mEditor.putString("key_setting_rom_fota_version", value).commit();
    }

    public String getFotaChecksum() {
        return mPreferences.getString("key_setting_rom_fota_checksum", "");
    }

    public void setFotaChecksum(String value) {
        mEditor.putString("key_setting_rom_fota_checksum", value).commit();
    }

    public void setDeviceBind(boolean value){
        LogUtil.d(TAG, "Device bind has set :"+value);
        // The key is the user id plus "device_first_bind", so binding one user does not mark
        // another user as bound.
        mEditor.putBoolean(CloudURL.USER_ID() + DEVICE_BAND, value).commit();
    }

    public void setDeviceBandMac(String value){
        mEditor.putString(CloudURL.USER_ID() + DEVICE_BAND_MAC, value).commit();
    }

    public String getDeviceBandMac(){
        return mPreferences.getString(CloudURL.USER_ID() + DEVICE_BAND_MAC, "");
    }

    public void setDeviceBandName(String value) {
        // A blank name is ignored, so the name saved earlier stays in place.
        if (TextUtil.isBlank(value)) {
            return;
        }
        mEditor.putString(CloudURL.USER_ID() + DEVICE_BAND_NAME, value).commit();
    }

    public String getDeviceBandName() {
        // "Moveband" is returned both when nothing is stored and when the stored value counts as
        // blank under TextUtil.isBlank.
        String deviceName = mPreferences.getString(CloudURL.USER_ID() + DEVICE_BAND_NAME, "Moveband");
        if (TextUtil.isBlank(deviceName)) {
            deviceName = "Moveband" ;
        }
        return deviceName;
    }

    public boolean isSetDeviceBind(){
        return mPreferences.getBoolean(CloudURL.USER_ID() + DEVICE_BAND, false);
    }

    public String getDownloadCUREFData() {
        return mPreferences.getString("key_setting_OTA_CUREF_DATA", "");
    }

    public void setDownloadCUREFData(String value) {
        mEditor.putString("key_setting_OTA_CUREF_DATA", value).commit();
    }

    public String getNotificationAppInfo() {
        return mPreferences.getString("key_setting_notificaiton_app_info", "");
    }

    public void setNotificationAppInfo(String value) {
        mEditor.putString("key_setting_notificaiton_app_info", value).commit();
    }
    public boolean setNotiBlePair (boolean value){
        // Returns whether the commit succeeded, unlike most setters here, which do not report it.
        return mEditor.putBoolean(NOTI_BLE_PAIR, value).commit();
    }

    public Set<String> getSendedNotifiSns(){
        // Gives null when no set has been saved.
        return mPreferences.getStringSet(NOTI_SENDED_SNS, null);
    }
    
    public boolean setSendedNotifiSns(Set<String> sended_type){
        return mEditor.putStringSet(NOTI_SENDED_SNS, sended_type).commit();
    }
    public boolean getIsAppRunInFront() {
        return mPreferences.getBoolean("com.cyrero.movebond.smartings.data.app.front.run", false);
    }

    public void setIsAppRunInFront(boolean value) {
        mEditor.putBoolean("com.cyrero.movebond.smartings.data.app.front.run", value);
        mEditor.commit();
    }

    public boolean getIsAppInResumeStatus() {
        return mPreferences.getBoolean("com.cyrero.movebond.smartings.data.app.run.status", false);
    }

    public void setIsAppInResumeStatus(boolean value) {
        mEditor.putBoolean("com.cyrero.movebond.smartings.data.app.run.status", value);
        mEditor.commit();
    }

    public boolean getGestureAnimation() {
        return mPreferences.getBoolean("moveband_key_gesture_animation", true);
    }
    public void setGestureAnimation(boolean value){
        mEditor.putBoolean("moveband_key_gesture_animation", value);
        mEditor.commit();
    }
    public void saveSyncDataTCloudWithWifi(boolean value) {
        mEditor.putBoolean("sync_data_master_wifi_control", value).commit();
    }
    public boolean getSyncDataTCloudWithWifi() {
        // Syncing to the cloud over Wi-Fi defaults to on, while the mobile-data switch below
        // defaults to off.
        return mPreferences.getBoolean("sync_data_master_wifi_control", true);
    }
    public void saveSyncDataTCloudWithGprs(boolean value) {
        mEditor.putBoolean("sync_data_master_gprs_control", value).commit();
    }
    public boolean getSyncDataTCloudWithGprs() {
        return mPreferences.getBoolean("sync_data_master_gprs_control", false);
    }

    public void saveSyncDataLasttime(long value){
        mEditor.putLong("sync_data_lasttime", value).commit();
    }
    public long getSyncDataLasttime(){
        return mPreferences.getLong("sync_data_lasttime",0);
    }

    public boolean getCloudAutoSyncDataFlag() {
        return mPreferences.getBoolean("cloudAutoSyncDataFlag", false);
    }
    public void setCloudAutoSyncDataFlag(boolean flag) {
        mEditor.putBoolean("cloudAutoSyncDataFlag", flag).commit();
    }
    public void savePairedDeviceList(String value){
        // The paired device list is kept as one string per user id. A missing entry reads as "".
        mEditor.putString(CloudURL.USER_ID() + "key_paired_device_list", value).commit();
    }
    public String getPairedDeviceList(){
        return mPreferences.getString(CloudURL.USER_ID() + "key_paired_device_list","");
    }

    public long getLastCalAchievmentTime(){
        return mPreferences.getLong("key_last_cal_achievement_time", 0);
    }
    public void setLastCalAchievmentTime(long time){
        mEditor.putLong("key_last_cal_achievement_time", time).commit();
    }

    /**
     * Setting whether to first into connecting devices page
     * TRUE : First goto connecting devices fragment
     * FALSE : Not first
     */
    public boolean getSettingsFirstGoConnect(){
        return mPreferences.getBoolean("key_setting_first_go_connect", true);
    }
    /**
     * Call this function when you false into connecting devices page
     */
    public void setSettingsFirstGoConnect(boolean isFisrt){
        mEditor.putBoolean("key_setting_first_go_connect", isFisrt).commit();
    }

    public void saveDeviceModelName(String value) {
        mEditor.putString("key_device_info_model_num", value).commit();
    }
    public String getDeviceModelName() {
        // Gives "mb12" until a model number has been saved.
        return mPreferences.getString("key_device_info_model_num", "mb12");
    }
}
