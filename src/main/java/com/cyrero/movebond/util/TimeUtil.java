package com.cyrero.movebond.util;

import android.content.Context;

import com.cyrero.movebond.models.fitness.util.BondDateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Unless a method says otherwise, times are milliseconds and dates are in the
 * default time zone.
 */
public class TimeUtil {

    /**
     * 2000-01-01 00:00:00 UTC in milliseconds (946684800000), the start of the band's clock.
     * <p>
     * The band counts local wall-clock seconds from this start, so a band time t is the phone time
     * (t + getTimeInMillisStart() / 1000 - 3600 * getCurrentTimeZone()) in seconds. A phone clock
     * that is not past this start cannot be given to the band.
     */
    public static long getTimeInMillisStart() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The default zone's offset from UTC at this moment, in hours, daylight saving included: 8.0
     * for UTC+8, 5.5 for UTC+5:30, -4.0 for New York in summer.
     */
    public static float getCurrentTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0F;
    }

    /**
     * The set-time payload for the band: the time as band seconds (see getTimeInMillisStart),
     * 4 bytes little-endian. -1 stands for now.
     */
    public static byte[] getClock(long timeStamp) {
        long time = (timeStamp == -1) ? System.currentTimeMillis() : timeStamp;
        long zeros = (long) (getTimeInMillisStart() / 1000 - 3600 * getCurrentTimeZone());
        long clock = time / 1000 - zeros;
        return ByteUtil.getBytesByInt((int) clock);
    }

    /**
     * Today's local midnight, e.g. 2017-10-09 00:00:00.000.
     */
    public static long getDayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Today's 00:00:00, as BondDateUtil.getDayStartTimestamp gives it for now.
     */
    public static long getDayStartTimestamp() {
        return BondDateUtil.getDayStartTimestamp(System.currentTimeMillis());
    }

    /**
     * Today's 23:59:59, as BondDateUtil.getDayEndTimestamp gives it for now.
     */
    public static long getDayEndTimestamp() {
        return BondDateUtil.getDayEndTimestamp(System.currentTimeMillis());
    }

    /**
     * Today's date as "yyyy-MM-dd", read back as local midnight.
     */
    public static long getCurrentYearMonthDay() {
        return DataUti.getTodayBeginTime(DataUti.convertUnitTimeToDate(System.currentTimeMillis()));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateTime(long time) {
        return DataUti.convertUnitTimeToDateWithTime(time);
    }

    /**
     * The date in the user's date format setting, e.g. "10/9/2017" or "09.10.2017".
     */
    public static String getDataTimeFormat1(Context context, long time) {
        return android.text.format.DateFormat.getDateFormat(context).format(new Date(time));
    }

    /**
     * "yyyy-MM-dd" of the day before the given time's day.
     */
    public static String getSpecifiedDayBefore(long time) {
        return DataUti.convertUnitTimeToDate(BondDateUtil.addTimestampsByDay(time, -1));
    }

    /**
     * "yyyy-MM-dd" of the given time's day.
     */
    public static String getCurrentTime(long time) {
        return DataUti.convertUnitTimeToDate(time);
    }

    /**
     * 12-hour clock with the AM/PM marker, e.g. 23:05 gives "11:05 PM".
     */
    public static String getTimeLineForAm(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return sdf.format(new Date(time));
    }

    public static int getYear(long time) {
        return getCalendar(time).get(Calendar.YEAR);
    }

    /**
     * 1 to 12.
     */
    public static int getMonth(long time) {
        return getCalendar(time).get(Calendar.MONTH) + 1;
    }

    /**
     * Day of the month, 1 to 31.
     */
    public static int getDay(long time) {
        return getCalendar(time).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 0 to 23.
     */
    public static int getHour(long time) {
        return getCalendar(time).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long time) {
        return getCalendar(time).get(Calendar.MINUTE);
    }

    /**
     * Day of the month, 1 to 31.
     */
    public static int getDayByTimeStamp(long time) {
        return getDay(time);
    }

    /**
     * Number of days in the given time's month, e.g. 30 for any time in April.
     */
    public static int getLastDay_from_longTime(long time) {
        return getCalendar(time).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 23:59:59 of the last day of the given time's month.
     */
    public static long getLastDay_longTime_from_longTime(long time) {
        Calendar calendar = getCalendar(time);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return BondDateUtil.getDayEndTimestamp(calendar.getTimeInMillis());
    }

    /**
     * 23:59:59 of the Saturday that ends the given time's Sunday-to-Saturday week; for a Sunday,
     * six days later.
     */
    public static long getLastdayLongFromWeek(long time) {
        Calendar calendar = getCalendar(time);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return BondDateUtil.getDayEndTimestamp(calendar.getTimeInMillis());
    }

    /**
     * True when end is more than 24 hours after start.
     */
    public static boolean isMoreThanOneDay(long start, long end) {
        return end - start > BondDateUtil.DAY_IN_MILLIS;
    }

    public static boolean isSunday(long time) {
        return getCalendar(time).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    /**
     * The same test made on the English day name, "Sunday".
     */
    public static boolean isStrSunday(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        return "Sunday".equals(sdf.format(new Date(time)));
    }

    private static Calendar getCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }
}
