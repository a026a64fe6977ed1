/*
 * Represents one badge achievement of a user and maps it to and from rows of the achievement table
 * behind DBEntityContract.CONTENT_URI_ACHIEVEMENT. queryAchievementDetails finds a row by badge ID
 * and the current account's uid, and the Cursor constructor copies that row's columns into the
 * fields. updateAchievementSummary runs that lookup first, then either inserts through
 * addAchievementSummary and createContentValues or updates the matching row in place. Column names
 * are string literals repeated in the Cursor constructor, createContentValues and the update
 * branch, so a schema change must touch all three.
 */
package com.cyrero.movebond.ble.bleEntity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

public class AchievementBleEntity extends BaseBleEntity
{
    public static final String TAG = "AchievementBleEntity";
    /**
     * Badge IDs form the consecutive range 1 to 18 across this block and the two below. The fields
     * are public static but not final, so assigning one changes it for every reader.
     */
    public static int NEW_COMER_BADGE_ID = 1;
    public static int FIFTEEN_MIN_WORKOUT_BADGE_ID = 2;
    public static int SEVEN_WORKOUT_BADGE_ID = 3;
    public static int SOCIAL_IDOL_BADGE_ID = 4;
    public static int GYM_RAT_BADGE_ID = 5;
    public static int PUSHING_BOUNDARIES_BADGE_ID = 6;
    public static int PERFECT_DAY_BADGE_ID = 7;
    public static int PERFECT_WEEK_BADGE_ID = 8;
    public static int PERFECT_MONTH_BADGE_ID = 9;
    public static int NEW_GOAL_BADGE_ID = 10;
    public static int NEW_RECORD_BADGE_ID = 11;
    public static int LONGEST_STREAK_BADGE_ID = 12;

    public static int DOUBLE_MOVE_BADGE_ID = 13;
    public static int TRIPLE_MOVE_BADGE_ID = 14;
    public static int QUADRUPLE_MOVE_BADGE_ID = 15;

    public static int DEFAULT_DISTANCE_FROM_PERFECT_TO_NEW_RECORD = 1000;
    public static int DEFAULT_MIX_LONGEST_STREAK = 15;


    public static int TOP_ATHLETE_BADGE_ID = 16;
    public static int THE_TERMINATOR_BADGE_ID = 17;
    public static int PERPETUAL_BADGE_ID = 18;

    /**
     * 19 is one above the highest badge ID, 18, so an array of this length indexed directly by
     * badge ID covers every ID and leaves slot 0 unused.
     */
    public static int MAX_BADGE_COUNT = 19;

    public static int TOP_ATHLETE_COUNTS = 100;
    public static int THE_TERMINATOR_COUNTS = 365;
    public static int PERPETUAL_MOBILE_COUNTS = 500;
    public static int SHARES_COUNT = 30;

    public static int MAX_STEP_IN_ONE_MINUTES = 80;


    /**
     * Forms the lookup key together with the current account's uid, both in
     * queryAchievementDetails and in the update branch of updateAchievementSummary.
     */
    private int badge_id;//NEW_COMER_BADGE_ID etc
    private int counts;
    private int shares;
    private long update_time;
    /**
     * Stored in and read from the column named value, not tracker_value.
     */
    private float tracker_value;
    private String user_id;
    private String device_id;

    private boolean dirty;
    private boolean watch_dirty;
    /**
     * Written as a boolean column and read back as true only when the stored integer is 1; dirty
     * and watch_dirty follow the same rule.
     */
    private boolean badgeStatus;//unlock or lock
    private int maxInsistRecord;
    private int maxStepRecord;
    private int maxDailyGoal;
    private long obtainTimestamp;

    private long xinfo1;
    private long xinfo2;
    private String xinfo3;
    private String xinfo4;

    /**
     * Checked by createContentValues against INVALID_ID. It defaults to 0, and neither the Cursor
     * constructor nor addAchievementSummary assigns it, so only setId changes it.
     */
    private long id;

    /**
     * Sentinel that makes createContentValues return null instead of column values.
     */
    private static final long INVALID_ID = -1;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public float getTracker_value() {
        return tracker_value;
    }

    public void setTracker_value(float tracker_value) {
        this.tracker_value = tracker_value;
    }


    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public long getObtainTimestamp() {
        return obtainTimestamp;
    }

    public void setObtainTimestamp(long obtainTimestamp) {
        this.obtainTimestamp = obtainTimestamp;
    }

    public int getBadge_id() {
        return badge_id;
    }

    public void setBadge_id(int badge_id) {
        this.badge_id = badge_id;
    }

    public int getMaxInsistRecord() {
        return maxInsistRecord;
    }

    public void setMaxInsistRecord(int maxInsistRecord) {
        this.maxInsistRecord = maxInsistRecord;
    }

    public int getMaxStepRecord() {

        return maxStepRecord;
    }

    public void setMaxStepRecord(int maxStepRecord) {
        this.maxStepRecord = maxStepRecord;
    }

    public int getMaxDailyGoal() {
        return maxDailyGoal;
    }

    public void setMaxDailyGoal(int maxDailyGoal) {
        this.maxDailyGoal = maxDailyGoal;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isBadgeStatus() {
        return badgeStatus;
    }

    public void setBadgeStatus(boolean badgeStatus) {
        this.badgeStatus = badgeStatus;
    }

    public boolean isWatch_dirty() {
        return watch_dirty;
    }

    public void setWatch_dirty(boolean watch_dirty) {
        this.watch_dirty = watch_dirty;
    }

    public long getXinfo1() {
        return xinfo1;
    }

    public void setXinfo1(long xinfo1) {
        this.xinfo1 = xinfo1;
    }

    public long getXinfo2() {
        return xinfo2;
    }

    public void setXinfo2(long xinfo2) {
        this.xinfo2 = xinfo2;
    }

    public String getXinfo3() {
        return xinfo3;
    }

    public void setXinfo3(String xinfo3) {
        this.xinfo3 = xinfo3;
    }

    public String getXinfo4() {
        return xinfo4;
    }

    public void setXinfo4(String xinfo4) {
        this.xinfo4 = xinfo4;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }


    /**
     * Inserts every column built by createContentValues and returns the new row ID parsed from the
     * Uri the insert returns. The ID is only returned; it is not stored into the entity's id
     * field.
     */
    public static long addAchievementSummary(ContentResolver contentResolver, AchievementBleEntity achievementSummary) {
        ContentValues values = createContentValues(achievementSummary);
        Uri uri = contentResolver.insert(DBEntityContract.CONTENT_URI_ACHIEVEMENT, values);
        long achievementId = getId(uri);
        return achievementId;
    }

    /**
     * Returns 0 when the resolver or entity is null, and -1 when the entity's user_id is blank. It
     * returns the new row ID when no row exists yet for this badge. Otherwise it returns the
     * number of rows updated, or 0 if the update throws.
     */
    public static long updateAchievementSummary(ContentResolver contentResolver, AchievementBleEntity achievementSummary) {
        long id = 0;
        if (contentResolver == null || achievementSummary == null) {
            return id;
        }
        if (TextUtil.isBlank(achievementSummary.getUser_id()))
            return -1;

        // The existence check matches the current account's uid, not the entity's user_id, which
        // here only gates the blank check and becomes a column value. A blank current uid makes
        // the lookup return null, which sends the record to the insert path.
        AchievementBleEntity detail = queryAchievementDetails(contentResolver, achievementSummary.getBadge_id());
        if (detail == null) {
            id = addAchievementSummary(contentResolver, achievementSummary);
            LogUtil.d(TAG, "addAchievementSummary");
        } else {
            // Builds the same 18 columns as createContentValues directly, so the INVALID_ID check
            // there does not apply to updates.
            ContentValues values = new ContentValues();
            values.put("user_id", achievementSummary.getUser_id());
            values.put("device_id", achievementSummary.getDevice_id());
            values.put("badge_id", achievementSummary.getBadge_id());
            values.put("update_time", achievementSummary.getUpdate_time());
            values.put("counts", achievementSummary.getCounts());
            values.put("shares", achievementSummary.getShares());
            values.put("value", achievementSummary.getTracker_value());
            values.put("badgeStatus", achievementSummary.isBadgeStatus());
            values.put("dirty", achievementSummary.isDirty());
            values.put("watch_dirty", achievementSummary.isWatch_dirty());
            values.put("obtainTimestamp", achievementSummary.getObtainTimestamp());
            values.put("maxStepRecord", achievementSummary.getMaxStepRecord());
            values.put("maxDailyGoal", achievementSummary.getMaxDailyGoal());
            values.put("maxInsistRecord", achievementSummary.getMaxInsistRecord());
            values.put("xinfo1", achievementSummary.getXinfo1());
            values.put("xinfo2", achievementSummary.getXinfo2());
            values.put("xinfo3", achievementSummary.getXinfo3());
            values.put("xinfo4", achievementSummary.getXinfo4());
            // The where clause uses the same current-account uid as the lookup above, so the row
            // updated is the one that was found.
            String userId = AccountModel.getInstance().getCurrentAccount().getUid();
            String selection = "badge_id= ? and user_id = ?";
            String[] args = new String[]{String.valueOf(achievementSummary.getBadge_id()), userId};
            // Exceptions from the update are printed and swallowed, leaving id at 0.
            try {
                int result = contentResolver.update(DBEntityContract.CONTENT_URI_ACHIEVEMENT, values, selection, args);
                id = result;
                LogUtil.d(TAG, "update");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return id;
    }


    public AchievementBleEntity() {
    }


    /**
     * Returns the first row matching the badge ID and the current account's uid. It returns null
     * when that uid is blank, when no row matches, or when the query throws. A null cursor also
     * ends in null, because its NullPointerException is caught.
     */
    public static AchievementBleEntity queryAchievementDetails(ContentResolver contentResolver, int badgeID) {
        String userId = AccountModel.getInstance().getCurrentAccount().getUid();
        LogUtil.d(TAG, "badgeID=" + badgeID);
        if (TextUtil.isBlank(userId)) {
            LogUtil.d(TAG, "userId=null");
            return null;
        }
        LogUtil.d(TAG, "userId=" + userId);
        String selection = "badge_id= ? and user_id = ?";
        String[] args = new String[]{String.valueOf(badgeID), userId};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(DBEntityContract.CONTENT_URI_ACHIEVEMENT, null, selection, args, null);
            // Both checks reject an empty result. moveToFirst positions the cursor on the row the
            // constructor reads, before the finally block closes it.
            if (!cursor.isAfterLast() && cursor.moveToFirst()) {
                return new AchievementBleEntity(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads the row the cursor is positioned on, by column name; a null or closed cursor returns
     * early and leaves every field at its default. id is not read, so an entity built here keeps
     * id 0. A missing column makes getColumnIndex return -1, and the getter on that index throws.
     */
    public AchievementBleEntity(Cursor c) {
        if (c == null || c.isClosed()) {
            return;
        }

        badge_id = c.getInt(c.getColumnIndex("badge_id"));
        user_id = c.getString(c.getColumnIndex("user_id"));
        device_id = c.getString(c.getColumnIndex("device_id"));
        counts = c.getInt(c.getColumnIndex("counts"));
        shares = c.getInt(c.getColumnIndex("shares"));
        update_time = c.getLong(c.getColumnIndex("update_time"));
        tracker_value = c.getFloat(c.getColumnIndex("value"));
        badgeStatus = (c.getInt(c.getColumnIndex("badgeStatus")) == 1);
        dirty = (c.getInt(c.getColumnIndex("dirty")) == 1);
        watch_dirty = (c.getInt(c.getColumnIndex("watch_dirty")) == 1);
        obtainTimestamp = c.getLong(c.getColumnIndex("obtainTimestamp"));
        maxDailyGoal = c.getInt(c.getColumnIndex("maxDailyGoal"));
        maxInsistRecord = c.getInt(c.getColumnIndex("maxInsistRecord"));
        maxStepRecord = c.getInt(c.getColumnIndex("maxStepRecord"));
        xinfo1 = c.getLong(c.getColumnIndex("xinfo1"));
        xinfo2 = c.getLong(c.getColumnIndex("xinfo2"));
        xinfo3 = c.getString(c.getColumnIndex("xinfo3"));
        xinfo4 = c.getString(c.getColumnIndex("xinfo4"));

    }

    /**
     * Returns null when the entity's id equals INVALID_ID. Otherwise it returns 18 columns
     * mirroring those the Cursor constructor reads, with id itself left out. The capacity of 20
     * only presizes the map.
     */
    public static ContentValues createContentValues(AchievementBleEntity sDetail) {
        ContentValues values = new ContentValues(20);
        if (sDetail.id == INVALID_ID) {
            LogUtil.d(TAG, "INVALID_ID======");
            return null;
        } else {
            LogUtil.d(TAG, "createContentValues");
        }
        values.put("user_id", sDetail.user_id);
        values.put("device_id", sDetail.device_id);
        values.put("badge_id", sDetail.badge_id);
        values.put("counts", sDetail.counts);
        values.put("shares", sDetail.shares);
        values.put("update_time", sDetail.update_time);
        values.put("value", sDetail.tracker_value);
        values.put("badgeStatus", sDetail.badgeStatus);
        values.put("dirty", sDetail.dirty);
        values.put("watch_dirty", sDetail.watch_dirty);
        values.put("obtainTimestamp", sDetail.obtainTimestamp);
        values.put("maxInsistRecord", sDetail.maxInsistRecord);
        values.put("maxStepRecord", sDetail.maxStepRecord);
        values.put("maxDailyGoal", sDetail.maxDailyGoal);
        values.put("xinfo1", sDetail.xinfo1);
        values.put("xinfo2", sDetail.xinfo2);
        values.put("xinfo3", sDetail.xinfo3);
        values.put("xinfo4", sDetail.xinfo4);

        return values;
    }

    public static String getTAG() {
        return TAG;
    }

    public byte[] makeSendAchievementCommand() {
        return new byte[32];
    }

    public void parseSendAchievementByte(byte[] bytes) {

    }
    /**
     * ContentUris.parseId reads the Uri's last path segment as a long and throws
     * NumberFormatException when that segment is not a number.
     */
    public static long getId(Uri contentUri) {
        return ContentUris.parseId(contentUri);
    }
}
