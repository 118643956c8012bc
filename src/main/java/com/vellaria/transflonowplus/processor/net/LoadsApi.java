/*
 * Static wrappers for the load, truck stop and weather stop endpoints. Each method builds a
 * MethodGet or MethodPost from an optional JSON body plus string segments, calls perform(context)
 * and returns the response text, letting JustThrowable propagate on failure. No state is shared
 * between calls, so they can be made in any order.
 */
package com.vellaria.transflonowplus.processor.net;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.loads.LoadSearchRequestModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.methods.MethodGet;
import com.vellaria.transflonowplus.processor.net.methods.MethodPost;
import com.vellaria.transflonowplus.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadsApi {

    private static final String TAG = LogUtils.makeLogTag(LoadsApi.class);

    private static final String SUFX_LOAD_COLLECTION = "loadCollection";
    private static final String SUFX_LOADS = "loads";
    private static final String SUFX_FEATURE = "feature";
    private static final String SUFX_STATIONS = "stations";
    private static final String SUFX_LOAD = "load";
    private static final String SUFX_SEARCH = "search";
    private static final String SUFX_REPORT = "report";
    private static final String SUFX_WEATHER_STOPS = "weather_stops";

    public static String getHomePageCounters(final Context context, final String recipientId) throws JustThrowable {
        Log.d(TAG, "getHomePageCounters");
        // GET requests carry no body, hence null; the segments here are report, loads and the
        // recipient id.
        MethodGet connector = new MethodGet(null, SUFX_REPORT, SUFX_LOADS, recipientId);
        return connector.perform(context);
    }

    public static String getDeliveryByRecipient(final Context context, final String recipientId) throws JustThrowable {
        MethodGet connector = new MethodGet(null, SUFX_LOAD_COLLECTION, recipientId);
        return connector.perform(context);
    }

    public static String getDeliveryById(final Context context, final long loadId) throws JustThrowable {
        // The numeric id is sent as text, so 42 becomes the segment "42".
        MethodGet connector = new MethodGet(null, SUFX_LOADS, String.valueOf(loadId));
        return connector.perform(context);
    }

    public static String getTruckstops(final Context context, Location loc, int count, String requird) throws JustThrowable {
        // The body holds only the coordinates, as in {"lat":40.7,"lng":-74.0}. A JSONException
        // from put, which org.json throws for non-finite numbers such as NaN, becomes a
        // JustThrowable with the localized cannot-create-request message.
        final JSONObject obj = new JSONObject();
        try {
            obj.put("lat", loc.getLatitude());
            obj.put("lng", loc.getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JustThrowable(context.getString(R.string.error_cannot_create_request));
        }
        // Count travels as a segment, not in the body, and requird follows the feature segment as
        // given.
        MethodPost connector = new MethodPost(obj.toString(), SUFX_STATIONS, String.valueOf(count), SUFX_FEATURE, requird);
        return connector.perform(context);
    }

    public static String getStopsForWeather(final Context context) throws JustThrowable {
        MethodGet connector = new MethodGet(null, SUFX_WEATHER_STOPS);
        return connector.perform(context);
    }

    public static String searchForLoad(final Context context, final LoadSearchRequestModel requestModel) throws JustThrowable {
        JsonHandler<LoadSearchRequestModel> jsonHandler = new JsonHandler<>();
        // The model is serialized with the shared Gson rules, so its Java field names become the
        // JSON keys.
        String param = jsonHandler.toJsonString(requestModel);
        MethodPost connector = new MethodPost(param, SUFX_LOAD, SUFX_SEARCH);
        return connector.perform(context);
    }
}
