package com.cyrero.movebond.bleTask.clock.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One alarm of the band, a row of ClockProvider's "alarms" table. A one-time alarm (no repeat day)
 * also has one AlarmInstance holding the date it rings on; addAlarm and updateAlarm keep that
 * instance in step, and deleteAlarm removes it.
 */
public final class Alarm implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://" + ClockProvider.AUTHORITY + "/" + ClockProvider.ALARMS_TABLE);

    public static final String HOUR = "hour";
    public static final String MINUTES = "minutes";
    /**
     * DaysOfWeek bit set: Monday = 1 up to Sunday = 64, 0 for a one-time alarm.
     */
    public static final String DAYS_OF_WEEK = "daysofweek";
    public static final String ENABLED = "enabled";
    public static final String SMART_ALARM_ENABLE = "smart_alarm_enable";
    public static final String LABEL = "label";

    public static final long INVALID_ID = -1;

    /**
     * Alarms are listed by time of day, then in the order they were added.
     */
    private static final String DEFAULT_SORT_ORDER = HOUR + ", " + MINUTES + ", " + _ID;

    private static final String[] QUERY_COLUMNS = {
            _ID, HOUR, MINUTES, DAYS_OF_WEEK, ENABLED, SMART_ALARM_ENABLE, LABEL
    };

    private static final int ID_INDEX = 0;
    private static final int HOUR_INDEX = 1;
    private static final int MINUTES_INDEX = 2;
    private static final int DAYS_OF_WEEK_INDEX = 3;
    private static final int ENABLED_INDEX = 4;
    private static final int SMART_ALARM_ENABLE_INDEX = 5;
    private static final int LABEL_INDEX = 6;

    public long id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    public String label;
    public boolean smart_alarm_enable;

    /**
     * A new alarm, not stored yet: switched on, one-time, no label.
     */
    public Alarm(int hour, int minutes) {
        this.id = INVALID_ID;
        this.hour = hour;
        this.minutes = minutes;
        this.enabled = true;
        this.daysOfWeek = new DaysOfWeek(0);
        this.label = "";
        this.smart_alarm_enable = false;
    }

    /**
     * Reads the current row of a cursor made with QUERY_COLUMNS.
     */
    public Alarm(Cursor c) {
        id = c.getLong(ID_INDEX);
        hour = c.getInt(HOUR_INDEX);
        minutes = c.getInt(MINUTES_INDEX);
        daysOfWeek = new DaysOfWeek(c.getInt(DAYS_OF_WEEK_INDEX));
        enabled = c.getInt(ENABLED_INDEX) == 1;
        smart_alarm_enable = c.getInt(SMART_ALARM_ENABLE_INDEX) == 1;
        label = c.getString(LABEL_INDEX);
    }

    public static Uri getUri(long alarmId) {
        return ContentUris.withAppendedId(CONTENT_URI, alarmId);
    }

    public static ContentValues createContentValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put(HOUR, alarm.hour);
        values.put(MINUTES, alarm.minutes);
        values.put(DAYS_OF_WEEK, alarm.daysOfWeek.getBitSet());
        values.put(ENABLED, alarm.enabled ? 1 : 0);
        values.put(SMART_ALARM_ENABLE, alarm.smart_alarm_enable ? 1 : 0);
        values.put(LABEL, alarm.label == null ? "" : alarm.label);
        return values;
    }

    /**
     * The stored alarms that match the selection, a null selection giving all of them, sorted by
     * time of day. Values go in selectionArgs, one for each "?" of the selection.
     */
    public static List<Alarm> getAlarms(ContentResolver cr, String selection, String... selectionArgs) {
        List<Alarm> result = new ArrayList<Alarm>();
        Cursor cursor = cr.query(CONTENT_URI, QUERY_COLUMNS, selection, selectionArgs, DEFAULT_SORT_ORDER);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(new Alarm(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * How many alarms are switched on.
     */
    public static int queryAlarm(ContentResolver cr) {
        return getAlarms(cr, ENABLED + " = ?", "1").size();
    }

    /**
     * Stores a new alarm, sets its id and, for a one-time alarm, adds its instance.
     */
    public static Alarm addAlarm(ContentResolver cr, Alarm alarm) {
        Uri uri = cr.insert(CONTENT_URI, createContentValues(alarm));
        alarm.id = ContentUris.parseId(uri);
        updateInstance(cr, alarm);
        return alarm;
    }

    /**
     * Stores the changed alarm and gives a one-time alarm a fresh instance: the next time its hour
     * and minute come round from now.
     */
    public static boolean updateAlarm(ContentResolver cr, Alarm alarm) {
        int rows = cr.update(getUri(alarm.id), createContentValues(alarm), null, null);
        updateInstance(cr, alarm);
        return rows == 1;
    }

    /**
     * Removes the alarm and its instances.
     */
    public static boolean deleteAlarm(ContentResolver cr, long alarmId) {
        AlarmInstance.deleteInstancesByAlarmId(cr, alarmId);
        return cr.delete(getUri(alarmId), null, null) == 1;
    }

    private static void updateInstance(ContentResolver cr, Alarm alarm) {
        AlarmInstance.deleteInstancesByAlarmId(cr, alarm.id);
        if (!alarm.daysOfWeek.isRepeating()) {
            AlarmInstance.addInstance(cr, alarm.createInstanceAfter(Calendar.getInstance()));
        }
    }

    /**
     * The instance at the first hour:minute after time: the same day when that is still ahead,
     * otherwise the next day.
     */
    public AlarmInstance createInstanceAfter(Calendar time) {
        Calendar nextInstanceTime = Calendar.getInstance();
        nextInstanceTime.setTimeInMillis(time.getTimeInMillis());
        nextInstanceTime.set(Calendar.HOUR_OF_DAY, hour);
        nextInstanceTime.set(Calendar.MINUTE, minutes);
        nextInstanceTime.set(Calendar.SECOND, 0);
        nextInstanceTime.set(Calendar.MILLISECOND, 0);
        if (nextInstanceTime.getTimeInMillis() <= time.getTimeInMillis()) {
            nextInstanceTime.add(Calendar.DAY_OF_YEAR, 1);
        }
        return new AlarmInstance(nextInstanceTime, id);
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "id=" + id +
                ", enabled=" + enabled +
                ", hour=" + hour +
                ", minutes=" + minutes +
                ", daysOfWeek=" + daysOfWeek.getBitSet() +
                ", label='" + label + '\'' +
                ", smart_alarm_enable=" + smart_alarm_enable +
                '}';
    }
}
