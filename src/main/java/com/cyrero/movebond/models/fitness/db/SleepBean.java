/*
 * Holds one sleep record as plain mutable fields: a date, start and end times, edited start and
 * end times, a type, a duration, total, deep and light minute counts, and a position value. Each
 * field is set and read only through its own getter and setter, with no checks or links between
 * fields, so every value stays whatever the caller last stored. Records order by
 * total_sleep_minutes alone, and toString prints every field for logging.
 */
package com.cyrero.movebond.models.fitness.db;

public class SleepBean implements Comparable<SleepBean>
{
    private long date;
    private long start_time;
    private long end_time;
    private long edit_start;
    private long edit_end;
    private int sleep_type;
    private long duration;
    /**
     * Stored on its own and never derived from deep_minutes and light_minutes, so the three values
     * need not add up.
     */
    private int total_sleep_minutes;
    private int position;
    private int deep_minutes;
    private int light_minutes;


    public long getDate()
    {
        return date;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public long getStart_time()
    {
        return start_time;
    }

    public void setStart_time(long start_time)
    {
        this.start_time = start_time;
    }

    public long getEnd_time()
    {
        return end_time;
    }

    public void setEnd_time(long end_time)
    {
        this.end_time = end_time;
    }

    public int getSleep_type()
    {
        return sleep_type;
    }

    public void setSleep_type(int sleep_type)
    {
        this.sleep_type = sleep_type;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public int getTotal_sleep_minutes()
    {
        return total_sleep_minutes;
    }

    public void setTotal_sleep_minutes(int total_minutes)
    {
        this.total_sleep_minutes = total_minutes;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public int getDeep_minutes()
    {
        return deep_minutes;
    }

    public void setDeep_minutes(int deep_minutes)
    {
        this.deep_minutes = deep_minutes;
    }

    public int getLight_minutes()
    {
        return light_minutes;
    }

    public void setLight_minutes(int light_minutes)
    {
        this.light_minutes = light_minutes;
    }

    public long getEdit_start()
    {
        return edit_start;
    }

    public void setEdit_start(long edit_start)
    {
        this.edit_start = edit_start;
    }

    public long getEdit_end()
    {
        return edit_end;
    }

    public void setEdit_end(long edit_end)
    {
        this.edit_end = edit_end;
    }

    @Override
    public int compareTo(SleepBean another)
    {
        // Returns the difference of the totals: 420 against 390 gives 30, so the 390-minute record
        // sorts first. Equal totals give 0 whatever the times, so a TreeSet keeps only one of two
        // records with the same total.
        return total_sleep_minutes - another.total_sleep_minutes;
    }

    @Override
    public String toString()
    {
        // Prints all eleven fields in declaration order, as raw numbers with no unit or date
        // conversion.
        return "SleepBean{" +
                "date=" + date +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", edit_start=" + edit_start +
                ", edit_end=" + edit_end +
                ", sleep_type=" + sleep_type +
                ", duration=" + duration +
                ", total_sleep_minutes=" + total_sleep_minutes +
                ", position=" + position +
                ", deep_minutes=" + deep_minutes +
                ", light_minutes=" + light_minutes +
                '}';
    }
}
