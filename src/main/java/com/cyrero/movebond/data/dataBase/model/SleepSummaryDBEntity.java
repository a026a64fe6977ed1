/*
 * Maps one sleep summary row to the ORMLite table t_SleepSummaryDBEntity. Through the
 * ormlite-android class annotations, it also exposes that table under the content URI path
 * sleep_summary with a sleep_summary vendor MIME type. Each stored value is a private field behind
 * a plain getter and setter that copy it in or out with no checks or conversion. The COLUMN_
 * constants give column names so queries need no literal strings, and toString renders the row as
 * one line of text.
 */
package com.cyrero.movebond.data.dataBase.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * 睡眠总数
 */
@DatabaseTable(tableName = "t_SleepSummaryDBEntity")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "com.cyrero.movebond.data.dataBase.Wearable.provider",
        type = "sleep_summary"
)
@AdditionalAnnotation.DefaultContentUri(
        authority = "com.cyrero.movebond.data.dataBase.Wearable",
        path = "sleep_summary"
)
public class SleepSummaryDBEntity {

    /**
     * From user_id on, each constant equals the name of a field below. ORMLite uses the field name
     * as the column name when no columnName is given, so renaming a field renames its column and
     * the constant must change with it.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_TOTAL_MINUTES = "total_minutes";
    public static final String COLUMN_TIME_START = "time_start";
    public static final String COLUMN_TIME_END = "time_end";
    public static final String COLUMN_LIGHT_MINUTES = "light_minutes";
    public static final String COLUMN_DEEP_MINUTES = "deep_minutes";
    public static final String COLUMN_XINFO_1 = "xinfo1";
    public static final String COLUMN_XINFO_2 = "xinfo2";
    public static final String COLUMN_XINFO_3 = "xinfo3";
    public static final String COLUMN_XINFO_4 = "xinfo4";

    /**
     * Column names for the edit window pair, whose fields are declared further down among the
     * accessors but are stored like every other DatabaseField.
     */
    public static final String COLUMN_EDIT_START = "edit_start";
    public static final String COLUMN_EDIT_END = "edit_end";

    /**
     * Primary key, stored in the column _id and assigned by the database on insert. A new entity
     * holds 0 here until it is created. DefaultSortOrder makes this key the default ordering for
     * provider queries.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private long id;

    /**
     * Owner and source of the record, kept as strings. Nothing here checks them, so a null set
     * here reaches the column as SQL NULL.
     */
    @DatabaseField
    private String user_id;
    @DatabaseField
    private String device_id;
    /**
     * Day and timing values kept as long. This class fixes no unit for them, so every writer and
     * reader of the table must agree on one.
     */
    @DatabaseField
    private long date;
    /**
     * Minute counts kept as int. Nothing ties total_minutes to light_minutes plus deep_minutes, so
     * a caller that needs them to agree must set all three itself.
     */
    @DatabaseField
    private int total_minutes;
    @DatabaseField
    private long time_start;
    @DatabaseField
    private long time_end;
    @DatabaseField
    private int light_minutes;
    @DatabaseField
    private int deep_minutes;

    /**
     * Spare columns with no meaning fixed by this class, two numeric and two text. An unset long
     * is stored as 0, while an unset String stays null.
     */
    @DatabaseField
    private long xinfo1;
    @DatabaseField
    private long xinfo2;
    @DatabaseField
    private String xinfo3;
    @DatabaseField
    private String xinfo4;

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

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getTotal_minutes() {
        return total_minutes;
    }

    public void setTotal_minutes(int total_minutes) {
        this.total_minutes = total_minutes;
    }

    public long getTime_start() {
        return time_start;
    }

    public void setTime_start(long time_start) {
        this.time_start = time_start;
    }

    public long getTime_end() {
        return time_end;
    }

    public void setTime_end(long time_end) {
        this.time_end = time_end;
    }

    public int getLight_minutes() {
        return light_minutes;
    }

    public void setLight_minutes(int light_minutes) {
        this.light_minutes = light_minutes;
    }

    public int getDeep_minutes() {
        return deep_minutes;
    }

    public void setDeep_minutes(int deep_minutes) {
        this.deep_minutes = deep_minutes;
    }

    /**
     * Primitive long fields, so an entity whose edit window was never set stores 0 for both
     * edit_start and edit_end.
     */
    @DatabaseField
    private long edit_start;
    @DatabaseField
    private long edit_end;

    public long getEdit_start() {
        return edit_start;
    }

    public void setEdit_start(long edit_start) {
        this.edit_start = edit_start;
    }

    public long getEdit_end() {
        return edit_end;
    }

    public void setEdit_end(long edit_end) {
        this.edit_end = edit_end;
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

    @Override
    public String toString() {
        // Joins the values by plain string concatenation, so a null string prints as the word null
        // and each number appears exactly as held in the field.
        return "SleepSummaryDBEntity{" +
                "id=" + id +
                ", user_id='" + user_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", date=" + date +
                ", total_minutes=" + total_minutes +
                ", time_start=" + time_start +
                ", time_end=" + time_end +
                ", light_minutes=" + light_minutes +
                ", deep_minutes=" + deep_minutes +
                ", xinfo1=" + xinfo1 +
                ", xinfo2=" + xinfo2 +
                ", xinfo3='" + xinfo3 + '\'' +
                ", xinfo4='" + xinfo4 + '\'' +
                '}';
    }
}
