/*
 * Shows one day of sleep for the current user and device. A cursor loader reads that day's sleep
 * rows, and the load callback turns them into SleepBean segments that are clipped or padded to an
 * edit window (bedtime to wake time). The segments go to the bar chart, and the totals and window
 * go to the parent SleepFragment for its header. The window is also kept here so the parent can
 * hand it to the edit screen. Sliding the chart, onHiddenChanged and the loader all use loader id
 * 4, and the day shown is the inherited value read by getTime().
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
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.models.fitness.db.SleepBean;
import com.cyrero.movebond.models.fitness.util.BaseLoader;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.fitness.widget.IOnSlideListener;
import com.cyrero.movebond.models.fitness.widget.SleepDayBarChart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SleepDayFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "SleepDayFragment";
    /**
     * The cast in initData requires this fragment to be hosted by SleepFragment; onLoadFinished
     * reports totals and bounds through it.
     */
    private SleepFragment mParentFragment;

    private View mView;
    private TextView tvGreeting;
    private SleepDayBarChart mSleepDayBarChart;
    private LoaderManager mLoadManager;

    /**
     * Edit window in seconds from the latest onLoadFinished, read by SleepFragment when it opens
     * the edit screen; both stay 0 until the first load finishes.
     */
    private long mEditEnd, mEditStart;


    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sleep_day, null);
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        mParentFragment = (SleepFragment) getParentFragment();
        mLoadManager = getLoaderManager();
        tvGreeting = (TextView) mView.findViewById(R.id.sleep_greetings_tv);
        mSleepDayBarChart = (SleepDayBarChart) mView.findViewById(R.id.sleep_day_sbc);
    }

    @Override
    public void initListener() {
        super.initListener();
        mSleepDayBarChart.setOnSlideListener(new IOnSlideListener() {
            @Override
            public void refreshData(int order) {
                LogUtil.i(TAG, "refreshData" + order);
                long currentTimestamp = getTime();
                long setTimestamp = BondDateUtil.addTimestampsByDay(currentTimestamp, order);
                if (setTimestamp <= System.currentTimeMillis()) {
                    setTime(setTimestamp);
                    mLoadManager.restartLoader(4, null, SleepDayFragment.this);
                }

            }
        });

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        float timeZone = TimeUtil.getCurrentTimeZone();
        // getDayStartTimestamp works in milliseconds, so the result is turned into seconds and
        // then shifted by the zone offset in seconds; with timeZone 8 the start moves forward
        // 28800 seconds.
        long day_start_timeStamp = (long) (BondDateUtil.getDayStartTimestamp(getTime()) / 1000 + (3600 * timeZone));
        //query window: 12 hours before to 12 hours after the day start
        long start_time = day_start_timeStamp - 43200;
        long end_time = day_start_timeStamp + 43200;
        String user_id = CloudURL.USER_ID();
        String device_id = CloudURL.DEVICE_ID();
        // Without a device id no query is built and null is returned as the loader.
        if (device_id == null) {
            LogUtil.i(TAG, "device_id can't be empty");
        } else {
            LogUtil.i(TAG, "user_id : " + user_id + " device_id : " + device_id);
            // Rows must be sorted by time_start, because onLoadFinished takes the first row's
            // start as the day's first bedtime and the last row's end as its last wake time.
            cursorLoader = new CursorLoader(mContext, DBEntityContract.CONTENT_URI_SLEEP_DETAIL, BaseLoader.SLEEP_DETAIL_PROJECTIONS,
                    "date>=?and date<=?and user_id=? and device_id=?", new String[]{String.valueOf(start_time),
                    String.valueOf(end_time), user_id, device_id}, "time_start ASC");

        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        List<SleepBean> sleepbeanList = new ArrayList<>();
        boolean is_first = true;
        long total_sleep = 0;
        long total_deep_sleep = 0;
        long begin = 0;
        long end = 0;
        long first_begin = 0;
        long last_end = 0;
        // These are overwritten by every row, so the stored edit window of the last row read is
        // the one used.
        long edit_start = 0, edit_end = 0;

        if (c != null && c.moveToFirst()) {
            do {
                LogUtil.i(TAG, "data.getCount() = " + c.getCount());
                SleepBean sleepBean = new SleepBean();

                int sleep_type = c.getInt(c.getColumnIndex("sleep_type"));
                LogUtil.i(TAG, "sleep_type : " + sleep_type);

                begin = c.getLong(c.getColumnIndex("time_start"));
                end = c.getLong(c.getColumnIndex("time_end"));
                edit_start = c.getLong(c.getColumnIndex("edit_start"));
                edit_end = c.getLong(c.getColumnIndex("edit_end"));
                // Durations are in seconds, matching how SleepFragment splits them into hours and
                // minutes.
                long duration = end - begin;
                if (is_first) {
                    first_begin = begin;
                    is_first = false;
                }
                last_end = end;
                sleepBean.setStart_time(begin);
                sleepBean.setEnd_time(end);
                sleepBean.setSleep_type(sleep_type);
                sleepBean.setDuration(duration);

                sleepbeanList.add(sleepBean);

                LogUtil.d(TAG, "begin=" + begin + " end=" + end);
            } while (c.moveToNext());
        }

        // With no stored window the bounds fall back to the first start and last end, which lands
        // in case 4 with begin_pos 0 and end_pos at the last index, leaving the list unchanged. On
        // an empty cursor all of these stay 0 and the list stays empty.
        if (edit_start == 0)
            edit_start = first_begin;

        if (edit_end == 0)
            edit_end = last_end;
        LogUtil.d(TAG, "edit_start=" + edit_start + " edit_end=" + edit_end);


        // 分1到6多种情况, 看List中的睡眠数据是否会在边界里, List中可能还有edit_start和edit_end里没有的睡眠类型
        if (sleepbeanList.size() > 0) {
            // Nothing has changed the list yet, so these equal first_begin and last_end.
            long f_begin = sleepbeanList.get(0).getStart_time();
            long l_end = sleepbeanList.get(sleepbeanList.size()-1).getEnd_time();
            int begin_pos = -1;
            int end_pos = -1;
            //try to find out pos of list
            for (int i = 0, size = sleepbeanList.size(); i < size; i++) {
                SleepBean b = sleepbeanList.get(i);
                if (b.getStart_time() <= edit_start && edit_start <= b.getEnd_time()) {
                    //此时b是edit_start在中间
                    begin_pos = i;
                } else if (begin_pos == -1 && edit_start < b.getStart_time()) {
                    // edit_start falls between segments: take the first segment after it
                    begin_pos = i;
                }
                // end_pos ends at the last segment holding edit_end or, failing that, the last one
                // ending before it; it stays -1 if edit_end is before every segment.
                if (b.getStart_time() <= edit_end && edit_end <= b.getEnd_time()) {
                    end_pos = i;
                } else if (edit_end > b.getEnd_time()) {
                    // edit_end falls between segments: take the last segment before it
                    end_pos = i;
                }
            }

            // Case 1: the window ends before any recorded sleep, so all segments are dropped and
            // the window itself becomes a single EDIT_MODE segment.
            if (edit_end < f_begin) {
                LogUtil.i(TAG, "1.edit_end < first_start ;");
                sleepbeanList.clear();
                SleepBean t = new SleepBean();
                t.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                t.setStart_time(edit_start);
                t.setEnd_time(edit_end);
                t.setDuration(edit_end-edit_start);
                sleepbeanList.add(t);
            } else if (edit_end <= l_end && edit_end >= f_begin && edit_start < f_begin) {
                LogUtil.i(TAG, "2.edit_end <= last_end and edit_end >=first_start and edit_start < frist_start;");
                SleepBean t = sleepbeanList.get(end_pos);
                t.setEnd_time(Math.min(edit_end, t.getEnd_time()));
                t.setDuration(t.getEnd_time() - t.getStart_time());

                //exclude trailing elements
                sleepbeanList = sleepbeanList.subList(0, end_pos + 1);
                //修正edit_start
                SleepBean t1 = new SleepBean();
                t1.setStart_time(edit_start);
                t1.setEnd_time(f_begin);
                t1.setDuration(f_begin-edit_start);
                t1.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                sleepbeanList.add(0,t1);
            } else if (edit_end > l_end && edit_start > l_end) {
                LogUtil.i(TAG, "3.edit_end > last_end and edit_start > last_end ;");
                sleepbeanList.clear();
                SleepBean t = new SleepBean();
                t.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                t.setStart_time(edit_start);
                t.setEnd_time(edit_end);
                t.setDuration(edit_end-edit_start);
                sleepbeanList.add(t);
            }else if(edit_end <= l_end && edit_end >= f_begin && edit_start <=l_end && edit_start >= f_begin){
                LogUtil.i(TAG, "4.edit_end <= last_end and edit_end >= first_start && edit_start >=first_start and edit_start <= last_end ;");
                SleepBean t1 = sleepbeanList.get(begin_pos);
                t1.setStart_time(Math.max(edit_start, t1.getStart_time()));
                t1.setDuration(t1.getEnd_time() - t1.getStart_time());
                SleepBean t2 = sleepbeanList.get(end_pos);
                t2.setEnd_time(Math.min(edit_end, t2.getEnd_time()));
                t2.setDuration(t2.getEnd_time()-t2.getStart_time());
                sleepbeanList = sleepbeanList.subList(begin_pos,end_pos+1);
            }else if(edit_end > l_end && edit_start <f_begin){
                LogUtil.i(TAG, "5.edit_end >last_end and edit_start < first_start;");
                SleepBean t1 = new SleepBean();
                t1.setStart_time(edit_start);
                t1.setEnd_time(f_begin);
                t1.setDuration(f_begin-edit_start);
                t1.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                sleepbeanList.add(0, t1);

                SleepBean t2 = new SleepBean();
                t2.setStart_time(l_end);
                t2.setEnd_time(edit_end);
                t2.setDuration(edit_end-l_end);
                t2.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                sleepbeanList.add(sleepbeanList.size(),t2);
            }else if(edit_end > l_end && edit_start <= l_end && edit_start >= f_begin){
                LogUtil.i(TAG, "6.edit_end > last_end and edit_star>=first_start &&edit_start <= last_end;");
                SleepBean t = sleepbeanList.get(begin_pos);
                t.setStart_time(Math.max(edit_start, t.getStart_time()));
                t.setDuration(t.getEnd_time()-t.getStart_time());
                sleepbeanList = sleepbeanList.subList(begin_pos,sleepbeanList.size());
                SleepBean t1 = new SleepBean();
                t1.setStart_time(l_end);
                t1.setEnd_time(edit_end);
                t1.setDuration(edit_end-l_end);
                t1.setSleep_type(SportDataDisposeInterface.EDIT_MODE);
                sleepbeanList.add(sleepbeanList.size(),t1);
            }

        }


        // d sums only deep sleep, while r sums every segment that is not AWAKE_MODE, so EDIT_MODE
        // padding counts toward total sleep but not toward deep sleep.
        long d = 0;
        long r = 0;
        for (SleepBean bean : sleepbeanList) {
            if (bean.getSleep_type() == SportDataDisposeInterface.DEEP_SLEEP_MODE)
                d += bean.getDuration();
            if (bean.getSleep_type() != SportDataDisposeInterface.AWAKE_MODE)
                r += bean.getDuration();

        }
        total_sleep = r;
        total_deep_sleep = d;

        LogUtil.i(TAG, "sleepbeanList size = " + sleepbeanList.size());
        mSleepDayBarChart.setSleepDayBarChart(sleepbeanList);
        // The parent gets an empty title and the final window, so the header bedtime and wake time
        // show the window rather than the raw first and last rows.
        mParentFragment.initDataStatistics("", total_sleep, total_deep_sleep, edit_start, edit_end);

        setmEditStart(edit_start);
        setmEditEnd(edit_end);
        // For today the label is the "today" string, wrapped in arrows except under the Russian
        // locale; other days show the date formatted from seconds.
        if (BondDateUtil.isCurrentDay(getTime())) {
            if (Locale.getDefault().getLanguage().equals("ru")) {
                tvGreeting.setText(getResources().getString(R.string.today));
            } else {
                tvGreeting.setText("< " + getResources().getString(R.string.today) + " >");
            }

        } else {
            tvGreeting.setText(BondDateUtil.formatDate(getTime() / 1000, getTime() / 1000));
        }


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Hiding drops the loader and showing rebuilds it, so the data are read again from getTime()
     * each time the day view becomes visible, including after getMoreData sets a new time.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mLoadManager != null)
                mLoadManager.destroyLoader(4);
        } else {
            if (isAdded()) {
                mLoadManager = getLoaderManager();
                mLoadManager.restartLoader(4, null, this);
            }
        }
    }


    public long getmEditEnd() {
        return mEditEnd;
    }

    public void setmEditEnd(long mEditEnd) {
        this.mEditEnd = mEditEnd;
    }


    public long getmEditStart() {
        return mEditStart;
    }

    public void setmEditStart(long mEditStart) {
        this.mEditStart = mEditStart;
    }

}
