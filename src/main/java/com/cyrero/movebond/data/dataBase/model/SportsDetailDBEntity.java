/*
 * Maps one sports detail row to the ORMLite table t_SportsDetailDBEntity and publishes that table
 * through the ormlite-android annotations under the content URI path sports_detail. A row holds a
 * user and device, a date and a dateHour key, step, distance and calorie figures, a goal, a watch
 * type, a dirty flag and four spare columns. Each is a private field behind a plain getter and
 * setter. The COLUMN_ constants supply column names for queries, and toString renders the row as
 * one line.
 */
package com.cyrero.movebond.data.dataBase.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * 运动明细
 */
@DatabaseTable(tableName = "t_SportsDetailDBEntity")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "com.cyrero.movebond.data.dataBase.Wearable.provider",
        type = "sports_detail"
)
@AdditionalAnnotation.DefaultContentUri(
        authority = "com.cyrero.movebond.data.dataBase.Wearable",
        path = "sports_detail"
)
public class SportsDetailDBEntity {

    /**
     * From user_id on, each constant equals a field name below, which ORMLite uses as the column
     * name when no columnName is set. Rename a field and its constant together or queries will
     * name a column that does not exist.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DATEHOUR = "dateHour";
    public static final String COLUMN_STEPS = "steps";
    public static final String COLUMN_CALORIES = "calories";
    public static final String COLUMN_DISTANCE = "distance";
    /**
     * Name of the boolean column that marks a row as dirty. Its meaning comes from the code that
     * sets and clears the flag, not from this class.
     */
    public static final String COLUMN_DIRTY = "dirty";
    public static final String COLUMN_GOAL = "goal";

    /**
     * Column name for watch_type, an int whose allowed values this class does not define.
     */
    public static final String COLUMN_WATCH_TYPE = "watch_type";


    public static final String COLUMN_XINFO1 = "xinfo1";
    public static final String COLUMN_XINFO2 = "xinfo2";
    public static final String COLUMN_XINFO3 = "xinfo3";
    public static final String COLUMN_XINFO4 = "xinfo4";

    /**
     * Generated primary key stored in the column _id. It stays 0 on a new entity until the
     * database assigns it, and DefaultSortOrder makes it the default order of provider query
     * results.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private long id;
    @DatabaseField
    private String user_id;
    @DatabaseField
    private String device_id;
    @DatabaseField
    private long date;
    /**
     * Second time key next to date, both long. Neither is derived from the other here, so callers
     * must set both.
     */
    @DatabaseField
    private long dateHour;
    @DatabaseField
    private int steps;
    /**
     * Distance and calories are floats, so fractional amounts survive storage, while steps stays a
     * whole int.
     */
    @DatabaseField
    private float distance;
    @DatabaseField
    private float calories;
    /**
     * Primitive boolean, so a freshly built entity starts with dirty false until setDirty(true) is
     * called.
     */
    @DatabaseField
    private boolean dirty;
    /**
     * Goal and watch type are ints that default to 0 when never set.
     */
    @DatabaseField
    private int goal;
    @DatabaseField
    private int watch_type;

    /**
     * Spare columns with no fixed meaning: two longs that default to 0 and two strings that
     * default to null.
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

    public long getDateHour() {
        return dateHour;
    }

    public void setDateHour(long dateHour) {
        this.dateHour = dateHour;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    /**
     * Uses the isDirty form that JavaBeans expects for a boolean property, rather than getDirty.
     */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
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

    public String getXinfo4() {
        return xinfo4;
    }

    public void setXinfo4(String xinfo4) {
        this.xinfo4 = xinfo4;
    }

    @Override
    public String toString() {
        // Concatenates every stored field into one line. Null strings print as null, and the float
        // values use Java's default float formatting.
        return "SportsDetailDBEntity{" +
                "id=" + id +
                ", user_id='" + user_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", date=" + date +
                ", dateHour=" + dateHour +
                ", steps=" + steps +
                ", distance=" + distance +
                ", calories=" + calories +
                ", dirty=" + dirty +
                ", goal=" + goal +
                ", watch_type=" + watch_type +
                ", xinfo1=" + xinfo1 +
                ", xinfo2=" + xinfo2 +
                ", xinfo3='" + xinfo3 + '\'' +
                ", xinfo4='" + xinfo4 + '\'' +
                '}';
    }
}
