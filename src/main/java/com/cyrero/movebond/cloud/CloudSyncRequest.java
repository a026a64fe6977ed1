/*
 * Moves fitness data between the local content provider and the cloud in both directions. Upload
 * methods send achievements, hourly activity, raw samples and sleep records through the data
 * models and pass what the cloud accepted to CloudSyncDataUtil. When a batch ends they post
 * message 63744 to the caller's Handler. Download methods compare the last sync times in
 * CloudLoginStatePreference with the cloud times that getLatestUploadTimestampAll stores in
 * CloudURL, choose a time window, and page through it 100 records at a time, converting each page
 * into SportBleEntity rows. getLatestUploadTimestampAll should therefore finish before the check
 * methods run, so they compare against fresh cloud times. The static biggestTimestamp collects the
 * latest downloaded timestamp across paging chains and is saved when a chain ends.
 */
package com.cyrero.movebond.cloud;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.entity.tmp.ActEntity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.OriginalDataEntity;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.ActInfoModel;
import com.cyrero.movebond.data.model.BadgeModel;
import com.cyrero.movebond.data.model.DailyGoalModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.OriginalDataInfoModel;
import com.cyrero.movebond.data.model.SleepInfoModel;
import com.cyrero.movebond.data.model.SportDataTimeStampModel;
import com.cyrero.movebond.data.uiEntity.ActInfo;
import com.cyrero.movebond.data.uiEntity.Badge;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;
import com.cyrero.movebond.data.uiEntity.SleepInfo;
import com.cyrero.movebond.data.uiEntity.SportDataTimeStamp;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.me.MeFragment;
import com.cyrero.movebond.preference.CloudLoginStatePreference;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class CloudSyncRequest {
    private static final String TAG = "CloudSyncRequest";
    private static final String JSON_ARRAY_NAME = "data";
    /**
     * Page token for the first request of each download chain; each later request passes the token
     * the cloud returned with the previous page instead.
     */
    private final static String PAGE = "";
    /**
     * Counts finished badge uploads, successful or failed, for the current
     * updateUserAchievementInfo batch; being static, it is reset at the start of each call and
     * shared by every callback of that batch.
     */
    private static int syncSuccessTimes = 0;

    /**
     * Largest activity dateHour or sleep start time seen in downloaded pages, raised by
     * dealWithDashboardJsonResult and dealWithSleepJsonResult and saved through
     * saveBiggetStampTime when a paging chain ends; nothing in this class lowers or resets it.
     */
    static long biggestTimestamp = 0L;

    /**
     * Downloads the user's badge list and writes each badge with status 1 into the local
     * achievement summary; nothing is requested when the current account has no uid.
     */
    public static void getUserAchievementInfo(ContentResolver mContentResolver,
                                              Handler handler) {
        BadgeModel badge = BadgeModel.getInstance();
        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        if (null != userId) {

            badge.getBadgeList(userId, new DefaultSubscriber<List<Badge>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(List<Badge> statuses) {

                    // One entity object is reused for every badge; each field it carries is set
                    // again for the current badge before updateAchievementSummary runs, so no
                    // value carries over from the previous badge.
                    AchievementBleEntity achieved = new AchievementBleEntity();
                    for (Badge list : statuses) {
                        // Badges with any other status are skipped, so setBadgeStatus below always
                        // receives true.
                        if(list.getBadgeStatus() == 1) {
                            achieved.setBadgeStatus(list.getBadgeStatus() == 1);
                            achieved.setDevice_id(list.getDevice_id());
                            achieved.setBadge_id(list.getBadgeId());
                            achieved.setCounts(list.getCount());
                            long getBadgeTime = list.getObtainTimestamp();
                            // Example: an obtain timestamp of 0 or 9999 is below 10000 and is
                            // replaced by the current time in milliseconds; 10000 or more is kept
                            // as it came from the cloud.
                            if(list.getObtainTimestamp() < 10000)
                            {
                                // get time return wrong time, use now time
                                getBadgeTime = System.currentTimeMillis();
                            }
                            achieved.setObtainTimestamp(getBadgeTime);
                            achieved.setDirty(false);
                            achieved.setMaxDailyGoal(list.getMaxGoal());
                            achieved.setMaxStepRecord(list.getMaxStepRecord());
                            achieved.setUser_id(AccountModel.getInstance().getCurrentAccount().getUid());
                            achieved.setMaxInsistRecord(list.getMaxInsistRecord());
                            achieved.setShares(list.getShareCount());
                            // Update by cloud info
                            AchievementBleEntity.updateAchievementSummary(mContentResolver, achieved);
                        }
                    }
                }
            });
        }
    }

    /**
     * Uploads each badge in its own request and posts a single 63744 message (arg1 0, arg2 the
     * list size) to the handler once every request has ended, whether it succeeded or failed. Each
     * badge whose request delivers a NetStatus is passed alone to
     * CloudSyncDataUtil.UploadAchivementDataToDirty. A null or empty list only logs.
     */
    public static void updateUserAchievementInfo(
            final Handler handler,
            final List<Badge> achievements, ContentResolver mContentResolver, Context mContext) {
        // insert into cloud
        syncSuccessTimes = 0;
        if (achievements != null && !achievements.isEmpty()) {


            String userId = AccountModel.getInstance().getCurrentAccount().getUid();
            // Without a uid no request is made and no message is posted.
            if (null == userId) {

                return;
            }

            for (Badge needUpload:achievements){
                LogUtil.d(TAG,"needUpload.badge_id = " + needUpload.getBadgeId());
            }


            // Example with three badges: two succeed and one fails; the counter reaches 1, 2 and 3
            // in whatever order the callbacks arrive, and only the callback that makes it 3 posts
            // the message.
            for (final Badge achievemnt : achievements) {
                BadgeModel.getInstance().updateBadge(achievemnt, userId, new DefaultSubscriber<NetStatus>() {
                            @Override
                            public void onCompleted() {
                                LogUtil.i(TAG, "updateBadgeList success!");
                                LogUtil.d(TAG, "insert UserAchievementInfo return success");

                                // Both onCompleted and onError increment the count, so the
                                // handler receives one message once every badge upload in this
                                // batch has ended.
                                syncSuccessTimes++;
                                LogUtil.d(TAG, "insert UserAchievementInfo syncSuccessTimes = " + syncSuccessTimes);

                                if (handler != null) {
                                    // Comparing with the list size works only because the counter
                                    // was reset at the start of this call; onError below makes the
                                    // same check.
                                    if(achievements.size() == syncSuccessTimes) {
                                        LogUtil.i(TAG, "UserAchievementInfo send msg");
                                        // arg2 carries the batch size, the same value the other
                                        // upload methods put into their 63744 messages.
                                        handler.sendMessage(
                                                handler.obtainMessage(
                                                        63744
                                                        , 0, achievements.size()));
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                                LogUtil.i(TAG, "updateBadgeList fail!");
                                LogUtil.d(TAG, "insert UserAchievementInfo return error , error = " + e.toString());
                                syncSuccessTimes++;
                                if (handler != null && achievements.size() == syncSuccessTimes) {
                                    handler.sendMessage(
                                            handler.obtainMessage(
                                                    63744
                                                    , 0, achievements.size()));
                                }
                            }

                            @Override
                            public void onNext(NetStatus statuses) {
                                // The badge is wrapped in its own list so only the badge this
                                // request carried is passed on, not the whole batch.
                                List<Badge> tmp = new ArrayList<Badge>();
                                tmp.add(achievemnt);
                                CloudSyncDataUtil.UploadAchivementDataToDirty(mContentResolver, mContext, tmp);
                                LogUtil.i(TAG, "updateBadgeList onNext!");
                            }
                        }
                );
            }

        } else {
            LogUtil.d(TAG, "nothing need upload");
        }
    }


    /**
     * Uploads the whole list of hourly activity records in one request. When the cloud answers
     * with error_id 0 the list is passed to CloudSyncDataUtil.UploadSportDetailToDirty; whatever
     * the error_id, message 63744 with arg2 set to the list size is posted, and a failed request
     * posts the same message from onError. A null or empty list only logs.
     */
    public static void updateUserSprotDetailInfo(
            final Handler handler,
            final List<ActEntity> sportDetailList, ContentResolver mContentResolver, Context mContext) {
        LogUtil.d(TAG, "updateUserSprotDetailInfo");
        // insert into cloud
        if (null != sportDetailList && (!sportDetailList.isEmpty())) {

            ActInfoModel model = ActInfoModel.getInstance();

            ActInfo actInfo = new ActInfo();
            actInfo.setActivity(sportDetailList);

            model.updateDashboardData(actInfo, new DefaultSubscriber<NetStatus>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                    // Posting the same message as onNext lets the caller treat a failed upload as
                    // a finished batch of the same size.
                    handler.sendMessage(
                            handler.obtainMessage(
                                    63744,
                                    0, sportDetailList.size()));

                }

                @Override
                public void onNext(NetStatus statuses) {
                    LogUtil.i(TAG, "insertCloudDashboardInfo return success");

                    // Only error_id 0 passes the list on; any other value still posts the message
                    // below.
                    if (statuses.getError_id() == 0) {
                        CloudSyncDataUtil.UploadSportDetailToDirty(mContentResolver, mContext, sportDetailList);
                    }

                    if (handler != null) {
                        LogUtil.i(TAG, "insertCloudDashboardInfo send msg");
                        handler.sendMessage(
                                handler.obtainMessage(
                                        63744,
                                        0, sportDetailList.size()));
                    }
                }
            });
        } else {
            LogUtil.i(TAG, "updateUserSprotDetailInfo return nothing");
        }
    }

    /**
     * Uploads raw sample records in one request, following the same pattern as
     * updateUserSprotDetailInfo: error_id 0 passes the list to UploadOriginalDataToDirty, and both
     * the reply and a failure post message 63744 with arg2 set to the list size. A null or empty
     * list only logs.
     */
    public static void updateOriginalDataInfo(
            final Handler handler,
            final List<OriginalDataEntity> originalDataEntities, ContentResolver mContentResolver, Context mContext) {
        LogUtil.i(TAG, "updateOriginalDataInfo");
        // insert into cloud
        if (null != originalDataEntities && (!originalDataEntities.isEmpty())) {

            OriginalDataInfoModel model = OriginalDataInfoModel.getInstance();
            OriginalDataInfo originalDataInfo = new OriginalDataInfo();
            originalDataInfo.setOriginialDataList(originalDataEntities);
            model.updatOriginalSportData(originalDataInfo, new DefaultSubscriber<NetStatus>() {
                @Override
                public void onError(Throwable e) {
                    handler.sendMessage(
                            handler.obtainMessage(
                                    63744,
                                    0, originalDataEntities.size()));
                }

                @Override
                public void onNext(NetStatus statuses) {
                    LogUtil.i(TAG, "updateOriginalDataInfo return success");
                    // Any non-zero error_id skips the local update but still posts the message.
                    if (statuses.getError_id() == 0) {
                        CloudSyncDataUtil.UploadOriginalDataToDirty(mContentResolver, mContext, originalDataEntities);
                    }

                    if (handler != null) {
                        LogUtil.i(TAG, "updateOriginalDataInfo send msg");
                        handler.sendMessage(
                                handler.obtainMessage(
                                        63744,
                                        0, originalDataEntities.size()));
                    }
                }
            });
        } else {
            LogUtil.i(TAG, "updateOriginalDataInfo return nothing");
        }
    }

    /**
     * Uploads sleep records in one request; error_id 0 passes the list to UploadSleepToDirty, and
     * the reply or a failure both post message 63744 with arg2 set to the number of records sent.
     * A null or empty list only logs.
     */
    public static void updateUserSleepDetailInfo(
            final Handler handler,
            final List<SleepEntity> sportDetailList, ContentResolver mContentResolver, Context mContext) {
        LogUtil.i(TAG, "updateUserSprotDetailInfo");
        // insert into cloud
        if (null != sportDetailList && (!sportDetailList.isEmpty())) {

            SleepInfoModel model = SleepInfoModel.getInstance();

            SleepInfo sleepInfo = new SleepInfo();
            sleepInfo.setSleep(sportDetailList);

            model.updateSleepData(sleepInfo, new DefaultSubscriber<NetStatus>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    handler.sendMessage(
                            handler.obtainMessage(
                                    63744,
                                    0, sportDetailList.size()));
                }

                @Override
                public void onNext(NetStatus statuses) {
                    LogUtil.i(TAG, "insertCloudDashboardInfo return success");
                    if (statuses.getError_id() == 0) {
                        CloudSyncDataUtil.UploadSleepToDirty(mContentResolver, mContext, sportDetailList);
                    }

                    if (handler != null) {
                        LogUtil.i(TAG, "insertCloudDashboardInfo send msg");
                        handler.sendMessage(
                                handler.obtainMessage(
                                        63744,
                                        0, sportDetailList.size()));
                    }
                }
            });
        } else {
            LogUtil.i(TAG, "updateUserSprotDetailInfo return nothing");
        }
    }

    /**
     * Sends the newest upload times for activity and sleep to the cloud. Each time sent is the
     * larger of the value saved in CloudLoginStatePreference and the value passed in, so it is
     * never below the saved one: with a saved sport time of 500 and lastSyncActTime 400, 500 is
     * sent. The preference is rewritten with the sent values only when the cloud returns
     * ErrorCode.SUCCESS.
     */
    public static void updateLastTimeStampDetailInfo(
            final Handler handler,
            long lastSyncActTime, long lastSyncSleepTime, Context mContext) {
        LogUtil.i(TAG, "updateUserSleepDetailInfo");


        CloudLoginStatePreference cloudLoginStatePreference = CloudLoginStatePreference.getInstance(AndroidApplication.getInstance());
        long updateSportLocalTime = 0, updateSleepLocalTime = 0;
        updateSportLocalTime = cloudLoginStatePreference.getSyncDataTCloudSportLastTime();
        updateSleepLocalTime = cloudLoginStatePreference.getSyncDataTCloudSleepLastTime();
        if (lastSyncActTime > updateSportLocalTime) {
            updateSportLocalTime = lastSyncActTime;
        }
        if (lastSyncSleepTime > updateSleepLocalTime) {
            updateSleepLocalTime = lastSyncSleepTime;
        }
        final SportDataTimeStamp sportDataTimeStampEntity = new SportDataTimeStamp();
        sportDataTimeStampEntity.setActivity_latest_upload_timestamp(updateSportLocalTime);
        sportDataTimeStampEntity.setSleep_latest_upload_timestamp(updateSleepLocalTime);
        // Keeping the entity final lets onNext save exactly the values that were sent, not values
        // read again from the preference.
        SportDataTimeStampModel.getInstance().updateSportDataTimeStamp(sportDataTimeStampEntity, new
                DefaultSubscriber<NetStatus>() {
                    @Override
                    public void onNext(NetStatus netStatus) {
                        super.onNext(netStatus);
                        // Any other error id leaves both saved times as they were, so the next
                        // call sends values at least as large again.
                        if (ErrorCode.SUCCESS.getValue() == netStatus.getError_id()) {
                            CloudLoginStatePreference cloudLoginStatePreference = CloudLoginStatePreference.getInstance(AndroidApplication.getInstance());
                            cloudLoginStatePreference.saveSyncDataTCloudSportLastTime(sportDataTimeStampEntity.getActivity_latest_upload_timestamp());
                            cloudLoginStatePreference.saveSyncDataTCloudSleepLastTime(sportDataTimeStampEntity.getSleep_latest_upload_timestamp());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Reads the cloud's latest upload times for the current device, converts them to seconds, and
     * stores them in CloudLoginStatePreference and in the CloudURL fields that
     * checkCloudSportDetailInfo and checkCloudSleepDetailInfo compare against. Message 21845 is
     * posted when the reply has error_id 0 and the handler's looper thread is alive, and on error
     * whenever the handler is non-null; a reply with a non-zero error_id posts nothing and stores
     * nothing.
     */
    public static void getLatestUploadTimestampAll(final Handler mHandler) {
        // getCurrDevice() is dereferenced directly, so a current device must exist before this
        // call.
        String deviceIdCurr = DeviceModel.getInstance().getCurrDevice().getDevice_id();
        SportDataTimeStampModel.getInstance().getSportDataTimeStamp(deviceIdCurr, new DefaultSubscriber<SportDataTimeStamp>
                () {
            @Override
            public void onNext(SportDataTimeStamp sportDataTimeStamp) {
                super.onNext(sportDataTimeStamp);

                if (sportDataTimeStamp.getError_id() == 0) {
                    long timeSport = sportDataTimeStamp.getActivity_latest_upload_timestamp();
                    long timeSleep = sportDataTimeStamp.getSleep_latest_upload_timestamp();
                    CloudLoginStatePreference mCloudPreference = CloudLoginStatePreference.getInstance(AndroidApplication.getContext());

                    // timestamps longer than 12 digits are in milliseconds
                    if (String.valueOf(timeSport).length() > 12) {
                        // Example: 1700000000123 has 13 digits and becomes 1700000000; 1700000000
                        // has 10 digits and is kept. Values of 12 digits or fewer are taken as
                        // seconds already.
                        timeSport /= 1000;
                    }
                    if (String.valueOf(timeSleep).length() > 12) {
                        timeSleep /= 1000;
                    }

                    LogUtil.i(TAG, "time_sleep  " + timeSleep + "timesport = " + timeSport);

                    // These go into the LocalDataTCloud preference keys, not the SyncDataTCloud
                    // keys that the check methods read as the local side.
                    mCloudPreference.saveLocalDataTCloudSleepLastTime(timeSleep);
                    mCloudPreference.saveLocalDataTCloudSportLastTime(timeSport);
                    // These static fields are the cloud side of the comparison in the check
                    // methods and the value saved as the local sync time when a download chain
                    // ends.
                    CloudURL.setmLastSportUpdateTime(timeSport);
                    CloudURL.setmLastSleepUpdateTime(timeSleep);

                    LogUtil.d(TAG, "setmLastSleepUpdateTime=" + timeSleep);
                    // Checking that the looper thread is alive keeps the message from being posted
                    // to a handler whose thread has already ended.
                    if (mHandler != null && mHandler.getLooper().getThread().isAlive()) {
                        mHandler.sendEmptyMessage(21845);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On error CloudURL and the preferences keep their previous values, but the caller
                // is still sent the same 21845 message.
                if (null != mHandler) {
                    // Observable error, skip
                    mHandler.sendEmptyMessage(21845);
                }
            }

        });
    }

    /**
     * Stores the activity data fetched from the cloud into the local database.
     *
     * @param cr                   the contentResolver
     * @param actInfo the data fetched from the cloud
     */
    static void dealWithDashboardJsonResult(ContentResolver cr, ActInfo actInfo) {
        List<ActEntity> activityInfos = actInfo.getActivity();
        List<SportBleEntity> infos = new ArrayList<>();
        // Every stored row takes this device id and the current account uid.
        String device_id = DeviceModel.getInstance().getCurrentDeviceId();
        LogUtil.d(TAG, "device_id=" + device_id);

        // An empty page returns before any row is written or biggestTimestamp changes.
        if ((null == activityInfos) || (activityInfos.isEmpty())) {
            return;
        }


        // A blank device id or the literal text "null" skips the whole page without inserting
        // anything.
        if (!TextUtil.isBlank(device_id) && !device_id.equals("null")) {
            String user_id = AccountModel.getInstance().getCurrentAccount().getUid();

            for (int i = 0; i < activityInfos.size(); i++) {
                SportBleEntity info = new SportBleEntity();

                LogUtil.d(TAG, "dealWithDashboardJsonResult i" + i + " sport=" + String.valueOf(activityInfos.get(i)));

                // Records with a dateHour of 0 are dropped and do not affect biggestTimestamp.
                if (0 != activityInfos.get(i).getDateHour()) {
                    info.setData_type(activityInfos.get(i).getSportType());

                    info.setDirty(false);
                    info.setDateHour(activityInfos.get(i).getDateHour());
                    if (activityInfos.get(i).getDateHour() > biggestTimestamp) {
                        biggestTimestamp = activityInfos.get(i).getDateHour();
                    }
                    // Example: a total_calories of 45000 from the cloud is stored as 45 after the
                    // division by 1000.
                    info.setCalories(activityInfos.get(i).getTotal_calories() / 1000);
                    info.setDistance(activityInfos.get(i).getTotal_distance());

                    info.setGoal(activityInfos.get(i).getGoal());

                    info.setSteps(activityInfos.get(i).getTotal_steps());
                    info.setDevice_id(device_id);
                    info.setUser_id(user_id);
                    info.setWatch_type(activityInfos.get(i).getWatchType());
                    // dateHour is in seconds: it is multiplied by 1000 for BondDateUtil, which
                    // returns the millisecond start of that day, and the result is divided back,
                    // so date holds the day start in seconds.
                    info.setDate(BondDateUtil.getDayStartTimestamp(info.getDateHour() * 1000L) / 1000L);

                    // entries of the same hour are merged, keeping the higher step count
                    boolean needAdd = true;
                    // Only the first entry of each hour is added to infos. A later duplicate is
                    // dropped after its step count is compared, and the stored entry takes the
                    // higher count.
                    for (int j = 0; j < infos.size(); j++) {
                        SportBleEntity infoC = infos.get(j);
                        if (info.getDateHour() == infoC.getDateHour()) {
                            // Example: two entries for the same hour with 300 then 500 steps leave
                            // one row with 500 steps, but its calories, distance and other fields
                            // stay those of the 300-step entry.
                            if(info.getSteps() > infoC.getSteps()) {
                                infoC.setSteps(info.getSteps());
                            }
                            needAdd = false;
                            break;

                        }
                    }

                    // infos thus holds at most one row per dateHour, in the order each hour first
                    // appeared in the page.
                    if (needAdd) {
                        infos.add(info);
                    }
                }
            }

            // insert into local
            SportDataDisposeInterface.insertCloudSportDetail(cr, infos, false);


        } else {
            LogUtil.d(TAG, "device_id is null");
        }


    }

    /**
     * Stores the original data fetched from the cloud into the local database.
     *
     * @param cr                   the contentResolver
     * @param actInfo the data fetched from the cloud
     */
    static void dealWithOriginalJsonResult(ContentResolver cr, Context mCont, OriginalDataInfo actInfo) {
        List<OriginalDataEntity> originalS = actInfo.getOriginialDataList();
        // An empty page returns before the device id is even read.
        if ((null == originalS) || (originalS.isEmpty())) {
            return;
        }

        String device_id = DeviceModel.getInstance().getCurrentDeviceId();

        // A blank or "null" device id skips the page, as in dealWithDashboardJsonResult.
        if (!TextUtil.isBlank(device_id) && !device_id.equals("null")) {
            List<SportBleEntity> infos = new ArrayList<>();
            String user_id = AccountModel.getInstance().getCurrentAccount().getUid();

            // Unlike the activity and sleep paths, every record is kept: there is no zero-time
            // filter, no merging of duplicates, and biggestTimestamp is not updated.
            for (int i = 0; i < originalS.size(); i++) {
                SportBleEntity info = new SportBleEntity();

                LogUtil.d(TAG, "dealWithSleepJsonResult i=" + i + " sleep" + String.valueOf(originalS.get(i)));


                info.setUser_id(user_id);
                info.setDevice_id(device_id);
                info.setTimestamp(originalS.get(i).getTimestamp());
                info.setSteps(originalS.get(i).getSteps());
                info.setData_type(originalS.get(i).getDateType());
                info.setSleep_flag(originalS.get(i).getSleepFlag());
                info.setSportData(originalS.get(i).isSportData());
                info.setHasCalculatedSleep(originalS.get(i).isHasCalculatedSleep());
                info.setHasCalculatedSport(originalS.get(i).isHasCalculatedSport());
                // These rows are written with dirty true, while rows from the activity and sleep
                // downloads are written with dirty false.
                info.setDirty(true);
                infos.add(info);
            }

            // All rows of the page go to insertOriginalData in a single call.
            SportDataDisposeInterface.insertOriginalData(cr, infos);


        } else {
            LogUtil.d(TAG, "device_id is null");
        }
    }

    /**
     * Stores the sleep data fetched from the cloud into the local database.
     *
     * @param cr                   the contentResolver
     * @param actInfo the data fetched from the cloud
     */
    static void dealWithSleepJsonResult(ContentResolver cr, Context mCont, SleepInfo actInfo) {
        List<SleepEntity> sleepEntities = actInfo.getSleep();
        // An empty page returns before any row is built.
        if ((null == sleepEntities) || (sleepEntities.isEmpty())) {
            return;
        }

        String device_id = DeviceModel.getInstance().getCurrentDeviceId();

        if (!TextUtil.isBlank(device_id) && !device_id.equals("null")) {
            List<SportBleEntity> infos = new ArrayList<>();
            String user_id = AccountModel.getInstance().getCurrentAccount().getUid();

            for (int i = 0; i < sleepEntities.size(); i++) {
                SportBleEntity info = new SportBleEntity();

                LogUtil.d(TAG, "dealWithSleepJsonResult i=" + i + " sleep" + String.valueOf(sleepEntities.get(i)));


                // Records whose date is 0 are dropped and do not affect biggestTimestamp.
                if (0 != sleepEntities.get(i).getDate()) {
                    info.setDirty(false);
                    info.setStartTime(sleepEntities.get(i).getStart_time());
                    // Sleep start times share biggestTimestamp with activity dateHour values, so
                    // the saved value is the latest of either kind.
                    if(sleepEntities.get(i).getStart_time() > biggestTimestamp)
                    {
                        biggestTimestamp = sleepEntities.get(i).getStart_time();
                    }
                    info.setUser_id(user_id);
                    info.setDevice_id(device_id);
                    info.setEndTime(sleepEntities.get(i).getEnd_time());
                    info.setDate(sleepEntities.get(i).getDate());
                    info.setSleepType(sleepEntities.get(i).getSleepType());
                    info.setWatch_type(sleepEntities.get(i).getWatchType());
                    info.setEditStart(sleepEntities.get(i).getStart_time_adjust());
                    info.setEditEnd(sleepEntities.get(i).getEnd_time_adjust());

                    // Unlike the activity merge, a later record with the same start time is
                    // dropped outright; the first record for each start time is kept with all of
                    // its fields.
                    boolean needAdd = true;
                    for (int j = 0; j < infos.size(); j++) {
                        SportBleEntity infoC = infos.get(j);
                        if (info.getStartTime() == infoC.getStartTime()) {
                            needAdd = false;
                            break;
                        }
                    }

                    if (needAdd) {
                        infos.add(info);
                    }
                }
            }

            // The deduplicated page is inserted in one bulk call.
            SportDataDisposeInterface.bulkInsertCloudSleepDetail(cr, infos);


        } else {
            LogUtil.d(TAG, "device_id is null");
        }


    }

    /**
     * Chooses which window of hourly activity to download by comparing the local last sync time in
     * seconds with CloudURL.mLastSportUpdateTime. When both match and are non-zero, message 61601
     * is posted at once and no request is made. A first sync, a gap of more than 604800 seconds
     * (seven days) before today's start, or a cloud time ahead of the local one each start a
     * paging chain at the first page; a local time not below the cloud time within the seven days
     * starts nothing and posts no message.
     */
    public static void checkCloudSportDetailInfo(final Handler handler,
                                                 Context mCont, final ContentResolver cr) {
        CloudLoginStatePreference cloudLoginStatePreferences = CloudLoginStatePreference.getInstance(mCont);
        long lastSportUpdateLocalTime = 0;
        lastSportUpdateLocalTime = cloudLoginStatePreferences.getSyncDataTCloudSportLastTime();
        LogUtil.i(TAG, "lastSportUpdateLocalTime=" + lastSportUpdateLocalTime + " CloudURL.mLastSportUpdateTime=" + CloudURL.mLastSportUpdateTime);

        if (lastSportUpdateLocalTime != 0 && lastSportUpdateLocalTime == CloudURL.mLastSportUpdateTime) {
            handler.sendEmptyMessage(61601);

        } else {
            // First-sync window: from 25200000 ms (seven hours) before the start of today up to
            // now, both converted to seconds.
            if (0 == lastSportUpdateLocalTime) {
                // First sync
                checkCloudSportDetailInfoByStartEnd(handler, cr,
                        (TimeUtil.getDayStartTimestamp() - 25200000L) / 1000
                        , System.currentTimeMillis() / 1000, CloudSyncRequest.PAGE);
            } else if (TimeUtil.getDayStartTimestamp() / 1000 - lastSportUpdateLocalTime > 604800L) {

                // Example: a last sync 864000 seconds (ten days) before today's start exceeds
                // 604800, so the window runs from seven days before that point, seventeen days
                // before today's start, up to now.
                checkCloudSportDetailInfoByStartEnd(handler, cr,
                        lastSportUpdateLocalTime - 604800L,
                        System.currentTimeMillis() / 1000, CloudSyncRequest.PAGE);
            } else {
                // Within the seven days only the span between the two sync times is fetched,
                // ending at the cloud time rather than now.
                if (lastSportUpdateLocalTime < CloudURL.mLastSportUpdateTime) {
                    checkCloudSportDetailInfoByStartEnd(handler, cr,
                            lastSportUpdateLocalTime, CloudURL.mLastSportUpdateTime, CloudSyncRequest.PAGE);
                }

            }

        }
    }

    /**
     * Same decision for sleep records, posting 61602 when local and cloud times match and are
     * non-zero. The windows differ from the activity version: a first sync looks back 604800000 ms
     * (seven days) from the start of today, and the last branch also takes a local time later than
     * today's start, not only one more than seven days old.
     */
    public static void checkCloudSleepDetailInfo(final Handler handler,
                                                 Context mCont, final ContentResolver cr) {
        CloudLoginStatePreference cloudLoginStatePreferences = CloudLoginStatePreference.getInstance(mCont);
        long lastSleepUpdateLocalTime = 0;
        lastSleepUpdateLocalTime = cloudLoginStatePreferences.getSyncDataTCloudSleepLastTime();
        LogUtil.i(TAG, "lastSleepUpdateLocalTime=" + lastSleepUpdateLocalTime + " CloudURL.mLastSleepUpdateTime="
                + CloudURL.mLastSleepUpdateTime);

        if ((lastSleepUpdateLocalTime != 0) && (lastSleepUpdateLocalTime == CloudURL.mLastSleepUpdateTime)) {
            handler.sendEmptyMessage(61602);

        } else {
            if (0 == lastSleepUpdateLocalTime) {
                // First sync
                checkCloudSleepDataInfoByStartEnd(handler, mCont, cr,
                        (TimeUtil.getDayStartTimestamp() - 604800000L) / 1000
                        , System.currentTimeMillis() / 1000, CloudSyncRequest.PAGE);
            } else if ((lastSleepUpdateLocalTime <= TimeUtil.getDayStartTimestamp() / 1000)
                    && ((TimeUtil.getDayStartTimestamp() / 1000 - (lastSleepUpdateLocalTime))) <= 604800L) {

                // This branch needs the local time to be at most today's start and within 604800
                // seconds of it; if the cloud time is not ahead, nothing is requested and no
                // message is posted.
                if (CloudURL.mLastSleepUpdateTime > lastSleepUpdateLocalTime) {
                    checkCloudSleepDataInfoByStartEnd(handler, mCont, cr,
                            lastSleepUpdateLocalTime, CloudURL.mLastSleepUpdateTime, CloudSyncRequest.PAGE);
                }
            } else {
                // Example: a local time one hour after today's start fails the first test of the
                // branch above and lands here, so the window runs from seven days before that time
                // up to now.
                checkCloudSleepDataInfoByStartEnd(handler, mCont, cr,
                        lastSleepUpdateLocalTime - 604800L,
                        System.currentTimeMillis() / 1000, CloudSyncRequest.PAGE);
            }
        }
    }

    /**
     * Downloads raw sample records for a fixed window, from 1728000000 ms (twenty days) before the
     * start of today up to now in seconds, whatever the saved sync times are.
     */
    public static void checkCloudSleepOridigal(final Handler handler,
                                               Context mCont, final ContentResolver cr) {
        CloudLoginStatePreference cloudLoginStatePreferences = CloudLoginStatePreference.getInstance(mCont);
        long lastSleepUpdateLocalTime = 0;
        lastSleepUpdateLocalTime = cloudLoginStatePreferences.getSyncDataTCloudSleepLastTime();
        LogUtil.i(TAG, "lastSleepUpdateLocalTime=" + lastSleepUpdateLocalTime
                + " CloudURL.mLastSleepUpdateTime="
                + CloudURL.mLastSleepUpdateTime);

        checkCloudSleepOrigiolByStartEnd(handler, mCont, cr,
                (TimeUtil.getDayStartTimestamp() - 1728000000L) / 1000
                , System.currentTimeMillis() / 1000, CloudSyncRequest.PAGE);

    }

    /**
     * Fetches one page of hourly activity for the given window with page size 100 and stores it
     * before deciding what comes next. A reply whose total exceeds 100 calls this method again
     * with the same window and the returned page token; otherwise the chain ends by posting 61601,
     * saving biggestTimestamp and, when non-zero, CloudURL.mLastSportUpdateTime as the local sport
     * sync time. A failed request on any page posts 61617 and saves no sync time.
     */
    public static void checkCloudSportDetailInfoByStartEnd(final Handler handler,
                                                           final ContentResolver cr,
                                                           long mStartTime,
                                                           long mEndTime,
                                                           String mPageId) {
        LogUtil.i(TAG, "checkCloudDashboardInfoByStartEnd pageId = " + mPageId);
        final long endTime = mEndTime;
        final long startTime = mStartTime;

        ActInfoModel model = ActInfoModel.getInstance();

        ActInfo actInfo = new ActInfo();
        actInfo.setEnd_time(endTime);
        actInfo.setStart_time(startTime);
        actInfo.setPage_token(mPageId);
        // 100 is also the threshold the reply's total is checked against below.
        actInfo.setPage_size(100);

        model.getDashboardData(actInfo, new DefaultSubscriber<ActInfo>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Pages stored before the failure stay in the database, since each page is
                // inserted before the next one is requested.
                if (null != handler) {
                    LogUtil.d(TAG, "send msg complete");
                    handler.sendEmptyMessage(61617);
                }
            }


            @Override
            public void onNext(final ActInfo statuses) {
                // Storing the page runs on Schedulers.io(), and the paging request below waits
                // for it: the next page, or the completion message and preference writes, come
                // after this page's rows are inserted.
                Observable.just(statuses)
                        .observeOn(Schedulers.io())
                        .toBlocking()
                        .subscribe(actInfo -> {
                            dealWithDashboardJsonResult(cr, actInfo);
                        });

                // more results than one page: fetch the next page
                if (100 <  statuses.getTotal()) {
                    // Each further page repeats the same start and end times; only the token
                    // changes.
                    String pageId = statuses.getNew_page_token();
                    checkCloudSportDetailInfoByStartEnd(handler, cr,
                            startTime, endTime, pageId);
                } else {

                    // The message and both preference writes happen only with a non-null handler,
                    // so a chain started without one stores rows but leaves the sync time
                    // unchanged.
                    if (null != handler) {
                        LogUtil.d(TAG, "send msg complete");
                        handler.sendEmptyMessage(61601);
                        CloudLoginStatePreference preference = CloudLoginStatePreference.getInstance(AndroidApplication.getInstance());
                        preference.saveBiggetStampTime(biggestTimestamp);

                        // A zero cloud time is not saved, so the previous local sync time stays in
                        // place.
                        if(CloudURL.mLastSportUpdateTime != 0) {
                            preference.saveSyncDataTCloudSportLastTime(CloudURL.mLastSportUpdateTime);
                        }
                    }
                    LogUtil.d(TAG, "return ok");
                }

            }


        });
    }


    /**
     * Sleep counterpart of checkCloudSportDetailInfoByStartEnd: each page of 100 is stored through
     * dealWithSleepJsonResult, a total above 100 requests the next page with the returned token,
     * and the last page posts 61602, saves biggestTimestamp and, when non-zero,
     * CloudURL.mLastSleepUpdateTime. A failed request posts 61618.
     */
    public static void checkCloudSleepDataInfoByStartEnd(final Handler handler,
                                                         final Context mCont,
                                                         final ContentResolver cr,
                                                         long mStartTime,
                                                         long mEndTime,
                                                         String mPageId) {
        LogUtil.i(TAG, "checkCloudDashboardInfoByStartEnd pageId = " + mPageId);
        final long endTime = mEndTime;
        final long startTime = mStartTime;

        SleepInfoModel model = SleepInfoModel.getInstance();

        SleepInfo sleepInfo = new SleepInfo();
        sleepInfo.setEnd_time(endTime);
        sleepInfo.setStart_time(startTime);
        sleepInfo.setPage_token(mPageId);
        sleepInfo.setPage_size(100);

        model.getSleepData(sleepInfo, new DefaultSubscriber<SleepInfo>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (null != handler) {
                    LogUtil.d(TAG, "send msg complete");
                    handler.sendEmptyMessage(61618);
                }
            }


            @Override
            public void onNext(final SleepInfo statuses) {
                // As in the activity download, the page is stored on an io thread while this
                // callback blocks, so its rows exist before the next request or the completion
                // writes.
                Observable.just(statuses)
                        .observeOn(Schedulers.io())
                        .toBlocking()
                        .subscribe(actInfo -> {
                            dealWithSleepJsonResult(cr, mCont, statuses);

                        });

                // more results than one page: fetch the next page
                if (100 <  statuses.getTotal()) {
                    String pageId = statuses.getNew_page_token();
                    checkCloudSleepDataInfoByStartEnd(handler, mCont, cr,
                            startTime, endTime, pageId);
                } else {

                    // With a null handler the chain ends without the message or either preference
                    // write.
                    if (null != handler) {
                        LogUtil.d(TAG, "send msg complete");
                        handler.sendEmptyMessage(61602);
                        CloudLoginStatePreference preference = CloudLoginStatePreference.getInstance(AndroidApplication.getInstance());
                        preference.saveBiggetStampTime(biggestTimestamp);
                        if(CloudURL.mLastSleepUpdateTime != 0) {
                            preference.saveSyncDataTCloudSleepLastTime(CloudURL.mLastSleepUpdateTime);
                        }

                    }
                    LogUtil.d(TAG, "return ok");
                }
            }


        });
    }

    /**
     * Raw sample counterpart: pages of 100 go through dealWithOriginalJsonResult, and the chain
     * ends with the same 61602 message and the same sleep sync time write as the sleep download,
     * so the two completions cannot be told apart by message code. Errors post 61618, also shared
     * with the sleep download.
     */
    public static void checkCloudSleepOrigiolByStartEnd(final Handler handler,
                                                        final Context mCont,
                                                        final ContentResolver cr,
                                                        long mStartTime,
                                                        long mEndTime,
                                                        String mPageId) {
        LogUtil.i(TAG, "checkCloudDashboardInfoByStartEnd pageId = " + mPageId);
        final long endTime = mEndTime;
        final long startTime = mStartTime;

        OriginalDataInfoModel model = OriginalDataInfoModel.getInstance();

        OriginalDataInfo sleepInfo = new OriginalDataInfo();
        sleepInfo.setEnd_time(endTime);
        sleepInfo.setStart_time(startTime);
        sleepInfo.setPage_token(mPageId);
        sleepInfo.setPage_size(100);

        model.getOriginalSportData(sleepInfo, new DefaultSubscriber<OriginalDataInfo>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (null != handler) {
                    LogUtil.d(TAG, "send msg complete");
                    handler.sendEmptyMessage(61618);
                }
            }


            @Override
            public void onNext(final OriginalDataInfo statuses) {
                // The page is stored on an io thread while this callback blocks, so paging
                // continues only after the rows are inserted.
                Observable.just(statuses)
                        .observeOn(Schedulers.io())
                        .toBlocking()
                        .subscribe(actInfo -> {
                            dealWithOriginalJsonResult(cr, mCont, statuses);

                        });

                // more results than one page: fetch the next page
                if (100 <  statuses.getTotal()) {
                    String pageId = statuses.getNew_page_token();
                    checkCloudSleepOrigiolByStartEnd(handler, mCont, cr,
                            startTime, endTime, pageId);
                } else {

                    if (null != handler) {
                        LogUtil.d(TAG, "send msg complete");
                        handler.sendEmptyMessage(61602);
                        CloudLoginStatePreference preference = CloudLoginStatePreference.getInstance(AndroidApplication.getInstance());
                        // Raw sample pages never raise biggestTimestamp, so the value saved here
                        // comes from activity or sleep pages stored earlier.
                        preference.saveBiggetStampTime(biggestTimestamp);
                        if(CloudURL.mLastSleepUpdateTime != 0) {
                            preference.saveSyncDataTCloudSleepLastTime(CloudURL.mLastSleepUpdateTime);
                        }

                    }
                    LogUtil.d(TAG, "return ok");
                }
            }


        });
    }

    /**
     * Downloads the user's daily step goal, saves it into PlanPreference, and broadcasts
     * "get_daily_goal_finished" afterwards; nothing is requested when the account has no uid.
     */
    public static void getDailyGoalInfo(ContentResolver mContentResolver,
                                        Handler handler){
        DailyGoalModel dailyGoalModel = DailyGoalModel.getInstance();
        String user_id = AccountModel.getInstance().getCurrentAccount().getUid();
        if (null != user_id) {
            dailyGoalModel.getDailyGoal(user_id,new DefaultSubscriber<DailyGoalInfo>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(DailyGoalInfo statuses) {
                    PlanPreference planPreferenceMe = PlanPreference.getInstance(AndroidApplication.getInstance());
                    // The goal is cast to int, and a cloud value below MeFragment.mixDailyGoal is
                    // replaced by MeFragment.defaultDailyGoal instead of being saved as is.
                    int getStepsTem = (int)statuses.getSteps();
                    if(statuses.getSteps() < MeFragment.mixDailyGoal){
                        getStepsTem = MeFragment.defaultDailyGoal;
                    }
                    planPreferenceMe.setGoalSteps(getStepsTem);
                    LogUtil.d(TAG,"dailyGoal=" + statuses.getSteps());

                    // The broadcast is sent only from onNext, after the goal is saved; an error
                    // sends no broadcast.
                    Intent broadCastIntent = new Intent("get_daily_goal_finished");
                    AndroidApplication.getInstance().sendBroadcast(broadCastIntent);
                }
            });
        }

    }
}
