/*
 * Draws a ring in the centre of the layout and animates its size through three states. showStart
 * moves from idle to focusing and grows the ring, showSuccess moves from focusing to finishing and
 * shrinks it, and clear or the delayed mDisappear runnable returns to idle. The calls take effect
 * only in that order: each is ignored unless the state it expects is current. animateScale only
 * records the start, target and timing. Each onDraw then works out the current scale and calls
 * invalidate until the target is reached, so the animation advances one frame at a time.
 */
package com.cyrero.movebond.bleTask.camera.app.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Focus ring over the camera preview. It is drawn in the middle of the layout, where continuous
 * autofocus measures: white and growing while the camera focuses, green and shrinking back once
 * it has focused, then gone after a moment.
 */
public class FocusIndicatorRotateLayout extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FINISHING = 2;

    private static final int SCALING_UP_TIME = 1000;
    private static final int SCALING_DOWN_TIME = 200;
    private static final int DISAPPEAR_TIMEOUT = 200;

    /**
     * With the 36dp radius, the ring grows to 54dp while focusing.
     */
    private static final float FOCUSING_SCALE = 1.5f;

    private static final int RING_RADIUS_DP = 36;
    private static final int RING_WIDTH_DP = 2;
    private static final int COLOR_FOCUSING = 0xFFFFFFFF;
    private static final int COLOR_FOCUSED = 0xFF4CAF50;

    private int mState = STATE_IDLE;
    private final Paint mRingPaint;
    private final float mRingRadius;
    private float mScale = 1f;
    private float mStartScale = 1f;
    private float mTargetScale = 1f;
    private long mAnimationStartTime;
    private int mAnimationDuration;
    private boolean mDisappearAfterAnimation;

    /**
     * Resets the scale as well as the state, so the next showStart grows the ring from its normal
     * size; in the idle state onDraw draws nothing.
     */
    private final Runnable mDisappear = new Runnable() {
        @Override
        public void run() {
            mState = STATE_IDLE;
            mScale = 1f;
            mTargetScale = 1f;
            invalidate();
        }
    };

    public FocusIndicatorRotateLayout(Context context) {
        this(context, null);
    }

    public FocusIndicatorRotateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusIndicatorRotateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A FrameLayout does not draw itself unless told to.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mRingRadius = RING_RADIUS_DP * density;
        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(RING_WIDTH_DP * density);
    }

    /**
     * The camera has started focusing.
     */
    public void showStart() {
        // A new focus cycle starts only from idle, so a repeated call during focusing or finishing
        // does not restart the growth.
        if (mState == STATE_IDLE) {
            mRingPaint.setColor(COLOR_FOCUSING);
            animateScale(FOCUSING_SCALE, SCALING_UP_TIME, false);
            mState = STATE_FOCUSING;
        }
    }

    /**
     * The camera has focused. With timeout the ring goes away shortly after; otherwise it stays
     * until clear().
     */
    public void showSuccess(boolean timeout) {
        // Without a preceding showStart, this call does nothing.
        if (mState == STATE_FOCUSING) {
            mRingPaint.setColor(COLOR_FOCUSED);
            animateScale(1f, SCALING_DOWN_TIME, timeout);
            mState = STATE_FINISHING;
        }
    }

    /**
     * Takes the ring away at once.
     */
    public void clear() {
        // The pending disappear is dropped and the reset runs now, and the flag is cleared so
        // onDraw does not post it again.
        removeCallbacks(mDisappear);
        mDisappearAfterAnimation = false;
        mDisappear.run();
    }

    private void animateScale(float targetScale, int duration, boolean disappearAfter) {
        // A disappear still posted from an earlier cycle is cancelled so it cannot cut this
        // animation short.
        removeCallbacks(mDisappear);
        mStartScale = mScale;
        mTargetScale = targetScale;
        mAnimationStartTime = System.currentTimeMillis();
        mAnimationDuration = duration;
        mDisappearAfterAnimation = disappearAfter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mState == STATE_IDLE) {
            return;
        }
        if (mScale != mTargetScale) {
            long elapsed = System.currentTimeMillis() - mAnimationStartTime;
            if (elapsed < mAnimationDuration) {
                // Linear interpolation: from 1 to 1.5 over 1000 ms, at 400 ms elapsed the scale is
                // 1 + 0.5 * 400 / 1000 = 1.2.
                mScale = mStartScale + (mTargetScale - mStartScale) * elapsed / mAnimationDuration;
                invalidate();
            } else {
                mScale = mTargetScale;
                if (mDisappearAfterAnimation) {
                    mDisappearAfterAnimation = false;
                    postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
                }
            }
        } else if (mDisappearAfterAnimation) {
            mDisappearAfterAnimation = false;
            postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
        }
        // The radius is scaled in pixels: at density 2, 72px normally and 108px at full focusing
        // scale.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRingRadius * mScale, mRingPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps the reset from running once the view is off the window.
        removeCallbacks(mDisappear);
    }
}
