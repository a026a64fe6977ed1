package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * One mute period of the device settings ("mute_time"): start and end time and whether the period
 * is switched on.
 */
public class MuteTimeListItem {

    @SerializedName("start")
    private long start;

    @SerializedName("end")
    private long end;

    @SerializedName("enable")
    private boolean enable;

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

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "MuteTimeListItem{start=" + start + ", end=" + end + ", enable=" + enable + '}';
    }
}
