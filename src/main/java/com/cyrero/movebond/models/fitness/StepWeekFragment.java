/*
 * Shows one week of step summaries as a bar chart inside StepsFragment and reports the week's
 * daily averages back to it. Each time the fragment is shown or slid to another week, the loader
 * is restarted. onCreateLoader works out the day start and end stamps from getTime() and queries
 * the summary rows for the logged-in user and band. onLoadFinished puts each row on its day bar
 * and sums the totals. The stamp arrays are written by onCreateLoader and read by onLoadFinished,
 * so a load must be created before its result is handled, and tapping a bar hands that day to the
 * parent's day view.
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
import com.cyrero.movebond.models.fitness.widget.StepWeekBarchart;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class StepWeekFragment extends BaseFragments implements LoaderManager.LoaderCallbacks<Cursor> {


    public static final String TAG="step_week_fragment";

    private StepWeekBarchart mStepBarChart;
    /**
     * Day end stamps in seconds, rebuilt on each onCreateLoader; only the last entry is read, as
     * the query's upper bound.
     */
    private  long[] mEndTime;
    /**
     * Day start stamps in seconds, one per bar; onLoadFinished builds a bean for each entry and
     * reads the first and last for the greeting range.
     */
    private  long[] mStartTime;

    private View mView;
    /**
     * Assigned when the fragment becomes visible in onHiddenChanged; the slide listener uses it to
     * restart the load.
     */
    private LoaderManager mLoadManager;
    private TextView tvGreeting;
    private StepsFragment mParentFragment;


    /**
     * 初始化view
     */
    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_step_week,null);
        return mView;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        mStepBarChart=(StepWeekBarchart) mView.findViewById(R.id.stepweek_sbc);
        tvGreeting = (TextView) mView.findViewById(R.id.step_day_bar_greeting_tv);
        mParentFragment=(StepsFragment)getParentFragment();

    }

    @Override
    public void initListener() {
        super.initListener();

        // The chart reports the tapped day in seconds, so it is scaled to milliseconds before the
        // parent switches from the week child to the day child.
        mStepBarChart.setIOnClickListener(date -> {
            //跳向下一级的day界面
            mParentFragment.getMoreData(date*1000L, StepsFragment.STEP_DAY_FRAGMENT_INDEX, StepsFragment.STEP_WEEK_FRAGMENT_INDEX);
        });

        mStepBarChart.setOnSlideListener((weeks) -> {
            long time = getTime();
            long newTime = BondDateUtil.addTimestampsByWeek(time,weeks);
            // getTime() is compared with System.currentTimeMillis(), so it is in milliseconds; a
            // slide whose shifted time lies after now is ignored and the stored time is kept.
            if (newTime <= System.currentTimeMillis()){
                setTime(newTime);
                mLoadManager.restartLoader(StepsFragment.STEP_WEEK_FRAGMENT_INDEX,null,this);
            }
        });
    }

    /**
     * 返回一个cursorloader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        //得到传递过来的时间戳
        long time=getTime();
        LogUtil.i("step_week_fragment","time ="+time);

        //得到周的所有开始和结束时间
        mStartTime = BondDateUtil.getAll7DaysStartStamps(time);
        mEndTime = BondDateUtil.getAll7DaysEndStamps(time);
        long timeStart = mStartTime[0];
        long timeEnd = mEndTime[mEndTime.length-1];
        LogUtil.i(TAG,BondDateUtil.getDate(time)+BondDateUtil.getDate(timeStart*1000L)+BondDateUtil.getDate(timeEnd*1000L) );
        CursorLoader loader=null;
        //得到登陆用户id
        String user_id = CloudURL.USER_ID();
        //得到mac地址
        String device_id = SyncSettingsDataPreference.getInstance(mContext).getDeviceBandMac();
        // Without a band address no query is built and null is returned in place of a loader.
        if(device_id == null){
            LogUtil.i(TAG,"device_id can't be empty");
        }else{
            LogUtil.i(TAG,"user_id : "+user_id+" device_id : "+device_id);
            // The range is widened by 86400 s on each side, which takes in rows up to a day
            // outside the week; onLoadFinished drops any row that matches no day window.
            loader=new CursorLoader(mContext
                    , DBEntityContract.CONTENT_URI_SPORTS_SUMMARY
                    ,BaseLoader.STEP_SUMMARY_PROJECTIONS
                    , "date>=? and date<=? and user_id=? and device_id=?"
                    , new String[]{String.valueOf(timeStart - 86400L),String.valueOf(timeEnd + 86400L),user_id,device_id}
                    ,"date ASC");
        }

        return loader;
    }

    /**
     * 加载完毕
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor  data) {
        //统计
        int totalSteps=0;
        int getGoal=0;
        int weekRows=0;
        float totalCalories=0;
        float totalDistance=0;
        //步数数据
        List<SportBean> sportBeanList=new ArrayList<>(); //保存7天的脚步数据
        // One bean per day start, positioned by index, so a day with no row still gets a bar
        // holding the bean's defaults.
        for (int i = 0; i < mStartTime.length; i++) {
            SportBean bean=new SportBean();
            bean.setDate(mStartTime[i]);
            bean.setPosition(i);
            sportBeanList.add(bean); //SportBean存储一个准确日期
        }
        //每天的数据
        int steps;
        float distance;
        float calores;
        boolean isGetGoal;

        //如果 cursor不为空值，并且成功把游标对象移动到该Cursor第一行。
        float timezone=TimeUtil.getCurrentTimeZone();
        // A null cursor leaves every bean empty and also skips the statistics update further down.
        if (data!=null&& data.moveToFirst()){
            LogUtil.i(TAG,"cursorsize = "+ data.getCount());
            do{
                //获得每行数据

                steps = data.getInt( data.getColumnIndex("totalSteps"));
                distance=data.getFloat(data.getColumnIndex("totalDistance"));
                calores=data.getFloat(data.getColumnIndex("totalCalories"));
                long date=data.getLong(data.getColumnIndex("date"));
                isGetGoal=data.getInt(data.getColumnIndex("isGetGoal"))==1;
                boolean inWeek=false;

                for (int i = 0; i <sportBeanList.size() ; i++) {
                    SportBean bean=sportBeanList.get(i);
                    // Each day start is moved by the device offset, e.g. UTC+8 adds 28800 s, and a
                    // row belongs to that day if its date lies within 43200 s (12 h) either side,
                    // lower bound exclusive and upper bound inclusive.
                    long time = (long) (bean.getDate() + 3600*timezone);
                    if (date> time - 43200L && date <=time+ 43200L) {
                        // Steps and goal flag are set, not added, so if two rows fall in one day
                        // window the later one by date (the cursor is sorted ascending) decides
                        // the bar, while both still count in the totals.
                        bean.setSteps(steps);
                        bean.setGetGoal(isGetGoal);
                        inWeek=true;
                    }
                }
                // Rows from the padded range that hit no day window stay out of the totals;
                // continue in a do-while still reaches moveToNext.
                if (!inWeek) {
                    continue;
                }
                if (isGetGoal) {
                    getGoal++;
                }
                // weekRows counts in-week rows and is the divisor for every average below.
                weekRows++;
                totalSteps+=steps;
                totalDistance+=distance;
                totalCalories+=calores;
            }while(data.moveToNext());
        }
        LogUtil.i(TAG,"sportBeanList.size"+sportBeanList.size());
        // The header shows the span from the first to the last day start.
        tvGreeting.setText(BondDateUtil.formatDate(mStartTime[0],mStartTime[mStartTime.length-1]));

        int goal = PlanPreference.getInstance(mContext).getGoalSteps();
        mStepBarChart.setStepBarChart(sportBeanList,goal);

        //记录
        if (data != null) {
            int count=weekRows;
            // Avoids dividing by zero when no row falls in the week.
            if (count==0){
                mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),0,0,0,0);
            }else{
                // Averages are per in-week row: 4 rows with 20000 steps, 3 of them at goal, give
                // 5000 steps and 75 percent; steps and rate use integer division and distance is
                // further divided by 1000.
                mParentFragment.initDataStatistics(getResources().getString(R.string.daily_avg),totalSteps/count,getGoal*100/count,totalDistance/count/1000,totalCalories/count);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding destroys the week loader; showing restarts it, so each display reloads with
        // whatever time was set, such as the one passed in by getMoreData.
        if (hidden){
            if (mLoadManager != null) {
                mLoadManager.destroyLoader(StepsFragment.STEP_WEEK_FRAGMENT_INDEX);
            }
        }else{
            //获取自带 LoaderManager
            mLoadManager = getLoaderManager();
            //从这个LoaderManager开始现有的Laoder。
            mLoadManager.restartLoader(StepsFragment.STEP_WEEK_FRAGMENT_INDEX, null,this);
        }
    }
}
