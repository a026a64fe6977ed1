/*
 * Holds daily goal values in public fields, each paired with a string constant that gives its key.
 * The class has no methods and does not extend BaseUiEntity, so code reads and writes the fields
 * directly.
 */
package com.cyrero.movebond.data.uiEntity;

/**
 * 记录目标的信息
 */
public class Plan {
    public static final String SLEEP = "daily_sleep_time";
    public static final String DISTANCE = "daily_distance_m";
    public static final String DURATION = "daily_duration_time";
    public static final String CALORIES = "daily_calories";
    public static final String STEPS = "daily_steps";
    /**
     * Matches the name of the _mtime field below, as each other constant matches the key noted
     * beside its field.
     */
    public static final String MTIME = "_mtime";

    public boolean lastest;
    public int sleep; //daily_sleep_time
    public int distance; // "daily_distance_m"
    public int duration;//"daily_duration_time"
    public int calories;//"daily_calories"
    public int steps;//"daily_steps"
    public long _mtime;

}
