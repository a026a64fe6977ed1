/*
 * Carries raw readings for the UI together with fields for a time range, a paged query and a
 * delete request. The class only stores values through getters and setters and prints them in
 * toString; it computes nothing. The two list fields are never created on demand, so their getters
 * return null until a setter has run, and the setters keep the caller's list itself.
 */
package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.tmp.OriginalDataEntity;

import java.util.List;

/**
 * 原始数据的UiEntity
 */
public class OriginalDataInfo extends BaseUiEntity {
    /**
     * Values for one reading: who and which device it came from, when, and its step count,
     * followed by flags describing what kind of data it is and whether sport and sleep results
     * were already derived from it.
     */
    private String user_id;
    private String device_id;
    private long timestamp;
    private int steps;
    private int dateType;

    private int sleepFlag;
    private int watchType;
    /**
     * The accessors for this field are isSportData and setSportData, so bean-style tools see a
     * property named "sportData". toString, however, labels it isSportData.
     */
    private boolean isSportData;
    private boolean hasCalculatedSport;
    private boolean hasCalculatedSleep;

    /**
     * Bounds of a queried range, stored as given; nothing here checks that start_time comes before
     * end_time.
     */
    private long start_time;
    private long end_time;

    /**
     * Stays null until setOriginialDataList is called; the getter returns the stored list itself,
     * so edits through it change this object.
     */
    private List<OriginalDataEntity> originialDataList;

    private String page_token;// 上⼀页的标识
    private int page_size;// 取回数据的记录数
    private String new_page_token;// 下⼀页的标识
    private int page;// 取回某个page的数据
    private int total;// 记录总数

    /**
     * Fields for a delete request. They are stored and returned only, and delete_check_times is
     * kept by reference like the data list.
     */
    private int delete_type;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public int getSleepFlag() {
        return sleepFlag;
    }

    public void setSleepFlag(int sleepFlag) {
        this.sleepFlag = sleepFlag;
    }

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    /**
     * Returns the isSportData field; with the setter below, this pair forms the property named
     * "sportData".
     */
    public boolean isSportData() {
        return isSportData;
    }

    public void setSportData(boolean sportData) {
        isSportData = sportData;
    }

    public boolean isHasCalculatedSport() {
        return hasCalculatedSport;
    }

    public void setHasCalculatedSport(boolean hasCalculatedSport) {
        this.hasCalculatedSport = hasCalculatedSport;
    }

    public boolean isHasCalculatedSleep() {
        return hasCalculatedSleep;
    }

    public void setHasCalculatedSleep(boolean hasCalculatedSleep) {
        this.hasCalculatedSleep = hasCalculatedSleep;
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

    /**
     * May return null, since nothing creates the list here; callers must check before looping over
     * it.
     */
    public List<OriginalDataEntity> getOriginialDataList() {
        return originialDataList;
    }

    public void setOriginialDataList(List<OriginalDataEntity> originialDataList) {
        this.originialDataList = originialDataList;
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

    public void setDelete_check_times(List<Long> delete_check_times) {
        this.delete_check_times = delete_check_times;
    }

    /**
     * Prints each field by name, including the full data list through its own toString, which
     * prints "null" when the list was never set. With a large list the result can get long.
     */
    @Override
    public String toString() {
        return "OriginalDataInfo{" +
                "user_id='" + user_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", timestamp=" + timestamp +
                ", steps=" + steps +
                ", dateType=" + dateType +
                ", sleepFlag=" + sleepFlag +
                ", watchType=" + watchType +
                ", isSportData=" + isSportData +
                ", hasCalculatedSport=" + hasCalculatedSport +
                ", hasCalculatedSleep=" + hasCalculatedSleep +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", originialDataList=" + originialDataList +
                ", page_token='" + page_token + '\'' +
                ", page_size=" + page_size +
                ", new_page_token='" + new_page_token + '\'' +
                ", page=" + page +
                ", total=" + total +
                ", delete_type=" + delete_type +
                ", delete_check_times=" + delete_check_times +
                '}';
    }
}
