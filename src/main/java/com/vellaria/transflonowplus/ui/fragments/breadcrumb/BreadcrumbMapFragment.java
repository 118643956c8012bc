/*
 * Loads breadcrumb records once the map is ready and draws one marker for each record, titled with
 * its timestamp. onMapReady calls loadBreadcrumbPoints, which runs a GetBreadcrumbOperation
 * through a Processor and reports to breadcrumbObserver. That observer passes a non-empty list to
 * showPoints, which adds the markers to mGoogleMap from BaseMapFragment.
 */
package com.vellaria.transflonowplus.ui.fragments.breadcrumb;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vellaria.transflonowplus.data.model.breadcrumb.BreadcrumbModel;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.operations.impl.breadcrumb.GetBreadcrumbOperation;
import com.vellaria.transflonowplus.ui.fragments.BaseMapFragment;
import com.vellaria.transflonowplus.util.Log;

import java.util.List;

import rx.Observer;

public class BreadcrumbMapFragment extends BaseMapFragment {
    private static final String TAG = Log.getNormalizedTag(BreadcrumbMapFragment.class);

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Loading starts here rather than in onStart, so mGoogleMap already exists when showPoints
        // adds markers.
        loadBreadcrumbPoints();
    }

    @Override
    public void onMapClick(LatLng point) {
        super.onMapClick(point);

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();

        // Returning true tells the map the tap is handled, so the map's default marker behaviour
        // does not run. The info window showing the timestamp title is opened explicitly above.
        return true;
    }

    private void loadBreadcrumbPoints() {
        Processor<List<BreadcrumbModel>> processor = new Processor();
        processor.performOperation(Processor.getId(), new GetBreadcrumbOperation(getContext()), breadcrumbObserver);
    }

    private Observer<List<BreadcrumbModel>> breadcrumbObserver = new Observer<List<BreadcrumbModel>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            Log.d(TAG, "Failed to load breadcrumb points: " + e);
        }

        @Override
        public void onNext(List<BreadcrumbModel> breadcrumbs) {
            // A null list and an empty list both end with a log line. No markers are added or
            // removed.
            if(breadcrumbs == null || breadcrumbs.size() == 0) {
                Log.d(TAG, "No points available");
            } else {
                showPoints(breadcrumbs);
            }
        }
    };

    private void showPoints(List<BreadcrumbModel> points) {
        MarkerOptions markerOptions = new MarkerOptions();

        // One MarkerOptions is reused. Each addMarker call builds its marker from the position and
        // title set in that pass of the loop.
        for(BreadcrumbModel breadcrumbModel : points) {
            LatLng latLng = new LatLng(breadcrumbModel.getLatitude(), breadcrumbModel.getLongitude());
            markerOptions.position(latLng);
            markerOptions.title(String.format("timestamp: %s", breadcrumbModel.getTimeStamp()));
            mGoogleMap.addMarker(markerOptions);
        }
    }
}
