package com.cyrero.movebond.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.cyrero.movebond.BuildConfig;

/**
 * App-wide logging on top of android.util.Log. A message is printed only when its level is at or
 * above the current log level (android.util.Log constants, VERBOSE 2 to ERROR 6).
 * <p>
 * The level is kept in the multi-process preferences under LOG_LEVEL_KEY, so every process of the
 * app reads the same value. readLogLevel loads it; after a change, ACTION_LOG_CHANGE is broadcast
 * so each process reads it again. ACTION_GET_LOG asks for a log snapshot (LogService, thread
 * dump).
 */
public class LogUtil {

    public static final String ACTION_GET_LOG = "com.cyrero.movebond.action.GET_LOG";
    public static final String ACTION_LOG_CHANGE = "com.cyrero.movebond.action.LOG_CHANGE";

    private static final String LOG_LEVEL_KEY = "log_level";

    /**
     * Until readLogLevel runs, and when nothing is stored, everything is printed.
     */
    private static int sLogLevel = Log.VERBOSE;

    /**
     * Reads the stored level into this process. Called at start-up and on ACTION_LOG_CHANGE.
     */
    public static void readLogLevel(Context context) {
        sLogLevel = MultProcessPrefrecenSharedUtil.read(context, LOG_LEVEL_KEY, Log.VERBOSE);
        Log.i("LogUtil", "readLogLevel " + sLogLevel);
    }

    /**
     * Full path of a file kept in the app's storage directory (the one
     * AndroidApplication.getStoreFilePath() gives), e.g. "Alarm.dat" gives
     * ".../Android/data/&lt;package&gt;/Alarm.dat".
     */
    public static String getDebugFileName(String fileName) {
        return Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
                + BuildConfig.APPLICATION_ID + "/" + fileName;
    }

    public static void v(String tag, String msg) {
        if (sLogLevel <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (sLogLevel <= Log.VERBOSE) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (sLogLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLogLevel <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sLogLevel <= Log.WARN) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Verbose hex dump of the whole array, 16 bytes a line: bytes 01 AB FF give
     * "[3] 0000: 01 AB FF".
     */
    public static void dumpHex(String tag, byte[] data) {
        if (sLogLevel <= Log.VERBOSE) {
            dump(Log.VERBOSE, tag, data, data == null ? 0 : data.length);
        }
    }

    /**
     * Same dump as dumpHex, written at info level so it shows with the normal log level.
     */
    public static void dumpHexWrite(String tag, byte[] data) {
        dumpHexWrite(tag, data, data == null ? 0 : data.length);
    }

    /**
     * Dumps only the first len bytes of data.
     */
    public static void dumpHexWrite(String tag, byte[] data, int len) {
        if (sLogLevel <= Log.INFO) {
            dump(Log.INFO, tag, data, len);
        }
    }

    private static void dump(int priority, String tag, byte[] data, int len) {
        if (data == null) {
            Log.println(priority, tag, "null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i % 16 == 0) {
                if (i > 0) {
                    Log.println(priority, tag, sb.toString());
                    sb.setLength(0);
                }
                sb.append('[').append(len).append("] ").append(String.format("%04X:", i));
            }
            sb.append(String.format(" %02X", data[i] & 0xFF));
        }
        if (sb.length() == 0) {
            sb.append("[0]");
        }
        Log.println(priority, tag, sb.toString());
    }
}
