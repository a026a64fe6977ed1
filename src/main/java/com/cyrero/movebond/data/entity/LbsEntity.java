package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.net.WebAPI;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped location (lbs) of a device. start and end bound the history query
 * fs/{device_id}/locations?start=..&end=.. (LbsApiImpl).
 */
public class LbsEntity extends BaseEntity {

    @SerializedName("device_id")
    private String device_id;

    @SerializedName("start")
    private long start;

    @SerializedName("end")
    private long end;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * The location is cached per device (CloudLbsDataSource keys it by device_id alone).
     */
    @Override
    public String getEntityId() {
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return LbsEntity.class.getSimpleName();
    }

    /**
     * {$1} is the device id.
     */
    @Override
    public String GetTURL() {
        return WebAPI.API_URL_LBS;
    }

    @Override
    public String GetListTURL() {
        return WebAPI.API_URL_ALL_LBS;
    }
}
