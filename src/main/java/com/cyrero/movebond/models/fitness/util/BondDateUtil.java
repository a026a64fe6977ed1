/*
 * Converts and formats local-time timestamps for step and sleep charts. It shifts instants by
 * days, weeks, months or years, builds arrays of period boundaries (hours of a day, days of a
 * week, weeks of a month, months of a year), and turns a start and end into a range label. It also
 * checks whether an instant falls in the current hour, day, week or month. Units are mixed: the
 * shift helpers, the array builders, the day and month boundary helpers, getDate, formatDate with
 * a pattern, isCurrentWeek and isCurrentDay take milliseconds, the remaining methods take seconds,
 * and every array holds seconds. The week builders start weeks on Monday when the default locale
 * language is es or ru and on Sunday otherwise, rechecked on each call.
 */
package com.cyrero.movebond.models.fitness.util;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BondDateUtil
{

    public final static String TAG = "BondDateUtil";
    /**
     * formatDate indexes this by Calendar.MONTH, 0 for January through 11 for December. The
     * strings are read from resources once when the class initializes, so they stay in the
     * language active at that moment.
     */
    public final static String[] MONTH_FLAG = new String[]{AndroidApplication.getContext().getString(R.string.str_jan), AndroidApplication
            .getContext().getString(R.string.str_feb), AndroidApplication.getContext().getString(R.string.str_mar), AndroidApplication
            .getContext().getString(R.string.str_apr), AndroidApplication.getContext().getString(R.string.str_may), AndroidApplication
            .getContext().getString(R.string.str_jun), AndroidApplication.getContext().getString(R.string.str_jul), AndroidApplication
            .getContext().getString(R.string.str_aug), AndroidApplication.getContext().getString(R.string
            .str_sep), AndroidApplication.getContext().getString(R.string.str_oct), AndroidApplication.getContext().getString(R.string.str_nov),
                                                                AndroidApplication.getContext().getString(R.string.str_dec)};

    public static final long SECOND_IN_MILLIS = 1000;
    public static final long MINUTE_IN_MILLIS = 60 * SECOND_IN_MILLIS;
    public static final long HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS;
    public static final long DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;
    /**
     * Half a day is 43,200,000 ms and a third of a day is 28,800,000 ms.
     */
    public static final long HALF_DAY_MILLS = DAY_IN_MILLIS / 2;
    public static final long ONE_THIRD_OF_DAY = DAY_IN_MILLIS / 3;

    /**
     * Yields twelve digits (four for the year, then two each for month, day, hour and minute),
     * which getConstantFormat parses into a long.
     */
    public static final String FORMAT_YMDHm = "yyyyMMddHHmm";

    /**
     * Works on milliseconds in the default time zone. Calendar.add moves by calendar days, so
     * across a daylight-saving change the result can differ by an hour from time + amountToAdd *
     * DAY_IN_MILLIS, and a negative amount moves backward.
     */
    public static long addTimestampsByDay(long time, int amountToAdd)
    {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, amountToAdd);
        long nextTimestamps = calendar.getTimeInMillis();
        return nextTimestamps;
    }

    /**
     * Moves by whole seven-day weeks, keeping the weekday and the time of day.
     */
    public static long addTimestampsByWeek(long time, int amountToAdd)
    {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time);
        calendar.setTime(date);
        calendar.add(Calendar.WEEK_OF_YEAR, amountToAdd);
        long next_timestamps = calendar.getTimeInMillis();
        return next_timestamps;
    }

    /**
     * Keeps the day of month where it exists and otherwise clamps it, so the 31st plus one month
     * lands on the 30th of a 30-day month.
     */
    public static long addTimestampsByMonth(long time, int amountToAdd)
    {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time);
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, amountToAdd);
        long next_timestamps = calendar.getTimeInMillis();
        return next_timestamps;
    }

    public static long addTimestampsByYear(long time, int amountToAdd)
    {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, amountToAdd);
        long next_timestamps = calendar.getTimeInMillis();
        return next_timestamps;
    }

    /**
     * 根据给定时间戳获得该时间戳当前周所有天时间戳
     *
     * @param time 给定的时间戳
     * @return 当前周所有天时间戳数组
     */
    public static long[] getAll7DaysStartStamps(Long time)
    {
        // Takes milliseconds and returns seven midnights in seconds. The day is first cut to
        // midnight so every entry lands on 00:00:00; a null Long throws NullPointerException when
        // unboxed.
        Date date = new Date(getDayStartTimestamp(time));
        Calendar calendar = Calendar.getInstance();

        String language = Locale.getDefault().getLanguage();
        if (language.equals("es") || language.equals("ru"))        // in Spanish, Monday is the first day of week
        {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        } else
        {
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);// 设置周开始第一天为星期日
        }

        // setTime runs after setFirstDayOfWeek so the week fields are computed with the chosen
        // first day.
        calendar.setTime(date);
        long[] timeArry = new long[7];

        // Moving to the week's first day resolves within that week. On a Wednesday the es and ru
        // branch goes back two days to Monday, and the other branch goes back three days to
        // Sunday.
        if (language.equals("es") || language.equals("ru"))
        {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else
        {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }

        // Each pass stores the current midnight before adding a day, so the array runs from the
        // week's first day to its seventh.
        for (int i = 0; i < 7; i++)
        {
            timeArry[i] = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            LogUtil.i(TAG, "getAll7DaysStartStamps date : " + new SimpleDateFormat("yyyy-MM-dd-HH:mm:SS").format(new Date(calendar.getTimeInMillis
                    ())));
        }
        return timeArry;
    }

    public static long[] getAll7DaysEndStamps(Long time)
    {
        // Follows the same walk as getAll7DaysStartStamps but starts from 23:59:59, so each of the
        // seven entries is the last second of its day, in seconds.
        Date date = new Date(getDayEndTimestamp(time));
        Calendar calendar = Calendar.getInstance();
        LogUtil.i(TAG, "getAll7DaysEndStamps =" + time);

        String language = Locale.getDefault().getLanguage();
        if (language.equals("es") || language.equals("ru"))        // in Spanish, Monday is the first day of week
        {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        } else
        {
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);// 设置周开始第一天为星期日
        }
        calendar.setTime(date);
        long[] timeArry = new long[7];

        if (language.equals("es") || language.equals("ru"))
        {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else
        {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }

        for (int i = 0; i < 7; i++)
        {
            timeArry[i] = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            LogUtil.i(TAG, "getAll7DaysEndStamps date : " + new SimpleDateFormat("yyyy-MM-dd-HH:mm:SS").format(new Date(calendar.getTimeInMillis
                    ())));
        }
        return timeArry;
    }

    /**
     * 获取当前天开始时间戳
     */
    public static long getDayStartTimestamp(long time)
    {
        // Takes and returns milliseconds in the default time zone. The six-argument set leaves
        // MILLISECOND untouched, so an input ending in 250 ms yields midnight plus 250 ms; callers
        // that divide by 1000 drop it.
        Date date = new Date(time);
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int day = calender.get(Calendar.DAY_OF_MONTH);
        calender.set(year, month, day, 0, 0, 0);
        return calender.getTimeInMillis();

    }

    /**
     * 获取当前天结束时间戳
     */
    public static long getDayEndTimestamp(long time)
    {

        // Returns 23:59:59 of the same local day in milliseconds, again carrying over the input's
        // millisecond part.
        Date date = new Date(time);
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int day = calender.get(Calendar.DAY_OF_MONTH);
        calender.set(year, month, day, 23, 59, 59);
        return calender.getTimeInMillis();
    }

    /**
     * 获取当前月开始时间戳
     */
    public static long getMonthStartTimestamp(Long time)
    {
        // Returns 00:00:00 on day 1 of the time's month, in milliseconds, still keeping the
        // millisecond part.
        Date date = new Date(time);
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        calender.set(year, month, 1, 0, 0, 0);
        return calender.getTimeInMillis();
    }

    /**
     * 将时间戳按照format_str所定格式进行格式化
     * format_str = "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatDate(long time, String format_str)
    {
        // Takes milliseconds. The formatter uses the default locale and zone, and an invalid
        // pattern throws IllegalArgumentException.
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(format_str);
        String time_str = sf.format(d);
        return time_str;
    }


    /**
     * 根据开始结束时间戳生成相应的日期字符串显示
     */
    public static String formatDate(long start, long end)
    {
        // Both arguments are seconds and are turned into milliseconds here. The label drops
        // repeated parts: the same day shows one date, the same month shows a day range, the same
        // year shows two month-and-day pairs with one year, and different years show two full
        // dates.
        Date start_date = new Date(start * 1000);
        Calendar start_calender = Calendar.getInstance();
        start_calender.setTime(start_date);

        Date end_date = new Date(end * 1000);
        Calendar end_calender = Calendar.getInstance();
        end_calender.setTime(end_date);

        int start_year = start_calender.get(Calendar.YEAR);
        int start_month = start_calender.get(Calendar.MONTH);
        int start_day = start_calender.get(Calendar.DAY_OF_MONTH);

        int end_year = end_calender.get(Calendar.YEAR);
        int end_month = end_calender.get(Calendar.MONTH);
        int end_day = end_calender.get(Calendar.DAY_OF_MONTH);

        if (start_year == end_year)
        {
            if (start_month == end_month)
            {
                //same day
                if (start_day == end_day)
                {
                    // es puts day, month and year inside angle brackets, and ru uses the same
                    // order without brackets. Every other language puts year, month and day inside
                    // brackets.
                    return Locale.getDefault().getLanguage().equals("es") ?
                            "< " + start_day + " " + MONTH_FLAG[start_month] + " " + start_year + " >" : Locale.getDefault().getLanguage()
                            .equals("ru") ? start_day + " " + MONTH_FLAG[start_month] + " " + start_year : "< " + start_year + " " +
                            MONTH_FLAG[start_month] + " " + start_day + " >";
                } else
                {
                    // With start day 3 and end day 9 of one month, the default form is "< year
                    // month 3 - 9 >" and the ru form is "3 - 9 month year".
                    return Locale.getDefault().getLanguage().equals("es") ?
                            "< " + start_day + " - " + end_day + " " + MONTH_FLAG[start_month] + " " + start_year + " >" : Locale.getDefault()
                            .getLanguage().equals("ru") ? start_day + " - " + end_day + " " + MONTH_FLAG[start_month] + " " + start_year :
                            "< " + start_year + " " + MONTH_FLAG[start_month] + " " + start_day + " - " + end_day + " >";
                }
            } else
            {
                return Locale.getDefault().getLanguage().equals("es") ?
                        "< " + start_day + MONTH_FLAG[start_month] + "  - " + end_day + " " + MONTH_FLAG[end_month] + " " + start_year +
                        " >" : Locale.getDefault().getLanguage().equals("ru") ?
                        start_day + " " + MONTH_FLAG[start_month] + "  - " + end_day + " " + MONTH_FLAG[end_month] + " " + start_year :
                        "< " + start_year + " " + MONTH_FLAG[start_month] + " " + start_day + " - " + MONTH_FLAG[end_month] + " " + end_day +
                        " >";
            }

        } else
        {
            return Locale.getDefault().getLanguage().equals("es") ?
                    "< " + start_day + MONTH_FLAG[start_month] + " " + start_year + "  - " + end_day + " " + MONTH_FLAG[end_month] + " " + end_year + " >" :
                    Locale.getDefault().getLanguage().equals("ru") ?
                            start_day + " " + MONTH_FLAG[start_month] + " " + start_year + "  - " + end_day + " " + MONTH_FLAG[end_month] + " " + end_year :
                            "< " + start_year + " " + MONTH_FLAG[start_month] + " " + start_day + " - " + end_year + " " + MONTH_FLAG[end_month]
                            + " " + end_day + " >";

        }
    }

    /**
     * 获得当前月所有周开始的时间戳
     */
    public static long[] getAllWeekStartInMonth(long time)
    {

        // Takes milliseconds and returns, in seconds, the midnight that starts each week row
        // touching the time's month.
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();

        String language = Locale.getDefault().getLanguage();
        if (language.equals("es") || language.equals("ru"))        // in Spanish, Monday is the first day of week
        {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        } else
        {
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);// 设置周开始第一天为星期日
        }
        calendar.setTime(date);
        // count is the number of the month's last week row and first is the row holding day 1, so
        // the array has one slot per row. A 31-day month starting on Wednesday, with Sunday weeks,
        // spans rows 1 to 5 and gives five entries.
        int count = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int first = calendar.get(Calendar.WEEK_OF_MONTH);
        calendar.setTime(date);
        long[] start = new long[count - first + 1];
        for (int i = first; i <= count; i++)
        {
            calendar.set(Calendar.WEEK_OF_MONTH, i);
            LogUtil.i(TAG, "getAllWeekStartInMonth = " + calendar.getTimeInMillis());
            if (language.equals("es") || language.equals("ru"))
            {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            } else
            {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            }
            // The first row's start can fall in the previous month, such as the Sunday before a
            // month that begins on a Wednesday.
            start[i - first] = BondDateUtil.getDayStartTimestamp(calendar.getTimeInMillis()) / 1000;
            LogUtil.i(TAG, "getAllWeekStartInMonth" + "count" + count + " date : " +
                    getDate(BondDateUtil.getDayStartTimestamp(calendar.getTimeInMillis())));
            // Restores the original time so the next WEEK_OF_MONTH set is not applied on top of
            // this week's changed date.
            calendar.setTime(date);

        }
        return start;
    }

    public static long[] getAllWeekEndInMonth(long time)
    {

        // Mirrors getAllWeekStartInMonth but takes the last day of each row, Saturday or, for es
        // and ru, Sunday, at 23:59:59 in seconds. The last row's end can fall in the next month.
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        String language = Locale.getDefault().getLanguage();

        if (language.equals("es") || language.equals("ru"))        // in Spanish, Monday is the first day of week
        {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        } else
        {
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);// 设置周开始第一天为星期日
        }
        calendar.setTime(date);
        int count = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int first = calendar.get(Calendar.WEEK_OF_MONTH);
        calendar.setTime(date);

        long[] end = new long[count - first + 1];
        for (int i = first; i <= count; i++)
        {
            calendar.set(Calendar.WEEK_OF_MONTH, i);
            if (language.equals("es") || language.equals("ru"))        // in Spanish, Sunday is the last day of week
            {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            } else
            {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            }
            end[i - first] = BondDateUtil.getDayEndTimestamp(calendar.getTimeInMillis()) / 1000;
            LogUtil.i(TAG, "getAllWeekEndInMonth" + "count" + count + " date : " + getDate(BondDateUtil.getDayStartTimestamp(calendar
                    .getTimeInMillis())));
            calendar.setTime(date);

        }
        return end;
    }


    /**
     * 获得当前年所有月开始的时间戳
     */
    public static long[] getAllMonthStartInYear(long time)
    {
        // Starts from day 1 at 00:00:00, so setting MONTH never spills into the following month.
        // The Locale.CHINA week settings play no part here.
        Date date = new Date(getMonthStartTimestamp(time));
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        long[] start = new long[12];
        for (int i = 0; i < 12; i++)
        {
            calendar.set(Calendar.MONTH, i);
            start[i] = calendar.getTimeInMillis() / 1000;
            // The next set of MONTH overwrites this add, except after December, where it moves to
            // next year's January just as the loop ends.
            calendar.add(Calendar.MONTH, 1);

        }
        return start;
    }

    public static long[] getAllMonthEndInYear(long time)
    {
        // Starts from the raw time, not the month start, and builds each entry from the month the
        // calendar resolves to after MONTH is set. getActualMaximum gives that month's day count,
        // and set then fixes 23:59:59 on its last day.
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        long[] end = new long[12];
        for (int i = 0; i < 12; i++)
        {
            calendar.set(Calendar.MONTH, i);
            //获取某月最大天数
            int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            //设置日历中月份的最后一天
            calendar.set(year, month, lastDay, 23, 59, 59);
            end[i] = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.MONTH, 1);
        }
        return end;
    }

    /**
     * 获得当前天的从0点到24点所有小时的开始时间戳
     */

    public static long[] getAllHourStartInDay(long time)
    {
        // Takes milliseconds. getActualMaximum(HOUR_OF_DAY) is 23, so the array holds 24 entries
        // in seconds, starting at midnight and each one hour after the previous.
        Date date = new Date(getDayStartTimestamp(time));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int totalHour = calendar.getActualMaximum(Calendar.HOUR_OF_DAY);
        LogUtil.i(TAG, totalHour + "totalHour");
        long[] startList = new long[totalHour + 1];
        for (int i = 0; i < startList.length; i++)
        {
            startList[i] = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        return startList;
    }

    /**
     * 获得当前天的从0点到24点所有小时的结束时间戳
     */

    public static long[] getAllHourEndInDay(long time)
    {
        Date date = new Date(getDayStartTimestamp(time));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Starting at 00:59:59 makes each of the 24 entries the last second of its hour. The
        // millisecond part carried from getDayStartTimestamp is dropped by the division.
        calendar.set(year, month, day, 0, 59, 59);

        int totalHour = calendar.getActualMaximum(Calendar.HOUR_OF_DAY);
        long[] endList = new long[totalHour + 1];
        for (int i = 0; i < endList.length; i++)
        {
            endList[i] = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        return endList;
    }


    /**
     * Takes seconds and returns the local hour, 0 to 23.
     */
    public static int getHourInDay(long time)
    {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time * 1000);
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);

    }

    public static String getDate(long timestamp)
    {
        // Takes milliseconds. Russian uses day.month.year with dots, and every other language uses
        // year-month-day.
        String pettern = Locale.getDefault().getLanguage().equals("ru") ? "dd.MM.yyyy" : "yyyy-MM-dd";
        String date = new SimpleDateFormat(pettern).format(new Date(timestamp));
        return date;
    }

    public static String getHour(long time)
    {
        // Treats time as seconds and returns whole elapsed hours, not an hour of day: 5400 gives
        // 1.
        long hour = time * 1000 / HOUR_IN_MILLIS;
        return String.valueOf(hour);
    }

    public static String getMinute(long time)
    {
        // Gives the minutes left after whole hours: 5400 s is 5,400,000 ms, modulo 3,600,000
        // leaves 1,800,000, which gives 30.
        long minutes = time * 1000 % HOUR_IN_MILLIS / MINUTE_IN_MILLIS;
        return String.valueOf(minutes);
    }

    public static String formatHourAndMinutes(long timestamps)
    {
        // Takes seconds. HH is a 24-hour clock in the default zone, so half past eleven at night
        // prints as 23:30.
        Date date = new Date(timestamps * 1000);
        String pattern = "HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }


    public static boolean isCurrentMonth(long timestamps)
    {
        // Takes seconds and is true only when both year and month match the present in the default
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamps * 1000));

        Calendar current_calendar = Calendar.getInstance();

        if (calendar.get(Calendar.YEAR) == current_calendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == current_calendar.get(Calendar
                .MONTH))
        {
            return true;
        } else
        {
            return false;
        }
    }


    /**
     * Only the first days of the two weeks are compared. For languages other than es and ru, the week start
     * is the calendar's default.
     */
    public static boolean isCurrentWeek(long timestamps)
    {
        // Takes milliseconds, unlike isCurrentMonth. Both calendars move to the first day of their
        // own week and are compared by year and day of year. In es on a Wednesday, any time from
        // this Monday through Sunday returns true.
        Calendar calendar = Calendar.getInstance();
        Date date_one = new Date(timestamps);


        String language = Locale.getDefault().getLanguage();
        if (language.equals("es") || language.equals("ru"))        // in Spanish, Monday is the first day of week
        {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        }
        calendar.setTime(date_one); // 比较日期

        Calendar current_calendar = Calendar.getInstance();

        if (language.equals("es") || language.equals("ru"))
        {
            current_calendar.setFirstDayOfWeek(Calendar.MONDAY);
        }
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        current_calendar.set(Calendar.DAY_OF_WEEK, current_calendar.getFirstDayOfWeek());

        if (calendar.get(Calendar.YEAR) == current_calendar.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) ==
                current_calendar
                        .get(Calendar.DAY_OF_YEAR))
        {
            return true;
        } else
        {
            return false;
        }
    }

    public static boolean isCurrentDayInHour(long timestamps)
    {
        // Takes seconds, and year, month, day and hour must all match now.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamps * 1000)); // 比较日期
        Calendar current_calendar = Calendar.getInstance();
        if (calendar.get(Calendar.YEAR) == current_calendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == current_calendar.get(Calendar
                .MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == current_calendar.get(Calendar.DAY_OF_MONTH) && calendar.get(Calendar
                .HOUR_OF_DAY) == current_calendar.get(Calendar.HOUR_OF_DAY))
        {
            return true;
        } else
        {
            return false;
        }
    }


    public static boolean isCurrentDay(long timestamps)
    {
        // Takes milliseconds, unlike isCurrentDayInHour, and compares year, month and day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamps)); // 比较日期
        Calendar current_calendar = Calendar.getInstance();
        if (calendar.get(Calendar.YEAR) == current_calendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == current_calendar.get(Calendar
                .MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == current_calendar.get(Calendar.DAY_OF_MONTH))
        {
            return true;
        } else
        {
            return false;
        }
    }

    public static String getHourAndMinutes(long totalMinutes)
    {
        // The argument is divided as seconds despite its name: 5400 gives "1h30m", and hours are
        // not capped at 24.
        long hour = totalMinutes / 3600;
        long minutes = totalMinutes % 3600 / 60;
        return hour + "h" + minutes + "m";
    }

    public static int getAvgSleepStartTime(long start_timestamps)
    {
        // Takes seconds and returns minutes after local midnight, so 23:30 gives 1410 and 00:15
        // gives 15.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(start_timestamps * 1000));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        return hour * 60 + minutes;
    }

    /**
     * 获取某个小时的开始时间
     */
    public static long getHourStart(long timestamps)
    {
        // Takes and returns seconds. The six-argument set leaves milliseconds in place, and the
        // final division by 1000 drops them, so the result is exactly the hour start.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(timestamps * 1000);
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(year, month, day, hour, 0, 0);

        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * 根据设置的时分获取相应得时间戳
     *
     * @param old_timestamps 原始时间
     * @param selectDay      2明天
     */
    public static long getTimeByParas(long old_timestamps, int selectDay, int hour, int minutes)
    {
        // Takes and returns seconds. Any selectDay other than 2 keeps the original day.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(old_timestamps * 1000);
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, curDay, hour, minutes, 0);
        //明天
        if (selectDay == 2)
        {
            // The calendar is lenient by default, so curDay + 1 past the month's end rolls over,
            // and day 31 becomes day 1 of the next month.
            calendar.set(Calendar.DATE, curDay + 1);
        }
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * 获得时间戳对应的常量格式
     */
    public static long getConstantFormat(long timestamps)
    {

        // Takes seconds. The result's digits are the local date and minute, so within one time
        // zone a larger value is a later minute.
        Date date = new Date(timestamps * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(BondDateUtil.FORMAT_YMDHm);
        String str_format = sdf.format(date);
        return Long.parseLong(str_format);
    }


}
