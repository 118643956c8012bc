/*
 * Reads every stored breadcrumb row from the content provider, sorted by timestamp, and maps each
 * one to a BreadcrumbModel with coordinates and a formatted upload time. As an Operation, it runs
 * the query when subscribed. A query failure yields null rather than an error, and an empty table
 * yields an empty list. mLastItemTimestamp ends up holding the timestamp of the last row mapped.
 */
package com.vellaria.transflonowplus.processor.operations.impl.breadcrumb;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vellaria.transflonowplus.data.model.breadcrumb.BreadcrumbModel;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GetBreadcrumbOperation extends Operation<List<BreadcrumbModel>> {

    private final static String TAG = Log.getNormalizedTag(GetBreadcrumbOperation.class);
    private final Uri uri = TransFloContract.Breadcrumb.CONTENT_URI;

    private ContentResolver mContentResolver;
    /**
     * Overwritten for each row, so it is meaningful only after doWork has run.
     */
    public long mLastItemTimestamp;


    public GetBreadcrumbOperation(final Context context) {
        super(context);

        mContentResolver = mContext.getContentResolver();
    }

    @Override
    public List<BreadcrumbModel> doWork() throws JustThrowable {
        Log.d(TAG, "getBreadcrumbData() called");
        List<BreadcrumbModel> res = null;
        Cursor c = null;
        // One Calendar is reused for every row to format its date.
        Calendar cal;

        try {
            cal = Calendar.getInstance();
            res = new ArrayList<>();

            // get all data.
            c = mContentResolver.query(uri, TransFloContract.Breadcrumb.PROJECTION_ALL, null, null, "timestamp");

            // moveToFirst returns false on an empty cursor, so the loop is skipped and the empty
            // list is returned.
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    res.add(createBreadcrumbFromCursor(c, cal));

                    c.moveToNext();
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "getBreadcrumbData: " + ex.getMessage());
            // Callers must handle both null (on a failure) and an empty list (no rows).
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return res;
    }

    private BreadcrumbModel createBreadcrumbFromCursor (final Cursor cursor, final Calendar calendar) {
        BreadcrumbModel model = new BreadcrumbModel();
        // Columns are read by position: 3 and 4 for latitude and longitude, and 1 for the
        // timestamp in milliseconds. These depend on the column order of PROJECTION_ALL.
        model.setLatitude(cursor.getDouble(3));
        model.setLongitude(cursor.getDouble(4));

        // If reading or formatting the timestamp fails, the model is still returned with
        // coordinates only, and mLastItemTimestamp keeps the previous row's value.
        try {
            // get date.
            calendar.setTimeInMillis(cursor.getLong(1));
            model.setTimeStamp(DateFormatter.formatUploadDate(calendar.getTime()));

            // keep update last item timestamp.
            mLastItemTimestamp = cursor.getLong(1);
        } catch (Exception ex) {
            Log.w(TAG, "createBreadcrumbFromCursor: " + ex.getMessage());
        }

        return model;
    }

}
