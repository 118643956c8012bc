/*
 * Converts Java objects to and from JSON text through one Gson instance that is built when the
 * class loads and shared by every handler, so creating a handler per call costs nothing extra;
 * JSONObject conversions go through a JSON string.
 */
package com.vellaria.transflonowplus.processor.json;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.weather.json.LatLngTypeDeserializer;
import com.vellaria.transflonowplus.util.Log;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandler<T> {
    private static final String TAG = Log.getNormalizedTag(JsonHandler.class);
    private static Gson gsonParser;

    static {
        // IDENTITY keeps Java field names unchanged as JSON keys, and the registered adapter
        // controls how LatLng values are read.
        gsonParser = (new GsonBuilder())
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .registerTypeAdapter(LatLng.class, new LatLngTypeDeserializer())
                .create();
    }

    public JSONObject toJsonObject(T request, Class clazz) throws JustThrowable {
        try {
            // Gson output is parsed again by org.json, and a JSONException comes out as a
            // JustThrowable carrying JSON_PARSING_ERROR.
            return new JSONObject(this.toJsonString(request));
        } catch (JSONException e) {
            throw new JustThrowable(ErrorsFabric.JSON_PARSING_ERROR);
        }
    }

    public String toJsonString(T request) {
        return gsonParser.toJson(request, request.getClass());
    }

    public T fromJsonObject(JSONObject jsonObject, Class<T> clazz) {
        return gsonParser.fromJson(jsonObject.toString(), clazz);
    }

    public T fromJsonString(String jsonString, Class<T> clazz) {
        return gsonParser.fromJson(jsonString, clazz);
    }

    /**
     * Takes a reflective Type so that generic targets such as lists keep their element type.
     */
    public T fromJsonString(String jsonString, Type clazz) {
        return gsonParser.fromJson(jsonString, clazz);
    }
}
