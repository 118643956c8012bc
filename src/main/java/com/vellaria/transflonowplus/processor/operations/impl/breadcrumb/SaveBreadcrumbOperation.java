/*
 * Stores one location as a new breadcrumb row, marked unsent and stamped with the current device
 * time. On subscription, LocationUtils checks the location and the row is inserted through the
 * content resolver. An invalid location emits false without writing, and a completed insert emits
 * true. Any throwable is wrapped into JustThrowable so that it reaches onError.
 */
package com.vellaria.transflonowplus.processor.operations.impl.breadcrumb;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.LocationUtils;
import com.vellaria.transflonowplus.util.Log;

import java.util.Date;

public class SaveBreadcrumbOperation extends Operation<Boolean> {

    private final static String TAG = Log.getNormalizedTag(SaveBreadcrumbOperation.class);

    private final Uri uri = TransFloContract.Breadcrumb.CONTENT_URI;

    private Location mLocation;

    /**
     * Default Operation Constructor
     *
     * @param context Context
     * @param location Location to save
     */
    public SaveBreadcrumbOperation(Context context, Location location) {
        super(context);

        mLocation = location;
    }

    @Override
    public Boolean doWork() throws JustThrowable {
        try {
            // build entry, null if the location is invalid
            ContentValues cv = buildBreadcrumbEntry(mLocation);

            // An invalid location is reported as false through onNext, not as an error, and
            // nothing is written.
            if (cv == null) {
                return false;
            }

            // insert data into the DB
            mContext.getContentResolver().insert(uri, cv);

            // Logged only after the insert call returns, so a failing insert skips this line.
            Log.d(TAG, String.format("Saved Breadcrumb Entry:{%s / %s}", mLocation.getLatitude(), mLocation.getLongitude()));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new JustThrowable(throwable.getMessage());
        }

        return true;
    }

    private ContentValues buildBreadcrumbEntry(Location location) {
        if (!LocationUtils.isLocationValid(location)) {
            return null;
        }

        ContentValues cv = new ContentValues();
        cv.put("latitude", location.getLatitude());
        cv.put("longitude", location.getLongitude());
        // sent = 0 marks the row for the next upload. The timestamp is the save time, not the fix
        // time carried by the Location.
        cv.put("sent", 0);
        cv.put("timestamp", new Date().getTime());

        return cv;
    }
}
