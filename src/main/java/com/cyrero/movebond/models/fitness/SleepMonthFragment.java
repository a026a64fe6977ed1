/*
 * Shows a month of sleep summaries as a bar chart, with one bar per bucket from
 * BondDateUtil.getAllWeekStartInMonth and getAllWeekEndInMonth, and reports daily averages to the
 * parent SleepFragment. Showing the fragment starts loader 4 through onHiddenChanged.
 * onCreateLoader derives the bucket bounds from getTime() into mStartTime and mEndTime and queries
 * the sleep summary provider. onLoadFinished then reads those same arrays to sum each row into the
 * buckets it falls in. Sliding the chart moves the stored time and restarts the loader, and
 * tapping a bar hands that bar's time to the parent.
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
import com.cyrero.movebond.models.fitness.widget.IOnClickListener;
import com.cyrero.movebond.models.fitness.widget.IOnSlideListener;
import com.cyrero.movebond.models.fitness.widget.SleepMonthBarChart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SleepMonthFragment extends BaseFragments
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "SleepMonthFragment";
    /**
     * Bucket start timestamps, index-aligned with mEndTime. Both arrays are written by
     * onCreateLoader and read by onLoadFinished, so a loader must be created before its results
     * are handled.
     */
    private long[] mStartTime;
    private long[] mEndTime;
    private View mView;
    /**
     * Assigned only in onHiddenChanged when the fragment is shown, so the slide listener relies on
     * the fragment having been shown at least once.
     */
    private LoaderManager mLoadManager;
    private SleepFragment mParentFragment;
    private TextView tvGreeting;
    private SleepMonthBarChart mSleepMonthBarChart;

    @Override
    public View initView() {

        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sleep_month, null);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        mParentFragment = (SleepFragment) getParentFragment();
        tvGreeting = (TextView) mView.findViewById(R.id.sleepmonth_greeting_tv);
        mSleepMonthBarChart = (SleepMonthBarChart) mView.findViewById(R.id.sleepmonth_barchart);
        // Temporary title built from the stored time. onLoadFinished replaces it with the range of
        // the loaded buckets.
        tvGreeting.setText(BondDateUtil.formatDate(getTime(), "yyyy-MM"));
    }

    @Override
    public void initListener() {
        super.initListener();

        mSleepMonthBarChart.setOnSlideListener(new IOnSlideListener() {
            @Override
            public void refreshData(int date) {
                long currentTimestamp = getTime();
                long afterTimestamp = BondDateUtil.addTimestampsByWeek(currentTimestamp, date);
                // A shift that would land after System.currentTimeMillis() is dropped, which
                // leaves the stored time and the chart unchanged.
                if (afterTimestamp > System.currentTimeMillis()) {
                    return;
                } else {
                    setTime(afterTimestamp);
                    // restartLoader, unlike initLoader, makes onCreateLoader run again, so the
                    // bucket bounds are recomputed from the new time.
                    mLoadManager.restartLoader(4, null, SleepMonthFragment.this);
                }
            }
        });

        mSleepMonthBarChart.setIOnClickListener(new IOnClickListener() {
            @Override
            public void gotoFragment(long date) {
                // The chart's value is scaled by 1000 before it reaches the parent. The two
                // trailing arguments are passed as they stand.
                mParentFragment.getMoreData(date * 1000, 1, 2);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final long timeStamp = getTime();
        mStartTime = BondDateUtil.getAllWeekStartInMonth(timeStamp);
        mEndTime = BondDateUtil.getAllWeekEndInMonth(timeStamp);
        String user_id = CloudURL.USER_ID();
        CursorLoader mCursorLoader = null;

        String device_id = SyncSettingsDataPreference
                .getInstance(mContext)
                .getDeviceBandMac();
        // With no stored band MAC no loader is built, and the method returns null, so no rows are
        // queried.
        if (device_id == null) {
            LogUtil.i(TAG, "device_id can't be empty");
        } else {
            LogUtil.i(TAG, "user_id : " + user_id + " device_id : " + device_id);

            // The date window reaches 86400 past the first bucket start and the last bucket end.
            // This lets rows near the edges still meet the shifted, half-day-widened bucket
            // windows used in onLoadFinished. Rows come back oldest first.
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

        // Builds one empty bean per bucket, holding the bucket's raw start and end. Minutes are
        // summed into these beans below.
        for (int i = 0; i < mStartTime.length; i++) {
            SleepBean sleepBean = new SleepBean();
            sleepBean.setStart_time(mStartTime[i]);
            sleepBean.setEnd_time(mEndTime[i]);
            sleepBeanList.add(sleepBean);
        }
        int tempSleepTotal = 0;
        int tempSleepDeep = 0;
        long tempStart = 0;
        long tempEnd = 0;
        long tmpDate = 0;
        // The zone offset is multiplied by 3600 below, so a fractional value works. For example,
        // 5.5 becomes a shift of 19800.
        float timezone = TimeUtil.getCurrentTimeZone();
        if (data != null && data.moveToFirst()) {
            do {
                LogUtil.i(TAG, "data.getCount()" + data.getCount());
                long date = data.getLong(data.getColumnIndex("date"));
                int days_total_sleep = data.getInt(data.getColumnIndex("total_minutes"));
                int days_deep_sleep = data.getInt(data.getColumnIndex("deep_minutes"));
                long time_start = data.getLong(data.getColumnIndex("time_start"));
                long time_end = data.getLong(data.getColumnIndex("time_end"));
                for (int i = 0; i < sleepBeanList.size(); i++) {
                    SleepBean sleepBean = sleepBeanList.get(i);
                    int beanSleepTotal = sleepBean.getTotal_sleep_minutes();
                    int beanSleepDeep = sleepBean.getDeep_minutes();
                    // Week bounds shifted to local time, widened by half a day on each side
                    long time_start_sleep = (long) (sleepBean.getStart_time() + timezone * 60 * 60);
                    long time_end_sleep = (long) (sleepBean.getEnd_time() + timezone * 60 * 60);
                    // Example: with timezone 8 and a bucket from 1000000 to 1604799, the window is
                    // 985600 to 1676799 (shifted by 28800, widened by 43200). Both ends are
                    // inclusive, so where one bucket ends right before the next begins, their
                    // windows overlap and a row there is added to both.
                    if (time_start_sleep - 43200L <= date && date <=
                            time_end_sleep + 43200L) {
                        sleepBean.setTotal_sleep_minutes(days_total_sleep + beanSleepTotal);
                        sleepBean.setDeep_minutes(days_deep_sleep + beanSleepDeep);
                        // The bean's date ends as the time_start of the last matching row, because
                        // rows arrive in date order.
                        sleepBean.setDate(time_start);
                    }
                }
                // The totals take every row, whether or not it matched a bucket, including rows
                // from the one-day query margins.
                tempSleepTotal += days_total_sleep;
                tempSleepDeep += days_deep_sleep;

                // each night's times as offsets from its date, averaged below over all rows
                tempStart += time_start - date;
                tempEnd += time_end - date;
                tmpDate = date;
            } while (data.moveToNext());
        }
        int averageCount = data != null ? data.getCount() : 0;
        // Averages divide by the row count, not the bucket count, using integer division. For
        // example, 901 total minutes over 2 rows gives 450.
        if (averageCount != 0) {
            // The average start and end are each row's offset from its own date, averaged and then
            // added to the last row's date. For example, offsets of 3600 and 7200 with a last date
            // D give D+5400.
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),
                    tempSleepTotal / averageCount, tempSleepDeep / averageCount,
                    tmpDate + tempStart / averageCount, tmpDate + tempEnd / averageCount);
        } else {
            // A null cursor or an empty result sends all zeros to the parent.
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),
                    0L, 0L,
                    0L, 0L);
        }
        mSleepMonthBarChart.setSleepBarChart(sleepBeanList);
        // The title spans from the first bucket start to the last bucket end.
        tvGreeting.setText(BondDateUtil.formatDate(mStartTime[0], mEndTime[mEndTime.length - 1]));
    }

    /**
     * Nothing is held to release here: the beans are rebuilt on each load and the cursor is not
     * stored.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding destroys loader 4. Showing fetches the manager, and initLoader reuses an existing
        // loader with id 4 or creates one, which calls onCreateLoader.
        if (hidden) {
            if (null != mLoadManager) {
                mLoadManager.destroyLoader(4);
            }
        } else {
            mLoadManager = getLoaderManager();
            mLoadManager.initLoader(4, null, this);
        }
    }
}
