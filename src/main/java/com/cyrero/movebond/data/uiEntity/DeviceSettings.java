/*
 * Holds one device's settings for the UI as plain fields with getters and setters. It also has
 * index-based helpers that read and edit entries of the mute_time list in place. Those helpers
 * share the mute_time field with getMute_time and setMute_time. getMute_time creates an empty list
 * when none is stored, while the index helpers work on whatever list is stored and return false,
 * -1 or do nothing when the index falls outside 0..size-1. The plain setters store any value they
 * are given without checking it, and toString reads the fields directly rather than through the
 * getters.
 */
package com.cyrero.movebond.data.uiEntity;

import android.util.Log;

import com.cyrero.movebond.data.entity.tmp.MuteTimeListItem;
import com.cyrero.movebond.data.entity.tmp.PeriodsTimeEntity;
import com.cyrero.movebond.data.entity.tmp.Sms_List;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 记录设备设置
 */
public class DeviceSettings extends BaseUiEntity {
    /**
     * Constant callers can compare with getMuteTimeArraySize; the class itself checks nothing
     * against it, and getMute_time hands out the live list, so code that adds entries must keep to
     * it.
     */
    public static final int MAX_MUTE_TIME_COUNT = 4;
    private static final String TAG = "DeviceSettings";
    /**
     * The three location-mode strings below are the values this class names for loc_mode, but
     * setLoc_mode stores any string, so a reader of getLoc_mode cannot assume one of these three.
     */
    public static final String SAVE_POWER_MODE = "savepower";
    public static final String NORMAL_MODE = "normal";
    public static final String ACCURATE_MODE = "accurate";

    private String device_id;
    private String telephone;
    private int period;
    /**
     * Unlike loc_mode, this has no default and stays null until setMode is called.
     */
    private String mode;
    private String ring;
    private int timezone;
    private String emergency;
    private boolean mute;
    private boolean autoCheckVersion;
    private long sleepStartTime;
    private long sleepEndTime;
    /**
     * Starts as NORMAL_MODE, so a fresh instance reports "normal" before anything is set;
     * setLoc_mode(null) would replace it with null.
     */
    private String loc_mode = NORMAL_MODE;

    private boolean sleep;
    private boolean online;

    private int batteryPower; //设备电量
    private boolean hours_day;

    /**
     * Starts null and stays null until setMute_time or getMute_time runs. getMuteTimeArraySize
     * reports that state as -1, and the index helpers read its size, so they expect a list to be
     * in place first.
     */
    private List<MuteTimeListItem> mute_time;
    /**
     * Starts null; getSms_list swaps in an empty list on first read, so readers going through the
     * getter never see null.
     */
    private List<Sms_List> sms_list;
    private boolean vibrate;

    private String language;
    private int screen_timeout;
    private boolean anti_loss;
    private int anti_loss_length;
    private boolean inactivity;
    /**
     * Neither this array nor not_disturb_time is created on demand. Their getters return null
     * until set and otherwise return the stored array itself, so changing its elements changes
     * this object.
     */
    private PeriodsTimeEntity[] inactivity_time;
    private boolean not_disturb;
    private boolean incomingCall;
    private boolean nfc;
    private boolean calender;
    private boolean musicControl;
    private boolean cameraControl;
    private boolean videoControl;
    private boolean notification;
    private boolean syncData;
    private boolean syncDataWifiOnly;

    private int temperatureUnit;
    private boolean flipToMute;
    private boolean flipToMuteCalls;
    private boolean flipToMuteCalender;
    private boolean dailyGoalReminder;
    private boolean comunicationNotifyOnWatch;
    private boolean comunicationIncomingCalls;
    private boolean comunicationMsessages;
    private boolean comunicationNotifyFromVIPS;
    private boolean climbing;
    private boolean watchScreenWakeUp;
    private boolean alarm;
    private int inactivity_frequency;
    private PeriodsTimeEntity[] not_disturb_time;


    public int getInactivity_frequency() {
        return inactivity_frequency;
    }

    public void setInactivity_frequency(int inactivity_frequency) {
        this.inactivity_frequency = inactivity_frequency;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public boolean isWatchScreenWakeUp() {
        return watchScreenWakeUp;
    }

    public void setWatchScreenWakeUp(boolean watchScreenWakeUp) {
        this.watchScreenWakeUp = watchScreenWakeUp;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public boolean isIncomingCall() {
        return incomingCall;
    }

    public void setIncomingCall(boolean incomingCall) {
        this.incomingCall = incomingCall;
    }

    public boolean isNfc() {
        return nfc;
    }

    public void setNfc(boolean nfc) {
        this.nfc = nfc;
    }

    public boolean isCalender() {
        return calender;
    }

    public void setCalender(boolean calender) {
        this.calender = calender;
    }

    public boolean isMusicControl() {
        return musicControl;
    }

    public void setMusicControl(boolean musicControl) {
        this.musicControl = musicControl;
    }

    public boolean isCameraControl() {
        return cameraControl;
    }

    public void setCameraControl(boolean cameraControl) {
        this.cameraControl = cameraControl;
    }

    public boolean isVideoControl() {
        return videoControl;
    }

    public void setVideoControl(boolean videoControl) {
        this.videoControl = videoControl;
    }

    public boolean isSyncData() {
        return syncData;
    }

    public void setSyncData(boolean syncData) {
        this.syncData = syncData;
    }

    public boolean isSyncDataWifiOnly() {
        return syncDataWifiOnly;
    }

    public void setSyncDataWifiOnly(boolean syncDataWifiOnly) {
        this.syncDataWifiOnly = syncDataWifiOnly;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public boolean isFlipToMute() {
        return flipToMute;
    }

    public void setFlipToMute(boolean flipToMute) {
        this.flipToMute = flipToMute;
    }

    public boolean isFlipToMuteCalls() {
        return flipToMuteCalls;
    }

    public void setFlipToMuteCalls(boolean flipToMuteCalls) {
        this.flipToMuteCalls = flipToMuteCalls;
    }

    public boolean isFlipToMuteCalender() {
        return flipToMuteCalender;
    }

    public void setFlipToMuteCalender(boolean flipToMuteCalender) {
        this.flipToMuteCalender = flipToMuteCalender;
    }

    public boolean isDailyGoalReminder() {
        return dailyGoalReminder;
    }

    public void setDailyGoalReminder(boolean dailyGoalReminder) {
        this.dailyGoalReminder = dailyGoalReminder;
    }

    public boolean isComunicationNotifyOnWatch() {
        return comunicationNotifyOnWatch;
    }

    public void setComunicationNotifyOnWatch(boolean comunicationNotifyOnWatch) {
        this.comunicationNotifyOnWatch = comunicationNotifyOnWatch;
    }

    public boolean isComunicationIncomingCalls() {
        return comunicationIncomingCalls;
    }

    public void setComunicationIncomingCalls(boolean comunicationIncomingCalls) {
        this.comunicationIncomingCalls = comunicationIncomingCalls;
    }

    public boolean isComunicationMsessages() {
        return comunicationMsessages;
    }

    public void setComunicationMsessages(boolean comunicationMsessages) {
        this.comunicationMsessages = comunicationMsessages;
    }

    public boolean isComunicationNotifyFromVIPS() {
        return comunicationNotifyFromVIPS;
    }

    public void setComunicationNotifyFromVIPS(boolean comunicationNotifyFromVIPS) {
        this.comunicationNotifyFromVIPS = comunicationNotifyFromVIPS;
    }

    public boolean isClimbing() {
        return climbing;
    }

    public void setClimbing(boolean climbing) {
        this.climbing = climbing;
    }

    public PeriodsTimeEntity[] getNot_disturb_time() {
        return not_disturb_time;
    }

    public void setNot_disturb_time(PeriodsTimeEntity[] not_disturb_time) {
        this.not_disturb_time = not_disturb_time;
    }

    public boolean isNot_disturb() {
        return not_disturb;
    }

    public void setNot_disturb(boolean not_disturb) {
        this.not_disturb = not_disturb;
    }

    public PeriodsTimeEntity[] getInactivity_time() {
        return inactivity_time;
    }

    public void setInactivity_time(PeriodsTimeEntity[] inactivity_time) {
        this.inactivity_time = inactivity_time;
    }

    public boolean isInactivity() {
        return inactivity;
    }

    public void setInactivity(boolean inactivity) {
        this.inactivity = inactivity;
    }

    public int getAnti_loss_length() {
        return anti_loss_length;
    }

    public void setAnti_loss_length(int anti_loss_length) {
        this.anti_loss_length = anti_loss_length;
    }

    public boolean isAnti_loss() {
        return anti_loss;
    }

    public void setAnti_loss(boolean anti_loss) {
        this.anti_loss = anti_loss;
    }

    public int getScreen_timeout() {
        return screen_timeout;
    }

    public void setScreen_timeout(int screen_timeout) {
        this.screen_timeout = screen_timeout;
    }

    public boolean isSleep() {
        return sleep;
    }

    public void setSleep(boolean sleep) {
        this.sleep = sleep;
    }


    /**
     * Returns "normal" on a fresh instance because of the field default, not because of any check
     * here.
     */
    public String getLoc_mode() {
        return loc_mode;
    }

    public void setLoc_mode(String loc_mode) {
        this.loc_mode = loc_mode;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }


    public int getBatteryPower() {
        return batteryPower;
    }

    public void setBatteryPower(int batteryPower) {
        this.batteryPower = batteryPower;
    }

    public long getSleepStartTime() {
        return sleepStartTime;
    }

    public void setSleepStartTime(long sleepStartTime) {
        this.sleepStartTime = sleepStartTime;
    }

    public long getSleepEndTime() {
        return sleepEndTime;
    }

    public void setSleepEndTime(long sleepEndTime) {
        this.sleepEndTime = sleepEndTime;
    }

    public boolean isHours_day() {
        return hours_day;
    }

    public void setHours_day(boolean hours_day) {
        this.hours_day = hours_day;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * Returns -1 when no list is stored and the real size otherwise. This lets callers tell "never
     * loaded" apart from "loaded but empty" (0). Once getMute_time has run, a null field has
     * become an empty list, and this returns 0 instead of -1.
     */
    public int getMuteTimeArraySize() {
        if (mute_time == null) {
            return -1;
        } else {
            return mute_time.size();
        }
    }


    /**
     * Removes the entry at the given position and returns true. It returns false and leaves the
     * list alone for an index outside 0..size-1; for example, with two entries, index 2 or -1
     * gives false.
     */
    public boolean deleteMuteTime(int index) {

        boolean ret = false;
        // Reading size() here requires mute_time to be non-null, so a list must have been set or
        // created through getMute_time before this is called.
        if (index < mute_time.size() && index >= 0) {
            // Because index is a primitive int, this calls List.remove by position, not by object.
            // Later entries shift down by one, so any index a caller held for them now points one
            // place further on.
            mute_time.remove(index);
            ret = true;
        }
        return ret;
    }


    /**
     * set the given mute data enable or not
     *
     * @param index the index of mute list
     * @param isOn  true: enable      false: disable
     */
    public void setMuteTimeStatus(int index, boolean isOn) {
        // Unlike the start and end setters below, an out-of-range index here is logged at error
        // level rather than ignored silently; in both cases the list is left unchanged.
        if (index >= 0 && (index < mute_time.size())) {
            // The item is the object stored in the list, so setEnable changes the entry in place
            // and nothing has to be written back.
            MuteTimeListItem item = mute_time.get(index);
            item.setEnable(isOn);
        } else {
            Log.e(TAG, "error, invalid index " + index);
        }

    }

    /**
     * Sets the start on the stored item in place. An index outside 0..size-1 is ignored without
     * logging, so a caller gets no sign that nothing changed.
     */
    public void setMuteStartTime(int index, long startTime) {
        if (index < mute_time.size() && index >= 0) {
            MuteTimeListItem item = mute_time.get(index);
            item.setStart(startTime);
        }
    }


    /**
     * Same rule as setMuteStartTime: the end is set on the stored item, and an out-of-range index
     * is dropped silently.
     */
    public void setMuteEndTime(int index, long endTime) {

        if (index < mute_time.size() && index >= 0) {
            MuteTimeListItem item = mute_time.get(index);
            item.setEnd(endTime);
        }

    }

    /**
     * Returns false for an index outside 0..size-1, which a caller cannot tell apart from a
     * disabled entry. For example, with two entries, index 5 returns false.
     */
    public boolean getMuteTimeStatus(int index) {
        boolean ret = false;
        if (index < mute_time.size() && index >= 0) {
            MuteTimeListItem item = mute_time.get(index);
            ret = item.getEnable();
        }
        return ret;
    }

    /**
     * Returns -1 boxed in a Long when the index is outside 0..size-1. With three entries, index 3
     * or -1 gives -1, so callers compare against -1 to spot a bad index.
     */
    public Long getMuteStartTime(int index) {

        if (index < mute_time.size() && index >= 0) {
            MuteTimeListItem item = mute_time.get(index);
            return item.getStart();
        } else {
            return new Long(-1);
        }

    }

    /**
     * Mirrors getMuteStartTime: it returns the stored item's end, or -1 in a Long for an index
     * outside the list.
     */
    public Long getMuteEndTime(int index) {
        if (index < mute_time.size() && index >= 0) {
            MuteTimeListItem item = mute_time.get(index);
            return item.getEnd();
        } else {
            return new Long(-1);
        }

    }


    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLanguage() {
        return "en";
    }

    public void setLanguage(String language) {
    }


    /**
     * Builds a new array on each call and wraps it with Arrays.asList. Callers get a fixed-size
     * list: set works, but add or remove throws UnsupportedOperationException, and no call sees
     * another caller's edits.
     */
    public List<String> getSupportLanguage() {
        String[] SUPPORT_LANGUAGES = {"fr", "en", "zh-TW", "zh-CN", "zh-HK", "zh-SG"};
        return Arrays.asList(SUPPORT_LANGUAGES);
    }

    public String getRing() {
        return ring;
    }

    public void setRing(String ring) {
        this.ring = ring;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public String getEmergency() {
        return emergency;
    }

    public void setEmergency(String emergency) {
        this.emergency = emergency;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isAutoCheckVersion() {
        return autoCheckVersion;
    }

    public void setAutoCheckVersion(boolean autoCheckVersion) {
        this.autoCheckVersion = autoCheckVersion;
    }

    /**
     * Creates and stores an empty list when none is set and returns the stored list itself. Adding
     * entries through it changes this object, and after the first call getMuteTimeArraySize
     * returns 0 rather than -1.
     */
    public List<MuteTimeListItem> getMute_time() {
        if (mute_time == null) {
            mute_time = new ArrayList<>();
        }
        return mute_time;
    }

    /**
     * Stores the caller's list by reference, so later edits on either side are shared. Passing
     * null puts the field back into the state where getMute_time creates a fresh list.
     */
    public void setMute_time(List<MuteTimeListItem> mute_time) {
        this.mute_time = mute_time;
    }

    /**
     * Same on-demand creation as getMute_time; the returned list is the stored one, so adding to
     * it changes this object.
     */
    public List<Sms_List> getSms_list() {
        if (sms_list == null) {
            sms_list = new ArrayList<>();
        }
        return sms_list;
    }

    public void setSms_list(List<Sms_List> sms_list) {
        this.sms_list = sms_list;
    }


    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * The two PeriodsTimeEntity arrays go through Arrays.toString because an array's own toString
     * gives only its type and hash; a null array prints as "null". The lists print through their
     * own toString.
     */
    @Override
    public String toString() {
        return "DeviceSettings{" +
                "device_id='" + device_id + '\'' +
                ", telephone='" + telephone + '\'' +
                ", period=" + period +
                ", mode='" + mode + '\'' +
                ", ring='" + ring + '\'' +
                ", timezone=" + timezone +
                ", emergency='" + emergency + '\'' +
                ", mute=" + mute +
                ", autoCheckVersion=" + autoCheckVersion +
                ", sleepStartTime=" + sleepStartTime +
                ", sleepEndTime=" + sleepEndTime +
                ", loc_mode='" + loc_mode + '\'' +
                ", sleep=" + sleep +
                ", online=" + online +
                ", batteryPower=" + batteryPower +
                ", hours_day=" + hours_day +
                ", mute_time=" + mute_time +
                ", sms_list=" + sms_list +
                ", vibrate=" + vibrate +
                ", language='" + language + '\'' +
                ", screen_timeout=" + screen_timeout +
                ", anti_loss=" + anti_loss +
                ", anti_loss_length=" + anti_loss_length +
                ", inactivity=" + inactivity +
                ", inactivity_time=" + Arrays.toString(inactivity_time) +
                ", not_disturb=" + not_disturb +
                ", incomingCall=" + incomingCall +
                ", nfc=" + nfc +
                ", calender=" + calender +
                ", musicControl=" + musicControl +
                ", cameraControl=" + cameraControl +
                ", videoControl=" + videoControl +
                ", notification=" + notification +
                ", syncData=" + syncData +
                ", syncDataWifiOnly=" + syncDataWifiOnly +
                ", temperatureUnit=" + temperatureUnit +
                ", flipToMute=" + flipToMute +
                ", flipToMuteCalls=" + flipToMuteCalls +
                ", flipToMuteCalender=" + flipToMuteCalender +
                ", dailyGoalReminder=" + dailyGoalReminder +
                ", comunicationNotifyOnWatch=" + comunicationNotifyOnWatch +
                ", comunicationIncomingCalls=" + comunicationIncomingCalls +
                ", comunicationMsessages=" + comunicationMsessages +
                ", comunicationNotifyFromVIPS=" + comunicationNotifyFromVIPS +
                ", climbing=" + climbing +
                ", watchScreenWakeUp=" + watchScreenWakeUp +
                ", alarm=" + alarm +
                ", inactivity_frequency=" + inactivity_frequency +
                ", not_disturb_time=" + Arrays.toString(not_disturb_time) +
                '}';
    }
}
