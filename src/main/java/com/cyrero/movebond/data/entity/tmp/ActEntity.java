/*
 * Holds one activity record as Gson reads it from JSON or writes it back. Each field carries a
 * SerializedName key, so the JSON shape is fixed by the annotations rather than by the Java names.
 * Plain getters and setters expose the values to the rest of the data layer. Keys missing from the
 * input leave numeric fields at 0 and string fields at null, and toString renders every field for
 * logging.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so Gson and callers both use the implicit no-argument one and fill
 * the fields afterwards.
 */
public class ActEntity {
    @SerializedName("user_id")
    private String user_id;
    @SerializedName("device_id")
    private String device_id;
    /**
     * The wire key is the camel-case "dateHour", unlike the snake_case keys around it; Gson
     * matches the annotation, not the field name, so the annotation must change with the payload.
     */
    @SerializedName("dateHour")
    private long dateHour;
    @SerializedName("action_type")
    private String action_type;
    @SerializedName("start_time")
    private long start_time;
    @SerializedName("end_time")
    private long end_time;
    @SerializedName("id")
    private String id;
    @SerializedName("total_calories")
    private int total_calories;
    @SerializedName("total_steps")
    private int total_steps;
    /**
     * Distance is the only fractional total, so a value such as 12.5 is kept here, while the int
     * totals reject a decimal value like that during parsing.
     */
    @SerializedName("total_distance")
    private float total_distance;
    @SerializedName("total_duration")
    private int total_duration;
    @SerializedName("watchType")
    private int watchType;
    @SerializedName("goal")
    private int goal;
    @SerializedName("sportType")
    private int sportType;

    /**
     * The Java fields carry an x prefix (xinfo_1 to xinfo_4) while the JSON keys are info_1 to
     * info_4; the getters and setters follow the Java names, so code and payload spell the same
     * value differently.
     */
    @SerializedName("info_1")
    private long xinfo_1;
    @SerializedName("info_2")
    private long xinfo_2;
    /**
     * The last two extra slots are strings, so a JSON number arriving here is kept as its text,
     * while the first two slots are longs.
     */
    @SerializedName("info_3")
    private String xinfo_3;
    @SerializedName("info_4")
    private String xinfo_4;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public long getDateHour() {
        return dateHour;
    }

    public void setDateHour(long dateHour) {
        this.dateHour = dateHour;
    }

    public String getAction_type() {
        return action_type;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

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

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are printed bare; a null string
        // still appears inside the quotes, for example user_id='null'.
        return "ActEntity{" +
                "user_id='" + user_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", dateHour=" + dateHour +
                ", action_type='" + action_type + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", id='" + id + '\'' +
                ", total_calories=" + total_calories +
                ", total_steps=" + total_steps +
                ", total_distance=" + total_distance +
                ", total_duration=" + total_duration +
                ", watchType=" + watchType +
                ", goal=" + goal +
                ", sportType=" + sportType +
                ", xinfo_1=" + xinfo_1 +
                ", xinfo_2=" + xinfo_2 +
                ", xinfo_3='" + xinfo_3 + '\'' +
                ", xinfo_4='" + xinfo_4 + '\'' +
                '}';
    }
}
