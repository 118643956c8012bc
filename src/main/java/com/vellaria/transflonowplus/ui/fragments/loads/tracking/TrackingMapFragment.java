/*
 * Shows one delivery's stops on a Google map together with the driver's position, optional
 * customer points of interest and a weather forecast launcher. onCreate takes the delivery id from
 * the hosting intent or saved state, and onMapReady configures the map and then asks
 * ProcessorHelper for the delivery. mDeliveryCallback draws stop markers, sending stops at (0,0)
 * to a geocoder first, then loads the weather key and may request POI GeoJSON, which is rendered
 * through the radio-group selector. Once stops are drawn, requestMyLocation uses a recent cached
 * fix or connects a location client, and updateTrackingLocation fits the camera. Marker clicks
 * swap icons to a selected variant and fill a description panel; DisablePreviousMarker undoes
 * that.
 */
package com.vellaria.transflonowplus.ui.fragments.loads.tracking;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.geojson.GeoJsonLayer;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.LegModel;
import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.data.model.loads.StopModel;
import com.vellaria.transflonowplus.data.model.poi.PointOfInterest;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.processor.integration.model.out.PointsOfInterestRequestModel;
import com.vellaria.transflonowplus.processor.integration.operations.GetPOIOperation;
import com.vellaria.transflonowplus.ui.activities.weather.forecast.ForecastActivity;
import com.vellaria.transflonowplus.ui.adapters.poi.POIDetailsAdapter;
import com.vellaria.transflonowplus.ui.dialogs.ChangeMapTypeDialogFragment;
import com.vellaria.transflonowplus.ui.widgets.loads.SlidingUpPanelLayout;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.LocationUtils;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.MapUtils;
import com.vellaria.transflonowplus.util.location.LocationClientListener;
import com.vellaria.transflonowplus.util.location.clients.BaseLocationClient;
import com.vellaria.transflonowplus.util.location.clients.GooglePlayLocationClient;
import com.vellaria.transflonowplus.util.poi.PointOfInteresHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import rx.Observer;

public class TrackingMapFragment extends Fragment implements
        View.OnClickListener, GoogleMap.OnCameraChangeListener, SlidingUpPanelLayout.PanelSlideListener,
        SharedPreferences.OnSharedPreferenceChangeListener, OnMapReadyCallback, LocationClientListener {

    private static final String TAG = LogUtils.makeLogTag(TrackingMapFragment.class);

    /**
     * Intent extra key under which onActivityResult reads the updated delivery parcelable.
     */
    public static final String EXTRA_DELIVERY = "extra_delivery";
    /**
     * Keys for the values written to and read from the saved-instance Bundle in
     * onSaveInstanceState and onCreate.
     */
    private static final String DELIVERY_ID_OUT_STATE = "delivery_id_out_state";
    private static final String OPERATION_ID_OUT_STATE = "operation_id_out_state";
    private static final String DELIVERY_OUT_STATE = "delivery_out_state";

    /**
     * onActivityResult only accepts a result carrying this request code together with RESULT_OK.
     */
    private static final int TRACKED_STOPS_REQUEST_CODE = 1000;

    /**
     * Delivery whose stops are drawn; set by mDeliveryCallback, restored state or
     * onActivityResult. Stop markers are only created from it, so the click and restore paths that
     * dereference it run only after it is set.
     */
    private LoadFullModel mDelivery;
    /**
     * Each stop marker's snippet holds its stop id as a decimal string; click, restore, refresh
     * and forecast code find the stop by comparing against that text.
     */
    private List<Marker> mStopMarkers = new ArrayList<>();
    /**
     * Driver position marker, created on the first location fix and moved on later ones; it is
     * kept out of mStopMarkers so click handling can tell it apart.
     */
    private Marker mMyLocationMarker;
    private GoogleMap mGoogleMap;
    private MapView mMapView;
    private ViewGroup mParent;
    private TextView mMapRouteDisclaimer;
    private ImageButton mMyLocationImageButton;
    private ImageButton mLayersImageButton;
    private View mLocationDisabledView;
    private BaseLocationClient mLocationClient;

    /**
     * Read in onCameraChange together with mLocationRequestedRecently to set the my-location
     * button's selected state; updateTrackingLocation clears both.
     */
    private boolean mFollowMarker;
    private boolean mLocationRequestedRecently;

    /**
     * Id read from the intent extra "delivery_id" or from saved state and passed to
     * ProcessorHelper.getDeliveryById.
     */
    private long mDeliveryId;
    /**
     * -1 after a fresh onCreate; onMapReady stores the id of the delivery request here and also
     * refetches when a restored value is above -1.
     */
    private long mOperationId;
    /**
     * Id returned by the geocoder request issued in addStopsMarkers.
     */
    protected long mClarifyCoordsOperationId;

    private RadioGroup pointsSelectorContainer;
    private LinearLayout poiDescriptionContainer;

    /**
     * Query parameter name under which weatherApiKey is appended to both forecast URLs.
     */
    private static final String WEATHER_APPID_KEY = "APPID";

    /**
     * Becomes true in InitWeatherConfig only when the recipient has a non-empty weather key; it is
     * never set back to false, and while false getForecastFromMarker launches nothing.
     */
    private boolean allowWeatherReport;
    private String weatherApiKey;

    /**
     * Marker currently shown with its selected icon; DisablePreviousMarker restores its normal
     * icon before another selection or mode change.
     */
    private Marker previousSelectedMarker;

    /**
     * Null until POI GeoJSON arrives; the radio-group listener and the click handler check it
     * before use.
     */
    private PointOfInteresHelper poiHelper;

    /**
     * Id of the final stop in the load, 0 until a delivery arrives; compared with each stop's id
     * to choose last-stop icons. With stop ids 11, 12, 15 it becomes 15.
     */
    private long lastStopId = 0;

    /**
     * Receives the stops that addStopsMarkers found at (0,0) after they pass through the geocoder,
     * draws those that now have coordinates, and then requests the driver's location, finishing
     * the work addStopsMarkers deferred.
     */
    private Observer<List<StopModel>> mStopsAfterGeocoder = new Observer<List<StopModel>>() {
        private BitmapDescriptor markerBitmap;

        @Override
        public void onCompleted() {
        }

        // On a geocoder error nothing is drawn and this path does not call requestMyLocation.
        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(List<StopModel> stops) {
            LogUtils.LOGD(TAG, "Draw additional stops");
            for (StopModel stop : stops) {
                LatLng stopLatLng = new LatLng(stop.getAddress().getLat(), stop.getAddress().getLng());
                LogUtils.LOGD(TAG, "Draw stop for " + stopLatLng);
                // A stop still at exactly (0,0) after geocoding gets no marker.
                if(!stopLatLng.equals(new LatLng(0,0))) {
                    markerBitmap = createStopBitmapDescriptor(stop, stop.getId() == lastStopId, false);
                    // Anchor and snippet match addStopsMarkers, so geocoded and directly placed
                    // stops point at their coordinates the same way and can be found by id on
                    // click.
                    MarkerOptions stopMarkerOptions = new MarkerOptions()
                            .position(stopLatLng)
                            .icon(markerBitmap)
                            .anchor(0.2625f, 0.8625f)
                            .snippet(String.valueOf(stop.getId()));
                    Marker stopMarker = mGoogleMap.addMarker(stopMarkerOptions);
                    mStopMarkers.add(stopMarker);
                }
            }
            requestMyLocation();
        }
    };

    /**
     * Receives the delivery requested in onMapReady and drives drawing, weather setup and the
     * optional POI request.
     */
    private Observer<LoadFullModel> mDeliveryCallback = new Observer<LoadFullModel>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onNext(LoadFullModel loadFullModel) {
            // Without an activity the recipient lookup and POI request below cannot run, so the
            // result is dropped.
            if (getActivity() == null) return;
            if(loadFullModel != null){
                if(loadFullModel.getStops() != null && loadFullModel.getStops().size() > 0) {
                    // Last stop id is taken from the end of the stop list, e.g. stops [3, 8, 21]
                    // give 21.
                    lastStopId = loadFullModel.getStops().get(loadFullModel.getStops().size() - 1).getId();
                }
            }
            if (loadFullModel == null) return;
            mDelivery = loadFullModel;
            // Relies on mGoogleMap being set, which holds because the delivery request is only
            // made from onMapReady.
            addStopsMarkers();
            InitWeatherConfig();
            //If POI is enabled request POIs from API
            RecipientHelper recipient = Chest.getUserHelper(getActivity()).getRecipient(mDelivery.getRecipientId());
            // POIs are requested only when the recipient exists, has customer integration enabled
            // and has the POI flag on; the request is keyed by load number and its GeoJSON result
            // goes to mPointOfInterestObserver.
            if (recipient != null && recipient.isCustomerIntegrationEnabled()){
                if(recipient.getCustomerIntegration().isPointsOfInterestEnabled()){
                    PointsOfInterestRequestModel requestModel = new PointsOfInterestRequestModel(mDelivery.getLoadNumber());

                    // A new Processor is built per request and given a fresh id from
                    // Processor.getId().
                    Processor<JSONObject> processor = new Processor<>();
                    processor.performOperation(Processor.getId(), new GetPOIOperation(getActivity(),
                            recipient.getRecipientId(),
                            recipient.getCustomerIntegration(),
                            requestModel
                    ), mPointOfInterestObserver);
                }
            }
        }
    };

    /**
     * Turns the POI GeoJSON into a PointOfInteresHelper bound to the map; nothing is drawn here
     * directly.
     */
    private Observer<JSONObject> mPointOfInterestObserver = new Observer<JSONObject>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onNext(JSONObject geoJson) {
            // A detached fragment has no activity to give the helper, so late results are ignored.
            if (TrackingMapFragment.this.isDetached()) return;
            if(geoJson != null && mGoogleMap != null){
                //Create the poiHelper
                poiHelper = new PointOfInteresHelper(getActivity(), geoJson, mGoogleMap);
                // Checking the route button fires pointsContainerListener, which builds and
                // renders the POI layer. RadioGroup does not report a check of the id that is
                // already checked, so in that case no render starts from here.
                pointsSelectorContainer.check(R.id.map_point_route);
            }
        }
    };

    /**
     * Called once the helper has built a layer: adds it to the map, shows the route/trailer
     * selector only when trailers exist, and shows the route disclaimer only when the data has a
     * route.
     */
    private Observer<GeoJsonLayer> mPOIRenderObserver = new Observer<GeoJsonLayer>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(GeoJsonLayer layer) {
            poiHelper.addLayerToMap();
            if (poiHelper.getTrailersCount() > 0) {
                pointsSelectorContainer.setVisibility(View.VISIBLE);
            }
            if (poiHelper.hasRoute()) {
                mMapRouteDisclaimer.setVisibility(View.VISIBLE);
            } else {
                mMapRouteDisclaimer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Returning true consumes the click so the map's default marker behaviour does not run; false
     * is returned for the driver marker and for any marker that yields no point of interest.
     */
    private GoogleMap.OnMarkerClickListener markerListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        @SuppressWarnings("deprecation")
        public boolean onMarkerClick(Marker marker) {
            Log.i(TAG, "on Marker Click");
            boolean result = false;
            // The old selection is restored before the new marker is recorded, so only one marker
            // shows a selected icon at a time.
            DisablePreviousMarker();
            // Recorded before the driver-marker check, so the driver marker can become the
            // previous selection; DisablePreviousMarker skips it by its equality check.
            previousSelectedMarker = marker;
            PointOfInterest pointOfInterest = null;
            //Personal Marker
            if (mMyLocationMarker != null && mMyLocationMarker.equals(marker)) return result;
            // For a stop marker the stop is found by parsing the snippet id, its company, short
            // address and phone fill the panel, and the icon switches to the selected variant.
            if (mStopMarkers.contains(marker)) {
                pointOfInterest = new PointOfInterest();
                //Stop marker
                String stopID = previousSelectedMarker.getSnippet();
                for (StopModel stop : mDelivery.getStops()) {
                    if (stop.getId() == Long.parseLong(stopID)) {
                        //Fill the point of interest from the stop
                        pointOfInterest.setName(stop.getAddress().getCompany());
                        pointOfInterest.setDescriptionLine2(stop.getAddress().buildShortAddress());
                        pointOfInterest.setDescriptionLine3(stop.getAddress().getPhoneNumber());
                        marker.setIcon(createStopBitmapDescriptor(stop, stop.getId() == lastStopId, true));
                        break;
                    }
                }
            } else if (poiHelper != null) {
                //POI marker
                BitmapDescriptor bitmap = poiHelper.getMarkerIcon(getActivity(), marker, true);
                marker.setIcon(bitmap);
                pointOfInterest = poiHelper.getPointOfInteres(marker);
            }

            if (pointOfInterest != null){
                // Coordinates come from the marker rather than the stop data, so geocoded stops
                // report their placed position.
                pointOfInterest.setLatitude(marker.getPosition().latitude);
                pointOfInterest.setLongitude(marker.getPosition().longitude);
                pointOfInterest.setForecastAllowed(allowWeatherReport);
                //Set the request data on the ui
                try {
                    // The panel is replaced by a single adapter view built from a one-item list;
                    // any exception is logged and the click is still consumed.
                    poiDescriptionContainer.removeAllViews();
                    List<PointOfInterest> points = new ArrayList<>();
                    points.add(pointOfInterest);
                    POIDetailsAdapter adapter = new POIDetailsAdapter(getActivity(), points, forecastButtonAction);
                    poiDescriptionContainer.addView(adapter.getView(0, null, poiDescriptionContainer));
                } catch (Exception ex) {
                    Log.d(TAG, ex.getMessage());
                }
                result = true;
            }
            return result;
        }
    };
    /**
     * Forecast button in the details panel passes the point's coordinates on to
     * getForecastFromMarker.
     */
    POIDetailsAdapter.ForecastButtonAction forecastButtonAction = new POIDetailsAdapter.ForecastButtonAction() {
        @Override
        public void OnForecastButtonClicked(LatLng point) {
            getForecastFromMarker(point);
        }
    };

    /**
     * Tapping empty map clears the selected icon and the details panel.
     */
    private GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            DisablePreviousMarker();
        }
    };


    /**
     * Switches between POI layers: the route button builds the POI map and the trailer button the
     * trailers map, both rendered via mPOIRenderObserver. The selection is restored first even
     * when no helper exists yet.
     */
    private RadioGroup.OnCheckedChangeListener pointsContainerListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            DisablePreviousMarker();
            if (poiHelper == null) return;
            switch (checkedId) {
                case R.id.map_point_route:
                    poiHelper.buildPOIMap(mPOIRenderObserver);
                    break;
                case R.id.map_point_trailer:
                    poiHelper.buildTrailersMap(mPOIRenderObserver);
                    break;
            }
            //Clear the POI layout
            poiDescriptionContainer.removeAllViews();
            // Cleared so a marker from the replaced layer is not restored later.
            previousSelectedMarker = null;
        }
    };

    /**
     * Replaces the delivery with the returned copy and only refreshes icons of existing stop
     * markers; no markers are added or removed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.LOGE(TAG, "onActivityResult =" + requestCode + "; " + resultCode);
        if (requestCode == TRACKED_STOPS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mDelivery = data.getParcelableExtra(EXTRA_DELIVERY);
            updateDelivery();
        }
    }

    /**
     * A fresh start reads "delivery_id" from the hosting activity's intent extras and marks no
     * request made (-1); a restore reads id, delivery and request id from the Bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle extras = getActivity().getIntent().getExtras();
            mDeliveryId = extras.getLong("delivery_id");
            mOperationId = -1;
        } else {
            mDeliveryId = savedInstanceState.getLong(DELIVERY_ID_OUT_STATE);
            mDelivery = savedInstanceState.getParcelable(DELIVERY_OUT_STATE);
            mOperationId = savedInstanceState.getLong(OPERATION_ID_OUT_STATE);
        }
    }

    /**
     * Registered here and unregistered in onStop, so map type changes are heard only while
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();
        Chest.registerOnSharedPrefsChangeListener(this);
    }

    /**
     * MapView needs its lifecycle forwarded. The map type is checked again because a preference
     * change made while stopped was not delivered to onSharedPreferenceChanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        if (mGoogleMap != null && mGoogleMap.getMapType() != Chest.RegistrationInfo.getMapType()) {
            mGoogleMap.setMapType(Chest.RegistrationInfo.getMapType());
        }
    }

    /**
     * Also disconnects the location client, so location results stop arriving while the fragment
     * is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        disconnectLocationClient();
        Chest.unregisterOnSharedPrefsChangeListener(this);
    }

    /**
     * Builds the layout, wires buttons and the POI selector, and creates the MapView in code. The
     * selector starts hidden and is shown by mPOIRenderObserver when trailers exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflateParentLayout(inflater, container);
        mMyLocationImageButton = (ImageButton) mParent.findViewById(R.id.ib_my_location);
        mLayersImageButton = (ImageButton) mParent.findViewById(R.id.ib_layers);
        pointsSelectorContainer = (RadioGroup) mParent.findViewById(R.id.rg_buttons_container);
        pointsSelectorContainer.setVisibility(View.GONE);
        pointsSelectorContainer.setOnCheckedChangeListener(pointsContainerListener);
        mLocationDisabledView = mParent.findViewById(R.id.layout_location_disable_screen);
        poiDescriptionContainer = (LinearLayout) mParent.findViewById(R.id.poi_description_container);
        mMapRouteDisclaimer = (TextView) mParent.findViewById(R.id.tv_route_disclaimer);
        setViewListeners();
        mMapView = new MapView(getActivity());
        // MapView.onCreate must run before getMapAsync, which happens later in onActivityCreated.
        mMapView.onCreate(savedInstanceState);
        View googleMapView = mMapView;

        // Below Jelly Bean the map view's SurfaceView backgrounds are made transparent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setMapTransparent((ViewGroup) googleMapView);
        }
        // Inserted at index 0 so the map draws under the buttons and panels from the layout.
        mParent.addView(googleMapView, 0);
        return mParent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onMapReady is called back later with the map; all map work waits for it.
        mMapView.getMapAsync(this);
    }

    /**
     * MapView is paused before the fragment's own onPause, and destroyed before super.onDestroy.
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Saves the delivery id and request id alongside the map view's own state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(DELIVERY_ID_OUT_STATE, mDeliveryId);
        outState.putLong(OPERATION_ID_OUT_STATE, mOperationId);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Stores the map, applies options and listeners, and requests the delivery when none is held
     * or a request id was restored; the string "cache_only" is passed through to the request.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        setGoogleMapOptions();
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.margin_tracking_bottom);
        // Bottom padding keeps the map's visible center and bounds fitting clear of the bottom
        // margin; setGoogleMapOptions applies the same padding.
        mGoogleMap.setPadding(0, 0, 0, bottomPadding);
        mGoogleMap.setOnCameraChangeListener(this);
        mGoogleMap.setOnMarkerClickListener(markerListener);
        mGoogleMap.setOnMapClickListener(mapClickListener);
        if (mDelivery == null || mOperationId > -1) {
            mOperationId = ProcessorHelper.getInstance().getDeliveryById(mDeliveryId,
                    "cache_only",
                    mDeliveryCallback);
        }
    }


    /**
     * Single click handler for the my-location button, the layers button and the location-disabled
     * overlay.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_my_location:
                onMyLocationClick();
                break;
            case R.id.ib_layers:
                onLayersClick();
                break;
            case R.id.layout_location_disable_screen:
                onLocationDisableScreenClick();
                break;
            default:
                break;
        }
    }

    /**
     * Re-derives each stop marker's unselected icon from the updated stops, matching stop id to
     * the parsed snippet; stops without a marker are ignored.
     */
    private void updateDelivery() {
        for (StopModel stop : mDelivery.getStops()) {
            for (Marker marker : mStopMarkers) {
                if (stop.getId() == Long.valueOf(marker.getSnippet())) {
                    BitmapDescriptor bitmapDescriptor = createStopBitmapDescriptor(stop, stop.getId() == lastStopId, false);
                    marker.setIcon(bitmapDescriptor);
                }
            }
        }
    }

    /**
     * Stops with real coordinates get markers now; stops at exactly (0,0) go to the geocoder and
     * are drawn in mStopsAfterGeocoder. The location request runs here only when nothing needs
     * geocoding, otherwise after geocoding. For 3 stops with one at (0,0), 2 markers are drawn and
     * 1 stop is geocoded.
     */
    private void addStopsMarkers() {
        if (mDelivery != null) {
            List<StopModel> stopsToClarifyCoords = new ArrayList<>();
            for (StopModel stop : mDelivery.getStops()) {
                LatLng stopLatLng = new LatLng(stop.getAddress().getLat(), stop.getAddress().getLng());
                if (stopLatLng.equals(new LatLng(0.0, 0.0))) {
                    stopsToClarifyCoords.add(stop);
                    continue;
                }
                BitmapDescriptor bitmapDescriptor = createStopBitmapDescriptor(stop, stop.getId() == lastStopId, false);
                MarkerOptions stopMarkerOptions = new MarkerOptions()
                        .position(stopLatLng)
                        .icon(bitmapDescriptor)
                        .anchor(0.2625f, 0.8625f)
                        .snippet(String.valueOf(stop.getId()));
                Marker stopMarker = mGoogleMap.addMarker(stopMarkerOptions);
                mStopMarkers.add(stopMarker);
            }

            if (!stopsToClarifyCoords.isEmpty()) {
                mClarifyCoordsOperationId = ProcessorHelper.
                        getInstance().
                        clarifyStopsCoordsWithGeocoder(stopsToClarifyCoords, mStopsAfterGeocoder);
            } else {
                requestMyLocation();
            }

        }
    }

    /**
     * A stop counts as completed when every pickup is picked or not picked and every dropoff is
     * dropped or not dropped; the flag starts true, so a stop with no legs is completed. The
     * result picks one of eight icons by last-stop, completed and selected; a completed last stop
     * that is selected gets ic_map_completed_sel_last_stop.
     */
    private BitmapDescriptor createStopBitmapDescriptor(StopModel stop, boolean isTheLastStop, boolean selected) {
        boolean isStopCompleted = true;
        for (LegModel pickup : stop.getPickups()) {
            isStopCompleted &= (pickup.isPicked() || pickup.isNotPicked());
        }
        for (LegModel dropoff : stop.getDropoffs()) {
            isStopCompleted &= (dropoff.isDropped() || dropoff.isNotDropped());
        }
        if (isTheLastStop) {
            if (isStopCompleted) {
                return selected ? BitmapDescriptorFactory.fromResource(R.drawable.ic_map_completed_sel_last_stop) :
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_map_completed_last_stop);
            } else {
                return selected ? BitmapDescriptorFactory.fromResource(R.drawable.ic_map_sel_last_stop) :
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_map_last_stop);
            }
        } else {
            if (isStopCompleted) {
                return selected ? BitmapDescriptorFactory.fromResource(R.drawable.ic_map_com_stop_point_selected) :
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_map_com_stop_point);
            } else {
                return selected ? BitmapDescriptorFactory.fromResource(R.drawable.ic_map_stop_point_selected) :
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_map_stop_point);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void DisablePreviousMarker() {
        if (previousSelectedMarker != null) {
            if (mStopMarkers.contains(previousSelectedMarker)) {
                String stopID = previousSelectedMarker.getSnippet();
                for (StopModel stop : mDelivery.getStops()) {
                    if (stop.getId() == Long.parseLong(stopID)) {
                        //Restore the unselected stop icon
                        previousSelectedMarker.setIcon(createStopBitmapDescriptor(stop, stop.getId() == lastStopId, false));
                        break;
                    }
                }
            } else {
                if (!previousSelectedMarker.equals(mMyLocationMarker)) {
                    //Restore the unselected POI icon
                    BitmapDescriptor bitmap = poiHelper.getMarkerIcon(getActivity(), previousSelectedMarker, false);
                    previousSelectedMarker.setIcon(bitmap);
                }
            }
        }
        poiDescriptionContainer.removeAllViews();
    }

    /**
     * Shows the map type picker; the map type itself is applied from Chest.RegistrationInfo in
     * onSharedPreferenceChanged and onResume.
     */
    private void onLayersClick() {
        DialogFragment dialog = ChangeMapTypeDialogFragment.getInstance();
        dialog.show(getActivity().getSupportFragmentManager(), ChangeMapTypeDialogFragment.class.getName());
    }

    /**
     * Walks the view tree recursively and sets a transparent background on each SurfaceView it
     * finds.
     */
    private void setMapTransparent(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMapTransparent((ViewGroup) child);
            } else if (child instanceof SurfaceView) {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * attachToRoot is false because the returned view is attached by the fragment framework.
     */
    private ViewGroup inflateParentLayout(LayoutInflater inflater, ViewGroup container) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_map_tracking, container, false);
    }

    private void setViewListeners() {
        mMyLocationImageButton.setOnClickListener(this);
        mLayersImageButton.setOnClickListener(this);
        mLocationDisabledView.setOnClickListener(this);
    }

    /**
     * Gestures stay on while built-in zoom controls, the my-location button and the toolbar are
     * turned off; ib_my_location drives requestMyLocation instead.
     */
    private void setGoogleMapOptions() {
        UiSettings uiSettings = mGoogleMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.margin_tracking_bottom);
        mGoogleMap.setPadding(0, 0, 0, bottomPadding);
        mGoogleMap.setMapType(Chest.RegistrationInfo.getMapType());
    }

    /**
     * Opens the system location settings screen.
     */
    private void onLocationDisableScreenClick() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Clears any selection before centering on the driver.
     */
    private void onMyLocationClick() {
        DisablePreviousMarker();
        requestMyLocation();
    }

    /**
     * If the camera is zoomed out by MAX_ZOOM_DIFF or more below DEFAULT_ZOOM it animates to the
     * marker at DEFAULT_ZOOM; otherwise it pans to the marker at the current zoom unless already
     * centered there. Returns false only when no animation was started.
     */
    private boolean moveCameraToMarker(Marker marker) {
        CameraPosition.Builder updateCamPositionBuilder = CameraPosition.builder(mGoogleMap.getCameraPosition());
        double currentCameraZoom = mGoogleMap.getCameraPosition().zoom;
        if (isNeedToZoom(currentCameraZoom)) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    updateCamPositionBuilder.zoom(MapUtils.DEFAULT_ZOOM).target(marker.getPosition()).build()
            ));
        } else if (isNeedToMoveCamera(marker)) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    updateCamPositionBuilder.target(marker.getPosition()).build()
            ));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Fits the bounds with equal padding on every side; always returns true.
     */
    private boolean moveCameraToBounds(LatLngBounds latLngBounds, int padding) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
        return true;
    }

    /**
     * Uses exact LatLng equality, so any difference in the target counts as a move.
     */
    private boolean isNeedToMoveCamera(Marker marker) {
        CameraPosition cameraPosition = mGoogleMap.getCameraPosition();
        return !cameraPosition.target.equals(marker.getPosition());
    }

    /**
     * True only when the current zoom is at least MAX_ZOOM_DIFF below DEFAULT_ZOOM; when zoomed in
     * past the default the difference is negative, so the camera never zooms out here.
     */
    private boolean isNeedToZoom(double currentCameraZoom) {
        return (MapUtils.DEFAULT_ZOOM - currentCameraZoom) >= MapUtils.MAX_ZOOM_DIFF;
    }

    /**
     * Returns true only when the marker was created on this call.
     */
    private boolean updateMyLocationMarker(LatLng latLng) {
        boolean markerAdded = false;
        try {
            if (mMyLocationMarker == null) {
                createMyLocationMarker(latLng);
                markerAdded = true;
            } else {
                mMyLocationMarker.setPosition(latLng);
            }
        } catch (NullPointerException e) {
            // Workaround while crash inside setPosition of Marker
            LogUtils.LOGD(TAG, "workaround while crash inside setPosition");
        }
        return markerAdded;
    }

    @SuppressWarnings("deprecation")
    private void createMyLocationMarker(LatLng latLng) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_tracking_pin);
        MarkerOptions stopMarkerOptions = new MarkerOptions()
                .position(latLng)
                .icon(bitmapDescriptor)
                .anchor(0.3235f, 0.97f);
        mMyLocationMarker = mGoogleMap.addMarker(stopMarkerOptions);
    }

    /**
     * Moves the driver marker, clears the follow flags and frames the camera. Stops count only
     * when both latitude and longitude are non-zero, a stricter test than the (0,0) check used
     * when drawing. Two valid stops plus the driver give bounds around three points; with no valid
     * stop the camera centers on the driver marker instead.
     */
    public void updateTrackingLocation(LatLng latLng) {
        if (latLng != null) {
            updateMyLocationMarker(latLng);
            mFollowMarker = false;
            mLocationRequestedRecently = false;
            if (mDelivery != null &&
                    mDelivery.getStops() != null &&
                    !mDelivery.getStops().isEmpty()) {
                int validCoordsCount = 0;
                LatLngBounds.Builder latLngBoundsBuilder = LatLngBounds.builder();
                for (StopModel stop : mDelivery.getStops()) {
                    LatLng stopLatLng = new LatLng(stop.getAddress().getLat(), stop.getAddress().getLng());
                    if (stopLatLng.latitude != 0.0 && stopLatLng.longitude != 0.0) {
                        latLngBoundsBuilder.include(stopLatLng);
                        validCoordsCount++;
                    }
                }
                // The driver's position is always included, so the bounds contain at least one
                // point.
                latLngBoundsBuilder.include(latLng);
                int bottomPadding = getResources().getDimensionPixelSize(R.dimen.margin_tracking_bottom);
                if (validCoordsCount > 0) {
                    moveCameraToBounds(latLngBoundsBuilder.build(), bottomPadding);
                    return;
                }
            }

            if (mMyLocationMarker != null) {
                moveCameraToMarker(mMyLocationMarker);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mFollowMarker && mLocationRequestedRecently) {
            mLocationRequestedRecently = false;
            mMyLocationImageButton.setSelected(true);
        } else if (mFollowMarker) {
            mFollowMarker = false;
            mMyLocationImageButton.setSelected(false);
        }
    }

    @Override
    public void onPanelSlide(View view, float v) {

    }

    /**
     * Each panel resting state moves the map buttons to sit above the panel's top edge.
     */
    @Override
    public void onPanelCollapsed(View view) {
        int top = view.getTop();
        relayoutMapButtons(top);
    }

    @Override
    public void onPanelExpanded(View view) {
        int top = view.getTop();
        relayoutMapButtons(top);
    }

    @Override
    public void onPanelAnchored(View view) {
        int top = view.getTop();
        relayoutMapButtons(top);
    }

    /**
     * Bottom margin = parent height − panel top + half margin. With parent 1000 px, top 700 px and
     * half margin 8 px the buttons get 308 px, 8 px above the panel. Needs the buttons to have
     * RelativeLayout params.
     */
    private void relayoutMapButtons(int top) {
        int additionalMarginBottom = getResources().getDimensionPixelSize(R.dimen.margin_half);
        int marginBottom = mParent.getHeight() - top + additionalMarginBottom;

        RelativeLayout.LayoutParams mMyLocationImageButtonLp =
                (RelativeLayout.LayoutParams) mMyLocationImageButton.getLayoutParams();
        mMyLocationImageButtonLp.bottomMargin = marginBottom;
        mMyLocationImageButton.setLayoutParams(mMyLocationImageButtonLp);
        mMyLocationImageButton.requestLayout();

        RelativeLayout.LayoutParams mLayersImageButtonLp =
                (RelativeLayout.LayoutParams) mLayersImageButton.getLayoutParams();
        mLayersImageButtonLp.bottomMargin = marginBottom;
        mLayersImageButton.setLayoutParams(mLayersImageButtonLp);
        mLayersImageButton.requestLayout();
    }

    /**
     * Requires mDelivery; enables forecasts and stores the key only when the recipient has a
     * non-empty weather key.
     */
    public void InitWeatherConfig() {
        RecipientHelper helper = Chest.getUserHelper(getActivity()).getRecipient(mDelivery.getRecipientId());
        if (helper != null && !TextUtils.isEmpty(helper.getmWeatherKey())) {
            allowWeatherReport = true;
            weatherApiKey = helper.getmWeatherKey();
        }
    }


    /**
     * The highlighted date is the shipping date when the selected marker is the first stop, the
     * delivery date when it is the last, else null; a single-stop load gets the shipping date.
     * With stop ids [5, 9] and snippet "9" the delivery date is used. Returns true only when
     * ForecastActivity is launched.
     */
    public boolean getForecastFromMarker(LatLng location) {

        String highlightedDate = null;

        if (previousSelectedMarker != null){
            if(mStopMarkers.size() > 0  && mStopMarkers.contains(previousSelectedMarker)){

                String stopID = previousSelectedMarker.getSnippet();

                boolean isFirstStop = String.valueOf(mDelivery.getStops().get(0).getId()).equals(stopID);
                boolean isLastStop = String.valueOf(mDelivery.getStops().get(mDelivery.getStops().size() -1).getId()).equals(stopID);

                if(isFirstStop){
                    highlightedDate = mDelivery.getShippingDate();
                } else if (isLastStop){
                    highlightedDate = mDelivery.getDeliveryDate();
                }
            }
        }

        if (allowWeatherReport) {
            // Both forecast and nearby-city URLs get the weather key as the APPID query parameter.
            Uri mForecastUri = Uri.parse(BehaviorHelper.getForecastUrl()).buildUpon()
                    .appendQueryParameter(WEATHER_APPID_KEY, weatherApiKey)
                    .build();

            Uri mFindCityUri = Uri.parse(BehaviorHelper.getForecastNearCityUrl()).buildUpon()
                    .appendQueryParameter(WEATHER_APPID_KEY, weatherApiKey)
                    .build();

            ForecastActivity.launch(getActivity(), mForecastUri, mFindCityUri, location, highlightedDate);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the map type key is acted on, and only once the map exists.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (mGoogleMap != null && Chest.RegistrationInfo.MAP_TYPE.equals(key)) {
            mGoogleMap.setMapType(Chest.RegistrationInfo.getMapType());
        }
    }

    /**
     * Finishes a request started while disconnected: connecting triggers this callback, which then
     * asks for the current location.
     */
    @Override
    public void onLocationClientConnected() {
        Log.d(TAG, "onLocationClientConnected() called");
        mLocationClient.getCurrentLocation();
    }

    @Override
    public void onLocationClientConnectionFailed() {
        //Nothing to do.
    }

    /**
     * Only valid fixes move the marker and camera, but every result is stored as the last known
     * location.
     */
    @Override
    public void onLocationResult(Location location) {
        if (LocationUtils.isLocationValid(location)) {
            updateTrackingLocation(LocationUtils.convertToLatLng(location));
        }

        Chest.putLastKnowLocation(location);
    }

    /**
     * A cached fix younger than five minutes is reused, otherwise a fresh one is requested. At
     * 12:00 a fix from 11:57 is reused and one from 11:54 triggers a request; a recent but invalid
     * fix leads to no update.
     */
    private void requestMyLocation() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, -5);
        Location cachedLocation = Chest.getLastKnowLocation();
        android.util.Log.d(TAG, "cachedLocation: [" + cachedLocation + "]");
        if (cachedLocation == null || cachedLocation.getTime() < c.getTimeInMillis()) {
            getCurrentLocation();
        } else if (LocationUtils.isLocationValid(cachedLocation)) {
            updateTrackingLocation(LocationUtils.convertToLatLng(cachedLocation));
        }
    }

    /**
     * Created once with the application context and reused; connect reports back through
     * onLocationClientConnected.
     */
    private void connectLocationClient() {
        if (mLocationClient == null) {
            mLocationClient = new GooglePlayLocationClient(getActivity().getApplicationContext());
        }
        mLocationClient.connect(this);
    }

    private void disconnectLocationClient() {
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }

    /**
     * A connected client is asked directly; otherwise connecting starts the request, completed in
     * onLocationClientConnected.
     */
    private void getCurrentLocation() {
        if (mLocationClient != null && mLocationClient.isConnected()) {
            mLocationClient.getCurrentLocation();
        } else {
            connectLocationClient();
        }
    }
}
