/*
 * Stores a flat bag of values read and written through paired getters and setters: user and device
 * ids, an hour value and a start/end time pair, summed calories, steps, distance and duration,
 * several int codes, four xinfo slots, paging values, a list of ActEntity records and deletion
 * values. No method computes, checks or links one field to another, so any consistency among them
 * is up to the callers. toString renders every field in declaration order.
 */
package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.tmp.ActEntity;

import java.util.List;

/**
 * No constructor is declared, so a new instance starts with null strings and lists, zero for each
 * int and long, and 0.0f distance until setters are called.
 */
public class ActInfo extends BaseUiEntity{


    public String getUser_id() {
        return user_id;
    }

    /**
     * Like every setter here, this stores the argument as given, so null and empty strings are
     * accepted.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * dateHour is kept apart from start_time and end_time, and no method here derives one from the
     * others.
     */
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

    /**
     * The setters do not compare start_time with end_time, so a range whose end precedes its start
     * is stored as is.
     */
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

    /**
     * Distance is a float while the other totals are ints, so it keeps fractions but loses
     * exactness beyond about seven significant digits.
     */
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

    /**
     * watchType, goal and sportType are bare ints with no range check here.
     */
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

    /**
     * The four xinfo slots, two long and two String, are only stored and returned, and nothing in
     * this class reads them.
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

    public String getPage_token() {
        return page_token;
    }

    /**
     * page_token and new_page_token are separate fields, and no code here copies one into the
     * other.
     */
    public void setPage_token(String page_token) {
        this.page_token = page_token;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    /**
     * Returns the stored list reference itself, not a copy, so edits through it change this
     * object; it is null if never set.
     */
    public List<ActEntity> getActivity() {
        return activity;
    }

    public void setActivity(List<ActEntity> activity) {
        this.activity = activity;
    }

    public String getNew_page_token() {
        return new_page_token;
    }

    public void setNew_page_token(String new_page_token) {
        this.new_page_token = new_page_token;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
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
     * The list is kept by reference and, since it holds boxed Long values, may contain null
     * elements.
     */
    public void setDelete_check_times(List<Long> delete_check_times) {
        this.delete_check_times = delete_check_times;
    }

    /**
     * Fields are declared after the accessors, which Java allows because methods can use fields
     * regardless of their position.
     */
    private String user_id  ;
    private String device_id;
    private long dateHour;
    private String action_type;
    private long start_time;
    private long end_time;
    private String id;
    private int total_calories;
    private int total_steps;
    private float total_distance;
    private int total_duration;
    private long updated_timestamp;
    private int watchType;
    private int goal;
    private int sportType;
    private long xinfo_1;
    private long xinfo_2;
    private String xinfo_3;
    private String xinfo_4;
    private String page_token;
    private int page_size;
    private List<ActEntity> activity;
    private String new_page_token;
    private int page;
    private int total;
    private int delete_type;
    private List<Long> delete_check_times;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null one prints as 'null'; the two
        // lists print through their own toString, and a null list prints as null.
        return "ActInfo{" +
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
                ", updated_timestamp=" + updated_timestamp +
                ", watchType=" + watchType +
                ", goal=" + goal +
                ", sportType=" + sportType +
                ", xinfo_1=" + xinfo_1 +
                ", xinfo_2=" + xinfo_2 +
                ", xinfo_3='" + xinfo_3 + '\'' +
                ", xinfo_4='" + xinfo_4 + '\'' +
                ", page_token='" + page_token + '\'' +
                ", page_size=" + page_size +
                ", activity=" + activity +
                ", new_page_token='" + new_page_token + '\'' +
                ", page=" + page +
                ", total=" + total +
                ", delete_type=" + delete_type +
                ", delete_check_times=" + delete_check_times +
                '}';
    }
}
