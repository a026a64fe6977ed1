/*
 * Holds one page of timeline results for Gson: a list of TimeLineInfoEntity items plus the device,
 * time window, paging and deletion fields. The getters and setters store and return values
 * unchanged. The BaseEntity overrides key the entity by device_id and name its default file after
 * the class. Unlike the other entities in this package, it returns a different template for list
 * access than for single access.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.TimeLineInfoEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeLineEntity extends BaseEntity {

    /**
     * The deletion fields are plain values; nothing here checks delete_check_times against
     * delete_type, and the list stays null until it is set.
     */
    @SerializedName(value = "delete_type")
    private int delete_type;

    @SerializedName(value = "delete_check_times")
    private List<Long> delete_check_times;

    @SerializedName(value = "device_id")
    private String device_id;

    @SerializedName(value = "start_time")
    private long start_time;

    @SerializedName(value = "end_time")
    private long end_time;

    /**
     * Both token-style paging (page_token, new_page_token) and numeric paging (page, total) are
     * carried, and nothing in this class ties the two schemes together.
     */
    @SerializedName(value = "page_token")
    private String page_token;

    @SerializedName(value = "page_size")
    private int page_size;

    @SerializedName(value = "new_page_token")
    private String new_page_token;

    @SerializedName(value = "total")
    private int total;

    @SerializedName(value = "page")
    private int page;

    /**
     * With no initializer, getTimeline returns null until setTimeline is called or the JSON
     * carries a timeline key.
     */
    @SerializedName(value = "timeline")
    private List<TimeLineInfoEntity> timeline;

    public List<Long> getDelete_check_times() {
        return delete_check_times;
    }

    public void setDelete_check_times(List<Long> delete_check_times) {
        this.delete_check_times = delete_check_times;
    }

    public int getDelete_type() {
        return delete_type;
    }

    public void setDelete_type(int delete_type) {
        this.delete_type = delete_type;
    }

    public List<TimeLineInfoEntity> getTimeline() {
        return timeline;
    }

    public void setTimeline(List<TimeLineInfoEntity> timeline) {
        this.timeline = timeline;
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

    public String getNew_page_token() {
        return new_page_token;
    }

    public void setNew_page_token(String new_page_token) {
        this.new_page_token = new_page_token;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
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

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * Identity comes from device_id, so timelines from one device share an id; it is null if
     * device_id was never set.
     */
    @Override
    public String getEntityId() {
        return device_id;
    }

    /**
     * Returns "TimeLineEntity", the simple class name, as the default file name.
     */
    @Override
    public String getEntityDefaultFileName() {
        return TimeLineEntity.class.getSimpleName();
    }

    /**
     * The single-item template puts {$1} directly under a timeline segment.
     */
    @Override
    public String GetTURL() {
        return "http://api.example:80/v1.0/timeline/{$1}";
    }

    /**
     * The list template nests the same {$1} token under an activity segment and then a timeline
     * segment, so edits to either method must keep both path shapes in mind.
     */
    @Override
    public String GetListTURL() {
        return "http://api.example:80/v1.0/activity/{$1}/timeline";
    }
}
