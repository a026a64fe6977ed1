/*
 * Draws a weekly step chart: a horizontal goal line with its label, a date label for each entry
 * along the bottom, and one bar per entry scaled so that the goal value reaches the goal line.
 * setStepBarChart stores the list and goal and invalidates, and each onDraw then rebuilds every
 * bar Rect in initAllColumn before painting the bars with one of three drawables. A touch on a
 * column stores its index so the next onDraw prints that entry's step count above the bar. A tap
 * just above a bar reports that entry's date to the click listener, and a horizontal drag past 100
 * pixels passes -1 or 1 to the slide listener.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 周柱状图
 */
public class StepWeekBarchart extends View {

    public final static String TAG = "StepWeekBarchart";
    /**
     * Entries in display order, one column each, held by reference as passed to setStepBarChart;
     * null or empty means no bars and no goal line.
     */
    private List<SportBean> data;
    private Paint mTextPaint;
    private Paint mNumberPaint;
    /**
     * Width of the most recent date label; each pass of the initAllColumn loop overwrites it
     * before using it to center that label and its bar.
     */
    private float mTextWidth;

    private int mViewHeight;
    private int mViewWidth;
    /**
     * Rebuilt on every draw; position i matches data position i, which onDraw and touch handling
     * rely on when they index both lists with the same value.
     */
    private List<RectType> mRectList;
    /**
     * Zero disables the chart: initAllColumn then clears the bars and draws nothing.
     */
    private int goal;    //目标值
    /**
     * Height reserved at the bottom for the date labels; the bar baseline sits this plus mMargin
     * above the view bottom.
     */
    private int mTextHeight;
    private int mMargin;
    private Paint mGoalPaint;  //目标值画笔
    private Paint mrefPaint;

    private Paint mGoalTextPaint;
    private Paint mCurrentPaint;

    public final static String DATE_FORMAT = "M/d";
    public final static String DATE_FORMAT_RU = "dd.MM";

    /**
     * Digit sample measured once to reserve headroom above the tallest bar for the step count
     * text.
     */
    public final static String NUMBER = "123456789";


    private float mNumberHeight;
    private GradientDrawable mNormalDrawble;
    private GradientDrawable mGoalDrawble;
    private GradientDrawable mCurrentDrawable;
    private int mCloumnSize;
    /**
     * One bar's bounds plus the flags that choose its drawable; when both flags are set, the
     * current-day drawable wins in onDraw.
     */
    class RectType{
        Rect rect;
        boolean isCurrent;
        boolean isGoal;

        public Rect getRect() {
            return rect;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }

        public boolean isCurrent() {
            return isCurrent;
        }

        public void setCurrent(boolean current) {
            isCurrent = current;
        }

        public boolean isGoal() {
            return isGoal;
        }

        public void setGoal(boolean goal) {
            isGoal = goal;
        }
    }
    public StepWeekBarchart(Context context) {
        super(context);

        init();
    }

    public StepWeekBarchart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StepWeekBarchart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Runs from every constructor; the casts require each drawable resource to inflate as a
     * GradientDrawable, otherwise construction throws ClassCastException.
     */
    private void init() {


        mNormalDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_steps_cylinder);
        mGoalDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_step_goal);
        mCurrentDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_step_current);
        mGoalDrawble.setShape(GradientDrawable.RECTANGLE);
        mNormalDrawble.setShape(GradientDrawable.RECTANGLE);
        mCurrentDrawable.setShape(GradientDrawable.RECTANGLE);

        //文本， 目标值
        int textSize = (int) getResources().getDimension(R.dimen.sp_10);
        int color_grey = getResources().getColor(R.color.grey_text_two);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textSize);

        // The format pattern text itself serves as the sample for label height, chosen by the same
        // locale test that picks the real format in initAllColumn.
        if(Locale.getDefault().getLanguage().equals("ru")){
            mTextHeight = (int) getTextHeight(mTextPaint,"dd.MM");
        }else {
            mTextHeight = (int) getTextHeight(mTextPaint, "M/d");
        }

        mCloumnSize = (int) getResources().getDimension(R.dimen.dp_12);

        mMargin = (int) getResources().getDimension(R.dimen.dp_8);
        mRectList = new ArrayList<>();
        mNumberPaint = new Paint();
        mNumberPaint.setAntiAlias(true);
        mNumberPaint.setTextSize(getResources().getDimension(R.dimen.sp_15));
        mNumberPaint.setColor(color_grey);

        mNumberHeight = getTextHeight(mNumberPaint, NUMBER);

        mGoalPaint = new Paint();
        mGoalPaint.setAntiAlias(true);
        mGoalPaint.setStyle(Paint.Style.STROKE);
        mGoalPaint.setColor(color_grey);
        mGoalPaint.setStrokeWidth(1f);

        mrefPaint = new Paint();
        mrefPaint.setAntiAlias(true);
        mrefPaint.setStyle(Paint.Style.STROKE);
        mrefPaint.setColor(color_grey);
        mrefPaint.setStrokeWidth(1f);


        mGoalTextPaint = new Paint();
        mGoalTextPaint.setAntiAlias(true);
        mGoalTextPaint.setColor(color_grey);
        mGoalTextPaint.setTextSize(textSize);

        mCurrentPaint = new Paint();
        mCurrentPaint.setTextSize(textSize);
        mCurrentPaint.setAntiAlias(true);
        mCurrentPaint.setColor(getResources().getColor(R.color.steps_title));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Stores the raw spec sizes rather than the measured dimensions; all layout math in
        // initAllColumn uses these two values.
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);

        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Must run first: it draws the goal line and labels and refills mRectList, which the loop
        // below paints.
        initAllColumn(canvas);


        if (mRectList != null) {
            for (RectType rectType : mRectList)
            {
                // Precedence is today, then goal reached, then normal; the shared drawable gets
                // new bounds right before each draw, so one instance paints every bar of its kind.
                if(rectType.isCurrent())
                {
                    mCurrentDrawable.setBounds(rectType.getRect());
                    mCurrentDrawable.draw(canvas);
                }else if(rectType.isGoal())
                {
                    mGoalDrawble.setBounds(rectType.getRect());
                    mGoalDrawble.draw(canvas);
                }else{
                    mNormalDrawble.setBounds(rectType.getRect());
                    mNormalDrawble.draw(canvas);
                }
            }
        }

        // index comes from ACTION_DOWN; the number is drawn once and index reset, so it disappears
        // on the next redraw.
        if (index != -1 && data != null && mRectList.size() != 0) {

            int step = data.get(index).getSteps();
            // A zero-step entry shows no number; the early return also skips super.onDraw.
            if (step == 0) {
                index = -1;
                return;
            }
            String text = String.valueOf(step);
            Rect rect = mRectList.get(index).getRect();

            float fromx = getTextWidth(mNumberPaint, text);
            float centeX = rect.centerX();
            fromx = centeX - fromx / 2;
            // The text baseline is the bar top, so the digits sit just above the bar, inside the
            // mNumberHeight of room initAllColumn leaves above the tallest bar.
            float fromy = rect.top;
            // Clamps the text into [0, mViewWidth] so a number over an edge column stays visible.
            if (fromx + getTextWidth(mNumberPaint, text) > mViewWidth) {
                fromx = mViewWidth - getTextWidth(mNumberPaint, text);
            } else if (fromx < 0) {
                fromx = 0f;
            }
            canvas.drawText(text, fromx, fromy, mNumberPaint);

            index = -1;
        }
        super.onDraw(canvas);
    }

    /**
     * 初始化所有柱体Rect
     */
    private void initAllColumn(Canvas canvas) {

        // With no data or a zero goal, not even the goal line is drawn, and the old bars are
        // dropped so onDraw paints none.
        if (data == null || data.size() == 0 || goal==0) {
            mRectList.clear();
            return;
        }
        if (mRectList != null) {
            mRectList.clear();
        }

        // Largest entry under SportBean's natural ordering; its step count becomes the top of the
        // scale.
        SportBean sportBean = Collections.max(data);

        // Bars stand on this y; below it lie mMargin of gap and then the date labels.
        int baseline = (int) (mViewHeight - mTextHeight - mMargin);

        // Usable bar height: from the baseline up to mNumberHeight below the top, leaving room for
        // the step number.
        float maxHeight = (mViewHeight - mTextHeight - mMargin) - mNumberHeight;

        int max = sportBean.getSteps();

        float goalheight;


        // goalheight is the goal line's y. If no entry reaches the goal, the line is pinned a
        // quarter of the way down the usable height; otherwise it sits where the goal falls on a
        // 0..max scale. Example: height 200, label 10, margin 8 and number 15 give baseline 182
        // and maxHeight 167; goal 5000 with max 10000 puts the line at 182 - 0.5 * 167 = 98.5.
        if (goal > max) {

            goalheight = maxHeight / 4 + mNumberHeight;
        } else {
            goalheight = baseline - goal * 1.0f / max * (maxHeight);
        }
        Path path = new Path();

        path.moveTo(0, goalheight);
        path.lineTo(mViewWidth, goalheight);

        canvas.drawPath(path, mGoalPaint);

        String goalStr = goal + " " + getResources().getString(R.string.lower_steps);

        // Label right-aligned 5 px from the right edge and 5 px above the line.
        canvas.drawText(goalStr, mViewWidth - getTextWidth(mGoalTextPaint, goalStr) - 5, goalheight - 5, mGoalTextPaint);


        // Pixel distance from baseline to goal line; bars are scaled so that a step count equal to
        // the goal reaches exactly the line.
        float goalHeight = baseline - goalheight;

        for (int i = 0; i < data.size(); i++) {


            SportBean b = data.get(i);
            RectType rectType = new RectType();
            // getDate is treated as seconds and scaled to milliseconds as a long before formatting
            // and the current-day test.
            long millisTime = b.getDate() * 1000l;

            String date;
            if (Locale.getDefault().getLanguage().equals("ru")) {
                date = BondDateUtil.formatDate(millisTime, DATE_FORMAT_RU);
            } else {
                date = BondDateUtil.formatDate(millisTime, DATE_FORMAT);
            }

            mTextWidth = getTextWidth(mTextPaint, date);

            // Each entry gets an equal slot of the width, and integer division drops the
            // remainder. Example: width 700 and 7 entries give 100 px slots, so a 20 px label in
            // slot 2 starts at 200 + 40 = 240.
            int averageLength = mViewWidth / data.size();

            Paint text_paint;

            int fromx = (int) (averageLength * i + (averageLength - mTextWidth) / 2);


            // Today's label uses the highlight paint and flags its bar for the current-day
            // drawable.
            if (BondDateUtil.isCurrentDay(millisTime)) {
                text_paint = mCurrentPaint;
                rectType.setCurrent(true);
            } else {
                text_paint = mTextPaint;
            }
            LogUtil.i(TAG, text_paint.getTextSize() + "text_size");
            // Label baseline 2 px above the view bottom.
            canvas.drawText(date, fromx, mViewHeight-2, text_paint);

            int steps = b.getSteps();
            float scale = steps * 1.0f / goal; //1.0f  保留小数
            // Continuing the example: a line at 98.5 gives goalHeight 83.5, so 10000 steps at goal
            // 5000 has scale 2 and top 182 - 167 = 15, which is mNumberHeight. When goal exceeds
            // max, the bars stay below the line.
            int top = (int) (baseline - scale * (goalHeight));


            // Moves from the label start so the bar is centered under its label.
            fromx = (int) (fromx + (mTextWidth - mCloumnSize) / 2);
            int right = fromx + mCloumnSize;


            Rect rect = new Rect(fromx, top, right, baseline);
            rectType.setRect(rect);
            rectType.setGoal(b.isGetGoal());
            mRectList.add(rectType);

        }

        // When the largest entry has zero steps, no bars are kept, although the goal line and date
        // labels are already drawn.
        if (sportBean.getSteps() == 0) {
            mRectList.clear();
        }

    }


    /**
     * Bars are not computed here but in the next onDraw.
     */
    public void setStepBarChart(List<SportBean> sportBeans, int goal) {

        this.data = sportBeans;
        this.goal = goal;
        invalidate();
    }

    public void setIOnClickListener(IOnClickListener listener) {
        this.onClickListener = listener;
    }

    private float startX = 0;

    /**
     * Horizontal drag in pixels needed to count as a slide.
     */
    private final float offsetSlop = 100f;
    private int dateOffset = 0;

    /**
     * Column hit by the last ACTION_DOWN, or -1 for none; onDraw consumes it and resets it.
     */
    private int index = -1;
    /**
     * Column whose number box is held in mNumberRect; it stays set after index is reset, so later
     * taps are tested against it.
     */
    private int positon = -1;
    private RectF mNumberRect;

    /**
     * Always returns true so the view keeps receiving the move events of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                float y = event.getY();
                // The hit test uses x only, so a tap anywhere in a column's vertical strip selects
                // it.
                index = getPostion(startX, y);
                if (index != -1 && data != null && mRectList.size() != 0) {

                    int step = data.get(index).getSteps();
                    String text = String.valueOf(step);
                    Rect rect = mRectList.get(index).getRect();

                    float width = getTextWidth(mNumberPaint, text);
                    float height = getTextHeight(mNumberPaint, text);
                    float centeX = rect.centerX();
                    float fromx = centeX - width / 2;
                    float fromy = rect.top;

                    // Box the step number occupies when drawn: the text width centered on the bar
                    // and the text height above the bar top; unlike in onDraw, it is not clamped
                    // to the view edges.
                    mNumberRect = new RectF(fromx, rect.top - height, fromx + width, fromy);
                    positon = index;
                }

                // Tests the same down event against the box, so a tap just above a bar, within the
                // number's height, reports that entry's date, while a tap on the bar only shows
                // the number. When no column was hit, the box from the previous selection is
                // tested.
                if (positon != -1 && mNumberRect != null) {
                    if (startX > mNumberRect.left && startX < (mNumberRect.left + mNumberRect.width()) && y > mNumberRect.top && y < (mNumberRect.top + mNumberRect.height())) {
                        if (onClickListener != null) {
                            onClickListener.gotoFragment(data.get(positon).getDate());
                        }

                    }

                }
                if (index != -1) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float endX = event.getX();
                // A startX of 0 means this gesture already produced a slide (or began at x 0), so
                // further movement is ignored until the next down.
                if (startX != 0) {
                    float offsetX = endX - startX;

                    // Dragging right by more than the slop gives -1, and dragging left gives +1.
                    if (offsetX > offsetSlop) {
                        dateOffset = -1;
                    } else if (offsetX < -offsetSlop) {
                        dateOffset = 1;
                    }

                    if (onSlideListener != null) {
                        // Fires at most once per gesture because startX is zeroed after the
                        // callback.
                        if (dateOffset != 0) {
                            onSlideListener.refreshData(dateOffset);
                            dateOffset = 0;
                            startX = 0;
                        }
                    }
                }


                break;
            default:
                break;
        }

        return true;
    }

    private IOnSlideListener onSlideListener;
    private IOnClickListener onClickListener;

    public void setOnSlideListener(IOnSlideListener listener) {
        this.onSlideListener = listener;
    }

    /**
     * Whole-pixel width of the tight text bounds, which can differ from the advance width used
     * when drawing.
     */
    private float getTextWidth(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        int w = rect.width();
        return w;
    }

    private float getTextHeight(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        int h = rect.height();
        return h;
    }

    /**
     * Returns the first column whose left and right edges strictly enclose x, or -1; y is ignored.
     */
    private int getPostion(float x, float y) {
        int postion = -1;
        for (int i = 0; i < mRectList.size(); i++) {

            RectType rectType = mRectList.get(i);
            Rect rect = rectType.getRect();
            if (x > rect.left && x < (rect.left + rect.width())) {

                return i;
            }
        }
        return postion;
    }


}
