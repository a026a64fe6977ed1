/*
 * Draws a day's step counts as a row of vertical bars, one per list entry, each scaled against the
 * largest entry, with hour labels under entries 0, 6, 12, 18 and 23 in 12- or 24-hour form. Each
 * onDraw rebuilds the bar rectangles from data and the horizontal step computed in onLayout,
 * drawing the labels as it goes, then paints the bars. The touched bar is highlighted with its
 * step count above it. A touch selects the bar under its x position, and a horizontal drag beyond
 * 100 pixels reports -1 or 1 to the slide listener once per gesture.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.fitness.db.SportBean;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StepDayBarchart extends View {

    public static final String TAG = "StepDayBarchart";
    private static final String DATE_FORMAT = "MM";
    private int mViewHeight;
    private int mViewWidth;
    private List<Rect> mRectList;
    private Context mContext;
    /**
     * Bar width in pixels; init sets it equal to mMargin, the dp_10 dimension.
     */
    private float mCloumnWidth;
    /**
     * Vertical gap between the bottom of the bars and the hour-label band.
     */
    private float mMargin;
    private float mNumberHeight;
    private GradientDrawable mNormalDrawble;
    private GradientDrawable mHighLightDrawble;
    private List<SportBean> data = new ArrayList<>();
    private float mTimeTextFromX;
    private Paint mTimePaint;
    private Paint mNowPaint;
    private Paint mNumBerPaint;
    /**
     * Width of the "MM" sample in the time paint, used as the nominal label slot that each bar is
     * centred within.
     */
    private float mTextWidth;
    private float mTimeTextHeight;
    /**
     * Horizontal drag distance in pixels that a move must exceed before a slide is reported.
     */
    private final float offsetSlop = 100;
    /**
     * X of the current ACTION_DOWN; 0 means a slide was already reported for this gesture, so
     * further moves are ignored.
     */
    private float startX = 0;
    private int dateOffset = 0;
    /**
     * Index of the touched bar, or -1 when none is selected; onDraw highlights this index.
     */
    private int postion = -1;
    private IOnSlideListener onSlideListener;
    private String timeFormat;

    public StepDayBarchart(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public StepDayBarchart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public StepDayBarchart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public void setTimeFormat(String format) {
        this.timeFormat = format;
        invalidate();
    }

    private void init() {
        // Follows the system 12/24-hour setting by default; only the value "12" switches
        // initRectList to AM/PM labels, so null or any other value gives 24-hour labels.
        timeFormat = Settings.System.getString(mContext.getContentResolver(), Settings.System.TIME_12_24);
        mNormalDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_steps_cylinder);
        mHighLightDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_stepday_highlight);
        float text_size = getResources().getDimension(R.dimen.sp_10);
        float num_text_size = getResources().getDimension(R.dimen.sp_10);
        mTimePaint = new Paint();
        mTimePaint.setAntiAlias(true);
        mTimePaint.setTextSize(text_size);
        mTimePaint.setTextAlign(Paint.Align.CENTER);
        mTimeTextHeight = getTextHeight(mTimePaint);
        mNowPaint = new Paint();
        mNowPaint.setAntiAlias(true);
        mNowPaint.setTextSize(text_size);
        mNowPaint.setTextAlign(Paint.Align.CENTER);
        mNowPaint.setColor(getResources().getColor(R.color.steps_title));
        int color_grey = getResources().getColor(R.color.grey);
        mNumBerPaint = new Paint();
        mNumBerPaint.setAntiAlias(true);
        mNumBerPaint.setColor(color_grey);
        mNumBerPaint.setTextSize(num_text_size);
        mNumberHeight = getTextHeight(mNumBerPaint);
        mMargin = getResources().getDimension(R.dimen.dp_10);
        mCloumnWidth = mMargin;
        mTextWidth = getTextWidth(mTimePaint, DATE_FORMAT);
        mRectList = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtil.i(TAG, "onMeasure");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mViewHeight = getHeight();
        mViewWidth = getWidth();
        // Horizontal step between bars, splitting the width left after the first slot's offset
        // into 24 slots. Example: width 480, mTextWidth 20, mCloumnWidth 10 gives (480 - 10) / 24
        // = 19.58, so bar 1 starts about 19 pixels right of bar 0. This must be set before onDraw,
        // because initRectList reads it.
        mTimeTextFromX = (mViewWidth - (mTextWidth - mCloumnWidth)) / 24;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilds mRectList and draws the hour labels on every pass, so the bars always match the
        // latest data and size.
        initRectList(canvas);
        for (int i = 0; i < mRectList.size(); i++) {
            Rect rect = mRectList.get(i);
            if (postion != i || data == null || mRectList.size() == 0) {
                mNormalDrawble.setBounds(rect);
                mNormalDrawble.draw(canvas);
            } else {
                // The selected bar shows its step count. A selected bar with zero steps is skipped
                // entirely, so neither the bar nor the number is painted.
                int steps = data.get(postion).getSteps();
                if (steps == 0) {
                    continue;
                }
                String text = String.valueOf(steps);
                float textwidth = getTextWidth(mNumBerPaint, text);
                float fromX = rect.centerX() - textwidth / 2;
                LogUtil.i(TAG, "fromX:" + fromX);
                // rect.top is the text baseline, so the number sits just above the bar, in the
                // space that initRectList reserves with mNumberHeight.
                float fromY = rect.top;
                // Keeps the number inside the view. Example: width 480 and a 30-pixel number
                // centred at 475 would start at 460 and end at 490, so it is moved back to start
                // at 450.
                if (fromX + textwidth > mViewWidth) {
                    fromX = mViewWidth - textwidth;
                } else if (fromX < 0) {
                    fromX = 0;
                }
                canvas.drawText(text, fromX, fromY, mNumBerPaint);
                mHighLightDrawble.setBounds(rect);
                mHighLightDrawble.draw(canvas);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Replaces the data list by assignment and requests a redraw; the selected index is not reset.
     */
    public void setStepBarChart(List<SportBean> datas) {
        this.data = datas;
        invalidate();
    }

    private void initRectList(Canvas canvas) {
        mRectList.clear();
        if (data == null || data.size() == 0)
            return;
        // Collections.max relies on SportBean's own ordering, and the bean it returns supplies
        // maxSteps, the value every bar is scaled against.
        SportBean bean = Collections.max(data);
        // Bars grow upward from bottom, and a bar at maxSteps reaches bottom - topHeight =
        // mNumberHeight, which leaves room above it for the count text. Example: height 200, label
        // height 10, margin 20 and number height 10 give bottom 170 and topHeight 160, so a bar
        // with half of maxSteps gets top 170 - 80 = 90.
        float topHeight = mViewHeight - mTimeTextHeight - mMargin - mNumberHeight;
        int bottom = (int) (mViewHeight - mTimeTextHeight - mMargin);
        int maxSteps = bean.getSteps();
        for (int i = 0; i < data.size(); i++) {
            SportBean stepBean = data.get(i);
            int steps = stepBean.getSteps();
            float scale = steps * 1.0f / maxSteps;
            int top = (int) (bottom - topHeight * (scale));
            // Shifts the bar by half the difference between slot and bar width so it is centred
            // under its label. With the numbers from onLayout, bar 0 spans x 5 to 15.
            int left = (int) (i * mTimeTextFromX + (mTextWidth - mCloumnWidth) / 2);
            int right = (int) (left + mCloumnWidth);
            final Rect r = new Rect(left, top, right, bottom);
            mRectList.add(r);
            // Labels are centred on the bar, because mTimePaint aligns CENTER, and their baseline
            // sits 2 pixels above the view's bottom edge.
            if (!TextUtil.isEmpty(timeFormat) && timeFormat.equals("12")) {
                switch (i) {
                    case 0:
                        canvas.drawText("12A", r.centerX(), mViewHeight - 2, mTimePaint);
                        break;
                    case 6:
                        canvas.drawText("6A", r.centerX(), mViewHeight - 2, mTimePaint);
                        break;
                    case 12:
                        canvas.drawText("12P", r.centerX(), mViewHeight - 2, mTimePaint);
                        break;
                    case 18:
                        canvas.drawText("6P", r.centerX(), mViewHeight - 2, mTimePaint);
                        break;
                    case 23:
                        canvas.drawText("11P", r.centerX(), mViewHeight - 2, mTimePaint);
                        break;

                    default:
                        break;
                }
            } else {
                switch (i) {
                    case 0:
                        canvas.drawText("0", r.centerX(), mViewHeight - 2, mTimePaint);
                        break;
                    case 6:
                        canvas.drawText("6", r.centerX(), mViewHeight - 2, mTimePaint);
                        break;
                    case 12:
                        canvas.drawText("12", r.centerX(), mViewHeight - 2, mTimePaint);
                        break;
                    case 18:
                        canvas.drawText("18", r.centerX(), mViewHeight - 2, mTimePaint);
                        break;
                    case 23:
                        canvas.drawText("23", r.centerX(), mViewHeight - 2, mTimePaint);
                        break;

                    default:
                        break;
                }
            }
        }
        // When the largest entry has zero steps, all rectangles are discarded, so no bars are
        // drawn or can be touched; the hour labels already drawn on this pass remain.
        if (bean.getSteps() == 0)
            mRectList.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                float endY = event.getY();
                // Only x decides the hit; the y coordinate is passed on but getDataPostion ignores
                // it.
                postion = getDataPostion(startX, endY);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                float endX = event.getX();
                if (startX != 0) {
                    float offset = endX - startX;
                    // A drag to the right past the slop reports -1 and a drag to the left reports
                    // 1; smaller moves change nothing.
                    if (offset > offsetSlop) {
                        dateOffset = -1;
                    } else if (offset < -offsetSlop) {
                        dateOffset = 1;
                    }
                    if (onSlideListener != null && dateOffset != 0) {
                        onSlideListener.refreshData(dateOffset);
                        // Setting startX to 0 stops further moves in the same gesture from
                        // reporting again until the next ACTION_DOWN.
                        dateOffset = 0;
                        startX = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clears the selection without requesting a redraw, so the highlight stays visible
                // until something else invalidates the view.
                postion = -1;
                break;
            default:
                break;
        }
        // Consuming every event keeps this view receiving the move and up events of the gesture.
        return true;
    }

    public void setIOnSlideListener(IOnSlideListener listener) {
        this.onSlideListener = listener;
    }

    private int getTextHeight(Paint paint) {
        Rect rect = new Rect();
        // Always measures the fixed "MM" sample rather than the text a paint will draw, so both
        // text heights used for layout come from that string.
        paint.getTextBounds(DATE_FORMAT, 0, DATE_FORMAT.length(), rect);
        return rect.height();
    }

    private int getTextWidth(Paint paint, String date) {
        Rect rect = new Rect();
        paint.getTextBounds(date, 0, date.length(), rect);
        return rect.width();
    }

    /**
     * Returns the first bar whose horizontal span strictly contains x, or -1 if none does; a touch
     * exactly on a bar edge or between bars selects nothing.
     */
    private int getDataPostion(float startX, float endY) {
        int postion = -1;
        for (int i = 0; i < mRectList.size(); i++) {
            Rect r = mRectList.get(i);
            if (startX > r.left && startX < r.left + r.width()) {
                postion = i;
                break;
            }
        }
        return postion;
    }

}
