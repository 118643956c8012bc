/*
 * Fetches the stops used for weather display from the loads API, parses the JSON into a
 * WeatherStopsModel and returns its stop list. The corner helper turns map bounds into a pair of
 * opposite corners, and doWork does not call it.
 */
package com.vellaria.transflonowplus.processor.weather.operations;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.vellaria.transflonowplus.data.model.loads.StopModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.LoadsApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.processor.weather.model.WeatherStopsModel;

import java.util.List;

public class GetStopsForWeatherOperation extends Operation<List<StopModel>> {

    public GetStopsForWeatherOperation(final Context context) {
        super(context);
    }

    @Override
    protected List<StopModel> doWork() throws JustThrowable {
        // The request takes only the context; no location or filter is passed.
        String result = LoadsApi.getStopsForWeather(mContext);

        JsonHandler<WeatherStopsModel> handler = new JsonHandler<>();

        WeatherStopsModel weatherStops = handler.fromJsonString(result, WeatherStopsModel.class);

        // The list is returned as parsed, so it may be null when the response has no stops.
        List<StopModel> stops = weatherStops.getStops();

        return stops;
    }

    /**
     * The first corner takes the south latitude with the east longitude, and the second takes the
     * north latitude with the west longitude. For example, bounds with SW (40, -100) and NE (45,
     * -90) give (40, -90) and (45, -100).
     */
    private Pair<LatLng, LatLng> getCorners(LatLngBounds bounds) {
        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;
        LatLng upperLeft = new LatLng(southwest.latitude, northeast.longitude);
        LatLng bottomRight = new LatLng(northeast.latitude, southwest.longitude);

        return new Pair<>(upperLeft, bottomRight);
    }

}
