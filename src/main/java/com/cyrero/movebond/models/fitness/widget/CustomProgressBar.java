/*
 * Shows daily step progress toward a goal as a LinearLayout with five parts: a progress bar, a
 * percentage label, a goal label, a walking GIF and a finish GIF. setGender chooses which walking
 * GIF plays, and setWalkingPic plays or pauses it. setGoalProgress reads the goal from
 * PlanPreference, fills in the bar and labels, and then slides the percentage label and the walker
 * along the bar's width. The finish GIF replaces the bar and label once the goal is reached.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.viewEntity.Gender;

import java.util.Locale;

public class CustomProgressBar extends LinearLayout {
    private GifView mWalkingGif;
    private GifView mFinishGif;

    private TextView mGoalText;
    private TextView mProgressText;
    private ProgressBar mProgressBar;


    public CustomProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor runs this, so the views are set whichever constructor is used.
     */
    private void init(Context context) {
        // Inflates directly into this layout, so the findViewById calls below search its new
        // children. They must come after this call.
        inflate(context, R.layout.widget_custom_progress, this);
        mWalkingGif = (GifView) findViewById(R.id.custom_walking_gif);
        mFinishGif = (GifView) findViewById(R.id.custom_finish_gif);
        mGoalText = (TextView) findViewById(R.id.custom_goal_tv);
        mProgressText = (TextView) findViewById(R.id.custom_progress_tv);
        mProgressBar = (ProgressBar) findViewById(R.id.custom_progressbar_pb);
        mFinishGif.setMovieResource(R.raw.finish_goal);
        // The walker stays still until setWalkingPic(true) is called.
        mWalkingGif.setPaused(true);
    }


    /**
     * 设置行走gif 是否连接手环来控制
     *
     * @param isConnect
     */
    public void setWalkingPic(boolean isConnect) {
        // Changes the paused state only when it differs from the one requested, so calling this
        // again with the same flag does nothing.
        if (isConnect) {
            if (mWalkingGif.isPaused()) {
                mWalkingGif.setPaused(false);
            }
        } else {
            if (!mWalkingGif.isPaused()) {
                mWalkingGif.setPaused(true);
            }
        }
    }

    /**
     * 设置性别显示的 gif
     *
     * @param gender
     */
    public void setGender(String gender) {
        // A null or non-female value falls back to the boy GIF. A default-locale language of "ar"
        // selects the _ar variant in both branches.
        if (gender != null) {
            if (gender.equals(Gender.female.name())) {
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    mWalkingGif.setMovieResource(R.raw.walking_girl_ar);
                } else {
                    mWalkingGif.setMovieResource(R.raw.walking_girls);
                }
            } else {
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    mWalkingGif.setMovieResource(R.raw.walking_boy_ar);
                } else {
                    mWalkingGif.setMovieResource(R.raw.walking_boys);
                }
            }
        } else {
            if (Locale.getDefault().getLanguage().equals("ar")) {
                mWalkingGif.setMovieResource(R.raw.walking_boy_ar);
            } else {
                mWalkingGif.setMovieResource(R.raw.walking_boys);
            }
        }
    }

    /**
     * 记录当日总步数
     *
     * @param mContext
     */
    public void setGoalProgress(int totalSteps, Context mContext) {
        PlanPreference mPlanPreference = PlanPreference.getInstance(mContext);
        int goal = mPlanPreference.getGoalSteps();

        // Percent of the goal, truncated toward zero: 4500 steps of a 10000 goal gives 45. The
        // multiplication runs in float, so totalSteps * 100 cannot overflow int.
        int progress = (int) (totalSteps * 1.0f * 100 / goal);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int max = mProgressBar.getMax();

        mProgressBar.setProgress(progress);
        mProgressText.setText(progress + "%");
        mGoalText.setText(goal + "");

        // Visibility is reset before the check below, so views hidden by an earlier completed goal
        // reappear when progress drops under 100.
        mProgressText.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mFinishGif.setVisibility(View.INVISIBLE);

        // From here on, progress only positions the walker and label, because the bar and text
        // already hold the real value. At 100 or more the walker is parked at 94. Otherwise it
        // moves back 5 points, and values under 5 become 0.
        if (progress >= 100) {
            mFinishGif.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressText.setVisibility(View.INVISIBLE);
            progress = 94;
        } else if (progress < 5) {
            progress = 0;
        } else {
            progress = progress - 5;
        }


        int offset_20 = (int) getResources().getDimension(R.dimen.margin_20);
        int offser_3 = (int) getResources().getDimension(R.dimen.size_5_dp);
        // progress% 处 离屏幕左边距的距离
        int margin = (screenWidth - offset_20 * 2) * progress / max;


        // The casts require these views to carry LinearLayout.LayoutParams, otherwise a
        // ClassCastException is thrown.
        LayoutParams params1 = (LayoutParams) mProgressText.getLayoutParams();
        LayoutParams params2 = (LayoutParams) mWalkingGif.getLayoutParams();
        params1.setMarginStart(margin + offset_20);
        params2.setMarginStart(margin + offser_3);

        // Setting the params back is what makes the new start margins apply at the next layout
        // pass.
        mProgressText.setLayoutParams(params1);
        mWalkingGif.setLayoutParams(params2);

    }
}
