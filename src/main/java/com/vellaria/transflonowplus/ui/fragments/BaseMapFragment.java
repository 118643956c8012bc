/*
 * Shows a Google map in a MapView, forwards the fragment lifecycle to that view and centers it on
 * the device's location. Once getMapAsync delivers the map, onMapReady registers the click and
 * camera listeners, sets the UI options and requests a location. The request reuses a cached fix
 * from Chest if it is at most five minutes old; otherwise it connects a GooglePlayLocationClient
 * and waits for onLocationResult. Either path sets myLocation and calls onMyLocationChange, which
 * creates or moves a single marker and animates the camera to a zoom where the screen width spans
 * about fifty miles. Camera-idle events record the last target and zoom, and the location client
 * is disconnected in onStop.
 */
package com.vellaria.transflonowplus.ui.fragments;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.util.LocationUtils;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.MapUtils;
import com.vellaria.transflonowplus.util.location.LocationClientListener;
import com.vellaria.transflonowplus.util.location.clients.BaseLocationClient;
import com.vellaria.transflonowplus.util.location.clients.GooglePlayLocationClient;

import java.util.Calendar;

/** Base fragment to print google map to view
 *
 */
public abstract class BaseMapFragment extends BaseFragment implements
        View.OnClickListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        OnMapReadyCallback,
        GoogleMap.OnMapLongClickListener,
        LocationClientListener {

    protected static final String TAG = LogUtils.makeLogTag(BaseMapFragment.class);
    /**
     * Fifty miles at 1609.344 m per mile.
     */
    protected static final double FIFTY_MILES_IN_METERS = 80467.2; //meters
    protected Handler mHandler;
    protected GoogleMap mGoogleMap;
    protected MapView mGoogleMapView;
    protected Location myLocation;
    protected LinearLayout mPointDetailsContainer;
    protected LatLng mPrevTarget;
    /**
     * Stays at -1 until the first onCameraIdle records a real zoom.
     */
    protected float mPrevZoomLevel = -1;
    /**
     * Created on the first location fix, then only repositioned.
     */
    protected Marker mMyLocationMarker;
    protected Marker previousSelectedMarker;
    protected String previousSelectedMarkerSnipped;

    /**
     * Location Service
     */
    private BaseLocationClient mLocationClient;
    /**
     * Screen pixel (0, 0), projected by getRadius to find the map's top-left corner.
     */
    private final Point mUpperLeftCorner = new Point(0, 0);

    // Lifecycle Callbacks

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handler bound to the main thread's looper.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_base_map, container, false);
        ImageButton myLocationImageButton = (ImageButton) v.findViewById(R.id.ib_my_location);
        mPointDetailsContainer = (LinearLayout)v.findViewById(R.id.ll_point_details_container);

        mGoogleMapView = (MapView) v.findViewById(R.id.map_view);
        // MapView requires the fragment's lifecycle calls to be forwarded to it, starting with
        // onCreate.
        mGoogleMapView.onCreate(savedInstanceState);

        myLocationImageButton.setOnClickListener(this);

        // mGoogleMap stays null until onMapReady runs, so map calls made before then must be
        // guarded.
        mGoogleMapView.getMapAsync(this);


        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        mGoogleMap.setOnMarkerClickListener(this);
        mGoogleMap.setOnMapLongClickListener(this);
        mGoogleMap.setOnCameraIdleListener(this);
        mGoogleMap.setOnMapClickListener(this);

        initMapOptions();
        // The location is requested only after the map exists, because the marker and camera
        // updates need mGoogleMap.
        requestMyLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the location client; the next request reconnects it through getCurrentLocation.
        disconnectLocationClient();
    }

    @Override
    public void onResume() {
        mGoogleMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mGoogleMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Guarded because the map may never have been delivered.
        if (mGoogleMap != null) mGoogleMap.clear();
        mGoogleMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mGoogleMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mGoogleMapView.onLowMemory();
    }

    @Override
    public void onCameraIdle() {
        // Saves where the camera settled after each move.
        mPrevTarget = mGoogleMap.getCameraPosition().target;
        mPrevZoomLevel = mGoogleMap.getCameraPosition().zoom;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning false keeps the map's default marker-click behaviour.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Log.d(TAG, "onMapClicked");
        // A tap on the map clears any point details shown in the container.
        mPointDetailsContainer.removeAllViews();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }


    /**
     * Does nothing without a location; otherwise creates the marker once, moves it on later calls,
     * and then recenters the camera on it.
     */
    public void onMyLocationChange(){
        if (myLocation != null){

            if (mMyLocationMarker == null){
                createMyLocationMarker(MapUtils.getLatLng(myLocation));
            }else {
                mMyLocationMarker.setPosition(MapUtils.getLatLng(myLocation));
            }

            moveCameraToMarker(mMyLocationMarker);
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.ib_my_location:
                onMyLocationClick();
                break;
        }
    }

    /**
     * Invoked by the my location button in the UI.
     */
    protected void onMyLocationClick() {
        // onMapReady requests the location itself once the map arrives.
        if (mGoogleMap == null) return;
        requestMyLocation();
    }

    protected void moveCameraToMarker(Marker marker) {
        // Starting from the current position keeps bearing and tilt; only zoom and target are
        // replaced.
        CameraPosition.Builder updateCamPositionBuilder = CameraPosition.builder(mGoogleMap.getCameraPosition());
        float zoomLevel = calculateZoomLevel();
        if (marker != null) {
            LatLng position = marker.getPosition();
            Log.d(TAG, "zoom level = " + zoomLevel);
            if (position != null) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(updateCamPositionBuilder.zoom(zoomLevel).target(position).build()));
            }
        }
    }

    protected void createMyLocationMarker(LatLng myLocation) {
        MarkerOptions myLocationOptions = new MarkerOptions();


        // The marker is draggable and anchored at the given fractions of its icon's width and
        // height.
        BitmapDescriptor markerBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_tracking_pin);
        float anchorU = 0.3235f;
        float anchorV = 0.97f;

        myLocationOptions.position(myLocation)
                .icon(markerBitmap)
                .anchor(anchorU, anchorV)
                .draggable(true);
        mMyLocationMarker = mGoogleMap.addMarker(myLocationOptions);
    }

    /**
     * Same as the LatLng overload, except that it converts the Location through
     * MapUtils.getLatLng.
     */
    protected void createMyLocationMarker(Location myLocation) {
        MarkerOptions myLocationOptions = new MarkerOptions();


        BitmapDescriptor markerBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_tracking_pin);
        float anchorU = 0.3235f;
        float anchorV = 0.97f;

        myLocationOptions.position(MapUtils.getLatLng(myLocation))
                .icon(markerBitmap)
                .anchor(anchorU, anchorV)
                .draggable(true);
        mMyLocationMarker = mGoogleMap.addMarker(myLocationOptions);
    }


    protected void initMapOptions() {
        UiSettings settings = mGoogleMap.getUiSettings();
        settings.setAllGesturesEnabled(true);
        settings.setZoomControlsEnabled(false);
        // The layout's own ib_my_location button is used instead of the map's built-in one.
        settings.setMyLocationButtonEnabled(false);
        settings.setMapToolbarEnabled(false);
    }

    /**
     * Calculate zoom level of map for showing 50 miles radius location
     *
     * @return zoom level of google map
     */
    protected float calculateZoomLevel() {

        // Uses the full screen width in pixels, not the map view's width.
        DisplayMetrics display = getActivity().getResources().getDisplayMetrics();
        float width = display.widthPixels;

        double equatorLength = 40075004; // in meters
        double widthInPixels = 256;
        // Metres per pixel at zoom 0, where the world is 256 px wide: about 156543.
        double metersPerPixel = equatorLength / widthInPixels;
        int zoomLevel = 1;

        // Halves the scale until the screen width covers at most FIFTY_MILES_IN_METERS. For
        // example, at 1080 px, 156543 m/px halves twelve times to 38.2 m/px, about 41 km of
        // width, leaving zoomLevel at 13.
        while ((width * metersPerPixel) > FIFTY_MILES_IN_METERS) {
            metersPerPixel /= 2;
            ++zoomLevel;
        }

        Log.d(TAG, "zoom level = " + zoomLevel);
        // zoomLevel started at 1 for the zoom-0 scale. Subtracting one gives the zoom that passed,
        // which is 12 in the example above.
        return --zoomLevel;
    }

    /**
     * Get visible region radius on map in meters
     *
     * @return radius of visible map in meters
     */
    protected float getRadius(CameraPosition cameraPosition, Projection projection) {
        // Distance from the camera target to the top-left screen corner, or 0 when either point
        // cannot be converted to a Location.
        float dist = 0;
        Location center = MapUtils.getLocation(cameraPosition.target);
        LatLng leftCorner = projection.fromScreenLocation(mUpperLeftCorner);
        Location loc = MapUtils.getLocation(leftCorner);

        if (center != null && loc != null) {
            dist = center.distanceTo(loc);
        }

        return dist;
    }

    /**
     * Get visible region radius on map in miles
     *
     * @return radius of visible map in miles
     */
    protected double getRadiusInMiles(CameraPosition cameraPosition, Projection projection) {
        double dist = 0;
        float distInMeter = getRadius(cameraPosition, projection);
        if (distInMeter != 0) {
            // For example, 16093.4 m gives 10 miles; a zero distance stays 0.
            dist = distInMeter / 1609.34;
        }

        return dist;
    }

    private void requestMyLocation(){
        final Calendar c = Calendar.getInstance();
        // Cutoff five minutes before now: a fix 3 minutes old is reused, while one 6 minutes old
        // triggers a fresh request.
        c.add(Calendar.MINUTE, -5);

        Location cachedLocation = Chest.getLastKnowLocation();
        android.util.Log.d(TAG, "cachedLocation: [" + cachedLocation + "]");

        if (cachedLocation != null && cachedLocation.getTime() >= c.getTimeInMillis()){

            myLocation = cachedLocation;
            onMyLocationChange();
        } else {
            getCurrentLocation();
        }
    }


    // Location Services
    private void connectLocationClient(){
        // The client is created once with the host activity and then reused.
        if (mLocationClient == null) {
            this.mLocationClient = new GooglePlayLocationClient(getBaseActivity());
        }

        // Passes this fragment as the listener, so onLocationClientConnected then asks for a
        // location.
        this.mLocationClient.connect(this);
    }

    private void disconnectLocationClient(){
        if (this.mLocationClient != null) this.mLocationClient.disconnect();
    }

    private void getCurrentLocation(){
        // A connected client is asked directly; otherwise the location is requested from the
        // connect callback.
        if (this.mLocationClient != null && this.mLocationClient.isConnected()){
            this.mLocationClient.getCurrentLocation();
        }else{
            connectLocationClient();
        }
    }

    @Override
    public void onLocationClientConnected() {
        Log.d(TAG, "onLocationClientConnected() called");

        this.mLocationClient.getCurrentLocation();
    }

    @Override
    public void onLocationClientConnectionFailed() {
        // Only logged, so myLocation and the marker keep their previous values.
        Log.w(TAG, "onLocationClientConnectionFailed");
    }

    @Override
    public void onLocationResult(Location location) {
        Log.d(TAG, "onLocationResult() called with: location = [" + location + "]");

        // Invalid fixes are dropped; a valid one is cached so requestMyLocation can reuse it for
        // five minutes.
        if (LocationUtils.isLocationValid(location)){
            myLocation = location;

            onMyLocationChange();

            // Store this as last know location
            Chest.putLastKnowLocation(location);
        }
    }
}
