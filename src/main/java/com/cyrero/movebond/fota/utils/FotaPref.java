package com.cyrero.movebond.fota.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;

/**
 * FOTA download state and the package details from the last check, kept in the "fota_pref"
 * settings file: the current task id ("download_id"), the save location
 * ("path_saving_update_package"), the package description and the install policies the server
 * sent. clear() wipes all of it. The server's check and download policies live in FotaUtil and
 * survive clear().
 */
public class FotaPref {

    private static final String PREF_NAME = "fota_pref";
    private static final String KEY_PACKAGE_DESC = "package_desc";
    private static final String KEY_AUTO_INSTALL = "auto_install";
    private static final String KEY_REMIND_PERIOD = "remind_period";
    private static final String KEY_CLEAR_STATUS = "clear_status";

    private SharedPreferences mPreferences;

    private SharedPreferences.Editor mEditor;

    private FotaPref(Context context) {
        mPreferences = new SettingSharedPreferences(context, PREF_NAME);
        mEditor = mPreferences.edit();
    }

    /**
     * A new instance on every call, so values written by another process are read again. The
     * application context is used.
     */
    public static FotaPref getInstance(Context context) {
        return new FotaPref(context.getApplicationContext());
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        mEditor.putString(key, value).commit();
    }

    /**
     * The description of the package offered by the last check, "" when it had none.
     */
    public String getPackageDesc() {
        return mPreferences.getString(KEY_PACKAGE_DESC, "");
    }

    public void setPackageDesc(String desc) {
        mEditor.putString(KEY_PACKAGE_DESC, desc).commit();
    }

    public void setAutoInstall(boolean autoInstall) {
        mEditor.putBoolean(KEY_AUTO_INSTALL, autoInstall).commit();
    }

    /**
     * Minutes between two reminders to install a downloaded package.
     */
    public void setRemindPeriod(int minutes) {
        mEditor.putInt(KEY_REMIND_PERIOD, minutes).commit();
    }

    public void setClearStatus(boolean clearStatus) {
        mEditor.putBoolean(KEY_CLEAR_STATUS, clearStatus).commit();
    }

    public void clear() {
        mEditor.clear().commit();
    }
}
