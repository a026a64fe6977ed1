/*
 * Carries a daily activity summary for a user, device and sport type: step, calorie, distance and
 * duration totals, an intensity string, time and timezone data, four extra fields, and goal data
 * used for achievements. Objects are built from a database Cursor, from a previous summary merged
 * with one SportBleEntity sample, or through setters. createContentValues turns an object back
 * into column values for storage. The column names it writes match the sixteen read by the full
 * Cursor constructor, so those fields survive a save-and-load round trip, while id, timeEnd, goal
 * and isGetGoal are not written.
 */
package com.cyrero.movebond.bleTask.sport;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrero.movebond.ble.bleEntity.SportBleEntity;

public class SportSummary {

    /**
     * Neither Cursor constructor reads this field and createContentValues does not write it; it is
     * set only through setId.
     */
    private long id;

    private String user_id;

    private String device_id;

    private String sport_type;

    private long timestamp;

    private long date;

    private float timezone;

    private boolean daylight_saving_time;

    private int totalSteps;

    private float totalCalories;

    private float totalDistance;

    private long totalDurations;

    private String totalIntensity;

    private long xinfo1;

    private long xinfo2;

    private String xinfo3;

    private String xinfo4;

    /**
     * createContentValues never writes timeEnd, goal or isGetGoal. Goal and isGetGoal are filled
     * only by the achievement Cursor constructor or by their setters.
     */
    private long timeEnd;

    private int goal;

    private boolean isGetGoal;

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public boolean isGetGoal() {
        return isGetGoal;
    }

    public void setGetGoal(boolean getGoal) {
        isGetGoal = getGoal;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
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

    public SportSummary() {
    }

    public SportSummary(SportBleEntity detail) {
    }

    /**
     * Builds a running total: steps, calories and distance are the old totals plus the sample's
     * values, and the timestamp becomes the sample's. For example, 1000 old steps plus a 250-step
     * sample gives 1250. No other field, including user, device, sport type and date, is carried
     * over from old; they all stay at their defaults.
     */
    public SportSummary(SportSummary old, SportBleEntity detail) {
        this.timestamp = detail.getTimestamp();
        this.totalCalories = detail.getCalories() + old.getTotalCalories();
        this.totalDistance = detail.getDistance() + old.getTotalDistance();
        this.totalSteps = detail.getSteps() + old.getTotalSteps();
    }

    /**
     * Reads each column by name, so the query must project all sixteen columns; getColumnIndex
     * returns -1 for any column that is absent.
     */
    public SportSummary(Cursor c) {
        this.user_id = c.getString(c.getColumnIndex("user_id"));
        this.device_id = c.getString(c.getColumnIndex("device_id"));
        this.sport_type = c.getString(c.getColumnIndex("sport_type"));
        this.timestamp = c.getLong(c.getColumnIndex("timestamp"));
        this.date = c.getLong(c.getColumnIndex("date"));
        this.timezone = c.getFloat(c.getColumnIndex("timezone"));
        // Booleans come back as integers, and only the value 1 counts as true, matching the 1 that
        // SQLite stores for true.
        this.daylight_saving_time = c.getInt(c.getColumnIndex("daylight_saving_time")) == 1;
        this.totalSteps = c.getInt(c.getColumnIndex("totalSteps"));
        this.totalCalories = c.getFloat(c.getColumnIndex("totalCalories"));
        this.totalDistance = c.getFloat(c.getColumnIndex("totalDistance"));
        this.totalDurations = c.getLong(c.getColumnIndex("totalDurations"));
        this.totalIntensity = c.getString(c.getColumnIndex("totalIntensity"));
        this.xinfo1 = c.getLong(c.getColumnIndex("xinfo1"));
        this.xinfo2 = c.getLong(c.getColumnIndex("xinfo2"));
        this.xinfo3 = c.getString(c.getColumnIndex("xinfo3"));
        this.xinfo4 = c.getString(c.getColumnIndex("xinfo4"));
    }
    /**
     * for ACHIEVEMENT
     * @param c
     */
    public SportSummary(Cursor c,boolean isForAchievement) {
        // Reads the achievement column set (user, device, date, goal, step and distance totals,
        // and the goal-reached flag) instead of the full summary columns. The isForAchievement
        // argument only selects this overload; its value is never read.
        this.user_id = c.getString(c.getColumnIndex("user_id"));
        this.device_id = c.getString(c.getColumnIndex("device_id"));
        this.date = c.getLong(c.getColumnIndex("date"));
        this.goal = c.getInt(c.getColumnIndex("goal"));
        this.totalSteps = c.getInt(c.getColumnIndex("totalSteps"));
        this.totalDistance = c.getFloat(c.getColumnIndex("totalDistance"));
        // As with daylight_saving_time, only a stored 1 marks the goal as reached.
        this.isGetGoal = c.getInt(c.getColumnIndex("isGetGoal")) == 1;

    }


    /**
     * Writes sixteen keys; the capacity of 18 is only an initial size. The id field is left out of
     * the values.
     */
    public static ContentValues createContentValues(SportSummary sSummary) {
        ContentValues values = new ContentValues(18);
        values.put("user_id", sSummary.user_id);
        values.put("device_id", sSummary.device_id);
        values.put("sport_type", sSummary.sport_type);
        values.put("timestamp", sSummary.timestamp);
        values.put("date", sSummary.date);
        values.put("timezone", sSummary.timezone);
        // The boolean is put as a Boolean, and the Cursor constructor later reads this column back
        // with getInt.
        values.put("daylight_saving_time", sSummary.daylight_saving_time);
        values.put("totalSteps", sSummary.totalSteps);
        values.put("totalCalories", sSummary.totalCalories);
        values.put("totalDistance", sSummary.totalDistance);
        values.put("totalDurations", sSummary.totalDurations);
        values.put("totalIntensity", sSummary.totalIntensity);
        values.put("xinfo1", sSummary.xinfo1);
        values.put("xinfo2", sSummary.xinfo2);
        values.put("xinfo3", sSummary.xinfo3);
        values.put("xinfo4", sSummary.xinfo4);
        return values;
    }
}
