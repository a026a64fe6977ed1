/*
 * Lets the user adjust one night's bedtime and wake time inside a 24-hour window that runs from 8
 * hours before the intent's date to 16 hours after it, all in epoch seconds. Tapping the bedtime
 * or wake row seeds the day, hour, minute and AM/PM wheels from that time and opens an overlay.
 * Wheel changes write mSelectDay, mCurrentHour or mCurrentMinute, and each time a wheel settles
 * the edited time is rebuilt and the summary labels are redrawn. Dismissing the overlay validates
 * the pick. Save validates again, stores the pair locally, sends it to the cloud when online, and
 * leaves the screen. The wheels share the hour state, so each hour list converts between its own
 * picker values and a 24-hour mCurrentHour.
 */
package com.cyrero.movebond.models.fitness;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.SleepInfoModel;
import com.cyrero.movebond.data.uiEntity.SleepInfo;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.cyrero.movebond.view.widget.NumberPicker;

import java.util.Date;

/**
 * Screen state lives in fields shared by all wheel listeners. Both edited times are epoch seconds,
 * and the two cache fields are fixed window bounds used for validation and as fallbacks when a
 * pick is rejected.
 */
@SuppressWarnings("FieldCanBeLocal")
public class SelectTimestampActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = SelectTimestampActivity.class.getSimpleName();
    // which time is being edited: bedtime, wake time, or none
    private static final int TYPE_BED = 1;
    private static final int TYPE_WAKE = 2;
    private static final int TYPE_NONE = 3;
    private TextView mTVBedtimeDay;
    private TextView mTVBedtimeHour;
    private TextView mTVWakeDay;
    private TextView mTVWakeHour;
    private NumberPicker mNumberPickerDay;
    private NumberPicker mNumberPickerHour;
    private NumberPicker mNumberPickerMinute;
    private NumberPicker mNumberPickerAmPm;
    private TextView mTVShowError;
    private TextView mTVShow;
    private RelativeLayout mRLSelectTime;
    /**
     * Bedtime being edited, in epoch seconds; it falls back to mStartTimeCache when the intent
     * gives 0.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Earliest allowed bedtime, mDate minus 8 hours. It is also the base every picked time is
     * rebuilt from, for bedtime and wake time alike.
     */
    private long mStartTimeCache;
    /**
     * Latest allowed wake time, mDate plus 16 hours; for example, mDate 100000 gives a window of
     * 71200 to 157600.
     */
    private long mEndTimeCache;
    /**
     * Reference date in epoch seconds from the intent, defaulting to now. It decides which day
     * entry a time opens on and is the key for the stored and uploaded sleep record.
     */
    private long mDate;
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    /**
     * Day wheel value: 1 for the day before mDate's date, 2 for mDate's own date.
     */
    private int mSelectDay = 1;
    /**
     * 24-hour hour built by the hour wheels; each hour list maps its picker values onto this field
     * differently.
     */
    private int mCurrentHour;
    private int mCurrentMinute;
    /**
     * Starts as TYPE_BED, so a save made before either row is tapped rebuilds the bedtime.
     */
    private int mCurrentSelectType = 1;
    private int mAmPm = 1;//1:am 2:pm


    /**
     * Cancel and a successful save both leave through here, so both raise the static flag on
     * MainActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MainActivity.S_CLEAR_FRAGMENT = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView, so it is in place before the layout
        // inflates the wheels.
        NumberPicker.set_selector_wheel_item_count(5);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tinestamp);
        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(255, 0x4A, 0x33, 0x81));
        mTVShowError = (TextView) findViewById(R.id.tv_show_error);
        mTVShow = (TextView) findViewById(R.id.tv_show);
        mRLSelectTime = (RelativeLayout) findViewById(R.id.rl_selecttime);
        mRLSelectTime.setOnClickListener(this);
        // Intent times are epoch seconds; 0 means the value was not given.
        mStartTime = getIntent().getLongExtra("start_time", 0);
        mEndTime = getIntent().getLongExtra("end_time", 0);
        mDate = getIntent().getLongExtra("date", (new Date().getTime()) / 1000);
        LogUtil.i(TAG, "begin startTime:" + mStartTime + ",endTime:" + mEndTime
                + ",mDate:" + mDate);
        // A missing bound defaults to the window edge, so a fresh edit opens at mDate - 8h to
        // mDate + 16h.
        if (mStartTime == 0) {
            mStartTime = mDate - 8 * 3600;
        }
        if (mEndTime == 0) {
            mEndTime = mDate + 16 * 3600;
        }
        // The window bounds always come from mDate, not from the passed times, so they stay fixed
        // for the whole session.
        mStartTimeCache = mDate - 8 * 3600;
        mEndTimeCache = mDate + 16 * 3600;
        LogUtil.i(TAG, "end startTime:" + mStartTime + ",endTime:" + mEndTime
                + ",mDate:" + mDate);
        mTVBedtimeDay = (TextView) findViewById(R.id.tv_bedtime_day);
        mTVBedtimeHour = (TextView) findViewById(R.id.tv_bedtime_hour);
        mTVWakeDay = (TextView) findViewById(R.id.tv_wake_day);
        mTVWakeHour = (TextView) findViewById(R.id.tv_wake_hour);
        mNumberPickerDay = (NumberPicker) findViewById(R.id.np_day);
        mNumberPickerHour = (NumberPicker) findViewById(R.id.np_hour);
        mNumberPickerMinute = (NumberPicker) findViewById(R.id.np_minute);
        mNumberPickerAmPm = (NumberPicker) findViewById(R.id.np_ampm);
        findViewById(R.id.rl_bedtime).setOnClickListener(this);
        findViewById(R.id.rl_wake).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.rl_bedtime).setOnClickListener(this);
        findViewById(R.id.rl_bottom).setOnClickListener(this);
        // initDate must run before initNumberPicker because the wheels are seeded from the
        // mCurrentHour and mCurrentMinute it sets. Here the wheels open on the bedtime.
        showTimeToView(mStartTime, mEndTime);
        initDate(mStartTime);
        initNumberPicker(mCurrentSelectType);
    }

    /**
     * Live preview while a wheel settles. It rebuilds whichever time is being edited from the
     * window start, day entry, hour and minute, redraws both labels and clears any error, with no
     * range checks. For example, editing the wake time only replaces mEndTime.
     */
    private void updateTimeToView() {
        if (mCurrentSelectType == TYPE_BED) {
            mStartTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
        } else if (mCurrentSelectType == TYPE_WAKE) {
            mEndTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
        }
        LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime
                + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        showTimeToView(mStartTime, mEndTime);
        mTVShowError.setText("");
        mTVShow.setText("");
    }

    /**
     * Check run when the overlay is dismissed. It rebuilds the edited time like updateTimeToView
     * but shows an error instead of redrawing the labels. It stops at the first window violation
     * and compares start with end only after the window checks pass.
     */
    private void updateTimeToView2() {
        if (mCurrentSelectType == TYPE_BED) {
            mStartTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            // A bedtime before the window start is rejected; the rebuilt value stays in mStartTime
            // and only the message reports the problem.
            if (mStartTime < mStartTimeCache) {
                mTVShowError.setText(R.string.str_more_four);
                mTVShow.setText(R.string.str_more_four);
                return;
            }
        } else if (mCurrentSelectType == TYPE_WAKE) {
            mEndTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
            // Current time in seconds, so a wake time later than now is refused even when it is
            // inside the window.
            long curtime = (new Date().getTime()) / 1000;
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            // The window end is checked first, so a time that is both past the window and in the
            // future shows the window message.
            if (mEndTime > mEndTimeCache) {
                mTVShowError.setText(R.string.str_less_four);
                mTVShow.setText(R.string.str_less_four);
                return;
            } else if (mEndTime > curtime) {
                mTVShowError.setText(R.string.str_less_now);
                mTVShow.setText(R.string.str_less_now);
                return;
            }
        }
        // Hour 24 is only kept as 24:00; any larger minute is cut to 0.
        if (mCurrentHour == 24) {
            if (mCurrentMinute > 0) {
                mCurrentMinute = 0;
            }
        }
        LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime
                + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        // An end before the start shows an error; equal times pass.
        if (mEndTime < mStartTime) {
            mTVShowError.setText(R.string.str_start_less_end);
            mTVShow.setText(R.string.str_start_less_end);
        }
    }

    /**
     * Converts epoch seconds to milliseconds for TimeUtil and splits the time into date and clock
     * fields. Only the hour and minute feed the wheels; the date fields are just logged.
     */
    private void initDate(long time) {
        long startTime = time * 1000;
        mCurrentYear = TimeUtil.getYear(startTime);
        mCurrentMonth = TimeUtil.getMonth(startTime);
        mCurrentDay = TimeUtil.getDay(startTime);
        mCurrentHour = TimeUtil.getHour(startTime);
        mCurrentMinute = TimeUtil.getMinute(startTime);

        LogUtil.i(TAG, "mCurrentYear: " + mCurrentYear + "\n" +
                "mCurrentMonth: " + mCurrentMonth + "\n" +
                "mCurrentDay: " + mCurrentDay + "\n" +
                "mCurrentHour: " + mCurrentHour + "\n" +
                "mCurrentMinute: " + mCurrentMinute);
    }

    /**
     * Rebuilds every wheel for the given type (1 for bedtime, 2 for wake time) and registers its
     * listeners. It runs at start-up and again each time a row is tapped.
     */
    private void initNumberPicker(int type) {
        // Two day entries: value 1 shows the day before mDate's date, value 2 shows mDate's own
        // date.
        mNumberPickerDay.setMinValue(1);
        mNumberPickerDay.setMaxValue(2);
        // mDate is in seconds; the TimeUtil day helpers take milliseconds.
        long curTime = mDate * 1000L;
        String[] dayRecord = {TimeUtil.getSpecifiedDayBefore(curTime),
                TimeUtil.getCurrentTime(curTime)};
        mNumberPickerDay.setDisplayedValues(dayRecord);
        mNumberPickerDay.setOnLongPressUpdateInterval(200);
        mNumberPickerDay.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                // The preview is refreshed only when the scroll state reports 0, not on every
                // value step.
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        mNumberPickerDay.setOnValueChangedListener((picker, oldVal, newVal) -> {
            Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
            // Switching day swaps the hour and AM/PM lists. The earlier day offers only PM hours
            // 04 to 11, while the later day offers the full AM list and a short PM list.
            mSelectDay = newVal;
            if (mSelectDay == 1) {
                initNumberPickerHourYes(mAmPm);
                initNumberPickerYesPm();
            } else if (mSelectDay == 2) {
                initNumberPickerTodyAmPm();
            }
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        });
        // For bedtime, the later day is chosen when the time is at or after mDate. For wake time,
        // the earlier day is chosen only when the time is before mDate, so a time exactly at mDate
        // opens on the later day in both cases.
        if (type == 1) {
            if (mStartTime >= mDate) {
                mSelectDay = 2;
                mNumberPickerDay.setValue(2);
                initNumberPickerTodyAmPm();
            } else {
                mSelectDay = 1;
                mNumberPickerDay.setValue(1);
                initNumberPickerHourYes(mAmPm);
                initNumberPickerYesPm();
            }
        } else if (type == 2) {
            if (mEndTime < mDate) {
                mSelectDay = 1;
                mNumberPickerDay.setValue(1);
                initNumberPickerHourYes(mAmPm);
                initNumberPickerYesPm();
            } else {
                mSelectDay = 2;
                mNumberPickerDay.setValue(2);
                initNumberPickerTodyAmPm();
            }
        }

        //minute
        mNumberPickerMinute.setMinValue(1);
        mNumberPickerMinute.setMaxValue(60);
        String[] minuteRecord = new String[60];
        for (int i = 1; i <= 60; i++) {

            // Values 1 to 10 get a leading zero: i = 1 gives "00" and i = 11 gives "10".
            if (i < 11) {
                minuteRecord[i - 1] = "0" + (i - 1);
            } else {
                minuteRecord[i - 1] = "" + (i - 1);
            }
        }
        mNumberPickerMinute.setDisplayedValues(minuteRecord);
        mNumberPickerMinute.setOnLongPressUpdateInterval(200);
        mNumberPickerMinute.setOnValueChangedListener((picker, oldVal, newVal) -> {
            Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
            mCurrentMinute = newVal - 1;
            // On the later day, 16:00 is the last selectable time, so at hour 16 the minute is
            // forced back to 00 and the wheel is reset to match.
            if (mSelectDay == 2) {
                if (mCurrentHour == 16) {
                    mCurrentMinute = 0;
                    mNumberPickerMinute.setValue(1);
                }
            }
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        });

        mNumberPickerMinute.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        // Shows the minute taken from initDate; for example, minute 30 becomes picker value 31.
        mNumberPickerMinute.setValue(mCurrentMinute + 1);
    }

    /**
     * Sets up the later day's AM/PM wheel (value 1 is AM, 2 is PM) and picks the hour list that
     * matches the current hour.
     */
    private void initNumberPickerTodyAmPm() {
        String[] amPmRecord = {getString(R.string.date_am),
                getString(R.string.date_pm)};
        mNumberPickerAmPm.setDisplayedValues(amPmRecord);
        mNumberPickerAmPm.setMinValue(1);
        mNumberPickerAmPm.setMaxValue(2);
        mNumberPickerAmPm.setOnLongPressUpdateInterval(200);
        mNumberPickerAmPm.setOnValueChangedListener((picker, oldVal, newVal) -> {
            Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
            mAmPm = newVal;
            // Changing to PM swaps in the PM hour list, which itself lifts mCurrentHour to 12 or
            // above. Changing to AM folds the hour below 12 before the AM list is built, because
            // that list expects an hour under 12.
            if (mAmPm == 2) {
                initNumberPickerHourTodayPm();
                if (mCurrentHour < 12) {
                    mCurrentHour = mCurrentHour + 12;
                }
            } else if (mAmPm == 1) {
                if (mCurrentHour >= 12) {
                    mCurrentHour = mCurrentHour - 12;
                }
                initNumberPickerHourTodayAm();
            }
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        });
        mNumberPickerAmPm.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        LogUtil.i(TAG, "mCurrentHour:" + mCurrentHour);
        // Hours 12..23 start on PM. Hour 12 exactly goes to the PM list.
        if (mCurrentHour >= 12) {
            mAmPm = 2;
            initNumberPickerHourTodayPm();
        } else {
            mAmPm = 1;
            initNumberPickerHourTodayAm();
        }
        // The wheel value follows the mAmPm chosen just above.
        mNumberPickerAmPm.setValue(mAmPm);
    }

    /**
     * Sets up the earlier day's AM/PM wheel with a single PM entry at value 1.
     */
    private void initNumberPickerYesPm() {
        mNumberPickerAmPm.setMaxValue(1);
        mNumberPickerAmPm.setMinValue(1);
        String[] amPmRecord = {getString(R.string.date_pm)};
        mNumberPickerAmPm.setDisplayedValues(amPmRecord);
        mNumberPickerAmPm.setOnLongPressUpdateInterval(200);
        mNumberPickerAmPm.setOnValueChangedListener((picker, oldVal, newVal) -> {
            Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
            mAmPm = newVal;
            if (mAmPm == 2) {
                if (mCurrentHour < 12) {
                    mCurrentHour = mCurrentHour + 12;
                }
            }
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        });
        mNumberPickerAmPm.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        LogUtil.i(TAG, "mCurrentHour:" + mCurrentHour);
        // mAmPm is set to 2 (PM) even though the wheel's only value is 1, because that single
        // entry stands for PM.
        mAmPm = 2;
        mNumberPickerAmPm.setValue(1);
    }

    /**
     * Later-day AM hour list: values 1 to 12 show "12", then "01" to "11", and stand for hours 0
     * to 11, so "12" means midnight.
     */
    private void initNumberPickerHourTodayAm() {
        String[] hourRecord = {"12", "01", "02", "03", "04", "05",
                "06", "07", "08", "09", "10", "11"};
        mNumberPickerHour.setDisplayedValues(hourRecord);
        mNumberPickerHour.setMinValue(1);
        mNumberPickerHour.setMaxValue(12);
        mNumberPickerHour.setOnLongPressUpdateInterval(200);
        mNumberPickerHour.setOnValueChangedListener((picker, oldVal, newVal) -> {
            Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
            mCurrentHour = newVal - 1;
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        });
        // The picker value is hour + 1; for example, hour 7 gives value 8, labeled "07".
        int mShowHour = mCurrentHour + 1;
        if (mCurrentHour > 12) {
            mShowHour = mCurrentHour-12;
        }
        mNumberPickerHour.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        mNumberPickerHour.setValue(mShowHour);
    }

    /**
     * Later-day PM hour list: values 1 to 5 show "12" to "04", covering 12:00 up to 16:00.
     */
    private void initNumberPickerHourTodayPm() {
        mNumberPickerHour.setMinValue(1);
        mNumberPickerHour.setMaxValue(5);
        String[] hourRecord = {"12", "01", "02", "03", "04"};
        mNumberPickerHour.setDisplayedValues(hourRecord);
        mNumberPickerHour.setOnLongPressUpdateInterval(200);
        mNumberPickerHour.setOnValueChangedListener((picker, oldVal, newVal) -> {
            Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
            // In PM, value v becomes hour 11 + v; for example, value 3 ("02") gives 14.
            if (mAmPm == 2) {
                mCurrentHour = 12 + newVal - 1;
            } else {
                mCurrentHour = newVal - 1;
            }
            // Value 5 is 16:00, the last selectable time on this day, so the minute is reset to
            // 00.
            if (newVal == 5) {
                mNumberPickerMinute.setValue(1);
                mCurrentMinute = 0;
            }
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        });
        // Maps the current hour onto a picker value and lifts a morning hour into PM. For example,
        // hour 14 gives value 3, and hour 2 also gives value 3 with the hour becoming 14.
        int mShowHour = mCurrentHour + 1;
        if (mCurrentHour > 12) {
            mShowHour = mCurrentHour - 12 +1;
        }else{
            mCurrentHour = 12 + (mShowHour - 1);
        }
        // Anything outside values 1 to 5 falls back to value 1 and hour 12. For example, hour 12
        // maps to value 13 (hour 24) and is reset this way, as is hour 17 (value 6).
        if (mShowHour < 1 || mShowHour > 5) {
            mShowHour = 1;
            mCurrentHour = 12;
        }
        mNumberPickerHour.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        mNumberPickerHour.setValue(mShowHour);
    }

    /**
     * Earlier-day hour list: values 1 to 8 show "04" to "11" and stand for hours 16 to 23. Both
     * type branches build the same list.
     */
    private void initNumberPickerHourYes(int type) {
        if (type == 1) {
            mNumberPickerHour.setMinValue(1);
            mNumberPickerHour.setMaxValue(8);
            String[] hourRecord = {"04", "05", "06", "07", "08",
                    "09", "10", "11"};
            mNumberPickerHour.setDisplayedValues(hourRecord);
        } else if (type == 2) {
            String[] hourRecord = {"04", "05", "06", "07", "08",
                    "09", "10", "11"};
            mNumberPickerHour.setDisplayedValues(hourRecord);
            mNumberPickerHour.setMinValue(1);
            mNumberPickerHour.setMaxValue(8);
        }
        mNumberPickerHour.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        mNumberPickerHour.setOnLongPressUpdateInterval(200);
        mNumberPickerHour.setOnValueChangedListener((picker, oldVal, newVal) -> {
            Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
            // Value v becomes hour v + 15; for example, value 1 ("04") gives 16 and value 8 ("11")
            // gives 23.
            mCurrentHour = newVal + 15;
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        });
        mNumberPickerHour.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        // Maps the current hour back to a picker value; for example, hour 20 gives value 5 ("08").
        // An hour of 12 or less is shifted by 16: hour 3 gives value 4 and becomes hour 19.
        int mShowHour = mCurrentHour + 1;
        if (mCurrentHour > 12) {
            mShowHour = mCurrentHour - 12 -3;
        }else{
            mCurrentHour = 12 + (mShowHour + 3);
        }

        // Hours outside 16 to 23 fall back to value 1 and hour 16. For example, hour 13 yields
        // value -2 and hour 10 yields value 11, and both are reset.
        if (mShowHour < 1 || mShowHour > 8) {
            mShowHour = 1;
            mCurrentHour = 16;
        }
        mNumberPickerHour.setValue(mShowHour);
    }

    /**
     * Redraws the bedtime and wake labels from epoch seconds, converting them to milliseconds for
     * the formatters.
     */
    private void showTimeToView(long start, long end) {
        long startTime = start * 1000;
        long endTime = end * 1000;
        String bedtimeHour = TimeUtil.getTimeLineForAm(startTime);
        String wakeHour = TimeUtil.getTimeLineForAm(endTime);
        String bedtimeDay = BondDateUtil.getDate(startTime);
        String wakeDay = BondDateUtil.getDate(endTime);
        mTVBedtimeHour.setText(bedtimeHour);
        mTVWakeHour.setText(wakeHour);
        mTVBedtimeDay.setText(bedtimeDay);
        mTVWakeDay.setText(wakeDay);
    }

    /**
     * Cancel leaves without saving. The bedtime and wake rows open the overlay for that time, and
     * tapping the overlay while it is shown hides it and validates the pick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_save:
                clickSave();
                break;
            case R.id.rl_bedtime:
                mCurrentSelectType = TYPE_BED;
                // mSelectDay is preset here, but initNumberPicker sets it again from the time. A
                // bedtime before the window is first clamped to the window start, so the wheels
                // open inside the window.
                mSelectDay = 1;
                if (mStartTime < mStartTimeCache) {
                    mStartTime = mStartTimeCache;
                    LogUtil.i(TAG, "");
                }
                initDate(mStartTime);
                initNumberPicker(mCurrentSelectType);
                enableClickView(mCurrentSelectType);
                mRLSelectTime.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_wake:
                // Mirrors the bedtime case: a wake time after the window is clamped to the window
                // end before the wheels are seeded from it.
                mSelectDay = 2;
                mCurrentSelectType = TYPE_WAKE;
                if (mEndTime > mEndTimeCache) {
                    mEndTime = mEndTimeCache;
                }
                initDate(mEndTime);
                initNumberPicker(mCurrentSelectType);
                enableClickView(mCurrentSelectType);
                mRLSelectTime.setVisibility(View.VISIBLE);
                break;
            // Hiding the overlay runs the validation, which reports errors but keeps the picked
            // value.
            case R.id.rl_selecttime:
                if (mRLSelectTime.getVisibility() == View.VISIBLE) {
                    mRLSelectTime.setVisibility(View.INVISIBLE);
                    updateTimeToView2();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Colors the edited pair of labels with the highlight color and the other pair black;
     * TYPE_NONE turns all four black.
     */
    private void enableClickView(int type) {
        if (type == TYPE_BED) {
            mTVBedtimeHour.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
            mTVBedtimeDay.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
            mTVWakeHour.setTextColor(getResources().getColor(R.color.black));
            mTVWakeDay.setTextColor(getResources().getColor(R.color.black));
        } else if (type == TYPE_WAKE) {
            mTVBedtimeHour.setTextColor(getResources().getColor(R.color.black));
            mTVBedtimeDay.setTextColor(getResources().getColor(R.color.black));
            mTVWakeHour.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
            mTVWakeDay.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
        } else if (type == TYPE_NONE) {
            mTVBedtimeHour.setTextColor(getResources().getColor(R.color.black));
            mTVBedtimeDay.setTextColor(getResources().getColor(R.color.black));
            mTVWakeHour.setTextColor(getResources().getColor(R.color.black));
            mTVWakeDay.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Saves the pair. It rebuilds the edited time and runs the window and order checks like
     * updateTimeToView2, but a rejected pick is reset to its window bound and the screen stays
     * open.
     */
    private void clickSave() {
        if (mCurrentSelectType == TYPE_BED) {
            mStartTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            // Unlike the overlay check, a rejected bedtime here is replaced by the window start.
            if (mStartTime < mStartTimeCache) {
                mStartTime = mStartTimeCache;
                mTVShowError.setText(R.string.str_more_four);
                mTVShow.setText(R.string.str_more_four);
                return;
            }
        } else if (mCurrentSelectType == TYPE_WAKE) {
            mEndTime = BondDateUtil.getTimeByParas(mStartTimeCache, mSelectDay, mCurrentHour, mCurrentMinute);
            long curtime = (new Date().getTime()) / 1000;
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache
                    + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            if (mEndTime > mEndTimeCache) {
                mEndTime = mEndTimeCache;
                mTVShowError.setText(R.string.str_less_four);
                mTVShow.setText(R.string.str_less_four);
                return;
            } else if (mEndTime > curtime) {
                // A future wake time is also reset to the window end, not to now.
                mEndTime = mEndTimeCache;
                mTVShowError.setText(R.string.str_less_now);
                mTVShow.setText(R.string.str_less_now);
                return;
            }
        }
        if (mCurrentHour == 24) {
            if (mCurrentMinute > 0) {
                mCurrentMinute = 0;
            }
        }
        LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime
                + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
        // Equal start and end times are accepted.
        if (mEndTime >= mStartTime) {
            LogUtil.i(TAG, "mEndTime:" + mEndTime);
            showTimeToView(mStartTime, mEndTime);
            String devId = CloudURL.DEVICE_ID();
            String userId =CloudURL.USER_ID();
            // The local record is written first, regardless of connectivity; the cloud calls below
            // run only when a connection is found.
            SportDataDisposeInterface.editSleepData(this, mStartTime, mEndTime,devId,userId, mDate);
            mTVShowError.setText("");
            mTVShow.setText("");
            if (NetworkUtil.checkNetworkConnection(this)) {
                // When sleepTimestampOnlyOne holds for this device, user and date, a delete of
                // type 1 for the full window bounds is sent before the adjusted times are
                // uploaded.
                if (SportDataDisposeInterface.sleepTimestampOnlyOne(this, devId, userId, mDate)) {
                    //delete
                    SleepInfo sleepInfo = new SleepInfo();
                    sleepInfo.setStart_time(mStartTimeCache);
                    sleepInfo.setDevice_id(devId);
                    sleepInfo.setEnd_time(mEndTimeCache);
                    sleepInfo.setDelete_type(1);
                    LogUtil.i(TAG, "deleteSleepInfo:start time = " + mStartTimeCache + ",end time = " + mEndTimeCache);
                    SleepInfoModel.getInstance().deleteSleepInfo(sleepInfo, new DefaultSubscriber<>());
                }
                //update
                SleepEntity sleepEntity = new SleepEntity();
                sleepEntity.setStart_time_adjust(mStartTime);
                sleepEntity.setEnd_time_adjust(mEndTime);
                sleepEntity.setDate(mDate);
                // The adjusted times are keyed by mDate; the default subscriber's result is not
                // inspected here.
                SleepInfoModel.getInstance().updateSleepAdjustInfo(sleepEntity, devId, new DefaultSubscriber<>());
            }
            enableClickView(TYPE_NONE);
            mRLSelectTime.setVisibility(View.INVISIBLE);
            // After a successful save, the screen leaves through onBackPressed, which also raises
            // the MainActivity flag.
            onBackPressed();
        } else {
            // When the start is after the end, only the time being edited is reset to its window
            // bound.
            if (mCurrentSelectType == TYPE_BED) {
                mStartTime = mStartTimeCache;
            } else {
                mEndTime = mEndTimeCache;
            }
            mTVShowError.setText(R.string.str_start_less_end);
            mTVShow.setText(R.string.str_start_less_end);
        }
    }

    /**
     * Builds a confirm dialog. The discard button closes it and leaves the screen through
     * onBackPressed; the other button only closes it.
     */
    private void showCancelDialog() {
        CustomDialog updateDialog = new CustomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.login_state_logout))
                .setMessage(getResources().getString(R.string.str_discard_changes))
                .setPositiveButton(R.string.str_discard, (DialogInterface dialog, int whichButton) -> {
                    dialog.dismiss();
                    onBackPressed();
                })
                .setNegativeButton(R.string.smartband_setting_wallpaper_cancel, (DialogInterface dialog, int whichButton) -> {
                    dialog.dismiss();
                }).createIsBind();
        updateDialog.show();
    }
}
