/*
 * Stores band sport and sleep records in local content-provider tables and derives daily totals
 * from them. Raw rows are upserted by timestamp into the original-data table. Unprocessed sport
 * rows are then rolled into hourly detail rows keyed by dateHour, and each touched day is
 * re-summed into one summary row per date, user and device. Sleep runs on a worker thread that
 * feeds one flag per minute to an algorithm, turns its per-minute types into typed segments,
 * stores them as sleep detail, and folds them, trimmed to any user-edited bounds, into a daily
 * sleep summary. Cloud downloads take separate methods that only add rows missing locally, and
 * static lock objects serialize writers while broadcasts announce each phase's end.
 */
package com.cyrero.movebond.bleTask.sport;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.LogUtil;
import com.tcl.algorithm.jrdAlgorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Has no instance state: every member is static, so the handler thread, the lock objects, the
 * sleep guard and the algorithm result array are shared by all callers for the life of the
 * process.
 */
public class SportDataDisposeInterface {
    private static final String TAG = "SportDataDisposeInterface";
    /**
     * Action of the broadcast that startQueryAChievement sends once insertOriginalData has
     * finished its batches.
     */
    public static final String SYNC_SPORT_DATA_COMPLETE = "SYNC_SPORT_DATA_COMPLETE";
    /**
     * Both flags are passed as query arguments, as "1" and "0", to match the integer flag columns
     * hasCalculatedSport and hasCalculatedSleep.
     */
    public static final int TRUE_FLAG = 1;
    public static final int FALSE_FLAG = 0;
    /**
     * Action of the broadcast that the disposeSleep handler sends when the sleep worker reports it
     * has nothing left to process, and no sooner than one second after disposeSleep was called.
     */
    public static final String CALC_SLEEP_DATA_COMPLETE = "CALC_SLEEP_DATA_COMPLETE";
    private static final int EVERY_SLEEP_TIME = 60;
    /**
     * Created lazily by disposeSleep and then reused; its looper carries the completion message
     * and the delayed broadcast.
     */
    static HandlerThread mHandlerThread;
    private static Handler mHandler;
    /**
     * Wall-clock milliseconds of the latest disposeSleep call; the handler measures from it to
     * hold the completion broadcast back to at least one second.
     */
    static long current_time;

    /**
     * One lock per table family: detail for original-data marking and hourly detail, summary for
     * the daily sport summary, original data for raw upserts, and the two sleep locks. Where two
     * are held at once (insertSportDetail reaching realUpdateSportSummary,
     * bulkInsertCloudSleepDetail reaching updateSleepSummaryByDate), the detail lock is taken
     * first; new code should keep that order.
     */
    private static Object detailDBlock = new Object();
    private static Object summaryDBlock = new Object();
    private static Object orignalDataDBlock = new Object();
    private static Object sleepDetailDBlock = new Object();
    private static Object sleepsummaryDBlock = new Object();

    /**
     * Returns 0 for a null Uri, such as an insert the provider did not perform, so the log lines
     * that print the new id get 0 instead of an exception from parseId.
     */
    public static long getId(Uri uri) {
        return uri != null ? ContentUris.parseId(uri) : 0;
    }

    /**
     * Turns the current user's and device's unprocessed sport rows into hourly detail. It reads
     * every original-data row flagged as sport and not yet calculated, oldest first, and marks
     * each one calculated. It then hands the whole list to insertSportDetail with needSend true,
     * so the written hours are left dirty for upload. The detail lock is held across reading,
     * marking and inserting, so two runs cannot both pick up the same unmarked rows. A null
     * context or an unknown user or device does nothing.
     */
    public static void updateSportDetail(Context mContext){
        if (mContext != null) {
            ContentResolver contentResolver = mContext.getContentResolver();
            synchronized (detailDBlock) {
                String user_id = CloudURL.USER_ID();
                String device_id = CloudURL.DEVICE_ID();
                if (user_id != null && device_id != null) {
                    String selections = "device_id=? and user_id=? and isSportData=? and hasCalculatedSport=?";
                    String[] selectionsArg = {device_id, user_id,String.valueOf(TRUE_FLAG),String.valueOf(FALSE_FLAG)};
                    String orderby = "timestamp ASC";
                    Cursor query = contentResolver.query(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, null, selections, selectionsArg, orderby);
                    LogUtil.i(TAG, "updateSportDetail query.getCount() : " + query.getCount());
                    List<SportBleEntity> entityList = new ArrayList<>();
                    // Each row is read twice: the mode-1 entity goes to the hourly table, while
                    // the mode-0 copy is written back to the original-data row with
                    // hasCalculatedSport set. All rows are marked before insertSportDetail runs.
                    if (query.moveToFirst()) {
                        do {
                            SportBleEntity entity = new SportBleEntity(query, 1);
                            entityList.add(entity);
                            //标记已经计算过的数据
                            SportBleEntity entityCopy = new SportBleEntity(query, 0);
                            entityCopy.setHasCalculatedSport(true);
                            ContentValues contentValues = SportBleEntity.createDetailContentValues(entityCopy, 0);
                            // A raw row is identified by device, user and timestamp, the same key
                            // insertOriginalData uses for its upserts.
                            String updateSelections = "device_id=? and user_id=? and timestamp=?";
                            String[] updateArg = {device_id, user_id,String.valueOf(entityCopy.getTimestamp())};
                            contentResolver.update(DBEntityContract.CONTENT_URI_ORIGINAL_DATA,contentValues,updateSelections, updateArg);
                        } while (query.moveToNext());
                    }
                    query.close();
                    // insertSportDetail takes detailDBlock again; Java monitors are reentrant, so
                    // the nested synchronized block does not block this thread.
                    insertSportDetail(contentResolver, entityList, true);
                }
            }
        }

    }

    //已经同步至云端的小时数据不再覆盖
    public static void insertSportDetail(ContentResolver contentResolver, List<SportBleEntity> data, boolean needSend) {
        // For each entity, it finds the hourly detail row with the same device, user and dateHour.
        // Rows whose dirty column is 0 (already sent, per the log) are left untouched. Otherwise
        // it inserts a new row or merges the entity into the single existing one. After that it
        // recomputes the day summary once for each run of equal dates. The list must be non-null;
        // an empty list or a null resolver does nothing.
        if(contentResolver!=null && data.size()!=0 ) {
            synchronized (detailDBlock) {
                LogUtil.i(TAG, "insertSportDetail data size = " + data.size());
                for (int i = 0; i < data.size(); i++) {
                    SportBleEntity entity = data.get(i);
                    long hour_of_date = entity.getDateHour();

                    LogUtil.i(TAG, "insertSportDetail hour_of_date = " + hour_of_date);
                    //需要更新的数据
                    String device_id = entity.getDevice_id();
                    String user_id = entity.getUser_id();
                    String selections = "device_id=? and user_id=? and dateHour=?";
                    String[] updateArgs = {device_id, user_id, String.valueOf(hour_of_date)};
                    Cursor query = contentResolver.query(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, null, selections, updateArgs, null);
                    // The first moveToFirst only reads the dirty flag; the cursor stays open for
                    // the count checks below unless this hour is skipped.
                    if (query.moveToFirst()) {
                        boolean hasSendToCloud = query.getInt(query.getColumnIndex("dirty")) == 0;
                        LogUtil.i(TAG, "insertSportDetail this data has been send to cloud hasSendToCloud = " + hasSendToCloud);
                        if (hasSendToCloud) {
                            query.close();
                            continue;
                        }
                    }
                    //如果次数为0 则新插入一条数据
                    if (query.getCount() == 0) {
                        // The dirty column is set from needSend: true for band data that still has
                        // to be uploaded, false when the caller does not want it sent.
                        entity.setDirty(needSend);
                        ContentValues values = SportBleEntity.createDetailContentValues(entity, 1);
                        Uri uri = contentResolver.insert(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, values);
                        LogUtil.i(TAG, "insertSportDetail insert id = " + getId(uri));

                    } else if (query.getCount() == 1) {
                        //如果查找出之前有一条记录更新此条数据
                        if (query.moveToFirst()) {
                            entity.setDirty(needSend);
                            // The update entity is built from the stored row together with the
                            // incoming entity and is written back under the same device, user and
                            // dateHour selection.
                            SportBleEntity updateEntity = new SportBleEntity(query, entity);
                            LogUtil.i(TAG, "insertSportDetail updateEntity steps = " + updateEntity.getSteps());
                            ContentValues contentValues = SportBleEntity.createDetailContentValues(updateEntity, 1);
                            int update = contentResolver.update(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, contentValues, selections, updateArgs);
                            LogUtil.i(TAG, "insertSportDetail update = " + update);
                        }
                    } else if (query.getCount() > 1) {
                        // Two or more rows for one hour are only logged; nothing is written for
                        // that hour.
                        LogUtil.w(TAG, "insertSportDetail  : database:error");
                    }
                    query.close();
                }
                //从详情表中计算从一天内的步骤数
                long tempDate = 0;
                for (int i = 0; i < data.size(); i++) {
                    SportBleEntity entity = data.get(i);
                    long date = entity.getDate();
                    //只计算一次同一天 步数相加
                    if (tempDate != date) {
                        // querySportDetail overwrites steps, calories, distance and goal on this
                        // list entity with the day totals, so after this call it no longer holds
                        // its hour's values.
                        SportBleEntity detailEntity = querySportDetail(contentResolver, entity);
                        realUpdateSportSummary(contentResolver, detailEntity);
                        tempDate = date;
                    }
                }
                LogUtil.i(TAG,"syncdatafromband：complete steps caculate = "+ BondDateUtil.getDate(System.currentTimeMillis()));
            }
        }
    }

    /**
     * Cloud variant of insertSportDetail. An hour is inserted only when no local row exists for
     * its device, user and dateHour, whatever that row's dirty state; local rows always win.
     * Entities that matched a local row are removed from the caller's list, using equals, so
     * afterwards the list holds only the inserted hours. Day summaries are then recomputed just
     * for those days.
     */
    public static void insertCloudSportDetail(ContentResolver contentResolver, List<SportBleEntity> data, boolean needSend) {
        if(contentResolver!=null && data.size()!=0 ) {
            synchronized (detailDBlock) {
                ArrayList<SportBleEntity> needRemoveCloudSportInfos = new ArrayList<>();

                for (int i = 0; i < data.size(); i++) {
                    LogUtil.i(TAG, "insertCloudSportDetail = " + data.size());
                    SportBleEntity entity = data.get(i);
                    long hour_of_date = entity.getDateHour();
                    LogUtil.i(TAG, "insertCloudSportDetail hour_of_date = " + hour_of_date);
                    //需要更新的数据
                    String device_id = entity.getDevice_id();
                    String user_id = entity.getUser_id();
                    String selections = "device_id=? and user_id=? and dateHour=?";
                    String[] updateArgs = {device_id, user_id, String.valueOf(hour_of_date)};
                    Cursor query = contentResolver.query(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, null, selections, updateArgs, null);
                    if (query.getCount() == 0) {
                        entity.setDirty(needSend);
                        ContentValues values = SportBleEntity.createDetailContentValues(entity, 1);
                        Uri uri = contentResolver.insert(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, values);
                        LogUtil.i(TAG, "insertCloudSportDetail insert id = " + getId(uri));
                        query.close();
                    }else {
                        //本地已存在的数据就不用管了
                        needRemoveCloudSportInfos.add(entity);
                        query.close();
                    }
                }
                // Mutates the caller's list; callers that reuse it after this call see only the
                // entities that were inserted.
                data.removeAll(needRemoveCloudSportInfos);
                long tempDate = 0;
                for (int i = 0; i < data.size(); i++) {
                    SportBleEntity entity = data.get(i);
                    long date = entity.getDate();
                    //只计算一次同一天
                    if (tempDate != date) {
                        SportBleEntity detailEntity = querySportDetail(contentResolver, entity);
                        realUpdateSportSummary(contentResolver, detailEntity);
                        tempDate = date;
                    }
                }
            }
        }
    }



    //把详情表中一天内各小时的数据累加
    private static SportBleEntity querySportDetail(final ContentResolver contentResolver, SportBleEntity entity) {

        long date = entity.getDate();
        LogUtil.i(TAG, "querySportDetail old date = " + date);
        String device_id = entity.getDevice_id();
        String user_id = entity.getUser_id();
        String selections = "date=? and user_id=? and device_id=?";
        String[] selectionsArg = {String.valueOf(date), user_id, device_id};
        Cursor query = contentResolver.query(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, null, selections, selectionsArg, null);
        int totalSteps = 0;
        float totalCalo = 0;
        float totalDistance = 0;
        int goal = 0;
        if (query != null && query.moveToFirst()) {
            LogUtil.i(TAG, "querySportDetail count = " + query.getCount());
            do {
                int steps = query.getInt(query.getColumnIndex("steps"));
                float calorie = query.getFloat(query.getColumnIndex("calories"));
                float distance = query.getFloat(query.getColumnIndex("distance"));
                totalCalo += calorie;
                totalSteps += steps;
                totalDistance += distance;
                goal = query.getInt(query.getColumnIndex("goal"));
            } while (query.moveToNext());
            entity.setSteps(totalSteps);
            entity.setCalories(totalCalo);
            entity.setDistance(totalDistance);
            entity.setGoal(goal);
        }
        if (query != null) {
            query.close();
        }
        LogUtil.i(TAG, "querySportDetail steps = " + entity.getSteps() +"date = "+ entity.getDate());
        return entity;
    }

    /**
     * Returns the greatest dateHour strictly earlier than hourTimestamp among the current user's
     * and device's hourly rows. It stays 0 when the query throws or yields no row.
     */
    public static long queryRecentlySportTime(ContentResolver contentResolver, long hourTimestamp) {
        long recentlyHour = 0;
        String device_id = CloudURL.DEVICE_ID();
        String user_id = CloudURL.USER_ID();
        LogUtil.i(TAG, "queryRecentlySportTime  dataHour=" + hourTimestamp + " device_id=" + device_id + " user_id" + user_id);
        String selections = "user_id=? and device_id=? and dateHour<?";
        String[] selectionArgs = {user_id, device_id, String.valueOf(hourTimestamp)};
        // Aliasing the aggregate lets getColumnIndex find the result column by the name
        // max_dateHour.
        String[] projection = new String[]{"MAX(dateHour) AS max_dateHour"};
        Cursor query = null;
        try {
            query = contentResolver.query(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, projection, selections, selectionArgs, null);
            if (query != null && query.moveToFirst()) {
                LogUtil.i(TAG, "queryRecentlySportTime count = " + query.getCount());
                recentlyHour = query.getLong(query.getColumnIndex("max_dateHour"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null)
                query.close();
        }
        LogUtil.i(TAG, "queryRecentlySportTime recentlyHour = " + recentlyHour);
        return recentlyHour;
    }

    /**
     * Like queryRecentlySportTime, but over sleep detail time_end, and the result is converted to
     * the date value of the day that end time belongs to.
     */
    public static long queryRecentlySleepDate(ContentResolver contentResolver, long hourTimestamp) {
        long recentlyDate = 0;
        String device_id = CloudURL.DEVICE_ID();
        String user_id = CloudURL.USER_ID();
        LogUtil.i(TAG, "queryRecentlySleepDate  dateHour=" + hourTimestamp + " device_id=" + device_id + " user_id" + user_id);
        String selections = "user_id=? and device_id=? and time_end<?";
        String[] selectionArgs = {user_id, device_id, String.valueOf(hourTimestamp)};
        String[] projection = new String[]{"MAX(time_end) AS max_timeEnd"};
        Cursor query = null;
        try {
            query = contentResolver.query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, projection, selections, selectionArgs, null);
            if (query != null && query.moveToFirst()) {
                LogUtil.i(TAG, "queryRecentlySleepDate count = " + query.getCount());
                recentlyDate = query.getLong(query.getColumnIndex("max_timeEnd"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null)
                query.close();
        }
        if (recentlyDate != 0) {
            // Applies the same eight-hour shift that insertOriginalData uses before taking the day
            // start. A time_end T in seconds becomes getDayStartTimestamp(T*1000 + 28,800,000) /
            // 1000, so the returned value lines up with the date column of those rows.
            recentlyDate = BondDateUtil.getDayStartTimestamp(recentlyDate * 1000 + 8 * 60 * 60 * 1000) / 1000;
        }
        LogUtil.i(TAG, "queryRecentlySleepDate recentlyHour = " + recentlyDate);
        return recentlyDate;
    }

    //静默插入一天的总成绩
    public static void realUpdateSportSummary(final ContentResolver contentResolver, SportBleEntity target) {
        if(contentResolver!=null && target !=null) {
            synchronized (summaryDBlock) {
                long date = target.getDate();
                int steps = target.getSteps();
                int goal = target.getGoal();
                LogUtil.i(TAG, "realUpdateSportSummary date = " + target.getDate());
                // With a goal of 0 or below, any step count meets it, so isGetGoal is true.
                boolean isGetGoal = false;
                if (steps >= goal)
                    isGetGoal = true;
                ContentValues contentValues = new ContentValues();
                contentValues.put("isGetGoal", isGetGoal);
                contentValues.put("device_id", target.getDevice_id());
                contentValues.put("user_id", target.getUser_id());
            contentValues.put("goal", target.getGoal());
            // The timestamp column takes the dateHour of whichever entity the caller passed, which
            // for insertSportDetail is the first entity of that date's run.
            contentValues.put("timestamp",target.getDateHour());
            LogUtil.i(TAG, "realUpdateSportSummary DateHour  = " + target.getDateHour());
            contentValues.put("totalSteps", target.getSteps());
            contentValues.put("totalDistance", target.getDistance());
            // xinfo2 holds getConstantFormat of the hour; deleteOverTenday compares this column to
            // drop rows lying in the future.
            contentValues.put("xinfo2",BondDateUtil.getConstantFormat(target.getDateHour()));
            LogUtil.i(TAG, " getConstantFormat realUpdateSportSummary  "+BondDateUtil.getConstantFormat(target.getDateHour()));
            contentValues.put("date", date);
            contentValues.put("totalCalories", target.getCalories());

            String selections = "date=?  and user_id=? and device_id=?";
            String[] selectionsArgs = new String[]{String.valueOf(date), target.getUser_id(), target.getDevice_id()};
            LogUtil.i(TAG, "realUpdateSportSummary user_id" + target.getUser_id() + "device_id = " + target.getDevice_id());
            Cursor summaryQuery = contentResolver.query(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, null, selections, selectionsArgs, "date ASC");
            //如果summary的个数为0添加一条新数据
            if (summaryQuery != null && summaryQuery.getCount() != 0) {
                //如果summary的个数为有数据
                //获取 summary数据 判断步骤数的大小
                if (summaryQuery.moveToFirst() && summaryQuery.getCount() == 1) {
                    int stepTotal = summaryQuery.getInt(summaryQuery.getColumnIndex("totalSteps"));
                    if (target.getSteps() < stepTotal) {
                        LogUtil.i(TAG, "realUpdateSportSummary data no need to upstate");
                    } else if (target.getSteps() >= stepTotal) {
                        //更新 据表中
                        int updateSummaryNumber = contentResolver.update(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, contentValues, selections, selectionsArgs);
                        LogUtil.i(TAG, "realUpdateSportSummary the number of rows updated : " + updateSummaryNumber);
                    }
                } else if (summaryQuery.getCount() > 1) {
                    LogUtil.i(TAG, "realUpdateSportSummary database error");
                }
            } else {
                Uri summaryUri = contentResolver.insert(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, contentValues);
                long newRowId = getId(summaryUri);
                LogUtil.i(TAG, "realUpdateSportSummary the URL's id of the newly created row  : " + newRowId);
            }
            if (summaryQuery != null) {
                summaryQuery.close();
            }
        }
        }else {
            LogUtil.i(TAG,"realUpdateSportSummaryno more data");
        }
    }

    /**
     * Same values as realUpdateSportSummary, but an existing single row is replaced
     * unconditionally, with no step comparison, so a smaller total can overwrite a larger one.
     */
    public static void insertSportSummary(final ContentResolver contentResolver, SportBleEntity target) {
        if(contentResolver!=null && target !=null) {
            synchronized (summaryDBlock) {
                long date = target.getDate();
                int steps = target.getSteps();
                int goal = target.getGoal();
                LogUtil.i(TAG, "realUpdateSportSummary date = " + target.getDate());
                boolean isGetGoal = false;
                if (steps >= goal)
                    isGetGoal = true;
                ContentValues contentValues = new ContentValues();
                contentValues.put("isGetGoal", isGetGoal);
                contentValues.put("device_id", target.getDevice_id());
                contentValues.put("user_id", target.getUser_id());
                contentValues.put("goal", target.getGoal());
                contentValues.put("timestamp",target.getDateHour());
                LogUtil.i(TAG, "realUpdateSportSummary DateHour  = " + target.getDateHour());
                //静默插入一天的总成绩
                contentValues.put("totalSteps", target.getSteps());
                contentValues.put("totalDistance", target.getDistance());
                contentValues.put("xinfo2",BondDateUtil.getConstantFormat(target.getDateHour()));
                LogUtil.i(TAG, " getConstantFormat realUpdateSportSummary  "+BondDateUtil.getConstantFormat(target.getDateHour()));
                contentValues.put("date", date);
                contentValues.put("totalCalories", target.getCalories());
                String selections = "date=?  and user_id=? and device_id=?";
                String[] selectionsArgs = new String[]{String.valueOf(date), target.getUser_id(), target.getDevice_id()};
                LogUtil.i(TAG, "realUpdateSportSummary user_id" + target.getUser_id() + "device_id = " + target.getDevice_id());
                Cursor summaryQuery = contentResolver.query(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, null, selections, selectionsArgs, "date ASC");
                //如果summary的个数为0添加一条新数据
                if (summaryQuery != null && summaryQuery.getCount() != 0) {
                    //如果summary的个数为有数据
                    if (summaryQuery.moveToFirst() && summaryQuery.getCount() == 1) {
                        //更新 据表中
                        int updateSummaryNumber = contentResolver.update(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, contentValues, selections, selectionsArgs);
                        LogUtil.i(TAG, "realUpdateSportSummary the number of rows updated : " + updateSummaryNumber);
                    } else if (summaryQuery.getCount() > 1) {
                        LogUtil.i(TAG, "realUpdateSportSummary database error");
                    }
                } else {
                    Uri summaryUri = contentResolver.insert(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, contentValues);
                    long newRowId = getId(summaryUri);
                    LogUtil.i(TAG, "realUpdateSportSummary the URL's id of the newly created row  : " + newRowId);
                }
                if (summaryQuery != null) {
                    summaryQuery.close();
                }
            }
        }else {
            LogUtil.i(TAG,"realUpdateSportSummaryno more data");
        }
    }
    /**
     * Upserts raw band rows in batches of 500. Each entity gets its date and becomes an update
     * operation keyed by timestamp, user and device. Operations that matched no row have their
     * values bulk-inserted instead. A batch that throws is logged and the next batch still runs.
     * After the lock is released, the sport-complete broadcast and the sport calculation start
     * even if nothing was written; a null or empty list returns before both.
     */
    public static void insertOriginalData(ContentResolver contentResolver,List<SportBleEntity>entityList){
       if(entityList==null||entityList.size()==0)
           return;
        synchronized (orignalDataDBlock) {
            int i=0;
            int entityCount = entityList.size();
            int count=500;
            // Number of batches, rounded up: 1201 entities give ceil(2.402) = 3 batches starting
            // at indexes 0, 500 and 1000.
            int circle =(int) Math.ceil(entityCount * 1.0 /count);
            LogUtil.d(TAG,"insertOriginalData circle = "+circle+" entitysize = "+entityList.size());
            for(int k = 0;k<circle;k++) {
                LogUtil.d(TAG, "k=" + k);
                List<ContentValues>insertOne = new ArrayList<>();
                List<ContentValues>insertList = new ArrayList<>();
                ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
                insertOne.clear();
                insertList.clear();
                operationList.clear();
                // Entities lacking a user or device are skipped and do not count toward the 500,
                // so a batch reads on until it holds 500 values or the list ends.
                for (i = 0 + k * count; i < entityList.size(); i++) {
                    SportBleEntity entity = entityList.get(i);
                    String user_id = entity.getUser_id();
                    String device_id = entity.getDevice_id();
                    long timestamp = entity.getTimestamp();
                    if (device_id == null || user_id == null)
                        continue;
                    // The date is the day start of the timestamp shifted forward eight hours, in
                    // seconds: timestamp T gives getDayStartTimestamp(T*1000 + 28,800,000) / 1000.
                    // calc_sleep_data reverses the shift when it opens its window.
                    long dayStartTimestamp = BondDateUtil.getDayStartTimestamp(timestamp * 1000 + 8 * 60 * 60 * 1000) / 1000;
                    entity.setDate(dayStartTimestamp);
                    ContentValues contentValues = SportBleEntity.createDetailContentValues(entity, 0);
                    String where = "timestamp= ?  and user_id=? and device_id=?";
                    String[] whereArg = {String.valueOf(timestamp), user_id, device_id};
                    ContentProviderOperation contentProviderOperation = ContentProviderOperation
                            .newUpdate(DBEntityContract.CONTENT_URI_ORIGINAL_DATA)
                            .withSelection(where, whereArg)
                            .withValues(contentValues).build();
                    // operationList and insertOne grow together, so result j of applyBatch maps to
                    // insertOne.get(j) below.
                    operationList.add(contentProviderOperation);
                    insertOne.add(contentValues);
                    if (insertOne.size() == count)
                        break;
                }

                if (operationList.size() > 0) {
                    try {
                        // applyBatch returns one result per operation, in order; a count above 0
                        // means the update matched an existing row.
                        ContentProviderResult[] results = contentResolver.applyBatch("com.cyrero.movebond.data.dataBase.Wearable", operationList);
                        int updateSuccCount = 0;
                        for (int j = 0; j < results.length; j++) {
                            ContentProviderResult res = results[j];
                            int count1 = res.count;
                            if (res.count > 0) {
                                updateSuccCount++;
                                LogUtil.d(TAG, "updateOriginalData success uri = " + res.uri + " res.count = " + count1);
                            } else {
                                LogUtil.d(TAG, "insertOriginalData uri = " + res.uri + " res.count = " + count1);
                                // A count of 0 means no stored row had this timestamp, user and
                                // device, so the same values are queued for insertion.
                                insertList.add(insertOne.get(j));
                            }
                        }
                        LogUtil.d(TAG, "insertOriginalData updateSuccCount=" + updateSuccCount);
                        LogUtil.d(TAG, "insertOriginalData start insert time=======> insert size=" + insertList.size());
                        if (insertList.size() > 0) {
                            ContentValues[] contentvalues = new ContentValues[insertList.size()];
                            insertList.toArray(contentvalues);
                            contentResolver.bulkInsert(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, contentvalues);
                        }
                        LogUtil.d(TAG, "insertOriginalData end insert time=======>");
                        LogUtil.d(TAG, "insertOriginalData insertSuccCount=" + insertList.size());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        LogUtil.i(TAG, "RemoteException" + e.getMessage());
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                        LogUtil.i(TAG, "OperationApplicationException" + e.getMessage());
                    }
                }
            }
        }
        LogUtil.i(TAG,"syncdatafromband：complete update database = " + BondDateUtil.getDate(System.currentTimeMillis()));
        // Both steps run after the lock is released and whatever the batches did, so listeners are
        // notified even when every batch failed.
        startQueryAChievement();
        ServiceDataSyncService.startMathSport(AndroidApplication.getInstance());
    }

    private static void startQueryAChievement() {
        {
            Intent mIntent = new Intent(SportDataDisposeInterface.SYNC_SPORT_DATA_COMPLETE);
            AndroidApplication.getContext().sendBroadcast(mIntent);
        }
    }

    /**
     * Sleep type codes stored in the sleep_type column and produced per minute by the algorithm.
     * Unknown, idle and active are not treated as sleep. EDIT_MODE marks a user-edited span, and
     * END_MODE is also written into xinfo1 to mark a finished night.
     */
    public static int UNKNOW_MODE = 0;
    public static int IDLE_MODE = 1;
    public static int ACTIVE_MODE = 2;
    public static int LIGHT_SLEEP_MODE = 3;
    public static int DEEP_SLEEP_MODE = 4;
    public static int AWAKE_MODE = 5;
    public static int EDIT_MODE = 6;
    public static int END_MODE = 7;
    /**
     * Keeps calc_sleep_data to one worker at a time; calSleepLock makes its check-and-set atomic,
     * and volatile lets the worker's reset be seen by other threads.
     */
    private static volatile boolean isCalSleeping = false;
    private static final Object calSleepLock = new Object();


    /**
     * Merges downloaded sleep segments. Only sleep-typed entries with a non-zero end are
     * considered, and an entry is inserted, marked clean, only when no local row shares its
     * device, user and start time. Entries that matched are removed from the caller's list. Each
     * run of equal dates left in the list, including entries skipped by the type filter, then has
     * its summary rebuilt from the stored rows.
     */
    public static void bulkInsertCloudSleepDetail(final ContentResolver contentResolver,List<SportBleEntity> list){
        synchronized(sleepDetailDBlock) {
            if (list == null || list.isEmpty()) {
                LogUtil.i(TAG, "bulkInsertCloudSleepDetail data is noll ");
                return;
            }
            ArrayList<SportBleEntity> needRemoveCloudSleepInfos = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                LogUtil.i(TAG, "bulkInsertCloudSleepDetail = " + list.size());
                SportBleEntity entity = list.get(i);
                int sleep_type = entity.getSleepType();
                if (sleep_type != UNKNOW_MODE && sleep_type != IDLE_MODE && sleep_type != ACTIVE_MODE && entity.getTime_end() != 0) {
                    long date = entity.getStartTime();
                    LogUtil.i(TAG, "bulkInsertCloudSleepDetail date = " + date);
                    String device_id = entity.getDevice_id();
                    String user_id = entity.getUser_id();
                    String selections = "device_id=? and user_id=? and time_start=?";
                    String[] selectionArgs = new String[]{device_id, user_id, String.valueOf(date)};
                    Cursor query = contentResolver.query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, null, selections, selectionArgs, null);
                    //如果该条云端数据在本地数据库中不存在则插入本地数据库
                    if (query.getCount() == 0) {
                        // Downloaded rows are stored as not dirty so they are not sent back up.
                        entity.setDirty(false);
                        ContentValues contentValues = SportBleEntity.createDetailContentValues(entity, 2);
                        Uri uri = contentResolver.insert(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, contentValues);
                        LogUtil.i(TAG, "bulkInsertCloudSleepDetail insert id = " + getId(uri));
                        query.close();
                    } else {
                        //如果本地数据有相同数据
                        needRemoveCloudSleepInfos.add(entity);
                        query.close();
                    }
                }
            }
            // Mutates the caller's list, removing the entries that already existed locally.
            list.removeAll(needRemoveCloudSleepInfos);

            long tempdate = 0;
            for (int i = 0; i < list.size(); i++) {
                SportBleEntity entity = list.get(i);
                String user_id = entity.getUser_id();
                String device_id = entity.getDevice_id();
                long date = entity.getDate();
                LogUtil.i(TAG, "updateSleepSummaryByDate date = " + date + "tempdate = " + tempdate);
                if (date != tempdate) {
                    //根据时间date来更新summary表
                    updateSleepSummaryByDate(contentResolver, date, device_id, user_id);
                    tempdate = date;
                }
            }
        }
    }


    /**
     * Reloads every sleep detail row for the date, ordered by start time, and rebuilds the summary
     * from them. With no rows, updateSleepSummary returns at once and any existing summary row is
     * left as it is.
     */
    public static void updateSleepSummaryByDate(final ContentResolver contentResolver, long date, String device_id,String user_id){
        synchronized (sleepsummaryDBlock) {
            List<SportBleEntity> list = new ArrayList<>();
            String selections1 = "device_id=? and user_id=? and date=?";
            String[] updateArg1 = {device_id, user_id, String.valueOf(date)};
            String order = "time_start ASC";
            Cursor query1 = contentResolver.query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, null, selections1, updateArg1, order);
            if (query1.moveToFirst()) {
                do {
                    SportBleEntity e = new SportBleEntity(query1, 2);
                    list.add(e);
                } while (query1.moveToNext());
            }
            query1.close();
            LogUtil.i(TAG, "updateSleepSummaryByDate entity size= " + list.size());
            updateSleepSummary(contentResolver, list);
        }
    }

    /**
     * Replaces one day's sleep detail with the given segments. All rows for the first entry's
     * date, user and device are deleted. Each sleep-typed entry is then upserted by its start
     * time, the day's raw rows are marked as sleep-calculated, and the summary is rebuilt from
     * this same list. Every entry is taken to belong to the first entry's date, user and device. A
     * null or empty list only logs.
     */
    public static void bulkInsertSleepDetail(final ContentResolver contentResolver,List<SportBleEntity>list) {
        synchronized(sleepDetailDBlock) {
            if (list == null || list.isEmpty())
            {
                LogUtil.i(TAG,"bulkInsertSleepDetai data is null");
                return;
            }
            long date = list.get(0).getDate();
            String user_id = list.get(0).getUser_id();
            String device_id = list.get(0).getDevice_id();
            int delete = contentResolver.delete(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, "date=? and user_id=? and device_id=?", new String[]{String.valueOf(date), user_id, device_id});
            LogUtil.i(TAG, "bulkInsertSleepDetail delete = " + delete);
            // A single entry becomes an edit span covering its edit bounds. If those bounds are 0,
            // its end is 0, so the filter below skips it and the summary step finds no start to
            // use.
            if(list.size() == 1)
            {
                SportBleEntity entity = list.get(0);
                entity.setTime_start(entity.getEditStart());
                entity.setTime_end(entity.getEditEnd());
                entity.setSleepType(EDIT_MODE);
            }

            for (int i = 0; i < list.size(); i++) {
                SportBleEntity entity = list.get(i);
                LogUtil.i(TAG, "bulkInsertSleepDetai time_start : " + entity.getTime_start() + " time_end : " + entity.getTime_end());
                int sleep_type = entity.getSleepType();
                LogUtil.i(TAG, "bulkInsertSleepDetai time_start = " + entity.getTime_start() + " time_end = " + entity.getTime_end() + " sleep_type = " + sleep_type);
                //过滤掉空白数据
                if (sleep_type != UNKNOW_MODE && sleep_type != IDLE_MODE && sleep_type != ACTIVE_MODE && entity.getTime_end() != 0  && entity.getStartTime() !=0) {
                    long time_start = entity.getTime_start();
                    ContentValues contentValues = SportBleEntity.createDetailContentValues(entity, 2);
                    String where = "time_start= ?  and user_id=? and device_id=?";
                    String[] whereArg = new String[]{String.valueOf(time_start), user_id, device_id};
                    // The day's rows were deleted above, so an update only matches when an earlier
                    // entry in this list had the same start time, and the later entry then
                    // overwrites it.
                    int update = contentResolver.update(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, contentValues, where, whereArg);
                    if (update == 0) {
                        Uri newUri = contentResolver.insert(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, contentValues);
                        LogUtil.i(TAG, "bulkInsertSleepDetail insert-->id : " + getId(newUri));
                    } else {
                        LogUtil.i(TAG, "bulkInsertSleepDetail update-->id : " + update);
                    }

                }
            }
            // Marks the date's raw rows even when no segment was stored; this is what lets
            // calc_sleep_data move on to an earlier date.
            updateOrignalDataHasCalSleep(contentResolver,date);
            updateSleepSummary(contentResolver, list);

        }
    }

    /**
     * Sets hasCalculatedSleep on every raw row of the date for the current user and device, so
     * calc_sleep_data's newest-unprocessed query stops returning that date.
     */
    public static void updateOrignalDataHasCalSleep(final ContentResolver contentResolver,long date){
        String user_id = CloudURL.USER_ID();
        String device_id = CloudURL.DEVICE_ID();
        ContentValues values = new ContentValues();
        values.put("hasCalculatedSleep", true);
        int update = contentResolver.update(DBEntityContract.CONTENT_URI_ORIGINAL_DATA,values,"date=? and user_id=? and device_id=?", new String[]{String.valueOf(date), user_id, device_id});
        LogUtil.i(TAG,"updateOrignalDataHasCalSleep update = "+update);
    }



    //按手动编辑的起止时间裁剪睡眠详情并更新睡眠汇总表
    public static void updateSleepSummary(final ContentResolver contentResolver,List<SportBleEntity> list) {

        if(list == null || list.size() ==0 ||contentResolver==null)
            return;
        boolean isFirst = true;
        long total = 0;
        long total_deep = 0;
        long total_light = 0;
        long start = 0;
        long end = 0;
        long editStart = 0;
        long editEnd = 0;
        String user_id = list.get(0).getUser_id();
        String device_id = list.get(0).getDevice_id();
        long date = list.get(0).getDate();
        if (user_id == null || device_id == null) {
            LogUtil.d(TAG, "updateSleepSummary not have enough data to update");
            return;
        }
        LogUtil.i(TAG, "updateSleepSummary user_id =" + user_id + "device_id =" + device_id + "date = " + date);
        // start is the start of the first light, deep, edit or awake segment and end is the end of
        // the last one. Edit bounds are overwritten on every pass, so they come from the last
        // entry in the list.
        for (int i = 0; i < list.size(); i++) {
            SportBleEntity entity = list.get(i);
            int sleep_type = entity.getSleepType();
            long timeStart = entity.getTime_start();
            long timeEnd = entity.getTime_end();
            if ( sleep_type == LIGHT_SLEEP_MODE || sleep_type == DEEP_SLEEP_MODE || sleep_type == EDIT_MODE || sleep_type == AWAKE_MODE) {
                if (isFirst) {
                    start = timeStart;
                    isFirst = false;
                }
                end = timeEnd;
            }
            editStart = entity.getEditStart();
            editEnd = entity.getEditEnd();
        }
        // Negative edit bounds count as unset.
        if(editStart<0)
            editStart = 0;
        if(editEnd<0)
            editEnd = 0;
        LogUtil.i(TAG,"updateSleepSummary start =" + start + " end = " + end + " editstart = " + editStart + " editend = " + editEnd);
        // An edit bound that is set replaces start or end, and an unset one is filled from them.
        // For segments 100–200 light and 200–300 deep with edit bounds 0 and 250: start = 100, end
        // = 250, editStart = 100, editEnd = 250.
        if(editStart !=0)
            start = editStart;
        if(editEnd !=0)
            end = editEnd;
        if(editStart == 0)
            editStart = start;
        if(editEnd == 0 )
            editEnd = end;
        LogUtil.i(TAG,"updateSleepSummary start=" +start + " end="+end);
        if (start == 0 || end == 0) {
            LogUtil.d(TAG, "updateSleepSummary start =0 not have enough data to update");
            return;
        }


        if(list.size()>0)
        {
            // The outer bounds come from the first and last entries whatever their type, which is
            // why the list must be ordered by start time.
            long frist_start = list.get(0).getTime_start();
            long last_end = list.get(list.size()-1).getTime_end();
            int start_position = -1;
            int end_postion = -1;
            // The loop keeps the last match, so a bound on a shared edge picks the later segment:
            // editStart 200 with 100–200 and 200–300 gives position 1.
            for(int i=0;i<list.size();i++) {
                SportBleEntity bean = list.get(i);
                if(bean.getTime_start()<=editStart&&editStart<=bean.getTime_end())
                {
                    start_position = i;
                }
                if(bean.getTime_start() <=editEnd && editEnd <=bean.getTime_end()){
                    end_postion = i;
                }
            }
            // An edit bound lying between two stored segments takes the nearest segment inside
            // the edit window.
            int gap_end = -1;
            // Example: segments 100–200 and 300–400 with edit 250–350. No segment holds 250, so
            // start_position becomes 1, the first segment starting after 250, while 350 lies in
            // segment 1.
            for(int i=0;i<list.size();i++) {
                SportBleEntity bean = list.get(i);
                if(start_position == -1 && bean.getTime_start() > editStart)
                    start_position = i;
                if(bean.getTime_end() < editEnd)
                    gap_end = i;
            }
            if(end_postion == -1)
                end_postion = gap_end;
            // A window lying wholly in one gap is filled like a window outside all segments.
            if(editEnd<frist_start || start_position > end_postion)
            {
                // Case 1. The whole window lies before the first segment or inside one gap, so the
                // list is replaced by one edit span. Segments 100–200 and 300–400 with edit
                // 220–280 give start_position 1 and gap_end 0, so the result is [220–280 edit].
                LogUtil.i(TAG,"1.editEnd < first_start ;");
                list.clear();
                SportBleEntity bean = new SportBleEntity();
                bean.setSleepType(EDIT_MODE);
                bean.setTime_start(start);
                bean.setTime_end(end);
                list.add(bean);
            }
            else if(editEnd<=last_end&&editEnd>=frist_start&&editStart<frist_start)
            {  //editEnd <= last_end and editEnd >=frist_start and editStart < frist_start;
                // Case 2. The window opens before the data and closes inside it. The end segment
                // is cut at editEnd, later segments are dropped, and an edit span fills from
                // editStart to the first start. Segments 100–200 and 200–300 with edit 50–250 give
                // [50–100 edit, 100–200, 200–250]. subList is a view, so the add also lands in the
                // backing list, and only the view is used afterwards.
                LogUtil.i(TAG,"2.editEnd <= last_end and editEnd >=first_start and editStart < frist_start;");
                SportBleEntity bean = list.get(end_postion);
                bean.setTime_end(editEnd);
                list = list.subList(0,(end_postion+1));
                SportBleEntity begin_bean = new SportBleEntity();
                begin_bean.setTime_start(editStart);
                begin_bean.setTime_end(frist_start);
                begin_bean.setSleepType(EDIT_MODE);
                list.add(0,begin_bean);
            }
            else if(editEnd>last_end && editStart > last_end)
            { //editEnd > last_end and edit_star > last_end
                // Case 3. The whole window lies after the last segment, so it becomes one edit
                // span: a segment 100–300 with edit 400–500 gives [400–500 edit].
                LogUtil.i(TAG,"3.editEnd > last_end and editStart > last_end ;");
                list.clear();
                SportBleEntity bean = new SportBleEntity();
                bean.setSleepType(EDIT_MODE);
                bean.setTime_start(start);
                bean.setTime_end(end);
                list.add(bean);
            }
            else if(editEnd<=last_end&&editEnd>=frist_start&&editStart<=last_end&&editStart>=frist_start)
            {//editEnd <= last_end and editEnd >= frist_start && editStart >=frist_start and editStart <= last_end ;
                // Case 4. Both bounds lie within the data. The start segment is pulled to
                // editStart and the end segment cut at editEnd, and only the segments between them
                // are kept. Segments 100–200, 200–300 and 300–400 with edit 150–350 give [150–200,
                // 200–300, 300–350]. A bound in a gap stretches the nearest inner segment: 100–200
                // and 300–400 with edit 250–350 give [250–350].
                LogUtil.i(TAG,"4.editEnd <= last_end and editEnd >= first_start && editStart >=first_start and editStart <= last_end ;");
                SportBleEntity start_bean = list.get(start_position);
                start_bean.setTime_start(editStart);
                SportBleEntity end_bean = list.get(end_postion);
                end_bean.setTime_end(editEnd);
                list = list.subList(start_position,(end_postion+1));
            }
            else if(editEnd>last_end&&editStart<frist_start)
            {
                // Case 5. The window is wider than the data on both sides, so every stored segment
                // is kept and edit spans pad each end: a segment 100–300 with edit 50–400 gives
                // [50–100 edit, 100–300, 300–400 edit].
                LogUtil.i(TAG,"5.editEnd >last_end and editStart < first_start;");
                SportBleEntity bean_frist = new SportBleEntity();
                bean_frist.setTime_start(editStart);
                bean_frist.setTime_end(frist_start);
                bean_frist.setSleepType(EDIT_MODE);
                list.add(0,bean_frist);
                SportBleEntity bean_last = new SportBleEntity();
                bean_last.setTime_start(last_end);
                bean_last.setTime_end(editEnd);
                bean_last.setSleepType(EDIT_MODE);
                list.add(list.size(),bean_last);
            }
            else if(editEnd>last_end&&editStart<=last_end&&editStart>=frist_start)
            {   //editEnd > last_end and edit_star>=frist_start &&editStart <= last_end;
                // Case 6. The window opens inside the data and ends after it. Earlier segments are
                // dropped, the start segment is pulled to editStart, and an edit span runs from
                // the last end to editEnd. Segments 100–200 and 200–300 with edit 250–350 give
                // [250–300, 300–350 edit].
                LogUtil.i(TAG,"6.editEnd > last_end and edit_star>=first_start &&editStart <= last_end;");
                SportBleEntity bean_frist = list.get(start_position);
                bean_frist.setTime_start(editStart);
                list = list.subList(start_position,list.size());
                SportBleEntity bean_last = new SportBleEntity();
                bean_last.setTime_start(last_end);
                bean_last.setTime_end(editEnd);
                bean_last.setSleepType(EDIT_MODE);
                list.add(list.size(),bean_last);
            }
        }
        total = 0;
        // The total counts every type except awake, light includes edit spans, and deep counts
        // only deep. All three are raw differences of the stored time values. Light 100–200, awake
        // 200–260 and deep 260–400 give total 240, light 100 and deep 140.
        for (int i = 0; i < list.size(); i++) {
            SportBleEntity entity = list.get(i);
            int sleep_type = entity.getSleepType();
            if(sleep_type != AWAKE_MODE){
                total = total + entity.getTime_end() - entity.getTime_start();
            }
            if(sleep_type == LIGHT_SLEEP_MODE || sleep_type == EDIT_MODE)
            {
                total_light = total_light + entity.getTime_end() - entity.getTime_start();
            }
            if(sleep_type == DEEP_SLEEP_MODE)
            {
                total_deep = total_deep + entity.getTime_end() - entity.getTime_start();
            }
        }

        LogUtil.i(TAG, "updateSleepSummary ： date : " + date + "user_id : " + user_id + "\ntotal : "
                + total + "total_light : " + total_light + "total_deep : " + total_deep + "\nstart : " + start + "end : " + end);
        // A zero total leaves any existing summary row untouched.
        if (total == 0) {
            LogUtil.i(TAG, "updateSleepSummary not hava data to update total = " + total);
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", user_id);
        contentValues.put("device_id", device_id);
        contentValues.put("date", date);
        contentValues.put("total_minutes", total);
        // The summary's start and end are the edited bounds when set. xinfo2 is derived from the
        // start for the future-row cleanup in deleteOverTenday.
        contentValues.put("time_start", start);
        contentValues.put("xinfo2",BondDateUtil.getConstantFormat(start));
        LogUtil.i(TAG, "getConstantFormat updateSleepSummary  = "+BondDateUtil.getConstantFormat(start));
        contentValues.put("time_end", end);
        contentValues.put("deep_minutes", total_deep);
        contentValues.put("light_minutes", total_light);
        // The summary row is matched by date, user and device. When no row matches, a new one is inserted.
        int sleepSummary = contentResolver.update(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, contentValues, "date=? and user_id=? and device_id=?", new String[]{String.valueOf(date), user_id, device_id});
        if (sleepSummary == 0) {
            Uri newUri = contentResolver.insert(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, contentValues);
            LogUtil.i(TAG, "updateSleepSummary insert-->id : " + getId(newUri));
        } else {
            LogUtil.i(TAG, "updateSleepSummary update-->id : " + sleepSummary);
        }
    }



    // 在此进行sleep相关算法的计算
    public static void disposeSleep(final Context mContext){
        if(mHandlerThread==null) {
            mHandlerThread = new HandlerThread("disposeSleep");
            mHandlerThread.start();
        }
        if(mHandler == null){
            mHandler = new Handler(mHandlerThread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what == 1)
                    {
                        long duration = System.currentTimeMillis()-current_time;
                        LogUtil.i(TAG,"syncdatafromband：complete sleep caculate = "+ BondDateUtil.getDate(System.currentTimeMillis()));
                        LogUtil.d(TAG,"duration = " + duration);
                        if(duration>1000){
                            Intent mIntent = new Intent(CALC_SLEEP_DATA_COMPLETE);
                            mContext.sendBroadcast(mIntent);
                        }else{
                            Handler mHandler = new Handler(mHandlerThread.getLooper());
                             mHandler.postDelayed(()->{
                                Intent mIntent = new Intent(CALC_SLEEP_DATA_COMPLETE);
                                mContext.sendBroadcast(mIntent);
                            },1000-duration);
                        }
                    }
                }
            };
        }
        // Reset on every call, so the one-second minimum is measured from the latest request even
        // if a worker was already running.
        current_time = System.currentTimeMillis();
        calc_sleep_data(mContext);
    }

    /**
     * Processes one date per worker and then chains to the next. The worker takes the newest raw
     * row not yet sleep-calculated and handles that row's date. A future date, or a night already
     * marked finished, is only marked as calculated. Otherwise the algorithm runs over that date's
     * raw rows up to now. The worker then clears the guard and calls itself again, until no
     * unprocessed row is left and message 1 is sent.
     */
    public static void calc_sleep_data(Context mContext) {
        LogUtil.i(TAG, "calc_sleep_data isCalSleeping = " + isCalSleeping);

        //阻止递归循环来不断同步睡眠数据--同时建立线程来实现后台计算睡眠
        boolean startWorker = false;
        // A call made while a worker runs returns without doing anything; the running chain will
        // reach any new rows on its next round.
        synchronized (calSleepLock) {
            if (!isCalSleeping) {
                isCalSleeping = true;
                startWorker = true;
            }
        }
        // Set before the recursive call so the finally block does not clear the flag the next
        // worker has already taken. The array form lets the lambda change it.
        final boolean[] handedOff = {false};
        if (startWorker) {
            new Thread(() -> {
                try {
                    String user_id = CloudURL.USER_ID();
                    String device_id = CloudURL.DEVICE_ID();
                    if(device_id == null || user_id == null){
                        LogUtil.w(TAG, "calc_sleep_data no device or user  to dispose");
                        if(mHandler!=null){
                            Message message = mHandler.obtainMessage();
                            message.what =1;
                            mHandler.sendMessage(message);
                        }
                        return;
                    }

                    // The LIMIT is appended to the sort order so that only the single newest
                    // unprocessed row comes back.
                    Cursor unDispose = mContext.getContentResolver().query(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, null,"hasCalculatedSleep=? and user_id=? and device_id=?",
                            new String[]{String.valueOf(FALSE_FLAG),user_id,device_id},"timestamp DESC LIMIT 1");
                    if (unDispose == null || unDispose.getCount() == 0) {
                        LogUtil.w(TAG, "calc_sleep_data no data to dispose");
                        if (unDispose != null) {
                            unDispose.close();
                        }
                        if(mHandler!=null){
                            Message message = mHandler.obtainMessage();
                            message.what =1;
                            mHandler.sendMessage(message);
                        }
                        return;
                    }
                    if(unDispose.moveToFirst()) {
                        long date = unDispose.getLong(unDispose.getColumnIndex("date"));
                        unDispose.close();
                        // Each branch should leave this date's raw rows marked so the next round
                        // picks another date. The first and last branches mark it directly, and
                        // the middle one does so through bulkInsertSleepDetail when segments are
                        // produced.
                        if (date > BondDateUtil.getDayStartTimestamp(System.currentTimeMillis()) / 1000) {
                            LogUtil.w(TAG, "calc_sleep_data date not match");
                            updateOrignalDataHasCalSleep(mContext.getContentResolver(),date);
                        } else if (!sleepAlreadyOver(mContext.getContentResolver(), date, user_id, device_id)) {
                            Cursor specified_cursor = mContext.getContentResolver().query(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, null, "date=? and timestamp<? and user_id=? and device_id=?",
                                    new String[]{String.valueOf(date), String.valueOf(System.currentTimeMillis() / 1000), user_id, device_id}, "timestamp ASC ");
                            // The window opens eight hours before date, reversing the shift
                            // insertOriginalData adds before taking the day start, so minute 0 of
                            // the algorithm input sits at date minus 28,800 seconds.
                            long start = date - 8 * 60 * 60;
                            disposeAllData(specified_cursor, start, mContext);
                            specified_cursor.close();
                        } else {
                            LogUtil.i(TAG, "calc_sleep_data sleepAlreadyOver");
                            updateOrignalDataHasCalSleep(mContext.getContentResolver(),date);
                        }
                        handedOff[0] = true;
                        isCalSleeping =false;
                        calc_sleep_data(mContext);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (!handedOff[0]) {
                        isCalSleeping =false;
                    }
                }
            }).start();
        }
    }

    /**
     * Runs the sleep algorithm over one night of raw rows. Each row's sleep flag goes into a
     * per-minute slot counted from start. Slots 0 to max_time are fed in order, and after finalize
     * the per-minute result in mSleepList is compressed into typed segments. Those segments,
     * carrying the day's stored edit bounds and its date, are handed to bulkInsertSleepDetail. An
     * empty cursor, or no result list, stores nothing.
     */
    public static void disposeAllData(Cursor query,long start,Context mContext){
        LogUtil.i(TAG,"disposeAllData start"+start);
        jrdAlgorithm jrdAlgorithmLib = jrdAlgorithm.GetInstance( new AlgorithmCallback());
        List<SportBleEntity> flagList = new ArrayList<>();
        if (query != null&&query.getCount()!=0) {
            if (query.moveToFirst()) {
                do {
                    SportBleEntity sportBleEntity = new SportBleEntity(query, 0);
                    flagList.add(sportBleEntity);
                } while (query.moveToNext());
            }
            // Cleared first, so a null after finalize means the callback delivered no list for
            // this run.
            mSleepList = null;

            // 1440 slots, one per minute of a 24-hour window; minutes with no raw row keep flag 0.
            int byte_flag[]  = new int[1440];
            for (int i = 0; i < byte_flag.length; i++) {
                byte_flag[i] = 0;
            }
            // The greatest entity by its compareTo sets the last minute fed: a timestamp of start
            // + 600 gives max_time 10, so 11 slots are fed. The value is capped at slot 1439.
            long max = Collections.max(flagList).getTimestamp();
            int max_time = (int) (Math.abs(max-start)/(60));
            LogUtil.i(TAG,"disposeAllData  max= "+max_time);
            //睡眠检测期间最多是1440
            if(max_time>byte_flag.length-1)
                max_time = byte_flag.length-1;
            for (int i = 0; i < flagList.size(); i++) {
                SportBleEntity entity = flagList.get(i);
                int flag = entity.getSleep_flag();
                long timestamp = entity.getTimestamp();
                // Whole minutes from start: start + 125 s falls in slot 2. Slots at 1440 or beyond
                // are dropped, and when several rows share a minute, the last one read wins.
                int postion = (int) (Math.abs(timestamp-start)/(60));
                LogUtil.d(TAG,"disposeAllData postion = "+ postion);
                LogUtil.d(TAG,"disposeAllData timestamp = " + timestamp);
                if(postion ==0){
                    LogUtil.d(TAG,"disposeAllData timestamp = " + timestamp);
                }
                if(postion>=1440){
                    continue;
                }
                byte_flag[postion] = flag;
            }

            for (int i = 0; i <= max_time; i++) {
                int flag = byte_flag[i];
                byte flag_value = (byte) flag;
                jrdAlgorithmLib.AlgorithmDataIn(flag_value, i);
            }
            jrdAlgorithmLib.AlgorithmFinalize();

            List<SportBleEntity> newList = new ArrayList<>();
            String user_id = flagList.get(0).getUser_id();
            String device_id = flagList.get(0).getDevice_id();
            // -1 matches no type, so the first minute that is not END_MODE opens the first
            // segment.
            byte pre_type = -1;
            LogUtil.i(TAG,"disposeAllData  max ="+max_time);
            if (mSleepList != null && !(mSleepList.length == 0)) {
                // start + 28800 is the date itself, so edit bounds already saved for this night
                // carry over into the new segments.
                SportBleEntity edit_sleep_time = getEditSleepTime(mContext,start+28800,user_id,device_id);//得到已经编辑过的时间
                for (int j = 0; j <=max_time; j++) {
                    byte type = mSleepList[j];
                    long current_time = start + ( j * 60);
                    // A new segment opens whenever the type changes. Its start closes the previous
                    // segment, and the last one is closed at minute max_time. Types [3, 3, 4, 4,
                    // 4] for minutes 0–4 give light from start to start + 120 and deep from start
                    // + 120 to start + 240.
                    if (pre_type != type && type != END_MODE) {
                        SportBleEntity entity = new SportBleEntity();
                        entity.setSleepType(type);
                        entity.setUser_id(user_id);
                        entity.setDevice_id(device_id);
                        entity.setEditStart(edit_sleep_time.getEditStart());
                        entity.setEditEnd(edit_sleep_time.getEditEnd());
                        entity.setTime_start(current_time);
                        entity.setDate(start +28800);
                        pre_type = type;
                        if (newList.size() > 0) {
                            SportBleEntity entity1 = newList.get(newList.size() - 1);
                            entity1.setTime_end(current_time);
                        }
                        newList.add(entity);
                        entity.setDirty(true);
                    }
                    if (j == max_time && newList.size() > 0) {
                        SportBleEntity entity1 = newList.get(newList.size() - 1);
                        entity1.setTime_end(current_time);
                    }
                    //睡眠已结束时把所有条目的xinfo1标记为end_mode
                    if (j == 1439 || type == END_MODE) {
                        LogUtil.i(TAG, "disposeAllData newList.size() = " + newList.size());
                        for (int k = 0; k < newList.size(); k++) {
                            SportBleEntity entity1 = newList.get(k);
                            entity1.setXinfo1(END_MODE);
                        }
                    }
                }
            }
            if(newList.size()!=0)
            bulkInsertSleepDetail(mContext.getContentResolver(),newList);
        }
    }

    /**
     * Returns the edit bounds of the first sleep detail row for the date, read through the mode-3
     * entity constructor. With no row, or a null context, user or device, it returns a new empty
     * entity.
     */
    public static SportBleEntity getEditSleepTime(Context context, long date, String user_id, String device_id){
        SportBleEntity sleepBandSendEntity = new SportBleEntity();
        if(context!=null && user_id !=null && device_id!=null) {
            LogUtil.i(TAG, " getEditSleepTime context = " + context + " user_id = " + user_id + " device_id = " + device_id);
            ContentResolver contentResolver = context.getContentResolver();
            Cursor query = contentResolver.query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, new String[]{"edit_start", "edit_end"}, "date=? and user_id=? and device_id=?", new String[]{String.valueOf(date), user_id, device_id}, null);
            LogUtil.i(TAG, " getEditSleepTime query = " + query.getCount());
            if (query != null && !query.isClosed()) {
                if (query.getCount() > 0) {
                    if (query.moveToFirst()) {
                        sleepBandSendEntity = new SportBleEntity(query, 3);
                    }
                }
            }
            LogUtil.d(TAG, "getEditSleepTime SLEEP_DATA=" + sleepBandSendEntity);
            query.close();
        }
        return sleepBandSendEntity;
    }


   /**
    * Saves user-edited bounds for a night and rebuilds its summary. When detail rows exist, every
    * row for the date is updated with the edit bounds; the flag is true only when the sole row is
    * already an edit span. Otherwise one dirty edit span covering the bounds is inserted.
    * updateSleepSummaryByDate then trims the stored segments to the new window.
    */
   public static void editSleepData(Context context,long editStart,long editEnd,String device_id,String user_id,long date){
       if(context!=null && user_id !=null && device_id!=null) {
           LogUtil.i(TAG, "editSleepData editStart = " + editStart + " editEnd = " + editEnd + " date = " + date);
           String selections = "device_id=? and user_id=? and date=?";
           String[] updateArg = {device_id, user_id, String.valueOf(date)};
           String order = "time_start ASC";
           Cursor query = context.getContentResolver().query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, null, selections, updateArg, order);
           if (query.getCount() != 0) {
               ContentValues contentValues = null;
               //如果先前已经有了edit_mode
               //如果先前只有一条数据并且sleeptype是edit_mode
               if (query.getCount() == 1) {
                   if (query.moveToFirst()) {
                       int int_type = query.getInt(query.getColumnIndex("sleep_type"));
                       //修改数据数据的类型 则不用修改数据条数 用Update更新数据
                       if (int_type == SportDataDisposeInterface.EDIT_MODE) {
                           contentValues = SportBleEntity.createDetailContentValues(editStart, editEnd, true);
                       } else {
                           contentValues = SportBleEntity.createDetailContentValues(editStart, editEnd, false);
                       }
                   }
               } else {
                   contentValues = SportBleEntity.createDetailContentValues(editStart, editEnd, false);
               }
               // The selection matches all rows of the date, so every segment gets the same edit
               // values, and updateSleepSummary reads them back from the last row.
               int update = context.getContentResolver().update(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, contentValues, selections, updateArg);
               LogUtil.i(TAG, "editSleepData update = " + update);
           } else {
               //如果先前在sleep_detail表中没有数据，则直接插入一条新的数据

               SportBleEntity entity = new SportBleEntity();
               entity.setUser_id(user_id);
               entity.setDevice_id(device_id);
               entity.setEditStart(editStart);
               entity.setDate(date);
               entity.setEditEnd(editEnd);
               entity.setTime_start(editStart);
               entity.setTime_end(editEnd);
               entity.setSleepType(EDIT_MODE);
               entity.setDirty(true);
               ContentValues values = SportBleEntity.createDetailContentValues(entity, 2);
               Uri uri = context.getContentResolver().insert(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, values);
               LogUtil.i(TAG, "editSleepData insert = " + getId(uri));
           }
           query.close();
           updateSleepSummaryByDate(context.getContentResolver(), date, device_id, user_id);

       }
   }
    /**
     * Prunes the current user's and device's data to a fixed window. It removes raw rows older
     * than lastTime or more than five minutes in the future, hourly rows after the current hour,
     * and summaries after today. In every table it also removes rows whose xinfo2 exceeds the
     * value for now plus five minutes.
     */
    public static void deleteOverTenday(Context context) {

        String user_id = CloudURL.USER_ID();
        String device_id = CloudURL.DEVICE_ID();
        if (context != null && device_id!=null&&user_id!=null) {
            long currentTimestamp = System.currentTimeMillis() / 1000;
            // Five minutes of leeway, so rows stamped slightly ahead of the phone clock are kept.
            currentTimestamp +=5*60;
            long currentHour = BondDateUtil.getHourStart(System.currentTimeMillis()/1000);
            long currentDate = BondDateUtil.getDayStartTimestamp(System.currentTimeMillis())/1000;
            // Day start D in ms plus 16 h minus 10 days: D + 57,600,000 − 864,000,000 ms, that is
            // D/1000 − 806,400 s, 9 days and 8 hours before D.
            long lastTime= (BondDateUtil.getDayStartTimestamp(System.currentTimeMillis()) + 16 * 60 * 60 * 1000 - 10 * 24 * 60 * 60 * 1000) / 1000;
            LogUtil.i(TAG, "deleteTenDayAgo lastTime = " + lastTime + " currentTimestamp = " + currentTimestamp+" currentHour ="+currentHour+" currentDate"+currentDate);
            int deleteLast = context.getContentResolver().delete(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, "timestamp<? and device_id=? and user_id=?", new String[]{String.valueOf(lastTime),device_id,user_id});
            int deleteCurrent = context.getContentResolver().delete(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, "timestamp>? and device_id=? and user_id=?", new String[]{String.valueOf(currentTimestamp),device_id,user_id});

            int deleteSportDetail = context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, "dateHour>? and device_id=? and user_id=?", new String[]{String.valueOf(currentHour),device_id,user_id});
            int deleteSportSummmary= context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, "date>? and device_id=? and user_id=?", new String[]{String.valueOf(currentDate),device_id,user_id});


            long constantDate = BondDateUtil.getConstantFormat(currentTimestamp);
            LogUtil.i(TAG, "getConstantFormat deleteOverTenday constantdate ="+constantDate);
            context.getContentResolver().delete(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, "xinfo2>? and device_id=? and user_id=?", new String[]{String.valueOf(constantDate),device_id,user_id});
            context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, "xinfo2>? and device_id=? and user_id=?", new String[]{String.valueOf(constantDate),device_id,user_id});
            context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, "xinfo2>? and device_id=? and user_id=?", new String[]{String.valueOf(constantDate),device_id,user_id});
            context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, "xinfo2>? and device_id=? and user_id=?", new String[]{String.valueOf(constantDate),device_id,user_id});
            context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, "xinfo2>? and device_id=? and user_id=?", new String[]{String.valueOf(constantDate),device_id,user_id});
            LogUtil.i(TAG, "deleteTenDayAgo deleteLast = " + deleteLast +" deleteCurrent = "+deleteCurrent+ " deleteSportDetail = " + deleteSportDetail+ " deleteSportSummmary ="+deleteSportSummmary);


        }
    }

    /**
     * Clears today's sport and sleep data for one device and user so it can be rebuilt. The four
     * derived tables lose their rows dated today's day start. Raw rows are removed from eight
     * hours before that day start onward, the same offset insertOriginalData applies when it
     * assigns dates.
     */
    public static void deleteLocalCurrentData(Context context, String device_id, String user_id) {
        if(context!=null && device_id!=null&&user_id!=null) {
            LogUtil.i(TAG, "deleteLocalCurrentData device_id = " + device_id + "user_id = " + user_id);
            long currentTime = System.currentTimeMillis() / 1000;
            long dayStartTimestamp = BondDateUtil.getDayStartTimestamp(currentTime * 1000) / 1000;
            LogUtil.i(TAG, "deleteLocalCurrentData date = " + dayStartTimestamp);
            context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, "date=? and device_id=? and user_id=?", new String[]{String.valueOf(dayStartTimestamp), device_id, user_id});
            context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SPORTS_DETAIL, "date=? and device_id=? and user_id=?", new String[]{String.valueOf(dayStartTimestamp), device_id, user_id});
            context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, "date=? and device_id=? and user_id=?", new String[]{String.valueOf(dayStartTimestamp), device_id, user_id});
            context.getContentResolver().delete(DBEntityContract.CONTENT_URI_SLEEP_SUMMARY, "date=? and device_id=? and user_id=?", new String[]{String.valueOf(dayStartTimestamp), device_id, user_id});
            //delete origin data 从今天凌晨0点起 往前推8小时
            long yestdayStart1600 = 8*60*60;
            context.getContentResolver().delete(DBEntityContract.CONTENT_URI_ORIGINAL_DATA, "timestamp>=? and device_id=? and user_id=?", new String[]{String.valueOf(dayStartTimestamp - yestdayStart1600), device_id, user_id});
        }
    }

    /**
     * The per-minute callback is ignored. The list callback stores the whole result in the static
     * mSleepList, which disposeAllData reads after AlgorithmFinalize; calc_sleep_data's guard
     * keeps its own runs of that to one at a time.
     */
    static class AlgorithmCallback implements jrdAlgorithm.AlgorithmActionCallBack {
        @Override
        public void jrdAlgorithmCallBack(byte flag, int timeStemp) {}

        @Override
        public void jrdAlgorithmCallBack(byte[] sleepList) {
            mSleepList = sleepList;
        }
    }

    //检测本地数据是否仅仅只有一条以edit_mode为类型的数据
    public static boolean sleepTimestampOnlyOne(Context context, String device_id, String user_id, long date) {
        // True only when the date has exactly one detail row and it is an edit span; no rows,
        // several rows or a null argument give false.
        boolean onlyOne = false;
        if (context != null && user_id != null && device_id != null) {
            LogUtil.i(TAG, "getSleepTimestampCount date = " + date);
            String selections = "device_id=? and user_id=? and date=?";
            String[] updateArg = {device_id, user_id, String.valueOf(date)};
            String order = "time_start ASC";
            Cursor query = context.getContentResolver().query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, null, selections, updateArg, order);
            if (query.getCount() == 1) {
                if (query.moveToFirst()) {
                    int int_type = query.getInt(query.getColumnIndex("sleep_type"));
                    if (int_type == SportDataDisposeInterface.EDIT_MODE) {
                        onlyOne = true;
                    }
                }
            }
            query.close();
        }
        return onlyOne;
    }

    /**
     * Reads xinfo1 of the earliest-starting segment of the date. disposeAllData flags every
     * segment up to the end marker, so the first row shows whether the night finished. No rows
     * give 0, so the result is false.
     */
    public static boolean sleepAlreadyOver(ContentResolver contentResolver, long date, String user_id, String device_id){
        String selections = "device_id=? and user_id=? and date=?";
        String[] updateArg = {device_id, user_id, String.valueOf(date)};
        String order = "time_start ASC LIMIT 1";
        Cursor query = contentResolver.query(DBEntityContract.CONTENT_URI_SLEEP_DETAIL, null, selections, updateArg, order);
        long over = 0;
        if (query.moveToFirst()) {
            over = query.getLong(query.getColumnIndex("xinfo1"));//睡眠结束标记
        }
        query.close();
        LogUtil.i(TAG, "sleepAlreadyOver = " + over);
        return over == END_MODE;
    }

    /**
     * Per-minute sleep types from the latest algorithm run, indexed like the input slots; written
     * by AlgorithmCallback and reset to null at the start of each disposeAllData run.
     */
    private static byte[] mSleepList;
}
