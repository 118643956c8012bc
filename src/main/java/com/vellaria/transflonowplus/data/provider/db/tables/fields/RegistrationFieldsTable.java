/*
 * Holds registration field definitions and their entered values, with each row tied to a recipient
 * through recipient_id_fk. The foreign key cascades deletes from recipients. SQLite enforces this
 * only because TransFloDatabase.onOpen turns foreign keys on.
 */
package com.vellaria.transflonowplus.data.provider.db.tables.fields;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.vellaria.transflonowplus.data.provider.db.tables.utils.FieldColumns;
import com.vellaria.transflonowplus.data.provider.db.tables.utils.RecipientColumns;
import com.vellaria.transflonowplus.data.provider.db.tables.utils.TransFloTable;

/**
 * Apart from field_value, the column names appear only as literals inside the create script, so
 * renaming a column means editing that string directly.
 */
public class RegistrationFieldsTable extends TransFloTable
        implements FieldColumns, RecipientColumns {

    /* Constants */
    public static final String TABLE_NAME = "registration_fields";
    public static final String COLUMN_FIELD_VALUE = "field_value"; //String

    /* SQL */
    private static final String SCRIPT_CREATE_TABLE_V1 = "CREATE TABLE "
            + TABLE_NAME + "(" + BaseColumns._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "field_id TEXT NOT NULL, "
            + "field_name TEXT, "
            + COLUMN_FIELD_VALUE + " TEXT, "
            + "data_type TEXT NOT NULL, "
            + "default_value TEXT, "
            + "field_order INTEGER, "
            + "max_length INTEGER, "
            + "min_length INTEGER, "
            + "intention TEXT DEFAULT 'None', "
            + "usage_type TEXT DEFAULT 'None', "
            + "required INTEGER DEFAULT 0, "
            + "recipient_id_fk TEXT, "
            + "FOREIGN KEY (recipient_id_fk) REFERENCES "
            + "recipients(recipient_id) ON DELETE CASCADE"
            + ")";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(SCRIPT_CREATE_TABLE_V1);
    }

    /**
     * Does nothing for any pair of versions, so a change to this table's schema needs a new step
     * here, guarded by version like the steps in the other tables.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    }
}
