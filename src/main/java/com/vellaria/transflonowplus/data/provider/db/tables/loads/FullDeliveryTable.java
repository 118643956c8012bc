/*
 * Defines the deliveries table, which stores each delivery as one full model in a TEXT column
 * keyed by _id. A row written with an existing _id replaces the old row.
 */
package com.vellaria.transflonowplus.data.provider.db.tables.loads;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.vellaria.transflonowplus.data.provider.db.tables.utils.TransFloTable;

public class FullDeliveryTable extends TransFloTable {

    public interface DeliveriesColumns {
        String DELIVERY_FULL_MODEL = "delivery_full_model";
    }

    public static final String TABLE_NAME = "deliveries";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                + DeliveriesColumns.DELIVERY_FULL_MODEL + " TEXT NOT NULL,"
                + "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT REPLACE)"
        );
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Creates the table only when the target version is 5 or lower, so an upgrade to version
        // 10 leaves it alone here. TransFloDatabase creates the table through onCreate instead.
        if (newVer <= 5) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + DeliveriesColumns.DELIVERY_FULL_MODEL + " TEXT NOT NULL,"
                    + "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT REPLACE)");
        }
    }
}
