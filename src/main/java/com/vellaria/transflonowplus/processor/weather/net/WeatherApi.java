/*
 * Static helpers that build the query parameters for each weather request and run them through a
 * WeatherGet against the endpoint URI the caller supplies. Each method returns the raw response
 * body. When the endpoint URI is null, a method returns null without making any request, so
 * callers must handle a null result.
 */
package com.vellaria.transflonowplus.processor.weather.net;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.weather.net.methods.WeatherGet;

import java.util.HashMap;

public class WeatherApi {

    public static String getWeatherForZone(final Context context, final Uri weatherUri, final double world_x1, final double world_y1, final double world_x2, final double world_y2, final int zoom) throws JustThrowable {
        if (weatherUri == null) {
            return null;
        }

        // The bounding box joins four coordinates and the zoom level with commas, in the order the
        // arguments arrive. For example, the values -100.0, 40.0, -90.0, 45.0 and zoom 7 give
        // "-100.0,40.0,-90.0,45.0,7".
        String param = world_x1 + "," + world_y1 + "," + world_x2 + "," + world_y2 + "," + zoom;

        HashMap<String, String> params = new HashMap<>();
        params.put("bbox", param);

        WeatherGet method = new WeatherGet(weatherUri, params);
        return method.perform(context);
    }

    /**
     * Gets weather data for a specific location's forecast.
     */
    public static String getForecast(final Context context, final Uri forecastUri, final LatLng coords) throws JustThrowable {
        if (forecastUri == null) {
            return null;
        }

        HashMap<String, String> params = new HashMap<>();
        // coords must not be null, because its fields are read directly.
        params.put("lat", Double.toString(coords.latitude));
        params.put("lon", Double.toString(coords.longitude));

        WeatherGet method = new WeatherGet(forecastUri, params);
        return method.perform(context);
    }

    /**
     * Sends the same lat/lon query as getForecast, but to the nearest-city endpoint.
     */
    public static String getNearestCity(final Context context, final Uri findCityUri, final LatLng coords) throws JustThrowable {
        if (findCityUri == null) {
            return null;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("lat", Double.toString(coords.latitude));
        params.put("lon", Double.toString(coords.longitude));

        WeatherGet method = new WeatherGet(findCityUri, params);
        return method.perform(context);
    }
    
}
