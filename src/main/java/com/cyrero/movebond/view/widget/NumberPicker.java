package com.cyrero.movebond.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.Locale;

/**
 * A wheel of values from a minimum to a maximum, with the selected value in the middle row. The
 * wheel is dragged or flung to change the value; a tap above or below the middle row moves it by
 * one, and holding there keeps moving it at the long-press update interval.
 * <p>
 * It works like the framework NumberPicker's selector wheel, with one difference: the number of
 * rows is a class-wide setting (set_selector_wheel_item_count) that a picker reads when it is
 * created, so screens set it before inflating their layout.
 * <p>
 * Each row shows the entry of setDisplayedValues for its value (index value - min) or, without
 * such an entry, the number itself. Values wrap around from the maximum to the minimum when the
 * range holds more values than the wheel shows rows. Only the user's moves call the
 * OnValueChangeListener, once for every value passed; setValue, setMinValue and setMaxValue do
 * not. Every move, including a tap or long press, goes from SCROLL_STATE_IDLE through a moving
 * state back to SCROLL_STATE_IDLE, and the value is final once the idle state is reported.
 * <p>
 * The standard android:textSize and android:textColor attributes set the size of all rows and
 * the colour of the middle one.
 */
public class NumberPicker extends View {

    private static final int DEFAULT_SELECTOR_WHEEL_ITEM_COUNT = 3;

    /**
     * Rows shown by pickers created from now on.
     */
    private static int sSelectorWheelItemCount = DEFAULT_SELECTOR_WHEEL_ITEM_COUNT;

    private static final long DEFAULT_LONG_PRESS_UPDATE_INTERVAL = 300;

    /**
     * Duration of the one-row move after a tap or a long-press step.
     */
    private static final int SNAP_SCROLL_DURATION = 300;

    /**
     * Duration of the move that centres the nearest row after a drag or a fling.
     */
    private static final int SELECTOR_ADJUSTMENT_DURATION_MILLIS = 800;

    /**
     * The system's maximum fling velocity is divided by this, so a fling passes a readable number
     * of rows.
     */
    private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 8;

    private static final float DEFAULT_TEXT_SIZE_SP = 18f;
    private static final int DEFAULT_MIN_WIDTH_DP = 64;
    private static final int TEXT_HORIZONTAL_MARGIN_DP = 8;
    private static final int DIVIDER_HEIGHT_DP = 1;

    private static final int DEFAULT_SELECTED_TEXT_COLOR = 0xFF333333;
    private static final int DEFAULT_TEXT_COLOR = 0xFFAAAAAA;
    private static final int DEFAULT_DIVIDER_COLOR = 0xFFDDDDDD;

    /**
     * Sets how many rows the wheel of every picker created afterwards shows; pickers that already
     * exist keep theirs. An odd count keeps the selected row in the middle.
     */
    public static void set_selector_wheel_item_count(int count) {
        sSelectorWheelItemCount = count;
    }

    /**
     * Called for each value the user moves the wheel to.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    /**
     * Called when the wheel starts or stops moving.
     */
    public interface OnScrollListener {
        /**
         * The wheel is at rest and the value is final.
         */
        int SCROLL_STATE_IDLE = 0;

        /**
         * The user is dragging the wheel.
         */
        int SCROLL_STATE_TOUCH_SCROLL = 1;

        /**
         * The wheel moves on by itself, after a fling, a tap or a long-press step.
         */
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChange(NumberPicker view, int scrollState);
    }

    private final int mSelectorWheelItemCount;
    private final int mSelectorMiddleItemIndex;

    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    private String[] mDisplayedValues;
    private boolean mWrapSelectorWheel;
    private long mLongPressUpdateInterval = DEFAULT_LONG_PRESS_UPDATE_INTERVAL;

    private OnValueChangeListener mOnValueChangeListener;
    private OnScrollListener mOnScrollListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private final Paint mTextPaint;
    private final Paint mDividerPaint;
    private int mSelectedTextColor = DEFAULT_SELECTED_TEXT_COLOR;
    private int mTextColor = DEFAULT_TEXT_COLOR;
    private final int mDividerHeight;
    private final int mMinWidth;
    private final int mTextHorizontalMargin;
    private int mMaxTextWidth;

    /**
     * Height of one row, set from the view's height.
     */
    private int mSelectorElementHeight;

    /**
     * How far the wheel is moved from the rest position of the current value, between half a row
     * up and half a row down. Positive moves the rows down.
     */
    private int mCurrentScrollOffset;

    private final Scroller mFlingScroller;
    private final Scroller mAdjustScroller;
    private int mPreviousScrollerY;

    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumFlingVelocity;
    private final int mMaximumFlingVelocity;
    private float mLastDownEventY;
    private float mLastDownOrMoveEventY;
    private boolean mIsDragging;
    private boolean mLongPressFired;
    private ChangeCurrentByOneFromLongPressCommand mChangeCurrentByOneFromLongPressCommand;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSelectorWheelItemCount = sSelectorWheelItemCount;
        mSelectorMiddleItemIndex = mSelectorWheelItemCount / 2;

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // The framework attributes must be listed in ascending id order: textSize before textColor.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.textSize, android.R.attr.textColor}, defStyleAttr, 0);
        textSize = a.getDimension(0, textSize);
        mSelectedTextColor = a.getColor(1, DEFAULT_SELECTED_TEXT_COLOR);
        a.recycle();

        float density = getResources().getDisplayMetrics().density;
        mDividerHeight = Math.max(1, (int) (DIVIDER_HEIGHT_DP * density + 0.5f));
        mMinWidth = (int) (DEFAULT_MIN_WIDTH_DP * density + 0.5f);
        mTextHorizontalMargin = (int) (TEXT_HORIZONTAL_MARGIN_DP * density + 0.5f);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(textSize);
        mDividerPaint = new Paint();
        mDividerPaint.setColor(DEFAULT_DIVIDER_COLOR);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity()
                / SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;

        mFlingScroller = new Scroller(context, null, true);
        mAdjustScroller = new Scroller(context, new DecelerateInterpolator(2.5f));

        setClickable(true);
        computeMaxTextWidth();
    }

    public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
        mOnValueChangeListener = onValueChangedListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    /**
     * Sets the step interval, in milliseconds, while a row above or below the middle is held.
     */
    public void setOnLongPressUpdateInterval(long intervalMillis) {
        mLongPressUpdateInterval = intervalMillis;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Shows the given value. Out of range it is wrapped into range when the wheel wraps, and
     * clamped to it otherwise. The change listener is not called.
     */
    public void setValue(int value) {
        setValueInternal(value, false);
    }

    public void setMinValue(int minValue) {
        if (mMinValue == minValue) {
            return;
        }
        mMinValue = minValue;
        if (mMinValue > mValue) {
            mValue = mMinValue;
        }
        updateWrapSelectorWheel();
        computeMaxTextWidth();
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        if (mMaxValue == maxValue) {
            return;
        }
        mMaxValue = maxValue;
        if (mMaxValue < mValue) {
            mValue = mMaxValue;
        }
        updateWrapSelectorWheel();
        computeMaxTextWidth();
        invalidate();
    }

    /**
     * Sets the texts shown for the values, the first one for the minimum value. Callers may set a
     * list for the coming range before the range itself; until the two match, a value without an
     * entry shows as its number.
     */
    public void setDisplayedValues(String[] displayedValues) {
        mDisplayedValues = displayedValues;
        computeMaxTextWidth();
        invalidate();
    }

    private void updateWrapSelectorWheel() {
        // As in the framework picker: the wheel wraps only when the range has more values than
        // fit in it, so the ends of a short range never show twice.
        mWrapSelectorWheel = mMaxValue - mMinValue >= mSelectorWheelItemCount;
    }

    private void setValueInternal(int current, boolean notifyChange) {
        if (mWrapSelectorWheel) {
            current = getWrappedSelectorIndex(current);
        } else {
            current = Math.max(current, mMinValue);
            current = Math.min(current, mMaxValue);
        }
        if (mValue == current) {
            return;
        }
        int previous = mValue;
        mValue = current;
        if (notifyChange && mOnValueChangeListener != null) {
            mOnValueChangeListener.onValueChange(this, previous, mValue);
        }
        invalidate();
    }

    private int getWrappedSelectorIndex(int selectorIndex) {
        int count = mMaxValue - mMinValue + 1;
        return mMinValue + ((selectorIndex - mMinValue) % count + count) % count;
    }

    /**
     * Text of the row offset rows below the middle one, or null when that row is past an end of a
     * wheel that does not wrap.
     */
    private String getItemText(int offset) {
        int value = mValue + offset;
        if (mWrapSelectorWheel) {
            value = getWrappedSelectorIndex(value);
        } else if (value < mMinValue || value > mMaxValue) {
            return null;
        }
        return formatValue(value);
    }

    private String formatValue(int value) {
        int index = value - mMinValue;
        if (mDisplayedValues != null && index >= 0 && index < mDisplayedValues.length) {
            return mDisplayedValues[index];
        }
        return String.format(Locale.getDefault(), "%d", value);
    }

    private void computeMaxTextWidth() {
        float maxWidth = 0;
        if (mDisplayedValues != null) {
            for (String value : mDisplayedValues) {
                if (value != null) {
                    maxWidth = Math.max(maxWidth, mTextPaint.measureText(value));
                }
            }
        }
        maxWidth = Math.max(maxWidth, mTextPaint.measureText(formatValue(mMinValue)));
        maxWidth = Math.max(maxWidth, mTextPaint.measureText(formatValue(mMaxValue)));
        int width = (int) Math.ceil(maxWidth);
        if (width != mMaxTextWidth) {
            mMaxTextWidth = width;
            requestLayout();
        }
    }

    private void onScrollStateChange(int scrollState) {
        if (mScrollState == scrollState) {
            return;
        }
        mScrollState = scrollState;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChange(this, scrollState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
        int textHeight = fontMetrics.descent - fontMetrics.ascent;
        // A row is twice the text height unless the layout sets the height.
        int desiredHeight = getPaddingTop() + getPaddingBottom()
                + mSelectorWheelItemCount * textHeight * 2;
        int desiredWidth = getPaddingLeft() + getPaddingRight()
                + Math.max(mMinWidth, mMaxTextWidth + 2 * mTextHorizontalMargin);
        setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSelectorElementHeight = (h - getPaddingTop() - getPaddingBottom()) / mSelectorWheelItemCount;
        mCurrentScrollOffset = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = mSelectorElementHeight;
        if (itemHeight <= 0) {
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = top + itemHeight * mSelectorWheelItemCount;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        float x = (left + right) / 2f;
        int middleTop = top + mSelectorMiddleItemIndex * itemHeight;
        // Baseline that centres the text vertically in its row.
        float textOffset = itemHeight / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        // One extra row at each end fills the gap while the wheel is between rows.
        for (int offset = -mSelectorMiddleItemIndex - 1;
                offset <= mSelectorWheelItemCount - mSelectorMiddleItemIndex; offset++) {
            String text = getItemText(offset);
            if (text == null) {
                continue;
            }
            mTextPaint.setColor(offset == 0 ? mSelectedTextColor : mTextColor);
            float itemTop = middleTop + offset * itemHeight + mCurrentScrollOffset;
            canvas.drawText(text, x, itemTop + textOffset, mTextPaint);
        }
        canvas.restore();

        // The dividers mark the middle row, where the selected value rests.
        canvas.drawRect(left, middleTop, right, middleTop + mDividerHeight, mDividerPaint);
        canvas.drawRect(left, middleTop + itemHeight - mDividerHeight, right, middleTop + itemHeight,
                mDividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                mLastDownEventY = event.getY();
                mLastDownOrMoveEventY = mLastDownEventY;
                mIsDragging = false;
                mLongPressFired = false;
                removeChangeCurrentByOneFromLongPress();
                if (!mFlingScroller.isFinished() || !mAdjustScroller.isFinished()) {
                    // A touch stops the wheel where it is; lifting the finger centres a row again.
                    mFlingScroller.forceFinished(true);
                    mAdjustScroller.forceFinished(true);
                    mIsDragging = true;
                    onScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                } else {
                    int area = getTouchArea(mLastDownEventY);
                    if (area != 0) {
                        postChangeCurrentByOneFromLongPress(area > 0,
                                ViewConfiguration.getLongPressTimeout());
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float currentMoveY = event.getY();
                if (!mIsDragging) {
                    if (Math.abs(currentMoveY - mLastDownEventY) > mTouchSlop) {
                        removeChangeCurrentByOneFromLongPress();
                        // A long-press step still moving ends before the finger takes over.
                        moveToFinalScrollerPosition(mFlingScroller);
                        mIsDragging = true;
                        onScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                        mLastDownOrMoveEventY = currentMoveY;
                    }
                } else {
                    scrollBy((int) (currentMoveY - mLastDownOrMoveEventY));
                    mLastDownOrMoveEventY = currentMoveY;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                removeChangeCurrentByOneFromLongPress();
                VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity();
                if (mIsDragging) {
                    if (Math.abs(initialVelocity) > mMinimumFlingVelocity) {
                        fling(initialVelocity);
                        onScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
                    } else {
                        ensureScrollWheelAdjusted();
                        onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else if (!mLongPressFired) {
                    int area = getTouchArea(event.getY());
                    if (area != 0) {
                        changeValueByOne(area > 0);
                    }
                    performClick();
                } else if (mFlingScroller.isFinished()) {
                    // The last long-press step has already ended.
                    onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                }
                recycleVelocityTracker();
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                removeChangeCurrentByOneFromLongPress();
                if (mIsDragging) {
                    ensureScrollWheelAdjusted();
                    onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                } else if (mLongPressFired && mFlingScroller.isFinished()) {
                    onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                }
                recycleVelocityTracker();
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * -1 for a point above the middle row, 1 below it, 0 on it.
     */
    private int getTouchArea(float y) {
        int middleTop = getPaddingTop() + mSelectorMiddleItemIndex * mSelectorElementHeight;
        if (y < middleTop) {
            return -1;
        } else if (y > middleTop + mSelectorElementHeight) {
            return 1;
        }
        return 0;
    }

    /**
     * Moves the wheel by dy pixels, stepping the value each time a neighbouring row passes the
     * middle of the wheel. A wheel that does not wrap stops at its ends.
     */
    private void scrollBy(int dy) {
        int itemHeight = mSelectorElementHeight;
        if (dy == 0 || itemHeight <= 0) {
            return;
        }
        mCurrentScrollOffset += dy;
        int half = itemHeight / 2;
        while (mCurrentScrollOffset > half) {
            // Rows moving down bring the previous value to the middle.
            if (!mWrapSelectorWheel && mValue <= mMinValue) {
                break;
            }
            mCurrentScrollOffset -= itemHeight;
            setValueInternal(mValue - 1, true);
        }
        while (mCurrentScrollOffset < -half) {
            if (!mWrapSelectorWheel && mValue >= mMaxValue) {
                break;
            }
            mCurrentScrollOffset += itemHeight;
            setValueInternal(mValue + 1, true);
        }
        if (!mWrapSelectorWheel) {
            if ((mValue <= mMinValue && mCurrentScrollOffset > 0)
                    || (mValue >= mMaxValue && mCurrentScrollOffset < 0)) {
                mCurrentScrollOffset = 0;
            }
        }
        invalidate();
    }

    private void fling(int velocityY) {
        mPreviousScrollerY = 0;
        mFlingScroller.fling(0, 0, 0, velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
        invalidate();
    }

    /**
     * Moves the wheel one row, animated: up to the next value or down to the previous one.
     */
    private void changeValueByOne(boolean increment) {
        if (mSelectorElementHeight <= 0) {
            return;
        }
        // A step still running is completed first, so quick steps do not add up to less.
        if (!moveToFinalScrollerPosition(mFlingScroller)) {
            moveToFinalScrollerPosition(mAdjustScroller);
        }
        mPreviousScrollerY = 0;
        mFlingScroller.startScroll(0, 0, 0, increment ? -mSelectorElementHeight : mSelectorElementHeight,
                SNAP_SCROLL_DURATION);
        onScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
        invalidate();
    }

    /**
     * Jumps a running scroller to its end. Returns false when it was not running.
     */
    private boolean moveToFinalScrollerPosition(Scroller scroller) {
        if (scroller.isFinished()) {
            return false;
        }
        scroller.forceFinished(true);
        scrollBy(scroller.getFinalY() - mPreviousScrollerY);
        mPreviousScrollerY = 0;
        // Ends with a row centred, as the scroller would have.
        if (mCurrentScrollOffset != 0) {
            scrollBy(-mCurrentScrollOffset);
        }
        return true;
    }

    /**
     * Starts centring the nearest row. Returns false when a row is already centred.
     */
    private boolean ensureScrollWheelAdjusted() {
        if (mCurrentScrollOffset == 0) {
            return false;
        }
        mPreviousScrollerY = 0;
        mAdjustScroller.startScroll(0, 0, 0, -mCurrentScrollOffset, SELECTOR_ADJUSTMENT_DURATION_MILLIS);
        invalidate();
        return true;
    }

    @Override
    public void computeScroll() {
        Scroller scroller = mFlingScroller;
        if (scroller.isFinished()) {
            scroller = mAdjustScroller;
            if (scroller.isFinished()) {
                return;
            }
        }
        scroller.computeScrollOffset();
        int currentScrollerY = scroller.getCurrY();
        scrollBy(currentScrollerY - mPreviousScrollerY);
        mPreviousScrollerY = currentScrollerY;
        if (scroller.isFinished()) {
            onScrollerFinished(scroller);
        } else {
            invalidate();
        }
    }

    private void onScrollerFinished(Scroller scroller) {
        if (scroller == mFlingScroller) {
            // The value no longer changes while the nearest row is centred, so the wheel counts
            // as idle from here. During a held long press the next step follows.
            ensureScrollWheelAdjusted();
            if (!mLongPressFired || mChangeCurrentByOneFromLongPressCommand == null
                    || !mChangeCurrentByOneFromLongPressCommand.mPosted) {
                onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    }

    private void postChangeCurrentByOneFromLongPress(boolean increment, long delayMillis) {
        if (mChangeCurrentByOneFromLongPressCommand == null) {
            mChangeCurrentByOneFromLongPressCommand = new ChangeCurrentByOneFromLongPressCommand();
        } else {
            removeCallbacks(mChangeCurrentByOneFromLongPressCommand);
        }
        mChangeCurrentByOneFromLongPressCommand.mIncrement = increment;
        mChangeCurrentByOneFromLongPressCommand.mPosted = true;
        postDelayed(mChangeCurrentByOneFromLongPressCommand, delayMillis);
    }

    private void removeChangeCurrentByOneFromLongPress() {
        if (mChangeCurrentByOneFromLongPressCommand != null) {
            mChangeCurrentByOneFromLongPressCommand.mPosted = false;
            removeCallbacks(mChangeCurrentByOneFromLongPressCommand);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeChangeCurrentByOneFromLongPress();
    }

    /**
     * Steps the value while a row above (down) or below (up) the middle is held.
     */
    private class ChangeCurrentByOneFromLongPressCommand implements Runnable {
        private boolean mIncrement;
        private boolean mPosted;

        @Override
        public void run() {
            mLongPressFired = true;
            changeValueByOne(mIncrement);
            postDelayed(this, mLongPressUpdateInterval);
        }
    }
}
