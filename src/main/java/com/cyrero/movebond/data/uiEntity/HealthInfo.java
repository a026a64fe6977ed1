/*
 * Carries health readings for the UI, with fields for a single reading, for a paged query and for
 * a delete request. All of them are set and read through plain getters and setters that hold no
 * logic. Unlike DeviceSettings, no list field here is created on demand: getHeartInfos and
 * getDelete_check_times return null until set, and the setters keep the caller's list itself. No
 * toString is declared in this class.
 */
package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.tmp.HeartMEntity;

import java.util.List;

/**
 * This bean is use for ui
 */

public class HealthInfo extends BaseUiEntity {

    /**
     * The meaning of these three ints is not set by anything in this class; they default to 0 and
     * are only copied in and out.
     */
    private int data_type;
    private int info_1;
    private int info_2;
    private long id;
    private String usr_id;
    private String type;
    private long check_time;
    private long  end_time;
    private int value;
    /**
     * Held as a float, unlike the int timezone in DeviceSettings, so a fractional value set here
     * keeps its fraction.
     */
    private float timezone;
    private String device_id;
    private boolean daylight_saving_time;
    private boolean dirty;

    /**
     * Fields for a paged request and its reply. page_token is what the caller sends, and
     * new_page_token below holds the token returned for the next page.
     */
    private String request_id;
    private int page_size;
    private int page;
    private long start_time;
    private int total;
    private String page_token;


    private String new_page_token;
    /**
     * Fields for a delete request, holding a delete_type code and a list of check_time values;
     * both are only stored and returned here.
     */
    private int delete_type;
    private List<Long> delete_check_times;
    /**
     * Stays null until setHeartInfos is called, so callers that loop over getHeartInfos must check
     * for null first.
     */
    private List<HeartMEntity> heartInfos;

    /**
     * Returns the stored list itself, so edits to it are seen by every holder of this object.
     */
    public List<HeartMEntity> getHeartInfos() {
        return heartInfos;
    }

    public void setHeartInfos(List<HeartMEntity> heartInfos) {
        this.heartInfos = heartInfos;
    }

    public int getDelete_type() {
        return delete_type;
    }

    public void setDelete_type(int delete_type) {
        this.delete_type = delete_type;
    }

    public List<Long> getDelete_check_times() {
        return delete_check_times;
    }

    /**
     * Keeps the caller's list by reference rather than a copy, so later changes to that list show
     * up through the getter.
     */
    public void setDelete_check_times(List<Long> delete_check_times) {
        this.delete_check_times = delete_check_times;
    }

    public String getNew_page_token() {
        return new_page_token;
    }

    public void setNew_page_token(String new_page_token) {
        this.new_page_token = new_page_token;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public String getPage_token() {
        return page_token;
    }

    public void setPage_token(String page_token) {
        this.page_token = page_token;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns exactly what setTimezone stored; nothing here converts or range-checks it.
     */
    public float getTimezone() {
        return timezone;
    }

    public void setTimezone(float timezone) {
        this.timezone = timezone;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getCheck_time() {
        return check_time;
    }


    public void setCheck_time(long check_time) {
        this.check_time = check_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public boolean isDaylight_saving_time() {
        return daylight_saving_time;
    }

    public void setDaylight_saving_time(boolean daylight_saving_time) {
        this.daylight_saving_time = daylight_saving_time;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public int getInfo_1() {
        return info_1;
    }

    public void setInfo_1(int info_1) {
        this.info_1 = info_1;
    }

    public int getInfo_2() {
        return info_2;
    }

    public void setInfo_2(int info_2) {
        this.info_2 = info_2;
    }
}
