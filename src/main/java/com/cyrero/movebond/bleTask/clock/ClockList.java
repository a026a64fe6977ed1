package com.cyrero.movebond.bleTask.clock;

import com.cyrero.movebond.data.uiEntity.Clock;

import java.util.List;

/**
 * A holder for one list of clocks. setClocks keeps the caller's list object itself, not a copy, so
 * two holders given the same list share every later change; null is accepted and reads as empty.
 */
public class ClockList {

    private List<Clock> mClocks;

    public ClockList() {
    }

    public void setClocks(List<Clock> clocks) {
        mClocks = clocks;
    }

    /**
     * The list last given to setClocks, possibly null.
     */
    public List<Clock> getClockList() {
        return mClocks;
    }

    public int getListSize() {
        return mClocks == null ? 0 : mClocks.size();
    }

    /**
     * The clock at index, or null when there is no list or no such index.
     */
    public Clock getClock(int index) {
        if (mClocks == null || index < 0 || index >= mClocks.size()) {
            return null;
        }
        return mClocks.get(index);
    }
}
