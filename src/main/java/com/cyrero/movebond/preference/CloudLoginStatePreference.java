/*
 * Keeps cloud login and sync state in one SharedPreferences file: user ids, a last login name,
 * sync and local timestamps, and per-field profile flags. A new instance opens the file through
 * SettingSharedPreferences and keeps one editor; every setter calls commit(), so each value is
 * written at once. Getters fall back to fixed defaults, or to the current account's uid for the
 * two id keys. Some timestamp getters scale large stored values down by 1000 before returning
 * them.
 */
package com.cyrero.movebond.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.data.model.AccountModel;

public final class CloudLoginStatePreference {
    /**
     * Both are set once in the constructor; mEditor comes from mPreferences, so all setters write
     * to the same file that the getters read.
     */
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public void setLastLogInUserName(String name){
        // Stored under a literal key rather than one of the constants below; other code reading
        // this value must use the same string.
        mEditor.putString("last_login_user_name", name).commit();
    }

    public String getLastLogInUserName(){
        // Gives back the empty default when no name has been stored.
        return mPreferences.getString("last_login_user_name", "");
    }

    /**
     * Key strings inside the preference file; renaming one leaves values saved under the old
     * string unreachable.
     */
    private static final String KEY_SYNC_DATA_TCLOUD_IS_LOGIN      = "sync_data_is_login";
    private static final String KEY_SYNC_DATA_TCLOUD_USER_ID       = "sync_data_user_id";
    private static final String KEY_LAST_SYNC_DATA_TCLOUD_USER_ID       = "last_sync_data_user_id";
    private static final String KEY_SYNC_DATA_TCLOUD_USER_NAME       = "sync_data_user_name";
    private static final String KEY_SYNC_DATA_TCLOUD_SPORT_LASTTIME= "sync_data_sport_lasttime";
    private static final String KEY_LOCAL_DATE_TCLOUD_SLEEP_LASTTIME = "local_data_sleep_lasttime";
    private static final String KEY_LOCAL_DATE_TCLOUD_DASHBOARD_LASTTIME = "local_data_dashboard_lasttime";
    private static final String KEY_SYNC_DATE_TCLOUD_SLEEP_LASTTIME = "sync_data_sleep_lasttime";
    private static final String KEY_SYNC_DAT_TCLOUD_IS_3RD_LOGIN = "sync_dat_is_3rd_login";
    private static final String KEY_SYNC_DATE_TCLOUD_DASHBOARD_LASTTIME = "sync_data_dashboard_lasttime";
    private static final String KEY_SYNC_DATA_TCLOUD_ACHIEVEMENT_LASTTIME = "sync_data_achievement_lasttime";
    private static final String KEY_SYNC_DATA_COMPLETE             = "key_sync_data_complete";
    private static final String NEW_USER_ACTIVATION_TAG            = "new_user_activation_tag";
    private static final String NEW_USER_ACTIVATION_STATE          = "new_user_activation_state";
    private static final String NEW_USER_ACTIVATION_USER_NAME      = "new_user_activation_username";

    // whether the profile settings have been synced to the cloud
    private static final String KEY_PROFILE_SETTINGS_STATE_IS_SYNC = "profile_settings_state_is_sync";

    private CloudLoginStatePreference(Context mContext) {
        // The file name joins a fixed prefix with Tracker.getName() as read at construction, so
        // each distinct returned name gets its own stored state.
        mPreferences = new SettingSharedPreferences(mContext, "cloud_login_sync_" +  com.cyrero.movebond.ble.Tracker
                .getName());
        mEditor = mPreferences.edit();
    }

    public static synchronized CloudLoginStatePreference getInstance(Context context) {
        // Builds a new instance on each call and ignores the context argument, using the
        // application context instead; synchronized only serializes construction.
        return new CloudLoginStatePreference(AndroidApplication.getInstance().getApplicationContext());
    }

    /**
     * Has an empty body, so calling it releases nothing.
     */
    public static void close() {
    }

    public boolean clear() {
        // Removes every key in this file, including the last login name and the profile flags, and
        // returns commit's success result.
        return mEditor.clear().commit();
    }

    public void saveSyncDataTCloudUserId(String aValue){
        mEditor.putString(KEY_SYNC_DATA_TCLOUD_USER_ID, aValue).commit();
    }
    public String getSyncDataTCloudUserId(){
        // The fallback uid expression runs on every call, even when a value is stored, so
        // AccountModel is always consulted.
        return mPreferences.getString(KEY_SYNC_DATA_TCLOUD_USER_ID, AccountModel.getInstance().getCurrentAccount()
                .getUid());
    }

    public void saveLastCloudUserId(String aValue){
        mEditor.putString(KEY_LAST_SYNC_DATA_TCLOUD_USER_ID, aValue).commit();
    }
    public String getLastCloudUserId(){
        // Same eager fallback to the current account's uid as getSyncDataTCloudUserId.
        return mPreferences.getString(KEY_LAST_SYNC_DATA_TCLOUD_USER_ID, AccountModel.getInstance().getCurrentAccount
                ().getUid());
    }

    public void saveSyncDataTCloudSportLastTime(long aValue) {
        mEditor.putLong(KEY_SYNC_DATA_TCLOUD_SPORT_LASTTIME,aValue).commit();
    }
    public long getSyncDataTCloudSportLastTime(){
        // A stored value whose decimal string is longer than 12 characters is divided by 1000 with
        // truncation, e.g. 1700000000999 (13 digits) returns 1700000000, while 1700000000 is
        // returned unchanged; the minus sign counts toward the length.
        long temp = mPreferences.getLong(KEY_SYNC_DATA_TCLOUD_SPORT_LASTTIME,0);

        if (String.valueOf(temp).length()>12){
            return temp/1000;
        }

        return temp;
    }
    /**
     * Stores the raw value; scaling happens only when it is read back.
     */
    public void saveSyncDataTCloudSleepLastTime(long aValue) {
        mEditor.putLong(KEY_SYNC_DATE_TCLOUD_SLEEP_LASTTIME,aValue).commit();
    }
    public long getSyncDataTCloudSleepLastTime(){
        long temp = mPreferences.getLong(KEY_SYNC_DATE_TCLOUD_SLEEP_LASTTIME,0);
        if (String.valueOf(temp).length()>12){
            return temp/1000;
        }
        return temp;
    }
    public void saveLocalDataTCloudSleepLastTime(long aValue) {
        // Uses the local sleep key, kept apart from the sync sleep key.
        mEditor.putLong(KEY_LOCAL_DATE_TCLOUD_SLEEP_LASTTIME,aValue).commit();
    }
    public long getLocalDataTCloudSleepLastTime(){
        long temp = mPreferences.getLong(KEY_LOCAL_DATE_TCLOUD_SLEEP_LASTTIME,0);
        if (String.valueOf(temp).length()>12){
            return temp/1000;
        }
        return temp;
    }
    public void saveLocalDataTCloudSportLastTime(long aValue) {
        // Despite the sport name, this writes under the dashboard key, and
        // getLocalDataTCloudSportLastTime reads the same key.
        mEditor.putLong(KEY_LOCAL_DATE_TCLOUD_DASHBOARD_LASTTIME,aValue).commit();
    }
    public long getLocalDataTCloudSportLastTime(){
        long temp = mPreferences.getLong(KEY_LOCAL_DATE_TCLOUD_DASHBOARD_LASTTIME,0);
        if (String.valueOf(temp).length()>12){
            return temp/1000;
        }
        return temp;
    }


    public void saveBiggetStampTime(long aValue) {
        // Stored under the key named KEY_SYNC_DATA_COMPLETE; the getter returns 0 when nothing is
        // stored and applies no 1000-divisor scaling.
        mEditor.putLong(KEY_SYNC_DATA_COMPLETE, aValue).commit();
    }

    public long getBiggetStampTime() {
        return mPreferences.getLong(KEY_SYNC_DATA_COMPLETE, 0);
    }

    public void saveSyncDataTCloudAchievementLastTime(long aValue) {
        mEditor.putLong(KEY_SYNC_DATA_TCLOUD_ACHIEVEMENT_LASTTIME,aValue).commit();
    }
    public long getSyncDataTCloudAchievementLastTime(){
        // Returned as stored, without the length-based scaling the sport and sleep getters apply.
        return mPreferences.getLong(KEY_SYNC_DATA_TCLOUD_ACHIEVEMENT_LASTTIME,0);
    }

    public void setProfileSettingsStateIsSync(boolean set) {
        mEditor.putBoolean(KEY_PROFILE_SETTINGS_STATE_IS_SYNC, set).commit();
    }

    public boolean getProfileSettingsStateIsSync(){
        // A fresh or cleared file reports false.
        return mPreferences.getBoolean(KEY_PROFILE_SETTINGS_STATE_IS_SYNC, false);
    }

    /**
     * One boolean per profile field, each read with a default of false, so a cleared file reports
     * every field as unset.
     */
    private static final String KEY_PROFILE_NAME_FLAG = "profile_name_flag";
    private static final String KEY_PROFILE_GENDER_FLAG = "profile_gender_flag";
    private static final String KEY_PROFILE_AGE_FLAG = "profile_age_flag";
    private static final String KEY_PROFILE_HEIGHT_FLAG = "profile_height_flag";
    private static final String KEY_PROFILE_WEIGTH_FLAG= "profile_weight_flag";

    public void setProfileNameFlag(boolean ret) {
        mEditor.putBoolean(KEY_PROFILE_NAME_FLAG, ret).commit();
    }

    public boolean getProfileNameFlag(){
        return mPreferences.getBoolean(KEY_PROFILE_NAME_FLAG, false);
    }

    public void setProfileGenderFlag(boolean ret) {
        mEditor.putBoolean(KEY_PROFILE_GENDER_FLAG, ret).commit();
    }

    public boolean getProfileGenderFlag(){
        return mPreferences.getBoolean(KEY_PROFILE_GENDER_FLAG, false);
    }

    public void setProfileAgeFlag(boolean ret) {
        mEditor.putBoolean(KEY_PROFILE_AGE_FLAG, ret).commit();
    }

    public boolean getProfileAgeFlag(){
        return mPreferences.getBoolean(KEY_PROFILE_AGE_FLAG, false);
    }

    public void setProfileHeightFlag(boolean ret) {
        mEditor.putBoolean(KEY_PROFILE_HEIGHT_FLAG, ret).commit();
    }

    public boolean getProfileHeightFlag(){
        return mPreferences.getBoolean(KEY_PROFILE_HEIGHT_FLAG, false);
    }

    public void setProfileWeightFlag(boolean ret) {
        // The constant's stored string is "profile_weight_flag", and the getter reads that same
        // string.
        mEditor.putBoolean(KEY_PROFILE_WEIGTH_FLAG, ret).commit();
    }

    public boolean getProfileWeightFlag(){
        return mPreferences.getBoolean(KEY_PROFILE_WEIGTH_FLAG, false);
    }
}
