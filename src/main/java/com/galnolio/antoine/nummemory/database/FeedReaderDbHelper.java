/*
 * Supplies the SQLiteOpenHelper for a database file named FeedReader.db at version 1. On first
 * open it creates the one scores table, with an integer key and an integer value column.
 */
package com.galnolio.antoine.nummemory.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the scores database and creates its one table, described by FeedReaderContract.
 */
public class FeedReaderDbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "FeedReader.db";

    public FeedReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes _ID an alias of SQLite's rowid, so a row inserted without an
        // id is given one.
        db.execSQL("CREATE TABLE " + FeedReaderContract.FeedScores.TABLE_NAME + " ("
                + FeedReaderContract.FeedScores._ID + " INTEGER PRIMARY KEY,"
                + FeedReaderContract.FeedScores.COLUMN_NAME_VALUE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
