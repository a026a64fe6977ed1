/*
 * Supplies the RxJava Scheduler on which results are delivered to observers.
 */
package com.cyrero.movebond.data.executor;

import rx.Scheduler;

public interface PostExecutionThread {
    Scheduler getScheduler();
}
