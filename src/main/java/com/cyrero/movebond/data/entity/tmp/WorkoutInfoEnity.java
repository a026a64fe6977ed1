/*
 * Holds one workout data record mapped by Gson, mixing camelCase JSON keys such as dataType and
 * saveTime with snake_case ones such as created_timestamp on the same object. The getters and
 * setters only read and write the fields; nothing is validated or derived. Missing keys leave the
 * numbers at 0, daylightSavingTime false and the strings null.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

public class WorkoutInfoEnity {
    /**
     * These two timestamps and credential_id keep snake_case keys while the rest are camelCase, so
     * any rename must match the exact JSON spelling.
     */
    @SerializedName("created_timestamp")
    private long created_timestamp;
    @SerializedName("credential_id")
    private String credential_id;
    @SerializedName("dataType")
    private int dataType;
    @SerializedName("daylightSavingTime")
    private boolean daylightSavingTime;
    @SerializedName("heartRate")
    private int heartRate;
    @SerializedName("id")
    private String id;
    @SerializedName("lapNum")
    private int lapNum;
    @SerializedName("saveTime")
    private long saveTime;
    /**
     * statusEnum arrives as a plain int; no mapping to an enum type happens in this class.
     */
    @SerializedName("statusEnum")
    private int statusEnum;
    @SerializedName("timezone")
    private int timezone;
    @SerializedName("updated_timestamp")
    private long updated_timestamp;
    /**
     * value is a long, so JSON numbers beyond int range are read without overflow.
     */
    @SerializedName("value")
    private long value;

    /**
     * These accessors sit above the fields they use; Java lets a method body refer to a field
     * declared later in the class.
     */
    public int getXinfo1() {
        return xinfo1;
    }

    public void setXinfo1(int xinfo1) {
        this.xinfo1 = xinfo1;
    }

    public int getXinfo2() {
        return xinfo2;
    }

    public void setXinfo2(int xinfo2) {
        this.xinfo2 = xinfo2;
    }

    public int getXinfo3() {
        return xinfo3;
    }

    public void setXinfo3(int xinfo3) {
        this.xinfo3 = xinfo3;
    }

    /**
     * Fields declared after the methods get the same Gson mapping, because declaration order has
     * no effect on which key fills which field.
     */
    @SerializedName("watchType")
    private int watchType;
    /**
     * JSON keys info1 to info3 fill xinfo1 to xinfo3 as ints, whereas the timeline record's info_
     * keys are longs and strings, so the two shapes are not interchangeable.
     */
    @SerializedName("info1")
    private int xinfo1;
    @SerializedName("info2")
    private int xinfo2;
    @SerializedName("info3")
    private int xinfo3;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public boolean isDaylightSavingTime() {
        return daylightSavingTime;
    }

    public void setDaylightSavingTime(boolean daylightSavingTime) {
        this.daylightSavingTime = daylightSavingTime;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getLapNum() {
        return lapNum;
    }

    public void setLapNum(int lapNum) {
        this.lapNum = lapNum;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public int getStatusEnum() {
        return statusEnum;
    }

    public void setStatusEnum(int statusEnum) {
        this.statusEnum = statusEnum;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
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

    public long getUpdated_timestamp() {
        return updated_timestamp;
    }

    public void setUpdated_timestamp(long updated_timestamp) {
        this.updated_timestamp = updated_timestamp;
    }

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

}
