/*
 * Shows one badge's detail screen from the extras that AchievementActivity packs, using the
 * position extra directly as an index into ACHIEVE_TYPE.values(). onCreate reads every extra and
 * picks the animation size from display width and density before calling initView, which fills the
 * views from those fields. An earned badge gets the big done image, an animation loaded by Glide,
 * a detail text, and a date line whose wording depends on the badge id. An unearned badge gets the
 * big grey image, the achievement_detail_bg background and a hidden date line. The share button
 * forwards some of the extras to AchievementShareActivity and closes this screen.
 */
package com.cyrero.movebond.models.me;

import static com.cyrero.movebond.models.me.AchievementActivity.EXTRA_GET_BADAGE_COUNTS;
import static com.cyrero.movebond.models.me.AchievementActivity.EXTRA_GET_TIME;
import static com.cyrero.movebond.models.me.AchievementActivity.EXTRA_LONGEST_STREAK;
import static com.cyrero.movebond.models.me.AchievementActivity.EXTRA_MAX_DAILYGOAL;
import static com.cyrero.movebond.models.me.AchievementActivity.EXTRA_MAX_STEP;
import static com.cyrero.movebond.models.me.AchievementActivity.EXTRA_POSITION;
import static com.cyrero.movebond.models.me.AchievementActivity.EXTRA_STRING_CONTROL;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.models.me.AchievementInfos.ACHIEVE_TYPE;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.util.TimeUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class AchievementDetailActivity extends BaseActivity {


    private TextView badgeName;
    private TextView dateView;
    private TextView medal_detailView;
    private ImageView imageView;
    private Button mShareButton;
    private ImageView backImag;
    /**
     * One-based badge id from AchievementActivity, and also the ACHIEVE_TYPE index for every
     * lookup in initView, so it must be within ACHIEVE_TYPE.values().
     */
    private int index;
    private int maxStep;
    private int maxDailyGoal;
    private int longestStreak;
    /**
     * Obtain timestamp of the record, formatted by TimeUtil for the date line; AchievementActivity
     * sends -1 when no record was found.
     */
    private long get_time;
    private int getBadgeCounts;
    private boolean isGetBadge;

    ImageView imageViewGif;
    /**
     * Set in onCreate and read by initView to choose R.raw.animation over R.raw.animation_small.
     */
    boolean isUseLargerGif = false;
    RelativeLayout background_layout;
    private RelativeLayout achievement_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement_detail);
        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(255,0,204,212));
        Intent mIntent = getIntent();
        // These defaults apply only when an extra is absent, since AchievementActivity puts every
        // key and uses -1 or 0 when no record was found.
        index = mIntent.getIntExtra(EXTRA_POSITION, -1);
        get_time = mIntent.getLongExtra(EXTRA_GET_TIME, 0);
        isGetBadge = mIntent.getBooleanExtra(EXTRA_STRING_CONTROL, false);
        getBadgeCounts = mIntent.getIntExtra(EXTRA_GET_BADAGE_COUNTS,0);
        maxStep = mIntent.getIntExtra(EXTRA_MAX_STEP,0);
        longestStreak = mIntent.getIntExtra(EXTRA_LONGEST_STREAK,0);
        maxDailyGoal = mIntent.getIntExtra(EXTRA_MAX_DAILYGOAL,0);
        imageViewGif = (ImageView)findViewById(R.id.background_gif);
        background_layout  = (RelativeLayout)findViewById(R.id.background);
        achievement_layout = (RelativeLayout)findViewById(R.id.achievement_layout);
        backImag = (ImageView) findViewById(R.id.close_image);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        float scale = getResources().getDisplayMetrics().density;
        LogUtil.d("AchievementActivity", "screenWidth=" + screenWidth
                + " screenHeight=" + screenHeight + " scale=" + scale);

        // Large screens with high density get the larger animation
        if(screenWidth >= 720 && scale > 2.0f){
            // For example, a screen 1080 px wide at density 3.0 gets the larger file, while 720 px
            // at exactly 2.0 does not, because the density test is strict.
            isUseLargerGif = true;
        }else{
            isUseLargerGif = false;
        }

        // Must run after the extras and the size check, since initView reads isGetBadge, index and
        // isUseLargerGif.
        initView();
    }

    private void initView() {
        badgeName = (TextView) findViewById(R.id.medal_name);
        imageView = (ImageView) findViewById(R.id.medal_imageView);
        medal_detailView = (TextView) findViewById(R.id.medal_detail);
        dateView = (TextView) findViewById(R.id.medal_gotTime);
        mShareButton = (Button) findViewById(R.id.share_btn);

        backImag.setOnClickListener(view -> finish());
        // For an unearned badge only position and time are passed, while an earned one also
        // carries max step, status and streak. This screen finishes after starting the share
        // screen in both cases.
        mShareButton.setOnClickListener(view -> {
            if(!isGetBadge){
                Intent mIntent = new Intent(this,AchievementShareActivity.class);
                mIntent.putExtra(EXTRA_POSITION, index);
                mIntent.putExtra(EXTRA_GET_TIME, get_time);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
            }else{
                Intent mIntent = new Intent(this,AchievementShareActivity.class);
                mIntent.putExtra(EXTRA_POSITION, index);
                mIntent.putExtra(EXTRA_GET_TIME, get_time);
                mIntent.putExtra(EXTRA_MAX_STEP, maxStep);
                mIntent.putExtra(EXTRA_STRING_CONTROL, isGetBadge);
                mIntent.putExtra(EXTRA_LONGEST_STREAK, longestStreak);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);

            }
            this.finish();
        });

        if (isGetBadge) {
            imageView.setImageResource(ACHIEVE_TYPE.values()[index].getBig_Done_ImageID());
            if(isUseLargerGif){
                // DiskCacheStrategy.SOURCE keeps the raw GIF data in Glide's disk cache.
                Glide.with(this).load(R.raw.animation).asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageViewGif);
            }else{
                Glide.with(this).load(R.raw.animation_small).asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageViewGif);
            }
            badgeName.setText(ACHIEVE_TYPE.values()[index].getMedalNameID());
            String badgeText = getResources().getString(ACHIEVE_TYPE.values()[index].getMedal_Share_Before_DetailID());
            // Only the new-goal badge's detail text is treated as a format string, filled with the
            // max daily goal passed in.
            if (index == AchievementBleEntity.NEW_GOAL_BADGE_ID) {
                badgeText = String.format(getString(ACHIEVE_TYPE.values()[index].getMedal_Share_Before_DetailID()), maxDailyGoal);
            }
            medal_detailView.setText(badgeText);

            dateView.setVisibility(View.VISIBLE);
            // Repeatable badges show how many times they were earned and switch to the plural
            // string when the count is above 1. For example, a count of 3 uses get_badge_times and
            // a count of 1 uses get_badge_time, and both receive the count and the formatted time.
            if ((index == AchievementBleEntity.PERFECT_DAY_BADGE_ID)
                || (index == AchievementBleEntity.DOUBLE_MOVE_BADGE_ID)
                    || (index == AchievementBleEntity.TRIPLE_MOVE_BADGE_ID)
                    || (index == AchievementBleEntity.QUADRUPLE_MOVE_BADGE_ID)) {
                if (getBadgeCounts > 1) {
                    dateView.setText(String.format(getString(R.string.get_badge_times), getBadgeCounts, TimeUtil.getDataTimeFormat1(this, get_time)));
                } else {
                    dateView.setText(String.format(getString(R.string.get_badge_time), getBadgeCounts, TimeUtil.getDataTimeFormat1(this, get_time)));
                }
            } else if(index == AchievementBleEntity.NEW_RECORD_BADGE_ID) {
                dateView.setText(String.format(getString(R.string.most_rescent_max_step), maxStep, TimeUtil.getDataTimeFormat1(this, get_time)));

            } else if(index == AchievementBleEntity.LONGEST_STREAK_BADGE_ID) {
                dateView.setText(String.format(getString(R.string.longest_counts),longestStreak,  TimeUtil.getDataTimeFormat1(this, get_time)));
            } else{
                dateView.setText(String.format(getString(R.string.most_recent), TimeUtil.getDataTimeFormat1(this, get_time)));
            }
        } else {
            imageView.setImageResource(ACHIEVE_TYPE.values()[index].getBig_Grey_ImageID());
            badgeName.setText(ACHIEVE_TYPE.values()[index].getMedalNameID());
            background_layout.setBackground(getResources().getDrawable(R.drawable.achievement_detail_bg));
            medal_detailView.setText(ACHIEVE_TYPE.values()[index].NogetMedal_Share_before_DetailID());
            dateView.setVisibility(View.INVISIBLE);
        }
    }
}
