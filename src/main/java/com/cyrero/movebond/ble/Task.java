/*
 * Base class for a runnable unit of work that tracks whether it should be run again. It holds a
 * Context from create() until it is destroyed, plus a connect state. Under mMutex it keeps a dirty
 * flag, two uptime timestamps and a try counter. changed() marks new work and posts a Handler
 * message, update() records an attempt, needUpdate() either says to run now or schedules another
 * post, and promote() clears the dirty flag once an attempt is newer than the last change.
 * Subclasses supply run().
 */
package com.cyrero.movebond.ble;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.cyrero.movebond.util.LogUtil;

public abstract class Task implements Runnable {
    /**
     * A change allows four attempts: needUpdate() may return true while tryCount is 0-3, and after
     * a fourth update() with no fresh change it returns false until changed() resets tryCount.
     */
    private static final int MAX_TRY = 3;
    public static final int DISCONNECT = 0;
    public static final int CONNECT = 1;
    private Handler mHandler;
    private long mTimeUpdate;
    private long mTimeChanged;
    private int mMessageChangedId;
    private boolean mDirty;
    protected int mState;
    private int tryCount = 0;
    protected Context mContext = null;
    protected static final String TAG = "TaskTag";
    protected static final String TaskTAG = "P-" + TAG;
    protected Object mMutex = new Object();

    public Task() {
        this.mMessageChangedId = -1;
        // reset() leaves the task dirty, with mTimeUpdate 0 and mTimeChanged set to now, so the
        // first needUpdate() after create() sees mTimeChanged > mTimeUpdate and returns true.
        reset();
        this.mState = 0;
    }

    public boolean isCreated() {
        return this.mContext != null;
    }

    /**
     * onCreate() runs only while no Context is held; a second call returns false, but after a
     * destroy clears mContext the task can be created again.
     */
    public boolean create(Context context) {
        LogUtil.v(TaskTAG, "Task[create][" + this + "] to create ");
        if (this.mContext == null) {
            onCreate(context);
            return true;
        }
        LogUtil.v(TaskTAG, "Task create[" + this + "] onCreate not run,it has created ");
        return false;
    }

    protected void onCreate(Context context) {
        LogUtil.v(TaskTAG, "Task[onCreate][" + this + "]  " + context);
        this.mContext = context;
    }

    public boolean isConnect() {
        return this.mState == CONNECT;
    }

    public void onBindSuccess() {
        LogUtil.v(TaskTAG, "Task[onBindSuccess][" + this + "] ");
    }

    public int getState() {
        return this.mState;
    }

    public void connected() {
        onConnect();
        LogUtil.v(TaskTAG, "Task onConnect[" + this + "] not run.   + ");
    }

    /**
     * mState must be set before changed(), because changed() posts the handler message only when
     * mState is CONNECT.
     */
    protected void onConnect() {
        this.mState = CONNECT;
        LogUtil.v(TaskTAG, "Task[onConnect][" + this);
        changed();
    }

    public void onDisconnect() {
        this.mState = DISCONNECT;
        LogUtil.v(TaskTAG, "Task[onDisconnect][" + this + "]");
    }

    public int getProgress() {
        return 0;
    }

    /**
     * changed() and needUpdate() post only while this handler is non-null and what is not -1.
     */
    public void setChangedHandler(Handler handler, int what) {
        this.mHandler = handler;
        this.mMessageChangedId = what;
        LogUtil.d(TaskTAG, "Task[setChangedHandler][" + this + "] ");
    }

    protected void onDestroy() {
        LogUtil.d(TaskTAG, "Task[onDestroy][" + this + "]");
        this.mHandler = null;
        this.mMessageChangedId = -1;
        this.mContext = null;
    }

    /**
     * Clears the same fields as onDestroy() without the created check that onDestroy(Context)
     * makes; mState and the timing fields are left as they are.
     */
    public void doDestroy() {
        LogUtil.d(TaskTAG, "Task[doDestroy][" + this + "]");
        this.mHandler = null;
        this.mMessageChangedId = -1;
        this.mContext = null;
    }

    public void onDestroy(Context context) {
        if (this.mContext != null) {
            onDestroy();
        } else {
            LogUtil.v(TaskTAG, "Task onDestroy[" + this + "] not run. mWatchType=Context:+mContext+" + context);
        }
    }

    public void reset() {
        this.mTimeUpdate = 0;
        this.mTimeChanged = SystemClock.uptimeMillis();
        this.mDirty = true;
        LogUtil.d(TaskTAG, "Task[reset][" + this + "] ");
    }

    public void updateTimeUpdate() {
        synchronized (this.mMutex) {
            this.mTimeUpdate = SystemClock.uptimeMillis();
        }
    }

    /**
     * Counts an attempt and stamps its time; updateTimeUpdate() stamps the time without counting,
     * so it does not use up a try.
     */
    public void update() {
        synchronized (this.mMutex) {
            this.tryCount++;
            this.mTimeUpdate = SystemClock.uptimeMillis();
            LogUtil.i(TaskTAG,
                    "Task[update][" + this + "] at " + "mTimeChanged=" + this.mTimeChanged + ",mTimeUpdate="
                            + this.mTimeUpdate + ",tryCount=" + this.tryCount + " ");
        }
    }

    public void changed() {
        synchronized (this.mMutex) {
            // A change that is already pending (dirty, with tries left) is only logged and posts
            // nothing. A freshly constructed task is dirty with tryCount 0, so its first changed()
            // call, including the one made from onConnect(), takes this branch.
            if (this.mDirty && this.tryCount <= MAX_TRY) {
                LogUtil.i(TaskTAG,
                        "Task[changed][" + this + "] do changed ,already changed  " + "mDirty=" + this.mDirty
                                + ",tryCount=" + this.tryCount + " ");
            } else {
                this.mTimeChanged = SystemClock.uptimeMillis();
                this.mDirty = true;
                if (this.mState == CONNECT && this.mHandler != null && this.mMessageChangedId != -1) {
                    this.mHandler.sendEmptyMessage(this.mMessageChangedId);
                    LogUtil.i(TaskTAG, "Task[changed][" + this + "] at " + this.mTimeChanged + ",tryCount="
                            + this.tryCount + " ");
                } else {
                    LogUtil.i(TaskTAG, "Task[changed][" + this + "] do changed ," + "mState=" + this.mState + ","
                            + this.mHandler + "," + this.mMessageChangedId + "," + "tryCount=" + this.tryCount + " ");
                }
                // Resetting tryCount gives the new change a fresh four attempts.
                this.tryCount = 0;
            }
        }
    }

    public boolean needUpdate() {
        boolean run = false;
        synchronized (this.mMutex) {
            if (this.mContext != null && this.tryCount <= MAX_TRY) {
                // Example: the task is dirty, its last update was at 100000 ms and no change came
                // later. At 115000 ms the gap of 15000 is under 20000, so run stays false; at
                // 121000 ms the gap of 21000 exceeds it, so run is true. A change stamped after
                // the last update makes run true at once.
                if ((this.mDirty && SystemClock.uptimeMillis() - this.mTimeUpdate > 10 * 2 * 1000)
                        || this.mTimeChanged > this.mTimeUpdate) {
                    run = true;
                }
                // When run is still false, a dirty, connected task reposts its message after 10 s
                // if BleCmdService.mScreenState is nonzero and after 30 s otherwise, so it is
                // checked again later.
                if (!run && this.mDirty && this.mState == 1 && this.mHandler != null
                        && this.mMessageChangedId != -1) {
                    if (BleCmdService.mScreenState != 0) {
                        mHandler.sendEmptyMessageDelayed(mMessageChangedId, 10 * 1000);
                    } else {
                        mHandler.sendEmptyMessageDelayed(mMessageChangedId, 30 * 1000);
                    }
                }
                if (this.mDirty) {
                    LogUtil.i(TaskTAG,
                            "Task[needUpdate][" + this + "] run=" + run + ", " + this.mDirty + ", " + this.mTimeChanged
                                    + ">?" + this.mTimeUpdate + ", now=" + SystemClock.uptimeMillis() + " ");
                }
            }
        }
        return run;
    }

    public void promote() {
        synchronized (this.mMutex) {
            // The dirty flag is cleared only if no change arrived after the last update; a change
            // made during an attempt keeps the task dirty, and needUpdate() then still sees
            // mTimeChanged > mTimeUpdate.
            if (this.mTimeChanged <= this.mTimeUpdate) {
                this.mDirty = false;
                LogUtil.d(TaskTAG, "Task[promote][" + this + "]");
            }
        }
    }

    /**
     * Both handler helpers do nothing once a destroy has set the handler to null.
     */
    public void handlerRemove(Runnable run) {
        if (mHandler != null)
            mHandler.removeCallbacks(run);
    }

    public void handlerPostDealyed(Runnable run, int time) {
        if (mHandler != null)
            mHandler.postDelayed(run, time);
    }
}
