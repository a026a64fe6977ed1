/*
 * Lets the user adjust one night's sleep start and end, all kept as Unix seconds, inside a fixed
 * window that runs from eight hours before the intent's date to sixteen hours after it. Tapping
 * the bedtime or wake row loads that time into the day, hour and minute pickers and shows the
 * picker overlay. Picker listeners write mSelectDay, mCurrentHour and mCurrentMinute, and each
 * scroll stop rebuilds the edited time and redraws the labels. Tapping the overlay hides it and
 * validates. Save validates, stores the edit locally, pushes it to the cloud when online, and
 * closes the screen. mCurrentSelectType decides which of the two times each recompute overwrites.
 */
package com.cyrero.movebond.models.fitness;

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

public class SelectTimestampRUActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = SelectTimestampActivity.class.getSimpleName();

    private TextView mTVBedtimeDay;
    private TextView mTVBedtimeHour;
    private TextView mTVWakeDay;
    private TextView mTVWakeHour;
    private TextView mTVShow;
    private TextView mTVShowError;

    private NumberPicker mNumberPickerDay;
    private NumberPicker mNumberPickerHour;
    private NumberPicker mNumberPickerMinute;
    private NumberPicker mNumberPickerAmPm;

    private RelativeLayout mRLSelectTime;

    /**
     * mCurrentHour is on a 24-hour scale and mCurrentMinute runs 0–59. Both are seeded by initDate
     * and then overwritten by the picker listeners. Together with mSelectDay they are the whole
     * input to every recompute.
     */
    private int mCurrentYear, mCurrentMonth, mCurrentDay, mCurrentHour, mCurrentMinute;
    /**
     * Day-picker position: 1 is the day before mDate and 2 is mDate's own day. It is passed to
     * getTimeByParas along with the hour and minute.
     */
    private int mSelectDay = 1;
    /**
     * Edited sleep bounds in seconds; the factor of 1000 is applied only when formatting them for
     * display.
     */
    private long mStartTime;
    private long mEndTime;
    private long mDate;//date stamp
    /**
     * Fixed window edges, computed once in onCreate as mDate minus 8 h and mDate plus 16 h. They
     * are the lower limit for the start and the upper limit for the end, and the base passed to
     * getTimeByParas for both fields. They are also the values restored when a save is rejected
     * and the range sent for deletion in the cloud.
     */
    private long mStartTimeCache;
    private long mEndTimeCache;

    /**
     * 1 while bedtime is being edited and 2 while wake time is being edited; it selects whether
     * mStartTime or mEndTime is overwritten.
     */
    private int mCurrentSelectType = 1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancel, a successful save and the discard dialog all leave through here, so each of them
        // raises this MainActivity flag.
        MainActivity.S_CLEAR_FRAGMENT = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Configured before setContentView inflates the pickers from the layout.
        NumberPicker.set_selector_wheel_item_count(5);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tinestamp_ru);
        StatusBarUtils.setWindowStatusBarColor(this,Color.argb(0xff,74,51,129));
        mTVShowError = (TextView)findViewById(R.id.tv_show_error);
        mTVShow = (TextView)findViewById(R.id.tv_show);
        mRLSelectTime = (RelativeLayout) findViewById(R.id.rl_selecttime);
        mRLSelectTime.setOnClickListener(this);
        // A missing extra reads as 0 and is replaced with the window default below.
        mStartTime = getIntent().getLongExtra("start_time",0L);
        mEndTime = getIntent().getLongExtra("end_time",0L);

        // The fallback date is the current time in seconds, not milliseconds, matching every other
        // stored time here.
        long mDateTime = new Date().getTime()/1000;
        mDate  =getIntent().getLongExtra("date",mDateTime);
        LogUtil.i(TAG,"begin startTime:"+mStartTime+",endTime:"+mEndTime+",mDate:"+mDate);
        // Example: with mDate 1,000,000 and no extras, start becomes 1,000,000 − 28,800 = 971,200
        // and end becomes 1,000,000 + 57,600 = 1,057,600.
        if(mStartTime == 0L) {
            mStartTime = mDate-8*60*60L;
        }
        if(mEndTime == 0L) {
            mEndTime = mDate+16*60*60L;
        }

        // These bounds are derived from mDate only, even when the intent supplied its own start
        // and end.
        mStartTimeCache = mDate-8*60*60L;
        mEndTimeCache = mDate+16*60*60L;

        LogUtil.i(TAG,"end startTime:"+mStartTime+",endTime:"+mEndTime+",mDate:"+mDate);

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

        // The labels show the incoming times before any edit, and then the pickers are primed for
        // bedtime. initDate must run first because the hour initializers read mCurrentHour.
        showTimeToView(mStartTime, mEndTime);

        initDate(this.mStartTime);
        initNumberPicker(1);
    }

    /**
     * Runs when any picker's scroll state returns to 0. It rebuilds only the field being edited
     * from the picker state, with no range checks, redraws both labels and clears old error text.
     * The checks happen later, in updateTimeToView2 or clickSave.
     */
    private void updateTimeToView(){
        if(mCurrentSelectType == 1) {//start time
            mStartTime = BondDateUtil.getTimeByParas(mStartTimeCache,mSelectDay,mCurrentHour,mCurrentMinute);
        } else if(mCurrentSelectType == 2) {
            // The end time is also built on mStartTimeCache, so for both fields the day and hour
            // are counted from the window's start day.
            mEndTime = BondDateUtil.getTimeByParas(mStartTimeCache,mSelectDay,mCurrentHour,mCurrentMinute);
        }
        LogUtil.i(TAG,"mStartTime:"+mStartTime+",mEndTime:"+mEndTime+",mSelectDay:"+mSelectDay+",mCurrentHour:"+mCurrentHour+",mCurrentMinute:"+mCurrentMinute);
        showTimeToView(mStartTime,mEndTime);
        mTVShowError.setText("");
        mTVShow.setText("");
    }

    /**
     * Runs when the overlay is tapped away. It recomputes the edited field and shows a message for
     * the first rule it breaks: start before the window, end after the window, end later than now,
     * or end before start. Unlike clickSave, it leaves the rejected value in mStartTime or
     * mEndTime.
     */
    private void updateTimeToView2(){
        if(mCurrentSelectType == 1) {//start time
            mStartTime = BondDateUtil.getTimeByParas(mStartTimeCache,mSelectDay,mCurrentHour,mCurrentMinute);
            LogUtil.i(TAG,"mStartTime:"+mStartTime+",mEndTime:"+mEndTime+",mStartTimeCache:"+mStartTimeCache+",mEndTimeCache:"+mEndTimeCache+",mSelectDay:"+mSelectDay+",mCurrentHour:"+mCurrentHour+",mCurrentMinute:"+mCurrentMinute);
            if(mStartTime < mStartTimeCache) {
                mTVShowError.setText(R.string.str_more_four);
                mTVShow.setText(R.string.str_more_four);
                return;
            }
        } else if(mCurrentSelectType == 2) {
            mEndTime = BondDateUtil.getTimeByParas(mStartTimeCache,mSelectDay,mCurrentHour,mCurrentMinute);
            // Current time in seconds; a wake time that is still in the future is refused.
            long curtime = new Date().getTime()/1000;
            LogUtil.i(TAG,"mStartTime:"+mStartTime+",mEndTime:"+mEndTime+",mStartTimeCache:"+mStartTimeCache+",mEndTimeCache:"+mEndTimeCache+",mSelectDay:"+mSelectDay+",mCurrentHour:"+mCurrentHour+",mCurrentMinute:"+mCurrentMinute);
            if(mEndTime > mEndTimeCache) {
                mTVShowError.setText(R.string.str_less_four);
                mTVShow.setText(R.string.str_less_four);
                return;
            } else if(mEndTime > curtime) {
                mTVShowError.setText(R.string.str_less_now);
                mTVShow.setText(R.string.str_less_now);
                return;
            }
        }

        if(mCurrentHour == 24){
            if(mCurrentMinute > 0) {
                mCurrentMinute = 0;
            }
        }

        LogUtil.i(TAG,"mStartTime:"+mStartTime+",mEndTime:"+mEndTime+",mSelectDay:"+mSelectDay+",mCurrentHour:"+mCurrentHour+",mCurrentMinute:"+mCurrentMinute);
        // Reached only when the edited field passed its own bound check. The cross check compares
        // it with the stored value of the other field.
        if(mEndTime < mStartTime) {
            mTVShowError.setText(R.string.str_start_less_end);
            mTVShow.setText(R.string.str_start_less_end);
        }
    }

    /**
     * 初始化 年月日时分的值
     */
    private void initDate(long time) {
        // The argument is converted from seconds to milliseconds for TimeUtil. The hour and minute
        // read here are what the hour and minute pickers start from, so this must run before
        // initNumberPicker.
        long startTime = time*1000;
        mCurrentYear = TimeUtil.getYear(startTime);
        mCurrentMonth = TimeUtil.getMonth(startTime);
        mCurrentDay = TimeUtil.getDay(startTime);
        mCurrentHour = TimeUtil.getHour(startTime);
        mCurrentMinute = TimeUtil.getMinute(startTime);

        LogUtil.i(TAG,"mCurrentYear: " + mCurrentYear + "\n" +
                "mCurrentMonth: " + mCurrentMonth + "\n" +
                "mCurrentDay: " + mCurrentDay + "\n" +
                "mCurrentHour: " + mCurrentHour + "\n" +
                "mCurrentMinute: " + mCurrentMinute);
   }


    /**
     * Rebuilds the day and minute pickers and chooses which hour-picker variant to install, based
     * on where the edited time falls relative to mDate.
     */
    private void initNumberPicker(int type) {
        mNumberPickerDay.setMinValue(1);
        mNumberPickerDay.setMaxValue(2);
        long curTime = this.mDate*1000;
        // Position 1 shows the day before mDate and position 2 shows mDate's day; both labels are
        // built from mDate in milliseconds.
        String[] dayRecord = {TimeUtil.getSpecifiedDayBefore(curTime), TimeUtil.getCurrentTime(curTime)};
        mNumberPickerDay.setDisplayedValues(dayRecord);
        mNumberPickerDay.setOnLongPressUpdateInterval(200);
        mNumberPickerDay.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                LogUtil.i(TAG, "onScrollStateChange:value" + view.getValue() + ",state:" + scrollState);
                if (scrollState == 0) {
                    updateTimeToView();
                }
            }
        });
        mNumberPickerDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                // Switching day swaps the hour picker to the other list, which also remaps
                // mCurrentHour into that list's range.
                mSelectDay = newVal;
                if (mSelectDay == 1) {
                    initNumberPickerHourYes();
                } else if (mSelectDay == 2) {
                    initNumberPickerHourToday();
                }
                LogUtil.i(TAG,"mStartTime:"+mStartTime+",mEndTime:"+mEndTime+",mStartTimeCache:"+mStartTimeCache+",mEndTimeCache:"+mEndTimeCache+",mSelectDay:"+mSelectDay+",mCurrentHour:"+mCurrentHour+",mCurrentMinute:"+mCurrentMinute);
            }
        });

        // type 1 puts a start at or after mDate on day 2 and anything earlier on day 1. type 2
        // puts an end before mDate on day 1 and the rest on day 2. Example: a start of mDate −
        // 3,600 falls on day 1, which uses the 16–23 hour list.
        if (type == 1) {
            if (mStartTime >= this.mDate) {
                mSelectDay = 2;
                mNumberPickerDay.setValue(2);
                initNumberPickerHourToday();
            } else {
                mSelectDay = 1;
                mNumberPickerDay.setValue(1);
                initNumberPickerHourYes();
            }
        } else if (type == 2){
            if (mEndTime < this.mDate) {
                mSelectDay = 1;
                mNumberPickerDay.setValue(1);
                initNumberPickerHourYes();
            } else {
                mSelectDay = 2;
                mNumberPickerDay.setValue(2);
                initNumberPickerHourToday();
            }
        }

        // Positions 1–60 display 00–59, and the stored minute is the position minus one. For
        // example, position 11 shows "10" and sets mCurrentMinute to 10.
        mNumberPickerMinute.setMinValue(1);
        mNumberPickerMinute.setMaxValue(60);
        String[] minuteRecord = new String[60];
        for (int i = 1; i <= 60; i++) {
            if (i < 11) {
                minuteRecord[i - 1] = "0" + (i - 1);
            } else {
                minuteRecord[i - 1] = (i - 1) + "";
            }
        }
        mNumberPickerMinute.setDisplayedValues(minuteRecord);
        mNumberPickerMinute.setOnLongPressUpdateInterval(200);
        mNumberPickerMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                mCurrentMinute = newVal - 1;
                // On mDate's day the hour list stops at 16, so at hour 16 the minute is pinned to
                // 00.
                if (mSelectDay == 2 && mCurrentHour == 16) {
                    mCurrentMinute = 0;
                    mNumberPickerMinute.setValue(1);
                }
                LogUtil.i(TAG,"mStartTime:"+mStartTime+",mEndTime:"+mEndTime+",mStartTimeCache:"+mStartTimeCache+",mEndTimeCache:"+mEndTimeCache+",mSelectDay:"+mSelectDay+",mCurrentHour:"+mCurrentHour+",mCurrentMinute:"+mCurrentMinute);
            }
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
        // Runs after the hour initializer, which never changes mCurrentMinute. Example: minute 45
        // selects position 46, which is labelled "45".
        mNumberPickerMinute.setValue(mCurrentMinute + 1);
    }

    /**
     * 12-hour variant. Position p shows a 12-hour label and sets mCurrentHour to p − 1, so
     * position 1 ("12") means hour 0 and position 6 ("05") means hour 5.
     */
    private void initNumberPickerHourTodayAm() {
        String[] hourRecord = {
                "12",
                "01",
                "02",
                "03",
                "04",
                "05",
                "06",
                "07",
                "08",
                "09",
                "10",
                "11"
        };
        mNumberPickerHour.setDisplayedValues(hourRecord);
        mNumberPickerHour.setMinValue(1);
        mNumberPickerHour.setMaxValue(12);
        mNumberPickerHour.setOnLongPressUpdateInterval(200);
        mNumberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                mCurrentHour = newVal - 1;
                LogUtil.i(TAG,"mStartTime:"+mStartTime+",mEndTime:"+mEndTime+",mStartTimeCache:"+mStartTimeCache+",mEndTimeCache:"+mEndTimeCache+",mSelectDay:"+mSelectDay+",mCurrentHour:"+mCurrentHour+",mCurrentMinute:"+mCurrentMinute);
            }
        });
        int mShowHour = mCurrentHour + 1;
        if (mCurrentHour > 12) {
            mShowHour = mCurrentHour - 12;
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
     * 24-hour variant for mDate's day: positions 1–17 display 00–16, and the listener sets
     * mCurrentHour to the position minus one.
     */
    private void initNumberPickerHourToday() {
        String[] hourRecord = {
                "00",
                "01",
                "02",
                "03",
                "04",
                "05",
                "06",
                "07",
                "08",
                "09",
                "10",
                "11",
                "12",
                "13",
                "14",
                "15",
                "16"
        };
        mNumberPickerHour.setDisplayedValues(hourRecord);
        mNumberPickerHour.setOnLongPressUpdateInterval(200);
        mNumberPickerHour.setMinValue(1);
        mNumberPickerHour.setMaxValue(17);
        mNumberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                mCurrentHour = newVal - 1;
                LogUtil.i(TAG,"mStartTime:"+mStartTime+",mEndTime:"+mEndTime+",mStartTimeCache:"+mStartTimeCache+",mEndTimeCache:"+mEndTimeCache+",mSelectDay:"+mSelectDay+",mCurrentHour:"+mCurrentHour+",mCurrentMinute:"+mCurrentMinute);
            }
        });
        // Example: hour 7 opens on position 8, labelled "07". Hour 20 gives 21, which is outside
        // 1–17, so the reset below applies.
        int mShowHour = mCurrentHour + 1;

        // Only positions 1–17 are kept. Anything else opens on position 1 with mCurrentHour set to
        // 0 until the picker is moved.
        if (mShowHour < 1 || mShowHour > 17) {
            mShowHour = 1;
            mCurrentHour = 0;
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
     * Variant for the day before mDate: positions 1–8 display 16–23, and the listener sets
     * mCurrentHour to the position plus 15.
     */
    private void initNumberPickerHourYes() {
        mNumberPickerHour.setMinValue(1);
        mNumberPickerHour.setMaxValue(8);
        String[] hourRecord = {
                "16",
                "17",
                "18",
                "19",
                "20",
                "21",
                "22",
                "23"
        };
        mNumberPickerHour.setDisplayedValues(hourRecord);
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
        mNumberPickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "oldVal= " + oldVal + ",newVal" + newVal);
                mCurrentHour = newVal + 15;
                LogUtil.i(TAG,"mStartTime:"+mStartTime+",mEndTime:"+mEndTime+",mStartTimeCache:"+mStartTimeCache+",mEndTimeCache:"+mEndTimeCache+",mSelectDay:"+mSelectDay+",mCurrentHour:"+mCurrentHour+",mCurrentMinute:"+mCurrentMinute);
            }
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

        // Maps mCurrentHour to a position. For hours above 12 the position is the hour minus 15,
        // so hour 22 opens on position 7, labelled "22". For hours of 12 or less the hour is
        // rewritten to position + 15 so it matches the listener; for example, hour 3 gives
        // position 4 and hour 19.
        int mShowHour = mCurrentHour + 1;
        if (mCurrentHour > 12) {
            mShowHour = mCurrentHour - 12 - 3;
        } else {
            mCurrentHour = mShowHour + 3 + 12;
        }

        // An incoming hour from 8 to 15 lands outside positions 1–8 and falls back to position 1,
        // which is hour 16.
        if (mShowHour < 1 || mShowHour > 8) {
            mShowHour = 1;
            mCurrentHour = 16;
        }

        mNumberPickerHour.setValue(mShowHour);
    }

    @SuppressWarnings("ResourceType")
    private void showTimeToView(long start, long end) {
        // Both arguments are in seconds and are scaled to milliseconds for the formatters, which
        // then fill both the day labels and the hour labels.
        start*=1000;
        end*=1000;
        String bedtimeHour = TimeUtil.getTimeLineForAm(start);
        String wakeHour = TimeUtil.getTimeLineForAm(end);
        String bedtimeDay = BondDateUtil.getDate(start);
        String wakeDay = BondDateUtil.getDate(end);
        mTVBedtimeHour.setText(bedtimeHour);
        mTVWakeHour.setText(wakeHour);
        mTVBedtimeDay.setText(bedtimeDay);
        mTVWakeDay.setText(wakeDay);
   }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_save:
               clickSave();
                break;
            // Opening bedtime first raises any start that is earlier than the window to its lower
            // edge. It then loads the pickers, highlights the bedtime labels and shows the
            // overlay. The mSelectDay value set here is replaced inside initNumberPicker.
            case R.id.rl_bedtime:
                mCurrentSelectType = 1;
                mSelectDay = 1;
                if(mStartTime < mStartTimeCache) {
                    mStartTime = mStartTimeCache;
                    LogUtil.i(TAG,"");
                }
                initDate(this.mStartTime);
                initNumberPicker(mCurrentSelectType);
                enableClickView(mCurrentSelectType);
                mRLSelectTime.setVisibility(View.VISIBLE);
                break;
            // Mirror case for wake time: an end later than the window is first pulled down to the
            // window's upper edge.
            case R.id.rl_wake:
                mSelectDay = 2;
                mCurrentSelectType = 2;
                if(mEndTime > mEndTimeCache) {
                    mEndTime = mEndTimeCache;
                }
                initDate(this.mEndTime);
                initNumberPicker(mCurrentSelectType);
                enableClickView(mCurrentSelectType);
                mRLSelectTime.setVisibility(View.VISIBLE);
                break;
            // A tap on the visible overlay closes it and runs validation; a tap while the overlay
            // is hidden does nothing.
            case R.id.rl_selecttime:
                if (mRLSelectTime.getVisibility() == View.VISIBLE) {
                    mRLSelectTime.setVisibility(View.INVISIBLE);
                    updateTimeToView2();
                }
                break;
            // rl_bottom is registered as a click target but has no case, so its clicks end up
            // here.
            default:
                break;
        }
    }

    @SuppressWarnings("ResourceType")
    private void enableClickView(int type){
        // 1 highlights the bedtime labels, 2 highlights the wake labels, and 3 turns both back to
        // black after a save. Any other value changes nothing.
        if(type == 1){
            mTVBedtimeHour.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
            mTVBedtimeDay.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
            mTVWakeHour.setTextColor(getResources().getColor(R.color.black));
            mTVWakeDay.setTextColor(getResources().getColor(R.color.black));
        }else if(type == 2){
            mTVBedtimeHour.setTextColor(getResources().getColor(R.color.black));
            mTVBedtimeDay.setTextColor(getResources().getColor(R.color.black));
            mTVWakeHour.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
            mTVWakeDay.setTextColor(getResources().getColor(R.color.edit_sleep_text_color));
        }else if(type == 3){
            mTVBedtimeHour.setTextColor(getResources().getColor(R.color.black));
            mTVBedtimeDay.setTextColor(getResources().getColor(R.color.black));
            mTVWakeHour.setTextColor(getResources().getColor(R.color.black));
            mTVWakeDay.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Recomputes the edited field, checks it against its own bound, and then requires the end to
     * be at or after the start before writing. Every rejection restores the edited field to its
     * window edge, shows a message, and leaves the overlay as it is.
     */
    private void clickSave(){
        if(mCurrentSelectType == 1){
            mStartTime = BondDateUtil.getTimeByParas(mStartTimeCache,mSelectDay,mCurrentHour,mCurrentMinute);
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            if(mStartTime < mStartTimeCache){
                mStartTime = mStartTimeCache;
                mTVShowError.setText(R.string.str_more_four);
                mTVShow.setText(R.string.str_more_four);
                return;
            }
        }else if(mCurrentSelectType == 2) {
            mEndTime = BondDateUtil.getTimeByParas(mStartTimeCache,mSelectDay,mCurrentHour,mCurrentMinute);
            long curtime = new Date().getTime()/1000;
            LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime + ",mStartTimeCache:" + mStartTimeCache + ",mEndTimeCache:" + mEndTimeCache + ",mSelectDay:" + mSelectDay + ",mCurrentHour:" + mCurrentHour + ",mCurrentMinute:" + mCurrentMinute);
            if (mEndTime > mEndTimeCache) {
                mEndTime = mEndTimeCache;
                mTVShowError.setText(R.string.str_less_four);
                mTVShow.setText(R.string.str_less_four);
                return;
            }
            if (mEndTime > curtime) {
                // A future wake time is reset to the window's upper edge, not to the current time.
                mEndTime = mEndTimeCache;
                mTVShowError.setText(R.string.str_less_now);
                mTVShow.setText(R.string.str_less_now);
                return;
            }
        }
       if(mCurrentHour == 24){
           if(mCurrentMinute > 0) {
               mCurrentMinute = 0;
           }
       }
        LogUtil.i(TAG, "mStartTime:" + mStartTime + ",mEndTime:" + mEndTime+",mSelectDay:"+mSelectDay+",mCurrentHour:"+mCurrentHour+",mCurrentMinute:"+mCurrentMinute);

        // Equal start and end are accepted. Example: start 971,200 with end 1,000,000 is saved,
        // while end 960,000 with that same start is refused.
        if(mEndTime >= mStartTime) {
            LogUtil.i(TAG, "mEndTime:" + mEndTime);
            showTimeToView(mStartTime, mEndTime);
            String devId = CloudURL.DEVICE_ID();
            String userId = CloudURL.USER_ID();

            // The local write happens whether or not a network is available; the cloud steps below
            // run only when the device is online.
            SportDataDisposeInterface.editSleepData(this,mStartTime,mEndTime,devId,userId,this.mDate);

            mTVShowError.setText("");
            mTVShow.setText("");

            if(NetworkUtil.checkNetworkConnection(this)) {
                //delete the last sync data
                if(SportDataDisposeInterface.sleepTimestampOnlyOne(SelectTimestampRUActivity.this,devId,userId,this.mDate)) {
                    SleepInfo sleepInfo = new SleepInfo();
                    sleepInfo.setStart_time(mStartTimeCache);
                    sleepInfo.setDevice_id(devId);
                    sleepInfo.setEnd_time(mEndTimeCache);
                    sleepInfo.setDelete_type(1);
                    LogUtil.i(TAG,"deleteSleepInfo:start time = "+mStartTimeCache+",end time = "+mEndTimeCache);
                    SleepInfoModel.getInstance().deleteSleepInfo(sleepInfo, new DefaultSubscriber<>());
                }

                // The upload carries the adjusted bounds and mDate. Neither cloud call's result is
                // inspected before the screen closes.
                SleepEntity sleepEntity = new SleepEntity();
                sleepEntity.setStart_time_adjust(mStartTime);
                sleepEntity.setEnd_time_adjust(mEndTime);
                sleepEntity.setDate(mDate);
                SleepInfoModel.getInstance().updateSleepAdjustInfo(sleepEntity,devId, new DefaultSubscriber<>());
            }

            enableClickView(3);
            mRLSelectTime.setVisibility(View.INVISIBLE);
            onBackPressed();
        }else{
            // Only the field being edited goes back to its window edge; the other field keeps its
            // current value.
            if(mCurrentSelectType == 1){
                mStartTime = mStartTimeCache;
            }else{
                mEndTime = mEndTimeCache;
            }
            mTVShowError.setText(R.string.str_start_less_end);
            mTVShow.setText(R.string.str_start_less_end);
        }
    }

    /**
     * Asks before leaving: the positive button dismisses the dialog and goes back, while the
     * negative button only dismisses it.
     */
    private void showCancelDialog() {
        CustomDialog updateDialog;
        updateDialog = new CustomDialog.Builder(SelectTimestampRUActivity.this)
                .setTitle(getResources().getString(R.string.login_state_logout))
                .setMessage(getResources().getString(R.string.str_discard_changes))
                .setPositiveButton((int) R.string.str_discard, (dialog, whichButton) -> {
                        dialog.dismiss();
                        onBackPressed();
                }).setNegativeButton((int)R.string.smartband_setting_wallpaper_cancel,(dialog, whichButton) -> {
                            dialog.dismiss();
                }).createIsBind();
         updateDialog.show();
    }


}
