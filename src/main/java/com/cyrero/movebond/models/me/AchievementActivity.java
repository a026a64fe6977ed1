/*
 * Shows a grid of badge cells, one for each ACHIEVE_TYPE entry after the first, and opens
 * AchievementDetailActivity for a tapped badge. When the adapter binds a cell, it queries
 * AchievementBleEntity through the content resolver for badge id position+1. It then picks the
 * done or grey drawable and appends any non-null record to achievementSummaryList. A tap looks up
 * that shared list by badge id, so a badge's details reach the detail screen only if its cell has
 * been bound since onResume last cleared the list. The earned count in the header is computed
 * separately, by querying each id from 1 upward.
 */
package com.cyrero.movebond.models.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.models.me.AchievementInfos.ACHIEVE_TYPE;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class AchievementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared with AchievementDetailActivity, which imports them statically and
     * forwards some of them to AchievementShareActivity.
     */
    public static final String EXTRA_POSITION = "badges_position";
    public static final String EXTRA_STRING_CONTROL = "badges_string_control";
    public static final String EXTRA_GET_TIME = "badges_get_time";
    public static final String EXTRA_GET_BADAGE_COUNTS = "get_badge_counts";
    public static final String EXTRA_MAX_STEP = "badges_max_step";
    public static final String EXTRA_LONGEST_STREAK = "extra_longest_streak";
    public static final String EXTRA_MAX_DAILYGOAL = "max_daily_goal";

    private ImageView mbackImageButton;
    /**
     * Records collected by MedalAdapter.getView as cells are bound and read only by
     * getCurrentAchievement. A cell that is bound again adds its record again, and the lookup
     * takes the first match.
     */
    private List<AchievementBleEntity> achievementSummaryList;

    /**
     * Running count of earned badges, reset and rebuilt by each checkGetAchivement call.
     */
    private int getBadgeNumber = 0;
    private TextView getbadgeView;
    private List<MedalInfo> Medals = new ArrayList<MedalInfo>();

    private int longestStreak = 0;
    // Maps grid positions to badge indices
    private static final int[] mBadgeMap = {
            0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17
    };

    /**
     * Grid tap handler: the adapter position is zero-based, and showAchievementDialog turns it
     * into the one-based badge id.
     */
    class ItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.v("AnimationImageView", "ItemClickListener position is " + position);
            showAchievementDialog(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);
        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(255,0,204,212));
        mbackImageButton = (ImageView) findViewById(R.id.achievements_back);
        mbackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Created before initView so that getView has a list to append to when the grid is first
        // laid out.
        achievementSummaryList = new ArrayList<AchievementBleEntity>();
        initView();
    }

    /**
     * Counts earned badges by querying ids 1 through MAX_BADGE_COUNT - 1 one at a time, where a
     * missing record counts as not earned. The label is updated inside the loop and again by
     * callers with the returned total, always against a fixed denominator of 18.
     */
    private int checkGetAchivement(){
        int tramp_id;
        // Reset so that repeated calls from initView and onResume do not add to the previous
        // total.
        getBadgeNumber = 0;
        for(tramp_id = 1;tramp_id<AchievementBleEntity.MAX_BADGE_COUNT;tramp_id++){
            AchievementBleEntity result = AchievementBleEntity.queryAchievementDetails(getContentResolver(), tramp_id);
            if (result!=null && result.isBadgeStatus()) {
                getBadgeNumber++;
                getbadgeView.setText(String.valueOf(getBadgeNumber)+"/18");

            }
        }

        return getBadgeNumber;
    }

    @Override
    protected void onResume() {
        // The list is cleared before a fresh adapter is installed, so taps after returning see
        // records re-read during the new binding.
        super.onResume();
        if (achievementSummaryList != null) {
            achievementSummaryList.clear();
        }
        initView();
        getbadgeView.setText(String.valueOf(checkGetAchivement())+"/18");
    }

    private void initView() {
        // Each call installs a new MedalAdapter, so the grid rebinds its cells and re-queries
        // their records.
        GridView medalGridView = (GridView) findViewById(R.id.medal_grid_view);
        medalGridView.setAdapter(new MedalAdapter(this));
        getbadgeView = (TextView) findViewById(R.id.getBadgeNumber_view);
        getbadgeView.setText(String.valueOf(checkGetAchivement())+"/18");

        medalGridView.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * Converts a grid position to a badge id, copies the matching record's fields into extras and
     * opens the detail screen. Example: tapping the first cell gives position 0, index 1, and the
     * record whose getBadge_id() is 1. With no record, the extras carry time -1, status false,
     * count 0, max step -1, daily goal -1 and streak 0.
     */
    private void showAchievementDialog(int index){
        long time = -1;
        boolean strShow = false;
        int getBadgetimes = 0 ;
        int maxSteps = -1;
        int MaxDailyGoal = -1;
        // Grid cell 0 shows ACHIEVE_TYPE entry 1 (see getView), so the id is shifted by one, and
        // the detail screen indexes ACHIEVE_TYPE with this value directly.
        index = index + 1;
        AchievementBleEntity tempachivementSummary;
        tempachivementSummary = getCurrentAchievement(index);
        if(tempachivementSummary == null) {
            strShow = false;
            longestStreak = 0;

        }else{
            time = tempachivementSummary.getObtainTimestamp();
            strShow = tempachivementSummary.isBadgeStatus();
            getBadgetimes = tempachivementSummary.getCounts();
            maxSteps = tempachivementSummary.getMaxStepRecord();
            MaxDailyGoal = tempachivementSummary.getMaxDailyGoal();
            // longestStreak is a field. When no record is found, it is reset to 0 above so that
            // the value from an earlier click is not sent.
            longestStreak = tempachivementSummary.getMaxInsistRecord();
        }

        Intent mIntent = new Intent(this, AchievementDetailActivity.class);
        mIntent.putExtra(EXTRA_POSITION, index);
        mIntent.putExtra(EXTRA_GET_BADAGE_COUNTS, getBadgetimes);
        mIntent.putExtra(EXTRA_MAX_STEP, maxSteps);
        mIntent.putExtra(EXTRA_GET_TIME, time);
        mIntent.putExtra(EXTRA_STRING_CONTROL, strShow);
        mIntent.putExtra(EXTRA_MAX_DAILYGOAL, MaxDailyGoal);
        mIntent.putExtra(EXTRA_LONGEST_STREAK, longestStreak);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
    }

    /**
     * Linear search of the records bound so far. It returns null when no record has the id, which
     * includes the case where the cell for that id has not been bound yet.
     */
    private AchievementBleEntity getCurrentAchievement(int index){
        AchievementBleEntity temAcheievement = null;
        if (achievementSummaryList != null) {
            for (int i = 0; i < achievementSummaryList.size(); i++) {
                if (achievementSummaryList.get(i).getBadge_id() == index) {
                    temAcheievement = achievementSummaryList.get(i);
                    break;
                }
            }
        }else{
            return null;
        }
        return temAcheievement;
    }

    /**
     * Per-cell view references, stored on the inflated view with setTag so that recycled cells
     * skip findViewById.
     */
    public class ViewHolder {
        private ProgressBar mProgressBar;
        private TextView title;
    }
    /**
     * Because getItem returns null, clicks are resolved by position rather than by item.
     */
    public class MedalAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater = null;
        private Context mContext;

        public MedalAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            // The count must not exceed the 18 entries of mBadgeMap, since getView indexes that
            // array by position. With the +1 offset, grid positions cover enum entries 1 through
            // length - 2.
            return ACHIEVE_TYPE.values().length - 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.v("AnimationImageView", "position is " + position);
            // mBadgeMap is the identity for 0..17, so position is unchanged. From here, position +
            // 1 is both the enum index and the badge id: position 4 uses ACHIEVE_TYPE.values()[5]
            // and badge id 5.
            position = mBadgeMap[position];
            ViewHolder mViewHolder = null;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.medal_list_item, null);
                mViewHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.medal_progressbar);
                mViewHolder.title = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.title.setText(ACHIEVE_TYPE.values()[position +1].getMedalNameID());
            // This query runs on every bind, including when a recycled cell is rebound, and it is
            // what fills achievementSummaryList for click lookups.
            AchievementBleEntity result = AchievementBleEntity.queryAchievementDetails(mContext.getContentResolver(), position+1);
            if(result!=null){
                achievementSummaryList.add(result);
            }
            // A record that exists but is not earned gets the grey drawable, the same as a missing
            // record.
            if(result!=null && (result.isBadgeStatus())){
                mViewHolder.mProgressBar.setProgressDrawable(getResources().getDrawable(ACHIEVE_TYPE.values()[position +1].getSmallDoneDrawableID()));
            } else {
                mViewHolder.mProgressBar.setProgressDrawable(getResources().getDrawable(ACHIEVE_TYPE.values()[position +1].getSmallGreyImageID()));
            }
            return convertView;
        }

    }
    /**
     * Handles two view ids: the user icon reopens this screen and rl_ach closes it, while any
     * other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.me_user_icon_image:
                Intent user_intent = new Intent(this, AchievementActivity.class);
                startActivity(user_intent);
                break;

            case R.id.rl_ach:
                finish();
                break;
        }

    }

}
