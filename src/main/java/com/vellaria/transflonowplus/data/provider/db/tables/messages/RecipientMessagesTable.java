package com.vellaria.transflonowplus.data.provider.db.tables.messages;

import android.database.sqlite.SQLiteDatabase;

import com.vellaria.transflonowplus.data.provider.db.tables.recipients.RecipientsTable;
import com.vellaria.transflonowplus.data.provider.db.tables.utils.RecipientColumns;
import com.vellaria.transflonowplus.data.provider.db.tables.utils.TransFloTable;

/**
 * One row per chat message, tied to a recipient through recipient_id_fk. Direction and timestamp
 * must be non-null.
 */
public class RecipientMessagesTable extends TransFloTable
implements RecipientColumns
{
    /* *****************************************************************************************
     *
     * VERSION 1
     *
     ***************************************************************************************** */
    /** The table name. */
    public static final String TABLE_NAME = "recipient_messages";

    /** The timestamp column name. */
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /** The message column name. */
    public static final String COLUMN_MESSAGE = "message";

    /** The sender column name. */
    public static final String COLUMN_SENDER = "sender";

    /** The direction column name. */
    public static final String COLUMN_ROW_DIRECTION = "direction";

    /** The load id column name. */
    public static final String COLUMN_LOAD_ID = "load_id";

    /** The load number column name */
    public static final String COLUMN_LOAD_NUMBER = "load_number";

    /** The SQL used to create the recipient messages table. */
    private static final String SCRIPT_CREATE_TABLE_V1 =
            "CREATE TABLE " + TABLE_NAME + "(" +
                "_id INTEGER PRIMARY KEY, " +
                COLUMN_TIMESTAMP + " INTEGER NOT NULL, " +
                COLUMN_MESSAGE + " TEXT, " +
                COLUMN_ROW_DIRECTION + " INTEGER NOT NULL, " +
                COLUMN_LOAD_ID + " INTEGER, " +
                COLUMN_SENDER + " TEXT, " +
                COLUMN_LOAD_NUMBER + " TEXT, " +
                "recipient_id_fk TEXT, " +
                "FOREIGN KEY (recipient_id_fk) REFERENCES " +
                    RecipientsTable.TABLE_NAME + "(" + RecipientsTable.COLUMN_RECIPIENT_ID + ") " +
                "ON DELETE CASCADE," +
                "UNIQUE (" + COLUMN_TIMESTAMP + ", recipient_id_fk) ON CONFLICT REPLACE)";

    /** The SQL used to create the recipient messages recipient index. */
    private static final String SCRIPT_CREATE_INDEX_1 =
            "CREATE INDEX RECIPIENT_MSG_INDX_RECIP on " + TABLE_NAME + 
                    " (recipient_id_fk)";

    /** The SQL used to create the recipient messages timestamp index. */
    private static final String SCRIPT_CREATE_INDEX_2 =
            "CREATE INDEX RECIPIENT_MSG_INDX_TIMESTAMP on " + TABLE_NAME + 
                    " (" + COLUMN_TIMESTAMP + ")";

    /**
     * Creates the recipient messages table
     * @param db The database
     */
    public static void onCreate(SQLiteDatabase db)
    {
        // Storing a message with the same timestamp and recipient replaces the stored row instead
        // of adding a second one. Deleting a recipient removes its messages only when SQLite
        // foreign key enforcement is on for the connection.
        db.execSQL(SCRIPT_CREATE_TABLE_V1);
        // The indexes need the table to exist, so they come after it. They cover lookups by
        // recipient and by timestamp.
        db.execSQL(SCRIPT_CREATE_INDEX_1);
        db.execSQL(SCRIPT_CREATE_INDEX_2);
    }

    /**
     * Upgrade the recipient messages table
     * @param db The database
     * @param oldVersion Previous database version
     * @param newVersion new database version
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){}
}
