/*
 * Wraps a list of HealthSummaryEntity items together with query fields: identifiers, a page size
 * and token pair, a time window and deletion criteria, all mapped to JSON by Gson. The summary
 * list starts empty rather than null, while every other reference field starts null and every
 * primitive starts at 0. The record reports device_id as its entity id and returns the same list
 * template as HealthInfoEntity.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.HealthSummaryEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HealthSummaryInfoEntity extends BaseEntity {
    /**
     * Initialised to an empty ArrayList, so a fresh instance, or one built by Gson without this
     * key, yields an empty list; an explicit JSON null or setHealthsummary(null) still makes it
     * null.
     */
    @SerializedName("healthsummary")
    private List<HealthSummaryEntity> healthsummary = new ArrayList<>();
    @SerializedName("id")
    private long id;
    /**
     * An int under the key "usr_id", whereas HealthInfoEntity keeps a String under "user_id"; a
     * non-numeric JSON value here makes Gson fail to parse.
     */
    @SerializedName("usr_id")
    private int usr_id;
    @SerializedName("device_id")
    private String device_id;
    /**
     * This class has page_size and the token pair but no page field, unlike HealthInfoEntity.
     */
    @SerializedName("page_size")
    private int page_size;
    @SerializedName("total")
    private int total;
    @SerializedName("page_token")
    private String page_token;
    @SerializedName("new_page_token")
    private String new_page_token;
    @SerializedName("start_time")
    private long start_time;
    @SerializedName("end_time")
    private long end_time;
    /**
     * Null until set, even though healthsummary starts as an empty list.
     */
    @SerializedName("delete_check_times")
    private List<Long> delete_check_times;
    @SerializedName("delete_type")
    private int delete_type;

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

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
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

    public List<HealthSummaryEntity> getHealthsummary() {
        return healthsummary;
    }

    public void setHealthsummary(List<HealthSummaryEntity> healthsummary) {
        this.healthsummary = healthsummary;
    }


    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return HealthSummaryInfoEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        return "http://www.watchcloud.example:80/v1.0/healthsummary/{$1}";
    }

    /**
     * Returns exactly the same string as HealthInfoEntity's list template.
     */
    @Override
    public String GetListTURL() {
        return "http://www.watchcloud.example:80/v1.0/device/{$1}/heart";
    }

    /**
     * Reports device_id, so the numeric id plays no part in identifying the entity.
     */
    @Override
    public String getEntityId() {
        return device_id;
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
}
