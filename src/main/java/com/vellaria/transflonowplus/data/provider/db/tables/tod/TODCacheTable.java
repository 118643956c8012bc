package com.vellaria.transflonowplus.data.provider.db.tables.tod;

import android.database.sqlite.SQLiteDatabase;

import com.vellaria.transflonowplus.data.provider.db.tables.utils.TransFloTable;

/**
 * Cache of TOD batch models per division. Both columns are required text.
 */
public class TODCacheTable extends TransFloTable
{    
    /* *****************************************************************************************
     *
     * VERSION 1
     *
     ***************************************************************************************** */
    /** The table name. */
    public static final String TABLE_NAME = "tod_batch";
    
    /** The SQL used to create the TOD batch table. */
    private static final String SCRIPT_CREATE_TABLE_V1 =
        "CREATE TABLE "+TABLE_NAME+" (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            TODBatchColumns.DIVISION_ID+" TEXT NOT NULL," +
            TODBatchColumns.TOD_BATCH_MODEL_LIST+" TEXT NOT NULL," +
            "UNIQUE (_id) ON CONFLICT REPLACE" +
        ")";

    /**
     * Creates the TOD batch table
     * @param db The database
     */
    public static void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SCRIPT_CREATE_TABLE_V1);
    }

    /* *****************************************************************************************
     *
     * VERSION 6
     *
     ***************************************************************************************** */
    /**
     * Upgrade table
     * @param db The database
     * @param oldVersion Previous database version
     * @param newVersion new database version
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The table first appears at version 6, so databases older than that get it created here,
        // and fresh ones get it from onCreate. An upgrade starting at 6 or later leaves it alone.
        if((oldVersion <= 5) && (newVersion >= 6))
        {
            db.execSQL(SCRIPT_CREATE_TABLE_V1);
        }
    }
    
    /**
     * Grouping class containing the columns for the table.
     */
    public static interface TODBatchColumns
    {
        /** The divisions index */
        String DIVISION_ID = "division_id";

        /** The batch model contents */
        String TOD_BATCH_MODEL_LIST = "batch_model";
    }
}
