package com.cyrero.movebond.bleTask.clock.provider;

import java.io.Serializable;

/**
 * The days an alarm repeats on, one bit a day: Monday = 1 up to Sunday = 64, so 127 is every day
 * and 0 is a one-time alarm.
 */
public final class DaysOfWeek implements Serializable {

    private final int mDays;

    public DaysOfWeek(int days) {
        mDays = days & 0x7f;
    }

    public int getBitSet() {
        return mDays;
    }

    public boolean isRepeating() {
        return mDays != 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DaysOfWeek && ((DaysOfWeek) o).mDays == mDays;
    }

    @Override
    public int hashCode() {
        return mDays;
    }
}
