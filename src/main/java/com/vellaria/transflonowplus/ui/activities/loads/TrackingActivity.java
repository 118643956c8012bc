package com.vellaria.transflonowplus.ui.activities.loads;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.loads.tracking.TrackingMapFragment;
import com.vellaria.transflonowplus.ui.fragments.loads.tracking.TrackingStopsListFragment;
import com.vellaria.transflonowplus.ui.widgets.loads.SlidingUpPanelLayout;
import com.vellaria.transflonowplus.util.LogUtils;

/**
 * Shows the tracking map and stops list for one delivery. Sliding the bottom panel notifies the
 * map fragment so the map can expand with it.
 */
public class TrackingActivity
    extends BaseActivity {

    // the log tag
    private static final String TAG = LogUtils.makeLogTag(TrackingActivity.class);

    // we need the manager tag for the maps fragment and the stops fragment.
    private static final String MAP_FRAGMENT_TAG = "TrackingMapFragment";
    /**
     * findFragmentByTag returns null unless a fragment was registered with exactly this tag.
     */
    private static final String STOPS_FRAGMENT_TAG = "TrackingStopsListFragment";

    // request code whose results are passed on to the map and stops fragments
    private static final int TRACKED_STOPS_REQUEST_CODE = 1000;

    // save instance for the delivery id
    private static final String DELIVERY_ID_OUT_STATE = "delivery_id_out_state";

    // keep the delivery id, this is what matters.
    private long mDeliveryId;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the panel and fragment lookups below, which need the inflated views.
        this.setContentView(R.layout.activity_tracking_layout);

        // prepare the standard message and alerts icons
        this.addAlertsMessagesHomeIcons();

        // In both branches, -1 means no delivery id was supplied.
        if (savedInstanceState == null) {
            // if the Activity is being launched new

            // put the intents in local variable for clarity
            final long DELIVERY_ID = this.getIntent().getLongExtra("delivery_id", -1);

            this.mDeliveryId = DELIVERY_ID;
        } else {
            // if the activity is being relaunched from savedInstanceState

            // put the Intents in local variable for clarity
            final long DELIVERY_ID = savedInstanceState.getLong(DELIVERY_ID_OUT_STATE, -1);

            this.mDeliveryId = DELIVERY_ID;
        }

        // the panel that will be sending notifications to the map fragment
        SlidingUpPanelLayout slidingUpPanel = (SlidingUpPanelLayout) this
                .findViewById(R.id.sliding_up_panel);

        // set the listener so the map can be expanded when the sliding panel expands
        slidingUpPanel.setPanelSlideListener(getMapFragment());
    }

    /**
     * The tracking map view fragment.
     *
     * @return TrackingMapFragment The {@link TrackingMapFragment}
     */
    private TrackingMapFragment getMapFragment() {

        // Return the map fragment
        return (TrackingMapFragment) this.getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
    }

    /**
     * @return TrackingStopsListFragment
     */
    private TrackingStopsListFragment getStopsFragment() {

        // Return the stopps list fragment
        return (TrackingStopsListFragment) this.getSupportFragmentManager()
                .findFragmentByTag(STOPS_FRAGMENT_TAG);
    }

    /**
     * {@inheritDoc}
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored so that the restore branch in onCreate gets the id without the intent.
        outState.putLong(DELIVERY_ID_OUT_STATE, this.mDeliveryId);
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The base class dispatches first. Results for TRACKED_STOPS_REQUEST_CODE are then also
        // forwarded to both fragments by hand.
        super.onActivityResult(requestCode, resultCode, data);

        // Logged at error level for every result, whether or not the request code matches.
        LogUtils.LOGE(TAG, "onActivityResult =" + String.valueOf(requestCode) + "; " + String.valueOf(resultCode));

        // If we have the correct activity returning the result - pass the results to the fragment
        if (requestCode == TRACKED_STOPS_REQUEST_CODE) {

            // Resolve the map fragment
            TrackingMapFragment mapFragment = this.getMapFragment();

            // Resolve the stops fragmnet
            TrackingStopsListFragment stopsFragment = this.getStopsFragment();

            // Resolve the proper fragment on the result
            mapFragment.onActivityResult(requestCode, resultCode, data);

            // Resolve to resolve the proper fragment
            stopsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
