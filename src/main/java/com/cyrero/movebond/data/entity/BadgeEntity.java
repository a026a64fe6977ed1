/*
 * Carries one badge record for a device that Gson maps to and from JSON, with each field bound to
 * its JSON key and exposed through getters and setters. The timestamps are longs, and the counts
 * and records are ints. It plugs into BaseEntity by using device_id as entity id, the class's
 * simple name as default file name, and a single badge URL template for both single and list
 * requests.
 */
package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Numeric fields default to 0 when their JSON keys are missing, so a 0 badgeStatus or count may
 * only mean the key was absent.
 */
public class BadgeEntity extends BaseEntity {

    @SerializedName("device_id")
    private String device_id;//设备id

    @SerializedName("badgeId")
    private int badgeId;//奖项id

    @SerializedName("createdTimestamp")
    private long createdTimestamp;//奖项生成时间

    @SerializedName("updatedTimestamp")
    private long updatedTimestamp;//奖项更新时间

    /**
     * badgeStatus and trackerValue are plain ints with no range checks in their setters, so any
     * value read from JSON is stored as is.
     */
    @SerializedName("badgeStatus")
    private int badgeStatus;

    @SerializedName("trackerValue")
    private int trackerValue;

    @SerializedName("maxGoal")
    private int maxGoal;//最高目标

    @SerializedName("maxStepRecord")
    private int maxStepRecord;//最高一天步数

    @SerializedName("maxInsistRecord")
    private int maxInsistRecord;//最长坚持天数

    @SerializedName("obtainTimestamp")
    private long obtainTimestamp;//获得奖项时间

    @SerializedName("count")
    private int count;//获得奖杯个数

    /**
     * shareCount is independent of count, and no code here keeps it at or below count.
     */
    @SerializedName("shareCount")
    private int shareCount;//可分享的奖杯个数

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getObtainTimestamp() {
        return obtainTimestamp;
    }

    public void setObtainTimestamp(long obtainTimestamp) {
        this.obtainTimestamp = obtainTimestamp;
    }

    public int getMaxInsistRecord() {
        return maxInsistRecord;
    }

    public void setMaxInsistRecord(int maxInsistRecord) {
        this.maxInsistRecord = maxInsistRecord;
    }

    public int getMaxStepRecord() {
        return maxStepRecord;
    }

    public void setMaxStepRecord(int maxStepRecord) {
        this.maxStepRecord = maxStepRecord;
    }

    public int getMaxGoal() {
        return maxGoal;
    }

    public void setMaxGoal(int maxGoal) {
        this.maxGoal = maxGoal;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(int badgeId) {
        this.badgeId = badgeId;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(long updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    public int getBadgeStatus() {
        return badgeStatus;
    }

    public void setBadgeStatus(int badgeStatus) {
        this.badgeStatus = badgeStatus;
    }

    public int getTrackerValue() {
        return trackerValue;
    }

    public void setTrackerValue(int trackerValue) {
        this.trackerValue = trackerValue;
    }

    /**
     * Returns device_id rather than badgeId, so every badge of the same device reports one entity
     * id.
     */
    @Override
    public String getEntityId() {
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return BadgeEntity.class.getSimpleName();
    }

    /**
     * The {$1} token is left in place here, and GetListTURL returns the same template.
     */
    @Override
    public String GetTURL() {
        return "http://www.tracker-service.example:80/v1.0/badge/{$1}";
    }
    @Override
    public String GetListTURL() {
        return "http://www.tracker-service.example:80/v1.0/badge/{$1}";
    }
}
