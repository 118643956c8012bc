/*
 * Defines the geofence_location table and an index on latitude and longitude. Each row holds a
 * named place with coordinates, a radius, an event id and optional address and intersection text.
 * TransFloDatabase creates the table through onCreate, both on fresh installs and in the 9 to 10
 * upgrade step.
 */
package com.vellaria.transflonowplus.data.provider.db.tables.geofence;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.vellaria.transflonowplus.data.provider.db.tables.utils.TransFloTable;

/**
 * The UNIQUE clause on _id with ON CONFLICT REPLACE means an insert that reuses an existing _id
 * replaces that row instead of failing.
 */
public class GeofenceLocationTable extends TransFloTable {
    /* Constants */
    public static final String TABLE_NAME = "geofence_location";
    public static final String COLUMN_LOCATION_NAME = "name";
    public static final String COLUMN_EVENT = "event_id";       // Integer
    public static final String COLUMN_LAT = "lat";              // Double
    public static final String COLUMN_LON = "lon";              // Double
    public static final String COLUMN_RADIUS = "rad";           // Integer
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_INTERSECTION = "intersection";

    /* Script */
    private static final String SCRIPT_CREATE_TABLE_V1 = "CREATE TABLE "
            + TABLE_NAME + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + COLUMN_LOCATION_NAME + " TEXT, "
            + COLUMN_EVENT + " INTEGER NOT NULL, "
            + COLUMN_LAT + " REAL NOT NULL, "
            + COLUMN_LON + " REAL NOT NULL, "
            + COLUMN_RADIUS + " INTEGER NOT NULL, "
            + COLUMN_ADDRESS + " TEXT, "
            + COLUMN_INTERSECTION + " TEXT, "
            + "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT REPLACE"
            + ")";

    /**
     * This composite index puts lat first, so it serves lookups that filter on latitude alone or
     * on both coordinates.
     */
    private static final String SCRIPT_CREATE_INDEX_1 = "CREATE INDEX GEOFENCE_LOC_INDX_LAT_LON on "
            + TABLE_NAME + " (" + COLUMN_LAT + ", " + COLUMN_LON + ")";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(SCRIPT_CREATE_TABLE_V1);
        db.execSQL(SCRIPT_CREATE_INDEX_1);
    }

    /**
     * Empty, so the table keeps the layout from SCRIPT_CREATE_TABLE_V1 through every upgrade.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

    }
}
