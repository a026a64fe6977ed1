/*
 * Holds the app's shared preference keys, intent action names, profile bounds and plan defaults as
 * static fields, with no methods, so values matter only where other code reads them. Most action
 * names append a suffix to ACTION, which is derived from this class's fully qualified name when
 * the class loads. Fields here and the same-named fields in DataConstants are independent, and
 * many of them hold different values. OTA_IS_RUNING is the one field that can change at run time.
 */
package com.cyrero.movebond.util;

public class Constants {
    /**
     * Resolves to "action.com.cyrero.movebond.util.Constants." at class initialization. Because it
     * calls getName() it is not a compile-time constant, so neither it nor any field built from it
     * can be a switch case label. It must stay declared above the fields that concatenate it, and
     * renaming or moving the class changes every such action string.
     */
    public static final String ACTION = "action." + Constants.class.getName() + ".";
    /**
     * Lacks nothing from the package name, unlike DataConstants.PREFERENCE_CURRENT_DEVICE_TYPE,
     * which drops the "movebond." segment, so a value saved under one key is not found under the
     * other.
     */
    public static final String PREFERENCE_CURRENT_DEVICE_TYPE = "com.cyrero.movebond.smartings.data.entity.current.DeviceType";
    public static final String PREFERENCE_PACKAGE_ACCOUNT = "com.cyrero.movebond.prefrence.account";
    //后台正在运行app
    public static final String PREFERENCE_APP_RUN_STATUS = "com.cyrero.movebond.smartings.data.app.run.status";
    //当前在前台运行
    public static final String PREFERENCE_APP_FRONT_RUN = "com.cyrero.movebond.smartings.data.app.front.run";
    /**
     * The run-status key plus ".CHANGE"; it is a literal, not built from ACTION, so it carries no
     * class name.
     */
    public static final String ACTION_APP_RUN_STATUS_CHANGE = "com.cyrero.movebond.smartings.data.app.run.status.CHANGE";
    /**
     * The manifest's signature permission that the app holds: before Android 13, receivers of the
     * app's own broadcasts require it of the sender, so other apps can't reach them.
     */
    public static final String PERMISSION_APP_BROADCAST = "com.cyrero.movebond.permission.APP_BROADCAST";

    public static final String SEPARATOR = "/";
    public static final String START = "start";
    public static final String END = "end";
    /**
     * DataConstants.imperialk declares the same double separately; changing one does not change
     * the other.
     */
    public static final double imperialk = 0.6213712096214294;

    public static final String Key_Data_Preference = "com.cyrero.movebond";
    /**
     * Concatenated at compile time into Pref_Init_Profile_Succ and Pref_First_Run, giving for
     * example "movebond.Pref_First_Run". Editing it renames both keys, so values stored under the
     * old names stop being found.
     */
    public static final String Key_Data_Preference_key = "movebond.";

    public static final String IS_SET_LANGUAGE = "isSetLanguage";
    public static final String VISITOR_ICON = "_moveband2_visitor_icon";
    public static final String VISITOR_ID = "00000000000000000000000000000000";
    public static final String KEY_LANGUAGE_SETTINGS_PHONE = "language_settings_phone";
    public static final String KEY_LANGUAGE_SETTINGS_ABB_PHONE = "language_settings_abb_phone";
    public static final String KEY_LANGUAGE_SETTINGS_WATCH = "language_settings_watch";

    public static final String KEY_NOTIFICATION_APPLICATIONS_IDS = "moveband_key_notifications_applications_ids";
    public static final String KEY_SYNC_DATA_TCLOUD_LASRTIME = "sync_data_lasttime";
    public static final String KEY_SYNC_DATA_TCLOUD_WIFI_CONTROL = "sync_data_master_wifi_control";
    public static final String KEY_SYNC_DATA_TCLOUD_GPRS_CONTROL = "sync_data_master_gprs_control";
    public static final String KEY_SYNC_DATA_TCLOUD_AUTO_FLAG = "cloudAutoSyncDataFlag";
    public final static String KEY_GESTURE_ANIMATION = "moveband_key_gesture_animation";
    public final static String KEY_SETTING_SNS_REMINDER = "key_setting_sns_reminder";
    public final static String KEY_SETTING_CAMERA_REMINDER = "moveband_key_setting_camera_reminder";
    public final static String KEY_SETTING_MUSIC_REMINDER = "moveband_key_setting_music_reminder";
    public final static String KEY_SETTING_NOTIFICATION_REMINDER = "moveband_key_setting_notification_reminder";
    public final static String KEY_SETTING_CALLING_ALARM_SWITCHER = "moveband_key_setting_calling_alarm_switch";

    public final static String KEY_SETTING_SERIAL_VERSION = "key_setting_serial_version";
    public final static String KEY_SETTING_ROM_HW_VERSION = "key_setting_rom_hw_version";
    public final static String KEY_SETTING_ROM_BOOTLOADER_VERSION = "key_setting_rom_bootloader_version";
    public final static String KEY_SETTING_ROM_CSR_VERSION = "key_setting_rom_csr_version";
    public final static String KEY_SETTING_ROM_RESOURCE0_VERSION = "key_setting_rom_rs0_version";
    public final static String KEY_SETTING_ROM_RESOURCE1_VERSION = "key_setting_rom_rs1_version";
    public final static String KEY_SETTING_ROM_RESOURCE2_VERSION = "key_setting_rom_rs2_version";
    public final static String KEY_SETTING_ROM_MAIN_CODE_VERSION = "key_setting_rom_main_code_version";
    public final static String KEY_SETTING_ROM_FOTA_VERSION = "key_setting_rom_fota_version";
    public final static String KEY_SETTING_ROM_FOTA_CHECKSUM = "key_setting_rom_fota_checksum";
    public final static String KEY_SETTING_ROM_CUREF_DATA = "key_setting_rom_CUREF_DATA";
    public final static String KEY_SETTING_ROM_UBOOT_VERSION = "key_setting_rom_Uboot_version";
    public final static String KEY_SETTING_OTA_CUREF_DATA = "key_setting_OTA_CUREF_DATA";
    public final static String KEY_SETTING_ALARM = "key_setting_alarm";
    public final static String KEY_SETTING_MESSAGE = "key_setting_message";

    public static final String KEY_DEVICE_INFO_MODEL_NUM = "key_device_info_model_num";


    public static final String KEY_SETTING_BATTERY_CHARGING_STATUS = "key_setting_battery_charging_status";
    public final static String KEY_SETTING_BATTERY_PROGRESS = "key_setting_battery_progress";
    public final static String KEY_SETTING_BATTERY_LEVEL = "key_setting_battery_level";
    public final static String KEY_SETTING_BATTERY_TIME = "key_setting_battery_time";
    public final static String KEY_SETTING_CURRENT_DOWNLOAD_VERSION = "key_setting_current_download_version";
    public final static String KEY_SETTING_NOTIFICATION_APP_INFO = "key_setting_notificaiton_app_info";
    public final static String KEY_PAIRED_DEVICE_LIST = "key_paired_device_list";

    public final static String Pref_Init_Profile_Succ = Key_Data_Preference_key + "Pref_Init_Profile_Succ";
    public final static String Pref_First_Run = Key_Data_Preference_key + "Pref_First_Run";
    public final static String KEY_LAST_CAL_ACHIEVEMENT_TIME = "key_last_cal_achievement_time";
    public final static String KEY_FIRST_INSTALL_GO_CONNECT = "key_setting_first_go_connect";
    public final static String KEY_FIRST_INSTALL_GO_CONNECT_VALUE = "key_setting_first_go_connect_value";

    public static final String DEFAULT_OTHER_DEVICE = "other device";

    // defalt values
    public static final int DEFAULT_PLAN_DURATION = 60 * 60 * 1000;
    public static final int DEFAULT_PLAN_STEP = 10000;
    public static final int DEFAULT_PLAN_CALORIE = 500;
    /**
     * 8 × 60 × 60 × 1000 = 28,800,000, eight times DEFAULT_PLAN_DURATION's 3,600,000 and well
     * inside int's 2,147,483,647 limit, so the product does not overflow.
     */
    public static final int DEFAULT_PLAN_SLEEP = 8 * 60 * 60 * 1000;
    /**
     * 5 × 1000 = 5000; DataConstants repeats all five plan defaults with the same values.
     */
    public static final int DEFAULT_PLAN_METRIC_DISTANCE = 5 * 1000;

    /**
     * Height bounds run from 50 to 272. The inch bounds below match these divided by 2.54 (19.69
     * and 107.09), rounded to 20 and 107.
     */
    public static final int PROFILE_HEIGHT_MAX = 272;
    public static final int PROFILE_HEIGHT_MIN = 50;
    public static final int PROFILE_WEIGHT_MAX = 300;
    /**
     * The _LBS bounds, 660 and 44, are 2.2 times the weight bounds 300 and 20.
     */
    public static final int PROFILE_WEIGHT_MAX_LBS = 660;
    public static final int PROFILE_WEIGHT_MIN = 20;
    public static final int PROFILE_WEIGHT_MIN_LBS = 44;
    public static final int PROFILE_HEIGHT_MIN_INCH= 20;
    public static final int PROFILE_HEIGHT_MAX_INCH= 107;
    public static final int PROFILE_DEFAULT_HEIGHT_MALE = 170;
    /**
     * 5 and 7 together give 5 × 12 + 7 = 67 inches, and 67 × 2.54 ≈ 170.2, matching
     * PROFILE_DEFAULT_HEIGHT_MALE.
     */
    public static final int PROFILE_DEFAULT_HEIGHT_MALE_FOOT = 5;
    public static final int PROFILE_DEFAULT_HEIGHT_MALE_INCH = 7;
    public static final int PROFILE_DEFAULT_WEIGHT_MALE = 75;
    /**
     * 165 is 75 × 2.2, the male default weight on the same scale as the _LBS bounds.
     */
    public static final int PROFILE_DEFAULT_WEIGHT_MALE_INCH = 165;
    public static final int PROFILE_DEFAULT_HEIGHT_FEMALE = 160;
    public static final int PROFILE_DEFAULT_WEIGHT_FEMALE = 50;
    public static final int PROFILE_DEFAULT_BIRTHDAY_YEAR = 1985;
    public static final int PROFILE_DEFAULT_MONTH = 2;
    public static final int PROFILE_DEFAULT_DAY = 12;
    public static final int PROFILE_DEFAULT_YEAR = 1985;
    /**
     * A second male default height of 175, separate from PROFILE_DEFAULT_HEIGHT_MALE's 170; the 69
     * below is 175 / 2.54 = 68.9, rounded.
     */
    public static final int PROFILE_DEFAULT_MALE_HEIGHT = 175;
    public static final int PROFILE_DEFAULT_MALE_HEIGHT_INCH = 69;
    public static final int PROFILE_DEFAULT_FEMALE_HEIGHT = 160;

    public static final String KEY_LANGUAGE_LIST="language_list";

    //自定义的action
    public static final String download_action = ACTION + "ota_download_action";
    public static final String INTENT_ACTION_WRITE_TOKEN = ACTION + "intent_action_write_token";
    public static final String INTENT_ACTION_DEBUG_TEST = ACTION + "intent_action_debug_test";
    /**
     * Shares its suffix with DataConstants.ACTION_PROFILE_CHANGE_INTENT, but the class-name
     * prefixes differ, so a receiver filtering on one does not get intents sent with the other.
     */
    public static final String ACTION_PROFILE_CHANGE_INTENT = ACTION + "ACTION_PROFILE_CHANGE";
    public static final String ACTION_PLAN_INIT_CHANGE_INTENT = ACTION + "ACTION_PLAN_INIT_CHANGE";
    public static final String ACTION_GET_DATA_AT_ONCE = ACTION + "ACTION_GET_DATA_AT_ONCE";
    public static final String ACTION_ALLOW_SYNC_DATA = ACTION + "ACTION_ALLOW_SYNC_DATA";
    public static final String ACTION_SYNC_DATA_COMPLETE = ACTION + "SyncDataComplete";
    /**
     * A bare literal, not ACTION-based, whose text ends in "NOT_MATCH" rather than the field
     * name's "IS_LOW", so code should match on the field, not on retyped text.
     */
    public static final String EVENT_APP_VERSION_IS_LOW = "EVENT_APP_VERSION_NOT_MATCH";
    public static final String ACTION_APP_VERSION_NOT_MATCH = ACTION + "ACTION_APP_VERSION_NOT_MATCH";
    public static final String ACTION_SYNC_TO_CLOUD_SUCCESS = ACTION + "ACTION_SYNC_TO_CLOUD_SUCCESS";
    //crash service Intent Action
    public static final String CRASH_INTENT = ACTION + "apk_crash";

    public final static String FACTORY_TEST_ACTION = "FACTORY_TEST_ACTION";
    /**
     * Holds the same string as FACTORY_TEST_ACTION, so comparing the two values cannot tell them
     * apart.
     */
    public final static String FACTORY_TEST_ACTION_EVENT = "FACTORY_TEST_ACTION";

    public final static String NOTIFICATION_UPDATE_DIALOG = ACTION + "NOTIFICATION_UPDATE_DIALOG";

    public static final String NOTIFICATION_SEND_SELECTED_PIC = ACTION + "NOTIFICATION_SEND_SELECTED_PIC";
    /**
     * The only non-final field. It starts false and keeps whatever was last assigned for every
     * reader in the process; being a boxed Boolean it can also be set to null, which throws a
     * NullPointerException when unboxed to boolean.
     */
    public static Boolean OTA_IS_RUNING = false;

}
