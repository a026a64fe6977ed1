/*
 * Holds a set of sleep results for Gson: a list of SleepEntity records plus the user, device, time
 * window, paging, deletion, date, sleepType and watchType fields that come with it. The getters
 * and setters store and return values unchanged. The BaseEntity overrides key the entity by
 * device_id, name its default file after the class, and use one URL template for both single and
 * list access.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SleepInfoEntity extends BaseEntity {
    @SerializedName(value = "user_id")
    private String user_id;

    @SerializedName(value = "device_id")
    private String device_id;

    @SerializedName(value = "start_time")
    private long start_time;

    @SerializedName(value = "end_time")
    private long end_time;

    /**
     * There is no initializer, so getSleep returns null until setSleep is called or the JSON
     * carries a sleep key.
     */
    @SerializedName(value = "sleep")
    private List<SleepEntity> sleep;

    @SerializedName(value = "page_token")
    private String page_token;

    @SerializedName(value = "page_size")
    private int page_size;

    @SerializedName(value = "new_page_token")
    private String new_page_token;

    @SerializedName(value = "total")
    private int total;

    /**
     * delete_type and delete_check_times are stored exactly as received or set; no code in this
     * class reads or combines them.
     */
    @SerializedName(value = "delete_type")
    private int delete_type;

    @SerializedName(value = "delete_check_times")
    private List<Long> delete_check_times;

    /**
     * date is a separate long from start_time and end_time, and nothing here derives one from the
     * others or keeps them consistent.
     */
    @SerializedName(value = "date")
    private long date;

    @SerializedName(value = "sleepType")
    private int sleepType;

    @SerializedName(value = "watchType")
    private int watchType;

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

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public String getPage_token() {
        return page_token;
    }

    public void setPage_token(String page_token) {
        this.page_token = page_token;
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

    public String getNew_page_token() {
        return new_page_token;
    }

    public void setNew_page_token(String new_page_token) {
        this.new_page_token = new_page_token;
    }

    public List<SleepEntity> getSleep() {
        return sleep;
    }

    public void setSleep(List<SleepEntity> sleep) {
        this.sleep = sleep;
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

    public void setDelete_check_times(List<Long> delete_check_times) {
        this.delete_check_times = delete_check_times;
    }

    /**
     * The id is taken from device_id rather than user_id, so all results from one device resolve
     * to the same id, and it is null until device_id is set.
     */
    @Override
    public String getEntityId() {
        return device_id;
    }

    /**
     * Returns "SleepInfoEntity", the simple class name, so the default file name follows any
     * rename of the class.
     */
    @Override
    public String getEntityDefaultFileName() {
        return SleepInfoEntity.class.getSimpleName();
    }

    /**
     * Returns the same template as GetListTURL, so changing one without the other makes single and
     * list requests use different paths.
     */
    @Override
    public String GetTURL() {
        return "http://api.example:80/v1.0/sleep/{$1}";
    }

    @Override
    public String GetListTURL() {
        return "http://api.example:80/v1.0/sleep/{$1}";
    }
}
