/*
 * Draws a sleep bar chart with one column per SleepBean, labelled by position from
 * BondDateUtil.MONTH_FLAG, with the current month's label in its own paint. Light bars show total
 * minutes and deep-sleep bars are drawn over them from the same bottom. setSleepBarChart stores
 * the list and invalidates, and onDraw rebuilds the rects when data is present before painting
 * them. onTouchEvent shares index, positon and mNumberRect with onDraw. A tap on a bar shows its
 * hours and minutes above it on the next draw, a later tap in that label area passes the bean's
 * date to the click listener, and a horizontal drag past 100 pixels calls the slide listener with
 * -1 or 1.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SleepYearBarChart extends View {

	public static final String TAG = "SleepYearBarChart";
	private int mViewWidth;
	private int mViewHeight;
	private GradientDrawable mDeepDrawable;
	private GradientDrawable mLightDrawble;

	private int mCloumnSize;

	private int mMargin;


	private Paint mTextPaint;
	private List<Rect> mTotalRectList;
	private float mTextWidth;
	/**
	 * Height of the tallest month label, so the label row fits whichever months appear.
	 */
	private float mTextHeight;
	private List<SleepBean> data;
	private List<Rect> mDeepRectList;
	private float mNumberHeight;
	/**
	 * Baseline that puts the font's lowest descent at the view bottom, set in onMeasure.
	 */
	private float mTextBaseLineY;
	private Paint mNumberPaint;
	private Paint mCurrentPaint;

	public SleepYearBarChart(Context context) {
		super(context);
		init();
	}

	public SleepYearBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SleepYearBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mDeepDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_deep_sleep);
		mLightDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_light_sleep);

		mDeepDrawable.setShape(GradientDrawable.RECTANGLE);
		mLightDrawble.setShape(GradientDrawable.RECTANGLE);
		mTotalRectList = new ArrayList<Rect>();
		mDeepRectList = new ArrayList<Rect>();
		int textSize = (int) getResources().getDimension(R.dimen.sp_10);
		// Bar width and bottom margin share one dimension, so the gap under the bars equals the
		// bar width.
		mCloumnSize = mMargin = (int) getResources().getDimension(R.dimen.size_10_dp);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(getResources().getColor(R.color.color_content_text));
		mTextPaint.setTextSize(textSize);

		mNumberPaint = new Paint();
		mNumberPaint.setAntiAlias(true);
		mTextHeight = getMaxTextHeight(mTextPaint);

		mNumberPaint.setTextSize(getResources().getDimension(R.dimen.sp_12));
		mNumberHeight = getTextHeight(mNumberPaint, NUMBER);
		mNumberPaint.setColor(getResources().getColor(R.color.grey_text_two));

		mCurrentPaint = new Paint();
		mCurrentPaint.setAntiAlias(true);
		mCurrentPaint.setTextSize(textSize);
		mCurrentPaint.setColor(getResources().getColor(R.color.steps_title));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mViewHeight = MeasureSpec.getSize(heightMeasureSpec);// 获取到wrap_content的height
		// 20px is taken off the measured width; the slots and the value-label clamping both use
		// this narrower width.
		mViewWidth = MeasureSpec.getSize(widthMeasureSpec) - 20;
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		mTextBaseLineY = mViewHeight - fm.bottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rects are rebuilt only when data is present; otherwise the lists keep what the last
		// build left.
		if (data != null && data.size() != 0) {
			initAllCloumn(canvas);
		}

		for (Rect rect : mTotalRectList) {
			mLightDrawble.setBounds(rect);
			mLightDrawble.draw(canvas);
		}

		for (Rect r : mDeepRectList) {
			mDeepDrawable.setBounds(r);
			mDeepDrawable.draw(canvas);
		}

		// The bound check against data.size keeps a stale index from an older, longer list from
		// reading past the end.
		if (index != -1 && data != null && index < data.size() && mTotalRectList.size() != 0) {
			int total = data.get(index).getTotal_sleep_minutes();
			String text = String.valueOf(BondDateUtil.getHourAndMinutes(total));
			Rect r = mTotalRectList.get(index);
			float textWidth = getTextWidth(mNumberPaint, text);
			float fromX = r.centerX() - textWidth / 2.0f;
			float fromY = r.top;

			// Keeps the value label within 0..mViewWidth, e.g. a 40px label over a bar centered at
			// 690 in a 700px width starts at 660 instead of 670.
			if (fromX + textWidth > mViewWidth) {
				fromX = mViewWidth - textWidth;
			} else if (fromX < 0) {
				fromX = 0;
			}

			LogUtil.i(TAG, "fromy" + fromY + "textHeight" + mNumberHeight);
			canvas.drawText(text, fromX, fromY, mNumberPaint);
			index = -1;
		}

		super.onDraw(canvas);
	}

	private void initAllCloumn(Canvas canvas) {
		if (data == null || data.size() == 0)
			return;

		if (mTotalRectList != null)
			mTotalRectList.clear();

		if (mDeepRectList != null)
			mDeepRectList.clear();

		SleepBean maxDate = Collections.max(data);
		// E.g. height 200, tallest label 12, margin 10 and number height 12 give bottom 178 and
		// maxHeight 166.
		int bottom = (int) (mViewHeight - mTextHeight - mMargin);
		float maxHeight = mViewHeight - mTextHeight - mMargin - mNumberHeight;
		int max_total = maxDate.getTotal_sleep_minutes();

		for (int i = 0; i < data.size(); i++) {
			SleepBean b = data.get(i);
			// Passed to isCurrentMonth as is, without the seconds-to-milliseconds step used in the
			// week chart.
			long date_mill = b.getDate();
			LogUtil.i(TAG, "data_mill : " + date_mill);
			// Column i always shows MONTH_FLAG[i] whatever the bean's date, so data may hold no
			// more entries than that array.
			String date = BondDateUtil.MONTH_FLAG[i];

			mTextWidth = getTextWidth(mTextPaint, date);

			int avgWidth = mViewWidth / data.size();

			// E.g. a measured width of 720 leaves 700, and 12 beans give 58px slots; a 20px label
			// at i=3 starts at 174+19-5=188, and its 10px bar starts at 193.
			int fromx = (int) (avgWidth * i + (avgWidth - mTextWidth) / 2) - 5;
			Paint text_paint;
			if (BondDateUtil.isCurrentMonth(date_mill)) {
				text_paint = mCurrentPaint;
			} else {
				text_paint = mTextPaint;
			}
			// Only the twelfth label gets two leading spaces, shifting it right, and only when the
			// language test matches.
			if (i == 11 && (Locale.getDefault().getLanguage().equals("zh") || Locale.getDefault().getLanguage().equals("zh-rCN"))) {
				canvas.drawText("  " + date, fromx, mTextBaseLineY, text_paint);
			} else {
				canvas.drawText(date, fromx, mTextBaseLineY, text_paint);
			}

			int total_minutes = b.getTotal_sleep_minutes();
			int deep_minutes = b.getDeep_minutes();

			// E.g. 300 of a 600 reference gives scale 0.5 and top (int)(0.5*166+12)=95; the
			// reference bean gets top 12.
			float scale = 1 - total_minutes * 1.0f / max_total;

			int top = (int) (scale * maxHeight + mNumberHeight);
			int left = (int) (fromx + (mTextWidth - mCloumnSize) / 2);
			int right = left + mCloumnSize;

			Rect total_rect = new Rect(left, top, right, bottom);

			mTotalRectList.add(total_rect);

			if (deep_minutes == 0 || total_minutes == 0) {

			} else {
				// E.g. 100 deep of 300 total with top 95 and bottom 178 gives deep_scale about
				// 0.667 and deep_top (int)(83*0.667+95)=150.
				float deep_scale = 1 - deep_minutes * 1.0f / total_minutes;
				int deep_top = (int) ((bottom - top) * deep_scale + top);
				Rect deep_rect = new Rect(left, deep_top, right, bottom);
				mDeepRectList.add(deep_rect);
			}
		}

		// A zero reference total makes every scale a float division by zero, so all rects are
		// dropped and nothing can be drawn or tapped.
		if (max_total == 0) {
			mTotalRectList.clear();
			mDeepRectList.clear();
		}
	}

	/**
	 * Resets the armed label tap; data must not be null, since its size is logged first.
	 */
	public void setSleepBarChart(List<SleepBean> data) {
		LogUtil.i(TAG, "size : " + data.size());
		this.data = data;
		positon = -1;
		invalidate();
	}

	/**
	 * Bar whose label hit area is armed; it stays set until setSleepBarChart runs.
	 */
	private int positon = -1;
	/**
	 * Bar hit by the latest ACTION_DOWN, or -1; onDraw reads it and resets it after drawing its
	 * label.
	 */
	private int index = -1;
	private RectF mNumberRect;
	private IOnClickListener onClickListener;
	private IOnSlideListener onSlideListener;
	private float startX = 0;
	public static final String NUMBER = "123456789";
	private final float offsetSlop = 100.0f;
	private int dateOffset = 0;

	/**
	 * Strict bounds, so a touch exactly on a bar edge misses; returns the data index or -1.
	 */
	private int getPostion(float x, float y) {
		for (int i = 0; i < mTotalRectList.size(); i++) {
			Rect r = mTotalRectList.get(i);
			if (x > r.left && x < r.left + r.width() && y > r.top && y < r.top + r.height()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			float y = event.getY();
			index = getPostion(startX, y);
			LogUtil.i(TAG, "index" + index);
			if (index != -1 && data != null && index < data.size() && mTotalRectList.size() != 0) {
				int step = data.get(index).getTotal_sleep_minutes();
				String text = String.valueOf(BondDateUtil.getHourAndMinutes(step));
				Rect r = mTotalRectList.get(index);
				float textWidth = getTextWidth(mNumberPaint, text);
				float fromX = r.centerX() - textWidth / 2.0f;
				float fromY = r.top;
				// Clamped the same way as in onDraw, so the hit area matches where the label is
				// drawn.
				if (fromX + textWidth > mViewWidth) {
					fromX = mViewWidth - textWidth;
				} else if (fromX < 0) {
					fromX = 0;
				}
				mNumberRect = new RectF(fromX, 0, fromX + textWidth, fromY);
				positon = index;
			}
			LogUtil.i(TAG, startX + "xy" + y);
			LogUtil.i(TAG, "postion" + positon + "index" + index);
			// mNumberRect and positon survive earlier taps, so tapping the space above a
			// previously selected bar passes that bean's date to gotoFragment.
			if (positon != -1 && mNumberRect != null && startX > mNumberRect.left && startX < mNumberRect.left + mNumberRect.width() && y > mNumberRect.top
					&& y < mNumberRect.top + mNumberRect.height()) {
				if (onClickListener != null) {
					onClickListener.gotoFragment(data.get(positon).getDate());
				}
			}
			if (index != -1) {
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float endX = event.getX();
			// startX returns to 0 after a swipe fires, so one gesture refreshes at most once.
			if (startX != 0) {
				float offset = endX - startX;
				LogUtil.i(TAG, "offset" + offset + "startx" + startX + "endX" + endX);
				// Dragging right gives -1 and left gives 1; e.g. 400 to 260 is an offset of -140,
				// so refreshData(1).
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
		}

		// Consuming every event keeps ACTION_MOVE events coming to this view.
		return true;
	}

	public void setOnSlideListener(IOnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	public void setIOnClickListener(IOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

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
	 * Measures every MONTH_FLAG entry and keeps the tallest, so the row height does not depend on
	 * which months are shown.
	 */
	private float getMaxTextHeight(Paint paint) {
		float max = 0;
		for (String text : BondDateUtil.MONTH_FLAG) {
			max = Math.max(getTextHeight(paint, text), max);
		}
		return max;
	}
}
