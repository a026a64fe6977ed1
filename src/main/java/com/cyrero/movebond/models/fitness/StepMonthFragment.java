/*
 * Shows a month of step data as weekly bars and reports daily averages to the parent
 * StepsFragment. Becoming visible restarts loader 2, which reads daily summary rows spanning the
 * month's week buckets. onLoadFinished adds each row into the weeks it matches and averages over
 * the number of rows returned. Sliding shifts the shared time by whole months and reloads. Tapping
 * a bar passes its time, converted to milliseconds, to the parent's getMoreData.
 */
package com.cyrero.movebond.models.fitness;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.models.fitness.db.SportBean;
import com.cyrero.movebond.models.fitness.util.BaseLoader;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.fitness.widget.IOnClickListener;
import com.cyrero.movebond.models.fitness.widget.IOnSlideListener;
import com.cyrero.movebond.models.fitness.widget.StepMonthBarchart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class StepMonthFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {
    private View mView;
    private StepMonthBarchart mStepMonthBarChart;
    private TextView tvGreeting;
    private LoaderManager mLoadManager;
    /**
     * Parallel arrays of week bucket bounds in seconds, set in onCreateLoader and read in
     * onLoadFinished for the bars and the greeting.
     */
    private long[] mStartTime;
    private long[] mEndTime;
    private StepsFragment mParentFragment;
    private static final String TAG = "StepMonthFragment";

    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_step_month, null);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();

        tvGreeting = (TextView) mView.findViewById(R.id.step_month_greeting_tv);

        mStepMonthBarChart = (StepMonthBarchart) mView.findViewById(R.id.step_month_sbc);

        mParentFragment = (StepsFragment) getParentFragment();
    }

    @Override
    public void initListener() {
        super.initListener();
        mStepMonthBarChart.setIOnClickListener(new IOnClickListener() {
            @Override
            public void gotoFragment(long time) {
                // The chart reports seconds; the parent receives milliseconds.
                mParentFragment.getMoreData(time * 1000L, 1, 2);
            }
        });

        mStepMonthBarChart.setOnSlideListener(new IOnSlideListener() {

            @Override
            public void refreshData(int i) {
                // i is a month offset, and shifts past the current moment are ignored.
                // mLoadManager is only assigned in onHiddenChanged, so this needs the fragment to
                // have been shown once.
                long time = getTime();
                long mills = BondDateUtil.addTimestampsByMonth(time, i);
                if (mills <= System.currentTimeMillis()) {
                    setTime(mills);
                    mLoadManager.restartLoader(2, null, StepMonthFragment.this);
                }
            }
        });

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        long time = getTime();
        LogUtil.i(TAG, BondDateUtil.getDate(time));
        mStartTime = BondDateUtil.getAllWeekStartInMonth(time);
        mEndTime = BondDateUtil.getAllWeekEndInMonth(time);

        String user_id = CloudURL.USER_ID();
        String device_id = CloudURL.DEVICE_ID();
        CursorLoader cursorLoader = null;
        // With no device id no loader is returned, so nothing is queried.
        if (device_id == null) {
            LogUtil.i(TAG, "device_id can't be empty");
            return null;
        }
        LogUtil.i(TAG, "user_id : " + user_id + " device_id : " + device_id);

        cursorLoader = new CursorLoader(
                mContext,
                DBEntityContract.CONTENT_URI_SPORTS_SUMMARY,
                BaseLoader.STEP_SUMMARY_PROJECTIONS,
                "date>=? and date<=? and user_id=? and device_id=?",
                new String[]{String.valueOf(mStartTime[0] - 86400L), String.valueOf(mEndTime[mEndTime.length - 1] + 86400L), user_id, device_id},
                "date ASC");

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<SportBean> dates = new ArrayList<>();
        for (int i = 0; i < mStartTime.length; i++) {
            SportBean sportBean = new SportBean();
            sportBean.setStartTimestamp(mStartTime[i]);
            LogUtil.i(TAG, "mEndTime[i] =" + mEndTime[i]);
            sportBean.setEndTimeStamp(mEndTime[i]);
            // Position is the week's index within the month.
            sportBean.setPosition(i);
            dates.add(sportBean);
        }
        int realTime_steps = 0;
        float realTime_distance = 0.0f;
        float realTime_calories = 0.0f;
        int getGoalCount = 0;
        //get timezone
        final float timeZone = TimeUtil.getCurrentTimeZone();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long timeStamp = cursor.getLong(cursor.getColumnIndex("date"));
                int step = cursor.getInt(cursor.getColumnIndex("totalSteps"));
                float calories = cursor.getFloat(cursor.getColumnIndex("totalCalories"));
                float distance = cursor.getFloat(cursor.getColumnIndex("totalDistance"));
                // A row counts as a goal day only when isGetGoal is exactly 1.
                int goal = cursor.getInt(cursor.getColumnIndex("isGetGoal"));
                boolean isGetGoal;
                if (goal == 1) {
                    isGetGoal = true;
                } else {
                    isGetGoal = false;
                }
                if (isGetGoal) {
                    getGoalCount++;
                }
                realTime_calories += calories;
                realTime_steps += step;
                realTime_distance += distance;

                for (int i = 0; i < dates.size(); i++) {
                    SportBean btw = dates.get(i);
                    // Week bounds are shifted by the zone offset and widened by 12 hours on each
                    // side. With timeZone 8.0 and a week starting at S, rows dated from S + 28800
                    // - 43200 = S - 14400 onward count toward it.
                    long startTime = (long) (btw.getStartTimestamp() + 3600.0F * timeZone);
                    long endTime = (long) (btw.getEndTimeStamp() + 3600.0F * timeZone);
                    if (timeStamp >= startTime - 43200L && timeStamp <= endTime + 43200L) {
                        int steps = btw.getSteps();
                        steps += step;
                        btw.setSteps(steps);
                        // The bar's date is the zone-shifted week start, set only when at least
                        // one row matches that week.
                        btw.setDate(startTime);
                    }
                }
            }
            while (cursor.moveToNext());
        }
        mStepMonthBarChart.setStepBarChart(dates);

        // The averages divide by the number of day rows, not by the days in the month, using
        // integer division for steps and percent. Five rows with two goals met give 2 * 100 / 5 =
        // 40 percent, and zero rows give all zeros.
        if (cursor != null) {
            int count = cursor.getCount();
            if (count == 0) {
                mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg), 0, 0, 0, 0);
            } else {
                mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg), (realTime_steps / count),
                        (getGoalCount * 100 / count), (realTime_distance / count / 1000f), (realTime_calories / count));
            }
        }

        // The label spans from the first week's start to the last week's end.
        tvGreeting.setText(BondDateUtil.formatDate(mStartTime[0], (mEndTime[mEndTime.length - 1])));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Drops the loader when hidden and reloads the month data when shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mLoadManager != null) mLoadManager.destroyLoader(2);
        } else {
            // The LoaderManager is fetched again on each show. This is the only assignment of
            // mLoadManager, which the slide listener relies on.
            mLoadManager = getLoaderManager();
            mLoadManager.restartLoader(2, null, StepMonthFragment.this);
        }
    }

}
