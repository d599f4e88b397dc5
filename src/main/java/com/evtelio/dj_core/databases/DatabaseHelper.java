/*
 * Creates the database file with the tracks table on first open and rebuilds it when the version
 * changes, leaving the table's SQL to TracksTable.
 */
package com.evtelio.dj_core.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database behind CachedMusicProvider.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dj_core.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops the
     * table and its stored rows before recreating it.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        TracksTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // TracksTable.onUpgrade only drops the table.
        TracksTable.onUpgrade(database, oldVersion, newVersion);
        // Runs after the drop so the database has the table again, now empty.
        onCreate(database);
    }
}
