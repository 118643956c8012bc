/*
 * Looks up one stored geofence location by its row id. The lookup runs only when Chest's last
 * known location passes LocationUtils validation; that location gates the query but is not part of
 * it. In every other case the operation returns null.
 */
package com.vellaria.transflonowplus.processor.operations.impl.geofence;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.geofence.GeofenceLocation;
import com.vellaria.transflonowplus.data.provider.repository.SqltRepository;
import com.vellaria.transflonowplus.data.provider.repository.geofence.GeofenceLocationSqltRepository;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.LocationUtils;
import com.vellaria.transflonowplus.util.QueryUtils;

public class GetGeofenceLocationByIdOperation extends Operation<GeofenceLocation> {

    private static final String TAG = "GetNearByLocationsOpera";
    private final SqltRepository<GeofenceLocation> mGeofenceLocationRepository;
    final private int mLocationId;

    public GetGeofenceLocationByIdOperation(Context context, int locationId) {
        super(context);
        this.mLocationId = locationId;
        // Each operation builds its own repository over the geofence location table.
        this.mGeofenceLocationRepository = new GeofenceLocationSqltRepository(context);
    }


    @Override
    public GeofenceLocation doWork() throws JustThrowable {
        Log.d(TAG, "doWork: ");
        GeofenceLocation resultModel = null;


        Location lastKnowLocation = Chest.getLastKnowLocation();


        // An invalid or missing last location skips the query, leaving resultModel null.
        if (LocationUtils.validateLocation(lastKnowLocation)) {

            QueryUtils queryUtils = new QueryUtils();
            // The id is bound as a parameter rather than concatenated; for example, 42 becomes the
            // argument "42" for "_id =? ".
            queryUtils.setSelection("_id =? ");
            queryUtils.setSelectionArgs(new String[]{String.valueOf(this.mLocationId)});

            resultModel = mGeofenceLocationRepository.getElement(queryUtils);
        }


        return resultModel;
    }
}
