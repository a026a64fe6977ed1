/*
 * Holds one timeline record as read from or written to JSON with Gson. Each @SerializedName key
 * maps a snake_case JSON field onto the private field under it, and the getters and setters expose
 * those fields to the rest of the app. The class keeps no logic or shared state, so a value is
 * only what Gson or a caller last stored. Keys absent from the JSON leave the Java defaults in
 * place: 0 for the numbers, false for the boolean and null for the strings.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills instances through the implicit no-argument constructor, so every field starts at its
 * Java default until a JSON key or a setter sets it.
 */
public class TimeLineInfoEntity {

    /**
     * For most fields the JSON key matches the Java name, but the annotation pins the key, so
     * renaming the Java field would not change which JSON key it reads.
     */
    @SerializedName("action_type")
    private String action_type;
    @SerializedName("awake")
    private int awake;
    @SerializedName("created_timestamp")
    private long created_timestamp;
    @SerializedName("credential_id")
    private String credential_id;
    @SerializedName("daylight_saving_time")
    private boolean daylight_saving_time;
    @SerializedName("end_time")
    private long end_time;
    @SerializedName("fall_asleep")
    private int fall_asleep;
    @SerializedName("id")
    private String id;
    @SerializedName("restless")
    private int restless;
    @SerializedName("start_time")
    private long start_time;
    @SerializedName("timezone")
    private int timezone;
    @SerializedName("total_calories")
    private int total_calories;
    @SerializedName("total_distance")
    private float total_distance;
    @SerializedName("total_duration")
    private int total_duration;
    @SerializedName("total_steps")
    private int total_steps;
    @SerializedName("updated_timestamp")
    private long updated_timestamp;
    @SerializedName("value_max")
    private int value_max;
    @SerializedName("value_min")
    private int value_min;
    /**
     * Here the JSON key and the Java name differ: "info_1" fills xinfo_1, and serializing writes
     * it back out as info_1, not xinfo_1.
     */
    @SerializedName("info_1")
    private long xinfo_1;
    @SerializedName("info_2")
    private long xinfo_2;
    /**
     * info_3 and info_4 are strings while info_1 and info_2 are longs, so code must treat the four
     * info values by their own types.
     */
    @SerializedName("info_3")
    private String xinfo_3;
    @SerializedName("info_4")
    private String xinfo_4;

    public String getAction_type() {
        return action_type;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public int getAwake() {
        return awake;
    }

    public void setAwake(int awake) {
        this.awake = awake;
    }

    public long getCreated_timestamp() {
        return created_timestamp;
    }

    public void setCreated_timestamp(long created_timestamp) {
        this.created_timestamp = created_timestamp;
    }

    public String getCredential_id() {
        return credential_id;
    }

    public void setCredential_id(String credential_id) {
        this.credential_id = credential_id;
    }

    /**
     * The boolean getter uses the is prefix, so bean-style tools see the property as
     * daylight_saving_time.
     */
    public boolean isDaylight_saving_time() {
        return daylight_saving_time;
    }

    public void setDaylight_saving_time(boolean daylight_saving_time) {
        this.daylight_saving_time = daylight_saving_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getFall_asleep() {
        return fall_asleep;
    }

    public void setFall_asleep(int fall_asleep) {
        this.fall_asleep = fall_asleep;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getRestless() {
        return restless;
    }

    public void setRestless(int restless) {
        this.restless = restless;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }


    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public int getTotal_calories() {
        return total_calories;
    }

    public void setTotal_calories(int total_calories) {
        this.total_calories = total_calories;
    }

    public int getTotal_steps() {
        return total_steps;
    }

    public void setTotal_steps(int total_steps) {
        this.total_steps = total_steps;
    }

    public float getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(float total_distance) {
        this.total_distance = total_distance;
    }

    public int getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(int total_duration) {
        this.total_duration = total_duration;
    }

    public long getUpdated_timestamp() {
        return updated_timestamp;
    }

    public void setUpdated_timestamp(long updated_timestamp) {
        this.updated_timestamp = updated_timestamp;
    }

    public int getValue_max() {
        return value_max;
    }

    public void setValue_max(int value_max) {
        this.value_max = value_max;
    }

    public int getValue_min() {
        return value_min;
    }

    public void setValue_min(int value_min) {
        this.value_min = value_min;
    }

    /**
     * Accessor names follow the Java field, not the JSON key, so code reading the info_1 value
     * calls getXinfo_1.
     */
    public long getXinfo_1() {
        return xinfo_1;
    }

    public void setXinfo_1(long xinfo_1) {
        this.xinfo_1 = xinfo_1;
    }

    public long getXinfo_2() {
        return xinfo_2;
    }

    public void setXinfo_2(long xinfo_2) {
        this.xinfo_2 = xinfo_2;
    }

    public String getXinfo_3() {
        return xinfo_3;
    }

    public void setXinfo_3(String xinfo_3) {
        this.xinfo_3 = xinfo_3;
    }

    public String getXinfo_4() {
        return xinfo_4;
    }

    public void setXinfo_4(String xinfo_4) {
        this.xinfo_4 = xinfo_4;
    }
}
