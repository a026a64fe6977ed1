/*
 * Draws one bar per SportBean across equal-width slots, each bar with a "start-end" date label
 * formatted from the bean's timestamps. Labels for the current week are drawn in a highlight
 * paint. Every onDraw rebuilds the bar rectangles from data and the size recorded in onMeasure.
 * Tapping a bar shows its step count above it for one draw, and a later tap on the area of that
 * number passes the bean's date to the click listener. A horizontal drag beyond 100 pixels reports
 * -1 or 1 to the slide listener once per gesture, and setStepBarChart clears all selection state.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.fitness.db.SportBean;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StepMonthBarchart extends View {

    public static final String TAG = "StepMonthBarChart";

    /**
     * Digit sample measured to get the height of the step-count text.
     */
    public static final String NUMBER = "123456789";

    /**
     * Date-label pattern; the "dd.MM" variant is used instead when the default locale's language
     * is "ru".
     */
    public static final String DATE_FORMAT = "M/d";
    public static final String DATE_FORMAT_RU = "dd.MM";

    private List<Rect> mRectList;

    private int mViewHeight;

    private int mViewWidth;

    private Paint mTextPaint;

    private Paint mNumberPaint;

    private Paint mCurrentPaint;

    /**
     * Width of the most recently measured date label; initAllCloumn overwrites it for each bar.
     */
    private int mTextWidth;

    private int mTextHeight;

    /**
     * Area the selected bar's step count occupies. It is kept between touches, so a later tap
     * inside it counts as a click.
     */
    private RectF mNumberRect;

    private GradientDrawable mNormalDrawble;

    private int mCloumnSize;

    private float mNumberHeight;

    /**
     * Vertical gap between the bottom of the bars and the date-label band.
     */
    private int mMargin;

    private List<SportBean> data;

    private SimpleDateFormat mFormat;

    private final float offsetSlop = 100;

    private float startX = 0;

    private int dateOffset = 0;

    private IOnSlideListener onSlideListener;

    private IOnClickListener onClickListener;

    /**
     * Bar whose step count is shown on the next draw; onDraw resets it to -1 after drawing the
     * number.
     */
    private int index = -1;

    /**
     * Last bar a tap hit, kept after index is reset; the click test in onTouchEvent reads it.
     */
    private int positon = -1;

    public StepMonthBarchart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public StepMonthBarchart(Context context) {
        super(context);
        init();
    }

    public StepMonthBarchart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mNormalDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_steps_cylinder);
        mNormalDrawble.setShape(GradientDrawable.RECTANGLE);
        int textsize = (int) getResources().getDimension(R.dimen.sp_10);
        mCloumnSize = (int) getResources().getDimension(R.dimen.dp_12);
        mMargin = (int) getResources().getDimension(R.dimen.size_10_dp);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textsize);
        if (Locale.getDefault().getLanguage().equals("ru")) {
            // Label height is measured on the pattern string itself, not on formatted dates.
            mTextHeight = (int) getTextHeight(mTextPaint, DATE_FORMAT_RU);
            mFormat = new SimpleDateFormat(DATE_FORMAT_RU);
        } else {
            mTextHeight = (int) getTextHeight(mTextPaint, DATE_FORMAT);
            mFormat = new SimpleDateFormat(DATE_FORMAT);
        }
        mRectList = new ArrayList<>();
        int color_grey = getResources().getColor(R.color.grey);
        mNumberPaint = new Paint();
        mNumberPaint.setAntiAlias(true);
        mNumberPaint.setTextSize(getResources().getDimension(R.dimen.sp_15));
        mNumberHeight = getTextHeight(mNumberPaint, NUMBER);
        mNumberPaint.setColor(color_grey);
        mCurrentPaint = new Paint();
        mCurrentPaint.setTextSize(textsize);
        mCurrentPaint.setColor(getResources().getColor(R.color.steps_title));
        mCurrentPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes are taken from the measure specs; initAllCloumn needs them for the slot width and
        // bar heights.
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if ((data != null) && (data.size() != 0)) {// 初始化所有柱子
            initAllCloumn(canvas);
        }
        if (!TextUtil.isEmpty(mRectList)) {
            for (Rect rect : mRectList) {
                mNormalDrawble.setBounds(rect);
                mNormalDrawble.draw(canvas);
            }
        }

        // Draws the count for the tapped bar only once, because index is reset to -1 afterwards
        // and the number is gone on the next redraw. A zero-step bar returns before any number is
        // drawn.
        if (index != -1 && data != null && mRectList.size() != 0) {
            int steps = data.get(index).getSteps();
            if (steps == 0)
                return;
            String text = String.valueOf(steps);
            Rect r = mRectList.get(index);
            float textwidth = getTextWidth(mNumberPaint, text);
            float fromX = r.centerX() - textwidth / 2;
            float fromY = r.top;
            // Moves the number back inside the view when it would run past either edge.
            if (fromX + textwidth > mViewWidth) {
                fromX = mViewWidth - textwidth;
            } else if (fromX < 0) {
                fromX = 0;
            }
            LogUtil.i(TAG, "fromy" + fromY + "textHeight" + mNumberHeight);
            canvas.drawText(text, fromX, fromY, mNumberPaint);
            index = -1;
        }
        super.onDraw(canvas);

    }

    /**
     * Draws the date labels while building the rectangles, so the labels appear even if all bars
     * are dropped at the end.
     */
    private void initAllCloumn(Canvas canvas) {
        mRectList.clear();
        SportBean bean = Collections.max(data);
        int maxSteps = bean.getSteps();
        LogUtil.i(TAG, "maxSteps : " + maxSteps);
        float topHeight = mViewHeight - mTextHeight - mMargin - mNumberHeight;
        int bottom = mViewHeight - mTextHeight - mMargin;
        for (int i = 0; i < data.size(); i++) {
            SportBean stepBean = data.get(i);
            // Timestamps are in seconds and are scaled to milliseconds for Date.
            long start = stepBean.getStartTimestamp() * 1000L;
            long end = stepBean.getEndTimeStamp() * 1000L;

            String day = mFormat.format(new Date(start)) + "-" + mFormat.format(new Date(end));
            LogUtil.i(TAG, day);
            mTextWidth = (int) getTextWidth(mTextPaint, day);
            // Each bar gets an equal slot of width / count pixels (integer division), with the
            // label centred in its slot and the bar centred under the label. Example: width 420, 7
            // beans and a 40-pixel label give avg 60, so bar 2's label starts at 120 + 10 = 130,
            // and with a 12-pixel column the bar spans 144 to 156.
            int avg = mViewWidth / data.size();
            int fromx = avg * i + (avg - mTextWidth) / 2;
            // A label uses mCurrentPaint when BondDateUtil.isCurrentWeek holds for its end time,
            // and the plain text paint otherwise.
            Paint text_paint = BondDateUtil.isCurrentWeek(end) ? mCurrentPaint : mTextPaint;
            canvas.drawText(day, fromx, mViewHeight - 2, text_paint);

            int steps = stepBean.getSteps();
            // Bar height is proportional to steps / maxSteps; the tallest bar tops out
            // mNumberHeight below the view's top, so its count fits above it.
            float scale = steps * 1.0f / maxSteps;
            int top = (int) (bottom - topHeight * (scale));
            int left = fromx + (mTextWidth - mCloumnSize) / 2;
            int right = left + mCloumnSize;
            final Rect r = new Rect(left, top, right, bottom);
            mRectList.add(r);
        }

        // With a zero maximum, all rectangles are dropped, so no bars are drawn or hit.
        if (maxSteps == 0)
            mRectList.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                float endY = event.getY();
                // Hit testing uses x only; index picks the bar whose number onDraw will show.
                index = getPostion(startX, endY);
                LogUtil.i(TAG, "index" + index);
                if (index != -1 && data != null && mRectList.size() != 0) {
                    int steps = data.get(index).getSteps();
                    String text = String.valueOf(steps);
                    Rect r = mRectList.get(index);
                    float textwidth = getTextWidth(mNumberPaint, text);
                    float textHeight = getTextHeight(mNumberPaint, text);
                    float fromX = r.centerX() - textwidth / 2;
                    float fromY = r.top;
                    // Records the box the number occupies, centred on the bar and reaching up from
                    // the bar top by the text's measured height.
                    mNumberRect = new RectF(fromX, r.top - textHeight, fromX + textwidth, fromY);
                    positon = index;
                }
                LogUtil.i(TAG, startX + "xy" + endY);
                LogUtil.i(TAG, "postion" + positon + "index" + index);
                // positon and mNumberRect survive from earlier touches. Tapping inside the number
                // area of the previously selected bar, even away from any bar, therefore passes
                // that bean's date to the click listener.
                if (positon != -1 && mNumberRect != null) {
                    if (startX > mNumberRect.left && startX < mNumberRect.left + mNumberRect.width()) {
                        if (endY > mNumberRect.top && endY < mNumberRect.top + mNumberRect.height()) {
                            if (onClickListener != null) {
                                onClickListener.gotoFragment(data.get(positon).getDate());
                            }
                        }
                    }
                }
                // Redraws only when a bar was hit; a tap between bars leaves the view unchanged.
                if (index != -1)
                    invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                float endX = event.getX();
                if (startX != 0) {
                    float offset = endX - startX;
                    LogUtil.i(TAG, "offset" + offset + "startx" + startX + "endX" + endX);
                    // A drag to the right past the slop reports -1 and a drag to the left reports
                    // 1.
                    if (offset > offsetSlop) {
                        dateOffset = -1;
                    } else if (offset < -offsetSlop) {
                        dateOffset = 1;
                    }
                    // Reports one slide per gesture: startX is zeroed, so later moves skip this
                    // block until the next down event.
                    if (onSlideListener != null && dateOffset != 0) {
                        onSlideListener.refreshData(dateOffset);
                        dateOffset = 0;
                        startX = 0;
                    }
                }

                break;
            default:
                break;
        }
        return true;
    }

    public void setIOnClickListener(IOnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setOnSlideListener(IOnSlideListener listener) {
        this.onSlideListener = listener;
    }

    /**
     * Replacing the data also drops the rectangles, the selection and the number hit area, so no
     * old index can point past the new list.
     */
    public void setStepBarChart(List<SportBean> datas) {
        this.data = datas;
        mRectList.clear();
        index = -1;
        positon = -1;
        mNumberRect = null;
        invalidate();
    }

    private float getTextWidth(Paint paint, String data) {
        Rect rect = new Rect();
        paint.getTextBounds(data, 0, data.length(), rect);
        return rect.width();
    }

    private float getTextHeight(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Returns the first bar whose horizontal span strictly contains x, or -1 if none does; y is
     * not used.
     */
    private int getPostion(float x, float y) {
        int postion = -1;
        LogUtil.i(TAG, mRectList.size() + "mRectList.size()");
        for (int i = 0; i < mRectList.size(); i++) {
            Rect r = mRectList.get(i);
            if (x > r.left && x < r.left + r.width()) {
                postion = i;
                break;
            }
        }
        return postion;
    }
}
