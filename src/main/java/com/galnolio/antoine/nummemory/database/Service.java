/*
 * Stores one row per finished game in the scores table and answers the stats queries: row count,
 * highest score, overall average and the average of recent rows. Each query is an aggregate
 * without grouping, so it returns exactly one row. That row's column 0 is read and the cursor is
 * closed before returning.
 */
package com.galnolio.antoine.nummemory.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Each instance opens its own helper, and callers build one per action and close it after.
 */
public class Service {

    FeedReaderDbHelper dbHelper;

    public Service(Context context) {
        dbHelper = new FeedReaderDbHelper(context);
    }

    public void close() {
        dbHelper.close();
    }

    public long addScore(int value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FeedReaderContract.FeedScores.COLUMN_NAME_VALUE, value);
        // SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails.
        return db.insert(FeedReaderContract.FeedScores.TABLE_NAME, null, cv);
    }

    public long getRowCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + FeedReaderContract.FeedScores.TABLE_NAME, null);
        cursor.moveToFirst();
        long result = cursor.getLong(0);
        cursor.close();
        return result;
    }

    public double getWholeAverage() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT avg(value) FROM " + FeedReaderContract.FeedScores.TABLE_NAME, null);
        cursor.moveToFirst();
        double result = cursor.getDouble(0);
        cursor.close();
        return result;
    }

    public int getBestScore() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT max(value) FROM " + FeedReaderContract.FeedScores.TABLE_NAME, null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    public double getLocalAverage(int count) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT avg(value) FROM " + FeedReaderContract.FeedScores.TABLE_NAME
                + " WHERE _id > " + (getRowCount() - count),
                null);
        cursor.moveToFirst();
        double result = cursor.getDouble(0);
        cursor.close();
        return result;
    }
}
