/*
 * Carries raw device records between Gson JSON and the BaseEntity contract. It holds a list of
 * OriginalDataEntity items together with the user, device, time, step, flag, paging and deletion
 * fields sent alongside them. Each field is bound to a fixed JSON key with @SerializedName, and
 * the getters and setters store and return values as given, with no checks. The BaseEntity
 * overrides key the entity by device_id, name its default file after the class, and return one URL
 * template for both single and list access.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.OriginalDataEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OriginalDataInfoEntity extends BaseEntity {

    /**
     * Gson matches this key literally, so the JSON must use exactly this spelling; otherwise the
     * list keeps its default null.
     */
    @SerializedName(value = "originialDataList")
    private List<OriginalDataEntity> originialDataList;

    @SerializedName(value = "user_id")
    private String user_id;

    @SerializedName(value = "device_id")
    private String device_id;

    /**
     * Fields with no matching key in the JSON keep their Java defaults (0, false or null), so a 0
     * here cannot be told apart from an absent value.
     */
    @SerializedName(value = "timestamp")
    private long timestamp;

    @SerializedName(value = "steps")
    private int steps;

    @SerializedName(value = "dateType")
    private int dateType;

    @SerializedName(value = "sleepFlag")
    private int sleepFlag;

    @SerializedName(value = "watchType")
    private int watchType;

    /**
     * The explicit key keeps the JSON name isSportData even though the accessors are isSportData
     * and setSportData, because Gson reads and writes the field itself, not the accessors.
     */
    @SerializedName(value = "isSportData")
    private boolean isSportData;

    @SerializedName(value = "hasCalculatedSport")
    private boolean hasCalculatedSport;

    @SerializedName(value = "hasCalculatedSleep")
    private boolean hasCalculatedSleep;

    /**
     * Nothing in this class checks that start_time is not after end_time; whatever is set or
     * received is stored unchanged.
     */
    @SerializedName(value = "start_time")
    private long start_time;

    @SerializedName(value = "end_time")
    private long end_time;

    /**
     * The paging values are independent plain fields: nothing here derives new_page_token from
     * page_token or checks page and page_size against total.
     */
    @SerializedName(value = "page_token")
    private String page_token;

    @SerializedName(value = "page_size")
    private int page_size;

    @SerializedName(value = "new_page_token")
    private String new_page_token;

    @SerializedName(value = "page")
    private int page;

    @SerializedName(value = "total")
    private int total;

    @SerializedName(value = "delete_type")
    private int delete_type;

    /**
     * There is no initializer, so this list, like originialDataList, stays null until a setter
     * runs or the JSON supplies the key.
     */
    @SerializedName(value = "delete_check_times")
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
     * Identity comes from device_id alone, so two instances with the same device id share one id
     * whatever their user_id or time range; the result is null if device_id was never set.
     */
    @Override
    public String getEntityId() {
        return device_id;
    }

    /**
     * Returns the class's simple name, "OriginalDataInfoEntity", so renaming the class also
     * changes the default file name.
     */
    @Override
    public String getEntityDefaultFileName() {
        return OriginalDataInfoEntity.class.getSimpleName();
    }

    /**
     * Returns the same string as GetListTURL, a template holding a {$1} token that nothing in this
     * class fills in.
     */
    @Override
    public String GetTURL() {
        return "http://api.example:80/v1.0/devicedata/{$1}";
    }

    @Override
    public String GetListTURL() {
        return "http://api.example:80/v1.0/devicedata/{$1}";
    }
}
