/*
 * Maps one sleep row of table t_SleepDetailDBEntity, exposed through the shared provider authority
 * under path sleep_detail. Each row carries two pairs of long bounds, time_start/time_end and
 * edit_start/edit_end, next to a date, a sleep_type code and a watch_type. Nothing here checks
 * that a start precedes its end or ties the two pairs together, so callers own those rules.
 * ORMLite fills the private fields by reflection, and the accessors pass values through unchanged.
 */
package com.cyrero.movebond.data.dataBase.model;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@AdditionalAnnotation.DefaultContentUri(
				authority = "com.cyrero.movebond.data.dataBase.Wearable",
				path = "sleep_detail")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
				name = "com.cyrero.movebond.data.dataBase.Wearable.provider",
				type = "sleep_detail")//定义一个内容类型
@DatabaseTable(tableName = "t_SleepDetailDBEntity")
public class SleepDetailDBEntity {

    /**
     * One constant per persisted field, 15 in all, spelled like the fields since only the key sets
     * its own column name.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_DIRTY = "dirty";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_EDIT_START = "edit_start";
    public static final String COLUMN_EDIT_END = "edit_end";
    public static final String COLUMN_TIME_START = "time_start";
    public static final String COLUMN_TIME_END = "time_end";
    public static final String COLUMN_SLEEP_TYPE = "sleep_type";
    public static final String COLUMN_WATCH_TYPE = "watch_type";

    public static final String COLUMN_XINFO1 = "xinfo1";

    public static final String COLUMN_XINFO2 = "xinfo2";

    public static final String COLUMN_XINFO3 = "xinfo3";

    public static final String COLUMN_XINFO4 = "xinfo4";

    /**
     * Database-assigned long key, also the default sort order for provider queries.
     */
    @DatabaseField(columnName = BaseColumns._ID,generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private long id ; //ID，自增长

    @DatabaseField
    private String user_id;

    @DatabaseField
    private String device_id;

    /**
     * Edit bounds are stored beside the time bounds rather than replacing them, so both pairs
     * survive in the row.
     */
    @DatabaseField
    private long edit_start;

    @DatabaseField
    private long edit_end;

    @DatabaseField
    private long date;

    @DatabaseField
    private long time_start;

    @DatabaseField
    private long time_end;

    /**
     * Integer code; this class defines none of its values.
     */
    @DatabaseField
    private int sleep_type;

    /**
     * Starts false on a new object and changes only when a caller sets it before saving.
     */
    @DatabaseField
    private boolean dirty;

    /**记录是哪种手表**/
    @DatabaseField
    private int watch_type;

    /**
     * Same layout as the raw data table: two long and two String spare columns.
     */
    @DatabaseField
    private long xinfo1;

    @DatabaseField
    private long xinfo2;

    @DatabaseField
    private String xinfo3;

    @DatabaseField
    private String xinfo4;

    /**
     * Returns 0 until the row has been inserted and its generated key written back.
     */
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

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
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

    public int getSleep_type() {
        return sleep_type;
    }

    public void setSleep_type(int sleep_type) {
        this.sleep_type = sleep_type;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getWatch_type() {
        return watch_type;
    }

    public void setWatch_type(int watch_type) {
        this.watch_type = watch_type;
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

    /**
     * The class defines no toString, so printing a row shows only the class name and hash code
     * rather than its fields.
     */
    public String getXinfo4() {
        return xinfo4;
    }

    public void setXinfo4(String xinfo4) {
        this.xinfo4 = xinfo4;
    }
}
