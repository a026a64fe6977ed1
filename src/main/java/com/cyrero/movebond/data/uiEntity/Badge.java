/*
 * Holds one badge row's values (ids, status, a tracker value, timestamps, counters and record
 * maxima), set either field by field through setters or in one step from the current row of a
 * database Cursor. The Cursor constructor copies named columns into the matching fields and leaves
 * createdTimestamp and signalBadeGetCounts at zero, since no column feeds them.
 */
package com.cyrero.movebond.data.uiEntity;

import android.database.Cursor;

public class Badge extends BaseUiEntity
{
    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public int getSignalBadeGetCounts()
    {
        return signalBadeGetCounts;
    }

    public void setSignalBadeGetCounts(int signalBadeGetCounts)
    {
        this.signalBadeGetCounts = signalBadeGetCounts;
    }

    private int signalBadeGetCounts;
    private int count;

    public String getUser_id()
    {
        return user_id;
    }

    public void setUser_id(String user_id)
    {
        this.user_id = user_id;
    }

    private String user_id;

    public int getShareCount()
    {
        return shareCount;
    }

    public void setShareCount(int shareCount)
    {
        this.shareCount = shareCount;
    }

    private int shareCount;

    public long getObtainTimestamp()
    {
        return obtainTimestamp;
    }

    public void setObtainTimestamp(long obtainTimestamp)
    {
        this.obtainTimestamp = obtainTimestamp;
    }

    private long obtainTimestamp;

    public int getMaxInsistRecord()
    {
        return maxInsistRecord;
    }

    public void setMaxInsistRecord(int maxInsistRecord)
    {
        this.maxInsistRecord = maxInsistRecord;
    }

    public int getMaxStepRecord()
    {
        return maxStepRecord;
    }

    public void setMaxStepRecord(int maxStepRecord)
    {
        this.maxStepRecord = maxStepRecord;
    }

    public int getMaxGoal()
    {
        return maxGoal;
    }

    public void setMaxGoal(int maxGoal)
    {
        this.maxGoal = maxGoal;
    }

    private int maxGoal;
    private int maxStepRecord;
    private int maxInsistRecord;

    public String getDevice_id()
    {
        return device_id;
    }

    public void setDevice_id(String device_id)
    {
        this.device_id = device_id;
    }

    private String device_id; // 设备id
    private int badgeId;
    private long createdTimestamp;
    private long updatedTimestamp;
    private int badgeStatus;
    private int trackerValue;

    public int getBadgeId()
    {
        return badgeId;
    }

    public void setBadgeId(int badgeId)
    {
        this.badgeId = badgeId;
    }

    public long getCreatedTimestamp()
    {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp)
    {
        this.createdTimestamp = createdTimestamp;
    }

    public long getUpdatedTimestamp()
    {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(long updatedTimestamp)
    {
        this.updatedTimestamp = updatedTimestamp;
    }

    public int getBadgeStatus()
    {
        return badgeStatus;
    }

    public void setBadgeStatus(int badgeStatus)
    {
        this.badgeStatus = badgeStatus;
    }

    public int getTrackerValue()
    {
        return trackerValue;
    }

    public void setTrackerValue(int trackerValue)
    {
        this.trackerValue = trackerValue;
    }

    /**
     * Leaves every int and long at 0 and both strings null.
     */
    public Badge()
    {

    }

    /**
     * Reads the row the cursor currently points at, so the caller must move it onto a row first; a
     * null or closed cursor leaves the same defaults as the empty constructor.
     */
    public Badge(Cursor c)
    {
        if (c != null && !c.isClosed())
        {
            // getColumnIndex returns -1 for a column absent from the result, so every column named
            // below must be in the query's projection.
            int i = c.getInt(c.getColumnIndex("badgeStatus"));
            // Only a stored value of exactly 1 is copied; 0, 2 or any other value leaves
            // badgeStatus at its default 0.
            if(i == 1)
            {
                setBadgeStatus(1);
            }
            // The value column is read as a float and cast to int, which truncates toward zero:
            // 3.9 becomes 3 and -1.5 becomes -1.
            setTrackerValue((int) c.getFloat(c.getColumnIndex("value")));
            // Several column names differ from the fields they fill: update_time, counts,
            // maxDailyGoal and shares feed updatedTimestamp, count, maxGoal and shareCount.
            setUpdatedTimestamp(c.getLong(c.getColumnIndex("update_time")));
            setDevice_id(c.getString(c.getColumnIndex("device_id")));
            setBadgeId(c.getInt(c.getColumnIndex("badge_id")));
            setUser_id(c.getString(c.getColumnIndex("user_id")));
            setCount(c.getInt(c.getColumnIndex("counts")));
            setObtainTimestamp(c.getLong(c.getColumnIndex("obtainTimestamp")));
            setMaxGoal(c.getInt(c.getColumnIndex("maxDailyGoal")));
            setMaxStepRecord(c.getInt(c.getColumnIndex("maxStepRecord")));
            setMaxInsistRecord(c.getInt(c.getColumnIndex("maxInsistRecord")));
            setShareCount(c.getInt(c.getColumnIndex("shares")));
        }
    }
}
