/*
 * Stores GeofenceLocation objects in the geofence_location table through the helper from
 * Database.getDatabase. Single inserts and updates write the seven non-id columns from
 * getContentValues, while the list insert reuses one compiled statement inside a transaction.
 * Reads set the table name, and for counts and collections the projection, on the caller's
 * QueryUtils before querying. bindElementFromCursor maps rows by position in FULL_PROJECTION
 * order.
 */
package com.vellaria.transflonowplus.data.provider.repository.geofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.util.Log;

import com.vellaria.transflonowplus.data.model.geofence.GeofenceLocation;
import com.vellaria.transflonowplus.data.provider.db.Database;
import com.vellaria.transflonowplus.data.provider.repository.SqltRepository;
import com.vellaria.transflonowplus.util.QueryUtils;

import java.util.List;
import java.util.Locale;

public class GeofenceLocationSqltRepository implements SqltRepository<GeofenceLocation>
{
    private static final String TAG = "GFSqliteRepository";

    private SQLiteOpenHelper mDatabaseHelper;

    /**
     * The order here fixes the positions bindElementFromCursor reads, 0 for _id through 7 for
     * intersection, and its length of 8 is the column count that method requires.
     */
    private String[] FULL_PROJECTION = new String[]{
            "_id",
            "name",
            "event_id",
            "lat",
            "lon",
            "rad",
            "address",
            "intersection"
    };

    public GeofenceLocationSqltRepository(Context context)
    {
        mDatabaseHelper = Database.getDatabase(context);
    }

    @Override
    public long insert(GeofenceLocation element)
    {
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
        ContentValues cv = getContentValues(element);
        
        // A row that clashes with a unique constraint replaces the stored row instead of failing;
        // the call returns the new row id, or -1 on error.
        long result = database.insertWithOnConflict(
                "geofence_location",
                null,
                cv,
                SQLiteDatabase.CONFLICT_REPLACE
        );
        
        return result;
    }

    @Override
    public void insert(List<GeofenceLocation> elements)
    {
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
        String insertSql = buildInsertSql();

        // All rows commit together. If a bind or execute throws, the exception is only logged,
        // setTransactionSuccessful is skipped, and endTransaction rolls back every row inserted in
        // this call, with nothing reported to the caller.
        database.beginTransaction();

        // Compiled once and reused for every element, with clearBindings resetting the parameters
        // between rows.
        SQLiteStatement statement = database.compileStatement(insertSql);
        
        try
        {
            for (int i = 0; i < elements.size(); i++)
            {
                // Bind positions 1 to 7 must follow the column order in buildInsertSql. A null
                // name, address or intersection is stored as NULL.
                DatabaseUtils.bindObjectToProgram(statement, 1, elements.get(i).getName());
                statement.bindLong(2, elements.get(i).getEventId());
                statement.bindDouble(3, elements.get(i).getLatitude());
                statement.bindDouble(4, elements.get(i).getLongitude());
                statement.bindDouble(5, elements.get(i).getRadius());
                DatabaseUtils.bindObjectToProgram(statement, 6, elements.get(i).getAddress());
                DatabaseUtils.bindObjectToProgram(statement, 7, elements.get(i).getIntersection());
                statement.execute();
                statement.clearBindings();
            }

            database.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "insertLocations: ", ex);
        }

        // Both calls follow the catch, so the statement is closed and the transaction ended
        // whether the loop finished or an Exception was logged.
        statement.close();
        database.endTransaction();
    }

    @Override
    public int getCount(@NonNull QueryUtils queryUtils)
    {
        int count = 0;

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        queryUtils.setTableName("geofence_location");
        // This overwrites the projection on the caller's QueryUtils. Passing the same object to
        // getElement afterwards keeps this one-column projection, which bindElementFromCursor
        // rejects, so getElement returns null.
        queryUtils.setTableProjection(new String[]{"COUNT(*)"});
        Cursor cursor = queryUtils.query(db);

        if (cursor.moveToFirst())
        {
            count = cursor.getInt(0);
        }

        cursor.close();

        return count;
    }

    @Override
    public Cursor getCollection(@NonNull QueryUtils queryUtils)
    {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        queryUtils.setTableName("geofence_location");
        queryUtils.setTableProjection(FULL_PROJECTION);
        // The cursor is returned open, and the caller must close it.
        return queryUtils.query(db);
    }

    @Override
    public GeofenceLocation getElement(@NonNull QueryUtils queryUtils)
    {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        queryUtils.setTableName("geofence_location");
        // Only the first matching row is read, and the projection is left as the caller set it, so
        // it must give the eight columns in FULL_PROJECTION order.
        queryUtils.setLimit(1);
        Cursor values = queryUtils.query(db);

        GeofenceLocation result = null;

        try
        {
            // With no matching row, result stays null; a binding failure is logged as a warning
            // and also returns null.
            if (values.moveToFirst())
            {
                result = bindElementFromCursor(values);
            }
        }
        catch (Exception ex)
        {
            Log.w(TAG, "getElement: ", ex);
        }

        values.close();

        return result;
    }

    @Override
    public void remove(String whereClause, String[] whereArgs)
    {
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
        
        // A null whereClause deletes every row in the table; whereArgs fill the ? placeholders in
        // order.
        database.delete(
                "geofence_location",
                whereClause,
                whereArgs
        );
    }

    @Override
    public int update(String selection, String[] args, GeofenceLocation value)
    {
        SQLiteDatabase databaseHelper = mDatabaseHelper.getWritableDatabase();
        ContentValues values = getContentValues(value);
        // Every column from getContentValues is written, so a null name, address or intersection
        // clears the stored value; returns the number of rows changed, 0 when none match.
        return databaseHelper.update(
                "geofence_location",
                values,
                selection,
                args
        );
    }

    @Override
    public GeofenceLocation bindElementFromCursor(@NonNull Cursor values) throws Exception
    {
        // Checked first so that a cursor from a narrower projection, such as COUNT(*), fails at
        // once.
        if (values.getColumnCount() != FULL_PROJECTION.length)
        {
            throw new Exception("Binding only available with full table projection");
        }

        try
        {
            GeofenceLocation location = new GeofenceLocation();
            location.setId(values.getInt(0));
            location.setName(values.getString(1));
            location.setEventId(values.getInt(2));
            location.setLatitude(values.getDouble(3));
            location.setLongitude(values.getDouble(4));
            location.setRadius(values.getInt(5));
            location.setAddress(values.getString(6));
            location.setIntersection(values.getString(7));

            return location;
        }
        catch (Exception ex)
        {
            // A failed column read gets the same message as a wrong column count.
            throw new Exception("Binding only available with full table projection");
        }
    }

    private String buildInsertSql()
    {
        // Yields INSERT INTO geofence_location (name, event_id, lat, lon, rad, address,
        // intersection) VALUES (?, ?, ?, ?, ?, ?, ?); %1s is a string of minimum width 1, so the
        // table name passes unchanged.
        return String.format(Locale.getDefault(),
                "INSERT INTO %1s (%2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s) VALUES (?, ?, ?, ?, ?, ?, ?)",
                "geofence_location",
                "name",
                "event_id",
                "lat",
                "lon",
                "rad",
                "address",
                "intersection"
        );
    }

    @NonNull
    private ContentValues getContentValues(GeofenceLocation value) {
        // _id is left out, so insert and update never write the element's id to the row.
        ContentValues values = new ContentValues();
        values.put("name", value.getName());
        values.put("event_id", value.getEventId());
        values.put("lat", value.getLatitude());
        values.put("lon", value.getLongitude());
        values.put("rad", value.getRadius());
        values.put("address", value.getAddress());
        values.put("intersection", value.getIntersection());
        return values;
    }
}
