/*
 * Shows truck stops as map markers around the camera center, with a details row for the tapped
 * stop. When the camera goes idle, a radius is derived from the visible area and a delayed request
 * is posted. The results reach stopsObserver, which redraws all markers and rebuilds the
 * name-keyed lookup that marker taps read. The selected stop is remembered by its snippet (its
 * name), so the highlight survives each redraw. The feature filter comes from the launching intent
 * on first creation, or from saved state on recreation.
 */
package com.vellaria.transflonowplus.ui.fragments.truckstop;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.loads.TruckstopModel;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.ui.activities.truckstop.TruckStopActivity;
import com.vellaria.transflonowplus.ui.adapters.maps.AddressAdapter;
import com.vellaria.transflonowplus.ui.fragments.BaseMapFragment;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.LocationUtils;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observer;

public class TruckStopsFragment extends BaseMapFragment {

    private static final String TAG = LogUtils.makeLogTag(TruckStopsFragment.class);

    private BitmapDescriptor truckStopIcon;
    private BitmapDescriptor truckStopIconSelected;
    private Runnable mRequestTruckStopRunnable;
    /**
     * Maps each stop name to its model, since marker snippets hold names. If two stops share a
     * name, the last one added wins.
     */
    private HashMap<String, TruckstopModel> mAddresses;
    /**
     * Sent with every request. It falls back to NO_FILTER when the intent has no "extra_feature"
     * extra.
     */
    private String truckStopFilter;
    /**
     * Serializes marker redraws against marker-click handling, which both read and replace the
     * selected marker and the lookup.
     */
    private final Object lock = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            truckStopFilter = getActivity().getIntent().getStringExtra("extra_feature");
            if(truckStopFilter == null) truckStopFilter = TruckStopActivity.TruckStopsFeaturesFilter.NO_FILTER;
        } else {
            truckStopFilter = savedInstanceState.getString("extra_feature", TruckStopActivity.TruckStopsFeaturesFilter.NO_FILTER);
        }

        mAddresses = new HashMap<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_feature", truckStopFilter);
    }

    /**
     * Completion and errors are ignored, so a failed request leaves the current markers on the map
     * unchanged.
     */
    private Observer<List<TruckstopModel>> stopsObserver = new Observer<List<TruckstopModel>>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(List<TruckstopModel> stopModelList) {
            updateMapWithPointList(stopModelList);
        }
    };

    private void updateMapWithPointList(List<TruckstopModel> addresses) {
        synchronized (lock) {
            // Saves the selected stop's name before clear() drops every marker, so the loop below
            // can highlight the matching new marker.
            if (previousSelectedMarker != null && !previousSelectedMarker.equals(mMyLocationMarker)) {
                previousSelectedMarkerSnipped = previousSelectedMarker.getSnippet();
            }

            previousSelectedMarker = null;
            // Clearing the map also removes the my-location marker, which is why it is recreated
            // below when the location is valid.
            mGoogleMap.clear();

            mAddresses.clear();

            if (LocationUtils.isLocationValid(myLocation)) {
                createMyLocationMarker(myLocation);
            }
            // Fractions of the icon's width and height that sit on the stop's coordinate: 26.25%
            // from the left and 86.25% from the top.
            float anchorU = 0.2625f, anchorV = 0.8625f;
            //add truck stop markers

            for (TruckstopModel model : addresses) {
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(model.getLat(), model.getLng()))
                        .anchor(anchorU, anchorV)
                        .snippet(model.getName());

                // A stop whose name equals the saved snippet is drawn selected and becomes
                // previousSelectedMarker again. An empty snippet, as set by a map click, selects
                // nothing.
                if (!TextUtils.isEmpty(previousSelectedMarkerSnipped) && previousSelectedMarkerSnipped.equals(model.getName())) {
                    options.icon(getTruckStopIconSelected());
                    previousSelectedMarker = mGoogleMap.addMarker(options);
                } else {
                    options.icon(getTruckStopIcon());
                    mGoogleMap.addMarker(options);
                }

                mAddresses.put(model.getName(), model);
            }
        }
    }

    @Override
    public void onCameraIdle() {
        // map stopped moving request truck stops near current center
        int radius = (int) getRadiusInMiles(mGoogleMap.getCameraPosition(), mGoogleMap.getProjection());
        // The cast truncates, so a span under one mile (for example 0.7) gives 0 and falls back to
        // the default radius.
        if (radius == 0) radius = BehaviorHelper.getDefaultTruckStopMapRequestMiles();

        requestTruckStopList(radius);

        super.onCameraIdle();
    }

    /**
     * Debounces requests. Each call cancels the pending runnable and posts a new one 1500 ms
     * later, so several quick camera stops lead to one request. The runnable reads mPrevTarget
     * when it runs, not when it is posted.
     */
    private void requestTruckStopList(final int requestRadius) {
        if (mRequestTruckStopRunnable != null) {
            mHandler.removeCallbacks(mRequestTruckStopRunnable);
        }
        mRequestTruckStopRunnable = new Runnable() {
            @Override
            public void run() {
                ProcessorHelper.getInstance().getTruckstops(MapUtils.getLocation(mPrevTarget), requestRadius, truckStopFilter, stopsObserver);
            }
        };

        mHandler.postDelayed(mRequestTruckStopRunnable, 1500);
    }

    /**
     * Returns true only for truck stop markers. A tap on the my-location marker returns false,
     * which lets the map apply its default marker behavior. For a stop, the highlight moves from
     * the old selection to this marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d(TAG, "on Marker Click");
        boolean res = false;
        synchronized (lock) {
            // The details pane is emptied on every tap, including a tap on the my-location marker.
            mPointDetailsContainer.removeAllViews();
            if (!marker.equals(mMyLocationMarker)) {
                if (previousSelectedMarker != null && !previousSelectedMarker.equals(mMyLocationMarker)) {
                    previousSelectedMarker.setIcon(getTruckStopIcon());
                }
                marker.setIcon(getTruckStopIconSelected());

                // Details appear only if the snippet is in the lookup. The highlight and selection
                // are updated either way.
                if (mAddresses.containsKey(marker.getSnippet())) {
                    List<TruckstopModel> truckstop = new ArrayList<>();
                    truckstop.add(mAddresses.get(marker.getSnippet()));
                    // A one-item adapter is used so the details pane reuses that adapter's row
                    // layout for this single stop.
                    AddressAdapter adapter = new AddressAdapter(getActivity(), truckstop);
                    mPointDetailsContainer.addView(adapter.getView(0, null, mPointDetailsContainer));
                }
                previousSelectedMarker = marker;
                previousSelectedMarkerSnipped = marker.getSnippet();
                res = true;
            }
        }
        return res;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        super.onMapClick(latLng);
        if (previousSelectedMarker != null && !previousSelectedMarker.equals(mMyLocationMarker)) {
            previousSelectedMarker.setIcon(getTruckStopIcon());
        }
        // An empty snippet means the next redraw highlights no marker.
        previousSelectedMarkerSnipped = "";
        previousSelectedMarker = null;
        mPointDetailsContainer.removeAllViews();
    }

    /**
     * Both icons are created from resources on first use and then cached for every later marker.
     */
    public BitmapDescriptor getTruckStopIconSelected() {
        if (truckStopIconSelected == null) {
            truckStopIconSelected = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_point_selected);
        }
        return truckStopIconSelected;
    }

    public BitmapDescriptor getTruckStopIcon() {
        if (truckStopIcon == null) {
            truckStopIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_point);
        }
        return truckStopIcon;
    }
}
