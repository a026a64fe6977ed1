package com.cyrero.movebond.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.cache.FileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a snapshot of the app's log when started with LogUtil.ACTION_GET_LOG (CoreService does so
 * about once an hour): the memory use of the device and of the app's processes, followed by the
 * log lines the system still holds (logcat -d), written to &lt;store path&gt;/log/log.txt. Each
 * snapshot replaces the previous one. The work runs on the IntentService's worker thread, and the
 * service stops itself when no request is left.
 */
public class LogService extends IntentService {
    private static final String TAG = "LogService";
    private static final String LOG_DIR = "log";
    private static final String LOG_FILE = "log.txt";

    public LogService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !LogUtil.ACTION_GET_LOG.equals(intent.getAction())) {
            LogUtil.w(TAG, "unknown request " + intent);
            return;
        }
        saveLog();
    }

    private void saveLog() {
        StringBuilder sb = new StringBuilder();
        sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())).append('\n');
        sb.append("version: ").append(VersionUtil.getApkVersionName(this)).append('\n');
        sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", android ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n");
        try {
            sb.append(DebugUtil.getMemoryInfo(this));
            sb.append(DebugUtil.getProcessMemeryInfo(this)).append("\n\n");
        } catch (Exception e) {
            LogUtil.w(TAG, "memory info", e);
        }
        LogUtil.i(TAG, sb.toString());
        readLogcat(sb);

        File dir = new File(AndroidApplication.getStoreFilePath(), LOG_DIR);
        File file = new File(dir, LOG_FILE);
        dir.mkdirs();
        new FileManager().writeToFile(file, sb.toString());
        LogUtil.i(TAG, "log saved to " + file.getPath());
    }

    /**
     * Appends what "logcat -d" prints: the buffered lines this app may read, which are its own.
     */
    private void readLogcat(StringBuilder sb) {
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "threadtime"});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            LogUtil.w(TAG, "logcat failed", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}
