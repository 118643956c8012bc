/*
 * Fetches truck stops around a location from the loads API as a raw JSON string, parses it into a
 * list model and returns that model's truck stops. The constructor captures the location, radius
 * and filter, and doWork, run through the Operation base class, passes them unchanged to the
 * request. A response without a truck stop list yields an empty list instead of null.
 */
package com.vellaria.transflonowplus.processor.operations.impl.truckstop;

import android.content.Context;
import android.location.Location;

import com.vellaria.transflonowplus.data.model.loads.TruckstopModel;
import com.vellaria.transflonowplus.data.model.loads.TruckstopsListModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.LoadsApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GetTruckstopsOperation extends Operation<List<TruckstopModel>> {

    private static final String TAG = Log.getNormalizedTag(GetTruckstopsOperation.class);

    private final Location mLocation;
    private final int mRadius;
    private final String mFilter;

    public GetTruckstopsOperation(final Context context, final Location location, final int radius, final String filter) {
        super(context);

        this.mLocation = location;
        this.mRadius = radius;
        this.mFilter = filter;
    }

    @Override
    protected List<TruckstopModel> doWork() throws JustThrowable {
        // Radius and filter are forwarded exactly as given; nothing here checks their range or
        // whether they are null.
        String truckstopsResult = LoadsApi.getTruckstops(mContext, this.mLocation, this.mRadius, this.mFilter);
        Log.d(TAG, "truckstopsResult = " + truckstopsResult);

        JsonHandler<TruckstopsListModel> handler = new JsonHandler<>();
        TruckstopsListModel model = handler.fromJsonString(truckstopsResult, TruckstopsListModel.class);
        List<TruckstopModel> truckStops = model.getTruckStops();
        // An absent list becomes an empty one, so callers can iterate over the result without a
        // null check.
        if (truckStops == null) {
            truckStops = new ArrayList<>();
        }

        return truckStops;
    }

}
