/*
 * Carries timeline state both ways and has no logic of its own: callers set the request fields,
 * and NetUtil.copyPriperties moves values by field name, so renaming a field here stops it being
 * copied without any error.
 */
package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.tmp.TimeLineInfoEntity;

import java.util.List;

/**
 * Timeline request and reply as the screens use it: the device and time window, the paging
 * fields, the returned records in timeline and the delete fields. Field names match
 * TimeLineEntity, which NetUtil.copyPriperties fills from and into.
 */
public class TimeLine extends BaseUiEntity {

    /**
     * copyPriperties copies every non-static field whatever its value, so a 0 or null in the
     * source overwrites what was set here; a page_size of 20, for example, becomes 0.
     */
    private int delete_type;
    /**
     * copyPriperties copies this only when the source field's type can be assigned to List, so the
     * matching field must stay a List.
     */
    private List<Long> delete_check_times;
    private String device_id;
    private long start_time;
    private long end_time;
    private String page_token;
    private int page_size;
    private String new_page_token;
    private int total;
    private int page;
    /**
     * copyPriperties sets this to the source's own list object, so adding or removing records here
     * also changes that list.
     */
    private List<TimeLineInfoEntity> timeline;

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

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Returns the held list itself, which is null until it is set or copied.
     */
    public List<TimeLineInfoEntity> getTimeline() {
        return timeline;
    }

    public void setTimeline(List<TimeLineInfoEntity> timeline) {
        this.timeline = timeline;
    }
}
