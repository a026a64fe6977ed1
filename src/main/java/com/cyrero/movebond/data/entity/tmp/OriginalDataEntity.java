/*
 * Holds one raw step sample, built either by Gson from JSON keys or from the current row of an
 * Android Cursor. The two sources use different names for three values: the JSON keys dateType,
 * sleepFlag and watchType correspond to the columns data_type, sleep_flag and watch_type. The
 * no-argument constructor serves Gson and callers that fill the fields through setters.
 */
package com.cyrero.movebond.data.entity.tmp;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class OriginalDataEntity {
    @SerializedName("user_id")
    private String user_id;
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("steps")
    private int steps;
    @SerializedName("dateType")
    private int dateType;
    @SerializedName("sleepFlag")
    private int sleepFlag;
    @SerializedName("watchType")
    private int watchType;
    @SerializedName("isSportData")
    private boolean isSportData;
    @SerializedName("hasCalculatedSport")
    private boolean hasCalculatedSport;
    @SerializedName("hasCalculatedSleep")
    private boolean hasCalculatedSleep;
    @SerializedName("dirty")
    private boolean dirty;


    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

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

    /**
     * The field is isSportData, but the setter drops the is prefix, so it pairs with isSportData()
     * as a bean property named sportData.
     */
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

    public OriginalDataEntity() {
    }
    /**
     * Reads the row the cursor already points at, so the caller must move the cursor onto a row
     * first; the cursor is left open and unmoved. A null or closed cursor returns an object with
     * every field at its default.
     */
    public OriginalDataEntity(Cursor cursor) {
        if(cursor == null || cursor.isClosed())
            return;
        // getColumnIndex gives -1 for a column the result lacks, so each column named below needs
        // to be in the query's projection.
        user_id = cursor.getString(cursor.getColumnIndex("user_id"));
        device_id = cursor.getString(cursor.getColumnIndex("device_id"));
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        steps = cursor.getInt(cursor.getColumnIndex("steps"));
        dateType = cursor.getInt(cursor.getColumnIndex("data_type"));
        sleepFlag = cursor.getInt(cursor.getColumnIndex("sleep_flag"));
        watchType = cursor.getInt(cursor.getColumnIndex("watch_type"));
        // The three flags are stored as integers, and only exactly 1 becomes true, so 0, 2 or -1
        // all read as false.
        isSportData = cursor.getInt(cursor.getColumnIndex("isSportData")) == 1;
        hasCalculatedSport = cursor.getInt(cursor.getColumnIndex("hasCalculatedSport")) == 1;
        // dirty is not read from any column, so an object built from a cursor always starts with
        // dirty false.
        hasCalculatedSleep = cursor.getInt(cursor.getColumnIndex("hasCalculatedSleep")) == 1;
    }

}
