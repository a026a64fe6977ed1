/*
 * Draws one day of sleep as a row of adjacent bars, each as wide as its segment's share of the
 * total duration and coloured by sleep type. Start and end clock labels sit below the bars.
 * setSleepDayBarChart stores the list and invalidates the view, and every onDraw rebuilds
 * mRectList from it, so index i in mRectList matches index i in data. A touch sets postion to the
 * bar under the finger, and the next draw highlights that bar and writes its time range above it.
 * A horizontal drag longer than offsetSlop reports -1 or 1 through IOnSlideListener.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.models.fitness.db.SleepBean;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠日柱状统计控件
 */

public class SleepDayBarChart extends View {

    private static final String TAG = "SleepDayBarChart";

    /**
     * Taken from the measure specs in onMeasure and used by initRect to lay out the bars and
     * labels.
     */
    private int mViewHeight, mViewWidth; //view width and height
    /**
     * Cleared and refilled on every draw, holding one entry per bean in data order.
     */
    private List<RectType> mRectList;
    private static final String TIME_FORMAT = "HH:mm";
    /**
     * Holds the caller's list reference, so edits the caller makes to that list show up on the
     * next draw.
     */
    private List<SleepBean> data;
    private Paint mDeepPaint, mLightPaint;
    private Paint mSelectedPaint;
    private Paint mAwakePaint, mEditPaint;
    private Paint mTextPaint;
    private Paint mTimePaint;
    /**
     * Both heights come from the tight glyph bounds of "HH:mm". mTextHeight is the baseline for
     * the selected-range label, and mTimeHeight is the top of the tallest bars and the space kept
     * free below them.
     */
    private float mTextHeight;
    private float mTimeHeight;
    private int mTextColor;

    /**
     * Index of the touched bar, or -1 when nothing is selected. It is used to index both mRectList
     * and data.
     */
    private int postion = -1;
    private int mMargin;

    public SleepDayBarChart(Context context) {
        super(context);
        init();
    }


    public SleepDayBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SleepDayBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        mRectList = new ArrayList<>();
        mTextPaint = new Paint();

        float text_size = getResources().getDimension(R.dimen.sp_10);
        mTextColor = getResources().getColor(R.color.color_content_text);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(text_size);
        mTextPaint.setColor(mTextColor);

        mTimePaint = new Paint();
        mTimePaint.setAntiAlias(true);
        mTimePaint.setTextSize(getResources().getDimension(R.dimen.sp_14));

        mTextHeight = getTextHeight(mTextPaint, TIME_FORMAT);
        mTimeHeight = getTextHeight(mTimePaint, TIME_FORMAT);

        mDeepPaint = new Paint();
        mLightPaint = new Paint();
        mSelectedPaint = new Paint();

        mAwakePaint = new Paint();
        mEditPaint = new Paint();

        mDeepPaint.setColor(getResources().getColor(R.color.deep_sleep));
        mDeepPaint.setAntiAlias(true);
        mLightPaint.setColor(getResources().getColor(R.color.light_sleep));
        mLightPaint.setAntiAlias(true);
        mAwakePaint.setColor(getResources().getColor(R.color.sleep_awake));
        mAwakePaint.setAntiAlias(true);
        mEditPaint.setColor(getResources().getColor(R.color.sleep_edit));
        mSelectedPaint.setAntiAlias(true);

        mMargin = (int) getResources().getDimension(R.dimen.dp_10);
        // Deep and awake bars start this far below light and edit bars, so the two groups differ
        // in height.
        diff = (int) getResources().getDimension(R.dimen.margin_25);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the raw spec sizes rather than the measured dimensions, so under an AT_MOST spec
        // these hold the upper bound.
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilds the rectangles and draws the start and end time labels before the bars are
        // painted.
        initRect(canvas);

        for (int i = 0; i < mRectList.size(); i++) {
            RectType r = mRectList.get(i);
            RectF rect = r.getRect();
            int type = r.type;

            // A bar whose type matches none of the four modes is still stored and can be touched,
            // but it is not painted here.
            if (type == SportDataDisposeInterface.LIGHT_SLEEP_MODE) {
                canvas.drawRect(rect, mLightPaint);
            } else if (type == SportDataDisposeInterface.DEEP_SLEEP_MODE) {
                canvas.drawRect(rect, mDeepPaint);
            } else if (type == SportDataDisposeInterface.AWAKE_MODE) {
                canvas.drawRect(rect, mAwakePaint);
            } else if (type == SportDataDisposeInterface.EDIT_MODE) {
                canvas.drawRect(rect, mEditPaint);
            }
        }


        // Nothing is highlighted without a selection or without data.
        if (postion == -1 || TextUtil.isEmpty(mRectList) || TextUtil.isEmpty(data)) {
            return;
        } else {
            LogUtil.i(TAG, "data.size() : " + data.size() +
                    "mRectList.size() : " + mRectList.size());

            // If the type matches no branch, mSelectedPaint keeps the colour from its previous
            // use.
            int sleepType = mRectList.get(postion).getType();
            if (sleepType == SportDataDisposeInterface.EDIT_MODE) {
                mSelectedPaint.setColor(getResources().getColor(R.color.sleep_edit_selected));
            } else if (sleepType == SportDataDisposeInterface.DEEP_SLEEP_MODE) {
                mSelectedPaint.setColor(getResources().getColor(R.color.sleep_deep_selected));
            } else if (sleepType == SportDataDisposeInterface.AWAKE_MODE) {
                mSelectedPaint.setColor(getResources().getColor(R.color.sleep_awake_selected));
            } else if (sleepType == SportDataDisposeInterface.LIGHT_SLEEP_MODE) {
                mSelectedPaint.setColor(getResources().getColor(R.color.sleep_light_selected));
            }

            RectF selected = mRectList.get(postion).getRect();

            canvas.drawRect(selected, mSelectedPaint);
            // Start and end times are scaled by a long 1000 before formatting, which reads them as
            // seconds.
            String start_time = BondDateUtil.formatDate(data.get(postion).getStart_time() * 1000L, "H:mm");
            String end_time = BondDateUtil.formatDate(data.get(postion).getEnd_time() * 1000L, "H:mm");
            String time = start_time + "-" + end_time;
            float time_width = getTextWidth(time);


            // Centres the label over the bar and then keeps it 5 px inside the edges. A bar from 0
            // to 40 with a 100 px label gives -30, which becomes 5. A bar from 560 to 600 in a 600
            // px view gives 530, and because 530 + 100 > 600 it moves to 495.
            float fromx = (selected.left + selected.right - time_width) / 2;
            if (fromx < 0) {
                fromx = 5;
            }
            if (fromx + time_width > (mViewWidth)) {
                fromx = mViewWidth - time_width - 5;
            }

            // The baseline at mTextHeight puts the label in the strip above the bars, which begin
            // at mTimeHeight.
            canvas.drawText(start_time + "-" + end_time,
                    fromx, mTextHeight, mTextPaint);
        }
    }

    private int diff;

    /**
     * Works in two passes: the first sums all durations, the second gives each bar a width in
     * proportion to its duration and starts it where the previous bar ended. For durations 60, 30
     * and 90 in a 540 px view, the widths are 180, 90 and 270 and the lefts are 0, 180 and 270.
     */
    private void initRect(Canvas canvas) {
        mRectList.clear();
        if (data != null && data.size() != 0) {
            float left = 0.0f;
            long total_time = 0;

            for (SleepBean bean : data) {
                total_time += bean.getDuration();
            }

            for (int i = 0; i < data.size(); i++) {
                SleepBean bean = data.get(i);
                LogUtil.i(TAG, bean.toString());
                int sleep_type = bean.getSleep_type();
                long duration = bean.getDuration();
                float top;
                // Light and edit bars reach up to mTimeHeight, while the others start diff lower.
                // Every bar ends at the same bottom, mMargin above the reserved label strip.
                if (sleep_type == SportDataDisposeInterface.LIGHT_SLEEP_MODE || sleep_type == SportDataDisposeInterface.EDIT_MODE) {
                    top = mTimeHeight;
                } else {
                    top = mTimeHeight + diff;
                }
                float right = (left + (duration * 1.0f / total_time * (mViewWidth)));

                RectF rectF = new RectF(left, top, right, mViewHeight - mTimeHeight - mMargin);
                RectType rectType = new RectType(rectF, sleep_type);
                mRectList.add(rectType);
                left = right;
            }

            // The labels take the first bean's start and the last bean's end, so the list is
            // expected in time order.
            long start = data.get(0).getStart_time();
            long end = data.get(data.size() - 1).getEnd_time();

            String start_time = BondDateUtil.formatHourAndMinutes(start);
            String end_time = BondDateUtil.formatHourAndMinutes(end);

            canvas.drawText(start_time, 0, mViewHeight,
                    mTextPaint);
            // The end label is right-aligned with a 5 px inset.
            canvas.drawText(end_time, mViewWidth - getTextWidth(end_time) - 5, mViewHeight - 5,
                    mTextPaint);
        } else {
            // With no data, both ends show a placeholder time.
            canvas.drawText("00:00", 0, mViewHeight,
                    mTextPaint);
            canvas.drawText("00:00", mViewWidth - getTextWidth("00:00") - 5, mViewHeight,
                    mTextPaint);
        }


    }


    public void setSleepDayBarChart(List<SleepBean> data) {
        this.data = data;
        invalidate();
    }


    static class RectType {
        private RectF rect;
        private int type;

        public RectF getRect() {
            return rect;
        }

        public void setRect(RectF rect) {
            this.rect = rect;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public RectType(RectF rect, int type) {
            this.rect = rect;
            this.type = type;
        }
    }


    /**
     * Uses strict comparisons, so a touch exactly on a bar edge matches no bar. The first bar that
     * contains the point wins, and -1 is returned when none does.
     */
    private int getPosition(float x, float y) {
        for (int i = 0; i < mRectList.size(); i++) {
            RectType typeRect = mRectList.get(i);
            RectF r = typeRect.getRect();

            if (x > r.left && x < r.left + r.width() &&
                    y > r.top && y < r.top + r.height()
                    ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Measures the tight glyph bounds of the text, not the font's ascent and descent.
     */
    private float getTextHeight(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Always measures with mTextPaint and returns whole pixels.
     */
    private int getTextWidth(String text) {
        Rect rect = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }


    /**
     * A drag must move more than 100 px horizontally to count as a swipe.
     */
    private final float offsetSlop = 100;
    private IOnSlideListener onSlideListener;
    /**
     * Zero marks that no swipe is being tracked, so a press at exactly x = 0 starts no swipe.
     */
    private float startX = 0;
    private int dateOffset = 0;

    public void setOnSlideListener(IOnSlideListener listener) {
        this.onSlideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                float y = event.getY();
                // The invalidate redraws the view with the newly selected bar highlighted.
                postion = getPosition(startX, y);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                postion = -1;
                float endX = event.getX();
                if (startX != 0) {
                    // Pressing at 300 and moving to 420 gives an offset of 120, which exceeds the
                    // slop and reports -1. Moving to 180 instead reports 1.
                    float offset = endX - startX;
                    if (offset > offsetSlop) {
                        dateOffset = -1;
                    } else if (offset < -offsetSlop) {
                        dateOffset = 1;
                    }

                    if (onSlideListener != null && dateOffset != 0) {
                        onSlideListener.refreshData(dateOffset);
                        dateOffset = 0;
                        // Resetting startX means each press triggers at most one refresh.
                        startX = 0;
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                postion = -1;

                break;
        }
        // Returning true keeps this view receiving the move and up events of every gesture it is
        // touched with.
        return true;
    }


}
