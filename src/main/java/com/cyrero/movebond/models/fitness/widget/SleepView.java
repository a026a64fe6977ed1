/*
 * Draws sleep records as a half ring. The upper half of an oval is split into arcs whose sweep
 * matches each SleepBean's share of the total duration and whose paint follows its sleep type. The
 * two-argument constructor reads the sizes and three colours from XML attributes, and onMeasure
 * supplies the view size. setSleepView sets the list and requests a redraw, and with no data the
 * whole half ring is drawn in the light-sleep paint.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.models.fitness.db.SleepBean;

import java.util.List;

public class SleepView extends View {

    private static final String TAG = "SleepView";
    // deep sleep
    private Paint mDeepPaint = new Paint();
    //light sleep
    private Paint mLightPaint = new Paint();
    //awake
    private Paint mAwakePaint = new Paint();
    //view width
    private int mViewWidth;
    //view height
    private int mViewHeight;
    //radius
    private int radius;
    //ring height
    private int ringHeight;
    //stroke width
    private int strokeWidth = getResources().getDimensionPixelSize(R.dimen.size_10_dp);
    //data
    private List<SleepBean> data;
    // offset that keeps the round stroke cap inside the view
    private int capOffset;

    public SleepView(Context context) {
        super(context);
    }

    public SleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position in the styleable array: 0 is ring height, 1 is radius,
        // and 2 to 4 are the deep, light and awake colours, each colour defaulting to white.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SleepView);
        radius = typedArray.getDimensionPixelSize(1, 0);
        ringHeight = typedArray.getDimensionPixelOffset(0, 0);
        int deepColor = typedArray.getColor(2, Color.WHITE);
        int lightColor = typedArray.getColor(3, Color.WHITE);
        int awakeColor = typedArray.getColor(4, Color.WHITE);
        typedArray.recycle();
        mDeepPaint.setColor(deepColor);
        mDeepPaint.setAntiAlias(true);
        mDeepPaint.setStyle(Paint.Style.STROKE);
        mDeepPaint.setStrokeWidth(strokeWidth);
        mLightPaint.setColor(lightColor);
        mLightPaint.setAntiAlias(true);
        mLightPaint.setStyle(Paint.Style.STROKE);
        mLightPaint.setStrokeWidth(strokeWidth);
        mAwakePaint.setColor(awakeColor);
        mAwakePaint.setAntiAlias(true);
        mAwakePaint.setStyle(Paint.Style.STROKE);
        mAwakePaint.setStrokeWidth(strokeWidth);
        capOffset = strokeWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = mViewWidth / 2;
        // The oval is 2 * radius wide and 2 * ringHeight tall, centred horizontally. Its centre
        // sits capOffset above the bottom edge, so the upper half drawn here ends a stroke width
        // above it.
        RectF oval = new RectF(centre - radius, mViewHeight - ringHeight - capOffset, centre + radius, mViewHeight + ringHeight - capOffset);
        mDeepPaint.setStrokeCap(Paint.Cap.ROUND);
        mLightPaint.setStrokeCap(Paint.Cap.ROUND);
        mAwakePaint.setStrokeCap(Paint.Cap.ROUND);
        if (data != null && data.size() != 0) {
            int total = 0;
            for (SleepBean b : data) {
                total += b.getDuration();
            }
            // If every duration is zero, nothing is drawn, not even the empty half ring.
            if (total != 0) {
                // Angles run clockwise from three o'clock, so 180 is the left end and a sweep of
                // 180 passes over the top to the right end.
                float startAngle = 180;
                for (int i = 0; i < data.size(); i++) {
                    SleepBean b = data.get(i);
                    // For durations 120, 60 and 60 out of 240, the sweeps are 90, 45 and 45,
                    // starting at 180, 270 and 315.
                    float sweepAngle = ((float) b.getDuration() / total) * 180;
                    int state = b.getSleep_type();
                    // Records in edit mode share the light-sleep paint.
                    if (state == SportDataDisposeInterface.LIGHT_SLEEP_MODE || state == SportDataDisposeInterface.EDIT_MODE) {
                        canvas.drawArc(oval, startAngle, sweepAngle, false, mLightPaint);
                    } else if (state == SportDataDisposeInterface.DEEP_SLEEP_MODE) {
                        canvas.drawArc(oval, startAngle, sweepAngle, false, mDeepPaint);
                    } else if (state == SportDataDisposeInterface.AWAKE_MODE) {
                        canvas.drawArc(oval, startAngle, sweepAngle, false, mAwakePaint);
                    }
                    // The angle also advances for a type that matches no branch, so such a record
                    // leaves a gap in the ring.
                    startAngle += sweepAngle;
                }
            }
        } else {
            canvas.drawArc(oval, 180, 180, false, mLightPaint);
        }
    }

    public void setSleepView(List<SleepBean> data) {
        this.data = data;
        invalidate();
    }
}
