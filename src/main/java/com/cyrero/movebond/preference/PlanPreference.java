package com.cyrero.movebond.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.util.Constants;

/*************************************************************************************
 * @desc：用户每日目标（计划）存储类
 **************************************************************************************/
public final class PlanPreference {

    private SharedPreferences mPreferences;

    private SharedPreferences.Editor mEditor;

    private static final String KEY_PLAN_GOAL_STEPS = "plan_goal_steps";

    private PlanPreference(Context context) {
        // Like ProfilePreference, the file name includes Tracker.getName() as read at
        // construction.
        mPreferences = new SettingSharedPreferences(context, "plan_info_" + Tracker.getName());
        mEditor = mPreferences.edit();
    }

    /**
     * A new instance is built on every call, so values written by another process are read
     * again. The argument is replaced by the application context.
     */
    public synchronized static PlanPreference getInstance(Context context) {
        return new PlanPreference(AndroidApplication.getInstance().getApplicationContext());
    }

    /**
     * The daily step goal. Returns Constants.DEFAULT_PLAN_STEP until a goal has been saved.
     */
    public int getGoalSteps() {
        return mPreferences.getInt(KEY_PLAN_GOAL_STEPS, Constants.DEFAULT_PLAN_STEP);
    }

    public void setGoalSteps(int steps) {
        mEditor.putInt(KEY_PLAN_GOAL_STEPS, steps).commit();
    }
}
