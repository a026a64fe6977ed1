package com.cyrero.movebond.models.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.movebond.common.BaseFragment;

/**
 * Base of the app's screens built from hooks. The hooks run in this order: init in onCreate,
 * initView in onCreateView (its view becomes the fragment's view), then initData and initListener
 * in onActivityCreated, when the view exists and the activity has finished its own onCreate.
 */
public abstract class BaseFragments extends BaseFragment {

    /**
     * The hosting activity, set in onAttach. Subclasses inflate their layouts with it, so a
     * fragment tag inside such a layout is added to the activity's fragment manager.
     */
    protected Context mContext;

    /**
     * The moment, in milliseconds, whose day, week, month or year a screen shows. It starts at
     * the time the fragment is created and is moved with setTime.
     */
    private long mTime = System.currentTimeMillis();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListener();
    }

    /**
     * Runs once in onCreate, before any view exists.
     */
    public void init() {
    }

    /**
     * Builds and returns the fragment's view.
     */
    public abstract View initView();

    /**
     * Runs after initView, once the activity is created.
     */
    public void initData() {
    }

    /**
     * Runs right after initData.
     */
    public void initListener() {
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }
}
