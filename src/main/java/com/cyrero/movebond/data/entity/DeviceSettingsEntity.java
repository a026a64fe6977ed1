/*
 * Carries one device's settings as a Gson-mapped record: each field is bound to a JSON key by its
 * @SerializedName, and plain getters and setters read and write the fields with no checks or
 * conversion. The overrides at the end tie the record to the BaseEntity contract: the device id
 * doubles as the entity id, the simple class name is the default file name, and a single URL
 * template with a {$1} placeholder is returned for both the single and the list request. No field
 * is derived from another, so a flag and its related values, such as inactivity and
 * inactivity_time, are set independently.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.MuteTimeListItem;
import com.cyrero.movebond.data.entity.tmp.PeriodsTimeEntity;
import com.cyrero.movebond.data.entity.tmp.Sms_List;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson fills these fields by their annotated keys; a key missing from the JSON leaves a boolean
 * false, an int 0 and a String, list or array null, so a missing flag reads the same as one sent
 * as false.
 */
public class DeviceSettingsEntity extends BaseEntity {

    /**
     * Gson matches these key strings exactly, so changing an annotation changes the JSON format,
     * while renaming only the Java field does not.
     */
    @SerializedName("sms_list")
    private List<Sms_List> sms_list;
    @SerializedName("mute_time")
    private List<MuteTimeListItem> mute_time;
    /**
     * Kept apart from the anti_loss flag; turning that flag off does not reset this value.
     */
    @SerializedName("anti_loss_length")
    private int anti_loss_length;
    @SerializedName("screen_timeout")
    private int screen_timeout;
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("language")
    private String language;
    @SerializedName("period")
    private String period;
    @SerializedName("mode")
    private String mode;
    /**
     * Whole numbers only, unlike the float timezone kept in HealthInfoEntity.
     */
    @SerializedName("timezone")
    private int timezone;
    @SerializedName("ring")
    private String ring;
    @SerializedName("emergency")
    private String emergency;
    @SerializedName("vibrate")
    private boolean vibrate;
    @SerializedName("anti_loss")
    private boolean anti_loss;
    /**
     * Held as an array rather than a List like sms_list and mute_time; the getter hands out this
     * same array object, so editing its elements changes this entity.
     */
    @SerializedName("inactivity_time")
    private PeriodsTimeEntity inactivity_time[];
    @SerializedName("inactivity")
    private boolean inactivity;
    /**
     * As with inactivity_time, the getter and setter pass the array reference itself, with no copy
     * made.
     */
    @SerializedName("not_disturb_time")
    private PeriodsTimeEntity not_disturb_time[];
    @SerializedName("not_disturb")
    private boolean not_disturb;
    @SerializedName("mute")
    private boolean mute;
    @SerializedName("climbing")
    private boolean climbing;
    @SerializedName("alarm")
    private boolean alarm;
    @SerializedName("watchScreenWakeUp")
    private boolean watchScreenWakeUp;
    @SerializedName("notification")
    private boolean notification;
    @SerializedName("incomingCall")
    private boolean incomingCall;
    @SerializedName("nfc")
    private boolean nfc;
    /**
     * The key is spelled "calender", as is "flipToMuteCalender", and Gson only binds JSON that
     * uses that exact spelling.
     */
    @SerializedName("calender")
    private boolean calender;
    @SerializedName("musicControl")
    private boolean musicControl;
    @SerializedName("cameraControl")
    private boolean cameraControl;
    @SerializedName("videoControl")
    private boolean videoControl;
    @SerializedName("syncData")
    private boolean syncData;
    @SerializedName("syncDataWifiOnly")
    private boolean syncDataWifiOnly;
    /**
     * An int code rather than an enum; any int is accepted and no range is checked here.
     */
    @SerializedName("temperatureUnit")
    private int temperatureUnit;
    @SerializedName("flipToMute")
    private boolean flipToMute;
    @SerializedName("flipToMuteCalls")
    private boolean flipToMuteCalls;
    @SerializedName("flipToMuteCalender")
    private boolean flipToMuteCalender;
    @SerializedName("dailyGoalReminder")
    private boolean dailyGoalReminder;
    /**
     * These four keys keep the spellings "comunication" and "Msessages", and Gson binds them only
     * under those exact strings.
     */
    @SerializedName("comunicationNotifyOnWatch")
    private boolean comunicationNotifyOnWatch;
    @SerializedName("comunicationIncomingCalls")
    private boolean comunicationIncomingCalls;
    @SerializedName("comunicationMsessages")
    private boolean comunicationMsessages;
    @SerializedName("comunicationNotifyFromVIPS")
    private boolean comunicationNotifyFromVIPS;
    /**
     * Read and written without regard to the inactivity flag or the inactivity_time periods.
     */
    @SerializedName("inactivity_frequency")
    private int inactivity_frequency;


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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getScreen_timeout() {
        return screen_timeout;
    }

    public void setScreen_timeout(int screen_timeout) {
        this.screen_timeout = screen_timeout;
    }

    public boolean isAnti_loss() {
        return anti_loss;
    }

    public void setAnti_loss(boolean anti_loss) {
        this.anti_loss = anti_loss;
    }

    public int getAnti_loss_length() {
        return anti_loss_length;
    }

    public void setAnti_loss_length(int anti_loss_length) {
        this.anti_loss_length = anti_loss_length;
    }

    public boolean isInactivity() {
        return inactivity;
    }

    public void setInactivity(boolean inactivity) {
        this.inactivity = inactivity;
    }

    /**
     * Returns the stored array itself, or null when none was set or received.
     */
    public PeriodsTimeEntity[] getInactivity_time() {
        return inactivity_time;
    }

    public void setInactivity_time(PeriodsTimeEntity[] inactivity_time) {
        this.inactivity_time = inactivity_time;
    }

    public boolean isNot_disturb() {
        return not_disturb;
    }

    public void setNot_disturb(boolean not_disturb) {
        this.not_disturb = not_disturb;
    }

    public PeriodsTimeEntity[] getNot_disturb_time() {
        return not_disturb_time;
    }

    public void setNot_disturb_time(PeriodsTimeEntity[] not_disturb_time) {
        this.not_disturb_time = not_disturb_time;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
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

    /**
     * Returns the stored list itself, null if none was set; adding to it changes this entity.
     */
    public List<MuteTimeListItem> getMute_time() {
        return mute_time;
    }

    public void setMute_time(List<MuteTimeListItem> mute_time) {
        this.mute_time = mute_time;
    }

    /**
     * Like mute_time, this is the stored list reference, null until set or deserialized.
     */
    public List<Sms_List> getSms_list() {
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
     * Identifies the record by device_id, so the id is null until a device id is set or
     * deserialized.
     */
    @Override
    public String getEntityId() {
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        // Yields "DeviceSettingsEntity"; renaming the class changes the returned name.
        return DeviceSettingsEntity.class.getSimpleName();
    }

    /**
     * Returns the same template as GetListTURL; the {$1} placeholder is not filled in anywhere in
     * this class.
     */
    @Override
    public String GetTURL() {
        return "http://www.watchcloud.example:80/v1.0/device/{$1}/settings";
    }

    @Override
    public String GetListTURL() {
        return "http://www.watchcloud.example:80/v1.0/device/{$1}/settings";
    }
}
