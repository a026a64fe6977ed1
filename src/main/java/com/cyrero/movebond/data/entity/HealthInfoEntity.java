/*
 * Holds health records together with query parameters. One group of fields describes a single
 * entry (device, user, type, value, time and two info slots), another carries paging, a time
 * window and deletion criteria, and the "health" key holds a list of HeartMEntity items.
 * Everything maps to JSON through Gson keys, with plain accessors and no validation. The record is
 * identified by device_id rather than by its numeric id, and its single and list URL templates
 * point at different paths, each with a {$1} placeholder.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.HeartMEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HealthInfoEntity extends BaseEntity{
    @SerializedName("id")
    private long id;
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("type")
    private String type;
    /**
     * The JSON key is "user_id" while the field and its accessors say usr_id; the key, not the
     * field name, decides what Gson reads and writes.
     */
    @SerializedName("user_id")
    private String usr_id;
    /**
     * A float, so fractional values survive, unlike the int timezone in DeviceSettingsEntity.
     */
    @SerializedName("timezone")
    private float timezone;
    @SerializedName("daylight_saving_time")
    private boolean daylight_saving_time;
    @SerializedName("dirty")
    private boolean dirty;
    @SerializedName("data_type")
    private int data_type;
    @SerializedName("value")
    private int value;
    /**
     * Bound to the JSON key "time", not "check_time"; as a long it reads 0 when the key is absent.
     */
    @SerializedName("time")
    private long check_time;
    @SerializedName("info_1")
    private int info_1;
    @SerializedName("info_2")
    private int info_2;
    @SerializedName("page")
    private int page;
    @SerializedName("page_size")
    private int page_size;
    @SerializedName("total")
    private int total;
    /**
     * page_token and new_page_token are separate fields, and nothing here copies one into the
     * other.
     */
    @SerializedName("page_token")
    private String page_token;
    @SerializedName("new_page_token")
    private String new_page_token;
    @SerializedName("start_time")
    private long start_time;
    @SerializedName("end_time")
    private long end_time;
    @SerializedName("request_id")
    private String request_id;
    /**
     * Mapped from the "health" key; it stays null unless the JSON carries that key or
     * setHeartInfos is called, so iterating it unchecked throws NullPointerException.
     */
    @SerializedName("health")
    private List<HeartMEntity> heartInfos;
    /**
     * Boxed Long values, null until set; the delete_type beside it is a primitive int and reads 0
     * when absent.
     */
    @SerializedName("delete_check_times")
    private List<Long> delete_check_times;
    @SerializedName("delete_type")
    private int delete_type;

    public int getDelete_type() {
        return delete_type;
    }

    public void setDelete_type(int delete_type) {
        this.delete_type = delete_type;
    }

    public List<Long> getDelete_check_times() {
        return delete_check_times;
    }

    public void setDelete_check_times(List<Long> delete_check_times) {
        this.delete_check_times = delete_check_times;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getPage_token() {
        return page_token;
    }

    public void setPage_token(String page_token) {
        this.page_token = page_token;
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


    @Override
    public String getEntityId() {
        // Returns device_id, not the long id, so every entry from one device reports the same
        // entity id.
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return HealthInfoEntity.class.getSimpleName();
    }

    /**
     * This single-item template differs in path from GetListTURL; neither method fills its {$1}
     * placeholder.
     */
    @Override
    public String GetTURL() {
        return "http://www.watchcloud.example:80/v1.0/health/{$1}";
    }

    @Override
    public String GetListTURL() {
        return "http://www.watchcloud.example:80/v1.0/device/{$1}/heart";
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<HeartMEntity> getHeartInfos() {
        return heartInfos;
    }

    public void setHeartInfos(List<HeartMEntity> heartInfos) {
        this.heartInfos = heartInfos;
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

    public float getTimezone() {
        return timezone;
    }

    public void setTimezone(float timezone) {
        this.timezone = timezone;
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

    public String getNew_page_token() {
        return new_page_token;
    }

    public void setNew_page_token(String new_page_token) {
        this.new_page_token = new_page_token;
    }
}
