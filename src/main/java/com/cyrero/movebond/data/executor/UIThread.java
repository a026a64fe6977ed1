/*
 * Delivers RxJava results on the Android main thread by returning RxAndroid's main-thread
 * scheduler.
 */
package com.cyrero.movebond.data.executor;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public class UIThread implements PostExecutionThread {
    public UIThread() {
    }

    public Scheduler getScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
