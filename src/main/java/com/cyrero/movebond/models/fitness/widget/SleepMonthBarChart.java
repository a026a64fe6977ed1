/*
 * Draws one bar per SleepBean in a row, each over a date-range label. The light-sleep bar's height
 * is scaled against one chosen record, and a deep-sleep segment is stacked from the bar's base.
 * onDraw lays out the bars and records their rectangles in mRectList. onTouchEvent hit-tests those
 * rectangles and marks the touched bar, so the next onDraw prints its total sleep above it. A
 * later tap on that printed value sends the record's date to the click listener, and a horizontal
 * drag past a fixed distance asks the slide listener for an earlier or later range.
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
import com.cyrero.movebond.models.fitness.db.SleepBean;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepMonthBarChart extends View {

    public static final String TAG = "SleepMonthBarChart";

    private List<SleepBean> data;

    private int mViewWidth;
    private int mViewHeight;

    // shape of light and deep sleep
    private GradientDrawable mDeepDrawable;
    /**
     * Both drawables are shared by every bar: each bar sets their bounds and draws at once, so the
     * bounds only hold for that one draw call.
     */
    private GradientDrawable mLightDrawble;

    //  text size of date
    private int mTextSize;
    // height of text
    private int mTextHeight;
    //text width
    private int mTextWidth;
    // date paint
    private Paint mTextPaint;
    // number paint
    private Paint mNumberPaint;
    // height of number
    private float mNumberHeight;
    // column width
    private int mCloumnSize;

    //current time paint
    private Paint mCurrentPaint;
    //listener
    private IOnClickListener onClickListener;
    /**
     * Receives -1 after a rightward drag and 1 after a leftward drag, at most once per touch
     * gesture.
     */
    private IOnSlideListener onSlideListener;

    // area of the number above the selected column
    private RectF mNumberRect;
    // x of the touch start
    private float startX = 0;

    //date format
    private SimpleDateFormat mFormat;

    /**
     * Taken off the height that bars may use, not off the gap under them.
     */
    private int mMargin;
    // bar rect list
    private List<Rect> mRectList;
    // slide direction
    private int dateOffset = 0;
    // slide move
    private final float offsetSlop = 100;
    //current position
    private int index = -1;
    //last selected position
    private int positon = -1;
    //number is for calculate text size
    public static final String DATE_FORMAT = "M/d";
    public static final String DATE_FORMAT_RU = "dd.MM";
    /**
     * The digits are only sample text for measuring mNumberHeight, the room kept above the tallest
     * bar for the printed value.
     */
    public static final String NUMBER = "123456789";

    public SleepMonthBarChart(Context context) {
        super(context);
        init();
    }

    public SleepMonthBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SleepMonthBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The date pattern follows the default locale's language: "ru" gets day.month and all others
     * month/day. The label height is measured from the pattern string itself, used as sample text.
     */
    private void init() {
        mDeepDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_deep_sleep);
        mLightDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_light_sleep);
        mLightDrawble.setShape(GradientDrawable.RECTANGLE);
        mDeepDrawable.setShape(GradientDrawable.RECTANGLE);

        mTextSize = (int) getResources().getDimension(R.dimen.sp_10);
        mCloumnSize = (int) getResources().getDimension(R.dimen.dp_12);
        mMargin = (int) getResources().getDimension(R.dimen.size_10_dp);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);
        if (Locale.getDefault().getLanguage().equals("ru")) {
            mTextHeight = (int) getTextHeight(mTextPaint, DATE_FORMAT_RU);
            mFormat = new SimpleDateFormat(DATE_FORMAT_RU);

        } else {
            mTextHeight = (int) getTextHeight(mTextPaint, DATE_FORMAT);
            mFormat = new SimpleDateFormat(DATE_FORMAT);
        }
        mRectList = new ArrayList<>();
        mNumberPaint = new Paint();
        mNumberPaint.setAntiAlias(true);
        mNumberPaint.setTextSize(getResources().getDimension(R.dimen.sp_15));
        mNumberHeight = getTextHeight(mNumberPaint, NUMBER);
        mNumberPaint.setColor(getResources().getColor(R.color.grey_text_two));

        mCurrentPaint = new Paint();
        mCurrentPaint.setTextSize(mTextSize);
        mCurrentPaint.setColor(getResources().getColor(R.color.steps_title));
        mCurrentPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes come straight from the measure specs, so layout uses whatever size the parent
        // offered.
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data != null && data.size() != 0) {
            initAllCloumn(canvas);
        }
        // Runs only right after a touch selected a bar. The placement repeats the one in
        // onTouchEvent, so mNumberRect lies over the text drawn here.
        if (index != -1 && data != null && mRectList.size() != 0) {
            int total = data.get(index).getTotal_sleep_minutes();
            String text = String.valueOf(BondDateUtil.getHourAndMinutes(total));
            Rect r = mRectList.get(index);
            float textWidth = getTextWidth(mNumberPaint, text);
            float fromX = r.centerX() - textWidth / 2;
            float fromY = r.top;
            // The value is centred over the bar but clamped to the view's edges. For example, text
            // 60 px wide over a bar centred at x 20 starts at 0 instead of -10.
            if (fromX + textWidth > mViewWidth) {
                fromX = mViewWidth - textWidth;
            } else if (fromX < 0) {
                fromX = 0;
            }
            LogUtil.i(TAG, "fromy" + fromY + "textHeight" + mNumberHeight);
            canvas.drawText(text, fromX, fromY, mNumberPaint);
            // Clearing index means the value appears for this pass only. positon survives this
            // pass so a tap on the value can still match; it is cleared by the first later draw
            // that has no new selection.
            index = -1;
        } else {
            positon = -1;
        }
        super.onDraw(canvas);
    }

    private void initAllCloumn(Canvas canvas) {
        mRectList.clear();
        // Picks the greatest record by SleepBean's own ordering, and its total minutes become the
        // scale. If that total is zero, no bars or rectangles are made, so no tap can hit a bar.
        SleepBean max = Collections.max(data);
        LogUtil.i(TAG, data.size() + "size()");
        for (int i = 0; i < data.size(); i++) {
            SleepBean b = data.get(i);
            long start = b.getStart_time() * 1000L;
            long end = b.getEnd_time() * 1000L;
            String date = mFormat.format(new Date(start)) + "-" + mFormat.format(new Date(end));
            mTextWidth = (int) getTextWidth(mTextPaint, date);
            // maximum bar height
            float maxHeight = mViewHeight - mTextHeight - mMargin - mNumberHeight;
            // Every bar stands on a base line one column width above the label row.
            int bottom = mViewHeight - mTextHeight - mCloumnSize;
            // Each record gets an equal slot: a width of 700 px with 7 records gives 100 px slots.
            int avgWidth = mViewWidth / data.size();
            //text position
            int fromx = i * avgWidth + (avgWidth - mTextWidth) / 2;
            Paint text_paint;
            if (BondDateUtil.isCurrentWeek(start)) {
                text_paint = mCurrentPaint;
            } else {
                text_paint = mTextPaint;
            }
            float f = fromx;
            // The label baseline sits 2 px above the view's bottom edge.
            canvas.drawText(date, f, mViewHeight - 2, text_paint);
            if (max.getTotal_sleep_minutes() != 0) {
                int total_minutes = b.getTotal_sleep_minutes();
                int deep_minutes = b.getDeep_minutes();
                LogUtil.i(TAG, "total_minutes" + total_minutes + "deep_minutes" + deep_minutes);
                //top of the bar, scaled to the longest sleep and placed below the number
                int top = (int) ((1 - total_minutes * 1.0f / max.getTotal_sleep_minutes()) * maxHeight + mNumberHeight);
                // This centres the column under its label and slot: 220 + (60 - 12) / 2 = 244,
                // right edge 256, centre 250.
                int left = fromx + (mTextWidth - mCloumnSize) / 2;
                int right = left + mCloumnSize;
                // With maxHeight 220, mNumberHeight 30 and a record at half the scale, top is 0.5
                // * 220 + 30 = 140. The scale record itself reaches top = mNumberHeight.
                Rect rect = new Rect(left, top, right, bottom);
                mLightDrawble.setBounds(rect);
                mLightDrawble.draw(canvas);
                // Rectangles are added in data order, one per record, so index i in mRectList
                // matches index i in data.
                mRectList.add(rect);
                if (deep_minutes != 0) {
                    // deep_minutes height
                    float deep_scale = (1 - deep_minutes * 1.0f / total_minutes);
                    // The deep part takes the lower share of the bar. With bottom 244, top 140 and
                    // 60 of 240 minutes deep, deep_scale is 0.75 and deep_top is 104 * 0.75 + 140
                    // = 218.
                    int deep_top = (int) ((bottom - top) * deep_scale + top);
                    Rect deep_rect = new Rect(left, deep_top, right, bottom);
                    LogUtil.i(TAG, "deep_top" + deep_top + "right" + bottom + "bottom");
                    mDeepDrawable.setBounds(deep_rect);
                    mDeepDrawable.draw(canvas);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                float y = event.getY();
                // getPostion checks only bar rectangles, so a tap on the printed value above a bar
                // returns -1 and leaves positon from the earlier selection.
                index = getPostion(startX, y);
                LogUtil.i(TAG, "index" + index);
                if (index != -1 && data != null && mRectList.size() != 0) {
                    int total_sleep = data.get(index).getTotal_sleep_minutes();
                    String text = String.valueOf(BondDateUtil.getHourAndMinutes(total_sleep));
                    Rect r = mRectList.get(index);
                    float textWidth = getTextWidth(mNumberPaint, text);
                    float fromX = r.centerX() - textWidth / 2;
                    float fromY = r.top;
                    if (fromX + textWidth > mViewWidth) {
                        fromX = mViewWidth - textWidth;
                    } else if (fromX < 0) {
                        fromX = 0;
                    }

                    // The tap target runs from the top of the view down to the value's baseline,
                    // across the text's width.
                    mNumberRect = new RectF(fromX, 0, fromX + textWidth, fromY);
                    positon = index;

                }
                LogUtil.i(TAG, startX + "xy" + y);
                LogUtil.i(TAG, "postion" + positon + "index" + index);
                if (positon != -1 && mNumberRect != null) {
                    if (startX > mNumberRect.left && startX < mNumberRect.left + mNumberRect.width() && y > mNumberRect.top && y < mNumberRect.top + mNumberRect.height()) {
                        if (onClickListener != null) {
                            onClickListener.gotoFragment(data.get(positon).getDate());
                        }
                    }
                }
                // Only a hit on a bar asks for a redraw; other taps fall through to the final
                // return.
                if (index != -1) {
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float endX = event.getX();
                // A startX of 0 marks a gesture that has already fired a slide. The reset below
                // blocks further refreshes until the next ACTION_DOWN.
                if (startX != 0) {
                    float offset = endX - startX;
                    LogUtil.i(TAG, "offset" + offset + "startx" + startX + "endX" + endX);
                    // The drag must pass offsetSlop, 100 px, in either direction before a slide is
                    // reported.
                    if (offset > offsetSlop) {
                        dateOffset = -1;
                    } else if (offset < -offsetSlop) {
                        dateOffset = 1;
                    }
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
        // Consuming every event, even a missed ACTION_DOWN, keeps the MOVE events of the gesture
        // coming to this view.
        return true;
    }

    public void setIOnClickListener(IOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnSlideListener(IOnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public void setSleepBarChart(List<SleepBean> data) {
        this.data = data;
        mRectList.clear();
        // Dropping the old rectangles and selection stops a tap from reporting a date out of the
        // replaced list.
        positon = -1;
        invalidate();
    }

    /**
     * Returns the tight pixel bounds of the glyphs, not their advance width.
     */
    private float getTextWidth(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    private float getTextHeight(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Returns the index of the bar containing the point, or -1 if none does.
     */
    private int getPostion(float x, float y) {
        int postion = -1;
        LogUtil.i(TAG, mRectList.size() + "mRectList.size()");
        for (int i = 0; i < mRectList.size(); i++) {
            Rect r = mRectList.get(i);
            // Strict comparisons exclude the edges, and the first rectangle that holds the point
            // wins.
            if (x > r.left && x < r.left + r.width() && y > r.top && y < r.top + r.height()) {
                postion = i;
                break;
            }
        }
        return postion;
    }
}
