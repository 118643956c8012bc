package com.vellaria.transflonowplus.data.provider.db.tables.messages;

import android.database.sqlite.SQLiteDatabase;

import com.vellaria.transflonowplus.data.provider.db.tables.recipients.RecipientsTable;
import com.vellaria.transflonowplus.data.provider.db.tables.utils.RecipientColumns;
import com.vellaria.transflonowplus.data.provider.db.tables.utils.TransFloTable;

/**
 * One row per recipient, holding its count of new messages, which starts at 0. Inserting again for
 * the same recipient replaces the row and gives it a new _id.
 */
public class RecipientRoomsTable extends TransFloTable
implements RecipientColumns
{
    /* *****************************************************************************************
     *
     * VERSION 1
     *
     ***************************************************************************************** */
    /** The table name. */
    public static final String TABLE_NAME = "recipient_rooms";

    /** The new messages column name. */
    public static final String COLUMN_NEW_MESSAGES = "new_messages";

    /** The SQL used to create the recipient rooms table. */
    private static final String SCRIPT_CREATE_TABLE_V1 =
            "CREATE TABLE " + TABLE_NAME + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_NEW_MESSAGES + " INTEGER DEFAULT 0, " + 
                "recipient_id_fk TEXT, " +
                "FOREIGN KEY (recipient_id_fk) REFERENCES " +
                    RecipientsTable.TABLE_NAME + "(" + RecipientsTable.COLUMN_RECIPIENT_ID + ") " +
                "ON DELETE CASCADE, " +
                "UNIQUE (recipient_id_fk) ON CONFLICT REPLACE)";

    /**
     * Creates the recipient rooms table
     * @param db The database
     */
    public static void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SCRIPT_CREATE_TABLE_V1);
    }

    /* *****************************************************************************************
     *
     * VERSION 10
     *
     ***************************************************************************************** */
    /**
     * Upgrade the recipient rooms table; replaces the old chat rooms table
     * @param db The database
     * @param oldVersion Previous database version
     * @param newVersion new database version
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Runs once, for any upgrade that crosses version 10, for example 8 to 12 but not 10 to
        // 12.
        if((oldVersion <= 9) && (newVersion >= 10))
        {
            // The old chat rooms rows are dropped, not copied, so every new-message count starts
            // again at 0.
            db.execSQL("DROP TABLE chat_rooms");

            db.execSQL(SCRIPT_CREATE_TABLE_V1);
        }
    }
}
