/*
 * Shows the user's profile screen: nickname, avatar with a blurred copy as the header background,
 * daily step goal, badge count, average steps, total kilometres and goal-day count. Step summaries
 * come from a CursorLoader with id 11 and are totalled on a worker thread, which sends message 2
 * to mHandler to update the text views on the main thread. The same thread runs the summary-based
 * badge checks. Per-minute activity rows from loader 13 drive the workout badges, and loader 12
 * recounts earned badges for message 1. Awarded badges are written to the achievement provider and
 * shown through AchievementDetailActivity. One receiver, registered in initView and unregistered
 * in onDestroyView, reloads data on sync completion and on a change of day, and the static isCal
 * flags keep a new load from starting a calculation while one is still running.
 */
package com.cyrero.movebond.models.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.bleTask.sport.SportSummary;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DailyGoalModel;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;
import com.cyrero.movebond.models.fitness.util.BaseLoader;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.BlurBitmapUtil;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.view.widget.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener so the avatar, share icon, goal row and achievement row all route
 * through onClick.
 */
public class MeFragment extends BaseFragments implements View.OnClickListener {
    private static final String TAG = MeFragment.class.getSimpleName();
    /**
     * Any stored goal below this value, including 0 when none was ever saved, is replaced by
     * defaultDailyGoal in setGoalValue.
     */
    public static int mixDailyGoal = 1000;
    public static int defaultDailyGoal = 13000;
    /**
     * Largest gap, in the seconds-based timestamps of the per-minute rows, that still counts two
     * samples as consecutive in check_work_out_15_45_90.
     */
    public static int mixTimeSpace = 64;
    /**
     * These flags are static, so they are shared by every instance. Each is set while its
     * calculation runs, and a loader result that arrives meanwhile is dropped.
     */
    private static boolean isCalSport = false;
    private static boolean isCalWorkout = false;
    private static boolean isCalAchievement = false;
    private RelativeLayout daily_goal_view;
    private RelativeLayout achevement_view;
    private RelativeLayout mTopLayout;

    private TextView daily_goal_textview;
    private TextView nikeNameTextView;
    private TextView badgeCount;
    private RoundedImageView roundedImageView;
    private Context mContent;
    private PlanPreference mPlanPreference;
    /**
     * Badge ids already counted during the current CheckAchievementListener pass, so check_badgeId
     * can keep duplicate rows for one badge from being counted twice.
     */
    private List<Integer> getBadgeId = new ArrayList<Integer>();
    /**
     * Day string of the last summary reload; each time tick compares the current day against it to
     * detect midnight.
     */
    private String oldDate =BondDateUtil.getDate(System.currentTimeMillis());
    private int goalStep;
    private int getBadgeNumber = 0;
    private ImageView mShareView;
    private TextView mAvgSteps;
    /**
     * The fields from here to continurCount are written by the summary worker thread and read by
     * message 2 in mHandler. totalDistance is shown divided by 1000 under the km view,
     * continurCount is the number of days summed into totalSteps, and getTargetNumber is the
     * number of goal-reached days.
     */
    float totalDistance = 0;
    int avgStep = 0;
    int getTargetNumber = 0;
    int get_badge_count = 0;
    int totalSteps = 0;
    int continurCount = 0;
    private TextView mTotalKm;
    private TextView mStreaks;
    private String user_id;

    /**
     * Loader callbacks used with ids 11 (sport summaries), 12 (achievement rows) and 13
     * (per-minute workout rows).
     */
    private LoaderManager.LoaderCallbacks<Cursor> mLoader = new MyLoaderListener();
    private LoaderManager.LoaderCallbacks<Cursor> machievementLoader = new CheckAchievementListener();
    private LoaderManager.LoaderCallbacks<Cursor> workoutListenerLoader = new CheckWorkoutAchievementListener();
    /**
     * One receiver serves all three registered actions. setGoalValue runs for each of them,
     * including every once-a-minute time tick, so a goal changed elsewhere is shown quickly.
     */
    private BroadcastReceiver mUpdate_dailyGoal = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "action : " + action);
            setGoalValue();
            // Only a finished sport sync starts a workout badge check, and it is skipped while the
            // previous one is still running. A get_daily_goal_finished broadcast only refreshes
            // the goal text.
            if (action.equals("SYNC_SPORT_DATA_COMPLETE")) {
                if (!isCalWorkout) {
                    getLoaderManager().restartLoader(13, null, workoutListenerLoader);
                }
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
			
				String currentDate=BondDateUtil.getDate(System.currentTimeMillis());
                if(!currentDate.equals(oldDate))
				{
					setTime(System.currentTimeMillis());
                    getLoaderManager().restartLoader(11, null, mLoader);
					oldDate=currentDate;
				}
            }
        }
    };

    /**
     * Device id remembered when the fragment is hidden. On show, a different CloudURL.DEVICE_ID()
     * means another band is in use, so the summaries are reloaded. It starts as "", so the first
     * show with a non-empty device id also reloads.
     */
    private String deviceId = "";

    /**
     * Sets the status bar to the opaque colour ARGB(255, 74, 184, 197) before the base class
     * builds the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        StatusBarUtils.setWindowStatusBarColor(getActivity(),
                Color.argb(255, 74, 184, 197));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the layout and wires the clicks. mPlanPreference and daily_goal_textview must be
     * assigned before setGoalValue, and badgeCount before updateBadgeCount, because both write to
     * those views. It then registers the receiver and starts the summary loader.
     */
    @Override
    public View initView() {
        LogUtil.d(TAG, "initView");
        View view = View.inflate(mContext, R.layout.fragment_me, null);
        // mContent is the activity's base context. It is used for the network check, broadcasts,
        // image loading and starting activities.
        mContent = getActivity().getBaseContext();
        achevement_view = (RelativeLayout) view.findViewById(R.id.rl_ach);
        mTopLayout = (RelativeLayout) view.findViewById(R.id.rl_top);
        achevement_view.setOnClickListener(this);
        daily_goal_view = (RelativeLayout) view.findViewById(R.id.rl_goal);
        daily_goal_textview = (TextView) view.findViewById(R.id.daily_goal_view);
        daily_goal_view.setOnClickListener(this);
        roundedImageView = (RoundedImageView) view.findViewById(R.id.me_user_icon_image);
        roundedImageView.setOnClickListener(this);
        nikeNameTextView = (TextView) view.findViewById(R.id.tv_name);
        nikeNameTextView.setText(AccountModel.getInstance().getCurrentAccount()
                .getNickname());
        mPlanPreference = PlanPreference.getInstance(getActivity());
        mShareView = (ImageView) view.findViewById(R.id.iv_share);
        mShareView.setOnClickListener(this);
        // For Arabic the share icon is flipped horizontally to suit right-to-left layout.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            mShareView.setRotationY(180);
        } else {
            mShareView.setRotationY(0);
        }
        mAvgSteps = (TextView) view.findViewById(R.id.tv_avg_steps);
        mTotalKm = (TextView) view.findViewById(R.id.tv_total_km);
        mStreaks = (TextView) view.findViewById(R.id.tv_streaks);
        setGoalValue();
        badgeCount = (TextView) view.findViewById(R.id.badgeCount_view);
        user_id = AccountModel.getInstance().getCurrentAccount().getUid();
        updateBadgeCount();
        initAccountUi();
        IntentFilter filterGetGoalFinish = new IntentFilter(
                "get_daily_goal_finished");
        IntentFilter filterCalcWorkout = new IntentFilter(
                "SYNC_SPORT_DATA_COMPLETE");
        IntentFilter filterDateChanged = new IntentFilter(Intent.ACTION_TIME_TICK);
        mContext.registerReceiver(mUpdate_dailyGoal, filterDateChanged);
        mContent.registerReceiver(mUpdate_dailyGoal, filterGetGoalFinish);
        mContext.registerReceiver(mUpdate_dailyGoal, filterCalcWorkout);
        // restartLoader rather than initLoader, so a view rebuilt after a back-stack return always
        // queries fresh summaries.
        getLoaderManager().restartLoader(11, null, mLoader);

        return view;
    }

    /**
     * Queries each badge id from 1 up to MAX_BADGE_COUNT - 1 one at a time through the content
     * resolver on the calling thread, and counts those whose status is set. For example, 0 or 1
     * badges give "1 " plus the singular label, and 2 or more give the plural one.
     */
    private void updateBadgeCount() {
        getBadgeNumber = 0;
        for (int j = 1; j < AchievementBleEntity.MAX_BADGE_COUNT; j++) {
            AchievementBleEntity result = AchievementBleEntity
                    .queryAchievementDetails(getActivity().getContentResolver(), j);
            if (result != null && result.isBadgeStatus()) {
                getBadgeNumber++;
            }
        }
        if (getBadgeNumber < 2) {
            badgeCount.setText(String.valueOf(getBadgeNumber) + " "
                    + getResources().getString(R.string.default_achievement));
        } else {
            badgeCount.setText(String.valueOf(getBadgeNumber) + " "
                    + getResources().getString(R.string.default_achievements));
        }
    }

    /**
     * Reads the saved goal. When it is below 1000, it stores 13000, sends the new goal to the band
     * by broadcast and uploads it to the cloud, in that order, then writes the goal text.
     */
    private void setGoalValue() {
        goalStep = mPlanPreference.getGoalSteps();
        if (goalStep < mixDailyGoal) {
            goalStep = defaultDailyGoal;
            mPlanPreference.setGoalSteps(goalStep);
            updateDailyGoalToDevice(goalStep);
            updateDailyGoal(goalStep);
        }
        if (goalStep < 2) {
            daily_goal_textview.setText(String.valueOf(goalStep) + " "
                    + getResources().getString(R.string.step));
        } else {
            daily_goal_textview.setText(String.valueOf(goalStep) + " "
                    + getResources().getString(R.string.lower_steps));
        }
    }

    /**
     * Sends the new target to the band side as the int extra set_target_value on the
     * set_target_action broadcast.
     */
    private void updateDailyGoalToDevice(int value) {
        Intent intent = new Intent("set_target_action");
        intent.putExtra("set_target_value", value);
        mContent.sendBroadcast(intent);
    }

    /**
     * Does nothing without a network connection. Otherwise it stores the goal and sends it through
     * DailyGoalModel. The subscriber only logs: onError and onCompleted are empty, so a failed
     * upload is not retried from here.
     */
    public void updateDailyGoal(int value) {
        boolean isNetConnected = NetworkUtil.checkNetworkConnection(mContent);
        if (isNetConnected) {
            mPlanPreference.setGoalSteps(value);
            DailyGoalModel model = DailyGoalModel.getInstance();
            DailyGoalInfo dailyGoalInfo = new DailyGoalInfo();
            dailyGoalInfo.setSteps(value);
            model.SetDailyGoal(dailyGoalInfo,
                    new DefaultSubscriber<DailyGoalInfo>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(DailyGoalInfo result) {
                            Log.d(TAG, "updateCloudTarget return successed");
                            // The result counts as success only when its error id equals
                            // ErrorCode.SUCCESS.
                            if (ErrorCode.SUCCESS.getValue() == result.getError_id()) {
                                LogUtil.i(TAG, "update daily goal successfull!");
                            }
                        }
                    });
        }
    }

    /**
     * Profile, goal and badges can change in the activities started from onClick, so they are
     * re-read each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "---onResume()----");
        updateBadgeCount();
        initAccountUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "---onPause()----");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(mUpdate_dailyGoal);
    }

    /**
     * The roundedImageView check means the view work runs only after initView. It reloads the
     * goal, loads the avatar by profile fid with ic_me_profile as both placeholder and error
     * image, then blurs the cached icon file into the header.
     */
    private void initAccountUi() {
        LogUtil.d(TAG, "initAccountUi");
        if (roundedImageView != null) {
            setGoalValue();
            String fid = AccountModel.getInstance().getCurrentAccount()
                    .getProfile();
            Log.d(TAG, "picture fid :" + fid);
            ImageShowUtil.loadImageByProfile(mContent, roundedImageView, fid,
                    R.drawable.ic_me_profile, R.drawable.ic_me_profile);

            File file = ImageShowUtil.getIconFileByFid(fid);
            initTopView(file);
        }
        nikeNameTextView.setText(AccountModel.getInstance().getCurrentAccount()
                .getNickname());

    }

    /**
     * decodeFile gives null for a missing or undecodable file, and the top background then stays
     * as it is; so it does when no blur can be made (blurBitmap gives null). Otherwise the
     * background becomes the picture blurred with radius 20.
     */
    private void initTopView(File file) {
        Bitmap initBitmap = BitmapFactory.decodeFile(file.getPath());
        if (initBitmap != null) {
            if (initBitmap.getWidth() > 0 && initBitmap.getHeight() > 0) {
                Bitmap blurBitmap = BlurBitmapUtil.blurBitmap(getActivity(),
                        initBitmap, 20f);
                if (blurBitmap != null)
                    mTopLayout.setBackground(new BitmapDrawable(blurBitmap));
            }
        }
    }

    /**
     * Avatar opens the profile screen, the goal row opens the goal editor and the achievement row
     * opens the badge list. The share icon packs the current stats for MeShareActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.me_user_icon_image:
            startActivity(new Intent(mContent, ProfileActivity.class));
            break;
        case R.id.iv_share:
            clickShareBtn();
            break;
        case R.id.rl_goal:
            startActivity(new Intent(mContent, DailyGoalActivity.class));
            break;
        case R.id.rl_ach:
            startActivity(new Intent(mContent, AchievementActivity.class));
            break;
        }

    }

    /**
     * avgSteps and streaks come from the fields the summary thread filled. totalKM is taken from
     * the text already shown, so it matches the screen, including "0" when no distance was found.
     * The streaks extra is getTargetNumber, the number of goal-reached days.
     */
    private void clickShareBtn() {
        Intent intent = new Intent(getActivity(), MeShareActivity.class);
        String avgSteps = String.valueOf(avgStep);
        String totalKM = mTotalKm.getText().toString().trim();
        String streaks = String.valueOf(getTargetNumber);
        String name = nikeNameTextView.getText().toString().trim();
        intent.putExtra("avgSteps", avgSteps);
        intent.putExtra("totalKM", totalKM);
        intent.putExtra("streaks", streaks);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * On hide, it records the device id and drops achievement loader 12. On show, it reloads
     * summaries only if the device id changed since the hide, and it always restarts loader 12 so
     * the badge count is recomputed. The isAdded checks keep getLoaderManager from being used on a
     * detached fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "deviceId=" + deviceId + " CloudURL.DEVICE_ID()=" + CloudURL.DEVICE_ID());
        if (isAdded() && hidden) {
            deviceId = CloudURL.DEVICE_ID();
            getLoaderManager().destroyLoader(12);
        } else {
            if (isAdded() && deviceId != null && !deviceId.equals(CloudURL.DEVICE_ID())) {
                LogUtil.d(TAG, "restart loader");
                getLoaderManager().restartLoader(11, null, mLoader);
            }
            if (isAdded()) {
                getLoaderManager().restartLoader(12, null, machievementLoader);
            }
        }
    }

    /**
     * Callbacks for loader 11. They load this user's summaries for the current band and hand them
     * to a worker thread for the totals and the summary-based badge checks.
     */
    private class MyLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Returns a null loader when no band MAC is saved, so no summary query is made until a
            // band is paired.
            Loader<Cursor> result = null;
            String device_id = SyncSettingsDataPreference.getInstance(mContext)
                    .getDeviceBandMac();
            LogUtil.d(TAG, "device_id=" + device_id + " user_id=" + user_id);
            if (device_id != null) {
                CursorLoader cursor = null;
                // Filtered by user and band and sorted by date ascending. The streak, week and
                // month checks rely on this order, because they walk the rows as consecutive days.
                cursor = new CursorLoader(getActivity(),
                        DBEntityContract.CONTENT_URI_SPORTS_SUMMARY,
                        BaseLoader.STEP_SUMMARY_ME_PROJECTIONS,
                        "user_id=? and device_id=?", new String[] { user_id,
                                device_id }, "date ASC");
                result = cursor;
                Log.d(TAG, "MyLoaderListener---------->onCreateLoader SPORTS_SUMMARY");
            }
            return result;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
            Log.d(TAG, "MyLoaderListener---------->onLoadFinished SPORTS_SUMMARY start loadId="
                            + loader.getId());
            // While a previous summary calculation is running, this result is ignored rather than
            // queued.
            if (!isCalSport) {
                // The accumulators are reset first, because the worker adds onto the fields. mDate
                // is the start of the reference day in seconds, the same unit as
                // SportSummary.getDate().
                totalSteps = 0;
                getTargetNumber = 0;
				long time1=getTime();
				totalDistance=0;
				final long mDate = BondDateUtil.getDayStartTimestamp(time1) / 1000;
                continurCount=0;
                if (data != null && data.getCount() != 0) {
                    try {
                        final List<SportSummary> sportSummaries = new ArrayList<>();
                        // The rows are copied into SportSummary objects here on the main thread,
                        // so the worker thread never reads the loader-owned cursor.
                        data.moveToFirst();
                        do {
                            SportSummary sportSummary = new SportSummary(data, true);
                            sportSummaries.add(sportSummary);
                        } while (data.moveToNext());
                        if (sportSummaries.isEmpty()) {
                            mHandler.sendEmptyMessage(2);
                            isCalSport = false;
                        } else {
                            isCalSport = true;
                            // The worker sums distance and goal days over all of this user's rows,
                            // but adds steps and days only for rows other than the reference day.
                            // For example, rows of 10000 and 8000 steps plus 3000 today give
                            // totalSteps 18000 and continurCount 2, so the average is 9000. It
                            // then posts the display update before running the slower badge
                            // checks.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    for (SportSummary sp : sportSummaries) {
                                        String dataBasesUserId = sp.getUser_id();
                                        if (!TextUtil.isBlank(dataBasesUserId)
                                                && !TextUtil.isBlank(user_id)) {
                                            if (user_id.equals(dataBasesUserId)) {
                                                totalDistance = totalDistance
                                                        + sp.getTotalDistance();
                                                long mdatabaseDate = sp.getDate();
                                                if (sp.isGetGoal())
                                                    getTargetNumber++;
                                                if (mDate != mdatabaseDate) {
                                                    continurCount++;
                                                    totalSteps += sp.getTotalSteps();
                                                }

                                            }
                                        } else {
                                            LogUtil.d(TAG, "user_id is null");
                                        }
                                    }
                                    mHandler.sendEmptyMessage(2);
                                    checkAchivement(sportSummaries);
                                    isCalSport = false;
                                    Log.d(TAG, "MyLoaderListener---------->onLoadFinished SPORTS_SUMMARY end data totalDistance="
                                                    + totalDistance);
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "MyLoaderListener---------->onLoadFinished count = 0");
                    // With no rows, message 2 still runs on the just-reset zeros, so the stats
                    // show 0 instead of stale values.
                    mHandler.sendEmptyMessage(2);
                    isCalSport = false;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            Log.d(TAG, "MyLoaderListener---------->SPORTS_SUMMARY onLoaderReset");
        }
    }

    /**
     * Created as a field initializer, so it is bound to the thread that constructs the fragment.
     * The worker threads use it to reach the views. Message 1 shows get_badge_count from loader
     * 12, and message 2 shows the summary totals.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int event;
            event = msg.what;
            if (event == 1) {
                if (get_badge_count < 2) {
                    badgeCount.setText(String.valueOf(get_badge_count) + " "
                            + getResources().getString(R.string.default_achievement));
                } else {
                    badgeCount.setText(String.valueOf(get_badge_count) + " "
                            + getResources().getString(R.string.default_achievements));
                }
            } else if (event == 2) {
                LogUtil.d(TAG, "mTotalKm=" + totalDistance);
                if (totalSteps > 0) {
                    // totalSteps only grows together with continurCount, so a positive total means
                    // the divisor is at least 1. Integer division truncates, so 18001 over 2 days
                    // shows 9000.
                    avgStep = (int) (totalSteps / continurCount) ;
                    mAvgSteps.setText(String.valueOf(avgStep));
                } else {
                    mAvgSteps.setText("0");
                }
                if (totalDistance > 0) {
                    // Distance is divided by 1000 and shown with one decimal, for example 12345
                    // becomes "12.3". Zero or less shows "0".
                    mTotalKm.setText(String.format("%.1f", totalDistance / 1000));
                } else {
                    mTotalKm.setText("0");
                }
                if (getTargetNumber > 0) {
                    mStreaks.setText(String.valueOf(getTargetNumber));
                } else {
                    mStreaks.setText("0");
                }
            }
        };
    };

    /**
     * Callbacks for loader 12. They read all achievement rows with no filter and count this user's
     * earned badges, counting each badge id only once.
     */
    private class CheckAchievementListener implements
            LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader result = null;
            result = new CursorLoader(getActivity(),
                    DBEntityContract.CONTENT_URI_ACHIEVEMENT,
                    BaseLoader.ACHIEVEMENT_COUNTS_PROJECTIONS, null, null,
                    null);
            Log.d(TAG, "MyLoaderListener---------->Achievement onCreateLoader");
            return result;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Log.d(TAG, "MyLoaderListener---------->Achievement onLoadFinished start loadId="
                            + loader.getId());
            // The flag is set during the pass and cleared afterwards on every path, including an
            // empty or null cursor.
            if (!isCalAchievement) {
                isCalAchievement = true;
                if (data != null) {
                    if (data.getCount() == 0) {
                        Log.d(TAG, "MyLoaderListener---------->Achievement onLoadFinished count = 0");
                    } else {
                        try {
                            // The id list is cleared because it belongs to the fragment and would
                            // otherwise carry over ids from the previous pass.
                            if (!getBadgeId.isEmpty()) {
                                getBadgeId.clear();
                            }
                            get_badge_count = 0;
                            String dataBasesUserId;
                            int BadgeId;
                            data.moveToFirst();
                            do {
                                dataBasesUserId = data.getString(data
                                        .getColumnIndex("user_id"));
                                BadgeId = data.getInt(data
                                        .getColumnIndex("badge_id"));
                                // Inside a do-while, continue jumps to the moveToNext() test, so a
                                // row with a blank user id is skipped and the scan still advances.
                                if (TextUtil.isBlank(user_id)
                                        || TextUtil.isBlank(dataBasesUserId)) {
                                    continue;
                                }
                                if (user_id.equals(dataBasesUserId)) {
                                    // A badge counts when badgeStatus is 1 and its id is not yet
                                    // in getBadgeId. Two rows for badge 5 therefore add 1, not 2.
                                    if (1 == data.getInt(data
                                            .getColumnIndex("badgeStatus"))
                                            && !check_badgeId(BadgeId)) {
                                        get_badge_count = get_badge_count + 1;
                                        getBadgeId.add(BadgeId);
                                    }
                                }

                            } while (data.moveToNext());

                            mHandler.sendEmptyMessage(1);
                            isCalAchievement = false;
                            Log.d(TAG, "MyLoaderListener---------->Achievement onLoadFinished end");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                isCalAchievement = false;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            Log.d(TAG, "MyLoaderListener---------->Achievement onLoaderReset");
        }
    }

    /**
     * Callbacks for loader 13. They read per-minute activity rows since the last check and run the
     * 15/45/90-minute and weekly workout badge checks on a worker thread.
     */
    class CheckWorkoutAchievementListener implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> result = null;
            // The start is in seconds. With no saved time it is 7 days before today's start, the
            // day start being given in milliseconds and divided by 1000. Otherwise it is 5400
            // seconds (90 minutes) before the last processed sample, so a 90-minute run crossing
            // the previous batch end is seen whole. For example, 1000000 becomes 994600.
            long startTime=SyncSettingsDataPreference.getInstance(mContext).getLastCalAchievmentTime();
            LogUtil.d(TAG, "query sport detail from start time = "+startTime);
            if(startTime == 0){
                startTime=(TimeUtil.getCurrentYearMonthDay()-7*24*60*60*1000)/1000;
            }else{
                startTime=startTime-90*60;
            }
            // Only minutes with more than MAX_STEP_IN_ONE_MINUTES steps are loaded, in ascending
            // time, so the run checks see active minutes in order.
            CursorLoader cursor = new CursorLoader(getActivity(),
                    DBEntityContract.CONTENT_URI_ORIGINAL_DATA,
                    BaseLoader.ACHIEVEMENT_WORKOUT_PROJECTIONS,
                    "timestamp>? and user_id=? and steps>?",
                    new String[]{String.valueOf(startTime),user_id,String.valueOf(AchievementBleEntity.MAX_STEP_IN_ONE_MINUTES)},
                    "timestamp ASC");

            result = cursor;
            Log.d(TAG, "MyLoaderListener---------->onCreateLoader ACHIEVEMENT_WORKOUT");
            return result;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
            Log.d(TAG, "MyLoaderListener---------->onLoadFinished ACHIEVEMENT_WORKOUT start loadId="
                            + loader.getId());
            // isCalWorkout is static, so only one workout calculation runs at a time across all
            // instances; it is cleared again when the calculation ends.
            if (!isCalWorkout) {
                // Every path that does not start the worker clears the flag itself. When the
                // worker starts, the flag is cleared only in its final post to the main thread.
                isCalWorkout = true;
                if (data != null) {
                    if (data.getCount() == 0) {
                        Log.d(TAG, "MyLoaderListener---------->onLoadFinished count = 0");
                        isCalWorkout = false;
                    } else {
                        try {
                            final List<SportBleEntity> list = new ArrayList<>();
                            SportBleEntity sp;
                            data.moveToFirst();
                            do {
                                sp = new SportBleEntity(data, true);
                                Log.d(TAG, "MyLoaderListener---------->onLoadFinished sp.getTimestamp() = "
                                        + sp.getTimestamp());
                                list.add(sp);
                            } while (data.moveToNext());
                            if (list.isEmpty()) {
                                isCalWorkout = false;
                                return;
                            }
                            // The newest timestamp is saved before the checks run, so the next
                            // load starts 90 minutes before this batch's end.
                            SyncSettingsDataPreference.getInstance(mContext).setLastCalAchievmentTime(list.get(list.size()-1).getTimestamp());
                            // Badges are checked as a ladder. The 45-minute check runs only if the
                            // 15-minute badge is held or was just earned in this batch, and the
                            // 90-minute check only if the 45-minute badge is held or just earned.
                            // If all three are held, none of these checks runs. The weekly check
                            // follows.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    LogUtil.i(TAG, list.size() + "count");

                                    if (checkBadgeStatusByID(AchievementBleEntity.FIFTEEN_MIN_WORKOUT_BADGE_ID)) {
                                        if (checkBadgeStatusByID(AchievementBleEntity.GYM_RAT_BADGE_ID)) {
                                            if (!checkBadgeStatusByID(AchievementBleEntity.PUSHING_BOUNDARIES_BADGE_ID)) {
                                                check_work_out_15_45_90(list, 90,
                                                        AchievementBleEntity.PUSHING_BOUNDARIES_BADGE_ID);
                                            }
                                        } else {
                                            boolean isGet45Workout = check_work_out_15_45_90(
                                                    list, 45,
                                                    AchievementBleEntity.GYM_RAT_BADGE_ID);
                                            if (isGet45Workout) {
                                                check_work_out_15_45_90(list, 90,
                                                        AchievementBleEntity.PUSHING_BOUNDARIES_BADGE_ID);
                                            }
                                        }
                                    } else {
                                        boolean isGet15Workout = check_work_out_15_45_90(
                                                list, 15,
                                                AchievementBleEntity.FIFTEEN_MIN_WORKOUT_BADGE_ID);
                                        if (isGet15Workout) {
                                            boolean isGet45Workout = check_work_out_15_45_90(
                                                    list, 45,
                                                    AchievementBleEntity.GYM_RAT_BADGE_ID);
                                            if (isGet45Workout) {
                                                check_work_out_15_45_90(list, 90,
                                                        AchievementBleEntity.PUSHING_BOUNDARIES_BADGE_ID);
                                            }
                                        }
                                    }
                                    check_work_out_week(list, 0);
                                    // Loader cleanup and clearing the flag are posted back to the
                                    // main thread. Destroying loader 13 keeps a later data change
                                    // from re-delivering the same rows.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded()) {
                                                getLoaderManager().destroyLoader(13);
                                            }
                                            isCalWorkout = false;
                                        }
                                    });

                                }
                            }).start();
                            Log.d(TAG, "MyLoaderListener---------->onLoadFinished ACHIEVEMENT_WORKOUT end");
                        } catch (Exception e) {
                            e.printStackTrace();
                            isCalWorkout = false;
                        }
                    }
                } else {
                    isCalWorkout = false;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            Log.d(TAG, "MyLoaderListener---------->ACHIEVEMENT_WORKOUT onLoaderReset");
        }
    }

    /**
     * Looks for longer consecutive samples, each more than MAX_STEP_IN_ONE_MINUTES, where
     * consecutive means at most 64 seconds apart. The first run found awards badgeId, stamped with
     * the run's first sample time in milliseconds. For example, samples at 0, 60 and 120 seconds
     * with longer 3 award at time 0. A sample at 200 after one at 60 resets the count.
     */
    private boolean check_work_out_15_45_90(List<SportBleEntity> data,
            int longer, int badgeId) {
        boolean isCheckOk = false;
        if (data == null || data.size() == 0) {
            return isCheckOk;
        }
        int getCounts = 0;
        int StepsInOneMinutes = 0;
        long getDay;
        String dataBasesUserId = null;
        SportBleEntity sd;
        SportBleEntity sd1;
        long oldTimestap = 0;
        long nextTimestap = 0;
        oldTimestap = data.get(0).getTimestamp();
        for (int i = 0; i < data.size(); i++) {
            sd = data.get(i);
            nextTimestap = sd.getTimestamp();
            // A sample more than 64 seconds after the previous one resets the counters and is not
            // counted itself; it only becomes the new reference time.
            if( ((long)mixTimeSpace+oldTimestap) < nextTimestap){
                getCounts = 0;
                StepsInOneMinutes = 0;
                oldTimestap = nextTimestap;
                continue;
            }
            oldTimestap = nextTimestap;
            dataBasesUserId = sd.getUser_id();
            if (TextUtil.isBlank(dataBasesUserId) || TextUtil.isBlank(user_id)) {
                LogUtil.d(TAG, "user_id is null");
                continue;
            }
            if (user_id.equals(dataBasesUserId)) {
                getDay = sd.getTimestamp();
                // the inner scan advances the outer index over the consecutive minutes
                for (; i < data.size(); i++) {
                    sd1 = data.get(i);
                    LogUtil.d(TAG, "getCounts=" + getCounts);
                    long getDay2 = sd1.getTimestamp();
                    // At a gap the inner scan stops and steps the index back, so the outer loop
                    // re-reads that sample and starts a new run from it.
                    if (getDay2 > (mixTimeSpace+getDay)) {
                        getCounts = 0;
                        LogUtil.d(TAG, "getCounts=" + getCounts);
                        oldTimestap = getDay2;
                        i--;
                        break;
                    }
                    getDay = getDay2;
                    StepsInOneMinutes = sd1.getSteps();
                    LogUtil.d(TAG, "StepsInOneMinutes=" + StepsInOneMinutes);
                    if (StepsInOneMinutes > AchievementBleEntity.MAX_STEP_IN_ONE_MINUTES) {
                        getCounts++;
                        LogUtil.d(TAG, "getCounts==" + getCounts);
                        // Once the count reaches longer, the badge pops up and is stored, and both
                        // loops stop. Each call therefore awards at most once and returns true.
                        if (getCounts >= longer) {
                            isCheckOk = true;
                            popUp_Achievement(true, badgeId,
                                    oldTimestap * 1000, 0, 0, 0);
                            updateLocalDatabase(badgeId, oldTimestap * 1000,
                                    true, 0, 0, 0);
                            break;
                        }
                    }
                }
                if (getCounts >= longer) {
                    break;
                } else {
                    getCounts = 0;
                    LogUtil.d(TAG, "getCounts===" + getCounts);
                }
            }
        }
        return isCheckOk;
    }

    /**
     * State for check_work_out_week, kept in fields so recursive calls share it. getCounts is the
     * number of qualifying days found, weekEndTime is the seconds-based end of the current week,
     * and isGetWeekEnd records that the scan passed that end. The method-local getCounts variables
     * elsewhere hide this field.
     */
    private int getCounts = 0;
    private long weekEndTime = 0;
    private boolean isGetWeekEnd = false;

    /**
     * Returns early when the seven-workout badge is already held. Otherwise it counts days holding
     * more than 15 active minutes and awards the badge when getCounts reaches 7. checkday 0 means
     * no day was found yet, and only a sample on a Sunday can then begin counting. Each qualifying
     * day triggers a recursive call with checkday just past that day's midnight, so the nested
     * call handles only later samples.
     */
    private void check_work_out_week(List<SportBleEntity> data, long checkday) {
        if (data == null || data.size() == 0) {
            return;
        }
        if (checkBadgeStatusByID(AchievementBleEntity.SEVEN_WORKOUT_BADGE_ID)) {
            return;
        }
        int continurCount = 0;
        
        String dataBasesUserId = null;
        SportBleEntity sd;
        long  day;
        long  nextTimestap=0;
        boolean checknextDay;
        long oldTimestap = data.get(0).getTimestamp();
        for (int i = 0; i < data.size(); i++) {
            sd = data.get(i);
            nextTimestap = sd.getTimestamp();
            dataBasesUserId = sd.getUser_id();
            if (TextUtil.isBlank(dataBasesUserId) || TextUtil.isBlank(user_id)) {
                LogUtil.d(TAG, "user_id is null");
                continue;
            }
            if (user_id.equals(dataBasesUserId)) {
                // Date.setHours and related setters use the default time zone, so this is 23:59:59
                // local time on the sample's day, in milliseconds.
                Date tempData =new Date(nextTimestap*1000);
                tempData.setHours(23);
                tempData.setMinutes(59);
                tempData.setSeconds(59);
                if (checkday == 0||isGetWeekEnd ) {
                    //check now is Sunday
                    checknextDay=TimeUtil.isSunday(1000*nextTimestap);
                    if(checknextDay){
                        // Sunday 23:59:59 plus six days is Saturday 23:59:59. Converted to seconds
                        // and increased by 5, it marks the end of that week.
                        long temp3=tempData.getTime()+24*60*60*6*1000;
                        weekEndTime=new Date(temp3).getTime() / 1000+5;//get week end time
                        isGetWeekEnd=false;
                    }
                    
                } else {
                   // After a counted day, only samples later than checkday may count, which skips
                   // the rest of the day already counted.
                   if(checkday<nextTimestap){
                       checknextDay=true;
                   }else{
                       checknextDay=false;
                   }
                }
                if (!checknextDay) {
                    continurCount = 0;
                    oldTimestap = nextTimestap;
                    continue;
                } else {
                    day = tempData.getTime() / 1000;
                }
                // A sample within 60 seconds of the previous one continues the active run. Any
                // larger gap resets the minute run, and also the day count in getCounts.
                if (oldTimestap + 60 >= nextTimestap) {
                    int StepsInOneMinutes = 0;
                    oldTimestap=nextTimestap;
                    long getDay=sd.getTimestamp();
                    // Sums the steps of samples within 60 seconds of the first one, as long as
                    // that first one is not past the end of its day. The loop stops at the first
                    // sample outside that window and raises isGetWeekEnd if that sample lies past
                    // weekEndTime.
                    for (; i < data.size(); i++) {
                        sd = data.get(i);
                        long getDay2 = sd.getTimestamp();
                        LogUtil.i(TAG, getDay + "getday"
                                + getDay2 + "getDay2dayend"+day+"weekendtime"+weekEndTime);

                        if (getDay2 <= (getDay + 60) && getDay <= day) {
                            StepsInOneMinutes += sd.getSteps();
                        } else {
                            if (getDay2 > weekEndTime) {
                                isGetWeekEnd = true;
                            }
                            oldTimestap = getDay2;
                            break;
                        }
                    }
                    // When the scan ended on a sample rather than at the list end, that sample is
                    // also tested against the week end.
                    if(i<data.size()){
                        long getDay2 = sd.getTimestamp();
                        if (getDay2 > weekEndTime) {
                            isGetWeekEnd = true;
                        }
                    }
                    // The 16th qualifying minute makes the day count. Going from 23:59:59 plus 2
                    // seconds gives 00:00:01 of the next day as the new checkday, and the break
                    // hands the rest of the list to the nested call.
                    if (StepsInOneMinutes > AchievementBleEntity.MAX_STEP_IN_ONE_MINUTES) {
                        continurCount++;
                        if (continurCount > 15) {
                            long temp;
                            Date newDayStart = new Date(nextTimestap*1000);
                            newDayStart.setHours(23);
                            newDayStart.setMinutes(59);
                            newDayStart.setSeconds(59);
                            temp=(newDayStart.getTime() / 1000+2);
                            getCounts++;
                            check_work_out_week(data, temp);
                            break;
                        }
                    } else {
                        continurCount = 0;
                    }
                } else {
                    continurCount = 0;
                    oldTimestap = nextTimestap;
                    getCounts=0;
                }
            } else {
                continurCount = 0;
                oldTimestap = nextTimestap;
            }
        }
        // The badge is stamped with the last run's time in milliseconds. Without 7 days, a scan
        // that ran past the week end restarts from just after weekEndTime, and getCounts is
        // cleared once that nested call returns.
        if ( getCounts == 7) {
            popUp_Achievement(true,
                    AchievementBleEntity.SEVEN_WORKOUT_BADGE_ID, oldTimestap * 1000, 0,
                    0, 0);
            updateLocalDatabase(AchievementBleEntity.SEVEN_WORKOUT_BADGE_ID,
                    oldTimestap * 1000, true, 0, 0, 0);
        } else {
            if (isGetWeekEnd && weekEndTime + 5 > checkday) {
                isGetWeekEnd = false;
                check_work_out_week(data, weekEndTime + 5);
                getCounts=0;
            }
            return;
        }
    }

    /**
     * Linear search over the ids counted so far in the current achievement pass. It returns false
     * for an empty list.
     */
    private boolean check_badgeId(int BadgeID) {
        boolean result = false;
        int getInfo = 0;
        if (getBadgeId.isEmpty())
            return false;
        for (int i = 0; i < getBadgeId.size(); i++) {
            getInfo = getBadgeId.get(i);
            if (getInfo == BadgeID) {
                return true;
            }
        }
        return result;

    }

    /**
     * Runs on the summary worker thread, so every check below queries the provider and may start
     * AchievementDetailActivity off the main thread. An empty list runs no checks.
     */
    private void checkAchivement(List<SportSummary> data) {
        if (data != null) {
            if (data.size() == 0) {
                Log.d(TAG, "MyLoaderListener---------->onLoadFinished count = 0");
                return;
            } else {
                check_100_365_500(data);
                check_new_record(data);
                check_perfect_month(data);
                check_perfect_week(data);
                check_Longest_streak(data);
                check_perfect_day_double_Triple_Quadruple_move(data,
                        AchievementBleEntity.PERFECT_DAY_BADGE_ID, 1);
                check_perfect_day_double_Triple_Quadruple_move(data,
                        AchievementBleEntity.DOUBLE_MOVE_BADGE_ID, 2);
                check_perfect_day_double_Triple_Quadruple_move(data,
                        AchievementBleEntity.TRIPLE_MOVE_BADGE_ID, 3);
                check_perfect_day_double_Triple_Quadruple_move(data,
                        AchievementBleEntity.QUADRUPLE_MOVE_BADGE_ID, 4);
                return;
            }
        }
    }

    /**
     * A streak is a run of consecutive goal days in date order, so a day with no row does not
     * break it. A run above DEFAULT_MIX_LONGEST_STREAK awards the badge when it reaches today and
     * the badge is not yet held. A run ended by a missed day is stored only if it beats the
     * recorded maximum.
     */
    private void check_Longest_streak(List<SportSummary> data) {
        int logest_streak = checkLongest_streak_ByID(AchievementBleEntity.LONGEST_STREAK_BADGE_ID);
        int logest_streak_Counts = 0;
        long sportdataBasesGetTime;
        for (SportSummary sp : data) {
            if (sp.isGetGoal()) {
                logest_streak_Counts++;
                if (!checkBadgeStatusByID(AchievementBleEntity.LONGEST_STREAK_BADGE_ID)) {
                    if (logest_streak_Counts > AchievementBleEntity.DEFAULT_MIX_LONGEST_STREAK) {
                        long systemTime = TimeUtil.getDayStartTimestamp()/1000;
                        sportdataBasesGetTime = sp.getDate();
                        if (systemTime == sportdataBasesGetTime) {
                            popUp_Achievement(
                                    true,
                                    AchievementBleEntity.LONGEST_STREAK_BADGE_ID,
                                    System.currentTimeMillis(), 0,
                                    0, logest_streak_Counts);
                            updateLocalDatabase(
                                    AchievementBleEntity.LONGEST_STREAK_BADGE_ID,
                                    System.currentTimeMillis(), true,
                                    0, 0, logest_streak_Counts);
                        }
                    }
                }
            } else {
                if (logest_streak_Counts > AchievementBleEntity.DEFAULT_MIX_LONGEST_STREAK) {
                    if (logest_streak_Counts > logest_streak) {

                        popUp_Achievement(true,
                                AchievementBleEntity.LONGEST_STREAK_BADGE_ID,
                                System.currentTimeMillis(), 0, 0,
                                logest_streak_Counts);
                        updateLocalDatabase(
                                AchievementBleEntity.LONGEST_STREAK_BADGE_ID,
                                System.currentTimeMillis(), true, 0, 0,
                                logest_streak_Counts);

                    }
                }
                logest_streak_Counts = 0;
            }
        }
    }

    /**
     * Needs at least 28 rows. A goal day for which getDayByTimeStamp gives 1 begins a month. Goal
     * rows are counted up to the month's last-day timestamp, and when the count equals the month's
     * day count the badge is stored with its count raised by 1. The inner loop advances the outer
     * index past that month.
     */
    private void check_perfect_month(List<SportSummary> data) {
        if (data == null || data.size() < 28) {
            return;
        }
        SportSummary sp;
        String dataBasesUserId = null;
        int days;
        int temp;
        for (int i = 0; i < data.size(); i++) {
            if (data.size() - i < 28)
                return;
            sp = data.get(i);
            if (!sp.isGetGoal())
                continue;
            temp = 0;
            long temp2;
            long getDate = sp.getDate();
            int timeDay = TimeUtil.getDayByTimeStamp(getDate * 1000);
            if (timeDay == 1) {
                getDate = sp.getDate();
                dataBasesUserId = sp.getUser_id();
                if (TextUtil.isBlank(dataBasesUserId)
                        || TextUtil.isBlank(user_id)) {
                    LogUtil.d(TAG, "user_id is null");
                    continue;
                }
                if (user_id.equals(dataBasesUserId)) {
                    long mebadgeGetTime = checkBadgeGetTimeByID(AchievementBleEntity.PERFECT_MONTH_BADGE_ID);
                    // checkBadgeGetTimeByID gives -1 when no record exists, so every month
                    // qualifies until the badge has a time. After that, only months starting at or
                    // after the recorded time qualify.
                    if (mebadgeGetTime <= (getDate * 1000)) {
                        days = TimeUtil.getLastDay_from_longTime(getDate * 1000);
                        for (; i < data.size(); i++) {
                            SportSummary sp1 = data.get(i);
                            long getDay2 = sp1.getDate();
                            temp2 = TimeUtil
                                    .getLastDay_longTime_from_longTime(getDate
                                            * 1000);
                            if ((getDay2 * 1000) > temp2) {
                               break;
                            } else {
                                dataBasesUserId = sp1.getUser_id();
                                if (TextUtil.isBlank(dataBasesUserId)
                                        || TextUtil.isBlank(user_id)) {
                                    LogUtil.d(TAG, "user_id is null");
                                    continue;
                                }
                                if (user_id.equals(dataBasesUserId)) {
                                    if (sp1.isGetGoal()) {
                                        temp++;
                                    }
                                }
                            }
                        }

                        if (temp == days) {
                            temp = checkBadgeGetCountsByID(AchievementBleEntity.PERFECT_MONTH_BADGE_ID) + 1;
                            popUp_Achievement(
                                    true,
                                    AchievementBleEntity.PERFECT_MONTH_BADGE_ID,
                                    System.currentTimeMillis(), temp, 0,
                                    0);
                            updateLocalDatabase(
                                    AchievementBleEntity.PERFECT_MONTH_BADGE_ID,
                                    System.currentTimeMillis(), true, temp,
                                    0, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns at once when the perfect-week badge is held. Otherwise a goal day on a Sunday begins
     * a week, and goal rows up to getLastdayLongFromWeek are counted. Exactly 7 awards the badge
     * with its stored count plus 1.
     */
    private void check_perfect_week(List<SportSummary> data) {
        if (checkBadgeStatusByID(AchievementBleEntity.PERFECT_WEEK_BADGE_ID))
            return;
        if (data == null || data.size() < 7) {
            return;
        }
        SportSummary sp;
        String dataBasesUserId = null;
        int temp;
        for (int i = 0; i < data.size(); i++) {
            if (data.size() - i < 7)
                return;
            long getDate;
            sp = data.get(i);
            if (!sp.isGetGoal())
                continue;
            temp = 0;
            getDate = sp.getDate();
            boolean isSunday = TimeUtil.isSunday(getDate * 1000);
            long temp2;
            TimeUtil.isStrSunday(getDate * 1000);
            if (isSunday) {
                getDate = sp.getDate();
                dataBasesUserId = sp.getUser_id();
                if (TextUtil.isBlank(dataBasesUserId)
                        || TextUtil.isBlank(user_id)) {
                    LogUtil.d(TAG, "user_id is null");
                    continue;
                }
                if (user_id.equals(dataBasesUserId)) {
                    long mebadgeGetTime = checkBadgeGetTimeByID(AchievementBleEntity.PERFECT_WEEK_BADGE_ID);
                    if (mebadgeGetTime <= getDate * 1000) {
                        for (; i < data.size(); i++) {
                            SportSummary sp1 = data.get(i);
                            long getDay2 = sp1.getDate();
                            temp2 = TimeUtil
                                    .getLastdayLongFromWeek(getDate * 1000);
                            dataBasesUserId = sp1.getUser_id();
                            if (TextUtil.isBlank(dataBasesUserId)
                                    || TextUtil.isBlank(user_id)) {
                                LogUtil.d(TAG, "user_id is null");
                                continue;
                            }
                            if (user_id.equals(dataBasesUserId)) {
                                if ((getDay2 * 1000) > temp2) {

                                    break;
                                }
                                if (sp1.isGetGoal()) {

                                    temp++;
                                }
                            }
                        }
                        if (temp == 7) {
                            temp = checkBadgeGetCountsByID(AchievementBleEntity.PERFECT_WEEK_BADGE_ID) + 1;
                            popUp_Achievement(
                                    true,
                                    AchievementBleEntity.PERFECT_WEEK_BADGE_ID,
                                    System.currentTimeMillis(), temp, 0,
                                    0);
                            updateLocalDatabase(
                                    AchievementBleEntity.PERFECT_WEEK_BADGE_ID,
                                    System.currentTimeMillis(), true, temp,
                                    0, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Among this user's goal days, leaving out the day the badge was last obtained, it finds the
     * highest total above both the current goal plus DEFAULT_DISTANCE_FROM_PERFECT_TO_NEW_RECORD
     * and the stored maxStep. For example, with a stored 15000 and qualifying days of 16000 and
     * 18000, one award is made for 18000, stamped with that day's date.
     */
    private void check_new_record(List<SportSummary> data) {
        long mebadgeGetTime = checkBadgeGetTimeByID(AchievementBleEntity.NEW_RECORD_BADGE_ID);
        int maxStep = checkMaxStepByID(AchievementBleEntity.NEW_RECORD_BADGE_ID);
        long getTime = -1;
        long sportdataBasesGetTime;
        String dataBasesUserId;
        int goalStep = 0;
        for (SportSummary sp : data) {
            dataBasesUserId = sp.getUser_id();
            if (TextUtil.isBlank(dataBasesUserId) || TextUtil.isBlank(user_id)) {
                LogUtil.d(TAG, "UserId is null");
                continue;
            }
            if (!user_id.equals(dataBasesUserId)) {
                continue;
            }
            if (!sp.isGetGoal()) {
                continue;
            }
            sportdataBasesGetTime = sp.getDate();
            long temp = BondDateUtil.getDayStartTimestamp(mebadgeGetTime) / 1000;
            if (temp == sportdataBasesGetTime) {
                continue;
            }
            // The margin is measured against today's goal from preferences, not against the goal
            // stored on each summary row.
            goalStep = mPlanPreference.getGoalSteps();
            long step = sp.getTotalSteps();
            if (step > (goalStep + AchievementBleEntity.DEFAULT_DISTANCE_FROM_PERFECT_TO_NEW_RECORD)) {
                if (step > maxStep) {
                    maxStep = (int) step;
                    getTime = sp.getDate() * 1000;
                }

            }
        }
        if (getTime != -1) {
            popUp_Achievement(true, AchievementBleEntity.NEW_RECORD_BADGE_ID,
                    getTime, 0, maxStep, 0);
            updateLocalDatabase(AchievementBleEntity.NEW_RECORD_BADGE_ID,
                    getTime, true, 0, maxStep, 0);
        }
    }

    /**
     * With PERFECT_DAY_BADGE_ID a day counts when its goal was reached. For the other badges it
     * counts when steps exceed goal × multiple: with goal 8000 and multiple 2, 17000 counts and
     * 16000 does not. Rows with a goal below 1000 are skipped.
     */
    private void check_perfect_day_double_Triple_Quadruple_move(
            List<SportSummary> data, int badgeid, int multiple) {
        int getCounts = 0;
        long mebadgeGetTime = checkBadgeGetTimeByID(badgeid);
        long systemTime = TimeUtil.getDayStartTimestamp() / 1000;
        long sportdataBasesGetTime;
        String dataBasesUserId;
        long temp;
        int goalStep = 0;
        boolean checkGoalOrDouble = false;
        int finishStep;
        for (SportSummary sp : data) {
            dataBasesUserId = sp.getUser_id();
            if (TextUtil.isBlank(dataBasesUserId) || TextUtil.isBlank(user_id)) {
                LogUtil.d(TAG, "user_id is null");
                continue;
            }
            if (!user_id.equals(dataBasesUserId)) {
                continue;
            }
            goalStep = sp.getGoal();
            if (goalStep < 1000)
                continue;
            finishStep = sp.getTotalSteps();
            if (badgeid == AchievementBleEntity.PERFECT_DAY_BADGE_ID) {
                checkGoalOrDouble = sp.isGetGoal();
            } else {
                if (finishStep > (goalStep * multiple)) {
                    checkGoalOrDouble = true;
                } else {
                    checkGoalOrDouble = false;
                }
            }
            if (!checkGoalOrDouble)
                continue;
            sportdataBasesGetTime = sp.getDate();
            getCounts++;
            // Today triggers a pop-up only if the badge was not already obtained today. Past days
            // only move mebadgeGetTime forward to the latest qualifying day, in milliseconds.
            if (sportdataBasesGetTime == systemTime) {
                temp = BondDateUtil.getDayStartTimestamp(mebadgeGetTime) / 1000;
                if (temp != sportdataBasesGetTime) {
                    mebadgeGetTime = System.currentTimeMillis();
                    int badgeCounts = checkBadgeGetCountsByID(badgeid) + 1;
                    popUp_Achievement(true, badgeid, mebadgeGetTime, badgeCounts, 0, 0);
                    updateLocalDatabase(badgeid, mebadgeGetTime, true, badgeCounts, 0,
                            0);
                }
            } else if ((sportdataBasesGetTime * 1000) < TimeUtil
                    .getDayEndTimestamp()) {
                if (mebadgeGetTime < (sportdataBasesGetTime * 1000)) {
                    mebadgeGetTime = sportdataBasesGetTime * 1000;
                }
            }
        }
        // The stored count is rewritten with the full number of qualifying days whenever it
        // differs, so the total is rebuilt from the rows on every pass.
        if (getCounts > 0) {
            if (checkBadgeGetCountsByID(badgeid) != getCounts) {
                updateLocalDatabase(badgeid, mebadgeGetTime, true, getCounts,
                        0, 0);
            }
        }
    }

    /**
     * Counts every goal day for this user, returning early if user_id is blank. Each of the three
     * badges is awarded once, the first time the count exceeds its threshold while the badge is
     * not yet held.
     */
    private void check_100_365_500(List<SportSummary> data) {
        int getCounts = 0;
        String dataBasesUserId;
        for (SportSummary sp : data) {
            if (TextUtil.isBlank(user_id)) {
                LogUtil.d(TAG, "user_id is null");
                return;
            }
            dataBasesUserId = sp.getUser_id();
            if (TextUtil.isBlank(dataBasesUserId) || TextUtil.isBlank(user_id)) {
                LogUtil.d(TAG, "user_id is null");
                continue;
            }
            if (!user_id.equals(dataBasesUserId)) {
                continue;
            }
            if (sp.isGetGoal()) {
                getCounts++;
            }
        }
        long mebadgeGetTime = 0;
        if (getCounts > AchievementBleEntity.TOP_ATHLETE_COUNTS) {
            if (!checkBadgeStatusByID(AchievementBleEntity.TOP_ATHLETE_BADGE_ID)) {
                mebadgeGetTime = System.currentTimeMillis();
                popUp_Achievement(true,
                        AchievementBleEntity.TOP_ATHLETE_BADGE_ID,
                        mebadgeGetTime, 0, 0, 0);
                updateLocalDatabase(AchievementBleEntity.TOP_ATHLETE_BADGE_ID,
                        mebadgeGetTime, true, 0, 0, 0);
            }
        }
        if (getCounts > AchievementBleEntity.THE_TERMINATOR_COUNTS) {
            if (!checkBadgeStatusByID(AchievementBleEntity.THE_TERMINATOR_BADGE_ID)) {
                mebadgeGetTime = System.currentTimeMillis();
                popUp_Achievement(true,
                        AchievementBleEntity.THE_TERMINATOR_BADGE_ID,
                        mebadgeGetTime, 0, 0, 0);
                updateLocalDatabase(
                        AchievementBleEntity.THE_TERMINATOR_BADGE_ID,
                        mebadgeGetTime, true, 0, 0, 0);
            }
        }

        if (getCounts > AchievementBleEntity.PERPETUAL_MOBILE_COUNTS) {
            if (!checkBadgeStatusByID(AchievementBleEntity.PERPETUAL_BADGE_ID)) {
                mebadgeGetTime = System.currentTimeMillis();
                popUp_Achievement(true,
                        AchievementBleEntity.PERPETUAL_BADGE_ID,
                        mebadgeGetTime, 0, 0, 0);
                updateLocalDatabase(AchievementBleEntity.PERPETUAL_BADGE_ID,
                        mebadgeGetTime, true, 0, 0, 0);
            }
        }
    }

    /**
     * These lookups each query the provider through the content resolver on every call. When no
     * row exists they give their defaults: false, 0, -1 for the obtain time, 0 for the count and 0
     * for the max step.
     */
    private boolean checkBadgeStatusByID(int BadgeID) {
        boolean isGet = false;
        AchievementBleEntity result = AchievementBleEntity
                .queryAchievementDetails(mContext.getContentResolver(), BadgeID);
        if (result != null) {
            if (result.isBadgeStatus()) {
                isGet = true;
            }
        }
        return isGet;
    }

    private int checkLongest_streak_ByID(int BadgeID) {
        int isGet = 0;
        AchievementBleEntity result = AchievementBleEntity
                .queryAchievementDetails(mContext.getContentResolver(), BadgeID);
        if (result != null) {
            isGet = result.getMaxInsistRecord();
        }
        return isGet;
    }

    private long checkBadgeGetTimeByID(int BadgeID) {
        long badgeGetTime = -1;
        AchievementBleEntity result = AchievementBleEntity
                .queryAchievementDetails(mContext.getContentResolver(), BadgeID);
        if (result != null) {
            badgeGetTime = result.getObtainTimestamp();
        }
        return badgeGetTime;
    }

    private int checkBadgeGetCountsByID(int BadgeID) {
        int badgeGetTime = 0;
        AchievementBleEntity result = AchievementBleEntity
                .queryAchievementDetails(mContext.getContentResolver(), BadgeID);
        if (result != null) {
            badgeGetTime = result.getCounts();
        }
        return badgeGetTime;
    }

    private int checkMaxStepByID(int BadgeID) {
        int maxStep = 0;
        AchievementBleEntity result = AchievementBleEntity
                .queryAchievementDetails(mContext.getContentResolver(), BadgeID);
        if (result != null) {
            maxStep = result.getMaxStepRecord();
        }
        return maxStep;
    }

    /**
     * Writes only when the current account has a uid, which is read fresh here and hides the field
     * of the same name. The row is marked dirty and carries the count, maximum step and longest
     * streak given by the caller.
     */
    private void updateLocalDatabase(int badgeId, long createTime,
            boolean badgeStatus, int counts, int step, int longestStreak) {
        AchievementBleEntity achievementSummary = new AchievementBleEntity();
        achievementSummary.setObtainTimestamp(createTime);
        achievementSummary.setBadgeStatus(badgeStatus);
        achievementSummary.setBadge_id(badgeId);
        achievementSummary.setCounts(counts);
        String user_id = AccountModel.getInstance().getCurrentAccount()
                .getUid();
        if (!TextUtil.isBlank(user_id)) {
            achievementSummary.setUser_id(user_id);
            achievementSummary.setMaxStepRecord(step);
            achievementSummary.setDirty(true);
            achievementSummary.setMaxInsistRecord(longestStreak);
            AchievementBleEntity.updateAchievementSummary(
                    mContext.getContentResolver(), achievementSummary);
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity. The callers
     * run on the summary and workout worker threads.
     */
    private void popUp_Achievement(boolean badgeStatus, int badgeId,
            long geBadgeTime, int getSignalBadgeCount, int maxStep,
            int longestStreak) {
        Intent mIntent = new Intent(mContext, AchievementDetailActivity.class);
        mIntent.putExtra("badges_position", badgeId);
        mIntent.putExtra("badges_get_time", geBadgeTime);
        LogUtil.d(TAG, "geBadgeTime===" + geBadgeTime);
        mIntent.putExtra("get_badge_counts", getSignalBadgeCount);
        mIntent.putExtra("badges_max_step", maxStep);
        mIntent.putExtra("extra_longest_streak", longestStreak);
        mIntent.putExtra("badges_string_control", badgeStatus);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LogUtil.v(TAG, "popUp_Achievement");
        mContext.startActivity(mIntent);
    }

}
