package com.cyrero.movebond.models.fitness.db;

/**
 * One bucket of step data for the step charts: an hour, day, week or month, given by its start
 * and end timestamps (seconds) or its date, with the steps summed into it. Beans order by steps
 * alone, so Collections.max gives the bucket with the most steps.
 */
public class SportBean implements Comparable<SportBean>
{
    private long date;
    private long startTimestamp;
    private long endTimeStamp;
    private int steps;
    private boolean getGoal;
    private int position;


    public long getDate()
    {
        return date;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public long getStartTimestamp()
    {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp)
    {
        this.startTimestamp = startTimestamp;
    }

    public long getEndTimeStamp()
    {
        return endTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp)
    {
        this.endTimeStamp = endTimeStamp;
    }

    public int getSteps()
    {
        return steps;
    }

    public void setSteps(int steps)
    {
        this.steps = steps;
    }

    /**
     * Whether the day's step goal was reached.
     */
    public boolean isGetGoal()
    {
        return getGoal;
    }

    public void setGetGoal(boolean getGoal)
    {
        this.getGoal = getGoal;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    @Override
    public int compareTo(SportBean another)
    {
        // A negative result means this bucket has fewer steps than another.
        return steps - another.steps;
    }
}
