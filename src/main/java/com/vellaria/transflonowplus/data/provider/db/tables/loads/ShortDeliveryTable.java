/*
 * Defines short_deliveries, a per-recipient list of delivery summaries with state, date and
 * status, plus three indexes that each start with recipient_id. A row is unique by delivery_id, so
 * storing a delivery again replaces its earlier summary. onCreate builds the current layout.
 * onUpgrade builds an older layout for targets up to version 5, or drops and rebuilds the table
 * when crossing from 6 or lower to 7 or higher.
 */
package com.vellaria.transflonowplus.data.provider.db.tables.loads;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.vellaria.transflonowplus.data.provider.db.tables.utils.TransFloTable;

public class ShortDeliveryTable extends TransFloTable {

    /* SQL */
    public static final String TABLE_NAME = "short_deliveries";
    private static final String SCRIPT_CREATE_TABLE_V1 = "CREATE TABLE "
            + TABLE_NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
            + ShortDeliveryColumns.DELIVERY_ID + " INTEGER NOT NULL,"
            + ShortDeliveryColumns.RECIPIENT_ID + " TEXT NOT NULL,"
            + ShortDeliveryColumns.DELIVERY_STATE + " TEXT, "
            + ShortDeliveryColumns.DELIVERY_DATE + " INTEGER, "
            + ShortDeliveryColumns.DELIVERY_STATUS + " TEXT, "
            + ShortDeliveryColumns.DELIVERY_SHORT + " TEXT NOT NULL,"
            + "UNIQUE (" + ShortDeliveryColumns.DELIVERY_ID + ") ON CONFLICT REPLACE)";

    /**
     * This index and the next both start with recipient_id, so queries that filter by recipient
     * and then by state, or by recipient and then by status, can use them.
     */
    private static final String SCRIPT_CREATE_INDEX_1_TABLE_V7 =
            "CREATE INDEX DELIVERY_SHORT_INDX on " + TABLE_NAME + " (" + ShortDeliveryColumns.RECIPIENT_ID + ", "
            + ShortDeliveryColumns.DELIVERY_STATE + ")";
    private static final String SCRIPT_CREATE_INDEX_2_TABLE_V7 =
            "CREATE INDEX DELIVERY_SHORT_INDX_STATUS on " + TABLE_NAME + " (" +
                    ShortDeliveryColumns.RECIPIENT_ID + ", " + ShortDeliveryColumns.DELIVERY_STATUS + ")";
    private static final String SCRIPT_CREATE_INDEX_3_TABLE_V7 =
            "CREATE INDEX DELIVERY_SHORT_INDX_DATE on " + TABLE_NAME + " ("
                    + ShortDeliveryColumns.RECIPIENT_ID + ", " + ShortDeliveryColumns.DELIVERY_STATUS + ")";
    /* Database */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(SCRIPT_CREATE_TABLE_V1);
        db.execSQL(SCRIPT_CREATE_INDEX_1_TABLE_V7);
        db.execSQL(SCRIPT_CREATE_INDEX_2_TABLE_V7);
        db.execSQL(SCRIPT_CREATE_INDEX_3_TABLE_V7);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // This older layout has no recipient_id, delivery_date or delivery_status columns.
        if (newVer <= 5) {
            // Create
            db.execSQL("CREATE TABLE short_deliveries (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + ShortDeliveryColumns.DELIVERY_STATE + " TEXT,"
                    + ShortDeliveryColumns.DELIVERY_SHORT + " TEXT NOT NULL,"
                    + ShortDeliveryColumns.DELIVERY_ID + " INTEGER NOT NULL,"
                    + "UNIQUE (" + ShortDeliveryColumns.DELIVERY_ID + ") ON CONFLICT REPLACE)");
        }
        // Example: oldVer 6 with newVer 10 runs this block, while oldVer 7 skips it. Dropping the
        // table discards every stored summary, and no rows are copied into the rebuilt table.
        if (oldVer <= 6 && newVer >= 7) {
            //Recreate table with additional fields
            db.execSQL("DROP TABLE short_deliveries");
            db.execSQL(SCRIPT_CREATE_TABLE_V1);
            db.execSQL(SCRIPT_CREATE_INDEX_1_TABLE_V7);
            db.execSQL(SCRIPT_CREATE_INDEX_2_TABLE_V7);
            db.execSQL(SCRIPT_CREATE_INDEX_3_TABLE_V7);
        }
    }

    public interface ShortDeliveryColumns {
        String RECIPIENT_ID = "recipient_id";
        String DELIVERY_ID = "delivery_id";
        String DELIVERY_STATE = "delivery_state";
        String DELIVERY_DATE = "delivery_date";
        String DELIVERY_STATUS = "delivery_status";
        /**
         * The summary text itself is stored in a column named data.
         */
        String DELIVERY_SHORT = "data";
    }
}
