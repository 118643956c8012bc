/*
 * Defines the breadcrumb table of timestamped latitude and longitude points, each with a sent
 * flag, and a composite index over timestamp and sent. onCreate builds both for a fresh database.
 * onUpgrade builds the same pair for databases coming from version 8 or lower, which matches the
 * guard TransFloDatabase puts around its call.
 */
package com.vellaria.transflonowplus.data.provider.db.tables.breadcrumb;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.vellaria.transflonowplus.data.provider.db.tables.utils.TransFloTable;

public class BreadcrumbTable extends TransFloTable {
    public static final String TABLE_NAME = "breadcrumb";

    private static final String SCRIPT_CREATE_TABLE_V1 =
            "CREATE TABLE breadcrumb (" + BaseColumns._ID + " INTEGER PRIMARY KEY," +
                    BreadcrumbTableColumns.TIMESTAMP + " INTEGER NOT NULL, " +
                    BreadcrumbTableColumns.SENT + " INTEGER NOT NULL, " +
                    BreadcrumbTableColumns.LATITUDE + " REAL NOT NULL," +
                    BreadcrumbTableColumns.LONGITUDE + " REAL NOT NULL " +
                    ")";
    /**
     * The index columns run timestamp first, so it serves queries that filter on timestamp alone
     * or on timestamp and sent together.
     */
    private static final String SCRIPT_CREATE_INDEX_1_TABLE_V9 =
            "CREATE INDEX BREADCRUMB_INDX on " + TABLE_NAME + " (" + BreadcrumbTableColumns.TIMESTAMP + ", " + BreadcrumbTableColumns.SENT + ")";

    public interface BreadcrumbTableColumns {
        String TIMESTAMP = "timestamp";
        String SENT = "sent";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
    }

    public static void onCreate(SQLiteDatabase db) {
        // The index is created after the table because it refers to that table by name.
        db.execSQL(SCRIPT_CREATE_TABLE_V1);
        db.execSQL(SCRIPT_CREATE_INDEX_1_TABLE_V9);
    }

    /**
     * This creates the table and index only when upgrading from version 8 or lower. For any
     * later starting version it does nothing.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        if (oldVer <= 8) {
            db.execSQL(SCRIPT_CREATE_TABLE_V1);
            db.execSQL(SCRIPT_CREATE_INDEX_1_TABLE_V9);
        }
    }
}
