/*
 * Replaces the local geofence location table with the server's data for the user's location event
 * ids. With no event ids it just empties the table and reports true without a network call.
 * Otherwise it fetches the events with TransFloApi, parses the JSON into GeofenceLocation objects,
 * clears the table and inserts them. An empty server list leaves the table empty and returns
 * false. Any exception is logged and null is returned.
 */
package com.vellaria.transflonowplus.processor.operations.impl.geofence;

import android.content.Context;
import android.util.Log;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.geofence.GeofenceLocation;
import com.vellaria.transflonowplus.data.model.geofence.GeofenceLocationRequestModel;
import com.vellaria.transflonowplus.data.provider.repository.SqltRepository;
import com.vellaria.transflonowplus.data.provider.repository.geofence.GeofenceLocationSqltRepository;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;

import java.util.Arrays;
import java.util.List;

public class RefreshGeofenceLocationOperation extends Operation<Boolean> {

    private static final String TAG = "RefreshGeofenceLocation";
    private SqltRepository<GeofenceLocation> mGeofenceLocationRepository;


    public RefreshGeofenceLocationOperation(Context context) {
        super(context);
        this.mGeofenceLocationRepository = new GeofenceLocationSqltRepository(context);
    }

    @Override
    public Boolean doWork() throws JustThrowable {
        Log.d(TAG, "doWork: ");
        // Stays null on any exception, so callers see three outcomes: true, false and null.
        Boolean result = null;
        String strJsonResult;

        try {

            GeofenceLocationRequestModel locationRequest = Chest.getUserHelper(mContext).getLocationEventRequestModel();

            // No event ids means no location can apply, so the stored rows are dropped without
            // asking the server.
            if (locationRequest.getEventIds().size() == 0) {
                mGeofenceLocationRepository.remove(null, null);
                result = true;
            } else {
                strJsonResult = TransFloApi.getLocationEvents(mContext, locationRequest);

                JsonHandler<GeofenceLocation[]> jsonMapper = new JsonHandler<>();
                GeofenceLocation[] itemsArray = jsonMapper.fromJsonString(strJsonResult, GeofenceLocation[].class);

                List<GeofenceLocation> itemList = Arrays.asList(itemsArray);
                // Rows are removed only after the fetch and parse succeed, so a network or parse
                // failure keeps the old rows. If insert fails after this line, the table is left
                // empty and null is returned.
                mGeofenceLocationRepository.remove(null, null);

                if (itemList.size() == 0) {
                    result = false;
                } else {
                    mGeofenceLocationRepository.insert(itemList);
                    result = true;
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "doWork: ", ex);
        }
        return result;
    }
}
