/*
 * Carries both a health summary query and its answer: the device and time window, the paging
 * values, the returned records and the delete parameters share one object. NetUtil.copyPriperties
 * moves them by field name and type.
 */
package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.tmp.HealthSummaryEntity;

import java.util.List;

/**
 * Health summary request and reply as the screens use it: the device and time window, the paging
 * fields, the returned records in healthsummary and the delete fields. Field names match
 * HealthSummaryInfoEntity, which NetUtil.copyPriperties fills from and into.
 */
public class HealthSummaryInfo extends BaseUiEntity {

    /**
     * Shared by reference when copied; null until set or copied. Each element is a
     * HealthSummaryEntity, which carries no fields.
     */
    private List<HealthSummaryEntity> healthsummary;
    /**
     * id is long and usr_id is int; a copy sets them only when the other side declares exactly the
     * same primitive type, and otherwise they stay 0.
     */
    private long id;
    private int usr_id;
    private String device_id;
    private int page_size;
    private int total;
    /**
     * page_token and new_page_token are kept apart; nothing here moves one into the other.
     */
    private String page_token;
    private String new_page_token;
    private long start_time;
    private long end_time;
    /**
     * Generic element types are erased at run time, so the copy checks only that the target is a
     * List; it would also assign a list declared with another element type.
     */
    private List<Long> delete_check_times;
    private int delete_type;

    public List<HealthSummaryEntity> getHealthsummary() {
        return healthsummary;
    }

    public void setHealthsummary(List<HealthSummaryEntity> healthsummary) {
        this.healthsummary = healthsummary;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(int usr_id) {
        this.usr_id = usr_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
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

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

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
}
