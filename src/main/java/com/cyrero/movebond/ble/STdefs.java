/*
 * Holds the numeric ids of a band link protocol as int constants in the nested CMD class: module
 * ids that pick a feature area, and event ids that pick an action inside one module. Event ids are
 * scoped by module, so the same number recurs under several groups (0x64, for example, appears
 * under call, music and camera). An event constant only has meaning when paired with its module
 * constant. No state or logic is kept here; the class only supplies values.
 */
package com.cyrero.movebond.ble;

public class STdefs {

    /**
     * UNKNOWN is -1, and every other constant here is zero or positive, so it can never collide
     * with a listed id.
     */
    public static class CMD {
        public static final int UNKNOWN = -1;
        /**
         * The module ids from here down to BAND_PROTO_MODULE_RENAME all differ from one another,
         * so a switch over module ids can use each of them as its own case label.
         */
        public static final int BAND_PROTO_MODULE_BLE_MCU = 0x1;
        public static final int BAND_PROTO_MODULE_BLE_MCU_DEBUG = 0x2;
        public static final int BAND_PROTO_MODULE_BLE_APK = 0x3;
        public static final int BAND_PROTO_MODULE_BLE_APK_DEBUG = 0x4;
        public static final int BAND_PROTO_MODULE_APK_MCU = 0x40;
        public static final int BAND_Proto_Module_Band_Debug = 0x41;
        public static final int BAND_Proto_Module_MiniSW = 0x42;
        /**
         * The OTA module id 0x21 has the same value as EVENT_SEND_DATA, and RENAME's 0x72 equals
         * EVENT_SETTINGS_MAINCODE_VERSION; compare a value only against constants of its own kind,
         * module or event.
         */
        public static final int BAND_Proto_Module_OTA = 0x21;
        public static final int BAND_PROTO_MODULE_SensorDebug = 0x4E;
        public static final int BAND_Proto_Module_SensorData = 0x4D;
        public static final int BAND_Proto_Module_Gesture_Switch= 0x4C;
        public static final int BAND_Proto_Module_Music = 0x4B;
        public static final int BAND_Proto_Module_Camera = 0x4A;
        public static final int BAND_Proto_Module_Calendar = 0x48;
        public static final int BAND_Proto_Module_Alarm = 0x46;
        
        // settings
        public static final int BAND_PROTO_MODULE_SETTINGS = 0x57;
        /**
         * The events for this module are the EVENT_BIND to EVENT_WRITE_TOKEN group further down.
         */
        public static final int BAND_PROTO_MODULE_BIND_LOGIN = 0x56;
        public static final int BAND_PROTO_MODULE_ACHIEVEMENT = 0x67;

        public static final int BAND_Proto_Module_Call = 0x50;
        public static final int BAND_Proto_Module_FindMe = 0x52;
        public static final int BAND_Proto_Module_Notification = 0x51;
        public static final int BAND_PROTO_MODULE_RENAME = 0x72;

        //print
        public static final int EVENT_BEGIN_DATA = 0x20;
        /**
         * These values 0x20-0x22 are also used by EVENT_BAND_FS_START, EVENT_BAND_FS_REQUEST_DATA
         * and EVNET_BAND_FS_FS_END, so only the module decides which set a received 0x20-0x22
         * belongs to.
         */
        public static final int EVENT_SEND_DATA = 0x21;
        public static final int EVENT_END_DATA = 0x22;
        public static final int EVENT_DATA_ERROR_INFO = 0x23;
        public static final int EVENT_ALL_HISTORY_DATA = 0x24;


        //BAND_Proto_Module_OTA

        public static final int EVENT_OTA_START = 0x01;
        /**
         * OTA events take the consecutive values 0x01 to 0x06 with no gaps, so any other value
         * under the OTA module matches none of them.
         */
        public static final int EVENT_OTA_CHECK_STATE = 0x02;
        public static final int EVENT_OTA_SEND_PACKET = 0x03;
        public static final int EVENT_OTA_END = 0x04;
        public static final int EVENT_OTA_COMPLETE = 0x05;
        public static final int EVENT_OTA_FORMAT_FLAG = 0x06;

        //BAND_Proto_Module_Call
        public static final int EVENT_CALL_STATE_ACCEPTED = 0x64; //'APK->MCU','Phone call accepted ::event_id[1]',
        public static final int EVENT_CALL_STATE_REJECTED = 0x65; //'APK->MCU','Phone call rejected ::event_id[1]',
        public static final int EVENT_CALL_STATE_UNPROCESSED = 0x66; //'APK->MCU','Phone call unprocessed ::event_id[1]',
        public static final int EVENT_CALL_STATE_RINGING = 0x67; //'MCU<-APK','Phone call ringing ::event_id[1]',
        /**
         * EVENT_CALL_RESPONSE_REJECTED has the same value, 0x65, as EVENT_CALL_STATE_REJECTED, so
         * one Java switch on call events can carry only one of the two as a case label; a second
         * one would be a duplicate case.
         */
        public static final int EVENT_CALL_RESPONSE_REJECTED = 0x65;

        //BAND_Proto_Module_Music
        public static final int EVENT_MEDIA_PLAYER_OPEN = 0x1;  //'APK->MCU','Open MediaPlayer ::event_id[1]|music_name[2-18]',
        /**
         * Music control events fill 0x1-0x8 without gaps; the 0x64-0x67 block below reuses the
         * numbers of the call module and is told apart from it only by the module id.
         */
        public static final int EVENT_MEDIA_PLAYER_PLAY = 0x2;  //'APK->MCU','Play MediaPlayer ::event_id[1]|music_name[2-18]',
        public static final int EVENT_MEDIA_PLAYER_STOP = 0x3;//'APK->MCU','Stop MediaPlayer ::event_id[1]',
        public static final int EVENT_MEDIA_PLAYER_PAUSE = 0x4;  //'APK->MCU','Pause MediaPlayer ::event_id[1]',
        public static final int EVENT_MEDIA_PLAYER_NEXT = 0x5;  //'APK->MCU','Next music ::event_id[1]',
        public static final int EVENT_MEDIA_PLAYER_PREVIOUS = 0x6;  //'APK->MCU','Previous music ::event_id[1]',
        public static final int EVENT_MEDIA_PLAYER_VOLUME_UP = 0x7;  //'APK->MCU','Volume up ::event_id[1]',
        public static final int EVENT_MEDIA_PLAYER_VOLUME_DOWN = 0x8;  //'APK->MCU','Volume down ::event_id[1]',

        public static final int EVENT_MEDIA_PLAYER_MEDIA_PLAYER_INFOR = 0x64; //'APK->MCU','Player state[2]',
        public static final int EVENT_MEDIA_PLAYER_MEDIA_PLAYER_PLAYSTATE = 0x65; //'APK->MCU','0xFD: init state::0xfe : paly ::0xff: pause::event_id[1]',
        public static final int EVENT_MEDIA_PLAYER_MEDIA_VOLUME_INFOR = 0x66; //'APK->MCU','Current volume information[2]',
        public static final int EVENT_MEDIA_PLAYER_MEDIA_PLAY_ERROR = 0x67; //'APK->MCU','media player message',

        //BAND_Proto_Module_Camera
        public static final int EVENT_BLOCKING_INFORS = 0x64; //'APK->MCU','Blocking event[2]|specific information[3-*]',
        /**
         * Camera events are declared out of value order: open is 0x1, take picture 0x2, exit 0x3.
         */
        public static final int EVENT_OPEN_CAMERA = 0x1; //'MCU->APK','Open camera::event_id[1]',
        public static final int EVENT_EXIT_CAMERA = 0x3; //'MCU->APK','Exit camera::event_id[1]',
        public static final int EVENT_TAKE_PICTURE = 0x2; //'MCU->APK','Take a picture::event_id[1]',


        /**
         * The camera replies run from 0x64 to 0x68; EVENT_BLOCKING_INFORS above also has 0x64, the
         * same as EVENT_CAMERA_OPENDONE, so the two cannot be separate cases of one switch.
         */
        public static final int EVENT_CAMERA_OPENDONE = 0x64; //'APK->MCU','Open camera::event_id[1]',
        public static final int EVENT_CAMERA_STOPDONE = 0x65; //'APK->MCU','Stop camera::event_id[1]',
        public static final int EVENT_TAKE_SUCCESS = 0x66; //'APK->MCU','Take a picture::event_id[1]',
        public static final int EVENT_TAKE_FAIL = 0x67; //'APK->MCU','Take a picture::event_id[1]',
        public static final int EVENT_OPEN_FAIL = 0x68; //'APK->MCU','Open camera::event_id[1]',

        //BAND_Proto_Module_Alarm
        public static final int EVENT_STOP_CURRENT_ALARM = 0x10; //'APK->MCU','event id[1]|remind type[2]|alarm time[3-6]',

        //BAND_Proto_Module_FindMe
        public static final int EVENT_SEND_FINDME_START = 0x1; //   'APK->MCU','find me start',
        /**
         * The find-me events 0x1-0x3 and the find-my-watch events 0x06-0x08 do not overlap, so all
         * six can share one switch.
         */
        public static final int EVENT_SEND_FINDME_RESULT = 0x2; //'APK->MCU','find me result',
        public static final int EVENT_SEND_FINDME_CANCEL = 0x3; //'APK->MCU','find me cancel',

        //BAND_Proto_Module_Alarm
        public static final int EVENT_ALARM_SET_ALARM = 0x3; //'APK->MCU','alarm setting',

        //BAND_Proto_Module_Notification
        public static final int EVENT_SEND_NOTIFICATION_POSTED = 0x80; //'MCU->APK','new notification',SEND_NOTIFICATION_POSTED
        public static final int EVENT_SEND_NOTIFICATION_REMOVED = 0x81; //  'MCU->APK','clear notification',SEND_NOTIFICATION_POSTED
        /**
         * Notification events use 0x80, 0x81 and 0x83 and leave 0x82 out; when held in a signed
         * Java byte, values of 0x80 and up read back as negative, so mask such a byte with 0xFF
         * before comparing it.
         */
        public static final int EVENT_NOTIFICATIONS_SWITCH_STATUS = 0x83;

        //BAND_PROTO_MODULE_BIND_LOGIN
        public static final int EVENT_LOGIN = 0x02;
        /**
         * Token write (0x07) and read (0x08) are adjacent values, even though they are declared
         * apart.
         */
        public static final int EVENT_CHECK_PROTOCOL_VERSION = 0x09;
        public static final int EVENT_BIND = 0x01;
        public static final int EVENT_UN_BIND = 0x04;
        public static final int EVENT_READ_TOKEN = 0x08;
        /**
         * EVENT_CHECK_PROTO_VERSION is 0x01, the same as EVENT_BIND, while the similarly named
         * EVENT_CHECK_PROTOCOL_VERSION is 0x09; the two names carry different values and cannot
         * stand in for each other.
         */
        public static final int EVENT_CHECK_PROTO_VERSION = 0x01;
        public static final int EVENT_DO_DISCONNECT = 0x05;

        public static final int EVENT_WRITE_TOKEN = 0x07;

        /**
         * Zero is a real value in this group, so a zero-filled field compares equal to
         * EVENT_SEND_SWITCH_NONE.
         */
        public static final int EVENT_SEND_SWITCH_NONE = 0x00;
        public static final int EVENT_SEND_SWITCH_CAMERA = 0x01; //'APK->MCU','Open the camera application::event_id[1]',
        public static final int EVENT_SEND_SWITCH_MUSIC = 0x02; //'APK->MCU','Open the music application::event_id[1]',

        //BAND_PROTO_MODULE_RENAME
        public static final int EVENT_SEND_FIND_MY_WATCH_START = 0x06; //   'APK->MCU','find my watch start',
        public static final int EVENT_SEND_FIND_MY_WATCH_RESULT = 0x07; //'APK->MCU','find my watch result',
        public static final int EVENT_SEND_FIND_MY_WATCH_CANCEL = 0x08; //'APK->MCU','find my watch cancel',

        //BAND_PROTO_MODULE_APK_MCU
        public static final int EVENT_BAND_MEMDUMP_START    = 0x10;
        /**
         * The memdump events take three consecutive values, 0x10, 0x11 and 0x12.
         */
        public static final int EVENT_BAND_MEMDUMP_DATA     = 0x11;
        public static final int EVENT_BAND_MEMDUMP_END      = 0x12;

        /**
         * Three names in this block share 0x02 (app entry times, MCU version, speed-control
         * response), so the module the message came through decides which one applies.
         */
        public static final int EVENT_BAND_WATCH_APP_ENTRY_TIMES      = 0x2;
        public static final int EVENT_BAND_WATCH_CRASH_TIMES      = 0x3;
        public static final int EVENT_APK_MCU_CONNECTED     = 0x01;
        public static final int EVENT_APK_MCU_VERSION     = 0x02;
        public static final int EVENT_BLE_APK_SPEED_CONTROL_REQ = 0x01;
        public static final int EVENT_BLE_APK_SPEED_CONTROL_RSP = 0x02;

        /**
         * The version queries are spread over 0x70-0x76, with CSR at 0x73 placed after the
         * resource ones, plus EVENT_SETTINGS_HW_VERSION at 0x7a further down.
         */
        public static final int EVENT_SETTING_DAILY_GOAL_REMINDER = 0x8C;
        public static final int EVENT_SETTINGS_RENAME = 0x01;
        public static final int EVENT_SETTINGS_PERSON_INFO = 0x05;
        public static final int EVENT_SETTINGS_UBOOT_VERSION = 0x70;
        public static final int EVENT_SETTINGS_BOOTLOADER_VERSION = 0x71;
        public static final int EVENT_SETTINGS_MAINCODE_VERSION = 0x72;
        public static final int EVENT_SETTINGS_RESOURCE0_VERSION = 0x74;
        public static final int EVENT_SETTINGS_RESOURCE1_VERSION = 0x75;
        public static final int EVENT_SETTINGS_RESOURCE2_VERSION = 0x76;
        public static final int EVENT_SETTINGS_CSR_VERSION = 0x73;

        public static final int EVENT_SETTINGS_BATTERY = 0x08;
        public static final int EVENT_SETTINGS_FACTORY_RESET = 0x0B;

        /**
         * In this block EVENT_SYNC_DATA_TEST and EVENT_ACHIEVEMENT_TYPE are both 0x01, and
         * EVENT_SYNC_ALARM and EVENT_REQUEST_E_COMPASS_ALTIMETER_DATA are both 0x07.
         */
        public static final int EVENT_SYNC_DATA_TEST = 0x01;
        public static final int EVENT_REQUEST_SPORT_DATA = 0x05;
        public static final int EVENT_SYNC_SPORT_DATA = 0x02;

        public static final int EVENT_SYNC_REALTIME_SLEEP_DATA = 0x0a;
        public static final int EVENT_SYNC_REALTIME_WORKOUT_SPORT_DATA = 0x0b;
        public static final int EVENT_SYNC_ALARM = 0x07;
        public static final int EVENT_STOP_ALARM = 0x08;
        public static final int EVENT_START_ALARM = 0x09;
        /**
         * 0xFF is 255 as an int but -1 in a signed byte, so a byte read from a message must be
         * masked with 0xFF before it can equal this constant.
         */
        public static final int EVENT_SET_SLEEP_HABITS = 0xFF;
        public static final int EVENT_ACHIEVEMENT_TYPE = 0x01;
        public static final int EVENT_SET_SYNC = 0x03;
        public static final int EVENT_REQUEST_SLEEP_DATA = 0x04;
        public static final int EVENT_REQUEST_HEALTH_DATA = 0x06;
        public static final int EVENT_REQUEST_E_COMPASS_ALTIMETER_DATA = 0x07;
        /**
         * The reminder events take 0x80-0x82; the daily goal reminder, 0x8C, is declared apart at
         * the top of the settings block.
         */
        public static final int EVENT_SETTINGS_REMINDER_ALARM = 0x80;
        public static final int EVENT_SETTINGS_REMINDER_ANTI_LOSS = 0x81;
        public static final int EVENT_SETTINGS_REMINDER_SEDENTARY = 0x82;
        public static final int EVENT_SETTINGS_TARGET = 0x0A;
        public static final int EVENT_SETTINGS_TIME = 0x04;
        public static final int EVENT_SETTINGS_DEBUG = 0x9b;
        public static final int EVENT_SETTINGS_HW_VERSION = 0x7a;
        /**
         * Together with the second block below, the mini SW events use every value from 0x01 to
         * 0x0C exactly once, though they are not declared in order.
         */
        public static final int EVENT_MINI_SW_ECHO = 0x01;
        public static final int EVENT_MINI_SW_ROM = 0x02;
        public static final int EVENT_MINI_SW_SN = 0x07;
        public static final int EVENT_MINI_SW_TEST_ON_BAND_MANUAL = 0x03;
        public static final int EVENT_MINI_SW_TEST_ON_BAND_AUTO = 0x04;
        public static final int EVENT_MINI_SW_TEST_ON_PHONE = 0x05;

        public static final int EVENT_MINI_SW_READ_FLAG = 0x08;
        public static final int EVENT_MINI_SW_WRITE_FLAG = 0x06;
        public static final int EVENT_MINI_SW_A_SENSOR_DATA = 0x0A;
        public static final int EVENT_MINI_SW_G_SENSOR_DATA = 0x0B;
        public static final int EVENT_MINI_SW_TP0_RAW_DATA = 0x0C;
        public static final int EVENT_MINI_SW_WRITE_FAILURE_CODE = 0x09;

        /**
         * The sensor debug events fill 0x2-0x5; EVENT_TRANSMIT_DATA below takes 0x1.
         */
        public static final int EVENT_SENSOR_DEBUG_SWITCH = 0x2;
        public static final int EVENT_SENSOR_MPU6515_FREQUENCY = 0x3;
        public static final int EVENT_SENSOR_TWO_INT_DATA = 0x4;
        public static final int EVENT_SENSOR_TEST_DATA = 0x5;

        public static final int EVENT_TRANSMIT_DATA = 0x1;

        public static final int EVENT_ID_SYNC_REALTIME_ONSTAIR_DATA = 0x9;
        /**
         * The FS transfer events use 0x20 start, 0x21 request and 0x22 end, with the end event
         * declared first.
         */
        public static final int EVNET_BAND_FS_FS_END = 0x22;
        public static final int EVENT_BAND_FS_START = 0x20;
        public static final int EVENT_BAND_FS_REQUEST_DATA = 0x21;
    }
}
