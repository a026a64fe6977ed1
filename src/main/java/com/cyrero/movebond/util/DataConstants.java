/*
 * Declares static constants with no methods: intent actions, extra keys, event names, data-type
 * and error codes, profile bounds and plan defaults. Action names append suffixes to ACTION, which
 * resolves at class load to "action.com.cyrero.movebond.util.DataConstants.", so they never equal
 * the Constants fields of the same name. Event strings such as the map, contact and add-kid names
 * are bare literals equal to their field names, and a listener has to match that exact text.
 */
package com.cyrero.movebond.util;

public class DataConstants {

    /**
     * It calls getName(), so it is not a compile-time constant. It and every field built from it
     * are set in declaration order at class initialization and cannot be switch case labels.
     */
    public static final String ACTION = "action." + DataConstants.class.getName() + ".";
    /**
     * These preference keys use "com.cyrero.smartings", and the account key "movetime", where
     * Constants has "movebond", so the two classes read and write separate preference entries.
     */
    public static final String PREFERENCE_CURRENT_DEVICE_TYPE = "com.cyrero.smartings.data.entity.current.DeviceType";
    public static final String PREFERENCE_PACKAGE_ACCOUNT = "com.cyrero.movetime.prefrence.account";
    //后台正在运行app
    public static final String PREFERENCE_APP_RUN_STATUS = "com.cyrero.smartings.data.app.run.status";
    //当前在前台运行
    public static final String PREFERENCE_APP_FRONT_RUN = "com.cyrero.smartings.data.app.front.run";
    public static final String ACTION_APP_RUN_STATUS_CHANGE = "com.cyrero.smartings.data.app.run.status.CHANGE";

    public static final String CONTACT_US = "Contact Us";
    public static final String ABOUT_US = "AboutUs";
    public static final String QRCODE_RAW = "QRCodeRaw";

    public static final String SEPARATOR = "/";
    public static final String START = "start";
    public static final String END = "end";
    /**
     * Constants.imperialk declares the same double separately; the two are not linked.
     */
    public static final double imperialk = 0.6213712096214294;
    public static final int SamplingRate = 20;
    public static final int SENT_INTERVAL_TIME = 60000;
    final public static String SETTING_FRAGMENT_TAG = "Setting Fragment";

    /**
     * 同步底层数据
     */
    public static final String STEP_COLLECT_INTENT = ACTION + "STEP_COLLECT";
    public static final String ACTION_TRANSACTION_SLEEPSTATE_INTENT = ACTION + "ACTION_TRANSACTION_SLEEPSTATE";
    public static final String EXTRA_TRANSACTION_SLEEPSTATE_INTENT = ACTION + "EXTRA_TRANSACTION_SLEEPSTATE";
    public static final String BRACELET_DATA_COLLECT_INTENT = ACTION + "BRACELET_DATA_COLLECT";
    public static final String ACTION_PROFILE_CHANGE_INTENT = ACTION + "ACTION_PROFILE_CHANGE";
    public static final String ACTION_PLAN_INIT_CHANGE_INTENT = ACTION + "ACTION_PLAN_INIT_CHANGE";
    public static final String ACTION_WARN_FINISH_RATE_INTENT = ACTION + "ACTION_WARN_FINISH_RATE";

    /** cloud service**/


    public static final String ACTION_UPDATE_WARN_ACTIVITY_INTENT = ACTION + "ACTION_UPDATE_WARN_ACTIVITY";
    public static final String ACTION_GET_DATA_FOREGROUND = ACTION + "ACTION_GET_DATA_FOREGROUND";
    public static final String ACTION_GET_DATA_AT_ONCE = ACTION + "ACTION_GET_DATA_AT_ONCE";
    public static final String ACTION_ALLOW_SYNC_DATA = ACTION + "ACTION_ALLOW_SYNC_DATA";
    public static final String ACTION_SYNC_DATA_COMPLETE = ACTION + "SyncDataComplete";
    public static final String ACTION_GET_DATA_BACKGROUND = ACTION + "ACTION_GET_DATA_BACKGROUND";
    /**
     * The stored string ends in "ACTION_SLEEP_SETTING_COMPLETE", not the field name's
     * "STORE_COMPLETE", so senders and receivers must use this field rather than retyping its
     * name.
     */
    public static final String ACTION_SLEEP_SETTING_STORE_COMPLETE = ACTION + "ACTION_SLEEP_SETTING_COMPLETE";
    public static final String ACTION_SENSOR_DATA_DEBUG = ACTION + "ACTION_SENSOR_DATA_DEBUG";
    public static final String ACTION_SENSOR_SYNC_SUM = ACTION + "ACTION_SENSOR_SYNC_SUM";
    /**
     * These four extra keys are bare literals, not ACTION-based, so renaming or moving the class
     * leaves them unchanged.
     */
    public static final String EXTRAS_STEPS_SUM_VALUE = "steps_sum";
    public static final String EXTRAS_CALORIES_SUM_VALUE = "calories_sum";
    public static final String EXTRAS_DISTANCE_SUM_VALUE = "distance_sum";
    public static final String EXTRAS_DURATION_SUM_VALUE = "sport_duration";
    /**
     * Both sensor extra keys begin with "ACTION_SENSOR_DATA_DEBUG" but lack the ACTION prefix, so
     * neither equals the ACTION_SENSOR_DATA_DEBUG action string.
     */
    public static final String EXTRAS_SENSOR_DATA_KEY = "ACTION_SENSOR_DATA_DEBUG.key";
    public static final String EXTRAS_SENSOR_DATA_VALUE = "ACTION_SENSOR_DATA_DEBUG.value";

    /**
     * Its string reads "ACHIEVEMENT_DAILY_GOAL_ACTION", without the field name's "ACHIEVE_", while
     * the other achievement actions match their names; refer to the field, not the text.
     */
    public static final String ACHIEVEMENT_ACHIEVE_DAILY_GOAL_ACTION = ACTION + "ACHIEVEMENT_DAILY_GOAL_ACTION";
    public static final String ACHIEVEMENT_SHARE_SOCIAL_NETWORK_ACTION = ACTION + "ACHIEVEMENT_SHARE_SOCIAL_NETWORK_ACTION";
    public static final String ACHIEVEMENT_CHANGE_WATCH_FACE_ACTION = ACTION + "ACHIEVEMENT_CHANGE_WATCH_FACE_ACTION";
    public static final String ACHIEVEMENT_FALL_IN_LOVE_ACTION = ACTION + "ACHIEVEMENT_FALL_IN_LOVE_ACTION";
    public static final String ACHIEVEMENT_WORKOUT_ACTION = ACTION + "ACHIEVEMENT_WORKOUT_ACTION";
    /**
     * Data-type codes, declared out of numeric order: steps 1, calories 2, sleep 3, duration 4,
     * distance 5. Every value is distinct, so a new type needs an unused number such as 6.
     */
    public static final int CALORIES_TYPE = 2;
    public static final int DURATION_TYPE = 4;
    public static final int DISTANCE_TYPE = 5;
    public static final int SLEEP_TYPE = 3;
    public static final int STEPS_TYPE = 1;
    public static final String LOGOUT_EVENT = "LOGOUT_EVENT";
    public static final String NEEDS_REFRESH = "NEEDS_REFRESH";
    public static final String GCM_REGISTRATION_SUCCEED = "GCM_REGISTRATION_SUCCEED";
    public static final String GCM_REGISTRATION_FAILURE = "GCM_REGISTRATION_FAILURE";

    /**
     * Profile
     * ***/

    public static final String PROFILE_HEIGHT_BRITISH_UNIT = "inch";
    public static final String PROFILE_WEIGHT_BRITISH_UNIT = "lb";
    public static final String PROFILE_HEIGHT_BRITISH_UNIT_FOOT = "Ft.";
    public static final String PROFILE_HEIGHT_BRITISH_UNIT_INCH = "In.";
    public static final String PROFILE_HEIGHT_UNIT = "cm";
    public static final String PROFILE_WEIGHT_UNIT = "kg";
    /**
     * The height bounds match Constants, but the weight bounds here, 2 to 453, differ from
     * Constants' 20 to 300. A weight of 400, for example, passes these bounds and fails those.
     */
    public static final int PROFILE_HEIGHT_MAX = 272;
    public static final int PROFILE_HEIGHT_MIN = 50;
    public static final int PROFILE_WEIGHT_MAX = 453;
    public static final int PROFILE_WEIGHT_MIN = 2;
    public static final int PROFILE_DEFAULT_HEIGHT_MALE = 170;
    /**
     * The male default weight is 70 here and 75 in Constants; PROFILE_DEFAULT_MALE_WEIGHT below
     * repeats 70.
     */
    public static final int PROFILE_DEFAULT_WEIGHT_MALE = 70;
    public static final int PROFILE_DEFAULT_HEIGHT_FEMALE = 160;
    public static final int PROFILE_DEFAULT_WEIGHT_FEMALE = 50;
    public static final int PROFILE_DEFAULT_BIRTHDAY_YEAR = 1985;
    public static final int PROFILE_DEFAULT_MONTH = 2;
    public static final int PROFILE_DEFAULT_DAY = 12;
    public static final int PROFILE_DEFAULT_YEAR = 1985;
    /**
     * 170 here, whereas Constants' field of the same name is 175.
     */
    public static final int PROFILE_DEFAULT_MALE_HEIGHT = 170;
    public static final int PROFILE_DEFAULT_FEMALE_HEIGHT = 160;
    public static final int PROFILE_DEFAULT_MALE_WEIGHT = 70;
    public static final int PROFILE_DEFAULT_FEMALE_WEIGHT = 50;
    public static final String INTENT_TO_FRAMENT = "INTENT_ToFragment";

    /**
     * Plans
     * ***/
    // defalt values
    public static final int DEFAULT_PLAN_DURATION = 60 * 60 * 1000;
    /**
     * Same plan defaults as Constants: DEFAULT_PLAN_DURATION above is 60 × 60 × 1000 = 3,600,000
     * and DEFAULT_PLAN_SLEEP is 28,800,000, both within int range.
     */
    public static final int DEFAULT_PLAN_STEP = 10000;
    public static final int DEFAULT_PLAN_CALORIE = 500;
    public static final int DEFAULT_PLAN_SLEEP = 8 * 60 * 60 * 1000;
    public static final int DEFAULT_PLAN_METRIC_DISTANCE = 5 * 1000;

   /*
    *Error Type
    */
    public static final int SUCCESS = 0;
    /**
     * Error codes count up from SUCCESS = 0, so JSON_PARSING_ERROR is 1 and LOCKED_ERROR is 12.
     * Changing SUCCESS shifts every code by the same amount, and a new code should take SUCCESS +
     * 13 to stay unique.
     */
    public static final int JSON_PARSING_ERROR = SUCCESS + 1;
    public static final int MISSING_PARAM = SUCCESS + 2;
    public static final int PARAM_MISMATCH = SUCCESS + 3;
    public static final int PARAM_ERROR = SUCCESS + 4;
    public static final int INVALID_ERROR = SUCCESS + 5;
    public static final int NOT_FOUND = SUCCESS + 6;
    public static final int ALREADY_EXITS = SUCCESS + 7;
    public static final int DATABASE_ERROR = SUCCESS + 8;
    public static final int INTERNAL_ERROR = SUCCESS + 9;
    public static final int UNAUTHORIZED_OPERATION = SUCCESS + 10;
    public static final int FORBIDDEN_OPERATION = SUCCESS + 11;
    public static final int LOCKED_ERROR = SUCCESS + 12;
    /***
     * SET IMAGES
     ***/
    public static final String SET_IDENTITY_IMAGE = "SET_IDENTITY_IMAGE";
    /*
    * ADD KIDE
    */
    public static final String CURRENT_KID_ID = "CURRENT_KID_ID";
    public static final String CURRENT_KID_INDEX = "CURRENT_KID_INDEX";
    public static final String ADD_KID_UPDATE_NAV_NEXT = "ADD_KID_UPDATE_NAV_NEXT";
    public static final String ADD_KID_UPDATE_WATCH_IMEI = "ADD_KID_UPDATE_WATCH_IMEI";
    public static final String ADD_KID_SCAN_WATCH_FAILED = "ADD_KID_SCAN_WATCH_FAILED";
    public static final String ADD_KID_SCAN_RESULT = "ADD_KID_SCAN_RESULT";
    public static final String ADD_KID_CROP_IMAGE = "ADD_KID_CROP_IMAGE";
    public static final String ADD_IDENTITY_CROP_IMAGE = "ADD_IDENTITY_CROP_IMAGE";
    public static final String ADD_KID_UPDATE_IDENTITY_CHANGE = "ADD_KID_UPDATE_IDENTITY_CHANGE";

    /** MAP FRAGMENT **/
    public static final String MAP_UPDATE_ALL_KIDS = "MAP_UPDATE_ALL_KIDS";
    public static final String MAP_UPDATE_KIDS_INFO = "MAP_UPDATE_KIDS_INFO";
    public static final String MAP_SHOW_ALL_KIDS_POSITION = "MAP_SHOW_ALL_KIDS_POSITION";
    public static final String MAP_MANAGE_WATCH = "MAP_MANAGE_WATCH";
    public static final String MAP_SHOW_KID_POSITION = "MAP_SHOW_KID_POSITION";
    public static final String MAP_SHOW_KID_LOCATIONS = "MAP_SHOW_KID_LOCATIONS";
    public static final String MAP_FOCUS_SINGLE_KID_LOCATION = "MAP_FOCUS_SINGLE_KID_LOCATION";
    public static final String MAP_KID_LIST_UPDATE_ALL_KIDS = "MAP_KID_LIST_UPDATE_ALL_KIDS";
    public static final String SHOW_INDIVIDUAL_FENCE = "SHOW_INDIVIDUAL_FENCE";
    public static final String OUT_OF_FENCE_WARNING = "OUT_OF_FENCE_WARNING";
    public static final String MAP_SHOW_FENCE = "MAP_SHOW_FENCE";
    public static final String CONTACT_SWITCH_EMERGENCY_EDIT = "CONTACT_SWITCH_EMERGENCY_EDIT";
    public static final String CONTACT_CONTROL_FRAG = "CONTACT_CONTROL_FRAG";
    public static final String CONTACT_SAVE = "CONTACT_SAVE";
    public static final String CONTACT_SWITCH_NUMBER_LIST = "CONTACT_SWITCH_NUMBER_LIST";

    public static final String CONTACT_DELETE = "CONTACT_DELETE";
    public static final String CONTACT_TRANSFER = "CONTACT_TRANSFER";
    public static final String CONTACT_UPDATE = "CONTACT_UPDATE";
    public static final String SET_FENCE = "SET_FENCE";
    public static final String VOICE_MAIL_TO_EDIT = "VOICE_MAIL_TO_EDIT";
    public static final String VOICE_MAIL_TO_UPDATE_UI = "VOICE_MAIL_TO_UPDATE_UI";
    public static final String ACCOUNT_CHANGE_EMAIL = "ACCOUNT_CHANGE_EMAIL";
    public static final String ACCOUNT_CHANGE_PHONE = "ACCOUNT_CHANGE_PHONE";
    /** MAP FRAGMENT **/
    public static final String MAP_UPDATE_CURRENT_KID_LOCATION = "MAP_UPDATE_CURRENT_KID_LOCATION";
    /**XMPP*/
    public static final String XMPP_CHAT = "XMPP_CHAT";
    public static final String XMPP_MESSAGE = "XMPP_MESSAGE";
    /*** Notification ***/
    public final static String NOTIFICATION_UPDATE_DIALOG = ACTION + "NOTIFICATION_UPDATE_DIALOG";
    /**
     * Both notification actions reuse Constants' suffixes with this class's prefix, so they are
     * separate strings from Constants.NOTIFICATION_UPDATE_DIALOG and
     * Constants.NOTIFICATION_SEND_SELECTED_PIC.
     */
    public static final String NOTIFICATION_SEND_SELECTED_PIC = ACTION + "NOTIFICATION_SEND_SELECTED_PIC";
}
