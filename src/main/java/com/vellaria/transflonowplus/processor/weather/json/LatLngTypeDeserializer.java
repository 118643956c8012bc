/*
 * Gson deserializer that reads a JSON object with numeric "lat" and "lon" members into a maps
 * LatLng. For example, {"lat":10.5,"lon":-3} becomes LatLng(10.5, -3.0).
 */
package com.vellaria.transflonowplus.processor.weather.json;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LatLngTypeDeserializer implements JsonDeserializer<LatLng> {

    @Override
    public LatLng deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // The element must be a JSON object; any other kind makes getAsJsonObject throw.
        JsonObject coords = json.getAsJsonObject();

        double latitude = coords.get("lat").getAsDouble();
        double longitude = coords.get("lon").getAsDouble();

        // LatLng clamps latitude to the range -90 to 90 and wraps longitude into the range -180 to
        // 180.
        return new LatLng(latitude, longitude);
    }
}
