/*
 * Draws a yearly step chart: one bar per entry scaled against the largest entry, with month labels
 * from BondDateUtil.MONTH_FLAG spread across the width and the current month's label highlighted.
 * onMeasure fixes the label baseline and the gap between twelve label slots. Each onDraw with data
 * rebuilds the bar Rects in initAllCloumn and paints them all with one drawable. A down on a
 * column shows its step count on the next draw, a tap just above a bar reports the entry's date to
 * the click listener, and a horizontal drag past 100 pixels passes -1 or 1 to the slide listener.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * data is the each month data;
 */
public class StepYearBarchart extends View {


    public final static String TAG = "StepYearBarChart";
    /**
     * Entries in month order; position i gets the label MONTH_FLAG[i] and bar i.
     */
    private List<SportBean> data;
    private Paint mTextPaint;
    private Paint mNumberPaint;
    /**
     * Width of one sample label, measured once; every month label slot is assumed to be this wide.
     */
    private float mTextWidth;
    private float mTextHeight;

    private int mViewHeight;
    private int mViewWidth;

    private int mCloumnSize;

    /**
     * Bar bounds by data position; they persist between draws and setStepBarChart empties them.
     */
    private List<Rect> mRectList = new ArrayList<>();
    private float mTextBaseLineY;
    /**
     * Gap between adjacent month label slots, computed in onMeasure.
     */
    private int mTextMargin;
    private float mNumberHeight;

    public final static String NUMBER = "123456789";

    private Paint mCurrentPaint;
    private int mMargin;
    private GradientDrawable mNormalDrawble;


    public StepYearBarchart(Context context) {
        super(context);
        init();
    }

    public StepYearBarchart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public StepYearBarchart(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    private void init() {
        mNormalDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_steps_cylinder);
        mNormalDrawble.setShape(GradientDrawable.RECTANGLE);

        int textSize = (int) getResources().getDimension(R.dimen.sp_10);
        mMargin = (int) getResources().getDimension(R.dimen.size_10_dp);
        // Bar width equals mMargin, which also sets the space under the bars in initAllCloumn.
        mCloumnSize = mMargin;
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.color_content_text));
        mTextPaint.setTextSize(textSize);

        // One sample month name stands in for the width and height of every label.
        mTextWidth = getTextWidth(mTextPaint, "May");
        mTextHeight = getTextHeight(mTextPaint, "May");

        int color_grey = getResources().getColor(R.color.grey);


        mNumberPaint = new Paint();
        mNumberPaint.setAntiAlias(true);
        mNumberPaint.setTextSize(getResources().getDimension(R.dimen.sp_12));
        mNumberHeight = getTextHeight(mNumberPaint, NUMBER);
        mNumberPaint.setColor(color_grey);

        mCurrentPaint = new Paint();
        mCurrentPaint.setAntiAlias(true);

        mCurrentPaint.setTextSize(textSize);
        mCurrentPaint.setColor(getResources().getColor(R.color.steps_title));


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Width is kept 20 px short of the spec size; label spacing and number clamping both use
        // this reduced width.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec)-20;

        // The baseline sits fontMetrics.bottom above the view bottom so label descenders stay
        // inside the view. The twelve slots share the width left after both margins; for example,
        // width 700, margin 30 and label width 30 leave (700 - 60 - 360) / 11 = 25 px between
        // labels.
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();

        //文本的底部
        mTextBaseLineY = mViewHeight - fontMetrics.bottom;

        // spacing between the 12 month labels
        mTextMargin = (int) ((mViewWidth - mMargin * 2 - mTextWidth * 12) / 11);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Without data, whatever bars remain in mRectList are painted as they are; setStepBarChart
        // empties that list when new data arrives.
        if (data != null && data.size() != 0) {

            initAllCloumn(canvas);
        }

        for (Rect rect: mRectList)
        {
            mNormalDrawble.setBounds(rect);
            mNormalDrawble.draw(canvas);
        }


        if (index != -1 && data != null && mRectList.size() != 0) {

            int step = data.get(index).getSteps();
            // Zero steps show no number; the return skips super.onDraw and leaves index set.
            if (step == 0) {
                return;
            }
            String text = String.valueOf(step);
            Rect rect = mRectList.get(index);

            float fromx = getTextWidth(mNumberPaint, text);
            float centeX = rect.centerX();
            fromx = centeX - fromx / 2;
            float fromy = rect.top;
            LogUtil.i(TAG, "fromy" + fromy + "textHeight" + mNumberHeight);
            // Clamps the text into [0, mViewWidth], the reduced width from onMeasure.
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
    private void initAllCloumn(Canvas canvas) {

        mRectList.clear();


        // max is the step count of the largest entry under SportBean's natural ordering.
        SportBean sportBean = Collections.max(data);


        //最大值
        int max = sportBean.getSteps();


        float maxHeight = (mViewHeight - mTextHeight - mMargin) - mNumberHeight;

        // Bars stand mCloumnSize above the label height. Because mCloumnSize equals mMargin, the
        // tallest bar's top lands at y = mNumberHeight, leaving room for its number.
        int bottom = (int) (mViewHeight - mTextHeight - mCloumnSize);

        for (int i = 0; i < data.size(); i++) {
            SportBean bean = data.get(i);
            long dateLong = bean.getDate();


            // Label slot i starts (label width + gap) * i to the right of the margin, shifted 5 px
            // left.
            float textMargin = (mTextWidth + mTextMargin) * i - 5;

            Paint text_paint;
            // The label is highlighted when BondDateUtil places the entry's raw getDate value in
            // the current month.
            if (BondDateUtil.isCurrentMonth(dateLong)) {
                text_paint = mCurrentPaint;
            } else {
                text_paint = mTextPaint;
            }
            // The twelfth label under a Chinese locale gets two leading spaces and a 2 px shift to
            // the right.
            if(i == 11 && (Locale.getDefault().getLanguage().equals("zh") || Locale.getDefault().getLanguage().equals("zh-rCN"))){
                canvas.drawText("  "+ BondDateUtil.MONTH_FLAG[i], mMargin + textMargin+2 , mTextBaseLineY, text_paint);
            }else {
                canvas.drawText(BondDateUtil.MONTH_FLAG[i], mMargin + textMargin, mTextBaseLineY, text_paint);
            }


            // Centers the bar under its label slot. Example: label width 30, bar 30, gap 25 and
            // margin 30 put bar 2 at 0 + 2 * 55 + 30 = 140.
            float fromLeft = (mTextWidth - mCloumnSize) / 2 + i * (mTextMargin + mTextWidth);
            int left = (int) fromLeft + mMargin;
            int steps = bean.getSteps();
            // Scale is relative to the largest entry rather than a goal; float division means a
            // zero max throws nothing, and the bars are cleared after the loop in that case.
            float scale = steps * 1.0f / max;
            int top = (int) (bottom - scale * maxHeight);
            Rect rect = new Rect(left, top, left + mCloumnSize, bottom);
            mRectList.add(rect);
        }

        // An all-zero year keeps its month labels but shows no bars.
        if (sportBean.getSteps() == 0) {
            mRectList.clear();
        }


    }

    /**
     * Stores the list by reference, drops the old bars and the selected position, and redraws;
     * sportBeans must not be null because its size is logged first.
     */
    public void setStepBarChart(List<SportBean> sportBeans) {



        LogUtil.i(TAG, "size : " + sportBeans.size());

        this.data = sportBeans;
        mRectList.clear();
        positon = -1;

        invalidate();
    }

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
     * Returns the first bar whose left and right edges strictly enclose x, or -1; y is ignored.
     */
    private int getPostion(float x, float y) {
        int postion = -1;
        for (int i = 0; i < mRectList.size(); i++) {

            Rect rect = mRectList.get(i);
            if (x > rect.left && x < (rect.left + rect.width())) {

                return i;
            }
        }
        return postion;
    }

    private float startX = 0;

    private final float offsetSlop = 100f;
    private int dateOffset = 0;

    /**
     * Column hit by the last ACTION_DOWN, or -1 for none; onDraw resets it after drawing a nonzero
     * number.
     */
    private int index = -1;
    /**
     * Column whose number box is held in mNumberRect, kept across taps until new data arrives.
     */
    private int positon = -1;
    private RectF mNumberRect;

    /**
     * Always returns true so the move events of the gesture keep arriving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                float y = event.getY();
                index = getPostion(startX, y);
                LogUtil.i(TAG, "index" + index);

                if (index != -1 && data != null && mRectList.size() != 0) {

                    int step = data.get(index).getSteps();
                    String text = String.valueOf(step);
                    Rect rect = mRectList.get(index);

                    float width = getTextWidth(mNumberPaint, text);
                    float height = getTextHeight(mNumberPaint, text);
                    float centeX = rect.centerX();
                    float fromx = centeX - width / 2;
                    float fromy = rect.top;

                    // Box the step number occupies: text width centered on the bar, with the text
                    // height above the bar top.
                    mNumberRect = new RectF(fromx, rect.top - height, fromx + width, fromy);
                    positon = index;
                }

                LogUtil.i(TAG, startX + "xy" + y);
                LogUtil.i(TAG, "postion" + positon + "index" + index);

                // A tap inside that box, just above the bar top, reports the entry's date; when no
                // column was hit, the previous selection's box is tested.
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
                // A startX of 0 means a slide already fired in this gesture, so movement is
                // ignored until the next down.
                if (startX != 0) {
                    float offsetX = endX - startX;
                    LogUtil.i(TAG, "offset" + offsetX + "startx" + startX + "endX" + endX);
                    // Dragging right beyond the slop gives -1, and dragging left gives +1.
                    if (offsetX > offsetSlop) {
                        dateOffset = -1;
                    } else if (offsetX < -offsetSlop) {
                        dateOffset = 1;
                    }

                    if (onSlideListener != null) {
                        if (dateOffset != 0) {
                            // The callback fires at most once per gesture because startX is zeroed
                            // right after it.
                            onSlideListener.refreshData(dateOffset);
                            dateOffset = 0;
                            startX = 0;
                        }
                    }
                }
                break;
        }
        return true;
    }

    private IOnSlideListener onSlideListener;
    private IOnClickListener onClickListener;

    public void setOnSlideListener(IOnSlideListener listener) {
        this.onSlideListener = listener;
    }

    public void setIOnClickListener(IOnClickListener listener) {
        this.onClickListener = listener;
    }


}
