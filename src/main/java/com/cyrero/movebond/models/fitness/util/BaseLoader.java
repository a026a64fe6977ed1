/*
 * Shared query constants for Cursor loaders: column lists, WHERE clauses with ? placeholders, sort
 * orders and loader IDs for step, sleep, achievement and workout data. The class is abstract and
 * implements LoaderManager.LoaderCallbacks<Cursor> without defining any callback. Concrete
 * subclasses therefore supply onCreateLoader, onLoadFinished and onLoaderReset, building their
 * queries from these constants. It holds no state beyond static final values.
 */
package com.cyrero.movebond.models.fitness.util;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;

public abstract class BaseLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Each projection's order is the column order of the returned Cursor, so code that reads
     * columns by index must follow this array.
     */
    public final static String[] STEP_SUMMARY_PROJECTIONS = {"date", "user_id",
            "totalDistance", "totalCalories", "totalSteps",
            "goal", "isGetGoal"};

    /**
     * Takes three selection arguments in this order: start date, end date and user id. Both date
     * bounds are inclusive.
     */
    public final static String STEP_SUMMARY_SELECTIONS = "date>=? and date<=? and user_id=?";
    public final static String STEP_SUMMARY_ORDERBY_ASC = "date ASC";//Ascending order

    public final static String[] STEP_DETAIL_PROJECTIONS = {"dateHour", "date", "goal",
            "steps", "distance", "calories", "user_id"};
    /**
     * Sorts on timestamp, a column not listed in STEP_DETAIL_PROJECTIONS; SQL allows ordering by a
     * column that is not selected.
     */
    public final static String STEP_DETAIL_ORDERBY_ASC = "timestamp ASC";//Ascending order

    public final static String[] SLEEP_DETAIL_PROJECTIONS = {"user_id", "sleep_type", "date",
            "time_start", "time_end", "edit_start", "edit_end"};

    /**
     * Needs five arguments: start date, end date, user id and two sleep_type values. The
     * parentheses keep the OR inside the other filters, so rows of either type must still match
     * the dates and the user.
     */
    public final static String SLEEP_DETAIL_SELECTIONS = "date>=? and date<=? and user_id=? and (sleep_type=? or sleep_type=?)";
    public final static String SLEEP_DETAIL_ORDERBY_ASC = "time_start ASC";//Ascending order

    public final static String SLEEP_SUMMARY_SELECTIONS = "date>=? and date<=? and user_id=?";
    public final static String SLEEP_SUMMARY_ORDERBY_ASC = "date ASC";//Ascending order

    public final static String[] SLEEP_SUMMARY_PROJECTIONS = {"user_id", "total_minutes", "date",
            "deep_minutes", "light_minutes", "time_end", "time_start"};

    public final static String[] STEP_SUMMARY_ME_PROJECTIONS = {"isGetGoal", "date",
            "device_id", "totalDistance", "totalSteps",
            "goal", "user_id"};

    public static final String[] ACHIEVEMENT_COUNTS_PROJECTIONS = {"badgeStatus", "user_id", "badge_id"};

    public static final String[] ACHIEVEMENT_WORKOUT_PROJECTIONS = {"timestamp", "steps", "user_id"};

    /**
     * Loader IDs must be unique within one LoaderManager. These run from 0 to 9, skip 10, and
     * resume at 11 to 13.
     */
    public static final int ID_STEP_DAY = 0;
    public static final int ID_STEP_WEEK = 1;
    public static final int ID_STEP_MONTH = 2;
    public static final int ID_STEP_YEAR = 3;
    public static final int ID_SLEEP_DAY = 4;
    public static final int ID_SLEEP_WEEK = 5;
    public static final int ID_SLEEP_MONTH = 6;
    public static final int ID_SLEEP_YEAR = 7;
    public static final int ID_STEP_CURRENT = 8;
    public static final int ID_SLEEP_CURRENT = 9;

    public static final int ID_ME_FRAGMENT = 11;
    public static final int ID_ACHIEVEMENT_FRAGMENT = 12;
    public static final int ID_WORKOUT_FRAGMENT = 13;


}
