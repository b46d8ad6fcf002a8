/*
 * Holds the scores table name and its value column; BaseColumns adds the _id column that
 * getLocalAverage filters on.
 */
package com.galnolio.antoine.nummemory.database;

import android.provider.BaseColumns;

public final class FeedReaderContract {

    private FeedReaderContract() {}

    public static class FeedScores implements BaseColumns {
        public static final String TABLE_NAME = "scores";
        public static final String COLUMN_NAME_VALUE = "value";
    }
}
