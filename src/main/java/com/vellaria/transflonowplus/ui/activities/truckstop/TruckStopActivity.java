/*
 * Hosts TruckStopsFragment inside the generic frame layout and passes the launch extras on to it.
 * The layout's progress and refresh views are hidden. The result defaults to cancelled unless a
 * later setResult call replaces it.
 */
package com.vellaria.transflonowplus.ui.activities.truckstop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.truckstop.TruckStopsFragment;
import com.vellaria.transflonowplus.util.LogUtils;

public class TruckStopActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(TruckStopActivity.class);

    public final static String EXTRA_TRUCK_STOP_FEATURE = "extra_feature";

    private static final String TAG_LOCATION_CHOOSER_FRAGMENT = TruckStopsFragment.class.getName();

    // @formatter:off
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_frame);

        addAlertsMessagesHomeIcons();

        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.btn_refresh).setVisibility(View.GONE);
        // The fragment container is made visible because this layout's progress and refresh
        // controls are not used on this screen.
        findViewById(R.id.fragments_container).setVisibility(View.VISIBLE);

        // The fragment is placed only on first creation; after recreation the fragment manager
        // restores the one already placed.
        if (savedInstanceState == null) {
            placeProperFragment(TAG_LOCATION_CHOOSER_FRAGMENT, getIntent().getExtras());
        }

        // Callers get RESULT_CANCELED unless a later setResult call replaces it.
        setResult(Activity.RESULT_CANCELED);
    }
    // @formatter:on

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.LOGD(TAG, "onNewIntent " + intent);
    }

    /**
     * String values defined alongside EXTRA_TRUCK_STOP_FEATURE, the extra key declared above.
     */
    public static class TruckStopsFeaturesFilter {
        public static String NO_FILTER = "none";

        public static String WITH_PRINTER = "print";
    }
}
