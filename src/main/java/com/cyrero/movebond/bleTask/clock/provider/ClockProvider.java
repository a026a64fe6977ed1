/*
 * Serves the two alarm tables to other components through ContentResolver calls: each of query,
 * insert, update, delete and getType first matches the URI to a code, maps the code to a table,
 * and fails with IllegalArgumentException for anything unmatched. For single row URIs, whereWithId
 * and argsWithId add the id condition and its argument together, so the placeholder and its value
 * always line up. The database file is opened lazily through DatabaseHelper, which builds both
 * tables the first time it is opened.
 */
package com.cyrero.movebond.bleTask.clock.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Keeps the band's alarms in a small SQLite file ("alarms.db") with two tables: "alarms", one row
 * per alarm (Alarm), and "instances", the date a one-time alarm rings on (AlarmInstance). Each
 * table is reached as a directory URI and as a single row URI with the row id appended, for
 * example content://AUTHORITY/alarms and content://AUTHORITY/alarms/3.
 */
public class ClockProvider extends ContentProvider {

    /**
     * Must match the authority the provider is registered under, or no URI built from it will
     * resolve here.
     */
    public static final String AUTHORITY = "com.cyrero.movebond.bleTask.clock.provider";

    static final String ALARMS_TABLE = "alarms";
    static final String INSTANCES_TABLE = "instances";

    private static final String DATABASE_NAME = "alarms.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Match codes returned by sURIMatcher; UriMatcher.NO_MATCH (-1) falls through to the default
     * branch of getTable.
     */
    private static final int ALARMS = 1;
    private static final int ALARMS_ID = 2;
    private static final int INSTANCES = 3;
    private static final int INSTANCES_ID = 4;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, ALARMS_TABLE, ALARMS);
        // "#" matches only a numeric segment, so argsWithId can take the last path segment as a
        // row id.
        sURIMatcher.addURI(AUTHORITY, ALARMS_TABLE + "/#", ALARMS_ID);
        sURIMatcher.addURI(AUTHORITY, INSTANCES_TABLE, INSTANCES);
        sURIMatcher.addURI(AUTHORITY, INSTANCES_TABLE + "/#", INSTANCES_ID);
    }

    private DatabaseHelper mOpenHelper;

    /**
     * Shared by every call; the file is created on the first getReadableDatabase or
     * getWritableDatabase call, not in the provider's onCreate.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file does not exist yet; every column is NOT NULL, so an
         * insert whose values lack a column fails and insert returns null.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + ALARMS_TABLE + " ("
                    + Alarm._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Alarm.HOUR + " INTEGER NOT NULL, "
                    + Alarm.MINUTES + " INTEGER NOT NULL, "
                    + Alarm.DAYS_OF_WEEK + " INTEGER NOT NULL, "
                    + Alarm.ENABLED + " INTEGER NOT NULL, "
                    + Alarm.SMART_ALARM_ENABLE + " INTEGER NOT NULL, "
                    + Alarm.LABEL + " TEXT NOT NULL);");
            // ALARM_ID holds the row id of an alarms row, but no foreign key is declared, so
            // deleting an alarm leaves its instances rows in place.
            db.execSQL("CREATE TABLE " + INSTANCES_TABLE + " ("
                    + AlarmInstance._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + AlarmInstance.YEAR + " INTEGER NOT NULL, "
                    + AlarmInstance.MONTH + " INTEGER NOT NULL, "
                    + AlarmInstance.DAY + " INTEGER NOT NULL, "
                    + AlarmInstance.ALARM_ID + " INTEGER NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; no disk access happens until the first query or write.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The table a URI names, or IllegalArgumentException for a URI of another provider.
     */
    private static String getTable(int match, Uri uri) {
        switch (match) {
            case ALARMS:
            case ALARMS_ID:
                return ALARMS_TABLE;
            case INSTANCES:
            case INSTANCES_ID:
                return INSTANCES_TABLE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static boolean isItem(int match) {
        return match == ALARMS_ID || match == INSTANCES_ID;
    }

    /**
     * For a single row URI, adds "_id = ?" to the selection; the id goes in as the last argument.
     */
    private static String whereWithId(int match, Uri uri, String selection) {
        // Directory URIs keep the caller's selection unchanged, including null, which selects
        // every row.
        if (!isItem(match)) {
            return selection;
        }
        String idWhere = Alarm._ID + " = ?";
        // The caller's selection is wrapped in parentheses so an OR inside it cannot widen the
        // match past the id, e.g. "enabled = ?" on alarms/3 becomes "(enabled = ?) AND _id = ?".
        return TextUtils.isEmpty(selection) ? idWhere : "(" + selection + ") AND " + idWhere;
    }

    private static String[] argsWithId(int match, Uri uri, String[] selectionArgs) {
        if (!isItem(match)) {
            return selectionArgs;
        }
        String id = uri.getLastPathSegment();
        // The id goes last because its placeholder is last in whereWithId; for alarms/3 with args
        // {"1"} this returns {"1", "3"}.
        if (selectionArgs == null || selectionArgs.length == 0) {
            return new String[]{id};
        }
        String[] args = new String[selectionArgs.length + 1];
        System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        args[selectionArgs.length] = id;
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = sURIMatcher.match(uri);
        // Throws before any database is opened when the URI is not one of the four patterns.
        String table = getTable(match, uri);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return db.query(table, projection, whereWithId(match, uri, selection), argsWithId(match, uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        int match = sURIMatcher.match(uri);
        String table = getTable(match, uri);
        // For example alarms/3 gives "vnd.android.cursor.item/" + AUTHORITY + ".alarms", and
        // instances gives the "vnd.android.cursor.dir/" form.
        return (isItem(match) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + AUTHORITY + "." + table;
    }

    /**
     * Inserts into the URI's table and returns the new row's URI (the directory URI given here
     * plus the row id), or null when the insert fails.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sURIMatcher.match(uri);
        String table = getTable(match, uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(table, null, values);
        // SQLiteDatabase.insert reports failure as -1, such as a NOT NULL column left empty.
        if (rowId < 0) {
            return null;
        }
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sURIMatcher.match(uri);
        String table = getTable(match, uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Returns the number of rows removed; on a single row URI that is 0 or 1.
        return db.delete(table, whereWithId(match, uri, selection), argsWithId(match, uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sURIMatcher.match(uri);
        String table = getTable(match, uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Returns the number of rows changed; the id condition limits a single row URI to that row
        // even when the selection is null.
        return db.update(table, values, whereWithId(match, uri, selection), argsWithId(match, uri, selectionArgs));
    }
}
