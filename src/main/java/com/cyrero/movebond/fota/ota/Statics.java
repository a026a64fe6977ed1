package com.cyrero.movebond.fota.ota;

import android.content.Context;

import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;

import java.util.UUID;

/**
 * Constants shared by the OTA (SUOTA) code and the screens around it.
 */
public class Statics {

    /**
     * Extra of the "achievement_badg_command" broadcast: the action name of the badge earned.
     */
    public static final String BADGE_NAME = "badge_name";

    /**
     * Broadcast telling OtaUpdateService whether an OTA is running; carries OTA_IS_RUNNING.
     */
    public static final String ACTION_OTA_CHANGE_STATU = "com.cyrero.movebond.fota.ota.action.OTA_CHANGE_STATUS";

    /**
     * Boolean extra of ACTION_OTA_CHANGE_STATU.
     */
    public static final String OTA_IS_RUNNING = "ota_is_running";

    /**
     * The SUOTA service of the band and its characteristics.
     */
    public static final UUID SPOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID SPOTA_MEM_DEV_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID SPOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SPOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID SPOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SPOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

    private static final String PREF_NAME = "ota_statics";
    private static final String KEY_PREVIOUS_INPUT = "previous_input_";

    /**
     * Remembers an OTA setting under its id (100: the memory type) so it can be offered again.
     */
    public static void setPreviousInput(Context context, int id, String value) {
        new SettingSharedPreferences(context, PREF_NAME).edit().putString(KEY_PREVIOUS_INPUT + id, value).commit();
    }
}
