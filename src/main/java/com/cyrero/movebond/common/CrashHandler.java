/*
 * Used as a process-wide singleton: init must run once, early, so it can capture the previous
 * default handler and put itself in its place. When a thread dies, uncaughtException logs the
 * error, builds a report with device and app details plus the stack trace, writes it through
 * FileManager, then hands the throwable to the saved handler. mContext and mDefaultHandler are set
 * only by init.
 */
package com.cyrero.movebond.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.cache.FileManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches exceptions no thread handled: the crash is logged and written to a file under
 * &lt;store path&gt;/crash/, then passed on to the handler that was installed before, which
 * ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();
    private static final String CRASH_DIR = "crash";

    /**
     * Created lazily in getInstance under the class lock, so concurrent first calls still get one
     * object.
     */
    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Keeps the current default handler and installs this one in its place for every thread of
     * the process.
     */
    public void init(Context context) {
        // The application context is kept so the handler, which lives for the whole process, holds
        // no activity.
        mContext = context.getApplicationContext();
        // Calling init twice would store this handler as its own previous one, and
        // uncaughtException would then call itself without end.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaughtException in thread " + thread.getName(), ex);
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // Without a previous handler the process is ended here, since returning would leave
            // the dead thread's process running.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        // One Date feeds both the report's time line and the file name, so the two agree.
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        // Locale.US keeps the digits and separators the same on every device language.
        sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)).append('\n');
        sb.append("pid: ").append(android.os.Process.myPid()).append('\n');
        sb.append("thread: ").append(thread.getName()).append('\n');
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sb.append("version: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo failed", e);
        }
        sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("android: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n\n");

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace also writes the chain of causes, so wrapped exceptions appear in full.
        ex.printStackTrace(printWriter);
        printWriter.close();
        sb.append(writer.toString());

        File dir = new File(AndroidApplication.getStoreFilePath(), CRASH_DIR);
        // Names follow crash-yyyyMMdd-HHmmss.log, so two crashes in the same second get the same
        // file name.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log");
        // The directory is created before writing; mkdirs returns false when it already exists,
        // which is not an error here.
        dir.mkdirs();
        new FileManager().writeToFile(file, sb.toString());
        Log.e(TAG, "crash saved to " + file.getPath());
    }
}
