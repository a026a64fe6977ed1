package com.cyrero.movebond.fota.downloadengine;

import android.os.SystemClock;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.fota.misc.DownloadInfo;
import com.cyrero.movebond.fota.misc.State;
import com.cyrero.movebond.fota.misc.UpdatePackageInfo;
import com.cyrero.movebond.fota.utils.FotaUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the download of one DownloadTask. Each package file is split into byte ranges
 * (SmallDownloadTask), each fetched by a DownloadMultiThread on a thread of its own into the
 * same file of the update folder. The threads report back here; this class keeps the task's
 * state and byte count up to date and tells DownloadEngine. When every range is on disk, each
 * file's SHA-1 is checked against the package before success is reported.
 * <p>
 * A range that breaks off is retried, up to MAX_RETRY_TIMES times, with a growing delay; a range
 * whose server gives a bad answer moves to the next URL of its file. Once the retries are used
 * up, or on a failure that retries cannot mend, the download fails: reasons 1 and 2 (network)
 * leave the task PAUSED with its bytes kept, any other reason leaves it IDLE.
 */
class TaskController {

    private static final String TAG = "TaskController";

    /**
     * Files of at least MIN_SPLIT_SIZE bytes are fetched in THREADS_PER_FILE ranges, smaller ones
     * in one.
     */
    private static final int THREADS_PER_FILE = 3;
    private static final long MIN_SPLIT_SIZE = 256 * 1024;

    private static final int MAX_RETRY_TIMES = 5;
    /**
     * The n-th retry of a range waits n times this long.
     */
    private static final long RETRY_DELAY_MS = 2000;
    /**
     * A thread with no sign of life for this long counts as paused.
     */
    private static final long STALL_TIME_MS = 60 * 1000;
    private static final int PROBE_TIMEOUT_MS = 5000;
    /**
     * How long a cancel waits for the threads to stop before it deletes the files.
     */
    private static final long CANCEL_WAIT_MS = 10 * 1000;

    private final DownloadEngine mEngine;
    private final DownloadTask mTask;

    /**
     * Download URLs of each file, fastest first.
     */
    private final Map<String, List<String>> mFastUrls = new HashMap<>();
    private final Map<String, DownloadMultiThread> mWorkers = new HashMap<>();
    private final Map<String, Thread> mThreads = new HashMap<>();

    private boolean mUrlsCalculated;
    private boolean mStarted;
    private boolean mStartReported;
    private boolean mResumed;
    private volatile boolean mCanceled;
    /**
     * Set once the download succeeded or failed; later thread reports are ignored.
     */
    private volatile boolean mStopped;

    TaskController(DownloadEngine engine, DownloadTask task) {
        mEngine = engine;
        mTask = task;
    }

    /**
     * Orders each file's URLs by how fast their server answers a HEAD request; servers that do not
     * answer, or answer with an error, go last. Runs once, later calls return at once.
     */
    synchronized void calculateFastUrls() {
        if (mUrlsCalculated) {
            return;
        }
        mUrlsCalculated = true;
        DownloadInfo info = mTask.getDownloadInfo();
        if (info == null || info.mFiles == null) {
            return;
        }
        for (DownloadInfo.DownloadFile file : info.mFiles) {
            List<String> urls = file.mUrls == null ? new ArrayList<String>() : new ArrayList<>(file.mUrls);
            if (urls.size() > 1) {
                final Map<String, Long> times = new HashMap<>();
                for (String url : urls) {
                    times.put(url, probe(url));
                }
                Collections.sort(urls, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return Long.compare(times.get(a), times.get(b));
                    }
                });
            }
            LogUtil.d(TAG, "calculateFastUrls " + file.mFileName + " " + urls);
            mFastUrls.put(file.mFileName, urls);
        }
    }

    /**
     * Starts one thread per range; a finished range reports at once. The ranges are made on the
     * first start of a task and stored with it; later starts continue them, except for the ranges
     * of a file that is no longer on disk in full size, which start over. Only the first call does
     * anything.
     */
    synchronized void downloadTask() {
        if (mStarted || mCanceled) {
            return;
        }
        mStarted = true;
        calculateFastUrls();

        if ((mTask.getSmallTasks().isEmpty() && !splitTask()) || !prepareFiles()) {
            LogUtil.w(TAG, "downloadTask no usable package, download info or file for " + mTask.getId());
            failTask(0);
            return;
        }
        mTask.setCurrentBytes(sumCurrentBytes());
        for (SmallDownloadTask sTask : mTask.getSmallTasks()) {
            sTask.mRetryTimes = 0;
            startThread(sTask, 0);
        }
    }

    /**
     * Restarts the ranges whose thread has ended and lifts the pause of the running ones.
     */
    synchronized void resumeDownload() {
        if (mCanceled || mStopped) {
            return;
        }
        mTask.setPausedReason(0);
        mResumed = true;
        mStartReported = false;
        boolean restarted = false;
        for (SmallDownloadTask sTask : mTask.getSmallTasks()) {
            Thread thread = mThreads.get(sTask.getId());
            DownloadMultiThread worker = mWorkers.get(sTask.getId());
            if (thread != null && thread.isAlive()) {
                worker.resumeDownload();
            } else if (sTask.getCurrentBytes() < sTask.getTotalBytes()) {
                sTask.mRetryTimes = 0;
                startThread(sTask, 0);
                restarted = true;
            }
        }
        // With no thread to restart no start report will come, so the resume is reported here.
        if (!restarted) {
            mStartReported = true;
            mTask.setState(State.DOWNLOADING.name());
            mEngine.onDownloadResumed(mTask);
        }
    }

    /**
     * Stops every thread and, on a thread of its own once they stopped (or after CANCEL_WAIT_MS),
     * deletes the task's files and reports the cancel.
     */
    void cancelDownload() {
        final List<Thread> threads;
        synchronized (this) {
            if (mCanceled) {
                return;
            }
            mCanceled = true;
            for (DownloadMultiThread worker : mWorkers.values()) {
                worker.cancelDownload();
            }
            threads = new ArrayList<>(mThreads.values());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long deadline = SystemClock.elapsedRealtime() + CANCEL_WAIT_MS;
                synchronized (TaskController.this) {
                    while (anyAlive(threads) && SystemClock.elapsedRealtime() < deadline) {
                        try {
                            TaskController.this.wait(200);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                deleteFiles();
                mTask.setSmallTasks(new ArrayList<SmallDownloadTask>());
                mTask.setCurrentBytes(0);
                mTask.setState(State.IDLE.name());
                mTask.mAlive = false;
                mEngine.onDownloadCanceled(mTask);
            }
        }, "fota-cancel-" + mTask.getId()).start();
    }

    /**
     * True when no thread is fetching: each has ended, or shows no sign of life for
     * STALL_TIME_MS.
     */
    synchronized boolean checkAllThreadsPaused() {
        long now = SystemClock.elapsedRealtime();
        for (Map.Entry<String, Thread> entry : mThreads.entrySet()) {
            if (!entry.getValue().isAlive()) {
                continue;
            }
            DownloadMultiThread worker = mWorkers.get(entry.getKey());
            if (now - worker.getSmallDownloadTask().getUpdateTime() > STALL_TIME_MS) {
                worker.mRunningButPaused = true;
                continue;
            }
            return false;
        }
        return true;
    }

    int getPausedReason() {
        return mTask.getPausedReason();
    }

    /**
     * The task and each of its ranges, one per line, for the log.
     */
    synchronized String status() {
        StringBuilder sb = new StringBuilder();
        sb.append(mTask.getId()).append(' ').append(mTask.getState())
                .append(' ').append(mTask.getCurrentBytes()).append('/').append(mTask.getTotalBytes());
        for (SmallDownloadTask sTask : mTask.getSmallTasks()) {
            Thread thread = mThreads.get(sTask.getId());
            sb.append('\n').append(sTask.getId())
                    .append(' ').append(sTask.getFileName())
                    .append(" from=").append(sTask.getFrom())
                    .append(' ').append(sTask.getCurrentBytes()).append('/').append(sTask.getTotalBytes())
                    .append(" status=").append(sTask.getStatus())
                    .append(" retry=").append(sTask.mRetryTimes)
                    .append(" alive=").append(thread != null && thread.isAlive())
                    .append(' ').append(sTask.getUrl());
        }
        return sb.toString();
    }

    // Reports from the download threads.

    /**
     * The first thread that gets an answer marks the task DOWNLOADING and reports the start (or
     * the resume, after resumeDownload).
     */
    synchronized void onDownloadStarted() {
        if (mCanceled || mStopped || mStartReported) {
            return;
        }
        mStartReported = true;
        mTask.setState(State.DOWNLOADING.name());
        mTask.mAlive = true;
        if (mResumed) {
            mEngine.onDownloadResumed(mTask);
        } else {
            mEngine.onDownloadStarted(mTask);
        }
    }

    synchronized void onDownloading() {
        if (mCanceled || mStopped) {
            return;
        }
        mTask.setCurrentBytes(sumCurrentBytes());
        mEngine.onDownloading(mTask);
    }

    /**
     * A thread stopped on cancel; wakes the cancel waiting for the threads.
     */
    synchronized void onDownloadCanceled() {
        LogUtil.d(TAG, "onDownloadCanceled " + Thread.currentThread().getName());
        notifyAll();
    }

    /**
     * When this was the last range, checks the files and reports success or failure.
     */
    synchronized void onDownloadSuccessed(SmallDownloadTask sTask) {
        if (mCanceled || mStopped) {
            return;
        }
        for (SmallDownloadTask other : mTask.getSmallTasks()) {
            if (other.getCurrentBytes() < other.getTotalBytes()) {
                return;
            }
        }
        mStopped = true;
        mTask.setCurrentBytes(sumCurrentBytes());
        mTask.setState(State.DOWNLOADED.name());
        LogUtil.i(TAG, "all ranges done, verifying " + mTask.getId());

        UpdatePackageInfo info = mTask.getUpdateInfo();
        StringBuilder checksums = new StringBuilder();
        for (UpdatePackageInfo.UpdateFile file : info.mFiles) {
            String actual = FotaUtil.SHA1(FotaUtil.updateFile(file.mFileName));
            String expected = file.mCheckSum == null ? "" : file.mCheckSum.trim().toLowerCase();
            // SHA1 drops leading zeros, so they are dropped from the expected value too.
            while (expected.startsWith("0")) {
                expected = expected.substring(1);
            }
            if (!expected.equals(actual)) {
                LogUtil.w(TAG, "checksum mismatch " + file.mFileName + " expected " + file.mCheckSum + " got " + actual);
                // The bad package is dropped so that the next start fetches it again.
                deleteFiles();
                mTask.setSmallTasks(new ArrayList<SmallDownloadTask>());
                mTask.setCurrentBytes(0);
                mTask.setPausedReason(0);
                mTask.setState(State.IDLE.name());
                mTask.mAlive = false;
                mEngine.onDownloadFailed(mTask);
                return;
            }
            checksums.append('/').append(actual);
        }
        // FotaManager.isAlreadyDownload compares the files on disk against these.
        SyncSettingsDataPreference.getInstance(AndroidApplication.getInstance()).setFotaChecksum(checksums.toString());
        mTask.setState(State.VERIFIED.name());
        mTask.mAlive = false;
        mEngine.onDownloadSuccessed(mTask);
    }

    /**
     * Starts the range again after a delay, or fails the task once its retries are used up.
     */
    synchronized void onDownloadRetry(SmallDownloadTask sTask) {
        if (mCanceled || mStopped) {
            return;
        }
        sTask.mRetryTimes++;
        if (sTask.mRetryTimes > MAX_RETRY_TIMES) {
            LogUtil.w(TAG, "retries used up for " + sTask.getId());
            onDownloadFailed(sTask);
            return;
        }
        LogUtil.i(TAG, "retry " + sTask.mRetryTimes + " of " + sTask.getId());
        mEngine.onDownloadRetry(mTask);
        startThread(sTask, RETRY_DELAY_MS * sTask.mRetryTimes);
    }

    /**
     * The server of the range gave a bad answer: the range moves to the next URL of its file and
     * is retried.
     */
    synchronized void onDownloadRetryGoodUrl(SmallDownloadTask sTask) {
        List<String> urls = mFastUrls.get(sTask.getFileName());
        if (urls != null && urls.size() > 1) {
            int index = urls.indexOf(sTask.getUrl());
            sTask.setUrl(urls.get((index + 1) % urls.size()));
        }
        onDownloadRetry(sTask);
    }

    /**
     * Stops the other threads and reports the failure with the range's reason; a failed range
     * (status 32) always gives reason 0.
     */
    synchronized void onDownloadFailed(SmallDownloadTask sTask) {
        if (mCanceled || mStopped) {
            return;
        }
        int reason = sTask.getStatus() == SmallDownloadTask.STATUS_FAILED ? 0 : sTask.getPausedReason();
        for (DownloadMultiThread worker : mWorkers.values()) {
            if (worker.getSmallDownloadTask() != sTask) {
                worker.killDownload();
            }
        }
        mTask.setCurrentBytes(sumCurrentBytes());
        failTask(reason);
    }

    /**
     * A thread of a user-paused task stopped; once no other thread runs the task is PAUSED.
     */
    synchronized void onDownloadPaused() {
        if (mCanceled || mStopped) {
            return;
        }
        Thread current = Thread.currentThread();
        for (Thread thread : mThreads.values()) {
            if (thread != current && thread.isAlive()) {
                return;
            }
        }
        mTask.setCurrentBytes(sumCurrentBytes());
        mTask.setState(State.PAUSED.name());
        mTask.mAlive = false;
        mEngine.onDownloadPaused(mTask);
    }

    private void failTask(int reason) {
        mStopped = true;
        mTask.setPausedReason(reason);
        mTask.setState(reason == 1 || reason == 2 ? State.PAUSED.name() : State.IDLE.name());
        mTask.mAlive = false;
        mEngine.onDownloadFailed(mTask);
    }

    /**
     * Makes the ranges of every package file.
     */
    private boolean splitTask() {
        UpdatePackageInfo info = mTask.getUpdateInfo();
        if (info == null || info.mFiles == null || info.mFiles.isEmpty()) {
            return false;
        }
        List<SmallDownloadTask> ranges = new ArrayList<>();
        for (int i = 0; i < info.mFiles.size(); i++) {
            UpdatePackageInfo.UpdateFile file = info.mFiles.get(i);
            List<String> urls = mFastUrls.get(file.mFileName);
            if (urls == null || urls.isEmpty() || file.mFileSize <= 0) {
                return false;
            }
            int count = file.mFileSize >= MIN_SPLIT_SIZE ? THREADS_PER_FILE : 1;
            long perSize = (file.mFileSize + count - 1) / count;
            for (int part = 0; part < count; part++) {
                long from = part * perSize;
                long length = Math.min(perSize, file.mFileSize - from);
                if (length <= 0) {
                    break;
                }
                SmallDownloadTask sTask = new SmallDownloadTask();
                sTask.setId(mTask.getId() + "_" + i + "_" + part);
                sTask.setFileName(file.mFileName);
                sTask.setUrl(urls.get(0));
                sTask.setFrom(from);
                sTask.setTotalBytes(length);
                ranges.add(sTask);
            }
        }
        mTask.setSmallTasks(ranges);
        return true;
    }

    /**
     * Makes sure every package file is on disk in its package size. A file that is missing or of
     * another size (FotaManager deletes the files before each download) is created again and its
     * ranges start over.
     */
    private boolean prepareFiles() {
        UpdatePackageInfo info = mTask.getUpdateInfo();
        if (info == null || info.mFiles == null) {
            return false;
        }
        for (UpdatePackageInfo.UpdateFile file : info.mFiles) {
            File target = FotaUtil.updateFile(file.mFileName);
            if (target.isFile() && target.length() == file.mFileSize) {
                continue;
            }
            LogUtil.i(TAG, "prepareFiles " + target + " starts over");
            for (SmallDownloadTask sTask : mTask.getSmallTasks()) {
                if (file.mFileName.equals(sTask.getFileName())) {
                    sTask.setCurrentBytes(0);
                    sTask.setStatus(0);
                }
            }
            try {
                RandomAccessFile raf = new RandomAccessFile(target, "rw");
                try {
                    raf.setLength(file.mFileSize);
                } finally {
                    raf.close();
                }
            } catch (IOException e) {
                LogUtil.w(TAG, "prepareFiles cannot create " + target, e);
                return false;
            }
        }
        return true;
    }

    private void startThread(SmallDownloadTask sTask, final long delayMs) {
        // DownloadMultiThread skips a range marked canceled, e.g. one stored during a cancel.
        if (sTask.getStatus() == SmallDownloadTask.STATUS_CANCELED) {
            sTask.setStatus(0);
        }
        final DownloadMultiThread worker = new DownloadMultiThread(this, sTask);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (delayMs > 0) {
                    SystemClock.sleep(delayMs);
                    if (mCanceled || mStopped) {
                        return;
                    }
                }
                worker.run();
            }
        }, "fota-" + sTask.getId());
        mWorkers.put(sTask.getId(), worker);
        mThreads.put(sTask.getId(), thread);
        mTask.mAlive = true;
        thread.start();
    }

    private long sumCurrentBytes() {
        long sum = 0;
        for (SmallDownloadTask sTask : mTask.getSmallTasks()) {
            sum += sTask.getCurrentBytes();
        }
        return sum;
    }

    private void deleteFiles() {
        UpdatePackageInfo info = mTask.getUpdateInfo();
        if (info == null || info.mFiles == null) {
            return;
        }
        for (UpdatePackageInfo.UpdateFile file : info.mFiles) {
            File target = FotaUtil.updateFile(file.mFileName);
            if (target.exists() && !target.delete()) {
                LogUtil.w(TAG, "cannot delete " + target);
            }
        }
    }

    private static boolean anyAlive(List<Thread> threads) {
        for (Thread thread : threads) {
            if (thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds until the server of the URL answers a HEAD request, Long.MAX_VALUE when it
     * does not answer or answers with an error. URLs are probed over the scheme the download
     * threads will use.
     */
    private static long probe(String url) {
        HttpURLConnection connection = null;
        long start = SystemClock.elapsedRealtime();
        try {
            String realUrl = DownloadMultiThread.DOWNLOAD_HTTP_MODE == 1 ? url.replace("http://", "https://") : url;
            connection = (HttpURLConnection) new URL(realUrl).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(PROBE_TIMEOUT_MS);
            connection.setReadTimeout(PROBE_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            if (code >= 400) {
                return Long.MAX_VALUE;
            }
            return SystemClock.elapsedRealtime() - start;
        } catch (IOException e) {
            LogUtil.w(TAG, "probe " + url + ": " + e);
            return Long.MAX_VALUE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
