/*
 * Fetches a forecast for a coordinate and parses it into a ForecastModel. When the result is null
 * or has an empty list, it looks up the nearest city, moves mCoords to that city's coordinate and
 * runs doWork again. Both mCoords and mAttempts change during a run and keep their values on the
 * instance afterwards. The return value may still be null or empty if no fallback helps.
 */
package com.vellaria.transflonowplus.processor.weather.operations;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.processor.weather.model.CitiesModel;
import com.vellaria.transflonowplus.processor.weather.model.CityModel;
import com.vellaria.transflonowplus.processor.weather.model.ForecastModel;
import com.vellaria.transflonowplus.processor.weather.net.WeatherApi;
import com.vellaria.transflonowplus.util.Log;

public class GetForecastOperation extends Operation<ForecastModel> {

    private static final String TAG = Log.getNormalizedTag(GetForecastOperation.class);

    private final Uri mForecastUri;
    private final Uri mFindCityUri;
    /**
     * This field is not final because the fallback replaces it with the nearest city's coordinate.
     */
    private LatLng mCoords;
    /**
     * Counts the fallback retries. It is never reset, so the limit applies over the whole life of
     * the instance.
     */
    private int mAttempts = 0;

    public GetForecastOperation(final Context context, final Uri forecastUri, final Uri findCityUri, final LatLng coords) {
        super(context);

        this.mForecastUri = forecastUri;
        this.mFindCityUri = findCityUri;
        this.mCoords = coords;
    }

    @Override
    protected ForecastModel doWork() throws JustThrowable {
        String result = WeatherApi.getForecast(mContext, mForecastUri, mCoords);

        // The log line runs after the request, so it shows the coordinate that was actually
        // queried.
        Log.i(TAG, "{doWork}: " + mCoords);
        Log.i(TAG, "{doWork}: " + result);

        JsonHandler<ForecastModel> handler = new JsonHandler<>();
        ForecastModel forecasts = handler.fromJsonString(result, ForecastModel.class);
        // Any of a null parse, a missing list or an empty list triggers the nearest-city fallback.
        if (forecasts == null || forecasts.getList() == null || forecasts.getList().isEmpty()) {
            forecasts = findNearestCityAndFetchForecastsFor(forecasts);
        }

        return forecasts;
    }

    /**
     * Once no data is found for specific coords, find the nearest city and fetch data for it.
     */
    private ForecastModel findNearestCityAndFetchForecastsFor(ForecastModel forecasts) throws JustThrowable {
        // With no find-city URI, the forecast passed in is returned unchanged, even if it is null.
        if (mFindCityUri != null) {
            String cityResult = WeatherApi.getNearestCity(mContext, mFindCityUri, mCoords);
            Log.i(TAG, "{do FindCity}: " + cityResult);

            JsonHandler<CitiesModel> cityHandler = new JsonHandler<>();
            CitiesModel cities = cityHandler.fromJsonString(cityResult, CitiesModel.class);
            if (cities == null || cities.getList() == null || cities.getList().isEmpty()) {
                // no cities found.
                return forecasts;
            } else {
                // get the nearest city and perform a data forecasts lookup.
                CityModel nearestCity = cities.getList().get(0);
                // Later forecast requests use the city's coordinate in place of the original one.
                mCoords = nearestCity.getCoord();

                // set a threshold limit so we don't enter an infinite loop calling ourselves.
                if (mAttempts < 4) {
                    mAttempts += 1;
                    // This recursion re-enters doWork, which can come back here. Because mAttempts
                    // runs from 0 to 3 before each retry, there are at most five forecast
                    // requests. The last empty result still triggers a city lookup, but no further
                    // retry.
                    forecasts = doWork();
                }
            }
        }

        return forecasts;
    }
}
