/*
 * A ProgressBar that paints a caption centered on top of the normal bar drawing. init sets
 * defaults of empty text, white and the small text size. The synchronized setters and onDraw share
 * the text, color and size fields.
 */
package com.cyrero.movebond.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.cyrero.movebond.R;

public class TextProgressbar extends ProgressBar {

    private String mText;
    private int mTextColor;
    private float mTextSize;

    public TextProgressbar(Context context) {
        super(context);
        init();
    }

    public TextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * New values appear on the bar's next redraw, for example after a progress change.
     */
    public synchronized void setText(String text) {
        mText = text;
    }
    public synchronized void setTextSize(float size) {
        mTextSize = size;
    }
    public synchronized void setTextColor(int color) {
        mTextColor = color;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null or empty text skips only the caption; the bar itself is already drawn.
        if (mText == null || mText.isEmpty()) {
            return;
        }

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(mTextColor);
        textPaint.setTextSize(mTextSize);
        Rect bounds = new Rect();
        // Measures the tight bounds of the actual glyphs, not the font's full line height.
        textPaint.getTextBounds(mText, 0, mText.length(), bounds);

        // Width 200 and text width 60 give x 70; height 40 and text height 14 give baseline 27,
        // which centers the glyph box approximately.
        int x = (getWidth() - bounds.width()) / 2;
        int y = (getHeight() + bounds.height()) / 2;
        canvas.drawText(mText, x, y, textPaint);
    }

    private void init() {
        mText = "";
        mTextColor = ContextCompat.getColor(getContext(), R.color.white);
        // getDimension returns the size already converted to pixels.
        mTextSize = getContext().getResources().getDimension(R.dimen.text_size_small);
    }
}
