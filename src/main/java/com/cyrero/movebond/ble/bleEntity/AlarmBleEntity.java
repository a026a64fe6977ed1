package com.cyrero.movebond.ble.bleEntity;

import com.cyrero.movebond.data.uiEntity.Clock;

import java.io.Serializable;

/**
 * Alarm messages of the alarm module (70).
 * <pre>
 * SYNC_ALARM value: [count] followed by count records of RECORD_LENGTH (10) bytes; an empty table
 * is the single byte 0.
 * Record:
 *   [0]    alarm id, 1..5 (the 1-based place in the table)
 *   [1]    hour, 0..23
 *   [2]    minute, 0..59
 *   [3]    repeat days, one bit a day: Monday = 0x01 up to Sunday = 0x40; 0 = one-time
 *   [4]    1 = on, 0 = off
 *   [5]    1 = smart alarm on, 0 = off
 *   [6..7] year of a one-time alarm, little-endian; 0 for a repeating one
 *   [8]    month of a one-time alarm, 1..12; 0 for a repeating one
 *   [9]    day of a one-time alarm, 1..31; 0 for a repeating one
 * </pre>
 * START_ALARM, STOP_ALARM and STOP_CURRENT_ALARM from the band name the alarm by the first three
 * record bytes, [id][hour][minute]; a shorter value leaves the missing fields at 0. STOP_CURRENT_ALARM
 * sent by the app has an empty value. The reply to SYNC_ALARM carries a result code in its first
 * byte, 0 for success.
 * <p/>
 * Serializable so the whole entity can travel as an Intent extra. Only this class's fields are
 * carried: BaseBleEntity is not Serializable, so its ack flag, error code, sid and packet come
 * back at their defaults.
 */
public class AlarmBleEntity extends BaseBleEntity implements Serializable {

    public static final int RECORD_LENGTH = 10;

    private int id;
    private int hour;
    private int minute;
    private int daysOfWeek;
    private boolean enable;
    private boolean smartAlarmEnable;
    private int year;
    private int month;
    private int day;

    /**
     * The whole SYNC_ALARM value: the count byte and the records.
     */
    private byte[] allAlarmListValues;

    public AlarmBleEntity() {
    }

    /**
     * Takes the record fields from a clock. The clock must carry a DaysOfWeek; a repeating clock
     * carries the zero date.
     */
    public AlarmBleEntity(Clock clock) {
        id = clock.getAlarmId();
        hour = clock.getHour();
        minute = clock.getMinute();
        daysOfWeek = clock.getDaysOfWeek().getBitSet();
        enable = clock.getEnable();
        smartAlarmEnable = clock.getSmartAlarmEnable();
        year = clock.getYear();
        month = clock.getMonth();
        day = clock.getDay();
    }

    public int getId() {
        return id;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setAllAlarmListValues(byte[] allAlarmListValues) {
        this.allAlarmListValues = allAlarmListValues;
    }

    /**
     * This alarm as one RECORD_LENGTH-byte record.
     */
    public byte[] makeSyncSingleAlarmCommand() {
        byte[] record = new byte[RECORD_LENGTH];
        record[0] = (byte) id;
        record[1] = (byte) hour;
        record[2] = (byte) minute;
        record[3] = (byte) (daysOfWeek & 0x7f);
        record[4] = (byte) (enable ? 1 : 0);
        record[5] = (byte) (smartAlarmEnable ? 1 : 0);
        record[6] = (byte) (year & 0xFF);
        record[7] = (byte) ((year >> 8) & 0xFF);
        record[8] = (byte) month;
        record[9] = (byte) day;
        return record;
    }

    /**
     * The table set with setAllAlarmListValues, or the empty table {0} when none was set.
     */
    public byte[] makeSyncAlarmCommand() {
        if (allAlarmListValues == null) {
            return new byte[]{0};
        }
        return allAlarmListValues;
    }

    /**
     * No value: the band stops the alarm that is ringing.
     */
    public byte[] makeStopCurrentAlarmCommand() {
        return null;
    }

    /**
     * Keeps the reply in pkg and its first byte as the error code.
     */
    public void parseSyncAlarmByte(byte[] bytes) {
        setPkg(bytes);
        if (bytes != null && bytes.length > 0) {
            setErrorCode(bytes[0]);
        }
    }

    public void parseStartAlarmByte(byte[] bytes) {
        parseAlarmHead(bytes);
    }

    public void parseStopAlarmByte(byte[] bytes) {
        parseAlarmHead(bytes);
    }

    public void parseStopCurrentAlarmByte(byte[] bytes) {
        parseAlarmHead(bytes);
    }

    /**
     * Keeps the value in pkg and reads [id][hour][minute], as many of them as it holds.
     */
    private void parseAlarmHead(byte[] bytes) {
        setPkg(bytes);
        if (bytes == null) {
            return;
        }
        if (bytes.length > 0) {
            id = bytes[0] & 0xFF;
        }
        if (bytes.length > 1) {
            hour = bytes[1] & 0xFF;
        }
        if (bytes.length > 2) {
            minute = bytes[2] & 0xFF;
        }
    }

    @Override
    public String toString() {
        return "AlarmBleEntity{" +
                "id=" + id +
                ", hour=" + hour +
                ", minute=" + minute +
                ", daysOfWeek=" + daysOfWeek +
                ", enable=" + enable +
                ", smartAlarmEnable=" + smartAlarmEnable +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                '}';
    }
}
