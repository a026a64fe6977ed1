/*
 * Maps one row of the instances table to and from year, month, day and owning alarm id, and
 * queries, inserts and deletes rows through a ContentResolver at CONTENT_URI. Alarm uses it to
 * replace an alarm's instances: first deleteInstancesByAlarmId, then addInstance with an instance
 * built from a Calendar.
 */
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
 * The date a one-time alarm rings on, a row of ClockProvider's "instances" table. The month is
 * zero-based like Calendar.MONTH (0 is January).
 */
public final class AlarmInstance implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://" + ClockProvider.AUTHORITY + "/" + ClockProvider.INSTANCES_TABLE);

    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String ALARM_ID = "alarm_id";

    /**
     * The order here must match the index constants below, because the cursor constructor reads
     * columns by position.
     */
    private static final String[] QUERY_COLUMNS = {
            _ID, YEAR, MONTH, DAY, ALARM_ID
    };

    private static final int ID_INDEX = 0;
    private static final int YEAR_INDEX = 1;
    private static final int MONTH_INDEX = 2;
    private static final int DAY_INDEX = 3;
    private static final int ALARM_ID_INDEX = 4;

    public long mId;
    public int mYear;
    public int mMonth;
    public int mDay;
    public long mAlarmId;

    /**
     * Only the date is taken; the hour and minute stay on the alarm. The id stays invalid until
     * addInstance stores the row. A Calendar on 31 January gives mMonth 0 and mDay 31.
     */
    public AlarmInstance(Calendar calendar, long alarmId) {
        mId = Alarm.INVALID_ID;
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mAlarmId = alarmId;
    }

    /**
     * The cursor must already be on a row and must have been made with QUERY_COLUMNS.
     */
    public AlarmInstance(Cursor c) {
        mId = c.getLong(ID_INDEX);
        mYear = c.getInt(YEAR_INDEX);
        mMonth = c.getInt(MONTH_INDEX);
        mDay = c.getInt(DAY_INDEX);
        mAlarmId = c.getLong(ALARM_ID_INDEX);
    }

    /**
     * The id is left out, so the provider assigns the row id on insert.
     */
    public static ContentValues createContentValues(AlarmInstance instance) {
        ContentValues values = new ContentValues();
        values.put(YEAR, instance.mYear);
        values.put(MONTH, instance.mMonth);
        values.put(DAY, instance.mDay);
        values.put(ALARM_ID, instance.mAlarmId);
        return values;
    }

    /**
     * The instances of one alarm, oldest first; an empty list when it has none.
     */
    public static List<AlarmInstance> getInstancesByAlarmId(ContentResolver cr, long alarmId) {
        List<AlarmInstance> result = new ArrayList<AlarmInstance>();
        // The alarm id is passed as a selection argument for the "?", and rows are sorted by _ID.
        Cursor cursor = cr.query(CONTENT_URI, QUERY_COLUMNS, ALARM_ID + " = ?",
                new String[]{String.valueOf(alarmId)}, _ID);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(new AlarmInstance(cursor));
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Stores the instance and sets its id.
     */
    public static AlarmInstance addInstance(ContentResolver cr, AlarmInstance instance) {
        // The returned uri ends in the new row's id, which parseId reads back.
        Uri uri = cr.insert(CONTENT_URI, createContentValues(instance));
        instance.mId = ContentUris.parseId(uri);
        return instance;
    }

    /**
     * Returns how many rows were removed, 0 when the alarm has no instances.
     */
    public static int deleteInstancesByAlarmId(ContentResolver cr, long alarmId) {
        return cr.delete(CONTENT_URI, ALARM_ID + " = ?", new String[]{String.valueOf(alarmId)});
    }

    @Override
    public String toString() {
        return "AlarmInstance{" +
                "mId=" + mId +
                ", mYear=" + mYear +
                ", mMonth=" + mMonth +
                ", mDay=" + mDay +
                ", mAlarmId=" + mAlarmId +
                '}';
    }
}
