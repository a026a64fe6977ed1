/*
 * Shows a year of step summaries as one bar per month inside StepsFragment and reports daily
 * averages over the year to the parent. onCreateLoader derives month start and end stamps from
 * getTime() and queries the user's and band's summary rows with a one-day margin. onLoadFinished
 * keeps rows that fall inside the year, adds each row's steps to its month bar and sums the totals
 * for the parent's statistics header. The month arrays are written by onCreateLoader and read by
 * onLoadFinished, so a load must be created before its result is handled. Sliding moves the time
 * by whole years, and tapping a month opens the parent's month view.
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
import com.cyrero.movebond.models.fitness.widget.StepYearBarchart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StepYearFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG="StepYearFragment";

    private StepYearBarchart mBarchart;
    private View mView;
    /**
     * Month start stamps in seconds; index i pairs with mEndTime[i] to form that month's window.
     */
    private long[] mStartTime;
    private long[] mEndTime;
    /**
     * Assigned when the fragment becomes visible in onHiddenChanged; the slide listener uses it to
     * restart the load.
     */
    private LoaderManager mLoadManager;
    private TextView tvGreeting;
    private StepsFragment mParentFragment;


    /**
     * initView
     */
    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_step_year,null);
        return mView;
    }

    /**
     * init data
     */
    @Override
    public void initData() {
        super.initData();
        mBarchart=(StepYearBarchart) mView.findViewById(R.id.step_year_bc);
        tvGreeting = (TextView) mView.findViewById(R.id.step_year_greeting_tv);
        mParentFragment=(StepsFragment)getParentFragment();

    }

    @Override
    public void initListener() {
        super.initListener();
        // The tapped month's stamp arrives in seconds and is scaled by 1000 before the parent
        // switches from the year child to the month child.
        mBarchart.setIOnClickListener(date -> {
            LogUtil.i(TAG,BondDateUtil.getDate(date));
            //跳向下一级的month界面
            mParentFragment.getMoreData(date*1000, StepsFragment.STEP_MONTH_FRAGMENT_INDEX, StepsFragment.STEP_YEAR_FRAGMENT_INDEX);
        });

        mBarchart.setOnSlideListener((year) -> {
            long time = getTime();
            long newTime = BondDateUtil.addTimestampsByYear(time,year);
            // A slide that would move the time past the current moment is dropped, and the chart
            // keeps its current year.
            if (newTime <= System.currentTimeMillis()){
                setTime(newTime);
                mLoadManager.restartLoader(StepsFragment.STEP_YEAR_FRAGMENT_INDEX,null,this);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        long time=getTime();

        mStartTime = BondDateUtil.getAllMonthStartInYear(time);
        mEndTime = BondDateUtil.getAllMonthEndInYear(time);
        CursorLoader loader=null;
        String user_id = CloudURL.USER_ID();
        String device_id = SyncSettingsDataPreference.getInstance(mContext).getDeviceBandMac();
        // Without a band address no query is built and null is returned in place of a loader.
        if(device_id == null){
            LogUtil.i(TAG,"device_id can't be empty");
        }else{
            LogUtil.i(TAG,"user_id : "+user_id+" device_id : "+device_id);
            LogUtil.i(TAG,"start"+mStartTime[0]+"end"+mEndTime[mEndTime.length-1]);
            // The year range is padded by 86400 s on each side; the in-year test in onLoadFinished
            // trims the extra rows.
            loader=new CursorLoader(mContext
                    , DBEntityContract.CONTENT_URI_SPORTS_SUMMARY
                    ,BaseLoader.STEP_SUMMARY_PROJECTIONS
                    , "date>=? and date<=? and user_id=? and device_id=?"
                    , new String[]{String.valueOf(mStartTime[0] -86400L),String.valueOf(mEndTime[mEndTime.length-1] + 86400L),user_id,device_id}
                    ,"date ASC");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        //真正的数据
        List<SportBean> list= new ArrayList<>();
        // One bean per month, carrying its own start and end so the window test below reads the
        // bounds from the bean.
        for (int i = 0; i < mEndTime.length; i++) {
            SportBean bean=new SportBean();
            bean.setDate(mStartTime[i]);
            bean.setStartTimestamp(mStartTime[i]);
            bean.setEndTimeStamp(mEndTime[i]);
            bean.setPosition(i);
            list.add(bean);
        }

        int totalsteps=0;
        float totalCalories=0;
        float totalDistance=0;
        int getGoal=0;
        int rowCount=0;
        //时区
        float timezone= TimeUtil.getCurrentTimeZone();
        // A null cursor leaves every month bar at its defaults and skips the statistics update.
        if (data!=null && data.moveToFirst()){
            LogUtil.i(TAG,"cursor"+data.getCount());
            do{
                long date= data.getLong(data.getColumnIndex("date"));
                // Rows outside the year's month windows only pad the query and are skipped.
                boolean inYear = date >= (long)(mStartTime[0]+timezone*3600) - 43200L
                        && date <= (long)(mEndTime[mEndTime.length-1]+timezone*3600) - 43200L;
                if (!inYear) {
                    continue;
                }
                // rowCount counts every in-year row, whether or not it lands in a month window,
                // and is the divisor for the averages.
                rowCount++;

                int step=data.getInt(data.getColumnIndex("totalSteps"));
                float calories=data.getFloat(data.getColumnIndex("totalCalories"));
                float distance=data.getFloat(data.getColumnIndex("totalDistance"));
                boolean isGetGoal=data.getInt(data.getColumnIndex("isGetGoal"))==1;
                if (isGetGoal) {
                    getGoal++;
                }
                totalCalories+=calories;
                totalsteps+=step;
                totalDistance+=distance;

                //累加到对应月份
                for (int i = 0; i <list.size() ; i++) {
                    SportBean bean = list.get(i);

                    // Window bounds are moved by the device offset in seconds, e.g. UTC-5 gives
                    // -18000 s. They are then moved back by 43200 s (12 h), with both bounds
                    // inclusive, so adjacent months do not overlap.
                    long start =(long)(bean.getStartTimestamp()+timezone*3600);
                    long end = (long)(bean.getEndTimeStamp()+timezone*3600);

                    if (date>= start -43200L &&date<=end- 43200L){
                        // Steps are added rather than set, so each day's row in a month sums into
                        // that month's bar; distance and calories are kept only as year totals.
                        int steps=bean.getSteps()+step;
                        bean.setSteps(steps);
                    }
                    LogUtil.i(TAG,"steps"+bean.getSteps());
                }
            }while(data.moveToNext());
        }
        // The chart receives only the per-month step sums; the goal is not passed to it.
        mBarchart.setStepBarChart(list);


        //记录
        if (data != null) {
            int count=rowCount;
            // Avoids dividing by zero when no row falls in the year.
            if (count==0){
                mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),0,0,0,0);
            }else{
                // Averages are per in-year row, not per month: 30 rows totalling 150000 steps
                // give 5000. The goal rate is an integer percent.
                mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),totalsteps/count,getGoal*100/count,totalDistance/count/1000,totalCalories/count);
            }
        }

        // A Russian locale shows the bare year; other locales wrap it in arrows, as "< yyyy >".
        if(Locale.getDefault().getLanguage().equals("ru")){
            tvGreeting.setText(BondDateUtil.formatDate(getTime(),"yyyy"));
        }else{
            tvGreeting.setText("< "+BondDateUtil.formatDate(getTime(),"yyyy")+" >");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding destroys the year loader; showing fetches the loader manager and restarts it with
        // the time currently set.
        if (hidden){
            if (mLoadManager != null) {
                mLoadManager.destroyLoader(StepsFragment.STEP_YEAR_FRAGMENT_INDEX);
            }
        }else{
            mLoadManager = getLoaderManager();
            mLoadManager.restartLoader(StepsFragment.STEP_YEAR_FRAGMENT_INDEX, null,this);
        }
    }
}
