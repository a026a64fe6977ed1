/*
 * Keeps the currently selected camera id in a SharedPreferences file whose name adds
 * Tracker.getName() to a fixed prefix, so each name has its own file. getInstance builds the
 * single instance on first use. close() drops it, so the next getInstance reads the name again and
 * opens that name's file.
 */
package com.cyrero.movebond.bleTask.camera.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrero.movebond.ble.Tracker;

public class CameraSettingsPreference {
    public static final  String                         KEY_SETTING_CURRENT_CAMERA_ID = "key_setting_current_camera_id";
    private static final String                         PREF_NAME                     = "settings_sync_";

    private static  CameraSettingsPreference mInstance;
    private  static String                      mUid;
    private SharedPreferences mPreferences;
    private         SharedPreferences.Editor            mEditor;

    private CameraSettingsPreference(Context context) {
        // mUid must already hold the name here; getInstance assigns it just before calling this
        // constructor.
        mPreferences = context.getSharedPreferences(PREF_NAME + mUid, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    /**
     * The context is used only when an instance is created; later calls return the existing one
     * and ignore it.
     */
    public static CameraSettingsPreference getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CameraSettingsPreference.class) {
                    mUid = Tracker.getName();
                    mInstance = new CameraSettingsPreference(context);

            }

        }
        return mInstance;
    }

    public static void close() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public boolean clear() {
        // Removes every key in this name's file; the result is commit's report of whether the
        // write succeeded.
        return mEditor.clear().commit();
    }

    public void setCurrentCameraID(int cameraId) {
        mEditor.putInt(KEY_SETTING_CURRENT_CAMERA_ID, cameraId).commit();
    }

    public int getCurrentCameraID() {
        // Returns 0 when no id has been stored yet.
        return mPreferences.getInt(KEY_SETTING_CURRENT_CAMERA_ID, 0);
    }
}
