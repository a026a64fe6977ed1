package com.cyrero.movebond.bleTask.camera.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Self-timer of the remote camera: once started it waits the set duration and then tells its
 * listener to take the picture. Everything runs on the camera screen's main thread.
 */
public class SelfTimerManager {

    private static final String TAG = "SelfTimerManager";

    private static final int MSG_SELFTIMER_TIMEOUT = 1;

    private static final int STATE_SELF_TIMER_IDLE = 0;
    private static final int STATE_SELF_TIMER_COUNTING = 1;

    private final Handler mHandler;
    private int mSelfTimerDuration;
    private int mSelfTimerState = STATE_SELF_TIMER_IDLE;
    private SelfTimerListener mListener;

    public interface SelfTimerListener {
        /**
         * The countdown has started.
         */
        void onTimerStart();

        /**
         * The countdown has run out: time to take the picture.
         */
        void onTimerTimeout();

        /**
         * The countdown was broken off before it ran out.
         */
        void onTimerStop();
    }

    public SelfTimerManager(RemoteCamera context) {
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SELFTIMER_TIMEOUT) {
                    selfTimerTimeout();
                }
            }
        };
    }

    /**
     * Sets the countdown, in milliseconds written as a number ("3000" for three seconds). 0
     * turns the self-timer off.
     */
    public void setSelfTimerDuration(String timeDelay) {
        mSelfTimerDuration = Integer.parseInt(timeDelay);
        Log.d(TAG, "setSelfTimerDuration " + mSelfTimerDuration);
    }

    public void setTimerListener(SelfTimerListener listener) {
        mListener = listener;
    }

    /**
     * Called for a picture request. With a self-timer set, starts the countdown unless one is
     * already running, and returns true: the listener's onTimerTimeout takes the picture. Returns
     * false when no self-timer is set.
     */
    public boolean checkSelfTimerMode() {
        if (mSelfTimerDuration > 0 && mSelfTimerState == STATE_SELF_TIMER_IDLE) {
            selfTimerStart();
            return true;
        } else if (mSelfTimerState == STATE_SELF_TIMER_COUNTING) {
            return true;
        }
        return false;
    }

    private void selfTimerStart() {
        mSelfTimerState = STATE_SELF_TIMER_COUNTING;
        if (mListener != null) {
            mListener.onTimerStart();
        }
        mHandler.sendEmptyMessageDelayed(MSG_SELFTIMER_TIMEOUT, mSelfTimerDuration);
    }

    private void selfTimerTimeout() {
        mSelfTimerState = STATE_SELF_TIMER_IDLE;
        if (mListener != null) {
            mListener.onTimerTimeout();
        }
    }

    /**
     * Breaks off a running countdown, so no picture is taken.
     */
    public void breakTimer() {
        if (mSelfTimerState == STATE_SELF_TIMER_COUNTING) {
            mHandler.removeMessages(MSG_SELFTIMER_TIMEOUT);
            mSelfTimerState = STATE_SELF_TIMER_IDLE;
            if (mListener != null) {
                mListener.onTimerStop();
            }
        }
    }

    /**
     * Drops any pending countdown and the listener; the manager is not used after this.
     */
    public void releaseSelfTimer() {
        mHandler.removeMessages(MSG_SELFTIMER_TIMEOUT);
        mSelfTimerState = STATE_SELF_TIMER_IDLE;
        mListener = null;
    }
}
