/*
 * Shows fuel-network points around the map camera for a recipient with the feature enabled, and
 * shows details and weather forecasts for tapped points. onStart reads the active recipient,
 * computes hasFeatureEnabled and sets up the weather fields. Each camera idle schedules a delayed
 * request, and its JSON result replaces the FuelNetworkHelper that draws the points and maps
 * markers back to PointOfInterest. Marker taps switch the icon to its selected form and add a
 * detail row to mPointDetailsContainer. previousSelectedMarker, previousSelectedMarkerSnipped and
 * selectedFeature hold the current selection across redraws so it can be passed on or reset.
 */
package com.vellaria.transflonowplus.ui.fragments.fuelnetwork;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.poi.PointOfInterest;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.integration.model.out.FuelNetworkRequestModel;
import com.vellaria.transflonowplus.processor.integration.operations.GetFuelNetworkOperation;
import com.vellaria.transflonowplus.ui.activities.weather.forecast.ForecastActivity;
import com.vellaria.transflonowplus.ui.adapters.poi.POIDetailsAdapter;
import com.vellaria.transflonowplus.ui.fragments.BaseMapFragment;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.fuelnetwork.FuelNetworkHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observer;

public class FuelNetworkMapFragment extends BaseMapFragment {

    private static final String TAG = Log.getNormalizedTag(FuelNetworkMapFragment.class);
    private static final String WEATHER_APPID_KEY = "APPID";


    /**
     * Null until the first response arrives and then replaced on each response, which is why the
     * click handlers check it before use.
     */
    private FuelNetworkHelper fuelNetworkHelper;
    /**
     * Computed in onStart. When it is false, camera idles neither request points nor reach the
     * base onCameraIdle.
     */
    private boolean hasFeatureEnabled;
    private RecipientHelper mRecipient;
    /**
     * Holds the last scheduled request so a newer camera stop can cancel it before it runs.
     */
    private Runnable mRequestFuelNetworkRunnable;
    private boolean allowWeatherReport;
    private String weatherApiKey;
    /**
     * The feature last emitted through mPointRenderObserver. DisablePreviousMarker resets its icon
     * when no marker is remembered.
     */
    private GeoJsonFeature selectedFeature;

    @Override
    public void onStart() {
        super.onStart();
        mRecipient = Chest.getRecipientActived(getBaseActivity());
        hasFeatureEnabled = mRecipient != null && mRecipient.isCustomerIntegrationEnabled() && mRecipient.getCustomerIntegration().isFuelNetworkEnabled();
        InitWeatherConfig();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
    }


    @Override
    public void onCameraIdle() {

        // The base onCameraIdle is also skipped when the feature is off.
        if(hasFeatureEnabled) {
            requestPoints(mGoogleMap.getCameraPosition());
            super.onCameraIdle();
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        super.onMapClick(point);
        // The remembered snippet is cleared first, so a rebuild triggered here receives an empty
        // selection.
        previousSelectedMarkerSnipped =  "";

        // DisablePreviousMarker returns false when no icon was reset, and in that case the layer
        // is not rebuilt. It empties the details container either way.
        if(!DisablePreviousMarker() && fuelNetworkHelper != null) {
            fuelNetworkHelper.buildFuelNetworkMap(previousSelectedMarkerSnipped, mPointRenderObserver);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Stays false for the user's location marker and for markers the helper does not know, so
        // the map's default marker handling runs. It becomes true once details are shown.
        boolean status = false;

        // The old selection is reset before the new one is applied, so at most one detail row is
        // shown.
        DisablePreviousMarker();

        if (!marker.equals(mMyLocationMarker)) {
            PointOfInterest point = null;
            if (fuelNetworkHelper != null) {
                point = fuelNetworkHelper.getFuelPoint(marker);
                // A marker with no matching point leaves the previous icon reset and nothing
                // selected.
                if (point == null) return status;
                marker.setIcon(fuelNetworkHelper.getMarkerIcon(getActivity(), point, true));
            }

            // With no helper, point stays null and the tap shows nothing.
            if (point != null) {
                // The point takes the marker's coordinates, which the forecast button later
                // receives as its location.
                point.setLatitude(marker.getPosition().latitude);
                point.setLongitude(marker.getPosition().longitude);
                point.setForecastAllowed(allowWeatherReport);
                try {
                    List<PointOfInterest> pointList = new ArrayList<>();
                    pointList.add(point);

                    POIDetailsAdapter mPointDetails = new POIDetailsAdapter(getActivity(), pointList, forecastButtonAction);
                    // The adapter holds the single tapped point, so only position 0 is rendered
                    // into the container.
                    mPointDetailsContainer.addView(mPointDetails.getView(0, null, mPointDetailsContainer));
                } catch (Exception ex) {
                    Log.d(TAG, ex.getMessage());
                }
                previousSelectedMarker = marker;
                // The snippet is later passed to buildFuelNetworkMap on the next rebuild from a
                // response.
                previousSelectedMarkerSnipped = marker.getSnippet();
                status = true;
            }
        }
        return status;
    }

    /**
     * Resets the previous selection to its unselected icon and always empties the details
     * container. A remembered marker takes precedence over selectedFeature. Returns true only when
     * an icon was reset, which needs a non-null fuelNetworkHelper.
     */
    private boolean DisablePreviousMarker()
    {
        boolean status = false;

        if(previousSelectedMarker != null && fuelNetworkHelper != null){
            previousSelectedMarker.setIcon(fuelNetworkHelper.getMarkerIcon(getActivity(), fuelNetworkHelper.getFuelPoint(previousSelectedMarker), false));
            status = true;
        }else if(selectedFeature != null && fuelNetworkHelper != null){
            selectedFeature.getPointStyle().setIcon(fuelNetworkHelper.getMarkerIcon(getBaseActivity(), selectedFeature, false));
            status = true;
        }

        mPointDetailsContainer.removeAllViews();

        return status;
    }

    public void InitWeatherConfig() {

        // Forecasts are allowed only when the recipient has a non-empty weather key. Otherwise the
        // flag and key are cleared.
        if(mRecipient != null && !TextUtils.isEmpty(mRecipient.getmWeatherKey())) {
            allowWeatherReport = true;
            weatherApiKey = mRecipient.getmWeatherKey();
        } else {
            allowWeatherReport = false;
            weatherApiKey = null;
        }
    }

    private Observer<GeoJsonFeature> mPointRenderObserver = new Observer<GeoJsonFeature>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(GeoJsonFeature geoJsonFeature) {
            fuelNetworkHelper.addLayerToMap();
            selectedFeature = geoJsonFeature;
        }
    };

    private void requestPoints(CameraPosition cameraPosition) {
        // Debounce: a request still pending from an earlier camera stop is cancelled. For example,
        // with stops at 0 ms and 1000 ms, only the second request runs, at 2500 ms.
        if(mRequestFuelNetworkRunnable != null) {
            mHandler.removeCallbacks(mRequestFuelNetworkRunnable);
        }
        // The model is built from the camera position at idle time, not at the time the runnable
        // runs.
        final FuelNetworkRequestModel model = createRequestModel(cameraPosition);
        mRequestFuelNetworkRunnable = new Runnable() {
            @Override
            public void run() {
                Processor<JSONObject> processor = new Processor();
                processor.performOperation(Processor.getId(),
                        new GetFuelNetworkOperation(getBaseActivity(),
                                mRecipient.getRecipientId(),
                                mRecipient.getCustomerIntegration(),
                                model),
                        pointsObserver);
            }
        };

        mHandler.postDelayed(mRequestFuelNetworkRunnable, 1500);
    }

    @NonNull
    private FuelNetworkRequestModel createRequestModel(CameraPosition cameraPosition) {
        // The radius from getRadiusInMiles is cut to whole miles by the cast. A value of 0.8
        // becomes 0, and 0 is replaced by the configured default.
        int requestRadius = (int) getRadiusInMiles(cameraPosition, mGoogleMap.getProjection());
        if(requestRadius == 0) {
            requestRadius = BehaviorHelper.getDefaultTruckStopMapRequestMiles();
        }
        FuelNetworkRequestModel model = new FuelNetworkRequestModel();
        model.setLatitude(cameraPosition.target.latitude);
        model.setLongitude(cameraPosition.target.longitude);
        model.setRadius(requestRadius);
        return model;
    }

    private Observer<JSONObject> pointsObserver = new Observer<JSONObject>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            Log.d(TAG, "Fuel network request failed: " + e.getMessage());
        }

        @Override
        public void onNext(JSONObject geoJSONObject) {
            // Drops responses that arrive after detach, null responses, and responses that arrive
            // while no map exists.
            if (!isDetached() && geoJSONObject != null && mGoogleMap != null) {
                // The old marker reference is dropped because the old helper's points are removed
                // next.
                previousSelectedMarker = null;
                if (fuelNetworkHelper != null) fuelNetworkHelper.removePointFromMap();
                fuelNetworkHelper = new FuelNetworkHelper(getBaseActivity(), geoJSONObject, mGoogleMap);
                // The remembered snippet goes to the new helper, along with the observer that
                // stores the emitted feature.
                fuelNetworkHelper.buildFuelNetworkMap(previousSelectedMarkerSnipped, mPointRenderObserver);
            } else {
                Log.d(TAG, "No points available");
            }
        }
    };

    /**
     * Returns false and does nothing when forecasts are not allowed. Otherwise both the forecast
     * URL and the nearby-city URL get the recipient's weather key as a query parameter, and
     * ForecastActivity is launched for the given location.
     */
    public boolean getForecastFromMarker(LatLng point_location) {
        boolean result = false;

        if (allowWeatherReport) {
            result = true;
            Uri mForecastUri = Uri.parse(BehaviorHelper.getForecastUrl()).buildUpon()
                    .appendQueryParameter(WEATHER_APPID_KEY, weatherApiKey)
                    .build();
            Uri mFindCityUri = Uri.parse(BehaviorHelper.getForecastNearCityUrl()).buildUpon()
                    .appendQueryParameter(WEATHER_APPID_KEY, weatherApiKey)
                    .build();
            ForecastActivity.launch(getActivity(), mForecastUri, mFindCityUri, point_location, "");
        }

        return result;
    }

    /**
     * Callback handed to each POIDetailsAdapter built in onMarkerClick, so the forecast button in
     * a detail row opens the forecast for that point.
     */
    POIDetailsAdapter.ForecastButtonAction forecastButtonAction = new POIDetailsAdapter.ForecastButtonAction() {
        @Override
        public void OnForecastButtonClicked(LatLng location) {
            getForecastFromMarker(location);
        }
    };
}
