/*
 * Collects the constants that the database helper and the content provider share: the database
 * file name and version, table names, MIME subtype strings, URI path segments, the integer codes
 * that identify each URI route, and ready-built content URIs. Each URI is assembled once, when the
 * class loads, from the content scheme, AUTHORITY and one path segment. The class holds only
 * static values, and its private constructor keeps it from being instantiated elsewhere.
 */
package com.cyrero.movebond.data.dataBase.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Implementing BaseColumns brings in the standard _ID and _COUNT column name constants, so callers
 * can refer to them through this class.
 */
public final class DBEntityContract implements BaseColumns {

    /**
     * The databases version
     */
    public static final int DATABASE_VERSION = 6;

    /**
     * The databases name
     */
    public static final String DATABASE_NAME = "WearableDataBase.db";

    /**
     * Client database table name.
     */
    public static final String TABLE_NAME = "t_UserEntity";

    /**
     * Table names for the sports, sleep and achievement entities; like TABLE_NAME, each one begins
     * with the PRE_TABLE prefix.
     */
    public static final String TABLE_NAME_SPORTS = "t_SportsDetailDBEntity";
    public static final String TABLE_NAME_SPORTS_SUMMARY = "t_SportsSummaryDBEntity";
    public static final String TABLE_NAME_SLEEP_DETAIL = "t_SleepDetailDBEntity";
    public static final String TABLE_NAME_SLEEP_SUMMARY = "t_SleepSummaryDBEntity";
    public static final String TABLE_NAME_ACHIEVEMENT = "t_AchievementDBEntity";

    public static final String TABLE_NAME_ORIGINAL_DATA = "t_OriginalDataDBEntity";

    public static final String PRE_TABLE = "t_";

    /**
     * The authority of this content database
     */
    public static final String AUTHORITY = "com.cyrero.movebond.data.dataBase.Wearable";

    /**
     * The Client Database MIMETYPE name
     */
    public static final String MIMETYPE_NAME = AUTHORITY + ".provider";


    /**
     * The Client Database MIMETYPE type
     */
    public static final String MIMETYPE_TYPE = "accounts";

    /**
     * MIME subtype strings, one per entity kind, alongside the user subtype held in MIMETYPE_TYPE.
     */
    public static final String MIMETYPE_TYPE_SPORTS_DETAIL = "sports_detail";
    public static final String MIMETYPE_TYPE_SPORTS_SUMMARY = "sports_summary";
    public static final String MIMETYPE_TYPE_SLEEP_DETAIL = "sleep_detail";
    public static final String MIMETYPE_TYPE_SLEEP_SUMMARY = "sleep_summary";
    public static final String MIMETYPE_TYPE_ACHIEVEMENT = "achievements";
    public static final String MIMETYPE_TYPE_ORIGINAL_DATA = "original_data";

    /**
     * The Client Database content path
     */
    public static final String CONTENT_URI_PATH = "accounts";

    public static final String CONTENT_URI_PATH_SPORTS_DETAIL = "sports_detail";
    public static final String CONTENT_URI_PATH_SPORTS_SUMMARY = "sports_summary";
    public static final String CONTENT_URI_PATH_SLEEP_DETAIL = "sleep_detail";
    public static final String CONTENT_URI_PATH_SLEEP_SUMMARY = "sleep_summary";
    public static final String CONTENT_URI_PATH_ACHIEVEMENT = "achievements";
    public static final String CONTENT_URI_PATH_ORIGINAL_DATA = "t_original_data";

    /**
     * The Client Database content uri pattern
     */
    public static final int CONTENT_URI_PATTERN_MANY_USER = 1;
    /**
     * Route codes come in pairs per entity: the odd value (MANY) identifies the whole-table URI
     * and the even value (ONE) a single row by id. WearableContentProvider registers each code
     * with exactly one route, so every value must stay distinct.
     */
    public static final int CONTENT_URI_PATTERN_ONE_USER = 2;

    /**
     * Sports, sleep and achievement codes continue the sequence from 3 to 12, two per entity.
     */
    public static final int CONTENT_URI_PATTERN_MANY_SPORTS_DETAIL = 3;
    public static final int CONTENT_URI_PATTERN_ONE_SPORTS_DETAIL = 4;
    public static final int CONTENT_URI_PATTERN_MANY_SPORTS_SUMMARY = 5;
    public static final int CONTENT_URI_PATTERN_ONE_SPORTS_SUMMARY = 6;
    public static final int CONTENT_URI_PATTERN_MANY_SLEEP_DETAIL = 7;
    public static final int CONTENT_URI_PATTERN_ONE_SLEEP_DETAIL = 8;
    public static final int CONTENT_URI_PATTERN_MANY_SLEEP_SUMMARY = 9;
    public static final int CONTENT_URI_PATTERN_ONE_SLEEP_SUMMARY = 10;
    public static final int CONTENT_URI_PATTERN_MANY_ACHIEVEMENT = 11;
    public static final int CONTENT_URI_PATTERN_ONE_ACHIEVEMENT = 12;

    /**
     * Codes 13 and 14 cover the original-data entity and end the sequence.
     */
    public static final int CONTENT_URI_PATTERN_MANY_ORIGINAL_DATA = 13;
    public static final int CONTENT_URI_PATTERN_ONE_ORIGINAL_DATA = 14;

    private static final String TEMP = "_temp";

    /**
     * The Client Database content URI
     */
    public static final Uri CONTENT_URI_USER = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(DBEntityContract.AUTHORITY).appendPath(CONTENT_URI_PATH).build();

    /**
     * Built like CONTENT_URI_USER: content scheme, then AUTHORITY, then one path segment, which
     * gives a collection URI that carries no row id.
     */
    public static final Uri CONTENT_URI_SPORTS_DETAIL = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(DBEntityContract.AUTHORITY).appendPath(CONTENT_URI_PATH_SPORTS_DETAIL).build();
    public static final Uri CONTENT_URI_SPORTS_SUMMARY = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(DBEntityContract.AUTHORITY).appendPath(CONTENT_URI_PATH_SPORTS_SUMMARY).build();
    public static final Uri CONTENT_URI_SLEEP_DETAIL = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(DBEntityContract.AUTHORITY).appendPath(CONTENT_URI_PATH_SLEEP_DETAIL).build();
    public static final Uri CONTENT_URI_SLEEP_SUMMARY = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(DBEntityContract.AUTHORITY).appendPath(CONTENT_URI_PATH_SLEEP_SUMMARY).build();
    public static final Uri CONTENT_URI_ACHIEVEMENT = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(DBEntityContract.AUTHORITY).appendPath(CONTENT_URI_PATH_ACHIEVEMENT).build();

    /**
     * The original-data URI ends with the path segment t_original_data.
     */
    public static final Uri CONTENT_URI_ORIGINAL_DATA = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(DBEntityContract.AUTHORITY).appendPath(CONTENT_URI_PATH_ORIGINAL_DATA).build();



    /**
     * Private, so the class cannot be instantiated from outside and serves only as a holder of
     * constants.
     */
    private DBEntityContract() {

    }


}
