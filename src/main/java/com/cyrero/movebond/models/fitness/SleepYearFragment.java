/*
 * Shows a year of sleep summaries as a bar chart, with one bar per bucket from
 * BondDateUtil.getAllMonthStartInYear and getAllMonthEndInYear, and reports daily averages to the
 * parent SleepFragment. Each time the fragment is shown, onHiddenChanged restarts loader 7, which
 * reruns onCreateLoader. That fills mStartTime and mEndTime from getTime() and queries the sleep
 * summary provider. onLoadFinished then sums rows into the buckets held in those arrays. Sliding
 * moves the stored time through addTimestampsByYear and restarts the loader, and tapping a bar
 * logs it and forwards it to the parent.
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
import com.cyrero.movebond.models.fitness.db.SleepBean;
import com.cyrero.movebond.models.fitness.util.BaseLoader;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.fitness.widget.IOnSlideListener;
import com.cyrero.movebond.models.fitness.widget.SleepYearBarChart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SleepYearFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "SleepYearFragment";
    /**
     * Bucket start stamps, index-aligned with mEndTime. Both are set in onCreateLoader and read in
     * onLoadFinished, so a loader must be created before results arrive.
     */
    private long[] mStartTime;
    private long[] mEndTime;
    private View mView;
    /**
     * Set only when the fragment is shown in onHiddenChanged, so the slide listener needs the
     * fragment to have been shown once.
     */
    private LoaderManager mLoadManager;
    private SleepFragment mParentFragment;
    private TextView tvGreeting;
    private SleepYearBarChart mBarchart;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sleep_year, null);

        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        tvGreeting = (TextView) mView.findViewById(R.id.sleepyear_greeting_tv);
        mBarchart = (SleepYearBarChart) mView.findViewById(R.id.sleepyear_barchart);
        mParentFragment = (SleepFragment) getParentFragment();
    }

    @Override
    public void initListener() {
        super.initListener();

        mBarchart.setIOnClickListener(date -> {
            LogUtil.i(TAG, BondDateUtil.getDate(date));
            // The tapped value is scaled by 1000 for the parent. The trailing numbers are passed
            // as they stand.
            mParentFragment.getMoreData(date * 1000, 2, 3);
        });

        mBarchart.setOnSlideListener(new IOnSlideListener() {
            @Override
            public void refreshData(int date) {
                long now = getTime();
                long after = BondDateUtil.addTimestampsByYear(now, date);
                // A shift that would land after System.currentTimeMillis() is ignored, so the
                // stored time stays put.
                if (after > System.currentTimeMillis()) {
                    return;
                } else {
                    setTime(after);
                    // Restarting reruns onCreateLoader, so the bucket bounds follow the new stored
                    // time.
                    mLoadManager.restartLoader(7, null, SleepYearFragment.this);
                }
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        final long timeStamp = getTime();
        mStartTime = BondDateUtil.getAllMonthStartInYear(timeStamp);
        mEndTime = BondDateUtil.getAllMonthEndInYear(timeStamp);
        String user_id = CloudURL.USER_ID();
        LogUtil.i(TAG, "start" + mStartTime[0] + "end" + mEndTime[mEndTime.length - 1]);
        CursorLoader mCursorLoader = null;

        String device_id = SyncSettingsDataPreference
                .getInstance(mContext)
                .getDeviceBandMac();
        // Without a stored band MAC the method returns null, and no rows are queried.
        if (device_id == null) {
            LogUtil.i(TAG, "device_id can't be empty");
        } else {
            LogUtil.i(TAG, "user_id : " + user_id + " device_id : " + device_id);

            // The date window extends 86400 beyond the first bucket start and the last bucket end,
            // so edge rows can still meet the shifted, widened bucket windows below. Rows arrive
            // in ascending date order.
            mCursorLoader = new CursorLoader(mContext,
                    DBEntityContract.CONTENT_URI_SLEEP_SUMMARY,
                    BaseLoader.SLEEP_SUMMARY_PROJECTIONS,
                    "date>=? and date<=? and user_id=? and device_id=?",
                    new String[]{String.valueOf(mStartTime[0] - 86400L),
                            String.valueOf(mEndTime[mEndTime.length - 1] + 86400L),
                            user_id, device_id},
                    "date ASC");
        }
        return mCursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<SleepBean> sleepBeanList = new ArrayList<SleepBean>();

        // The loop runs over mEndTime but also indexes mStartTime, so both arrays must be the same
        // length. Each bean stores its index as its position, and its date begins as the bucket
        // start until a matching row replaces it.
        for (int i = 0; i < mEndTime.length; i++) {
            SleepBean sleepBean = new SleepBean();
            sleepBean.setDate(mStartTime[i]);
            sleepBean.setStart_time(mStartTime[i]);
            sleepBean.setEnd_time(mEndTime[i]);
            sleepBean.setPosition(i);
            sleepBeanList.add(sleepBean);
        }
        int tempSleepTotal = 0;
        int tempSleepDeep = 0;
        long tempStart = 0;
        long tempEnd = 0;
        long tmpDate = 0;
        float timezone = TimeUtil.getCurrentTimeZone();

        if (data != null && data.moveToFirst()) {
            do {
                long date = data.getLong(data.getColumnIndex("date"));
                int days_total_sleep = data.getInt(data.getColumnIndex("total_minutes"));
                int days_deep_sleep = data.getInt(data.getColumnIndex("deep_minutes"));
                long time_start = data.getLong(data.getColumnIndex("time_start"));
                long time_end = data.getLong(data.getColumnIndex("time_end"));
                for (int i = 0; i < sleepBeanList.size(); i++) {
                    SleepBean sleepBean = sleepBeanList.get(i);
                    int beanSleepTotal = sleepBean.getTotal_sleep_minutes();
                    int beanSleepDeep = sleepBean.getDeep_minutes();
                    // Month bounds shifted to local time, widened by half a day on each side
                    long time_start_sleep = (long) (sleepBean.getStart_time() + timezone * 60 * 60);
                    long time_end_sleep = (long) (sleepBean.getEnd_time() + timezone * 60 * 60);
                    // Example: with timezone 3 and a bucket from 1000000 to 3678399, the window is
                    // 967600 to 3721599 (shifted by 10800, widened by 43200). Both ends are
                    // inclusive, so when one bucket ends just before the next starts, a row in the
                    // overlap is added to both.
                    if (time_start_sleep - 43200L <= date && date <=
                            time_end_sleep + 43200L) {
                        // The values accumulate, so a bucket's minutes are the sum of all rows in
                        // its window.
                        sleepBean.setTotal_sleep_minutes(days_total_sleep + beanSleepTotal);
                        sleepBean.setDeep_minutes(days_deep_sleep + beanSleepDeep);
                        // The date is overwritten on each match, so it ends as the time_start of
                        // the last matching row in date order.
                        sleepBean.setDate(time_start);
                    }
                }
                // The totals include every returned row, including rows from the margins that
                // match no bucket.
                tempSleepTotal += days_total_sleep;
                tempSleepDeep += days_deep_sleep;

                // each night's times as offsets from its date, averaged below over all rows
                tempStart += time_start - date;
                tempEnd += time_end - date;
                tmpDate = date;
            } while (data.moveToNext());
        }
        int averageCount = data != null ? data.getCount() : 0;
        // The averages are per row, with integer division. For example, 30 rows totalling 13515
        // minutes give 450.
        if (averageCount != 0) {
            // The average start and end are the mean offsets of time_start and time_end from each
            // row's date, added to the last row's date.
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),
                    tempSleepTotal / averageCount, tempSleepDeep / averageCount,
                    tmpDate + tempStart / averageCount, tmpDate + tempEnd / averageCount);
        } else {
            // A null cursor or an empty result sends all zeros to the parent.
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),
                    0L, 0L,
                    0L, 0L);
        }
        mBarchart.setSleepBarChart(sleepBeanList);
        // The Russian locale shows the bare year, and every other language wraps it in angle
        // brackets. Either way, the year comes from getTime(), not from the loaded buckets.
        if(Locale.getDefault().getLanguage().equals("ru")){
            tvGreeting.setText(BondDateUtil.formatDate(getTime(),"yyyy"));
        }else{
            tvGreeting.setText("< "+BondDateUtil.formatDate(getTime(), "yyyy")+" >");
        }

    }

    /**
     * Nothing is held to release, because beans are rebuilt each load and the cursor is not
     * stored.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding destroys loader 7. Showing uses restartLoader, which discards any existing loader
        // 7 and queries afresh on every show.
        if (hidden) {
            if (null != mLoadManager) {
                mLoadManager.destroyLoader(7);
            }
        } else {
            mLoadManager = getLoaderManager();
            mLoadManager.restartLoader(7, null, this);
        }
    }
}
