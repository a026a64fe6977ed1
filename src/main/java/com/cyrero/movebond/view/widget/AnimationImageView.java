/*
 * An ImageView that plays one ObjectAnimator on a property named by a styled attribute (y, alpha
 * or rotation). The value runs from a start value to a stop value, or the reverse when rollback is
 * set. A default listener controls visibility and enabled state around the run, and mResult
 * decides the state after a forward run. The view must have drawn once before playAnimation does
 * anything. An optional text overlay is painted under the image's center, and the two binding
 * adapters let data binding set the stop value or trigger a run.
 */
package com.cyrero.movebond.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cyrero.movebond.R;

public class AnimationImageView extends ImageView {

    public static final String TAG = "AnimationImageView";

    /**
     * Read from attribute index 5, these choose what a forward run leaves behind when the default
     * listener is used.
     */
    public static final int RESULT_DISABLE = 0;
    public static final int RESULT_INVISIBLE = 1;
    public static final int RESULT_GONE = 2;
    public static final int RESULT_KEEP = 3;

    /**
     * Every constructor calls init, which overwrites these initial values with the attribute
     * defaults; a missing effect attribute gives null, which playAnimation rejects as unsupported.
     */
    private String mAnimEffect = "alpha";
    private float mStartValue = 0;
    private float mStopValue = 1;
    private boolean mRollback = false;
    private int mResult = RESULT_KEEP;
    private int mDuration = 300;

    private AnimatorListenerAdapter mListener = null;
    /**
     * Set on the first onDraw and never cleared.
     */
    private boolean mReady = false;

    private String mPadText = null;

    public AnimationImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(final Context context, AttributeSet attrs, int defStyle) {
         // Load attributes
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.AnimationImageView, defStyle, 0);

        // the animation type. such as y, alpha, rotation....
        mAnimEffect = typedArray.getString(0);
        // Attributes are read by index in the styleable's order: 0 effect, 1 start, 2 stop, 3
        // duration, 4 rollback, 5 result.
        mStartValue = typedArray.getFloat(1, 1);
        // The default of -1 makes a y animation refuse to play until a positive stop value is set.
        mStopValue = typedArray.getFloat(2, -1);
        mResult = typedArray.getInt(5, RESULT_KEEP);
        mDuration = typedArray.getInt(3, 300);
        mRollback = typedArray.getBoolean(4, false);

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawText(canvas, mPadText);

        mReady = true;

        // For y, the start is re-read on every draw, so it follows the view's current position at
        // the last draw.
        if ("y".equalsIgnoreCase(mAnimEffect)) {
            mStartValue = getY();
        }
    
    }

    public void playAnimation() {
        // Calls made before the first draw, such as from binding during inflation, are logged and
        // dropped.
        if (!mReady) {
            Log.e(TAG, "the view is not ready.");
            return;
        }

        if ("y".equalsIgnoreCase(mAnimEffect)) {
            // the stop y must be set
            if (mStopValue <= 0) {
                Log.e(TAG, "the stop value is invalid " + mStopValue);
                return;
            }
        }  else if ("alpha".equalsIgnoreCase(mAnimEffect) ||
                "rotation".equalsIgnoreCase(mAnimEffect)) {
            // nothing to do
        } else {
            Log.e(TAG, "effect " + mAnimEffect + " is now not support");
            return;
        }

        float begin, end;
        // Rollback swaps the ends: with start 0.2 and stop 1, alpha animates from 1 to 0.2.
        if (mRollback) {
            begin = mStopValue;
            end = mStartValue;
        } else {
            begin = mStartValue;
            end = mStopValue;
        }

        // The effect string is used as the property name, so "alpha" drives setAlpha.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this,
                mAnimEffect, begin, end);
        if (mListener != null) {
            // A custom listener replaces all the default visibility and enabled handling below.
            anim.addListener(mListener);
        } else {
            anim.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(Animator animation) {
                    // Only a forward alpha run makes the view visible first, so a fade-in from a
                    // hidden view can be seen.
                    if ("alpha".equalsIgnoreCase(mAnimEffect) && mRollback == false) {
                        //make it visible before anim
                        setVisibility(View.VISIBLE);
                    }
                    //disable it and prevent anim for many times
                    setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A rollback always ends visible and enabled, whatever mResult says.
                    if (mRollback) {
                        setVisibility(View.VISIBLE);
                        setEnabled(true);
                    } else {
                        // GONE, INVISIBLE and DISABLE leave the view disabled. Any other result
                        // re-enables it.
                        if (mResult == RESULT_GONE) {
                            setVisibility(View.GONE);
                        } else if (mResult == RESULT_INVISIBLE) {
                            setVisibility(View.INVISIBLE);
                        } else if (mResult != RESULT_DISABLE) {
                            setEnabled(true);
                        }
                    }
                }
            });
        }
        // The duration comes from attribute index 3, defaulting to 300 ms.
        anim.setDuration(mDuration);
        anim.start();
    }

    public void setRollback(boolean rollback) {
        mRollback = rollback;
    }

    public void setStopValue(float stopValue) {
        this.mStopValue = stopValue;
    }

    public void setAnimatorListenerAdapter(AnimatorListenerAdapter listener) {
        this.mListener = listener;
    }

    /**
     * postInvalidate lets this be called from a background thread.
     */
    public synchronized void setText(String text) {
        mPadText = text;

        postInvalidate();
    }

    private void drawText(Canvas canvas, String text) {
        if ((text == null) || (text.length() == 0)) {
            return;
        }

        // Content width and height exclude padding.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        float defaultTextSize = getContext()
                .getResources().getDimension(R.dimen.text_size_mini);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(defaultTextSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.BLUE);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(0);
        float measuredWidth = textPaint.measureText(text);

        // Centers the text in the content width, e.g. width 200 and text 80 give x 60; left
        // padding is not added.
        float x = (width - measuredWidth) / 2;
        double v_pad = 0.8 * defaultTextSize;
        // The baseline sits below center by 1.8 text sizes: height 100 and size 20 give 50 + 20 +
        // 16 = 86; height / 2 is integer division, so height 101 also gives 50.
        double y = (height / 2) + defaultTextSize + v_pad;

        canvas.drawText(text, x, (float) y, textPaint);
    }


    @BindingAdapter("animRollback")
    public static void SetAnimRollback(AnimationImageView imageView, boolean rollback) {
        imageView.setRollback(rollback);
        imageView.playAnimation();
    }

    @BindingAdapter("animStopValue")
    public static void SetAnimStopValue(AnimationImageView imageView, float stop_value) {
        // Only stores the value; the next playAnimation uses it.
        imageView.setStopValue(stop_value);
     }
}
