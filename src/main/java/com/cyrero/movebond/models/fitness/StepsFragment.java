/*
 * Hosts the day, week, month and year step views as child fragments, switches between them from a
 * radio group and owns the statistics header that the children fill in. All four children are
 * added once and kept hidden except the current one, so a switch is a hide/show rather than a
 * replace. mlastIndex and mCurrentIndex track which child is showing. The index constants double
 * as positions in mChildFragmentList and ID_TIME_RADIOBUTTONS and as the loader ids the week and
 * year children use. Children call initDataStatistics after each load and getMoreData to drill
 * down to a finer view.
 */
package com.cyrero.movebond.models.fitness;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.fitness.widget.StepTopViewStub;
import com.cyrero.movebond.models.fragment.BaseFragments;

public class StepsFragment extends BaseFragments implements RadioGroup.OnCheckedChangeListener {


    private View mView;

    /**
     * These values index mChildFragmentList and ID_TIME_RADIOBUTTONS, so the order of both arrays
     * must match them.
     */
    public static final int STEP_DAY_FRAGMENT_INDEX=0;
    public static final int STEP_WEEK_FRAGMENT_INDEX=1;
    public static final int STEP_MONTH_FRAGMENT_INDEX=2;
    public static final int STEP_YEAR_FRAGMENT_INDEX=3;

    /**
     * Ordered by the index constants so that getMoreData can check the button for a target view.
     */
    public static final int[] ID_TIME_RADIOBUTTONS={
            R.id.step_day_rb,
            R.id.step_week_rb,
            R.id.step_month_rb,
            R.id.step_year_rb
    };

    //days weeks months year
    private RadioGroup mTimeRg;

    //child fragment list
    private Fragment[] mChildFragmentList;

    /**
     * Starts at 0, matching the day child shown in initData, and is updated after each switch so
     * the next switch hides the right child.
     */
    private int mlastIndex;
    private int mCurrentIndex;

    //title contant
    private ImageView ivBack;
    private StepTopViewStub mStubTotalSteps;
    private StepTopViewStub mStubSuccessRate;
    private StepTopViewStub mStubDistance;
    private StepTopViewStub mStubCalories;
    private TextView mTopGreeting;


    @Override
    public View initView() {
        mView=LayoutInflater.from(mContext).inflate(R.layout.fragment_step,null);
        return mView;
    }

    @Override
    public void initData() {
        ivBack = (ImageView) mView.findViewById(R.id.step_back_iv);
        mTimeRg=(RadioGroup) mView.findViewById(R.id.steps_rg);
        mTopGreeting = (TextView) mView.findViewById(R.id.step_top_greeting_tv);
        mStubTotalSteps = (StepTopViewStub) mView.findViewById(R.id.step_step_sts);
        mStubDistance = (StepTopViewStub) mView.findViewById(R.id.step_distance_sts);
        mStubSuccessRate = (StepTopViewStub) mView.findViewById(R.id.step_rate_sts);
        mStubCalories = (StepTopViewStub) mView.findViewById(R.id.step_cal_sts);

        mChildFragmentList=new Fragment[]{
                new StepDayFragment(),
                new StepWeekFragment(),
                new StepMonthFragment(),
                new StepYearFragment()
        };

        //拿到fragmentManager
        FragmentManager manager=getChildFragmentManager();
        //开启事务
        FragmentTransaction transac=manager.beginTransaction();
        //往界面上添加fragment,
        for (int i=0;i<mChildFragmentList.length;i++){
            // Every child is added and hidden, then only day is shown, so each child exists up
            // front and later switches only toggle visibility.
            transac.add(R.id.steps_form_ll,mChildFragmentList[i]);
            transac.hide(mChildFragmentList[i]);
        }

        //将day显示出来
        transac.show(mChildFragmentList[STEP_DAY_FRAGMENT_INDEX]);

        //提交事务
        transac.commit();
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        mTimeRg.setOnCheckedChangeListener(this);
    }

    /**
     * 选择不同fragment,监听事件,切换fragment
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.step_day_rb:
                mCurrentIndex=STEP_DAY_FRAGMENT_INDEX;
                break;
            case R.id.step_week_rb:
                mCurrentIndex=STEP_WEEK_FRAGMENT_INDEX;
                break;
            case R.id.step_month_rb:
                mCurrentIndex=STEP_MONTH_FRAGMENT_INDEX;
                break;
            case R.id.step_year_rb:
                mCurrentIndex=STEP_YEAR_FRAGMENT_INDEX;
                break;
            // An unknown id leaves mCurrentIndex unchanged, so the transaction below hides and
            // then re-shows the current child.
            default:
                break;
        }
        getChildFragmentManager().beginTransaction().hide(mChildFragmentList[mlastIndex]).show(mChildFragmentList[mCurrentIndex]).commit();
        mlastIndex=mCurrentIndex;
    }

    /**
     * 动态更改界面上的文字数字
     */
    public void initDataStatistics(String greeting, int totalSteps, int sucessRate,
                                   float totalDistance, float totalCalories){
        this.mTopGreeting.setText(greeting);
        // String.format uses the default locale, so a distance of 3.456 appears as "3.46" or
        // "3,46" depending on it.
        this.mStubDistance.setmCount(String.format("%.2f",totalDistance));
        this.mStubTotalSteps.setmCount(""+totalSteps);
        this.mStubSuccessRate.setmCount(sucessRate+"%");
        // Calories are shown as a whole number rounded up from the absolute value: 120.2 becomes
        // 121 and -5.5 becomes 6.
        this.mStubCalories.setmCount(String.format("%d",(int)( Math.ceil(Math.abs(totalCalories)))));
    }

    /**
     * 切换fragment
     */
    public void getMoreData(long time,int des,int current){
        // When the checked button changes, checking it fires onCheckedChanged, which hides the
        // last child, shows des and updates mlastIndex. The time is set before the committed
        // transactions run, so the target's onHiddenChanged reloads with it.
        mTimeRg.check(ID_TIME_RADIOBUTTONS[des]);
        BaseFragments desFragment=(BaseFragments) mChildFragmentList[des];
        desFragment.setTime(time);
        // A second hide/show of current and des; by this point mlastIndex already equals des when
        // the check changed the selection.
        getChildFragmentManager().beginTransaction().hide(mChildFragmentList[current]).show(mChildFragmentList[des]).commit();
    }
}
