/*
 * Holds one activity record or a page of records that Gson maps to and from JSON. Each field is
 * bound to its JSON key by @SerializedName, and plain getters and setters expose the fields.
 * Besides the data fields it carries paging values and a nested activity list. It fills the
 * BaseEntity hooks with the device id as entity id, the class's simple name as default file name,
 * and one URL template for both single and list requests.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.ActEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Primitive fields stay at 0 when their key is missing from the JSON, so a zero count, time or
 * type cannot be told apart from an absent one.
 */
public class ActInfoEntity extends BaseEntity {
    @SerializedName("user_id")
    private String user_id;

    @SerializedName("device_id")
    private String device_id;

    @SerializedName("dateHour")
    private long dateHour;

    @SerializedName("action_type")
    private String action_type;

    @SerializedName("start_time")
    private long start_time;

    @SerializedName("end_time")
    private long end_time;

    @SerializedName("id")
    private String id;

    @SerializedName("total_calories")
    private int total_calories;

    @SerializedName("total_steps")
    private int total_steps;

    @SerializedName("total_distance")
    private float total_distance;

    @SerializedName("total_duration")
    private int total_duration;

    @SerializedName("updated_timestamp")
    private long updated_timestamp;

    @SerializedName("watchType")
    private int watchType;

    @SerializedName("goal")
    private int goal;

    @SerializedName("total")
    private int total;

    @SerializedName("sportType")
    private int sportType;

    /**
     * The Java names of the four info fields carry an extra x. The JSON keys are info_1 to info_4,
     * and the getters and setters follow the Java names.
     */
    @SerializedName("info_1")
    private long xinfo_1;

    @SerializedName("info_2")
    private long xinfo_2;

    @SerializedName("info_3")
    private String xinfo_3;

    @SerializedName("info_4")
    private String xinfo_4;

    /**
     * The paging values are independent fields, and nothing in this class ties page_token to
     * new_page_token or page to page_size.
     */
    @SerializedName("page_token")
    private String page_token;

    @SerializedName("page_size")
    private int page_size;

    /**
     * Gson maps nested ActEntity items from the activity array, and the field stays null, not
     * empty, when the key is absent.
     */
    @SerializedName("activity")
    private List<ActEntity> activity;//sport list

    @SerializedName("new_page_token")
    private String new_page_token;

    @SerializedName("page")
    private int page;

    @SerializedName("delete_type")
    private int delete_type;

    /**
     * Follows the same null-when-absent rule as activity, and the boxed Long elements can
     * themselves be null if the JSON array holds nulls.
     */
    @SerializedName("delete_check_times")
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

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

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
     * Returns the stored list itself, so changes made through it alter this entity.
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

    public int getDelete_type() {
        return delete_type;
    }

    public void setDelete_type(int delete_type) {
        this.delete_type = delete_type;
    }

    /**
     * Also hands out the stored list, not a copy.
     */
    public List<Long> getDelete_check_times() {
        return delete_check_times;
    }

    /**
     * Stores the given reference as is, so passing null clears the list.
     */
    public void setDelete_check_times(List<Long> delete_check_times) {
        this.delete_check_times = delete_check_times;
    }

    /**
     * Keyed by device_id, so every record for one device reports the same entity id whatever its
     * id, dateHour or start_time.
     */
    @Override
    public String getEntityId() {
        return device_id;
    }

    /**
     * Constant per class, so all instances share one default file name.
     */
    @Override
    public String getEntityDefaultFileName() {
        return ActInfoEntity.class.getSimpleName();
    }

    /**
     * Returns a fixed template whose {$1} token is not filled here. GetListTURL returns the
     * identical string, so single and list requests use the same path.
     */
    @Override
    public String GetTURL() {
        return "http://www.tracker-service.example:80/v1.0/activity/{$1}";
    }
    @Override
    public String GetListTURL() {
        return "http://www.tracker-service.example:80/v1.0/activity/{$1}";
    }
}
