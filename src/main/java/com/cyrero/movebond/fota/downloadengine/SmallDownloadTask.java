package com.cyrero.movebond.fota.downloadengine;

/**
 * One byte range of one package file, fetched by one DownloadMultiThread: mTotalBytes bytes of
 * mFileName starting at offset mFrom, of which mCurrentBytes are on disk. The range list of a task
 * is stored with it (as JSON) so a download resumes where it stopped; the transient fields are not
 * stored.
 */
public class SmallDownloadTask {

    /**
     * Values of getStatus, as DownloadMultiThread sets them.
     */
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_CANCELED = 8;
    public static final int STATUS_SUCCESSFUL = 16;
    public static final int STATUS_FAILED = 32;

    private String mId;
    private String mFileName;
    private String mUrl;
    private long mFrom;
    private long mTotalBytes;
    private volatile long mCurrentBytes;
    private volatile int mStatus;
    /**
     * 0 none, 1 network lost, 2 server answer or transfer broke off, 3 paused by the user.
     */
    private volatile int mPausedReason;

    /**
     * Bytes per second over the last progress step.
     */
    private transient volatile long mDownloadSpeed;
    /**
     * SystemClock.elapsedRealtime() of the thread's last sign of life.
     */
    private transient volatile long mUpdateTime;
    /**
     * Retries since the range was last started or resumed.
     */
    transient int mRetryTimes;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public long getFrom() {
        return mFrom;
    }

    public void setFrom(long from) {
        mFrom = from;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        mTotalBytes = totalBytes;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        mCurrentBytes = currentBytes;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getPausedReason() {
        return mPausedReason;
    }

    public void setPausedReason(int pausedReason) {
        mPausedReason = pausedReason;
    }

    public long getDownloadSpeed() {
        return mDownloadSpeed;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        mDownloadSpeed = downloadSpeed;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }
}
