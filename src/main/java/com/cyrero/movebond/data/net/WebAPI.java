/*
 * Collects the server endpoint strings and client key strings as interface constants, which Java
 * makes implicitly public, static and final. Every API_URL_ constant except API_URL_IP appends a
 * path to API_BASE_URL, whose last segment is VERSION. Changing VERSION therefore moves all of
 * those endpoints at once, while the help and website links stay as they are. Each value is a
 * compile-time constant, so its text is inlined into the classes that read it, and those classes
 * must be recompiled to pick up a change.
 */
package com.cyrero.movebond.data.net;

public interface WebAPI {

    //接口前缀
    String VERSION = "v1.0";

    /**
     * With VERSION at v1.0 the base ends in /v1.0/. The login URL below is then that base plus
     * account/login, so each appended path must not begin with a slash.
     */
    String API_BASE_URL = "http://www.band-cloud.example:80/"+VERSION+"/";
    /**
     * Each key string is a set of semicolon-separated key=value pairs, and its trailing semicolon
     * and space are part of the value.
     */
    String API_KEY = "key=YOUR_API_KEY;clientid=3; ";
    /**
     * Holds the same text as API_KEY, and the two watch keys below likewise hold the same text as
     * each other.
     */
    String API_KEY_MOVEBOND2 = "key=YOUR_API_KEY;clientid=3; ";
    //wifi watch 的 KEY
    String API_KEY_WIFI_WATCH = "key=YOUR_WATCH_API_KEY;clientid=3; ";
    //蓝牙 watch 的 KEY
    String API_KEY_CONNECT_WATCH = "key=YOUR_WATCH_API_KEY;clientid=3; ";

    /**
     * These four page links do not build on API_BASE_URL, so VERSION has no effect on them.
     */
    String URL_USER_MANUAL = "http://www.band-help.example/help/url.html#/mb12/faqs/kuyou/";
    String URL_PRIVACY_POLICY = "http://www.band-help.example/help/url.html#/mb12/privacy_policy/kuyou/";
    String URL_TERMS_AND_PRIVACY = "http://www.band-help.example/help/url.html#/mb12/terms_and_conditions/kuyou/";
    String URL_OFFICIAL_WEBSITE = "http://www.band-vendor.example/wearables/";


    /**
     * Uses the same scheme, host and port as API_BASE_URL, but without the version segment.
     */
    String API_URL_IP = "http://www.band-cloud.example:80/";
    /**
     * Equals API_BASE_URL itself, with no path appended.
     */
    String API_URL_ALL_ACOUNTS = API_BASE_URL;
    //{$1}:为accountId
    String API_URL_ACOUNT = API_BASE_URL +"account/"+"{$1}";
    /**
     * {$n} tokens stay literally in the text, and nothing in this interface fills them in, so each
     * must be replaced before the URL is requested. Here {$1} comes before registered, giving
     * account/<value>/registered.
     */
    String API_URL_ACOUNT_REGISTER_P_E_CHECK = API_BASE_URL +"account/"+"{$1}/registered";
    String API_URL_ACOUNT_LOGIN = API_BASE_URL +"account/"+"login";
    String API_URL_ACOUNT_LOGIN_CHECK = API_BASE_URL +"account/"+"logininfo";
    String API_URL_ACOUNT_LOGIN_OTHER_PLATFORM = API_BASE_URL +"account/"+"tplogin";
    String API_URL_ACOUNT_LOGOUT = API_BASE_URL +"account/"+"logout";
    String API_URL_ACOUNT_REGISTER = API_BASE_URL +"account/"+"register";
    String API_URL_ACOUNT_Set_New_Password = API_BASE_URL +"account/"+"modifypassword";
    String API_URL_ACOUNT_ACCESS_TOKEN = API_BASE_URL +"account/refresh_token";

    //设备激活注册
    String API_URL_DEVICE = API_BASE_URL +"device/"+"{$1}";
    /**
     * The device URLs below add a fixed suffix after the {$1} segment: force, master or
     * registered.
     */
    String API_URL_DEVICE_DELETE_BINDED = API_BASE_URL +"device/"+"{$1}/force";
    String API_URL_DEVICE_TRANSFER_ADMIN = API_BASE_URL +"device/"+"{$1}/master";
    String API_URL_DEVICE_CHECK_REGISTER = API_BASE_URL +"device/"+"{$1}/registered";
    /**
     * Has no placeholder and sits directly under the versioned base rather than under device/.
     */
    String API_URL_DEVICE_TOKEN = API_BASE_URL +"token";

    //VCS
    String API_URL_VCS = API_BASE_URL +"vcs/"+"{$1}";
    /**
     * Same text as API_URL_VCS; splitting the literal into two parts does not change the result.
     */
    String API_URL_ALL_VCS = API_BASE_URL +"vcs/{$1}";
    //设备绑定和注册公用(获取与更新)
    String API_URL_DEVICE_SETTINGS = API_BASE_URL +"device/"+"{$1}/settings";
    /**
     * Identical to API_URL_DEVICE_SETTINGS, so one address serves both the single and the list
     * form.
     */
    String API_URL_ALL_DEVICE_SETTINGS = API_BASE_URL +"device/"+"{$1}/settings";
    /**
     * Has no placeholder: the list path is fixed as device/list.
     */
    String API_URL_ALL_DEVICE = API_BASE_URL + "device/" + "list";

    //dashboard
    String API_URL_ACTIVITY = API_BASE_URL +"activity/"+"{$1}";
    /**
     * Identical to API_URL_ACTIVITY.
     */
    String API_URL_ALL_ACTIVITY = API_BASE_URL +"activity/"+ "{$1}";

    //dashboard/timeline
    String API_URL_TIMELINE = API_BASE_URL +"timeline/"+ "{$1}";
    /**
     * Nests timeline under activity/{$1}, unlike API_URL_TIMELINE, which has its own timeline/
     * root.
     */
    String API_URL_ALL_TIMELINE = API_BASE_URL +"activity/"+ "{$1}/timeline";
    String API_URL_WORKOUT = API_BASE_URL +"workout/"+ "{$1}";
    /**
     * Identical to API_URL_WORKOUT.
     */
    String API_URL_ALL_WORKOUT = API_BASE_URL +"workout/"+ "{$1}";

    //"07 Daily Record"
    String API_URL_DAILY_GOAL = API_BASE_URL +"dailyrecord/"+ "{$1}";
    /**
     * Identical to API_URL_DAILY_GOAL.
     */
    String API_URL_SET_DAILY_GOAL = API_BASE_URL +"dailyrecord/"+ "{$1}";

    //"08 Lbs" and "file sync service"
    String API_URL_FS = API_BASE_URL +"fs/"+ "{$1}";
    String API_URL_LBS = API_BASE_URL +"lbs/"+ "{$1}";
    /**
     * Has no placeholder and no trailing slash.
     */
    String API_URL_ALL_FS = API_BASE_URL +"fs";
    /**
     * The location list sits under the fs root, not under lbs/ as API_URL_LBS does.
     */
    String API_URL_ALL_LBS = API_BASE_URL +"fs/{$1}/locations";
    /**
     * Needs three tokens replaced: {$1} in the path, and {$2} and {$3} as the start and end query
     * values.
     */
    String API_URL_ALL_HISTORY_LBS = API_BASE_URL +"fs/{$1}/locations?start={$2}&end={$3}";

    //"09 Health" "11 Heart Summary"
    String API_URL_HEART = API_BASE_URL +"health/"+ "{$1}";
    String API_URL_HEART_SUMMARY = API_BASE_URL +"healthsummary/"+ "{$1}";

    /**
     * The heart list is nested under device/{$1} rather than under health/.
     */
    String API_URL_ALL_HEART = API_BASE_URL +"device/"+ "{$1}/heart";
    /**
     * Identical to API_URL_HEART_SUMMARY.
     */
    String API_URL_HEALTH_SUMAARY = API_BASE_URL +"healthsummary/"+ "{$1}";

    //10 Sleep
    String API_URL_SLEEP = API_BASE_URL +"sleep/"+ "{$1}";
    /**
     * Adds a modifytime suffix after the {$1} segment of the sleep path.
     */
    String API_URL_SLEEP_UPDATE_TIME = API_BASE_URL +"sleep/"+ "{$1}/modifytime";

    //"12 Content Management System(CMS)"
    String API_URL_CMS = API_BASE_URL +"cms";
    /**
     * Takes two tokens: {$1} after cms/ and {$2} after the messages segment.
     */
    String API_URL_CMS_MESSAGE = API_BASE_URL +"cms/{$1}/messages/"+ "{$2}";
    String API_URL_CMS_NOTIFICATION = API_BASE_URL +"cms/{$1}/notifications/"+ "{$2}";
    /**
     * The list forms drop the trailing {$2} segment of their single-item counterparts.
     */
    String API_URL_CMS_ALL_NOTIFICATION = API_BASE_URL +"cms/{$1}/notifications";
    String API_URL_CMS_ALL_MESSAGE = API_BASE_URL +"cms/{$1}/messages";

    //"badge(徽章)"
    String API_URL_BADGE = API_BASE_URL +"badge/"+ "{$1}";
    /**
     * Identical to API_URL_BADGE.
     */
    String API_URL_ALL_BADGE = API_BASE_URL +"badge/"+ "{$1}";

    /**
     * Single agenda, contact and fence URLs take two tokens: {$1} for the device and {$2} for the
     * item.
     */
    String API_URL_AGENDA = API_BASE_URL +"device/{$1}/agenda/{$2}";
    /**
     * The list forms keep only the {$1} device token.
     */
    String API_URL_ALL_AGENDA= API_BASE_URL +"device/"+ "{$1}/agendas";

    String API_URL_ALL_CONTACTS = API_BASE_URL + "device/" + "{$1}/contacts";
    String API_URL_CONTACT = API_BASE_URL + "device/" + "{$1}/contact/" + "{$2}";

    String API_URL_ALL_FENCES = API_BASE_URL + "device/" + "{$1}/fences";
    String API_URL_FENCE = API_BASE_URL + "device/" + "{$1}/fences/" + "{$2}";

    //DATA
    String API_URL_ORIGINAL_DATA_INFO = API_BASE_URL + "devicedata/" + "{$1}";

    //timestamp
    String API_URL_SPORTDATA_TIMESTAMP_SETTINGS = API_BASE_URL + "timestamp/" + "{$1}";

}
