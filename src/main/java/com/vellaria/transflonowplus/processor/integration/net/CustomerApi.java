/*
 * Static entry points that turn a customer integration call into one HTTP request: each builds a
 * CustomerGet or CustomerPost whose path segments are a category constant followed by the given
 * ids, runs it with perform(ctx) and returns the raw response string. POST bodies are the request
 * model serialized by JsonHandler, and failures surface as JustThrowable.
 */
package com.vellaria.transflonowplus.processor.integration.net;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.recipients.CustomerIntegrationModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.integration.model.out.FuelNetworkRequestModel;
import com.vellaria.transflonowplus.processor.integration.model.out.PointsOfInterestRequestModel;
import com.vellaria.transflonowplus.processor.integration.net.methods.CustomerGet;
import com.vellaria.transflonowplus.processor.integration.net.methods.CustomerPost;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.util.Log;

public class CustomerApi {
    private static final String TAG = Log.getNormalizedTag(CustomerApi.class);

    /**
     * Category constants become the first URL path segments under the customer's server URL, each
     * encoded by Uri.Builder.appendPath.
     */
    private static final String CAT_HOS = "hos";

    private static final String CAT_LOADS = "loads";
    private static final String CAT_POI = "poi";

    private static final String CAT_FUEL_NETWORK = "fuelnetwork";

    public static String getHoursOfService(Context ctx, CustomerIntegrationModel customer, String dsNumber, String driverId) throws JustThrowable {
        // There are no query parameters and the path is hos/{driverId}/{dsNumber}, so driverId
        // comes before dsNumber even though the arguments arrive in the opposite order.
        CustomerGet getHOS = new CustomerGet(customer, null, CAT_HOS, driverId, dsNumber);

        return getHOS.perform(ctx);
    }

    public static String postPointOfInterestRequest(Context ctx, CustomerIntegrationModel customer, PointsOfInterestRequestModel request, String dsNumber) throws JustThrowable {
        Log.d(TAG, request.toString());

        JsonHandler<PointsOfInterestRequestModel> jsonHandler = new JsonHandler<>();

        // The path is loads/poi/{dsNumber}, so a server URL ending in /api gives
        // /api/loads/poi/{dsNumber}.
        CustomerPost postPOI = new CustomerPost(customer, jsonHandler.toJsonString(request), CAT_LOADS, CAT_POI, dsNumber);
        return postPOI.perform(ctx);
    }

    public static String postFuelNetworkRequest(Context ctx, CustomerIntegrationModel customer, FuelNetworkRequestModel request, String dsNumber) throws JustThrowable {
        Log.d(TAG, "Method called: postFuelStopRequest");

        JsonHandler<FuelNetworkRequestModel> jsonHandler = new JsonHandler<>();

        CustomerPost postFuelRequest = new CustomerPost(customer, jsonHandler.toJsonString(request), CAT_FUEL_NETWORK, dsNumber);
        return postFuelRequest.perform(ctx);
    }
}
