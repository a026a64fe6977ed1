package com.cyrero.movebond.bleTask.clock;

import com.cyrero.movebond.util.LogUtil;

/**
 * One-argument logging used by the band tasks: the message goes to LogUtil at info level under the
 * tag "Clock".
 */
public class Log {
    private static final String TAG = "Clock";

    public static void i(String msg) {
        LogUtil.i(TAG, msg);
    }
}
