/*
 * Animates the view's text from 0 up to a stored target. withNumber and setDuration only record
 * state, and each start() builds a new ValueAnimator from that state, whose updates write every
 * value as text. The end listener fires only for a run that finishes without being cancelled, so
 * restarting mid-count never reports the abandoned run.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * TextView whose number counts up from 0 to the value given with withNumber once start() is
 * called, e.g. view.withNumber(5200).setDuration(1000).start(). A whole number is shown without
 * decimals, a float with two.
 */
public class RiseNumberTextView extends TextView implements IRiseNumberBase {

    private static final int TYPE_INT = 1;
    private static final int TYPE_FLOAT = 2;

    private static final long DEFAULT_DURATION = 1500;

    private final DecimalFormat mFloatFormat = new DecimalFormat("##0.00");

    private float mNumber;
    /**
     * Set by whichever withNumber overload ran last; it picks both ofInt or ofFloat in start and
     * the text format in the update listener.
     */
    private int mNumberType = TYPE_INT;
    private long mDuration = DEFAULT_DURATION;
    private EndListener mEndListener;
    private ValueAnimator mAnimator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called once the count has reached the target number.
     */
    public interface EndListener {
        void onEndFinish();
    }

    @Override
    public RiseNumberTextView withNumber(int number) {
        mNumber = number;
        mNumberType = TYPE_INT;
        return this;
    }

    @Override
    public RiseNumberTextView withNumber(float number) {
        mNumber = number;
        mNumberType = TYPE_FLOAT;
        return this;
    }

    @Override
    public RiseNumberTextView setDuration(long time) {
        mDuration = time;
        return this;
    }

    @Override
    public void setOnEnd(EndListener callback) {
        // Only one listener is held: a later call replaces it, and null stops end callbacks.
        mEndListener = callback;
    }

    /**
     * Starts counting; a count still running is cancelled and begins again from 0.
     */
    @Override
    public void start() {
        if (mAnimator != null) {
            // Stops the old run so its updates no longer overwrite the text; its own cancelled
            // flag keeps its end callback silent.
            mAnimator.cancel();
        }
        if (mNumberType == TYPE_INT) {
            // Both overloads store the target in a float, so the int target comes back through
            // this cast.
            mAnimator = ValueAnimator.ofInt(0, (int) mNumber);
        } else {
            mAnimator = ValueAnimator.ofFloat(0f, mNumber);
        }
        // The duration is read here, so a setDuration after start only affects the next start.
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mNumberType == TYPE_INT) {
                    // For ofInt the animated value is an Integer, so 5200 shows as "5200".
                    setText(String.valueOf(animation.getAnimatedValue()));
                } else {
                    // The "##0.00" pattern always gives two decimals and at least one integer
                    // digit: 3.5f shows as "3.50", 0.5f as "0.50".
                    setText(mFloatFormat.format(animation.getAnimatedValue()));
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Held per animator: Android's cancel() calls onAnimationCancel and then
            // onAnimationEnd, and this flag tells the two cases apart.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && mEndListener != null) {
                    mEndListener.onEndFinish();
                }
            }
        });
        mAnimator.start();
    }
}
