/*
 * Reads the ring's size, colours and text size in the constructor, falling back to dp and sp
 * defaults. onMeasure sizes a square view from them, and onDraw paints it. onDraw takes the radius
 * from the laid-out size, not from mRadius. Each frame one shared Paint draws a full circle, then
 * the reached arc over it, then the centred percentage.
 */
package com.cyrero.movebond.fota.ota;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.cyrero.movebond.R;

/**
 * A determinate ProgressBar drawn as a ring, with the percentage written in its middle. The ring
 * starts at the top and fills clockwise. Attributes (all optional): rpb_radius, rpb_bar_width,
 * rpb_reached_color, rpb_unreached_color, rpb_text_color, rpb_text_size.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {

    private static final int DEFAULT_RADIUS_DP = 30;
    private static final int DEFAULT_BAR_WIDTH_DP = 3;
    private static final int DEFAULT_TEXT_SIZE_SP = 14;
    private static final int DEFAULT_REACHED_COLOR = 0xFF2DB4F0;
    private static final int DEFAULT_UNREACHED_COLOR = 0xFFDDDDDD;
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;

    private int mRadius;
    private int mBarWidth;
    private int mReachedColor;
    private int mUnreachedColor;
    private int mTextColor;
    private float mTextSize;

    /**
     * Both objects are reused by every draw, so onDraw sets style, width and colour before each
     * shape.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        // The horizontal style is the determinate one; the default spinner style ignores progress.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBarWidthNumber);
        mRadius = a.getDimensionPixelSize(R.styleable.RoundProgressBarWidthNumber_rpb_radius, dp(DEFAULT_RADIUS_DP));
        mBarWidth = a.getDimensionPixelSize(R.styleable.RoundProgressBarWidthNumber_rpb_bar_width, dp(DEFAULT_BAR_WIDTH_DP));
        mReachedColor = a.getColor(R.styleable.RoundProgressBarWidthNumber_rpb_reached_color, DEFAULT_REACHED_COLOR);
        mUnreachedColor = a.getColor(R.styleable.RoundProgressBarWidthNumber_rpb_unreached_color, DEFAULT_UNREACHED_COLOR);
        mTextColor = a.getColor(R.styleable.RoundProgressBarWidthNumber_rpb_text_color, DEFAULT_TEXT_COLOR);
        mTextSize = a.getDimension(R.styleable.RoundProgressBarWidthNumber_rpb_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        a.recycle();
        // onDraw works from getProgress and getMax, which only mean something in determinate mode.
        setIndeterminate(false);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padding = Math.max(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
        int expected = mRadius * 2 + mBarWidth + padding;
        // The smaller resolved size is used on both axes to keep the view square. With the
        // defaults at density 2 and no padding, expected is 60 * 2 + 6 = 126 px.
        int size = Math.min(resolveSize(expected, widthMeasureSpec), resolveSize(expected, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The whole bar width is subtracted because half of the stroke lies outside the radius. A
        // 126 px view with a 6 px bar gives radius 60, and the stroke's outer edge reaches 63.
        int padding = Math.max(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
        // The ring fits the measured size, which may be smaller than rpb_radius asks for.
        float radius = Math.max(0, (Math.min(getWidth(), getHeight()) - padding - mBarWidth) / 2f);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int max = getMax();
        int progress = getProgress();
        // A max of 0 or less gives an empty ring instead of a division by zero. Progress above max
        // is capped at a full ring.
        float ratio = max > 0 ? Math.min(1f, (float) progress / max) : 0f;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBarWidth);
        mPaint.setColor(mUnreachedColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

        mPaint.setColor(mReachedColor);
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is twelve o'clock and a positive sweep runs clockwise, so ratio 0.25 sweeps
        // 90 degrees to three o'clock.
        canvas.drawArc(mArcRect, -90, ratio * 360, false, mPaint);

        // The cast truncates: progress 2 of 3 shows 66%.
        String text = (int) (ratio * 100) + "%";
        // Without FILL the Paint keeps STROKE from the ring and would outline the glyphs.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        float textWidth = mPaint.measureText(text);
        // Ascent is negative, so this is minus half the glyph height. Ascent -20 and descent 6
        // give -7, putting the baseline at cy + 7.
        float textHeight = (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(text, cx - textWidth / 2, cy - textHeight, mPaint);
    }

    private int dp(int value) {
        // The cast truncates, so 3 dp at density 1.5 gives 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
