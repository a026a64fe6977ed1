package com.cyrero.movebond.fota.downloadengine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cyrero.movebond.fota.utils.FotaUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps download tasks in the SQLite database "fota_download.db", one row per task in the table
 * download_task. The byte ranges of a task are stored as JSON in its row. Every value goes into
 * the SQL as a parameter. Each save, update and delete is passed on to the engine's observers.
 */
public class SqlLiteTaskManager implements ITaskManager {

    private static final String DB_NAME = "fota_download.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE = "download_task";
    private static final String COL_ID = "id";
    private static final String COL_STATE = "state";
    private static final String COL_UPDATE_INFO = "update_info";
    private static final String COL_DOWNLOAD_INFO = "download_info";
    private static final String COL_TOTAL_BYTES = "total_bytes";
    private static final String COL_CURRENT_BYTES = "current_bytes";
    private static final String COL_PAUSED_REASON = "paused_reason";
    private static final String COL_SMALL_TASKS = "small_tasks";

    /**
     * The columns findDownloadTask accepts as criteria keys.
     */
    private static final List<String> COLUMNS = Arrays.asList(COL_ID, COL_STATE, COL_UPDATE_INFO,
            COL_DOWNLOAD_INFO, COL_TOTAL_BYTES, COL_CURRENT_BYTES, COL_PAUSED_REASON, COL_SMALL_TASKS);

    private static SqlLiteTaskManager sInstance;

    private final DownloadEngine mEngine;
    private final TaskDbHelper mHelper;
    private final Gson mGson = new Gson();

    private SqlLiteTaskManager(DownloadEngine engine, Context context) {
        mEngine = engine;
        mHelper = new TaskDbHelper(context);
    }

    /**
     * One instance per process; the engine and context of the first call are kept.
     */
    public static synchronized SqlLiteTaskManager getInstance(DownloadEngine engine, Context context) {
        if (sInstance == null) {
            sInstance = new SqlLiteTaskManager(engine, context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public synchronized void saveDownloadTask(DownloadTask task) {
        ContentValues values = toValues(task);
        values.put(COL_ID, task.getId());
        mHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        notifyDownloadStatusChanged(task);
    }

    @Override
    public synchronized void updateDownloadTask(DownloadTask task) {
        mHelper.getWritableDatabase().update(TABLE, toValues(task), COL_ID + " = ?", new String[]{task.getId()});
        notifyDownloadStatusChanged(task);
    }

    @Override
    public synchronized void deleteDownloadTask(DownloadTask task) {
        mHelper.getWritableDatabase().delete(TABLE, COL_ID + " = ?", new String[]{task.getId()});
        notifyDownloadStatusChanged(task);
    }

    /**
     * Null when no task has this id.
     */
    @Override
    public synchronized DownloadTask findDownloadTaskById(String id) {
        if (id == null) {
            return null;
        }
        List<DownloadTask> tasks = query(COL_ID + " = ?", new String[]{id});
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * The first task, oldest first, that matches every given condition; null arguments (and empty
     * ones) set no condition:
     * <ul>
     * <li>critetrialKeys: column names (see COLUMNS); at least one of them equals critetrialValue</li>
     * <li>excludeStatus: State names the task must not be in</li>
     * <li>oldID: id of a task to leave out</li>
     * <li>filePath: one of the task's ranges is downloaded to this file</li>
     * <li>url: one of the task's ranges is downloaded from this URL</li>
     * </ul>
     * An unknown column name throws IllegalArgumentException.
     */
    @Override
    public synchronized DownloadTask findDownloadTask(String[] critetrialKeys, String critetrialValue,
                                                      String[] excludeStatus, String oldID, String filePath, String url) {
        StringBuilder where = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<>();

        if (critetrialKeys != null && critetrialKeys.length > 0) {
            where.append(" AND (");
            for (int i = 0; i < critetrialKeys.length; i++) {
                if (!COLUMNS.contains(critetrialKeys[i])) {
                    throw new IllegalArgumentException("unknown column " + critetrialKeys[i]);
                }
                if (i > 0) {
                    where.append(" OR ");
                }
                where.append(critetrialKeys[i]).append(" = ?");
                args.add(critetrialValue);
            }
            where.append(')');
        }
        if (excludeStatus != null && excludeStatus.length > 0) {
            where.append(" AND ").append(COL_STATE).append(" NOT IN (");
            for (int i = 0; i < excludeStatus.length; i++) {
                where.append(i > 0 ? ", ?" : "?");
                args.add(excludeStatus[i]);
            }
            where.append(')');
        }
        if (!TextUtils.isEmpty(oldID)) {
            where.append(" AND ").append(COL_ID).append(" <> ?");
            args.add(oldID);
        }

        for (DownloadTask task : query(where.toString(), args.toArray(new String[args.size()]))) {
            if (matchesRange(task, filePath, url)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Every stored task, oldest first.
     */
    @Override
    public synchronized List<DownloadTask> getAllDownloadTask() {
        return query(null, null);
    }

    @Override
    public void notifyDownloadStatusChanged(DownloadTask task) {
        mEngine.notifyDownloadTaskStatusChanged(task);
    }

    private boolean matchesRange(DownloadTask task, String filePath, String url) {
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(url)) {
            return true;
        }
        for (SmallDownloadTask sTask : task.getSmallTasks()) {
            boolean fileOk = TextUtils.isEmpty(filePath)
                    || FotaUtil.updateFile(sTask.getFileName()).getAbsolutePath().equals(filePath);
            boolean urlOk = TextUtils.isEmpty(url) || url.equals(sTask.getUrl());
            if (fileOk && urlOk) {
                return true;
            }
        }
        return false;
    }

    private List<DownloadTask> query(String selection, String[] selectionArgs) {
        List<DownloadTask> tasks = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, null, selection, selectionArgs,
                null, null, "rowid ASC");
        try {
            while (cursor.moveToNext()) {
                tasks.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return tasks;
    }

    private ContentValues toValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put(COL_STATE, task.getState());
        values.put(COL_UPDATE_INFO, task.getUpdateInfoJson());
        values.put(COL_DOWNLOAD_INFO, task.getDownloadInfoJson());
        values.put(COL_TOTAL_BYTES, task.getTotalBytes());
        values.put(COL_CURRENT_BYTES, task.getCurrentBytes());
        values.put(COL_PAUSED_REASON, task.getPausedReason());
        values.put(COL_SMALL_TASKS, mGson.toJson(task.getSmallTasks()));
        return values;
    }

    private DownloadTask fromCursor(Cursor cursor) {
        DownloadTask task = new DownloadTask();
        task.setId(cursor.getString(cursor.getColumnIndexOrThrow(COL_ID)));
        task.setState(cursor.getString(cursor.getColumnIndexOrThrow(COL_STATE)));
        task.setUpdateInfoJson(cursor.getString(cursor.getColumnIndexOrThrow(COL_UPDATE_INFO)));
        task.setDownlaodInfoJson(cursor.getString(cursor.getColumnIndexOrThrow(COL_DOWNLOAD_INFO)));
        task.setTotalBytes(cursor.getLong(cursor.getColumnIndexOrThrow(COL_TOTAL_BYTES)));
        task.setCurrentBytes(cursor.getLong(cursor.getColumnIndexOrThrow(COL_CURRENT_BYTES)));
        task.setPausedReason(cursor.getInt(cursor.getColumnIndexOrThrow(COL_PAUSED_REASON)));
        String smallTasks = cursor.getString(cursor.getColumnIndexOrThrow(COL_SMALL_TASKS));
        List<SmallDownloadTask> list = TextUtils.isEmpty(smallTasks) ? null
                : mGson.<List<SmallDownloadTask>>fromJson(smallTasks, new TypeToken<List<SmallDownloadTask>>() {
                }.getType());
        task.setSmallTasks(list == null ? new ArrayList<SmallDownloadTask>() : list);
        return task;
    }

    private static class TaskDbHelper extends SQLiteOpenHelper {

        TaskDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COL_ID + " TEXT PRIMARY KEY NOT NULL, "
                    + COL_STATE + " TEXT, "
                    + COL_UPDATE_INFO + " TEXT, "
                    + COL_DOWNLOAD_INFO + " TEXT, "
                    + COL_TOTAL_BYTES + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_CURRENT_BYTES + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_PAUSED_REASON + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_SMALL_TASKS + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }
}
