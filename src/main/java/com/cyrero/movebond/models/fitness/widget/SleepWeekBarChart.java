/*
 * Draws a sleep bar chart with one column per SleepBean: a light bar for total minutes, a
 * deep-sleep bar drawn over it from the same bottom, and a date label underneath, with today's
 * label in its own paint. setSleepBarChart stores the list and invalidates, and every onDraw
 * rebuilds the rects from the current view size before painting them. onTouchEvent and onDraw
 * share index, positon and mNumberRect. A tap on a bar makes the next draw show that bar's hours
 * and minutes above it, a later tap in that label area passes the bean's date to the click
 * listener, and a horizontal drag past 100 pixels asks the slide listener to move the range by -1
 * or 1.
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

public class SleepWeekBarChart extends View {

	public static final String DATE_FORMAT = "M/d";
	public static final String DATE_FORMAT_RU = "dd.MM";
	public static final String TAG = "StepWeekBarchart";
	/**
	 * Taken from the last measure pass; all bar geometry is recomputed from these on each draw, so
	 * the bars follow resizes.
	 */
	private int mViewWidth;
	private int mViewHeight;
	private GradientDrawable mDeepDrawable;
	private GradientDrawable mLightDrawble;

	/**
	 * Bar width in pixels, also used as the gap between the bar bottoms and the label row.
	 */
	private int mCloumnSize;

	private int mMargin;

	private Paint mTextPaint;
	/**
	 * One total rect per bean in data order, so a list index is also a data index for getPostion
	 * and the value label.
	 */
	private List<Rect> mTotalRectList;
	private float mTextWidth;
	private int mTextHeight;
	private List<SleepBean> data;
	/**
	 * Beans with zero deep or zero total minutes get no rect here, so these indexes do not line up
	 * with data.
	 */
	private List<Rect> mDeepRectList;
	/**
	 * Height reserved above the tallest bar so the selected value label has room.
	 */
	private float mNumberHeight;
	private Paint mNumberPaint;
	private Paint mGoalPaint;
	private Paint mGoalTextPaint;
	private Paint mCurrentPaint;

	public SleepWeekBarChart(Context context) {
		super(context);
		init();
	}

	public SleepWeekBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SleepWeekBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mDeepDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_deep_sleep);
		mLightDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_light_sleep);

		mDeepDrawable.setShape(GradientDrawable.RECTANGLE);
		mLightDrawble.setShape(GradientDrawable.RECTANGLE);

		int textSize = (int) getResources().getDimension(R.dimen.sp_10);
		int color = getResources().getColor(R.color.grey_text_two);
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(textSize);

		// Measures the format pattern itself rather than a real date, as the height of the label
		// row.
		if(Locale.getDefault().getLanguage().equals("ru")) {
			mTextHeight = (int) getTextHeight(mTextPaint, DATE_FORMAT_RU);
		}else{
			mTextHeight = (int) getTextHeight(mTextPaint, DATE_FORMAT);
		}

		mCloumnSize = (int) getResources().getDimension(R.dimen.dp_12);
		mMargin = (int) getResources().getDimension(R.dimen.dp_8);

		mTotalRectList = new ArrayList<Rect>();
		mDeepRectList = new ArrayList<Rect>();
		mNumberPaint = new Paint();
		mNumberPaint.setAntiAlias(true);
		mNumberPaint.setTextSize(getResources().getDimension(R.dimen.sp_15));
		mNumberPaint.setColor(color);
		mNumberHeight = getTextHeight(mNumberPaint, NUMBER);

		mGoalPaint = new Paint();
		mGoalPaint.setAntiAlias(true);
		mGoalPaint.setStyle(Paint.Style.STROKE);
		mGoalPaint.setColor(color);
		mGoalPaint.setStrokeWidth(1);

		mGoalTextPaint = new Paint();
		mGoalTextPaint.setAntiAlias(true);
		mGoalTextPaint.setColor(color);
		mGoalTextPaint.setTextSize(textSize);

		mCurrentPaint = new Paint();
		mCurrentPaint.setTextSize(textSize);
		mCurrentPaint.setAntiAlias(true);
		mCurrentPaint.setColor(getResources().getColor(R.color.steps_title));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mViewHeight = MeasureSpec.getSize(heightMeasureSpec);// 获取到wrap_content的height
		mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilds the bar rects and draws the date labels. With no data, no rects are left.
		initAllColumn(canvas);


		for (Rect rect : mTotalRectList) {
			mLightDrawble.setBounds(rect);
			mLightDrawble.draw(canvas);
		}

		for (Rect r : mDeepRectList) {
			mDeepDrawable.setBounds(r);
			mDeepDrawable.draw(canvas);
		}

		// index comes from the latest tap and is reset below, so the value label appears for one
		// draw only.
		if (index != -1 && data != null && mTotalRectList.size() != 0) {

			int total = data.get(index).getTotal_sleep_minutes();
			String text = String.valueOf(BondDateUtil.getHourAndMinutes(total));
			Rect r = mTotalRectList.get(index);
			float textWidth = getTextWidth(mNumberPaint, text);
			// The label is centered on the bar and then shifted to stay inside the view; e.g. a
			// 40px label over a bar centered at x=690 in a 700px view starts at 670, which would
			// end at 710, so it moves to 660.
			float fromX = r.centerX() - textWidth / 2.0f;
			// The bar top is the text baseline, so the text sits just above the bar in the space
			// kept by mNumberHeight.
			float fromY = r.top;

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

	private void initAllColumn(Canvas canvas) {
		if (mTotalRectList != null)
			mTotalRectList.clear();

		if (mDeepRectList != null)
			mDeepRectList.clear();

		// The lists are cleared before this check, so a null or empty list leaves nothing to draw
		// or hit.
		if (data == null || data.size() == 0)
			return;

		// Uses SleepBean's natural ordering; the total minutes of the bean it picks is the value
		// drawn at full height.
		SleepBean maxDate = Collections.max(data);
		// E.g. height 200, label height 10, bar width 12, margin 8, number height 15 gives bottom
		// 178 and maxHeight 167.
		int bottom = mViewHeight - mTextHeight - mCloumnSize;
		float maxHeight = mViewHeight - mTextHeight - mMargin - mNumberHeight;
		int max_total = maxDate.getTotal_sleep_minutes();

		for (int i = 0; i < data.size(); i++) {
			SleepBean b = data.get(i);
			// getDate is read as seconds and turned into milliseconds for formatting and the today
			// check.
			long date_mill = b.getDate() * 1000L;
			String date;
			if(Locale.getDefault().getLanguage().equals("ru")) {
				date = BondDateUtil.formatDate(date_mill, DATE_FORMAT_RU);
			}else{
				date = BondDateUtil.formatDate(date_mill, DATE_FORMAT);
			}
			// Dates after now are zeroed in the bean itself, so whoever holds the same list sees
			// the zeroed values.
			if (date_mill > System.currentTimeMillis()) {
				b.setTotal_sleep_minutes(0);
				b.setDeep_minutes(0);
			}
			mTextWidth = getTextWidth(mTextPaint, date);

			// E.g. width 700 and 7 beans give 100px slots; a 20px label at i=2 starts at
			// 200+40=240, and its bar spans 244 to 256.
			int avgWidth = mViewWidth / data.size();

			int fromx = (int) (avgWidth * i + (avgWidth - mTextWidth) / 2);
			Paint text_paint;
			if (BondDateUtil.isCurrentDay(date_mill)) {
				text_paint = mCurrentPaint;
			} else {
				text_paint = mTextPaint;
			}
			// Labels sit on a baseline 2px above the view bottom, below the bar bottom.
			canvas.drawText(date, fromx, mViewHeight - 2, text_paint);

			int total_minutes = b.getTotal_sleep_minutes();
			int deep_minutes = b.getDeep_minutes();

			// E.g. 240 of a 480 reference gives scale 0.5 and top (int)(0.5*167+15)=98; the
			// reference bean itself gets scale 0 and top 15.
			float scale = 1 - total_minutes * 1.0f / max_total;

			int top = (int) (scale * maxHeight + mNumberHeight);
			int left = (int) (fromx + (mTextWidth - mCloumnSize) / 2);
			int right = left + mCloumnSize;

			Rect total_rect = new Rect(left, top, right, bottom);

			mTotalRectList.add(total_rect);

			// Skipping when either count is zero also keeps the division below from dividing by
			// zero.
			if (deep_minutes == 0 || total_minutes == 0) {

			} else {
				// E.g. 120 deep of 240 total with top 98 and bottom 178 gives deep_scale 0.5 and
				// deep_top 80*0.5+98=138.
				float deep_scale = 1 - deep_minutes * 1.0f / total_minutes;
				int deep_top = (int) ((bottom - top) * deep_scale + top);
				Rect deep_rect = new Rect(left, deep_top, right, bottom);
				mDeepRectList.add(deep_rect);
			}
		}

		// A zero reference total makes every scale a float division by zero, so all rects are
		// dropped and no bar is drawn or can be tapped.
		if (max_total == 0) {
			mTotalRectList.clear();
			mDeepRectList.clear();
		}
	}

	/**
	 * Resetting positon stops the old label hit area from opening a date; data must not be null,
	 * since its size is logged.
	 */
	public void setSleepBarChart(List<SleepBean> data) {
		this.data = data;
		positon = -1;
		LogUtil.i(TAG, data.size() + "data.size()");
		invalidate();
	}

	private IOnClickListener onClickListener;
	public static final String NUMBER = "123456789";
	private RectF mNumberRect;
	private int positon = -1;

	public void setIOnClickListener(IOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	private IOnSlideListener onSlideListener;
	private float startX = 0;
	/**
	 * Horizontal drag distance in pixels that counts as a swipe.
	 */
	private final float offsetSlop = 100.0f;
	private int dateOffset = 0;

	public void setOnSlideListener(IOnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/**
	 * Bar hit by the latest ACTION_DOWN, or -1; onDraw reads it and resets it.
	 */
	private int index = -1;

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
				int total_sleep = data.get(index).getTotal_sleep_minutes();
				String text = String.valueOf(total_sleep);
				Rect r = mTotalRectList.get(index);
				float textWidth = getTextWidth(mNumberPaint, text);
				float fromX = r.centerX() - textWidth / 2.0f;
				float fromY = r.top;
				// Hit area for the value label: as wide as the text and centered on the bar,
				// reaching from the view top down to the bar top.
				mNumberRect = new RectF(fromX, 0, fromX + textWidth, fromY);
				positon = index;
			}

			LogUtil.i(TAG, startX + "xy" + y);
			LogUtil.i(TAG, "postion" + positon + "index" + index);
			// mNumberRect and positon survive from earlier taps until new data arrives, so tapping
			// the space above a previously selected bar passes that bean's date to gotoFragment.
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
			// startX is set to 0 once a swipe fires, so each gesture triggers at most one refresh.
			if (startX != 0) {
				float offset = endX - startX;

				LogUtil.i(TAG, "offset" + offset + "startx" + startX + "endX" + endX);

				// Dragging right gives -1 and dragging left gives 1; e.g. moving from x=300 to
				// x=420 is an offset of 120, past 100, so refreshData(-1).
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

		// Consuming every event keeps the ACTION_MOVE stream coming to this view.
		return true;
	}

	/**
	 * Tight glyph bounds from getTextBounds, which can be narrower than the advance width used to
	 * lay out text.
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
	 * Linear search with strict bounds, so a touch exactly on a bar edge misses; returns the data
	 * index or -1.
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
}
