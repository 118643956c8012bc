/*
 * Posts a FuelNetworkRequestModel for one recipient to the customer integration server and returns
 * the reply parsed as a JSON object. doWork holds a class-wide lock around both the network call
 * and the parse, so requests from all instances of this class run one at a time. Errors from the
 * request propagate as JustThrowable. A reply that isn't a JSON object is logged and becomes a
 * null result. The class also holds a GeoJSON feature collection as a string constant.
 */
package com.vellaria.transflonowplus.processor.integration.operations;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.recipients.CustomerIntegrationModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.integration.model.out.FuelNetworkRequestModel;
import com.vellaria.transflonowplus.processor.integration.net.CustomerApi;
import com.vellaria.transflonowplus.util.Log;

import org.json.JSONObject;

public class GetFuelNetworkOperation extends CustomerOperation<JSONObject> {
    private static final String TAG = Log.getNormalizedTag(GetFuelNetworkOperation.class);

    /**
     * Static, so it serializes doWork across every instance of this class in the process; other
     * operation classes hold their own locks and are not blocked by it.
     */
    private static final Object lock = new Object();
    /**
     * GeoJSON FeatureCollection text. Each feature has type Feature, id FuelStop, a Point geometry
     * whose coordinates are longitude then latitude, and properties with companyId, address,
     * customNotes and a string key counting up from "0". Some features add primary or secondary
     * plus fuelPrice, and others carry none of these, so code reading the properties must allow
     * them to be missing. These values are JSON strings such as "true" and "3.08", not booleans or
     * numbers. Member order differs between features, which a JSON parser ignores.
     */
    private static final String poi = "{" +
            "    \"type\": \"FeatureCollection\"," +
            "    \"features\": [" +
            "        {" +
            "            \"type\": \"Feature\"," +
            "            \"id\": \"FuelStop\"," +
            "            \"properties\": {" +
            "                \"companyId\": \"COMANYID-COMPANY_NAME\"," +
            "                \"address\": \"ADDRESS\"," +
            "                \"customNotes\": \"CITY, STATE, ZIPCODE\"," +
            "                \"secondary\": \"true\"," +
            "                \"fuelPrice\": \"2.89\"," +
            "                \"key\": \"0\"" +
            "            }," +
            "            \"geometry\": {" +
            "                \"type\": \"Point\"," +
            "                \"coordinates\": [" +
            "                    -100.889576," +
            "                    46.42666" +
            "                ]" +
            "            }" +
            "        }," +
            "        {" +
            "            \"type\": \"Feature\"," +
            "            \"id\": \"FuelStop\"," +
            "            \"properties\": {" +
            "                \"companyId\": \"FJ-Flying J\"," +
            "                \"address\": \"3825 Business Loop I 94\"," +
            "                \"customNotes\": \"Mandan, ND, 58554\"," +
            "                \"secondary\": \"true\"," +
            "                \"fuelPrice\": \"3.08\"," +
            "                \"key\": \"1\"" +
            "            }," +
            "            \"geometry\": {" +
            "                \"type\": \"Point\"," +
            "                \"coordinates\": [" +
            "                    -100.889576," +
            "                    46.82666" +
            "                ]" +
            "            }" +
            "        }," +
            "        {" +
            "            \"geometry\": {" +
            "                \"coordinates\": [" +
            "                    -83.47355," +
            "                    33.55217" +
            "                ]," +
            "                \"type\": \"Point\"" +
            "            }," +
            "            \"id\": \"FuelStop\"," +
            "            \"properties\": {" +
            "                \"companyId\": \"FuelStop 044\"," +
            "                \"customNotes\": \"Fill Tanks - Tractor Fuel, Reefer Fuel and DEF Available\"," +
            "                \"address\": \"2021 EATONTON ROAD\"," +
            "                \"primary\": \"true\"," +
            "                \"fuelPrice\": \"3.65\"," +
            "                \"key\": \"2\"" +
            "            }," +
            "            \"type\": \"Feature\"" +
            "        }," +
            "        {" +
            "            \"geometry\": {" +
            "                \"coordinates\": [" +
            "                    -83.18706," +
            "                    30.6453" +
            "                ]," +
            "                \"type\": \"Point\"" +
            "            }," +
            "            \"id\": \"FuelStop\"," +
            "            \"properties\": {" +
            "                \"companyId\": \"FuelStop 249\"," +
            "                \"customNotes\": \"Fill Tanks - Tractor Fuel, Reefer Fuel and DEF Available\"," +
            "                \"address\": \"6901 BELLVILLE ROAD\"," +
            "                \"primary\": \"true\"," +
            "                \"fuelPrice\": \"3.08\"," +
            "                \"key\": \"3\"" +
            "            }," +
            "            \"type\": \"Feature\"" +
            "        }," +
            "        {" +
            "            \"geometry\": {" +
            "                \"coordinates\": [" +
            "                    -81.98301," +
            "                    30.28485" +
            "                ]," +
            "                \"type\": \"Point\"" +
            "            }," +
            "            \"id\": \"FuelStop\"," +
            "            \"properties\": {" +
            "                \"companyId\": \"FuelStop 246\"," +
            "                \"customNotes\": \"Fill Tanks - Tractor Fuel, Reefer Fuel and DEF Available\"," +
            "                \"address\": \"1024 U.S. 301\"," +
            "                \"key\": \"4\"" +
            "            }," +
            "            \"type\": \"Feature\"" +
            "        }," +
            "        {" +
            "            \"geometry\": {" +
            "                \"coordinates\": [" +
            "                    -82.2442," +
            "                    29.40959" +
            "                ]," +
            "                \"type\": \"Point\"" +
            "            }," +
            "            \"id\": \"FuelStop\"," +
            "            \"properties\": {" +
            "                \"companyId\": \"FuelStop 323\"," +
            "                \"customNotes\": \"Fill Tanks - Tractor Fuel, Reefer Fuel and DEF Available\"," +
            "                \"address\": \"7401 WEST HIGHWAY 318\"," +
            "                \"primary\": \"true\"," +
            "                \"fuelPrice\": \"3.08\"," +
            "                \"key\": \"5\"" +
            "            }," +
            "            \"type\": \"Feature\"" +
            "        }," +
            "        {" +
            "            \"geometry\": {" +
            "                \"coordinates\": [" +
            "                    -82.09483," +
            "                    28.87436" +
            "                ]," +
            "                \"type\": \"Point\"" +
            "            }," +
            "            \"id\": \"FuelStop\"," +
            "            \"properties\": {" +
            "                \"companyId\": \"FuelStop 052\"," +
            "                \"customNotes\": \"Fill Tanks - Tractor Fuel, Reefer Fuel and DEF Available\"," +
            "                \"address\": \"556 FLORIDA 44\"," +
            "                \"key\": \"6\"" +
            "            }," +
            "            \"type\": \"Feature\"" +
            "        }," +
            "        {" +
            "            \"geometry\": {" +
            "                \"coordinates\": [" +
            "                    -82.30187," +
            "                    28.01043" +
            "                ]," +
            "                \"type\": \"Point\"" +
            "            }," +
            "            \"id\": \"FuelStop\"," +
            "            \"properties\": {" +
            "                \"companyId\": \"FuelStop 159\"," +
            "                \"customNotes\": \"Fill Tanks - Tractor Fuel, Reefer Fuel and DEF Available\"," +
            "                \"address\": \"11706 TAMPA GATEWAY BLVD\"," +
            "                \"key\": \"7\"" +
            "            }," +
            "            \"type\": \"Feature\"" +
            "        }" +
            "    ]" +
            "}";

    /**
     * Serialized by JsonHandler into the POST body each time doWork runs; the reference is fixed
     * at construction.
     */
    private final FuelNetworkRequestModel request;

    /**
     * recipientId goes to CustomerOperation and later fills the dsNumber path segment, giving
     * fuelnetwork/{recipientId}.
     */
    public GetFuelNetworkOperation(Context context, String recipientId, CustomerIntegrationModel customerIntegrationModel, FuelNetworkRequestModel request) {
        super(context, customerIntegrationModel, recipientId);

        this.request = request;
    }

    @Override
    public JSONObject doWork() throws JustThrowable {
        // The lock covers the network round trip and the parse, so a second caller waits until the
        // first reply has been fully handled before its own request goes out.
        synchronized (lock) {
            // A JustThrowable from building the URL or performing the request leaves doWork here,
            // outside the try below, so callers get the exception rather than null.
            String result = CustomerApi.postFuelNetworkRequest(mContext, customerIntegrationModel, request, recipientId);
            // Stays null unless parsing succeeds, and that null is what the caller receives for an
            // unparsable reply.
            JSONObject payload = null;

            try {
                // Only a top-level JSON object is accepted; a reply such as [] or an empty string
                // throws here and is logged instead.
                payload = new JSONObject(result);
            } catch (Throwable t) {
                // Catching Throwable means any parse failure, not only JSONException, is logged
                // and swallowed.
                Log.e(TAG, t);
            }

            // Null here means a reply came back but was not a JSON object, so callers must check
            // for it before reading fields.
            return payload;
        }
    }
}
