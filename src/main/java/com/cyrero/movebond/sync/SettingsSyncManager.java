package com.cyrero.movebond.sync;

import android.content.Context;

import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.SettingsBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.SettingsBleModel;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.preference.ProfileVisitorPreference;
import com.cyrero.movebond.util.LogUtil;

/**
 * Pushes settings kept on the phone to the band.
 */
public class SettingsSyncManager {
    private static final String TAG = "SettingsSyncManager";

    /**
     * Sends the stored profile (gender, height, weight, age, unit) to the band: the logged-in
     * profile when an account is logged in, the visitor profile otherwise. The send runs in the
     * background and its result is only logged.
     */
    public static void syncPersonalInfo(Context context) {
        LogUtil.d(TAG, "syncPersonalInfo");
        SettingsBleEntity entity = new SettingsBleEntity();
        SettingsBleEntity.ProfileEntity profileEntity;
        if (AccountModel.getInstance().isLogin()) {
            profileEntity = entity.new ProfileEntity(ProfilePreference.getInstance(context));
        } else {
            profileEntity = entity.new ProfileEntity(ProfileVisitorPreference.getInstance(context));
        }
        entity.setProfileEntity(profileEntity);
        SettingsBleModel.getInstance().bleSetProfile(entity, new BleDefaultSubscriber<BaseBleEntity>());
    }
}
