/*
 * Maps one achievement row of an ORMLite table and exposes that table through the content provider
 * URI and MIME type declared by the ormlite-content-provider annotations. Every persisted value
 * here is a String, including timestamps, record counts and flags, so callers convert values
 * themselves and SQL comparisons on them are textual. The COLUMN_ constants spell the column names
 * so queries need not repeat literals. ORMLite fills the private fields by reflection, and the
 * getters and setters pass values through unchanged.
 */
package com.cyrero.movebond.data.dataBase.model;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * The provider URI combines this authority with the path achievements; the other two tables in
 * this package use the same authority, so the path alone tells them apart.
 */
@AdditionalAnnotation.DefaultContentUri(
				authority = "com.cyrero.movebond.data.dataBase.Wearable",
				path = "achievements")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
				name = "com.cyrero.movebond.data.dataBase.Wearable.provider",
				type = "achievements")//定义一个内容类型
@DatabaseTable(tableName = "t_AchievementDBEntity")
public class AchievementDBEntity {

    /**
     * The constants below repeat field names, which ORMLite uses as column names when a
     * DatabaseField gives none; the key field instead sets its column name to BaseColumns._ID.
     */
    public static final String ID = "id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_UPDATA_TIME = "update_time";
    public static final String COLUMN_DIRTY = "dirty";
    public static final String COLUMN_WATCH_DIRTY = "watch_dirty";
    public static final String COLUMN_BADGE_ID = "badge_id";
    public static final String COLUMN_TRACKER_VALUE = "value";

    /**徽章的完成状态**/
    public static final String COLUMN_BADGE_STATUS= "badgeStatus";

    public static final String COLUMN_COUNTS = "counts";

    /**获取得到的具体奖章的时间戳**/
    public static final String COLUMN_OBTAIN_TIMESTAMP = "obtainTimestamp" ;

    /**连续坚持的最多记录数*/
    public static final String COLUMN_MAX_INSIST_RECORD = "maxInsistRecord";

    /**最多记录日数据的步行数**/
    public static final String COLUMN_MAX_STEP_RECORD = "maxStepRecord" ;

    /**最多记录日数据的达标次数**/
    public static final String COLUMN_MAX_DAILY_GOAL = "maxDailyGoal";

    public static final String COLUMN_SHARES = "shares";

    public static final String COLUMN_XINFO1 = "xinfo1";

    public static final String COLUMN_XINFO2 = "xinfo2";

    public static final String COLUMN_XINFO3 = "xinfo3";

    public static final String COLUMN_XINFO4 = "xinfo4";

    /**
     * Counts the persisted fields: id, fourteen named fields and xinfo1 to xinfo4 give 1 + 14 + 4
     * = 19, so adding or removing a DatabaseField means updating this by hand.
     */
    public static final int COLUMN_COUNT = 19;

    /**
     * generatedId lets the database assign the key on insert, and DefaultSortOrder makes provider
     * queries without an explicit order sort by it; the key is an int here but a long in the other
     * two tables.
     */
    @DatabaseField(columnName = BaseColumns._ID,generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private int id ; //ID，自增长

    @DatabaseField
	private String user_id;

    @DatabaseField
	private String device_id;

    @DatabaseField
	private String badge_id;

    /**
     * Kept as text, so ordering by it in SQL follows string order, which agrees with numeric order
     * only when all values have the same length: "9" sorts after "10".
     */
    @DatabaseField
	private String update_time;

    @DatabaseField
	private String value;

    @DatabaseField
	private String badgeStatus;

    /**
     * dirty and watch_dirty are text here, whereas the other two tables store dirty as a boolean.
     */
    @DatabaseField
	private String dirty;

    @DatabaseField
	private String watch_dirty;

    /**
     * Record-style values such as this timestamp and the maxima below are text too, so numeric
     * checks must parse them first.
     */
    @DatabaseField
	private String obtainTimestamp;

    @DatabaseField
	private String maxInsistRecord;

    @DatabaseField
	private String maxStepRecord;

    @DatabaseField
	private String maxDailyGoal;

    @DatabaseField
    private String counts;

    @DatabaseField
    private String shares;

    /**
     * Generic text columns whose meaning this class does not fix; all four are String here, unlike
     * the other tables where xinfo1 and xinfo2 are long.
     */
    @DatabaseField
	private String xinfo1;
    @DatabaseField
	private String xinfo2;
    @DatabaseField
	private String xinfo3;
    @DatabaseField
	private String xinfo4;


    /**
     * Accessors do no parsing or validation; an empty or null string is stored as given.
     */
    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }

    public String getObtainTimestamp() {
        return obtainTimestamp;
    }

    public void setObtainTimestamp(String obtainTimestamp) {
        this.obtainTimestamp = obtainTimestamp;
    }

    public String getMaxInsistRecord() {
        return maxInsistRecord;
    }

    public void setMaxInsistRecord(String maxInsistRecord) {
        this.maxInsistRecord = maxInsistRecord;
    }

    public String getMaxStepRecord() {
        return maxStepRecord;
    }

    public void setMaxStepRecord(String maxStepRecord) {
        this.maxStepRecord = maxStepRecord;
    }

    public String getMaxDailyGoal() {
        return maxDailyGoal;
    }

    public void setMaxDailyGoal(String maxDailyGoal) {
        this.maxDailyGoal = maxDailyGoal;
    }

    /**
     * Reads 0 on an object not yet inserted, since the generated key is only filled in when
     * ORMLite creates the row.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getBadge_id() {
        return badge_id;
    }

    public void setBadge_id(String badge_id) {
        this.badge_id = badge_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getBadgeStatus() {
        return badgeStatus;
    }

    public void setBadgeStatus(String badgeStatus) {
        this.badgeStatus = badgeStatus;
    }

    public String getDirty() {
        return dirty;
    }

    public void setDirty(String dirty) {
        this.dirty = dirty;
    }

    public String getWatch_dirty() {
        return watch_dirty;
    }

    public void setWatch_dirty(String watch_dirty) {
        this.watch_dirty = watch_dirty;
    }

    public String getXinfo1() {
        return xinfo1;
    }

    /**
     * Setting any field only changes this object; the row changes only when it is saved through
     * ORMLite.
     */
    public void setXinfo1(String xinfo1) {
        this.xinfo1 = xinfo1;
    }

    public String getXinfo2() {
        return xinfo2;
    }

    public void setXinfo2(String xinfo2) {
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

    @Override
    public String toString() {
        // Builds a single-line dump for logging; text values are wrapped in single quotes and a
        // null field prints as null.
        return "AchievementDBEntity{" +
                "id=" + id +
                ", user_id='" + user_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", badge_id='" + badge_id + '\'' +
                ", update_time='" + update_time + '\'' +
                ", value='" + value + '\'' +
                ", status='" + badgeStatus + '\'' +
                ", dirty='" + dirty + '\'' +
                ", watch_dirty='" + watch_dirty + '\'' +
                ", obtainTimestamp='" + obtainTimestamp + '\'' +
                ", maxInsistRecord='" + maxInsistRecord + '\'' +
                ", maxStepRecord='" + maxStepRecord + '\'' +
                ", maxDailyGoal='" + maxDailyGoal + '\'' +
                ", xinfo1='" + xinfo1 + '\'' +
                ", xinfo2='" + xinfo2 + '\'' +
                ", xinfo3='" + xinfo3 + '\'' +
                ", xinfo4='" + xinfo4 + '\'' +
                '}';
    }
}
