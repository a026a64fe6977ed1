/*
 * Shows seven days of sleep summaries as a bar chart, with one bar per day start from
 * BondDateUtil.getAll7DaysStartStamps, and reports daily averages to the parent SleepFragment.
 * onHiddenChanged starts loader 4 when the fragment is shown. onCreateLoader fills mStartTimeList
 * and mEndTimeList from getTime() and queries the sleep summary provider. onLoadFinished places
 * each row in the bar whose half-day window contains its date. Sliding the chart moves the stored
 * time and restarts the loader, and tapping a bar forwards its time to the parent.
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
import com.cyrero.movebond.models.fitness.widget.SleepWeekBarChart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SleepWeekFragment extends BaseFragments
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "SleepWeekFragment";
    /**
     * Day start and end stamps, index-aligned. Only the first start and the last end bound the
     * query, and only the starts are used to pick bars.
     */
    private long[] mStartTimeList;
    private long[] mEndTimeList;
    private SleepWeekBarChart mSleepWeekBarChart;
    private View mView;
    private TextView tvGreeting;
    /**
     * Assigned only when the fragment is shown in onHiddenChanged, so sliding needs the fragment
     * to have been shown once.
     */
    private LoaderManager mLoadManager;
    private SleepFragment mParentFragment;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sleep_week, null);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        mSleepWeekBarChart = (SleepWeekBarChart) mView.findViewById(R.id.sleep_week_sbc);
        tvGreeting = (TextView) mView.findViewById(R.id.sleepweek_greeting_tv);
        mParentFragment = (SleepFragment) getParentFragment();
    }

    @Override
    public void initListener() {
        super.initListener();

        mSleepWeekBarChart.setOnSlideListener(new IOnSlideListener() {
            @Override
            public void refreshData(int date) {
                long currentTimestamp = getTime();
                long afterTimestamp = BondDateUtil.addTimestampsByWeek(currentTimestamp, date);
                // A slide that would land after System.currentTimeMillis() is ignored, and nothing
                // reloads.
                if(afterTimestamp > System.currentTimeMillis()){
                    return;
                }else{
                    setTime(afterTimestamp);
                    // restartLoader makes onCreateLoader recompute the day stamps from the new
                    // stored time.
                    mLoadManager.restartLoader(4, null, SleepWeekFragment.this);
                }
            }
        });

        // The bar value is scaled by 1000 before it reaches the parent. The other two arguments
        // are passed as they stand.
        mSleepWeekBarChart.setIOnClickListener(date -> mParentFragment.getMoreData(date*1000,0,1));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final long timeStamp = getTime();
        mStartTimeList = BondDateUtil.getAll7DaysStartStamps(timeStamp);
        mEndTimeList = BondDateUtil.getAll7DaysEndStamps(timeStamp);
        String user_id = CloudURL.USER_ID();
        CursorLoader mCursorLoader = null;

        String device_id = SyncSettingsDataPreference
                .getInstance(mContext)
                .getDeviceBandMac();
        // With no stored band MAC the method returns null, and no rows are queried.
        if (device_id == null) {
            LogUtil.i(TAG, "device_id can't be empty");
        } else {
            LogUtil.i(TAG, "user_id : " + user_id + " device_id : " + device_id);

            // The window is widened by 86400 beyond the first day start and the last day end, so
            // rows near the edges can still meet the shifted half-day windows below.
            mCursorLoader = new CursorLoader(mContext,
                    DBEntityContract.CONTENT_URI_SLEEP_SUMMARY,
                    BaseLoader.SLEEP_SUMMARY_PROJECTIONS,
                    "date>=? and date<=? and user_id=? and device_id=?",
                    new String[]{String.valueOf(mStartTimeList[0] - 86400L),
                            String.valueOf(mEndTimeList[mEndTimeList.length - 1] + 86400L),
                            user_id, device_id},
                    "date ASC");
        }
        return mCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<SleepBean> sleepBeanList = new ArrayList<SleepBean>();

        // Bar dates stay as the raw day starts. The local zone shift is applied only while
        // matching rows.
        for (int i = 0; i < mStartTimeList.length; i++) {
            SleepBean sleepBean = new SleepBean();
            sleepBean.setDate(mStartTimeList[i]);
            sleepBeanList.add(sleepBean);
        }
        int tempSleepTotal = 0;
        int tempSleepDeep = 0;
        long tempStart = 0;
        long tempEnd = 0;
        long tmpDate = 0;
        float timezone = TimeUtil.getCurrentTimeZone();
        LogUtil.i(TAG, "data.getCount()" + (data != null ? data.getCount() : 0));
        if (data != null && data.moveToFirst()) {
            do {
                long date = data.getLong(data.getColumnIndex("date"));
                int total_sleep = data.getInt(data.getColumnIndex("total_minutes"));
                int deep_sleep = data.getInt(data.getColumnIndex("deep_minutes"));
                long time_start = data.getLong(data.getColumnIndex("time_start"));
                long time_end = data.getLong(data.getColumnIndex("time_end"));
                LogUtil.d(TAG, "date = " + date + " start = " + time_start);
                for (int i = 0; i < sleepBeanList.size(); i++) {
                    SleepBean sleepBean = sleepBeanList.get(i);
                    // Day start in local time; a record belongs to the day within half a day of it
                    long mDate = (long) (sleepBean.getDate() + timezone * 60 * 60);
                    // Example: with timezone 2 and a day start of 1000000, mDate is 1007200 and a
                    // row matches when its date is in (964000, 1050400]. Because the lower end is
                    // exclusive, day starts 86400 apart never both claim the same row.
                    if (date > (mDate - 43200L) &&
                            date <= (mDate + 43200L)) {
                        // The values are set, not added. If two rows fall on the same day, the
                        // later row in date order replaces the earlier one.
                        sleepBean.setTotal_sleep_minutes(total_sleep);
                        sleepBean.setDeep_minutes(deep_sleep);
                    }
                }

                // each night's times as offsets from its date, averaged below over all rows
                tempStart += time_start - date;
                tempEnd += time_end - date;
                // The totals count every row, including rows from the query margins that match no
                // bar.
                tempSleepTotal += total_sleep;
                tempSleepDeep += deep_sleep;
                tmpDate = date;

            } while (data.moveToNext());
        }
        int averageCount = data != null ? data.getCount() : 0;
        LogUtil.i(TAG, "avg_start = " + tempStart);
        // Values are divided by the row count with integer division. For example, total minutes of
        // 1400 over 3 rows gives 466.
        if (averageCount != 0) {
            // The average start and end offsets are added to the last row's date. For example,
            // start offsets of 1800 and 5400 with last date D give D+3600.
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),
                    tempSleepTotal / averageCount, tempSleepDeep / averageCount,
                    tmpDate + tempStart / averageCount, tmpDate + tempEnd / averageCount);
        } else {
            // A null cursor or no rows sends all zeros.
            mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),
                    0L, 0L,
                    0L, 0L);
        }
        mSleepWeekBarChart.setSleepBarChart(sleepBeanList);
        // The title spans from the first day start to the last day end.
        tvGreeting.setText(BondDateUtil.formatDate(mStartTimeList[0], mEndTimeList[mEndTimeList.length-1]));
    }

    /**
     * Nothing is kept to release, because beans are rebuilt each load and the cursor is not
     * stored.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding destroys loader 4. Showing calls initLoader, which reuses an existing loader with
        // that id or creates one through onCreateLoader.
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
