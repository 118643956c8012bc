/*
 * Posts one load's points-of-interest request through CustomerApi and parses the returned text
 * into a JSONObject. The call and the parse both run under a lock shared by all instances.
 */
package com.vellaria.transflonowplus.processor.integration.operations;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.recipients.CustomerIntegrationModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.integration.model.out.PointsOfInterestRequestModel;
import com.vellaria.transflonowplus.processor.integration.net.CustomerApi;
import com.vellaria.transflonowplus.util.Log;

import org.json.JSONObject;

/**
 * Posts the points of interest request for one load and returns the GeoJSON response.
 */
public class GetPOIOperation extends CustomerOperation<JSONObject> {
    private static final String TAG = Log.getNormalizedTag(GetPOIOperation.class);

    /**
     * Static, so every GetPOIOperation in the process queues on it and only one points-of-interest
     * request is in flight at a time.
     */
    private static final Object lock = new Object();

    private final PointsOfInterestRequestModel request;

    public GetPOIOperation(Context context, String recipientId, CustomerIntegrationModel customerIntegrationModel, PointsOfInterestRequestModel request) {
        super(context, customerIntegrationModel, recipientId);

        this.request = request;
    }

    @Override
    public JSONObject doWork() throws JustThrowable {
        synchronized (lock) {
            String result = CustomerApi.postPointOfInterestRequest(mContext, customerIntegrationModel, request, recipientId);
            // Stays null when parsing fails, so a bad body reaches callers as a null result rather
            // than an exception.
            JSONObject payload = null;

            // Catching Throwable logs and swallows any failure while parsing the response text,
            // not only JSONException.
            try {
                payload = new JSONObject(result);
            } catch (Throwable t) {
                Log.e(TAG, t);
            }

            return payload;
        }
    }
}
