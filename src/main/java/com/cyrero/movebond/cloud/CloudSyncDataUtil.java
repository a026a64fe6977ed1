/*
 * Collects the current user's rows flagged dirty from four content-provider tables (achievements,
 * hourly sport, sleep and original data), keeps them as pending lists in the instance, and hands
 * them to CloudSyncRequest in batches. getTotalSyncDataItems fills the lists under a static lock
 * shared by all instances and returns their total. Each later syncDataTcloud call removes a batch
 * from every non-empty list and sends it, and isHaveDataToSyncToCloud reports whether anything is
 * left. syncDataTcloud also records the newest sport hour and sleep end time, which
 * updateLastSyncTimeStampToCloud sends afterwards. The static Upload...ToDirty methods clear the
 * dirty flag on rows matching sent entities, and the two cursor mappers build entities from rows.
 */
package com.cyrero.movebond.cloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.entity.tmp.ActEntity;
import com.cyrero.movebond.data.entity.tmp.OriginalDataEntity;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.uiEntity.Badge;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CloudSyncDataUtil {
    private static final String TAG = "CloudSyncDataUtil";
    public static final int MSG_GET_LASTUPDATE_TIMESTAMP = 0x5555;
    /**
     * Batch size per syncDataTcloud call for sport, sleep and original data; achievements are not
     * limited by it. Example: 120 pending sport rows go out as 50, 50 and 20 over three calls.
     */
    private static final int SYNC_LIMIT_ITEM = 50;
    /**
     * Static, so every instance and every caller of lock, tryLock and unlock share one lock; being
     * reentrant, a thread that already holds it can call getTotalSyncDataItems without blocking
     * itself.
     */
    private static Lock sLock = new ReentrantLock();
    /**
     * Pending lists stay null until getTotalSyncDataItems runs. The sleep, sport and original
     * loaders also return null for a blank user id, so every reader checks for null before using a
     * list.
     */
    private List<SleepEntity> sleepDetalinfos = null;
    private List<ActEntity> sportDetailDatas = null;
    private List<Badge> achievementInfos = null;
    private List<OriginalDataEntity> originalInfos = null;
    /**
     * Newest sport dateHour and sleep end time seen by syncDataTcloud. They stay 0 until a
     * non-empty list is processed and otherwise keep the last value assigned, since nothing shown
     * resets them.
     */
    long lastSyncActTime = 0;
    long lastSyncSleepTime = 0;

    /**
     * Blocks until the shared lock is held. Each call needs a matching unlock on the same thread,
     * because a ReentrantLock counts holds and throws IllegalMonitorStateException when a thread
     * that does not hold it unlocks.
     */
    public static void lock() {
        sLock.lock();
    }

    /**
     * Returns false at once instead of waiting when another thread holds the lock; only a true
     * result may be paired with unlock.
     */
    public static boolean tryLock() {
        return sLock.tryLock();
    }

    public static void unlock() {
        sLock.unlock();
    }


    /**
     * Reloads all four pending lists from the database, replacing whatever an earlier round left,
     * and returns their combined size, counting a null list as 0. The finally releases the lock
     * even when a loader throws. Example: 3 achievements, 120 sport rows, a null sleep list and 0
     * original rows return 123.
     */
    public int getTotalSyncDataItems(Context context, boolean bIsAutoSync) {
        LogUtil.d(TAG, "getTotalSyncDataItems");
        if (context == null) {
            LogUtil.i(TAG, "getTotalSyncDataItems return 0");
            return 0;
        }

        int ret = 0;
            lock();
            try {
                achievementInfos = needUploadAchievement(context.getContentResolver(), context);
                sportDetailDatas = needUploadSportDetail(context.getContentResolver(), context);
                sleepDetalinfos = needUploadSleepInfo(context.getContentResolver(), context);
                originalInfos = needUploadOriginalInfo(context.getContentResolver(), context);
                int iItem = achievementInfos != null ? achievementInfos.size() : 0;
                ret += iItem;
                iItem = sportDetailDatas != null ? sportDetailDatas.size() : 0;
                ret += iItem;
                iItem = sleepDetalinfos != null ? sleepDetalinfos.size() : 0;
                ret += iItem;
                iItem = originalInfos != null ? originalInfos.size() : 0;
                ret += iItem;
                LogUtil.i(TAG, "getTotalSyncDataItems return " + ret);
            } finally {
                unlock();
            }

        return ret;
    }


    /**
     * Loads the current user's dirty sleep rows whose time_end lies before a cut-off derived from
     * the newest sleep date. It returns an empty list when that date is older than 30 days and
     * null when the user id is blank; the time check comes first, so a stale date yields an empty
     * list even without a user.
     */
    private List<SleepEntity> needUploadSleepInfo(ContentResolver mResolver, Context mContext) {
        List<SleepEntity> sleepDetailList = new ArrayList<SleepEntity>();

        String where = "dirty= ? and user_id =? and time_end<?";

        long nowTime = System.currentTimeMillis();
        long lastSleepTime = SportDataDisposeInterface.queryRecentlySleepDate(mResolver, nowTime / 1000);
        // Both sides are in seconds: now in milliseconds minus 30 days, then divided by 1000.
        // Example: now = 1,700,000,000,000 ms gives a limit of 1,697,408,000 s; a newest sleep
        // date of 1,699,990,000 passes and is moved back 28,800 s to 1,699,961,200, so only sleep
        // ending before that is picked.
        if (lastSleepTime < (nowTime - (30L * 24 * 60 * 60 * 1000)) / 1000) {
            // 30天内没睡眠数据了
            lastSleepTime = 0;
        } else {
            // 往前推8小时
            lastSleepTime -= 28800L;
        }

        if (lastSleepTime == 0) {
            // 没有需要上传的睡眠数据
            LogUtil.d(TAG, "needUploadSleepInfo  lastSleepTime is 0 so return");
            return sleepDetailList;
        }

        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        if (TextUtil.isBlank(userId)) {
            LogUtil.d(TAG, "userId is null");
            return null;
        }
        LogUtil.i(TAG, "needUploadSleepInfo lastSleepTime = " + lastSleepTime);
        // dirty is matched as the string "1". The bound on time_end is strict, so a row ending
        // exactly at the cut-off stays out until a later run.
        String[] selectionArgs = {"1", userId, String.valueOf(lastSleepTime)};
        Cursor cursor = mResolver.query(
                DBEntityContract.CONTENT_URI_SLEEP_DETAIL, null, where, selectionArgs, null);
        SleepEntity mSleepEntity = null;
        // Rows become SleepEntity objects in cursor order. No sort order is given, so the
        // provider's default order decides which row ends up last, and syncDataTcloud reads that
        // row's end time as lastSyncSleepTime.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                mSleepEntity = getSleepEntityByCursor(cursor);
                sleepDetailList.add(mSleepEntity);
                cursor.moveToNext();
            }
        } else {
            LogUtil.d(TAG, "needUploadSleepInfo no item");
        }
        cursor.close();
        LogUtil.d(TAG, "needUploadSleepInfo sleepDetailList.size= " + sleepDetailList.size());
        return sleepDetailList;
    }

    /**
     * Loads every dirty original-data row of the current user with no time bound. It returns null
     * for a blank user id and an empty list when nothing matches.
     */
    private List<OriginalDataEntity> needUploadOriginalInfo(ContentResolver mResolver, Context mContext) {
        List<OriginalDataEntity> originalDetailList = new ArrayList<OriginalDataEntity>();

        String where = "dirty= ? and user_id =? ";

        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        if (TextUtil.isBlank(userId)) {
            LogUtil.d(TAG, "userId is null");
            return null;
        }
        String[] selectionArgs = {"1", userId};
        Cursor cursor = mResolver.query(
                DBEntityContract.CONTENT_URI_ORIGINAL_DATA, null, where, selectionArgs, null);
        OriginalDataEntity mOriginalDataEntity = null;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                mOriginalDataEntity = new OriginalDataEntity(cursor);
                originalDetailList.add(mOriginalDataEntity);
                cursor.moveToNext();
            }
        } else {
            LogUtil.v(TAG, "no needUploadOriginalInfo item");
        }
        cursor.close();
        LogUtil.d(TAG, "needUploadOriginalInfo originalDetailList=" + originalDetailList.size());
        return originalDetailList;
    }


    /**
     * Follows the sleep loader, but the bound is the newest sport time itself with no 8-hour
     * shift. Rows with dateHour strictly below it are taken, so a row whose dateHour equals that
     * value is left for a later run. A newest value older than 30 days gives an empty list, and a
     * blank user id gives null.
     */
    private List<ActEntity> needUploadSportDetail(ContentResolver mResolver, Context mContext) {
        List<ActEntity> sportDetailList = new ArrayList<ActEntity>();
        String where = "dirty= ? and user_id=? and dateHour<?";

        long nowTime = System.currentTimeMillis();
        long lastSportTime = SportDataDisposeInterface.queryRecentlySportTime(mResolver, nowTime / 1000);
        if (lastSportTime < (nowTime - (30L * 24 * 60 * 60 * 1000)) / 1000) {
            // 30天内没运动数据了
            lastSportTime = 0;
        }
        if (lastSportTime == 0) {
            // 没运动数据
            return sportDetailList;
        }

        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        if (TextUtil.isBlank(userId)) {
            LogUtil.d(TAG, "needUploadSportDetail userId is null");
            return null;
        }

        long mHourStartTime = System.currentTimeMillis();
        String[] selectionArgs = {"1", userId, String.valueOf(lastSportTime)};
        Cursor cursor = mResolver.query(
                DBEntityContract.CONTENT_URI_SPORTS_DETAIL, null, where, selectionArgs, null);
        ActEntity mActEntity = null;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                mActEntity = getActInfoByCursor(cursor);
                sportDetailList.add(mActEntity);
                cursor.moveToNext();
            }
        } else {
            LogUtil.v(TAG, "no needUploadSportDetail item");
        }
        cursor.close();
        LogUtil.d(TAG, "needUploadSportDetail sportDetailList.size=" + sportDetailList.size());
        return sportDetailList;
    }

    //检查并返回需要同步的成就数据
    private List<Badge> needUploadAchievement(ContentResolver mResolver, Context mContext) {
        // Unlike the other loaders it has no time bound and no blank-user check, and it never
        // returns null. Any exception is printed, the rows read before it are returned, and the
        // cursor is closed in finally.
        List<Badge> achievementList = new ArrayList<Badge>();
        Cursor cursor = null;
        try {
            // The dirty flag and the current user's uid are matched, like the other three queries.
            String userId = AccountModel.getInstance().getCurrentAccount().getUid();
            String where = "dirty= ? and user_id =? ";
            String[] selectionArgs = {"1", userId};
            cursor = mResolver.query(
                    DBEntityContract.CONTENT_URI_ACHIEVEMENT, null, where, selectionArgs, null);
            Badge mBadge = null;
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    mBadge = new Badge(cursor);
                    achievementList.add(mBadge);
                    cursor.moveToNext();
                }
            } else {
                LogUtil.v("Achievement", "no medal item");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.d(TAG, "needUploadAchievement achievementList=" + achievementList.size());
        return achievementList;
    }


    // 是否有数据要同步到云端
    public boolean isHaveDataToSyncToCloud() {
        // Counts what is still pending without touching the database or the lock. Because
        // syncDataTcloud removes each batch it sends, this turns false once every list is drained;
        // it is also false before getTotalSyncDataItems has filled the lists.
        int iItem = 0;
        int ret = 0;

        iItem = sportDetailDatas != null ? sportDetailDatas.size() : 0;
        ret += iItem;
        iItem = achievementInfos != null ? achievementInfos.size() : 0;
        ret += iItem;
        iItem = sleepDetalinfos != null ? sleepDetalinfos.size() : 0;
        ret += iItem;
        iItem = originalInfos != null ? originalInfos.size() : 0;
        ret += iItem;

        LogUtil.i(TAG, "isHaveDataToSyncToCloud return " + ret);
        return ret > 0;
    }

    /**
     * Sends one round: all pending achievements, plus up to SYNC_LIMIT_ITEM rows each of sport,
     * sleep and original data, each through its own CloudSyncRequest call. Rows leave the pending
     * list before their request is made, so this instance never gets them back; only another
     * getTotalSyncDataItems call reads the tables again. It does not take the lock, and null
     * arguments return before any list changes.
     */
    public void syncDataTcloud(Handler handler, Context mContext) {
        LogUtil.i(TAG, "syncDataTcloud isSyncToCloudDoing=" + CloudService.isSyncToCloudDoing);
        if (mContext == null || handler == null) {
            LogUtil.i(TAG, "ContinueSyncData return nothing");
            return;
        }

        LogUtil.i(TAG, "ContinueSyncData");
        if (achievementInfos != null && !achievementInfos.isEmpty()) {
            LogUtil.i(TAG, "syncDataTcloud achievementInfos=" + achievementInfos.size());
            List<Badge> achievementsChecked = new ArrayList<>();
            // The subList spans the whole list, so every achievement is copied. removeAll then
            // drops every element equal to one of them, which empties the list in a single round.
            achievementsChecked.addAll(achievementInfos.subList(0, achievementInfos.size()));
            achievementInfos.removeAll(achievementsChecked);
            CloudSyncRequest.updateUserAchievementInfo(handler, achievementsChecked, mContext.getContentResolver(), mContext);
        }

        if (sportDetailDatas != null && !sportDetailDatas.isEmpty()) {
            LogUtil.i(TAG, "syncDataTcloud sportDetailDatas=" + sportDetailDatas.size());
            List<ActEntity> sportDetailChecked = new ArrayList<>();
            // lastSyncActTime comes from the last element of the whole pending list, not of the
            // batch being sent. With 120 rows loaded, every round records the dateHour of the
            // 120th row.
            ActEntity mActEntity = sportDetailDatas.get(sportDetailDatas.size() - 1);
            lastSyncActTime = mActEntity.getDateHour();
            if (sportDetailDatas.size() >= SYNC_LIMIT_ITEM) {
                sportDetailChecked.addAll(sportDetailDatas.subList(0, SYNC_LIMIT_ITEM));
            } else {
                sportDetailChecked.addAll(sportDetailDatas.subList(0, sportDetailDatas.size()));
            }
            // removeAll drops every pending element equal to one in the batch, so the entity's
            // equals decides what leaves the list. With identity equality, exactly the batch is
            // removed.
            sportDetailDatas.removeAll(sportDetailChecked);

            CloudSyncRequest.updateUserSprotDetailInfo(handler, sportDetailChecked, mContext.getContentResolver(), mContext);
        }

        if (sleepDetalinfos != null && !sleepDetalinfos.isEmpty()) {
            LogUtil.i(TAG, "syncDataTcloud sleepDetalinfos=" + sleepDetalinfos.size());
            List<SleepEntity> mSleepFlagInfos = new ArrayList<>();

            // As with sport, the recorded time is the end time of the last pending sleep row, read
            // before the batch is cut.
            SleepEntity mSleepEntity = sleepDetalinfos.get(sleepDetalinfos.size() - 1);
            lastSyncSleepTime = mSleepEntity.getEnd_time();
            if (sleepDetalinfos.size() >= SYNC_LIMIT_ITEM) {
                mSleepFlagInfos.addAll(sleepDetalinfos.subList(0, SYNC_LIMIT_ITEM));
            } else {
                mSleepFlagInfos.addAll(sleepDetalinfos.subList(0, sleepDetalinfos.size()));
            }
            sleepDetalinfos.removeAll(mSleepFlagInfos);
            CloudSyncRequest.updateUserSleepDetailInfo(handler, mSleepFlagInfos, mContext.getContentResolver(), mContext);
        }

        if (originalInfos != null && !originalInfos.isEmpty()) {
            LogUtil.i(TAG, "syncDataTcloud achievements=" + originalInfos.size());
            List<OriginalDataEntity> mOriginalInfos = new ArrayList<>();

            // Original data records no timestamp for updateLastSyncTimeStampToCloud; only the
            // batch is sent.
            if (originalInfos.size() >= SYNC_LIMIT_ITEM) {
                mOriginalInfos.addAll(originalInfos.subList(0, SYNC_LIMIT_ITEM));
            } else {
                mOriginalInfos.addAll(originalInfos.subList(0, originalInfos.size()));
            }
            originalInfos.removeAll(mOriginalInfos);
            CloudSyncRequest.updateOriginalDataInfo(handler, mOriginalInfos, mContext.getContentResolver(), mContext);
        }

        LogUtil.d(TAG, "lastSyncActTime=" + lastSyncActTime + " lastSyncSleepTime=" + lastSyncSleepTime);
    }


    // 更新云的时间
    public void updateLastSyncTimeStampToCloud(Handler handler, Context mContext) {
        // Sends both times when either is non-zero. A round with only sleep data therefore still
        // sends lastSyncActTime, which is 0 or a value kept from an earlier round.
        if (lastSyncActTime != 0 || lastSyncSleepTime != 0) {
            CloudSyncRequest.updateLastTimeStampDetailInfo(handler, lastSyncActTime, lastSyncSleepTime, mContext);
        }
    }

    /**
     * Clears dirty on each given badge, matched by badge_id and the current uid, with one update
     * per entity. An empty list updates nothing, and every row sharing that badge id for the user
     * is cleared.
     */
    public static void UploadAchivementDataToDirty(ContentResolver mResolver, Context mContext, List<Badge> achievementChecked) {
        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        for (int i = 0; i < achievementChecked.size(); i++) {
            String where = "badge_id= ? and user_id =?";
            String temp = String.valueOf(achievementChecked.get(i).getBadgeId());
            String[] selectionArgs = {temp, userId};
            ContentValues values = new ContentValues();
            values.put("dirty", false);
            mResolver.update(DBEntityContract.CONTENT_URI_ACHIEVEMENT, values, where, selectionArgs);
        }
    }

    /**
     * Sport rows are matched by dateHour and uid, the same dateHour that getActInfoByCursor copied
     * into the entity, so each sent hour is cleared only for the current user.
     */
    public static void UploadSportDetailToDirty(ContentResolver mResolver, Context mContext, List<ActEntity> sportDetailList) {
        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        for (int i = 0; i < sportDetailList.size(); i++) {
            String where = "dateHour= ? and user_id =?";
            String temp = String.valueOf(sportDetailList.get(i).getDateHour());
            String[] selectionArgs = {temp, userId};
            ContentValues values = new ContentValues();
            values.put("dirty", false);
            mResolver.update(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, values, where, selectionArgs);
        }
    }

    /**
     * Sleep rows are matched by time_start, the value getSleepEntityByCursor stored as start_time.
     * The entity's adjusted times play no part in the match.
     */
    public static void UploadSleepToDirty(ContentResolver mResolver, Context mContext, List<SleepEntity> sportDetailList) {
        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        for (int i = 0; i < sportDetailList.size(); i++) {
            String where = "time_start= ? and user_id =?";
            String temp = String.valueOf(sportDetailList.get(i).getStart_time());
            String[] selectionArgs = {temp, userId};
            ContentValues values = new ContentValues();
            values.put("dirty", false);
            mResolver.update(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, values, where, selectionArgs);
        }
    }

    /**
     * Original-data rows are matched by their timestamp and the current uid, one update per
     * entity.
     */
    public static void UploadOriginalDataToDirty(ContentResolver mResolver, Context mContext, List<OriginalDataEntity> originalDataInfoList) {
        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        for (int i = 0; i < originalDataInfoList.size(); i++) {
            String where = "timestamp= ? and user_id =?";
            String temp = String.valueOf(originalDataInfoList.get(i).getTimestamp());
            String[] selectionArgs = {temp, userId};
            ContentValues values = new ContentValues();
            values.put("dirty", false);
            mResolver.update(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, values, where, selectionArgs);
        }
    }

    /**
     * Builds an ActEntity from the cursor's current row. A null or closed cursor returns the
     * entity just constructed, with none of these setters called. start_time is also filled from
     * the dateHour column.
     */
    public static ActEntity getActInfoByCursor(Cursor cursor) {
        ActEntity mActEntity = new ActEntity();
        if (cursor != null && !cursor.isClosed()) {
            mActEntity.setUser_id(
                    cursor.getString(
                            cursor.getColumnIndex("user_id")));
            mActEntity.setDevice_id(
                    cursor.getString(
                            cursor.getColumnIndex("device_id")));
            mActEntity.setDateHour(
                    cursor.getLong(
                            cursor.getColumnIndex("dateHour")));
            mActEntity.setStart_time(
                    cursor.getLong(
                            cursor.getColumnIndex("dateHour")));
            mActEntity.setWatchType(
                    cursor.getInt(
                            cursor.getColumnIndex("watch_type")));
            mActEntity.setTotal_steps(
                    cursor.getInt(
                            cursor.getColumnIndex("steps")));
            // The stored calories value is scaled by 1000 and truncated to int: 1.2345 becomes
            // 1234.5 and then 1234.
            mActEntity.setTotal_calories(
                    (int) (cursor.getFloat(
                            cursor.getColumnIndex("calories")) * 1000));
            mActEntity.setTotal_distance(
                    cursor.getFloat(
                            cursor.getColumnIndex("distance")));
            mActEntity.setGoal(
                    cursor.getInt(
                            cursor.getColumnIndex("goal")));
        }
        return mActEntity;
    }

    /**
     * Builds a SleepEntity from the current row, with edit_start and edit_end going into the
     * adjusted start and end times. A null or closed cursor returns the entity just constructed,
     * with none of these setters called.
     */
    public static SleepEntity getSleepEntityByCursor(Cursor cursor) {
        SleepEntity mSleepEntity = new SleepEntity();
        if (cursor != null && !cursor.isClosed()) {
            mSleepEntity.setUser_id(
                    cursor.getString(
                            cursor.getColumnIndex("user_id")));
            mSleepEntity.setDevice_id(
                    cursor.getString(
                            cursor.getColumnIndex("device_id")));
            mSleepEntity.setSleepType(
                    cursor.getInt(
                            cursor.getColumnIndex("sleep_type")));
            mSleepEntity.setDate(cursor.getLong(
                    cursor.getColumnIndex("date")));
            mSleepEntity.setStart_time(
                    cursor.getLong(
                            cursor.getColumnIndex("time_start")));
            mSleepEntity.setEnd_time(
                    cursor.getLong(
                            cursor.getColumnIndex("time_end")));
            mSleepEntity.setWatchType(
                    cursor.getInt(
                            cursor.getColumnIndex("watch_type")));
            mSleepEntity.setStart_time_adjust(
                    cursor.getLong(
                            cursor.getColumnIndex("edit_start")));
            mSleepEntity.setEnd_time_adjust(
                    cursor.getLong(
                            cursor.getColumnIndex("edit_end")));
        }
        return mSleepEntity;
    }

}
