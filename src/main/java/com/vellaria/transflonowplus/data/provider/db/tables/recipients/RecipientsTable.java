package com.vellaria.transflonowplus.data.provider.db.tables.recipients;

import android.database.sqlite.SQLiteDatabase;

import com.vellaria.transflonowplus.data.provider.db.tables.utils.TransFloTable;

/**
 * The table used to manage the TransFlo recipients
 */
public class RecipientsTable extends TransFloTable
{
    /* *****************************************************************************************
     *
     * VERSION 1
     *
     ***************************************************************************************** */
    /** The recipients table name. */
    public static final String TABLE_NAME = "recipients";

    /** The recipient id column name */
    public static final String COLUMN_RECIPIENT_ID = "recipient_id";

    /** The recipient name column name */
    public static final String COLUMN_RECIPIENT_NAME = "recipient_name";

    /** The recipient type column name */
    public static final String COLUMN_RECIPIENT_TYPE = "recipient_type";

    /** The company logo url column name */
    public static final String COLUMN_LOGO_URL = "logo_url";

    /** The is default column name; marks the default recipient. */
    public static final String COLUMN_IS_DEFAULT = "is_default";

    /** The recipients table create statement. */
    private static final String SCRIPT_CREATE_TABLE_V1 =
            "CREATE TABLE " + TABLE_NAME + "(" + 
                    COLUMN_RECIPIENT_ID + " TEXT PRIMARY KEY, " +
                    COLUMN_RECIPIENT_NAME + " TEXT NOT NULL, " +
                    COLUMN_RECIPIENT_TYPE + " TEXT NOT NULL, " +
                    COLUMN_LOGO_URL + " TEXT DEFAULT '', " +
                    COLUMN_IS_DEFAULT + " INTEGER DEFAULT 0, " + 
                    RecipientsTable.COLUMN_IS_PERFORM_REGISTRATION_VALIDATION_ENABLED + " INTEGER DEFAULT 0, " +
                    RecipientsTable.COLUMN_REMOTE_REGISTRATION + " INTEGER DEFAULT 0, " +
                    "UNIQUE ("+COLUMN_RECIPIENT_ID+") " +
                    "ON CONFLICT REPLACE)";

    /**
     * Creates the recipients table
     * @param db The database
     */
    public static void onCreate(SQLiteDatabase db)
    {
        // The create script already holds the version 5 and 7 columns, so a fresh database must
        // not also run onUpgrade. Those constants are declared further down but still work here
        // because they are compile-time constants. If they stopped being constants, the SQL would
        // contain "null" in their place.
        db.execSQL(SCRIPT_CREATE_TABLE_V1);
    }

    /* *****************************************************************************************
     *
     * VERSION 5
     *
     ***************************************************************************************** */
    /** The perform registration validation column name. */
    public static final String COLUMN_IS_PERFORM_REGISTRATION_VALIDATION_ENABLED =
            "performRegistrationValidation";

    /** The SQL scripts used to update the recipients table from version 4 to version 5. */
    private static final String SCRIPT_ALTER_TABLE_V5_1 =
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                COLUMN_IS_PERFORM_REGISTRATION_VALIDATION_ENABLED + " INTEGER DEFAULT 0";

    /* *****************************************************************************************
     *
     * VERSION 7
     *
     ***************************************************************************************** */
    /** The remote registration column name. */
    public static final String COLUMN_REMOTE_REGISTRATION = "remote_registration";
    
    /** The SQL scripts used to update the recipients table from version 6 to version 7. */
    private static final String SCRIPT_ALTER_TABLE_V7 =
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                COLUMN_REMOTE_REGISTRATION + " INTEGER DEFAULT 0";

    /**
     * Upgrade the recipient table
     * @param db The database
     * @param oldVersion Previous database version
     * @param newVersion new database version
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Steps run in version order and each runs only once. An upgrade from 4 to 7 adds both
        // columns, and existing rows get 0 in each.
        if((oldVersion <= 4) && (newVersion >= 5))
        {
            db.execSQL(SCRIPT_ALTER_TABLE_V5_1);
        }
        
        // Independent of the step above. An upgrade starting at 5 or 6 runs only this one.
        if((oldVersion <= 6) && (newVersion >= 7))
        {
            db.execSQL(SCRIPT_ALTER_TABLE_V7);
        }
    }
}
