/*
 * Serializable alarm value holding an id, a date and time, a DaysOfWeek repeat set and several
 * flags, filled through overlapping constructors and a few setters. isMon through isSun each test
 * one bit of the repeat set's bit value. equals and hashCode define identity by date, time and the
 * enable flag, with equals also comparing the repeat set, and never by id, so two alarms with
 * different ids can compare equal.
 */
package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.bleTask.clock.provider.DaysOfWeek;

import java.io.Serializable;

public class Clock implements Serializable {
    private long mId;

    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private boolean mStatus = false;

    /**
     * mEnable has no setter and is set only by the two longest constructors; mStatus is a separate
     * flag set by setStatus or the four-argument constructor.
     */
    private boolean mSmartAlarmEnable;
    private boolean mEnable;

    /**
     * Serializing a Clock needs a non-null mDaysOfWeek to be Serializable as well, or writing
     * fails with NotSerializableException.
     */
    private DaysOfWeek mDaysOfWeek;
    private boolean mExist = false;
    private boolean mSync = false;
    private String mLabel;

    /**
     * The day checks need mDaysOfWeek, which this constructor and Clock(long, boolean) leave null
     * and which no setter assigns.
     */
    public Clock(long id) {
        mId = id;
    }

    public Clock(long id, DaysOfWeek daysOfWeek, boolean mstatus, boolean smartAlarmEnable) {
        mId = id;
        mDaysOfWeek = daysOfWeek;
        mStatus = mstatus;
        mSmartAlarmEnable = smartAlarmEnable;
    }

    public Clock(long id, boolean smartAlarmEnable) {
        mId = id;
        mSmartAlarmEnable = smartAlarmEnable;
    }

    public Clock(boolean enable, long id, int year, int month, int day, int hour, int minute, DaysOfWeek daysOfWeek, boolean mexist, boolean smartAlarmEnable) {
        mId = id;
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mDaysOfWeek = daysOfWeek;
        mEnable = enable;
        mExist = mexist;
        mSmartAlarmEnable = smartAlarmEnable;
    }

    /**
     * Delegates every shared field to the ten-argument constructor and adds only the label.
     */
    public Clock(boolean enable, long id, int year, int month, int day, int hour, int minute, DaysOfWeek daysOfWeek, boolean mexist, boolean smartAlarmEnable, String label) {
        this(enable, id, year, month, day, hour, minute, daysOfWeek, mexist, smartAlarmEnable);
        mLabel = label;
    }

    public void setAlarmId(long mid) {
        mId = mid;
    }

    public void setStatus(boolean mstatus) {
        mStatus = mstatus;
    }

    public void setExist(boolean mexist) {
        mExist = mexist;
    }

    public void setSync(boolean msync) {
        mSync = msync;
    }

    public boolean getExist() {
        return mExist;
    }
    public boolean getSync() {
        return mSync;
    }
    public DaysOfWeek getDaysOfWeek() {
        return mDaysOfWeek;
    }
    public boolean getStatus() {
        return mStatus;
    }
    public boolean getSmartAlarmEnable() {
        return mSmartAlarmEnable;
    }
    public boolean getEnable() {
        return mEnable;
    }
    /**
     * Narrows the long id to int by keeping its low 32 bits: an id of 4294967301 (2^32 + 5) comes
     * back as 5.
     */
    public int getAlarmId() {
        return (int) mId;
    }
    public int getYear() {
        return mYear;
    }
    public int getMonth() {
        return mMonth;
    }
    public int getDay() {
        return mDay;
    }
    public int getHour() {
        return mHour;
    }
    public int getMinute() {
        return mMinute;
    }
    public String getLabel() {
        return mLabel;
    }

    // Each weekday is one bit, Monday = 1 up to Sunday = 64
    private boolean isDayOn(int day) {
        return (this.mDaysOfWeek.getBitSet() & day) != 0;
    }

    public boolean isMon() {
        return isDayOn(1);
    }

    public boolean isTue() { return isDayOn(2); }

    public boolean isWed() {
        return isDayOn(4);
    }

    public boolean isThu() {
        return isDayOn(8);
    }

    public boolean isFri() {
        return isDayOn(16);
    }

    public boolean isSat() {
        return isDayOn(32);
    }

    public boolean isSun() {
        return isDayOn(64);
    }

    /**
     * Ignores id, status, smart-alarm, exist, sync and label, so alarms that differ only there are
     * equal; the repeat-set check calls equals on this side's DaysOfWeek, which must not be null
     * once the earlier fields match.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof Clock)) return false;
        Clock oal = (Clock) other;

        if(getYear() != oal.getYear()) {
            return false;
        }

        if(getMonth() != oal.getMonth()) {
            return false;
        }

        if(getDay() != oal.getDay()) {
            return false;
        }

        if(getHour() != oal.getHour()) {
            return false;
        }

        if(getMinute() != oal.getMinute()) {
            return false;
        }
        if(getEnable() != oal.getEnable()) {
            return false;
        }
        if(!getDaysOfWeek().equals(oal.getDaysOfWeek())) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same fields as equals except the repeat set, which keeps equal objects on equal
     * hashes; clocks that differ only in days get the same hash but still compare unequal.
     */
    @Override
    public int hashCode() {
        int result = mYear;
        result = 31 * result + mMonth;
        result = 31 * result + mDay;
        result = 31 * result + mHour;
        result = 31 * result + mMinute;
        result = 31 * result + (mEnable ? 1 : 0);
        return result;
    }
}
