/*
 * Dialog for picking a birth date with day, month and year wheels. The constructor takes the year,
 * 0-based month and day from the given Date, and onCreate sets the wheel ranges and starting
 * values. Each wheel change updates the fields and adjusts the other wheels, so that in the
 * current year the date does not pass today and the day stays within the month's length. Save
 * builds a Date from the fields and passes it to the listener; cancel just closes the dialog.
 */
package com.cyrero.movebond.models.me;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cyrero.movebond.R;
import com.cyrero.movebond.view.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Age_Dialog extends AlertDialog implements View.OnClickListener {

	private static final String TAG = "Age_Dialog";
	Context mContext;
	private int mYear;
	private int mMonth;
	private int mDay;
	private NumberPicker mDayPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mYearPicker;
	private Button svae_button;
	private Button cancel_button;
	private OnEditInputFinishedListener mListener;

	/**
	 * Date.getYear counts from 1900 and getMonth is 0-based, so a birthday of 15 March 1990 gives
	 * mYear 1990, mMonth 2 and mDay 15.
	 */
	protected Age_Dialog(Context context, Date birthday,
			OnEditInputFinishedListener mListener) {
		super(context, R.style.DialogTheme);
		this.mContext = context;
		this.mYear = birthday.getYear() + 1900;
		this.mMonth = birthday.getMonth();
		this.mDay = birthday.getDate();
		this.mListener = mListener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		NumberPicker.set_selector_wheel_item_count(3);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_age_layout);
		mDayPicker = (NumberPicker) findViewById(R.id.date_picker_day);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_picker_month);
		mYearPicker = (NumberPicker) findViewById(R.id.date_picker_year);
		svae_button = (Button) findViewById(R.id.saveButton);
		svae_button.setOnClickListener(this);
		cancel_button = (Button) findViewById(R.id.cancelButton);
		cancel_button.setOnClickListener(this);

		mDayPicker.setOnLongPressUpdateInterval(100);
		// The day wheel starts with the length of the birthday's month, for example 29 for
		// February 2000.
		int max = getMaxDaymum(mYear, mMonth);
		Log.d(TAG, "Alexmax = " + max);
		mDayPicker.setMinValue(1);
		mDayPicker.setMaxValue(max);

		// A day change goes through updateDaySpinners, which may pull the day, and also the month,
		// back to today.
		mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				mDay = newVal;
				updateDaySpinners();
				Log.d(TAG, "mMonth= " + mMonth);
			}
		});
		DateFormatSymbols dfs = new DateFormatSymbols();
		// The month wheel runs 1 to 12, while mMonth stays 0-based.
		mMonthPicker.setMinValue(1);
		mMonthPicker.setMaxValue(12);
		mMonthPicker.setOnLongPressUpdateInterval(200);
		mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// picker shows months 1-12, mMonth is 0-based
				mMonth = newVal - 1;
				updateSpinners();
				Log.d(TAG, "mMonth= " + mMonth);
			}
		});

		mYearPicker.setOnLongPressUpdateInterval(100);
		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				mYear = newVal;
				Log.d(TAG, "mYear= " + mYear);
				updateSpinners();
			}
		});
		
		// With current year Y the year wheel spans Y-120 to Y.
		int mEndYear = getCurrentYear();
		mYearPicker.setMinValue(mEndYear - DEFAULT_START_YEAR);
		mYearPicker.setMaxValue(mEndYear);

		mDayPicker.setValue(mDay);
		mYearPicker.setValue(mYear);
		// The month wheel gets mMonth + 1 to match its 1 to 12 range.
		mMonthPicker.setValue(mMonth+1);

	}

	/**
	 * Day 1 is set before year and month so that a current day such as the 31st cannot roll a
	 * 30-day month into the next one and report the wrong length.
	 */
	private int getMaxDaymum(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		Log.d(TAG, "initmax= " + max);
		return max;
	}
	
	private int getCurrentYear() {
		Calendar cal = Calendar.getInstance();
		int now_year = cal.get(Calendar.YEAR);
		return now_year;
	}
	
	private int getCurrentMonth() {
		Calendar cal = Calendar.getInstance();
		int now_month = cal.get(Calendar.MONTH);
		return now_month;
	}
	
	private int getCurrentDay() {
		Calendar cal = Calendar.getInstance();
		int now_day = cal.get(Calendar.DAY_OF_MONTH);
		return now_day;
	}
	public static final int DEFAULT_START_YEAR = 120;
	/**
	 * Runs after a day change. In the current year and month, a day later than today is cut back
	 * to today. In the current year with a later month, the month is reset to the current one and
	 * the day is also cut back if later than today. updateDaySpinner then applies the month
	 * length.
	 */
	private void updateDaySpinners() {
		int test_year = getCurrentYear();
		int test_month = getCurrentMonth();
		int test_day = getCurrentDay();
		Log.d(TAG, "test_year = " + test_year);
		Log.d(TAG, "test_month = " + test_month);
		Log.d(TAG, "test_day = " + test_day);
		if (getCurrentYear() == mYear) {
			if (mMonth == getCurrentMonth()) {
				if (mDay > getCurrentDay()) {
					mDay = getCurrentDay();
					mDayPicker.setValue(mDay);
					updateDaySpinner();
				} else {
					updateDaySpinner();
				}
			} else {
				// This branch is reached only when the month differs from the current one, so >=
				// here means a later month.
				if (mMonth >= getCurrentMonth()) {
					if (mDay > getCurrentDay()) {
						Log.d(TAG, "test_mDay = " + mDay);
						mMonth = getCurrentMonth();
						mDay = getCurrentDay();
						mMonthPicker.setValue(mMonth+1);
						mDayPicker.setValue(mDay);
						updateDaySpinner();
					} else {
						mMonth = getCurrentMonth();
						mMonthPicker.setValue(mMonth + 1);
						updateDaySpinner();
					}

				} else {
					updateDaySpinner();
				}
			}

		} else {
			updateDaySpinner();
		}
	}

	/**
	 * Sets the day wheel to 1 up to the length of mYear/mMonth and clamps mDay, so day 31 becomes
	 * 30 when moving to a 30-day month. Calendar.set with day 1 avoids the roll-over described at
	 * getMaxDaymum.
	 */
	private void updateDaySpinner() {
		Calendar cal = Calendar.getInstance();
		cal.set(mYear, mMonth, 1);
		int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		mDayPicker.setMinValue(1);
		mDayPicker.setMaxValue(max);
		if (mDay > max) {
			mDay = max;
			mDayPicker.setValue(mDay);
		}
		Log.d(TAG, "initmax3= " + max);
	}

	/**
	 * Runs after the year or month changes. In the current year, a month at or after the current
	 * one is reset to the current month, and the day to today if it was later. Earlier months
	 * and other years only refresh the day range.
	 */
	private void updateSpinners() {
		int test_year = getCurrentYear();
		int test_month = getCurrentMonth();
		int test_day = getCurrentDay();
		Log.d(TAG, "test_year = " + test_year);
		Log.d(TAG, "test_month = " + test_month);
		Log.d(TAG, "test_day = " + test_day);
		if(getCurrentYear() == mYear) {
			if (mMonth >= getCurrentMonth()) {
				if (mDay > getCurrentDay()) {
					Log.d(TAG, "test_mDay = " + mDay);
					mMonth = getCurrentMonth();
					mDay = getCurrentDay();
					mMonthPicker.setValue(mMonth+1);
					mDayPicker.setValue(mDay);
					updateDaySpinner();
				} else {
					mMonth = getCurrentMonth();
					mMonthPicker.setValue(mMonth + 1);
						updateDaySpinner();				
				}
			} else {
				updateDaySpinner();
			}
		} else {
			updateDaySpinner();
		}
	}

	/**
	 * Formats the selected date with pattern "MM-dd--yyyy". Day 1 is set first so that changing
	 * the year and month on today's Date cannot overflow, for example when today is the 31st and
	 * the month becomes February.
	 */
	public String getStringDateShort() {
		Date currentTime = new Date();
		currentTime.setDate(1);
		currentTime.setYear(mYear-1900);
		currentTime.setMonth(mMonth);
		currentTime.setDate(mDay);
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd--yyyy");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * Callback that receives the chosen date when save is pressed.
	 */
	public interface OnEditInputFinishedListener {
		public void editInputFinished(Date bitrhday);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelButton:
			dismiss();
			break;
		case R.id.saveButton:
			// Built the same way as in getStringDateShort; the time of day is taken from the
			// current time, since only date fields are set.
			Date currentTime = new Date();
			currentTime.setDate(1);
			currentTime.setYear(mYear-1900);
			currentTime.setMonth(mMonth);
			currentTime.setDate(mDay);
			mListener.editInputFinished(currentTime); 
			dismiss();
			break;
		default:
			break;
		}
	}
}
