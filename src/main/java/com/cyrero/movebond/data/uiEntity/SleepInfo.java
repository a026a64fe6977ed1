/*
 * Mutable data holder extending BaseUiEntity that groups sleep-related values: identifying fields
 * (user, device, watch type), a time window and date as longs, paging values, a list of
 * SleepEntity records and deletion settings. Every field is private and reached only through its
 * plain getter and setter, and toString renders all fields for logging.
 */
package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.tmp.SleepEntity;

import java.util.List;

public class SleepInfo extends BaseUiEntity {
    private String user_id;
    private String device_id;
    private long start_time;
    private long end_time;
    private int sleepType;
    private long date;
    private int watchType;

    /**
     * Paging values: page_token and page_size describe a requested page, while total and
     * new_page_token hold what a paged result reports. No method in this class copies
     * new_page_token into page_token, so moving to the next page is left to the caller.
     */
    private String page_token;
    private int page_size;
    private int total;
    private String new_page_token;

    /**
     * Stays null until setSleep is called; the getter hands back the same list object that was
     * set, so changes made to it are visible through this instance.
     */
    private List<SleepEntity> sleep;
    private int delete_type;
    /**
     * Boxed Long list, null until set; delete_type and this list are stored side by side with no
     * check between them.
     */
    private List<Long> delete_check_times;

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

    @Override
    public String toString() {
        // String fields are wrapped in single quotes while numbers and lists are printed raw, so a
        // null string shows as user_id='null' and a null list as plain null.
        return "SleepInfo{" +
                "user_id='" + user_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", sleepType=" + sleepType +
                ", date=" + date +
                ", watchType=" + watchType +
                ", page_token='" + page_token + '\'' +
                ", page_size=" + page_size +
                ", total=" + total +
                ", new_page_token='" + new_page_token + '\'' +
                ", sleep=" + sleep +
                ", delete_type=" + delete_type +
                ", delete_check_times=" + delete_check_times +
                '}';
    }
}
