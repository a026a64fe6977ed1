package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * One time period of the device settings ("inactivity_time", "not_disturb_time"): its start and
 * end time.
 */
public class PeriodsTimeEntity {

    @SerializedName("start")
    private long start;

    @SerializedName("end")
    private long end;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    @Override
    public String toString() {
        return "PeriodsTimeEntity{start=" + start + ", end=" + end + '}';
    }
}
