/*
 * Holds one measurement record mapped field by field from JSON through SerializedName keys, with
 * time values as longs, flags as booleans and codes as ints. The class only stores and exposes
 * these values, with no checks or conversions apart from one widening getter. Absent keys leave
 * numbers at 0, booleans false and strings null.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

public class HeartMEntity {
    @SerializedName("id")
    private String id;
    @SerializedName("start_time")
    private long start_time;
    @SerializedName("end_time")
    private long end_time;
    @SerializedName("data_type")
    private int data_type;
    @SerializedName("request_id")
    private String request_id;
    /**
     * dirty is part of the JSON mapping as well, so it is read from and written to payloads
     * alongside the measurement fields.
     */
    @SerializedName("dirty")
    private boolean dirty;
    /**
     * info_1 and info_2 are stored as ints, so a JSON number beyond the int range fails to parse
     * rather than being truncated.
     */
    @SerializedName("info_1")
    private int info_1;
    @SerializedName("info_2")
    private int info_2;
    /**
     * This flag is stored on its own; nothing in this class combines it with timezone or with any
     * of the time fields.
     */
    @SerializedName("daylight_saving_time")
    private boolean daylight_saving_time;
    @SerializedName("created_timestamp")
    private long created_timestamp;
    @SerializedName("credential_id")
    private String credential_id;
    @SerializedName("type")
    private String type;
    @SerializedName("check_time")
    private long check_time;
    @SerializedName("timezone")
    private int timezone;
    @SerializedName("value")
    private int value;
    @SerializedName("time")
    private long time;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getInfo_1() {
        return info_1;
    }

    public void setInfo_1(int info_1) {
        this.info_1 = info_1;
    }

    /**
     * Returns the int field widened to long. The setter still takes an int, so the value read back
     * always lies within the int range; for example, setting 5 returns 5L.
     */
    public long getInfo_2() {
        return info_2;
    }

    public void setInfo_2(int info_2) {
        this.info_2 = info_2;
    }

    public boolean isDaylight_saving_time() {
        return daylight_saving_time;
    }

    public void setDaylight_saving_time(boolean daylight_saving_time) {
        this.daylight_saving_time = daylight_saving_time;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCheck_time() {
        return check_time;
    }

    public void setCheck_time(long check_time) {
        this.check_time = check_time;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }


    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
