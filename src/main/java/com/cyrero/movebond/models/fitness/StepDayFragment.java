/*
 * Shows one day's steps as hourly bars and hands the day's step, distance and calorie totals to
 * the parent StepsFragment. Becoming visible restarts loader 0, whose CursorLoader reads hourly
 * detail rows for the selected day. onLoadFinished buckets those rows by hour, then tops up one
 * hour from the day's summary row, whose totals replace the summed ones. Sliding the chart shifts
 * the shared time by whole days and reloads, ignoring any shift that would pass the current
 * moment. The hour bounds and the isCurrent flag computed in onCreateLoader are read later in
 * onLoadFinished, so each load needs both calls in that order.
 */
package com.cyrero.movebond.models.fitness;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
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
import com.cyrero.movebond.models.fitness.widget.IOnSlideListener;
import com.cyrero.movebond.models.fitness.widget.StepDayBarchart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.view.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StepDayFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {

    private StepDayBarchart mStepDayBarchart;
    private TextView tvGreeting;
    private LoaderManager mLoadManager;
    private View mView;
    /**
     * Ids cached in onCreateLoader so that onLoadFinished queries the summary for the same device
     * and user as the detail rows.
     */
    private String mDevice_id;
    private String mUser_id;
    public static final String TAG = "StepDayFragment";
    private CustomProgressDialog dialog;
    private StepsFragment mParentFragment;
    /**
     * Parallel arrays of hour bucket bounds in seconds (onLoadFinished multiplies them by 1000 for
     * BondDateUtil), refilled on each load in onCreateLoader.
     */
    private long[] mStartTime, mEndTime;
    /**
     * True when the loaded day is today; it picks between the "today" label and a formatted date.
     */
    private boolean isCurrent;

    @Override
    public View initView() {
        LogUtil.i(TAG, "initView()");
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_step_day, null);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        LogUtil.i(TAG, "StepDayFragment : initData()");
        // The parent must be a StepsFragment; onLoadFinished reports the day's statistics to it.
        mParentFragment = (StepsFragment) getParentFragment();
        tvGreeting = (TextView) mView.findViewById(R.id.step_day_greeting_tv);
        mStepDayBarchart = (StepDayBarchart) mView.findViewById(R.id.step_day_sbc);
        dialog = CustomProgressDialog.createDialog(mContext);
    }

    @Override
    public void initListener() {
        super.initListener();
        LogUtil.i(TAG, "StepDayFragment : initListener()");
        mStepDayBarchart.setIOnSlideListener(new IOnSlideListener() {

            @Override
            public void refreshData(int i) {
                LogUtil.i(TAG, "refreshData" + i);
                long time = getTime();
                long mills = BondDateUtil.addTimestampsByDay(time, i);
                if (mills <= System.currentTimeMillis()) {
                    setTime(mills);
                    mLoadManager.restartLoader(0, null, StepDayFragment.this);
                }
            }
        });
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        LogUtil.i(TAG, "onCreateLoader");
        // The dialog stays up until onLoadFinished dismisses it, or until the missing-device
        // branch below does.
        if (dialog != null) dialog.show();
        long time = getTime();

        //if isCurrent is true it's current day

        isCurrent = BondDateUtil.isCurrentDay(time);

        mStartTime = BondDateUtil.getAllHourStartInDay(time);
        mEndTime = BondDateUtil.getAllHourEndInDay(time);


        mUser_id = CloudURL.USER_ID();
        mDevice_id = CloudURL.DEVICE_ID();
        CursorLoader cursorLoader = null;
        // With no device id the dialog is closed here and no loader is returned, so nothing is
        // queried.
        if (mDevice_id == null) {
            LogUtil.i(TAG, "device_id can't be empty");
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            return null;
        }
        LogUtil.i(TAG, "user_id : " + mUser_id + " device_id : " + mDevice_id);

        final String sortOrder = "dateHour ASC";
        //get timezone
        final float timeZone = TimeUtil.getCurrentTimeZone();
        // Day start is converted from milliseconds to seconds and shifted by the zone offset in
        // hours; with timeZone 8.0 that adds 28800 s. The query then takes 43200 s on each side of
        // that point, a 24-hour window on the date column.
        long dayStart = (long) (BondDateUtil.getDayStartTimestamp(time) / 1000L + 3600.0F * timeZone);
        long dayStartTime = dayStart - 43200L;//minus 12 hours
        long dayEndTime = dayStart + 43200L;//plus 12 hours


        cursorLoader = new CursorLoader(
                mContext,
                DBEntityContract.CONTENT_URI_SPORTS_DETAIL,
                BaseLoader.STEP_DETAIL_PROJECTIONS,
                "date>=?and date<=?and device_id=? and user_id=?",
                new String[]{String.valueOf(dayStartTime), String.valueOf(dayEndTime), mDevice_id, mUser_id},
                sortOrder);

        return cursorLoader;
    }

    /**
     * @param loader the loader that finished.
     * @param cursor the cursor generated by the query loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // One SportBean per hour bucket, positioned by its hour of day, so hours with no rows
        // still get a zero bar.
        List<SportBean> dates = new ArrayList<>();
        for (int i = 0; i < mStartTime.length; i++) {
            SportBean sportBean = new SportBean();
            sportBean.setStartTimestamp(mStartTime[i]);
            sportBean.setEndTimeStamp(mEndTime[i]);
            int position = BondDateUtil.getHourInDay(mStartTime[i] * 1000L);
            sportBean.setPosition(position);
            dates.add(sportBean);
        }
        int totalSteps = 0;
        float totalCalories = 0.0f;
        float totalDistance = 0.0f;
        if (cursor != null && cursor.moveToFirst()) {
            LogUtil.i(TAG, "cursor.size()" + cursor.getCount());
            do {
                long timeStamp = cursor.getLong(cursor.getColumnIndex("dateHour"));
                int step = cursor.getInt(cursor.getColumnIndex("steps"));
                float calories = cursor.getFloat(cursor.getColumnIndex("calories"));
                float distance = cursor.getFloat(cursor.getColumnIndex("distance"));

                totalCalories += calories;
                totalSteps += step;
                totalDistance += distance;

                // A row adds its steps to every bucket whose inclusive start-end range contains
                // its dateHour, while the day totals above count every row whether or not any
                // bucket matches.
                for (int i = 0; i < dates.size(); i++) {
                    SportBean btw = dates.get(i);
                    if (timeStamp >= btw.getStartTimestamp() && timeStamp <= btw.getEndTimeStamp()) {
                        int steps = btw.getSteps();
                        steps += step;
                        btw.setSteps(steps);
                    }
                }
            }
            while (cursor.moveToNext());
        }


        if (isCurrent) {
            // Russian shows the bare label; other languages wrap it in arrows.
            if (Locale.getDefault().getLanguage().equals("ru")) {
                tvGreeting.setText(getResources().getString(R.string.today));
            } else {
                tvGreeting.setText("< " + getResources().getString(R.string.today) + " >");
            }
        } else {
            tvGreeting.setText(BondDateUtil.formatDate(getTime() / 1000L, getTime() / 1000L));
        }

        // The summary row carries the day's latest totals, and its timestamp picks the hour that
        // receives the difference from the detail sum.
        if (mDevice_id != null) {
            final float timeZone = TimeUtil.getCurrentTimeZone();
            long dayStart = (long) (BondDateUtil.getDayStartTimestamp(getTime()) / 1000L + 3600.0F * timeZone);
            long dayStartTime = dayStart - 43200L;//minus 12 hours
            long dayEndTime = dayStart + 43200L;//plus 12 hours
            Cursor query = mContext.getContentResolver().query(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, null,
                    "date>=?and date<=?and device_id=?and user_id=?",
                    new String[]{String.valueOf(dayStartTime), String.valueOf(dayEndTime), mDevice_id, mUser_id}, null);
            int realTime_step = 0;
            long realTime_timeStamp = 0L;
            float realTime_calories = 0.0f;
            float realTime_distance = 0.0f;
            LogUtil.i(TAG, "query =" + query.getCount());
            // Only the first matching summary row is read; with none, all four values stay zero.
            if (query.moveToFirst()) {
                realTime_step = query.getInt(query.getColumnIndex("totalSteps"));
                realTime_timeStamp = query.getInt(query.getColumnIndex("timestamp"));
                realTime_calories = query.getFloat(query.getColumnIndex("totalCalories"));
                realTime_distance = query.getFloat(query.getColumnIndex("totalDistance"));
            }

            query.close();

            // The summary holds the latest totals; add the part not yet in the hourly details to its hour
            for (int i = 0; i < dates.size(); i++) {
                SportBean btw = dates.get(i);
                if (realTime_timeStamp >= btw.getStartTimestamp() && realTime_timeStamp <= btw.getEndTimeStamp()) {
                    LogUtil.i(TAG, "hour" + BondDateUtil.getDate(btw.getStartTimestamp() * 1000L));
                    int steps = btw.getSteps();
                    // Example: the detail rows sum to 4000, the summary says 4500 and this hour
                    // already holds 300, so it becomes 4500 - 4000 + 300 = 800.
                    btw.setSteps(realTime_step - totalSteps + steps);
                }
            }

            // Summary totals overwrite the detail sums, so when no summary row exists the totals
            // passed on are zero.
            totalSteps = realTime_step;
            totalDistance = realTime_distance;
            totalCalories = realTime_calories;
        }

        // Float division, then truncation: 4500 steps against a 10000 goal gives 45. A zero goal
        // gives Infinity, which casts to Integer.MAX_VALUE.
        int percent = (int) ((totalSteps * 100) * 1f / PlanPreference.getInstance(mContext).getGoalSteps());
        mStepDayBarchart.setStepBarChart(dates);
        // The day view passes an empty label, and distance is divided by 1000 before it is handed
        // over.
        mParentFragment.initDataStatistics("", totalSteps, percent, totalDistance / 1000f, totalCalories);

        if (dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Called when a previously created loader is being reset, and thus
     * making its data unavailable.  The application should at this point
     * remove any references it has to the Loader's data.
     *
     * @param loader the loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "StepDayFragment : onResume() ");
        //Ask for the sport data to be synchronized from the device
        Intent intent = new Intent("START_SYNC_SPORT_DATA_FROM_MOVEBOND");
        mContext.sendBroadcast(intent);

        // The system 12/24-hour setting is passed to the chart; Settings.System.getString returns
        // null when the setting is unset.
        String timeFormat = Settings.System.getString(mContext.getContentResolver(),
                "time_12_24");

        mStepDayBarchart.setTimeFormat(timeFormat);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Loader 0 is dropped while hidden and restarted, not resumed, on showing, so each
            // reappearance reruns the query for the current time.
            if (mLoadManager != null) mLoadManager.destroyLoader(0);
        } else {
            if (isAdded()) {
                mLoadManager = getLoaderManager();
                mLoadManager.restartLoader(0, null, StepDayFragment.this);
            }
        }
    }

}
