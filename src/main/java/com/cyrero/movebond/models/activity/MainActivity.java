package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.models.fitness.FitnessFragment;
import com.cyrero.movebond.models.fragment.MoveBandFragment;
import com.cyrero.movebond.models.me.DailyGoalActivity;
import com.cyrero.movebond.models.me.MeFragment;
import com.cyrero.movebond.models.me.ProfileActivity;
import com.cyrero.movebond.util.LogUtil;

/**
 * Main screen: FitnessFragment (home), MoveBandFragment and MeFragment as three tabs in
 * R.id.content_fl, chosen with the bottom tab bar. The tabs stay added and are only hidden and
 * shown, so each gets onHiddenChanged, which drives its loaders. FitnessFragment opens its step and
 * sleep details in the same container on the back stack; Back, and their own back buttons through
 * onBackPressed, pop them again.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set by the sleep-time editor (SelectTimestampActivity, SelectTimestampRUActivity) when it
     * is left, and cleared by SleepFragment before it opens the editor. When it is set as this
     * screen resumes, the detail fragments are popped, so home is shown and reloads the edited
     * sleep; the flag is then cleared.
     */
    public static boolean S_CLEAR_FRAGMENT = false;

    private static final String KEY_CURRENT_TAB = "current_tab";
    private static final int TAB_FITNESS = 0;
    private static final int TAB_MOVEBAND = 1;
    private static final int TAB_ME = 2;
    private static final String[] TAB_TAGS = {"tab_fitness", "tab_moveband", "tab_me"};
    private static final int[] TAB_BUTTON_IDS = {R.id.main_tab_fitness_rb, R.id.main_tab_moveband_rb,
            R.id.main_tab_me_rb};

    private final Fragment[] mTabFragments = new Fragment[TAB_TAGS.length];
    private int mCurrentTab = TAB_FITNESS;
    private FragmentManager mManager;
    private RadioGroup mTabGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mManager = getSupportFragmentManager();
        mTabGroup = (RadioGroup) findViewById(R.id.main_tab_rg);

        if (savedInstanceState == null) {
            mTabFragments[TAB_FITNESS] = new FitnessFragment();
            mTabFragments[TAB_MOVEBAND] = new MoveBandFragment();
            mTabFragments[TAB_ME] = new MeFragment();
            FragmentTransaction transaction = mManager.beginTransaction();
            // Every tab is added hidden and the current one is then shown, so it receives
            // onHiddenChanged(false) like a tab the user switches to.
            for (int i = 0; i < mTabFragments.length; i++) {
                transaction.add(R.id.content_fl, mTabFragments[i], TAB_TAGS[i]);
                transaction.hide(mTabFragments[i]);
            }
            transaction.show(mTabFragments[mCurrentTab]);
            transaction.commit();
        } else {
            // The fragment manager has restored the tabs with their hidden state.
            mCurrentTab = savedInstanceState.getInt(KEY_CURRENT_TAB, TAB_FITNESS);
            for (int i = 0; i < mTabFragments.length; i++) {
                mTabFragments[i] = mManager.findFragmentByTag(TAB_TAGS[i]);
            }
        }

        mTabGroup.check(TAB_BUTTON_IDS[mCurrentTab]);
        mTabGroup.setOnCheckedChangeListener(this);

        handleSignInterface(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleSignInterface(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (S_CLEAR_FRAGMENT) {
            S_CLEAR_FRAGMENT = false;
            clearDetailFragments();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB, mCurrentTab);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
            if (TAB_BUTTON_IDS[i] == checkedId) {
                switchTab(i);
                break;
            }
        }
    }

    private void switchTab(int tab) {
        if (tab == mCurrentTab) {
            return;
        }
        LogUtil.d(TAG, "switchTab " + mCurrentTab + " -> " + tab);
        // A step or sleep detail sits over home in the same container; it is closed first so it
        // does not stay on top of the new tab.
        clearDetailFragments();
        mManager.beginTransaction()
                .hide(mTabFragments[mCurrentTab])
                .show(mTabFragments[tab])
                .commit();
        mCurrentTab = tab;
    }

    /**
     * Pops every entry FitnessFragment put on the back stack, which removes the detail fragments
     * and shows home again.
     */
    private void clearDetailFragments() {
        if (mManager.getBackStackEntryCount() > 0) {
            mManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * DailyGoalActivity ends the sign-up flow by opening this screen with
     * ProfileActivity.signInterface set. The screens of that flow, which stay open under it, are
     * closed so Back does not lead into sign-up again.
     */
    private void handleSignInterface(Intent intent) {
        if (intent == null || !intent.getBooleanExtra(ProfileActivity.signInterface, false)) {
            return;
        }
        LogUtil.d(TAG, "sign-up finished, closing its screens");
        AppManager appManager = AppManager.getAppManager();
        appManager.finishActivity(TipChargeActivity.class);
        appManager.finishActivity(LoginActivity.class);
        appManager.finishActivity(SignUpActivity.class);
        appManager.finishActivity(SignUpActivityForChina.class);
        appManager.finishActivity(ProtectAccountActivity.class);
        appManager.finishActivity(ProfileActivity.class);
        appManager.finishActivity(PairActivity.class);
        appManager.finishActivity(DailyGoalActivity.class);
    }
}
