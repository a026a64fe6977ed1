/*
 * Callback that SleepDayBarChart calls with -1 or 1 after a swipe.
 */
package com.cyrero.movebond.models.fitness.widget;

public interface IOnSlideListener {
    void refreshData(int offset);
}
