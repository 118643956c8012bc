package com.vellaria.transflonowplus.data.provider.db.tables.notifications;

import android.database.sqlite.SQLiteDatabase;

import com.vellaria.transflonowplus.data.provider.db.tables.utils.NotificationColumns;
import com.vellaria.transflonowplus.data.provider.db.tables.utils.TransFloTable;

/**
 * Notifications keyed by notificationId. notificationId and objectType must be non-null.
 */
public class NotificationsTable extends TransFloTable
        implements NotificationColumns
{
    /* *****************************************************************************************
     *
     * VERSION 1
     *
     ***************************************************************************************** */
    /** The table name. */
    public static final String TABLE_NAME = "notifications";

    /** The SQL used to create the notifications table. */
    private static final String SCRIPT_CREATE_TABLE_V1 =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    NOTIFICATION_ID + " TEXT NOT NULL, " +
                    RECIPIENT_ID + " TEXT, " +
                    TITLE + " TEXT, " +
                    OBJECT_ID + " TEXT, " +
                    OBJECT_TYPE + " TEXT NOT NULL, " +
                    MESSAGE_HTML + " TEXT, " +
                    TIMESTAMP + " INTEGER, " + 
                    ALREADY_READ + " INTEGER, " +
                    "UNIQUE ("+NOTIFICATION_ID+") " +
                    "ON CONFLICT REPLACE)";

    /**
     * Creates the notifications table
     * @param db The database
     */
    public static void onCreate(SQLiteDatabase db)
    {
        // Storing a notificationId that already exists replaces the whole row. Columns left out of
        // the new insert, such as already_read, come back NULL.
        db.execSQL(SCRIPT_CREATE_TABLE_V1);
    }

    /**
     * Upgrade the notifications table
     * @param db The database
     * @param oldVersion Previous database version
     * @param newVersion new database version
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
