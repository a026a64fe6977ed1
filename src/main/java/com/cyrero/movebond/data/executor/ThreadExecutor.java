/*
 * An Executor with no extra methods, giving background executors their own type.
 */
package com.cyrero.movebond.data.executor;

import java.util.concurrent.Executor;

public interface ThreadExecutor extends Executor {

}
