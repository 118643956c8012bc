/*
 * Shows weather markers on a Google map and opens a forecast screen for a chosen point. On
 * creation the weather, forecast and city-lookup endpoint URIs are built from intent extras with
 * the API key appended, or restored from saved state. When the camera stops, a zoom change or a
 * large enough move of the center schedules a delayed request for the visible bounds. The request
 * runs GetWeatherForZoneOperation through a Processor, and GetWeatherObserver swaps the old
 * markers for the new ones. A long press or a marker tap launches ForecastActivity at that
 * position.
 */
package com.vellaria.transflonowplus.ui.fragments.weather;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.weather.operations.GetWeatherForZoneOperation;
import com.vellaria.transflonowplus.ui.activities.weather.forecast.ForecastActivity;
import com.vellaria.transflonowplus.ui.fragments.BaseMapFragment;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class WeatherMapFragment extends BaseMapFragment {
    private static final String TAG = Log.getNormalizedTag(WeatherMapFragment.class);

    /**
     * Query parameter name under which the API key is appended to each endpoint URI built in
     * InitWeatherApiConfig.
     */
    private static final String API_KEY_QUERY_PARAM = "APPID";
    /**
     * Bundle keys for the three built URIs, written in onSaveInstanceState and read back in
     * onCreate when the fragment is recreated.
     */
    private static final String OUT_STATE_WEATHER_URI = "WEATHER_URI_OUT_STATE";
    private static final String OUT_STATE_FORECAST_URI = "FORECAST_URI_OUT_STATE";
    private static final String OUT_STATE_FIND_CITY_URI = "FIND_CITY_URI_OUT_STATE";

    /**
     * Markers currently on the map from the latest weather result, kept so the next result can
     * remove them before adding its own.
     */
    private final ArrayList<Marker> mMarkers = new ArrayList<>();

    /**
     * The pending delayed request, held so that a newer camera stop can cancel it on mHandler
     * before it runs.
     */
    private Runnable mRequestWeatherRunnable;
    private String mApiKey;

    private Uri mWeatherUri, mForecastUri, mFindCityUri;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Intent extras are parsed only on first creation; after recreation the saved URIs already
        // carry the key parameter, so the intent is not read again.
        if (savedInstanceState == null) {
            Intent intent = getBaseActivity().getIntent();
            InitWeatherApiConfig(intent);
        }else{
            mWeatherUri = savedInstanceState.getParcelable(OUT_STATE_WEATHER_URI);
            mForecastUri = savedInstanceState.getParcelable(OUT_STATE_FORECAST_URI);
            mFindCityUri = savedInstanceState.getParcelable(OUT_STATE_FIND_CITY_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(OUT_STATE_WEATHER_URI, mWeatherUri);
        outState.putParcelable(OUT_STATE_FORECAST_URI, mForecastUri);
        outState.putParcelable(OUT_STATE_FIND_CITY_URI, mFindCityUri);
    }

    /**
     * The key is read first because each of the three URLs gets it appended as APPID; a missing or
     * empty URL extra leaves that URI unassigned, and a missing key extra leaves mApiKey
     * unchanged.
     */
    private void InitWeatherApiConfig(Intent intent) {
        if(intent.hasExtra("weather_api_key_extra"))
        {
            mApiKey = intent.getStringExtra("weather_api_key_extra");
            Log.d(TAG,"Api Key Updated: " + mApiKey);
        }

        String weatherUrl = intent.getStringExtra("weather_url_extra");
        if(!TextUtils.isEmpty(weatherUrl)) {
            mWeatherUri = Uri.parse(weatherUrl).buildUpon().appendQueryParameter(API_KEY_QUERY_PARAM, mApiKey).build();
        }

        String forecastUrl = intent.getStringExtra("forecast_url_extra");
        if(!TextUtils.isEmpty(forecastUrl)) {
            mForecastUri = Uri.parse(forecastUrl).buildUpon().appendQueryParameter(API_KEY_QUERY_PARAM, mApiKey).build();
        }

        String findCityUri = intent.getStringExtra("find_city_url_extra");
        if(!TextUtils.isEmpty(findCityUri)) {
            mFindCityUri = Uri.parse(findCityUri).buildUpon().appendQueryParameter(API_KEY_QUERY_PARAM, mApiKey).build();
        }
    }

    @Override
    public void onCameraIdle() {

        LatLngBounds mapBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

        // A zoom change always requests weather. At the same zoom a request is made only when the
        // center changed and moved far enough per isReadyToRefresh. Both checks run before
        // super.onCameraIdle.
        if (mGoogleMap.getCameraPosition().zoom != mPrevZoomLevel) {
            requestWeather(mapBounds);
        }else if(!mGoogleMap.getCameraPosition().target.equals(mPrevTarget) && isReadyToRefresh(mGoogleMap.getCameraPosition().target, mPrevTarget, getRadius(mGoogleMap.getCameraPosition(), mGoogleMap.getProjection()))) {
            requestWeather(mapBounds);
        }

        super.onCameraIdle();
    }

    // Refresh only when the center moved at least a fifth of the visible radius
    private boolean isReadyToRefresh(LatLng camera, LatLng target, float radius) {
        Log.d(TAG, "isReadyToRefresh method called");
        // With no previous center to compare against, a refresh is always allowed.
        if (camera == null || target == null) {
            return true;
        }
        // Example: a radius of 5000 gives a delta of 1000, so a move of 800 m returns false and a
        // move of 1200 m returns true.
        float delta = radius / 5F;
        Location cameraLocation = MapUtils.getLocation(camera);
        Location targetLocation = MapUtils.getLocation(target);
        // If either Location cannot be built the distance stays 0, which passes only when the
        // radius is 0 or less.
        float distance = 0.0F;
        if(cameraLocation != null && targetLocation != null) {
            distance = cameraLocation.distanceTo(targetLocation);
        }
        Log.d(TAG, String.format("distance: %s delta: %s", distance, delta));
        return distance >= delta;
    }

    // Debounces weather requests while the camera keeps moving
    private void requestWeather(final LatLngBounds bounds) {
        // Cancelling the previous runnable means only the last camera stop within 1500 ms is
        // fetched. Two stops 1 s apart produce one request, for the second stop's bounds, 1500 ms
        // after that stop.
        if (mRequestWeatherRunnable != null) {
            mHandler.removeCallbacks(mRequestWeatherRunnable);
        }
        mRequestWeatherRunnable = new Runnable() {
            @Override
            public void run() {
                performOperation(bounds);
            }
        };
        mHandler.postDelayed(mRequestWeatherRunnable, 1500);
    }

    private void performOperation(LatLngBounds latLngBounds) {
        Processor<List<MarkerOptions>> processor = new Processor<>();
        // The camera zoom is truncated to an int, so 7.8 is sent as 7; results and failures arrive
        // in GetWeatherObserver.
        processor.performOperation(Processor.getId(), new GetWeatherForZoneOperation(getBaseActivity(), mWeatherUri, latLngBounds, (int) mGoogleMap.getCameraPosition().zoom), new GetWeatherObserver());
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the tap so the map's default marker handling does not run; the
        // tap opens the forecast at the marker just like a long press.
        onMapLongClick(marker.getPosition());
        return true;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Opens the forecast screen for the pressed position, using the forecast and city-lookup
        // URIs built at creation.
        ForecastActivity.launch(getBaseActivity(), mForecastUri, mFindCityUri, latLng, null);
    }

    /**
     * Replaces the map's weather markers with each result, or hands the failure to the base
     * fragment's showError.
     */
    private class GetWeatherObserver extends SimpleObserver<List<MarkerOptions>> {
        @Override
        public void onNext(List<MarkerOptions> markerOptions) {
            Log.i(TAG, "{onNext}: weather is received: " + markerOptions.size());

            // Old markers are removed from the map and the list is cleared first, so an empty
            // result leaves no weather markers and the list tracks only what is shown.
            for (Marker marker : mMarkers) {
                marker.remove();
            }
            mMarkers.clear();

            for (MarkerOptions options : markerOptions) {
                mMarkers.add(mGoogleMap.addMarker(options));
            }
        }

        @Override
        public void onError(Throwable throwable) {
            showError(throwable);
        }
    }

}
