package com.cyrero.movebond.fota.downloadengine;

import com.cyrero.movebond.fota.misc.DownloadInfo;
import com.cyrero.movebond.fota.misc.State;
import com.cyrero.movebond.fota.misc.UpdatePackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One package download: the package from the check (as UpdatePackageInfo JSON), where to fetch it
 * (as DownloadInfo JSON), its State by name, its byte counts and the byte ranges it is fetched in.
 * Stored by ITaskManager under its id. Equality is identity: DownloadEngine hands out the instance
 * it tracks.
 */
public class DownloadTask {

    private String mId;
    private String mState = State.IDLE.name();
    private String mUpdateInfoJson;
    private String mDownloadInfoJson;
    private long mTotalBytes;
    private volatile long mCurrentBytes;
    /**
     * 0 none, 1 network lost, 2 server answer or transfer broke off, 3 paused by the user.
     */
    private volatile int mPausedReason;
    private List<SmallDownloadTask> mSmallTasks = new ArrayList<>();

    /**
     * True while a TaskController has download threads working on this task. Not stored.
     */
    public volatile boolean mAlive;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * The State name.
     */
    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getUpdateInfoJson() {
        return mUpdateInfoJson;
    }

    public void setUpdateInfoJson(String json) {
        mUpdateInfoJson = json;
    }

    /**
     * Parsed again on every call; null when no package is stored.
     */
    public UpdatePackageInfo getUpdateInfo() {
        return UpdatePackageInfo.fromJson(mUpdateInfoJson);
    }

    public String getDownloadInfoJson() {
        return mDownloadInfoJson;
    }

    public void setDownlaodInfoJson(String json) {
        mDownloadInfoJson = json;
    }

    /**
     * Parsed again on every call; null when no download info is stored.
     */
    public DownloadInfo getDownloadInfo() {
        return DownloadInfo.fromJson(mDownloadInfoJson);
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

    public int getPausedReason() {
        return mPausedReason;
    }

    public void setPausedReason(int pausedReason) {
        mPausedReason = pausedReason;
    }

    public List<SmallDownloadTask> getSmallTasks() {
        return mSmallTasks;
    }

    public void setSmallTasks(List<SmallDownloadTask> smallTasks) {
        mSmallTasks = smallTasks;
    }
}
