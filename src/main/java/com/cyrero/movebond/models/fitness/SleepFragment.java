/*
 * Hosts the sleep screen: a radio group switches between day, week, month and year child fragments
 * that share one container, with only the chosen one shown. The day child calls initDataStatistics
 * after each load to fill the header. The edit button opens a timestamp picker seeded with the day
 * child's edit window. The positions in ID_TIME_RADIOBUTTONS and mChildFragments match the
 * *_FRAGMENT_INDEX constants, and mLastIndex records the visible child so the next switch can hide
 * it.
 */
package com.cyrero.movebond.models.fitness;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.fragment.BaseFragments;

import java.util.Locale;

public class SleepFragment extends BaseFragments implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Used both as seconds per minute and minutes per hour when splitting second counts.
     */
    private static final int MINUTE_IN_SECOND = 60;

    private static final String TAG = "SleepFragment";
    private View mView;
    private RadioGroup mTimeRadioGroup;

    private TextView tvTotalHour, tvTotalMin, tvDeepHour, tvDeepMin, tvBeedtime, tvWaketime, tvTopGreeting;

    private ImageView ivBack;

    /**
     * Ordered like the index constants, so getMoreData can check a button by child index.
     */
    public final static int[] ID_TIME_RADIOBUTTONS = {R.id.sleep_day_rb, R.id.sleep_week_rb,
            R.id.sleep_month_rb, R.id.sleep_year_rb};

    //Child fragment
    public final static int SLEEP_DAY_FRAGMENT_INDEX = 0;
    public final static int SLEEP_WEEK_FRAGMENT_INDEX = 1;
    public final static int SLEEP_MONTH_FRAGMENT_INDEX = 2;
    public final static int SLEEP_YEAR_FRAGMENT_INDEX = 3;

    //Class Child Fragments
    private Fragment[] mChildFragments;
    private TextView mTVEdit;

    /**
     * Both start at 0, matching the day child that initData leaves shown.
     */
    private int mCurrentIndex, mLastIndex;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sleep, null);
        return mView;
    }

    @Override
    public void initData() {
        ivBack = (ImageView) mView.findViewById(R.id.sleep_back_iv);
        mTimeRadioGroup = (RadioGroup) mView.findViewById(R.id.sleep_rg);
        tvTotalHour = (TextView) mView.findViewById(R.id.sleep_total_time_hour_tv);
        tvTotalMin = (TextView) mView.findViewById(R.id.sleep_total_time_m_tv);
        tvDeepHour = (TextView) mView.findViewById(R.id.sleep_deep_h_tv);
        tvDeepMin = (TextView) mView.findViewById(R.id.sleep_deep_m_tv);
        tvBeedtime = (TextView) mView.findViewById(R.id.sleep_bedtime_tv);
        tvWaketime = (TextView) mView.findViewById(R.id.sleep_waketime_tv);
        tvTopGreeting = (TextView) mView.findViewById(R.id.sleep_title_tv);
        mTVEdit = (TextView) mView.findViewById(R.id.tv_edit);
        mTVEdit.setOnClickListener(this);

        mChildFragments = new Fragment[]{
                new SleepDayFragment(),
                new SleepWeekFragment(),
                new SleepMonthFragment(),
                new SleepYearFragment()
        };
        // All four children are added to one container and hidden, then the day child is shown, in
        // a single transaction. Later switches only toggle visibility and never replace the
        // fragments, which keeps the cast in onClick valid.
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction tran = manager.beginTransaction();
        for (int i = 0; i < mChildFragments.length; i++) {
            tran.add(R.id.sleep_day_ll, mChildFragments[i]);
            tran.hide(mChildFragments[i]);
        }
        tran.show(mChildFragments[SLEEP_DAY_FRAGMENT_INDEX]);
        tran.commit();
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(this);
        mTimeRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.sleep_back_iv:
                getActivity().onBackPressed();
                break;
            case R.id.tv_edit:
                MainActivity.S_CLEAR_FRAGMENT = false;
                Intent intent = new Intent();
                // Under the Russian locale the picker's RU variant is opened instead.
                if (Locale.getDefault().getLanguage().equals("ru")) {
                    intent.setClass(getContext(), SelectTimestampRUActivity.class);
                } else {
                    intent.setClass(getContext(), SelectTimestampActivity.class);
                }
                // date is the shown day's start in seconds. start_time and end_time are the day
                // child's last edit window, also in seconds, or 0 if it has not loaded yet.
                long date = BondDateUtil.getDayStartTimestamp(((SleepDayFragment)mChildFragments[SLEEP_DAY_FRAGMENT_INDEX]).getTime())/1000;

                intent.putExtra("start_time",((SleepDayFragment)mChildFragments[SLEEP_DAY_FRAGMENT_INDEX]).getmEditStart());
                intent.putExtra("end_time",((SleepDayFragment)mChildFragments[SLEEP_DAY_FRAGMENT_INDEX]).getmEditEnd());
                intent.putExtra("date",date);
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Only the day view supports editing, so the edit button is made INVISIBLE, keeping its
        // layout space, for the other periods; an unknown id leaves mCurrentIndex unchanged.
        switch (checkedId) {
            case R.id.sleep_day_rb:
                mCurrentIndex = SLEEP_DAY_FRAGMENT_INDEX;
                mTVEdit.setVisibility(View.VISIBLE);
                break;
            case R.id.sleep_week_rb:
                mCurrentIndex = SLEEP_WEEK_FRAGMENT_INDEX;
                mTVEdit.setVisibility(View.INVISIBLE);
                break;
            case R.id.sleep_month_rb:
                mCurrentIndex = SLEEP_MONTH_FRAGMENT_INDEX;
                mTVEdit.setVisibility(View.INVISIBLE);
                break;
            case R.id.sleep_year_rb:
                mCurrentIndex = SLEEP_YEAR_FRAGMENT_INDEX;
                mTVEdit.setVisibility(View.INVISIBLE);
                break;
        }
        getChildFragmentManager()
                .beginTransaction()
                .hide(mChildFragments[mLastIndex])
                .show(mChildFragments[mCurrentIndex])
                .commit();
        mLastIndex = mCurrentIndex;


    }


    /**
     * Refresh the top line statistical data
     *
     * @param title
     * @param total
     * @param deep
     * @param bedtime
     * @param waketime
     */
    public void initDataStatistics(String title, long total, long deep, long bedtime, long waketime) {
        // Values are in seconds: total 27000 shows 7 hours and 30 minutes. The times are
        // multiplied by 1000 because formatDate takes milliseconds here.
        tvTopGreeting.setText(title);
        tvTotalHour.setText("" + (total / MINUTE_IN_SECOND / MINUTE_IN_SECOND));
        tvTotalMin.setText("" + (total / MINUTE_IN_SECOND % MINUTE_IN_SECOND));
        tvDeepHour.setText("" + (deep / MINUTE_IN_SECOND / MINUTE_IN_SECOND));
        tvDeepMin.setText("" + (deep / MINUTE_IN_SECOND % MINUTE_IN_SECOND));
        tvBeedtime.setText(BondDateUtil.formatDate(bedtime * 1000, "HH:mm"));
        tvWaketime.setText(BondDateUtil.formatDate(waketime * 1000, "HH:mm"));
    }

    //Switch to the destination child fragment and set the time it shows
    public void getMoreData(long time, int des, int current) {
        // des and current are child indexes, and des also selects the radio button. The time is
        // set on the destination before the transaction that shows it, so the day child reloads
        // the new date in onHiddenChanged.
        mTimeRadioGroup.check(ID_TIME_RADIOBUTTONS[des]);
        BaseFragments desFragment = (BaseFragments) mChildFragments[des];
        desFragment.setTime(time);
        getChildFragmentManager()
                .beginTransaction()
                .hide(mChildFragments[current])
                .show(mChildFragments[des])
                .commit();
    }
}
