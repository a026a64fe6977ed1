/*
 * Draws a bold value string, shifted slightly left of horizontal center, on a solid background.
 * Right after it, a smaller gray unit string sits on the same baseline. The setters store the
 * strings and colors that onDraw reads.
 */
package com.cyrero.movebond.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.movebond.R;
import com.cyrero.movebond.util.StringUtil;

public class SummaryValueView extends View {

    public final static int TEXT_SIZE = 22;
    public final static int UNIT_TEXT_SIZE = 10;

    private int mBackgroundColor = Color.WHITE;
    private int mTextColor = Color.BLACK;
    private float mTextSize = StringUtil.getDip(TEXT_SIZE);
    private float mUnitTextSize = StringUtil.getDip(UNIT_TEXT_SIZE);
    private int mUnitColor = Color.GRAY;
    private String mTextValue = "";
    private String mTextUnit = "";

    public SummaryValueView(Context context) {
        super(context);
        // Only this constructor picks the dashboard color; views inflated from XML keep white.
        mBackgroundColor = getResources().getColor(R.color.dashboard_bg);
    }

    public SummaryValueView(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    public SummaryValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills the whole canvas before drawing the text.
        canvas.drawColor(mBackgroundColor);
        Paint paint = new Paint();
        paint.setColor(mTextColor);
        paint.setTextSize(mTextSize);
        Typeface font = Typeface.create("Roboto Medium", Typeface.BOLD);
        paint.setTypeface(font);
        float size = paint.measureText(mTextValue);
        float width = getWidth();
        // Centers the value alone, then draws it 10 px further left: width 300 and value width 100
        // give begin 100 and the value at 90.
        float begin = (width - size) / 2;
        // The baseline is at mTextSize, so the value sits in the top band of the view.
        canvas.drawText(mTextValue, begin - 10, mTextSize, paint);

        paint.setColor(mUnitColor);
        font = Typeface.create("Roboto Regular", Typeface.NORMAL);
        paint.setTypeface(font);
        paint.setTextSize(mUnitTextSize);
        // The unit starts at begin + value width without the 10 px shift, which leaves a 10 px
        // gap: in the example the value ends at 190 and the unit starts at 200.
        begin += size;
        // Sharing the value's baseline makes the bottoms of both strings line up.
        canvas.drawText(mTextUnit, begin, mTextSize, paint);
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
    public void setText(String text) {
        mTextValue = text;
        postInvalidate();
    }
    public void setTextUnit(int resourceId) {
        mTextUnit = getResources().getString(resourceId);
        postInvalidate();
    }

    public void setTextUnit(String unit) {
        mTextUnit = unit;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }
}
