/*
 * Maps one sports summary row to the ORMLite table t_SportsSummaryDBEntity and exposes it through
 * the ormlite-android annotations under the content URI path sports_summary. A row joins user and
 * device ids, a sport type, timestamp, date, timezone and daylight-saving data, step, calorie,
 * distance, duration and intensity totals, a goal, a goal flag and four spare columns. Each is a
 * private field behind a plain accessor. The class also defines column name constants for queries
 * and a set of positional index constants with a column count, which callers can use to address
 * columns by number.
 */
package com.cyrero.movebond.data.dataBase.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * 运动总数
 *
 */
@DatabaseTable(tableName = "t_SportsSummaryDBEntity")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "com.cyrero.movebond.data.dataBase.Wearable.provider",
        type = "sports_summary"
)
@AdditionalAnnotation.DefaultContentUri(
        authority = "com.cyrero.movebond.data.dataBase.Wearable",
        path = "sports_summary"
)
public class SportsSummaryDBEntity {

    /**
     * Generated key stored in the column _id, 0 until the database assigns it on insert.
     * DefaultSortOrder makes it the default ordering for provider queries.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private long id;

    @DatabaseField
    private String user_id;
    @DatabaseField
    private String device_id;
    /**
     * Sport type is free text; no set of allowed values is defined here.
     */
    @DatabaseField
    private String sport_type;
    /**
     * Two long time values kept side by side. This class derives neither from the other, so
     * callers must fill both.
     */
    @DatabaseField
    private long timestamp;
    @DatabaseField
    private long date;
    /**
     * Timezone is a float, so a non-whole value can be stored as is. The boolean flag next to it
     * defaults to false.
     */
    @DatabaseField
    private float timezone;
    @DatabaseField
    private boolean daylight_saving_time;
    /**
     * Totals for the row: whole steps, fractional calories and distance, a long duration, and
     * intensity kept as a string.
     */
    @DatabaseField
    private int totalSteps;
    @DatabaseField
    private float totalCalories;
    @DatabaseField
    private float totalDistance;
    @DatabaseField
    private long totalDurations;
    @DatabaseField
    private String totalIntensity;

    /**
     * Spare columns with no fixed meaning here. The longs default to 0 and the strings to null.
     */
    @DatabaseField
    private long xinfo1;
    @DatabaseField
    private long xinfo2;
    @DatabaseField
    private String xinfo3;
    @DatabaseField
    private String xinfo4;

    @DatabaseField
    private int goal;

    /**
     * Its column is named isGetGoal after the field, and COLUMN_ISGETGOAL carries the same string.
     */
    @DatabaseField
    private boolean isGetGoal;

    public boolean isGetGoal() {
        return isGetGoal;
    }

    /**
     * The setter is named setGetGoal, not setIsGetGoal, so any code that finds accessors by
     * property name must use getGoal as the name.
     */
    public void setGetGoal(boolean getGoal) {
        isGetGoal = getGoal;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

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

    public String getSport_type() {
        return sport_type;
    }

    public void setSport_type(String sport_type) {
        this.sport_type = sport_type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public float getTimezone() {
        return timezone;
    }

    public void setTimezone(float timezone) {
        this.timezone = timezone;
    }

    public boolean isDaylight_saving_time() {
        return daylight_saving_time;
    }

    public void setDaylight_saving_time(boolean daylight_saving_time) {
        this.daylight_saving_time = daylight_saving_time;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public float getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(float totalCalories) {
        this.totalCalories = totalCalories;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getTotalDurations() {
        return totalDurations;
    }

    public void setTotalDurations(long totalDurations) {
        this.totalDurations = totalDurations;
    }

    public String getTotalIntensity() {
        return totalIntensity;
    }

    public void setTotalIntensity(String totalIntensity) {
        this.totalIntensity = totalIntensity;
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
        // Builds the text form by string concatenation in field order, with goal placed last. Null
        // strings print as null.
        return "SportsSummaryDBEntity{" +
                "id=" + id +
                ", user_id='" + user_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", sport_type='" + sport_type + '\'' +
                ", timestamp=" + timestamp +
                ", date=" + date +
                ", timezone=" + timezone +
                ", daylight_saving_time=" + daylight_saving_time +
                ", totalSteps=" + totalSteps +
                ", totalCalories=" + totalCalories +
                ", totalDistance=" + totalDistance +
                ", totalDurations=" + totalDurations +
                ", totalIntensity='" + totalIntensity + '\'' +
                ", xinfo1=" + xinfo1 +
                ", xinfo2=" + xinfo2 +
                ", xinfo3='" + xinfo3 + '\'' +
                ", xinfo4='" + xinfo4 + '\'' +
                ", goal=" + goal +
                '}';
    }

    /**
     * Column name strings. Each equals the field it names, except COLUMN_ID, which names the id
     * field, whose column is _id.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_SPORT_TYPE = "sport_type";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_TIMEZONE = "timezone";
    public static final String COLUMN_DAYLIGHT_SAVING_TIME = "daylight_saving_time";

    /**
     * The totals columns keep the field names' camelCase spelling, unlike the snake_case names
     * above.
     */
    public static final String COLUMN_TOTAL_STEPS = "totalSteps";//步
    public static final String COLUMN_TOTAL_CALORIES = "totalCalories";//卡路里
    public static final String COLUMN_TOTAL_DISTANCE = "totalDistance";//距离
    public static final String COLUMN_TOTAL_DURATIONS = "totalDurations";
    public static final String COLUMN_TOTAL_INTENSITY = "totalIntensity";

    public static final String COLUMN_XINFO1 = "xinfo1";
    public static final String COLUMN_XINFO2 = "xinfo2";
    public static final String COLUMN_XINFO3 = "xinfo3";
    public static final String COLUMN_XINFO4 = "xinfo4";

    public static final String COLUMN_GOAL = "goal";
    public static final String COLUMN_ISGETGOAL = "isGetGoal";

    /**
     * Named id value of -1 that callers can compare an id against.
     */
    public static final long INVALID_ID = -1;
    /**
     * Count of the positional constants below: ID_INDEX 0 through XINFO_4_INDEX 16 gives 17
     * positions.
     */
    public static final int COLUMN_COUNT = 17;
    /**
     * Positions follow the order id, user_id, device_id, sport_type, timestamp, date, timezone,
     * daylight_saving_time, the five totals, then xinfo1 to xinfo4. goal and isGetGoal have no
     * position here.
     */
    public static final int ID_INDEX = 0;
    public static final int USER_ID_INDEX = 1;
    public static final int DEVICE_ID_INDEX = 2;
    public static final int SPORT_TYPE_INDEX = 3;
    public static final int TIMESTAMP_INDEX = 4;
    public static final int DATE_INDEX = 5;
    public static final int TIMEZONE_INDEX = 6;
    public static final int DAYLIGHT_SAVING_TIME_INDEX = 7;
    public static final int TOTAL_STEPS_INDEX = 8;
    public static final int TOTAL_CALORIES_INDEX = 9;
    public static final int TOTAL_DISTANCES_INDEX = 10;
    public static final int TOTAL_DURATIONS_INDEX = 11;
    public static final int TOTAL_INTENSITY_INDEX = 12;
    public static final int XINFO_1_INDEX = 13;
    public static final int XINFO_2_INDEX = 14;
    public static final int XINFO_3_INDEX = 15;
    public static final int XINFO_4_INDEX = 16;
}
