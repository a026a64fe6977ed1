/*
 * Awards achievement badges in response to a broadcast that names one. The receiver stores the
 * badge name, raises isNewAchievement and calls changed(); run() then calls update() and, when the
 * flag is set, check_achievement(), which compares the request with the stored record for that
 * badge and fills the instance fields. updateBadge() copies those fields into a Badge, sends it to
 * the server and, when a popup is wanted, opens the badge detail screen. The server callback
 * writes the same fields into the local record and then resets them, so these fields carry state
 * between the check, the network call and its callback.
 */
package com.cyrero.movebond.bleTask.achievement_task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.BadgeModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Badge;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.me.AchievementDetailActivity;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

public class achievementTask extends Task {
    private String TAG = "achievementTask";
    BadgeModel badgeModel = BadgeModel.getInstance();

    private PlanPreference mPlanPreference;
    /**
     * A value of -1 means unset; clearHistoryData() puts this field, badgeID and intBadgestatus
     * back to -1 after each local write.
     */
    private int maxDailyGoal = -1;
    /**
     * Holds getBadge or noGetBadge once a branch of check_achievement() has set it, and is sent to
     * the server as the badge status.
     */
    private int intBadgestatus = -1;
    private boolean badgeStatus;
    private long createTime;
    private int badgeID = -1;
    /**
     * True only when the server answered with error_id 0; it is stored with the local record.
     */
    private boolean dirty = false;
    /**
     * Share count for the social idol badge; clearHistoryData() does not reset it, unlike the
     * per-badge fields above.
     */
    private int shares = -1;
    /**
     * Decides whether updateBadge() opens the detail screen after sending the badge.
     */
    private boolean isPopShare = false;
    /**
     * Set once the newcomer badge has been issued and never cleared, so later newcomer broadcasts
     * during this instance's life do nothing.
     */
    private boolean isNewcomer = false;
    private String user_id;
    Badge badge;
    String badgeName;

    // Badge obtain count sent to the server
    int getSignalBadgeCount = 0;
    // Badge status values
    public static int getBadge = 1;
    public static int noGetBadge = 0;

    /**
     * Raised by the receiver and cleared at the start of check_achievement(), so each broadcast
     * leads to at most one check.
     */
    private boolean isNewAchievement = false;


    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        LogUtil.d(TAG, "onCreate -->");
        if (mContext != null) {
            // The receiver is registered only when mContext is set, the same condition onDestroy()
            // tests before unregistering.
            context.registerReceiver(mNewComer, new IntentFilter("achievement_badg_command"));
        }

    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy -->");
        if (mContext != null) {
            // Uses the same null check as onCreate(), so unregistering pairs with the registration
            // made there.
            mContext.unregisterReceiver(mNewComer);
        }
        super.onDestroy();
    }


    @Override
    public void onBindSuccess() {
        super.onBindSuccess();
        LogUtil.d(TAG, "onBindSuccess -->");

    }


    /**
     * Decides the outcome for the badge name the receiver stored; each branch fills the shared
     * fields and calls updateBadge() only when something is to be recorded, and any other name
     * passes through with no effect.
     */
    private void check_achievement() {
        LogUtil.d(TAG, "BroadcastReceiver check_achievement");
        isNewAchievement = false;
        // Kept on the field because updateBadge() puts it into the Badge; the check stops when
        // there is no account id or it equals the fixed id compared below.
        user_id = AccountModel.getInstance().getCurrentAccount().getUid();
        if (user_id == null || user_id.equals("00000000000000000000000000000000")) {
            return;
        }

        if (TextUtil.isBlank(badgeName)) {
            LogUtil.d(TAG, "badgeName is null");
            return;
        }


        if (mContext == null) {
            LogUtil.d(TAG, "mContext is null");
            return;
        }

        //check newcomer
        if (badgeName.equals("action_new_commer")) {
            LogUtil.d(TAG, "mNewComerfor newRecorder");
            badgeID = AchievementBleEntity.NEW_COMER_BADGE_ID;//"new comer" badge ID
            AchievementBleEntity result = AchievementBleEntity.queryAchievementDetails(mContext.getContentResolver(), badgeID);

            // Issued once: skipped when the stored record already marks the badge as won, or when
            // this instance has already issued it.
            if (result == null || !result.isBadgeStatus()) {
                if (!isNewcomer) {
                    createTime = System.currentTimeMillis();
                    badgeStatus = true;
                    isPopShare = true;
                    intBadgestatus = getBadge;
                    updateBadge();
                    isNewcomer = true;
                }
            }
        }

        //check GetGoal
        else if (badgeName.equals("action_new_goal")) {
            badgeID = AchievementBleEntity.NEW_GOAL_BADGE_ID;//"getGoal" badge ID

            mPlanPreference = PlanPreference.getInstance(mContext);
            int currentGoal = mPlanPreference.getGoalSteps();
            LogUtil.d(TAG, "currentGoal=" + currentGoal);
            AchievementBleEntity result = AchievementBleEntity.queryAchievementDetails(mContext.getContentResolver(), badgeID);
            if (result == null) {
                LogUtil.d(TAG, "result=NULL");
            } else {
                LogUtil.d(TAG, "Result=" + result.getMaxDailyGoal());
            }
            // A stored maxDailyGoal above zero is the highest goal recorded; e.g. stored 8000 and
            // a current goal of 10000 gives 10000 > 8000, so the badge is won with a popup, while
            // a current goal of 8000 or less changes nothing.
            if (result != null && result.getMaxDailyGoal() > 0) {
                int OldGoal = result.getMaxDailyGoal();
                LogUtil.d(TAG, "OldGoal=" + OldGoal + "   currentGoal=" + currentGoal);
                LogUtil.d(TAG, "OldGoal=" + OldGoal);

                //The new daily goal step is big than old one, please pop up a new badge window
                if (currentGoal > OldGoal) {
                    LogUtil.d(TAG, "get");
                    maxDailyGoal = currentGoal;
                    badgeStatus = true;
                    isPopShare = true;
                    intBadgestatus = getBadge;
                    updateBadge();
                }

            } else {
                // No usable record yet: unless the badge is already won, the current goal is saved
                // as a baseline with status noGetBadge and no popup, so a later larger goal can
                // win it.
                if (!checkBadgeStatusByID(badgeID)) {
                    LogUtil.d(TAG, "no get");
                    maxDailyGoal = currentGoal;
                    badgeStatus = false;
                    isPopShare = false;
                    intBadgestatus = noGetBadge;
                    updateBadge();
                }
            }

        }

        //check social idol: count the shares
        else if (badgeName.equals("action_Social_idol")) {
            badgeID = AchievementBleEntity.SOCIAL_IDOL_BADGE_ID;
            AchievementBleEntity result = AchievementBleEntity.queryAchievementDetails(mContext.getContentResolver(), badgeID);
            // The first share creates the record with a count of 1 and no badge.
            if (result == null) {// first time get shares
                shares = 1;
                badgeStatus = false;
                isPopShare = false;//first showShare, don't pop badge info
                intBadgestatus = noGetBadge;
                LogUtil.d(TAG, "result=NULL");
            } else {
                // Each share adds one to the stored count; the popup appears only on the share
                // that reaches SHARES_COUNT exactly, later shares keep the badge as won without a
                // popup, and earlier ones stay noGetBadge.
                shares = result.getShares() + 1;
                LogUtil.d(TAG, "shares=" + shares + "    SHARES=" + AchievementBleEntity.SHARES_COUNT);
                if (shares == AchievementBleEntity.SHARES_COUNT) {
                    LogUtil.d(TAG, "pop=" + shares);
                    badgeStatus = true;
                    isPopShare = true;
                    intBadgestatus = getBadge;
                } else if (shares > AchievementBleEntity.SHARES_COUNT) {
                    LogUtil.d(TAG, "Nopop=" + shares);
                    isPopShare = false;
                    badgeStatus = true;
                    intBadgestatus = getBadge;
                } else {
                    intBadgestatus = noGetBadge;
                }
            }
            // Unlike the other branches, every share is sent and stored, whether or not the badge
            // changes.
            updateBadge();
        }

    }

    /**
     * True only when a stored record exists and already marks the badge as won.
     */
    private boolean checkBadgeStatusByID(int BadgeID) {
        boolean isGet = false;
        AchievementBleEntity result = AchievementBleEntity.queryAchievementDetails(mContext.getContentResolver(), BadgeID);
        if (result != null && result.isBadgeStatus()) {
            isGet = true;
        }
        return isGet;
    }

    /**
     * Returns the per-badge fields to their unset values once the record is written; shares and
     * isNewcomer are kept.
     */
    private void clearHistoryData() {
        maxDailyGoal = -1;
        intBadgestatus = -1;
        badgeStatus = false;
        badgeID = -1;
        isPopShare = false;
        createTime = -1;
        dirty = false;
    }


    private void updateBadge() {

        badge = new Badge();
        badge.setBadgeId(badgeID);
        badge.setUser_id(user_id);
        badge.setSignalBadeGetCounts(getSignalBadgeCount);
        badge.setMaxGoal(maxDailyGoal);
        LogUtil.d(TAG, "updateBadge maxDailyGoal=" + maxDailyGoal);
        badge.setBadgeStatus(intBadgestatus);
        // createTime is set again here, so the server, the local record and the popup all get the
        // moment of this call, replacing any time set earlier in check_achievement().
        createTime = System.currentTimeMillis();
        badge.setCreatedTimestamp(createTime);
        badge.setShareCount(shares);
        // The server call comes before the popup; its callback writes the local record from these
        // same fields and then clears them.
        update_Server_Badge();
        if (isPopShare) {
            popUp_Achievement(badgeStatus, badgeID, createTime, maxDailyGoal);
        }

    }

    /**
     * Writes the current fields as the stored record for badgeID, with dirty telling whether the
     * server accepted it; with a blank account id it returns before writing and before clearing
     * the fields.
     */
    private void updateLocalDatabase() {// if server update succeeded, dirty=true;
        AchievementBleEntity achievementSummary = new AchievementBleEntity();
        achievementSummary.setBadge_id(badgeID);
        LogUtil.d(TAG, "maxDailyGoal==" + maxDailyGoal);
        achievementSummary.setMaxDailyGoal(maxDailyGoal);
        achievementSummary.setObtainTimestamp(createTime);
        achievementSummary.setDirty(dirty);
        achievementSummary.setBadgeStatus(badgeStatus);
        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        if (TextUtil.isBlank(userId)) {
            return;
        }
        achievementSummary.setUser_id(userId);
        //set the shares count
        achievementSummary.setShares(shares);
        AchievementBleEntity.updateAchievementSummary(mContext.getContentResolver(), achievementSummary);

        clearHistoryData();
    }

    public void run() {
        update();
        // update() comes from Task; the achievement check runs only when a broadcast has raised
        // the flag.
        if (isNewAchievement) {
            check_achievement();
        }
        LogUtil.v(TAG, "run Step");
    }


    /**
     * Opens the achievement detail screen for a badge.
     *
     * @param badgeStatus true: badge obtained; false: badge not obtained
     */
    private void popUp_Achievement(boolean badgeStatus, int badgeId, long geBadgeTime, int maxDailyGoal) {
        // Passes the badge id, goal, time and won flag to AchievementDetailActivity under these
        // extra keys.
        Intent mIntent = new Intent(mContext, AchievementDetailActivity.class);
        mIntent.putExtra("badges_position", badgeId);
        mIntent.putExtra("max_daily_goal", maxDailyGoal);
        mIntent.putExtra("badges_get_time", geBadgeTime);
        mIntent.putExtra("badges_string_control", badgeStatus);

        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LogUtil.v(TAG, "popUp_Achievement");
        mContext.startActivity(mIntent);
    }

    private void update_Server_Badge() {

        String deviceId = DeviceModel.getInstance().getCurrentDeviceId();
        // Each outcome, a thrown error, a non-zero error_id or success, writes the local record;
        // only error_id 0 sets dirty to true.
        badgeModel.updateBadge(badge, deviceId, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onError(Throwable e) {
                dirty = false;
                updateLocalDatabase();
                super.onError(e);
                Log.i(TAG, "update badge failed bageID=" + badge.getBadgeId());
            }

            @Override
            public void onNext(NetStatus t) {
                super.onNext(t);
                if (t.getError_id() == 0) {
                    dirty = true;
                    updateLocalDatabase();
                    Log.d(TAG, "update badge successful bageID=" + badge.getBadgeId());
                } else {
                    dirty = false;
                    updateLocalDatabase();
                    Log.d(TAG, "update badge failed bageID=" + badge.getBadgeId());
                }
            }
        });

    }


    private BroadcastReceiver mNewComer = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The name selects a branch in check_achievement(); run() acts on it only because of
            // the flag raised next.
            badgeName = intent.getStringExtra(Statics.BADGE_NAME);
            LogUtil.d(TAG, "badgeName=" + badgeName);
            isNewAchievement = true;
            changed();
        }
    };

    @Override
    public void onConnect() {
        com.cyrero.movebond.bleTask.clock.Log.i("onConnect ");
        super.onConnect();
    }


}
