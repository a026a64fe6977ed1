/*
 * Opens the SQLite database named and versioned in DBEntityContract through OrmLite and manages
 * the schema of the seven entity tables. On first creation, onCreate builds any table that is
 * missing. When the stored version is lower than DATABASE_VERSION, onUpgrade drops every table and
 * recreates it empty, so an upgrade discards all stored rows. SQL errors in either path are
 * printed and swallowed rather than thrown.
 */
package com.cyrero.movebond.data.dataBase.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyrero.movebond.data.dataBase.model.AchievementDBEntity;
import com.cyrero.movebond.data.dataBase.model.OriginalDataDBEntity;
import com.cyrero.movebond.data.dataBase.model.SleepDetailDBEntity;
import com.cyrero.movebond.data.dataBase.model.SleepSummaryDBEntity;
import com.cyrero.movebond.data.dataBase.model.SportsDetailDBEntity;
import com.cyrero.movebond.data.dataBase.model.SportsSummaryDBEntity;
import com.cyrero.movebond.data.dataBase.model.UserEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    public DataBaseHelper(Context context){
        // Passing a null cursor factory gives SQLite's default cursors. Raising DATABASE_VERSION
        // above the installed value, currently 6, makes the framework call onUpgrade the next time
        // the database is opened.
        super(context, DBEntityContract.DATABASE_NAME, null, DBEntityContract.DATABASE_VERSION);
    }

    /**
     * This is called when the database is created for the first time.
     *
     * @param db
     * @param connectionSource
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // All seven creations share one try block, so an SQLException on one table stops the
        // tables after it from being created, and the error is only printed.
        try {
            // The if-not-exists form leaves an existing table and its rows untouched.
            TableUtils.createTableIfNotExists(connectionSource, UserEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, SportsDetailDBEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, SportsSummaryDBEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, SleepDetailDBEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, SleepSummaryDBEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, AchievementDBEntity.class);

            TableUtils.createTableIfNotExists(connectionSource, OriginalDataDBEntity.class);

        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number.
     *
     * @param db
     * @param connectionSource
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not consulted: every upgrade, whatever the size of the
        // jump, wipes and rebuilds all tables.
        try {
            // The true flag tells dropTable to ignore errors, such as a table that does not exist
            // yet.
            TableUtils.dropTable(connectionSource, UserEntity.class, true);
            TableUtils.dropTable(connectionSource, SportsDetailDBEntity.class, true);
            TableUtils.dropTable(connectionSource, SportsSummaryDBEntity.class, true);
            TableUtils.dropTable(connectionSource, SleepDetailDBEntity.class, true);
            TableUtils.dropTable(connectionSource, SleepSummaryDBEntity.class, true);
            TableUtils.dropTable(connectionSource, AchievementDBEntity.class, true);

            TableUtils.dropTable(connectionSource, OriginalDataDBEntity.class, true);

            // Plain createTable is enough here because every table was just dropped; all drops run
            // before any create.
            TableUtils.createTable(connectionSource, UserEntity.class);
            TableUtils.createTable(connectionSource, SportsDetailDBEntity.class);
            TableUtils.createTable(connectionSource, SportsSummaryDBEntity.class);
            TableUtils.createTable(connectionSource, SleepDetailDBEntity.class);
            TableUtils.createTable(connectionSource, SleepSummaryDBEntity.class);
            TableUtils.createTable(connectionSource, AchievementDBEntity.class);

            TableUtils.createTable(connectionSource, OriginalDataDBEntity.class);

        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
}
