/*
 * Holds one step or sleep record as it moves between the watch's BLE payloads and the app's local
 * database tables. The parse methods turn device bytes into entities. A realtime packet fills this
 * same instance for the current day, and a history payload is split into fixed-size records, each
 * given an absolute timestamp. The command builders produce the byte payloads sent to the device.
 * The begin-send command encodes startSyncTime relative to a base shifted by the time zone. The
 * cursor constructors and createDetailContentValues map entities to and from rows, with an int
 * table id choosing which columns are read or written.
 */
package com.cyrero.movebond.ble.bleEntity;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.bleTask.sport.SportArithmetic;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.ByteUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Natural ordering is by timestamp, so sorting a parsed history list puts its records in time
 * order.
 */
public class SportBleEntity extends BaseBleEntity implements Comparable<SportBleEntity> {

    public static final String TAG = "sportBleEntity";

    public static final String SPORT_TYPE = "SPORT";
    public static final String SLEEP_FLAG_TYPE = "SLEEP_FLAG";
    public static final String WALK_ACTION = "SPORT_WALK";
    public static final String RUN_ACTION = "SPORT_RUN";
    public static final int SPORT_WALK = 1;
    public static final int SPORT_RUN = 2;
    public static final int DEFAULT_SPORT_FLAG = 31;
    /**
     * Bytes per history record; parseSensorHistoryByte uses it both to check the payload length
     * and as the stride between records.
     */
    public static final int HISTORY_DATA_SIZE = 8;
    public static final int REALTIME_SPORT_DATA_SIZE = 8;
    private int data_type;
    /**
     * Start of the hour the steps belong to, from BondDateUtil.getHourStart; for sport rows it is
     * written to the dateHour column and is also the source of the formatted xinfo2.
     */
    private long dateHour;
    /**
     * Absolute record time in seconds, after the device offset is applied; it is also the sort key
     * for compareTo.
     */
    private long timestamp;
    private float distance;
    private float calories;
    private int sleep_flag;
    private int steps;
    private int goal;
    private boolean isSportData;
    private boolean hasCalculatedSport;
    private boolean hasCalculatedSleep;
    /**
     * Read only by makeSensorRealtimeSwtchCommand; it defaults to false.
     */
    private boolean realTimeSyncSwitch = false;
    /**
     * Seconds value that makeSensorBeginSendCommand converts into device-relative time, so set it
     * before building that command.
     */
    private long startSyncTime;

    private long id;
    private String user_id;
    private String device_id;
    private long date;
    private long startTime;
    private long endTime;
    private long editStart;
    private long editEnd;
    private int sleepType;
    /**
     * Set true for freshly parsed history records and for merged sport totals; it is stored as a
     * boolean column.
     */
    private boolean dirty;
    private int watch_type;
    private long xinfo1;
    private long xinfo2;
    private String xinfo3;
    private String xinfo4;

    // table / cursor layout types
    public static final int ORIGNAL_DATA = 0;
    /**
     * Any other id leaves every field at its default in the cursor constructor and makes
     * createDetailContentValues return null; EDIT_SLEEP is only read by the constructor and never
     * written by that method.
     */
    public static final int SPORT_DATA = 1;
    public static final int SLEEP_DATA = 2;
    public static final int EDIT_SLEEP = 3;

    public SportBleEntity() {
    }

    /**
     * Reads the column set that matches tableId, so every column named in the chosen branch must
     * be in the cursor's projection.
     */
    public SportBleEntity(Cursor cursor, int tableId) {
        if (tableId == ORIGNAL_DATA) {
            this.device_id = cursor.getString(cursor.getColumnIndex("device_id"));
            this.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
            this.data_type = cursor.getInt(cursor.getColumnIndex("data_type"));
            this.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            this.date = cursor.getLong(cursor.getColumnIndex("date"));
            this.sleep_flag = cursor.getInt(cursor.getColumnIndex("sleep_flag"));
            this.steps = cursor.getInt(cursor.getColumnIndex("steps"));
            // Booleans are stored as ints, and only the value 1 counts as true.
            this.isSportData = cursor.getInt(cursor.getColumnIndex("isSportData")) == 1;
            this.hasCalculatedSleep = cursor.getInt(cursor.getColumnIndex("hasCalculatedSleep")) == 1;
            this.hasCalculatedSport = cursor.getInt(cursor.getColumnIndex("hasCalculatedSport")) == 1;
            this.watch_type = cursor.getInt(cursor.getColumnIndex("watch_type"));
            this.dirty = cursor.getInt(cursor.getColumnIndex("dirty")) == 1;
            this.xinfo1 = cursor.getLong(cursor.getColumnIndex("xinfo1"));
            this.xinfo2 = cursor.getLong(cursor.getColumnIndex("xinfo2"));
            this.xinfo3 = cursor.getString(cursor.getColumnIndex("xinfo3"));
            this.xinfo4 = cursor.getString(cursor.getColumnIndex("xinfo4"));
        } else if (tableId == SPORT_DATA) {
            this.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
            this.device_id = cursor.getString(cursor.getColumnIndex("device_id"));
            // The sport row's timestamp is in seconds, so it is scaled to milliseconds for the day
            // lookup and the result is scaled back to seconds for date.
            long timesta = cursor.getLong(cursor.getColumnIndex("timestamp"));
            setDate(BondDateUtil.getDayStartTimestamp(timesta * 1000) / 1000);
            // The goal comes from the current plan preference, not from the row.
            setGoal(PlanPreference.getInstance(AndroidApplication.getContext()).getGoalSteps());
            setDateHour(BondDateUtil.getHourStart(timesta));
            LogUtil.i(TAG, "date = " + date + "hour_of_date : " + BondDateUtil.getHourStart(timesta));
            this.steps = cursor.getInt(cursor.getColumnIndex("steps"));
            int data_type = cursor.getInt(cursor.getColumnIndex("data_type"));
            // Calories and distance are recomputed from steps and the row's data_type through
            // SportArithmetic, not read from stored columns.
            this.calories = SportArithmetic.getCalroies(this.steps, data_type);
            this.distance = SportArithmetic.getDistance(this.steps, data_type);
            this.xinfo1 = cursor.getLong(cursor.getColumnIndex("xinfo1"));
            this.xinfo2 = cursor.getLong(cursor.getColumnIndex("xinfo2"));
            this.xinfo3 = cursor.getString(cursor.getColumnIndex("xinfo3"));
            this.xinfo4 = cursor.getString(cursor.getColumnIndex("xinfo4"));
        } else if (tableId == SLEEP_DATA) {
            this.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
            this.device_id = cursor.getString(cursor.getColumnIndex("device_id"));
            this.date = cursor.getLong(cursor.getColumnIndex("date"));
            // The time_start and time_end columns map to startTime and endTime, which
            // getTime_start/getTime_end and getStartTime/getEndTime both expose.
            this.startTime = cursor.getLong(cursor.getColumnIndex("time_start"));
            this.endTime = cursor.getLong(cursor.getColumnIndex("time_end"));
            this.editStart = cursor.getLong(cursor.getColumnIndex("edit_start"));
            this.editEnd = cursor.getLong(cursor.getColumnIndex("edit_end"));
            this.sleepType = cursor.getInt(cursor.getColumnIndex("sleep_type"));
            this.watch_type = cursor.getInt(cursor.getColumnIndex("watch_type"));
            this.dirty = cursor.getInt(cursor.getColumnIndex("dirty")) == 1;
            this.xinfo1 = cursor.getLong(cursor.getColumnIndex("xinfo1"));
            this.xinfo2 = cursor.getLong(cursor.getColumnIndex("xinfo2"));
            this.xinfo3 = cursor.getString(cursor.getColumnIndex("xinfo3"));
            this.xinfo4 = cursor.getString(cursor.getColumnIndex("xinfo4"));
        } else if (tableId == EDIT_SLEEP) {
            // Edit-sleep rows carry only the edited range, and all other fields keep their
            // defaults.
            this.editStart = cursor.getLong(cursor.getColumnIndex("edit_start"));
            this.editEnd = cursor.getLong(cursor.getColumnIndex("edit_end"));
        }
    }

    // adds the cursor row's totals onto the given entity's values
    public SportBleEntity(Cursor cursor, SportBleEntity entity) {
        this.user_id = entity.getUser_id();
        this.device_id = entity.getDevice_id();
        this.dateHour = entity.getDateHour();
        // The totals add up. For example, cursor steps 500 plus entity steps 120 gives 620, and
        // distance and calories add the same way. User, device, hour, date and goal come from
        // entity alone.
        this.steps = cursor.getInt(
                cursor.getColumnIndex("steps")) + entity.getSteps();
        this.distance = cursor.getFloat(
                cursor.getColumnIndex("distance")) + entity.getDistance();
        this.calories = cursor.getFloat(
                cursor.getColumnIndex("calories")) + entity.getCalories();
        this.date = entity.getDate();
        this.goal = entity.getGoal();
        // Always marked dirty, whatever the dirty flag of the source entity was.
        this.dirty = true;
    }

    /**
     * Light read that fills only user_id, timestamp and steps; isForAchievement itself is not
     * read.
     */
    public SportBleEntity(Cursor cursor, boolean isForAchievement) {
        this.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
        this.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        this.steps = cursor.getInt(cursor.getColumnIndex("steps"));
    }


    public boolean isRealTimeSyncSwitch() {
        return realTimeSyncSwitch;
    }

    public void setRealTimeSyncSwitch(boolean realTimeSyncSwitch) {
        this.realTimeSyncSwitch = realTimeSyncSwitch;
    }

    public long getStartSyncTime() {
        return startSyncTime;
    }

    public void setStartSyncTime(long startSyncTime) {
        this.startSyncTime = startSyncTime;
    }

    public long getEditStart() {
        return editStart;
    }

    public void setEditStart(long editStart) {
        this.editStart = editStart;
    }

    public long getEditEnd() {
        return editEnd;
    }

    public void setEditEnd(long editEnd) {
        this.editEnd = editEnd;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public long getDateHour() {
        return dateHour;
    }

    public void setDateHour(long dateHour) {
        this.dateHour = dateHour;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    public int getSleep_flag() {
        return sleep_flag;
    }

    public void setSleep_flag(int sleep_flag) {
        this.sleep_flag = sleep_flag;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public boolean isSportData() {
        return isSportData;
    }

    public void setSportData(boolean sportData) {
        isSportData = sportData;
    }

    public boolean isHasCalculatedSport() {
        return hasCalculatedSport;
    }

    public void setHasCalculatedSport(boolean hasCalculatedSport) {
        this.hasCalculatedSport = hasCalculatedSport;
    }

    public boolean isHasCalculatedSleep() {
        return hasCalculatedSleep;
    }

    public void setHasCalculatedSleep(boolean hasCalculatedSleep) {
        this.hasCalculatedSleep = hasCalculatedSleep;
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

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Alias of getStartTime over the same startTime field, named after the time_start column.
     */
    public long getTime_start() {
        return startTime;
    }

    public void setTime_start(long time_start) {
        this.startTime = time_start;
    }

    public long getTime_end() {
        return endTime;
    }

    public void setTime_end(long time_end) {
        this.endTime = time_end;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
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

    public String getXinfo4() {
        return xinfo4;
    }

    public void setXinfo4(String xinfo4) {
        this.xinfo4 = xinfo4;
    }

    /**
     * One-byte payload: 0x01 when realTimeSyncSwitch is true, 0x00 otherwise.
     */
    public byte[] makeSensorRealtimeSwtchCommand() {
        byte[] command = new byte[1];
        if (realTimeSyncSwitch) {
            command[0] = 0X01;
        } else {
            command[0] = 0X00;
        }
        return command;
    }

    /**
     * Encodes startSyncTime, taken as seconds since a time-zone-shifted base, into 4 bytes, least
     * significant first. If the difference is zero or negative, all four bytes stay 0.
     */
    public byte[] makeSensorBeginSendCommand() {
        byte[] command = new byte[4];
        float timezone = TimeUtil.getCurrentTimeZone();
        long zero = TimeUtil.getTimeInMillisStart();
        // The base in seconds is TimeUtil.getTimeInMillisStart() divided by 1000, minus the zone
        // offset; with timezone 8.0 that subtracts 28800. The parsers add this same base to device
        // times.
        long zeros = (long) (zero / 1000 - 3600 * timezone);
        long start = getStartSyncTime() - zeros;
        if (start > 0) {
            for (int i = 0; i < command.length; i++) {
                // Worked example: start 0x00012345 gives the bytes 0x45, 0x23, 0x01, 0x00.
                command[i] = (byte) (start & 0X00FF);
                start = start >> 8;
            }
        }
        return command;
    }

    /**
     * Fills and returns this instance from a realtime packet, or returns null when the decoded
     * time is not in the current day, so callers must handle null.
     */
    public SportBleEntity parseSensorRealtimeByte(byte[] data) {
        SportBleEntity bleEntity = this;
        LogUtil.i(TAG, "parseSensorRealtimeByte bytes.length: " + data.length);
        float timezone = TimeUtil.getCurrentTimeZone();
        // The device time at offset 0 is relative to the base computed below; adding the base
        // gives absolute seconds in bingo.
        long realtime = ByteUtil.getTimestampInt(data, 0);
        long zero = TimeUtil.getTimeInMillisStart();
        long zeros = (long) (zero / 1000 - 3600 * timezone);
        long bingo = realtime + zeros;
        if (!BondDateUtil.isCurrentDay(bingo * 1000)) {
            LogUtil.i(TAG, "parseSensorRealtimeByte not on the same day");
            bleEntity = null;
        } else {
            //如果实时的  也是同一天的
            int step = (int) ByteUtil.getRealtimeStepsInt(data, 4);
            // The packet's data type is not read, so type 1 (SPORT_WALK) is passed for both
            // calories and distance.
            float calroies = SportArithmetic.getCalroies(step, 1);
            float distance = SportArithmetic.getDistance(step, 1);
            // Date and hour come from the phone's clock at parse time, not from the packet time,
            // and timestamp itself is left unchanged.
            long now = System.currentTimeMillis() / 1000;
            long date = BondDateUtil.getDayStartTimestamp(now * 1000) / 1000;

            bleEntity.setDateHour(BondDateUtil.getHourStart(now));
            bleEntity.setUser_id(CloudURL.USER_ID());
            bleEntity.setDate(date);
            bleEntity.setSteps(step);
            bleEntity.setDevice_id(CloudURL.DEVICE_ID());
            bleEntity.setCalories(calroies);
            bleEntity.setDistance(distance);
            LogUtil.i(TAG, "parseSensorRealtimeByte \n entity" + "\ndevice_id = " + device_id + "\ntimestamp = " + getTimestamp() + "\nsteps = " + getSteps() + "\ncalories = " + getCalories() + "\ndistance = " + getDistance() + "\nuser_id = " + getUser_id() + "\n");
            LogUtil.i(TAG, "parseSensorRealtimeByte steps :" + step);

            int goalSteps = PlanPreference.getInstance(AndroidApplication.getContext()).getGoalSteps();
            bleEntity.setGoal(goalSteps);
        }
        return bleEntity;
    }

    /**
     * Returns one entity per accepted record. It returns null, not an empty list, when the length
     * is not a multiple of HISTORY_DATA_SIZE, and an empty payload gives an empty list.
     */
    public List<SportBleEntity> parseSensorHistoryByte(byte[] data) {
        //|4bytes timestamp|2bytes steps|1byte data type|1byte sleep flag|
        LogUtil.i(TAG, "parseSensorHistoryByte  bytes.length: " + data.length);
        List<SportBleEntity> historyEntities = null;
        if (data.length % HISTORY_DATA_SIZE != 0) {
            LogUtil.i(TAG, "parseSensorHistoryByte data lenght no match");
        } else {
            historyEntities = new ArrayList<>();
            float timezone = TimeUtil.getCurrentTimeZone();
            String user_id = CloudURL.USER_ID();
            String device_id = CloudURL.DEVICE_ID();
            for (int index = 0; index < data.length; index += HISTORY_DATA_SIZE) {
                SportBleEntity bleEntity = new SportBleEntity();
                //4*8=32
                long startTime = ByteUtil.getTimestampInt(data, index);
                long zero = TimeUtil.getTimeInMillisStart();
                long zeros = (long) (zero / 1000 - 3600 * timezone);
                // Same time-zone-shifted base as the realtime parser, giving the record's absolute
                // time in seconds.
                long bingo = startTime + zeros;

                // Offsets within a record are: time at 0, steps at 4, data type at 6, sleep flag
                // at 7. The type byte is read as signed, while the flag is masked to 0..255.
                int data_type = data[index + HISTORY_DATA_SIZE - 2];
                int step = (int) ByteUtil.getHistoryStepsInt(data, index + 4);
                LogUtil.i(TAG, "parseSensorHistoryByte steps =" + step);
                int flag_vaule = data[index + HISTORY_DATA_SIZE - 1] & 0xff;
                LogUtil.i(TAG, "parseSensorHistoryByte timestamp = " + bingo);

                // Records more than one hour ahead of now, or with a raw time of 0, are logged and
                // dropped. For example, with now = 1000000 s the limit is 1003600, so bingo
                // 1003601 is dropped and 1003600 is kept.
                if (bingo > (System.currentTimeMillis() + 3600 * 1000) / 1000) {
                    LogUtil.w(TAG, "parseSensorHistoryByte timing error time = " + bingo);
                } else if (startTime == 0) {
                    LogUtil.w(TAG, "parseSensorHistoryByte timing error timestamp = " + startTime);
                } else {
                    // Only types 1 and 2 (SPORT_WALK, SPORT_RUN) mark sport data; any other type
                    // leaves isSportData false.
                    if (data_type == 1 || data_type == 2) {
                        bleEntity.setSportData(true);
                    }
                    bleEntity.setUser_id(user_id);
                    bleEntity.setDevice_id(device_id);
                    bleEntity.setDirty(true);
                    bleEntity.setTimestamp(bingo);
                    // xinfo2 holds the formatted record time, and both calculated flags start
                    // false.
                    bleEntity.setXinfo2(BondDateUtil.getConstantFormat(bingo));
                    bleEntity.setHasCalculatedSleep(false);
                    bleEntity.setHasCalculatedSport(false);
                    bleEntity.setSleep_flag(flag_vaule);
                    bleEntity.setSteps(step);
                    bleEntity.setData_type(data_type);
                    historyEntities.add(bleEntity);
                }
            }

        }
        return historyEntities;
    }

    /**
     * Returns a new entity with default fields; data is not read.
     */
    public SportBleEntity parseSensorSyncEndByte(byte[] data) {
        SportBleEntity bleEntity = new SportBleEntity();
        return bleEntity;
    }


    /**
     * Builds row values for the given table and returns null for EDIT_SLEEP or any unknown id. In
     * each of the three branches, xinfo2 is derived from a time field (dateHour, timestamp or
     * startTime), not from the entity's own xinfo2.
     */
    public static ContentValues createDetailContentValues(SportBleEntity sDetail, int tableId) {
        ContentValues values = null;
        if (tableId == SPORT_DATA) {
            values = new ContentValues();
            values.put("user_id", sDetail.user_id);
            values.put("device_id", sDetail.device_id);
            values.put("dateHour", sDetail.dateHour);
            values.put("date", sDetail.date);
            values.put("steps", sDetail.steps);
            values.put("calories", sDetail.calories);
            values.put("distance", sDetail.distance);
            values.put("goal", sDetail.goal);
            // Boolean fields go into ContentValues as Boolean values.
            values.put("dirty", sDetail.dirty);
            values.put("watch_type", sDetail.watch_type);
            values.put("xinfo1", sDetail.xinfo1);
            LogUtil.i(TAG, "getConstantFormat SPORT_DATA = " + BondDateUtil.getConstantFormat(sDetail.dateHour));
            values.put("xinfo2", BondDateUtil.getConstantFormat(sDetail.dateHour));
            values.put("xinfo3", sDetail.xinfo3);
            values.put("xinfo4", sDetail.xinfo4);
        } else if (tableId == ORIGNAL_DATA) {
            values = new ContentValues();
            values.put("user_id", sDetail.user_id);
            values.put("device_id", sDetail.device_id);
            values.put("data_type", sDetail.data_type);
            values.put("timestamp", sDetail.timestamp);
            values.put("date", sDetail.date);
            values.put("sleep_flag", sDetail.sleep_flag);
            values.put("steps", sDetail.steps);
            values.put("isSportData", sDetail.isSportData);
            values.put("hasCalculatedSleep", sDetail.hasCalculatedSleep);
            values.put("hasCalculatedSport", sDetail.hasCalculatedSport);
            values.put("watch_type", sDetail.watch_type);
            values.put("dirty", sDetail.dirty);
            values.put("xinfo1", sDetail.xinfo1);
            values.put("xinfo2", BondDateUtil.getConstantFormat(sDetail.timestamp));
            LogUtil.i(TAG, "getConstantFormat ORIGNAL_DATA = " + BondDateUtil.getConstantFormat(sDetail.timestamp));
            values.put("xinfo3", sDetail.xinfo3);
            values.put("xinfo4", sDetail.xinfo4);
        } else if (tableId == SLEEP_DATA) {
            values = new ContentValues();
            values.put("user_id", sDetail.user_id);
            values.put("device_id", sDetail.device_id);
            values.put("date", sDetail.date);
            values.put("time_start", sDetail.startTime);
            values.put("time_end", sDetail.endTime);
            values.put("edit_start", sDetail.editStart);
            values.put("edit_end", sDetail.editEnd);
            values.put("sleep_type", sDetail.sleepType);
            values.put("dirty", sDetail.dirty);
            values.put("watch_type", sDetail.watch_type);
            values.put("xinfo1", sDetail.getXinfo1());
            values.put("xinfo2", BondDateUtil.getConstantFormat(sDetail.startTime));
            LogUtil.i(TAG, "getConstantFormat SLEEP_DATA = " + BondDateUtil.getConstantFormat(sDetail.startTime));
            values.put("xinfo3", sDetail.xinfo3);
            values.put("xinfo4", sDetail.xinfo4);
        }
        return values;
    }


    /**
     * With isEditData true, the edited range also replaces time_start and time_end so the two
     * ranges match; otherwise only edit_start and edit_end are set.
     */
    public static ContentValues createDetailContentValues(long editStart, long editEnd, boolean isEditData) {
        ContentValues content = new ContentValues();
        if (isEditData) {
            content.put("edit_start", editStart);
            content.put("edit_end", editEnd);
            content.put("time_start", editStart);
            content.put("time_end", editEnd);
        } else {
            content.put("edit_start", editStart);
            content.put("edit_end", editEnd);
        }
        return content;
    }

    /**
     * Orders ascending by timestamp.
     */
    @Override
    public int compareTo(SportBleEntity another) {
        return (int) (this.timestamp - another.timestamp);
    }


    /**
     * Lists every field except realTimeSyncSwitch and startSyncTime.
     */
    @Override
    public String toString() {
        return "SportBleEntity{" +
                "data_type=" + data_type +
                ", dateHour=" + dateHour +
                ", timestamp=" + timestamp +
                ", distance=" + distance +
                ", calories=" + calories +
                ", sleep_flag=" + sleep_flag +
                ", steps=" + steps +
                ", goal=" + goal +
                ", isSportData=" + isSportData +
                ", hasCalculatedSport=" + hasCalculatedSport +
                ", hasCalculatedSleep=" + hasCalculatedSleep +
                ", id=" + id +
                ", user_id='" + user_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", date=" + date +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", editStart=" + editStart +
                ", editEnd=" + editEnd +
                ", sleepType=" + sleepType +
                ", dirty=" + dirty +
                ", watch_type=" + watch_type +
                ", xinfo1=" + xinfo1 +
                ", xinfo2=" + xinfo2 +
                ", xinfo3='" + xinfo3 + '\'' +
                ", xinfo4='" + xinfo4 + '\'' +
                '}';
    }
}
