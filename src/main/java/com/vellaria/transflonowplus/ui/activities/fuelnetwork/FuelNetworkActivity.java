/*
 * Shows the fuel network map screen. onCreate sets up a frame layout, hides the progress indicator
 * and refresh button, shows the fragment container, and places the map fragment with the launching
 * Intent's extras. onNewIntent passes later extras to the same fragment through
 * placeProperFragment, but only while that fragment is attached.
 */
package com.vellaria.transflonowplus.ui.activities.fuelnetwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.fuelnetwork.FuelNetworkMapFragment;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;

/**
 * The FuelNetwork Activity hosts the fuel network map fragment.
 *
 */
public class FuelNetworkActivity extends BaseActivity {

	private static final String TAG = Log.getNormalizedTag(FuelNetworkActivity.class);

	// The tag for the main fragment
	private static final String TAG_FUEL_NETWORK_MAP_FRAGMENT = FuelNetworkMapFragment.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_frame);
		addAlertsMessagesHomeIcons();
		findViewById(R.id.progress).setVisibility(View.GONE);
		findViewById(R.id.btn_refresh).setVisibility(View.GONE);
		findViewById(R.id.fragments_container).setVisibility(View.VISIBLE);

		// The fragment is placed only on a fresh start; after a recreation the fragment manager
		// restores the existing map fragment from the saved state.
		if (null == savedInstanceState) {
			placeProperFragment(TAG_FUEL_NETWORK_MAP_FRAGMENT, getIntent()
					.getExtras());
		}

		// Canceled is what a caller that started this screen for a result gets back, unless
		// something later sets another result.
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.LOGD(TAG, "onNewIntent " + intent);
		// Pass the new extras to the map fragment if it is attached
		Fragment mf = getSupportFragmentManager().findFragmentByTag(
				TAG_FUEL_NETWORK_MAP_FRAGMENT);
		// If the fragment is missing or detached, the new Intent's extras are ignored.
		if (mf != null && !mf.isDetached()) {
			placeProperFragment(TAG_FUEL_NETWORK_MAP_FRAGMENT, intent.getExtras());
		}

	}

}
