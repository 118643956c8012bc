/*
 * Shows the weather map screen: onCreate inflates the shared frame layout, hides its progress and
 * refresh views, shows the fragment container and places the weather map fragment, passing it the
 * launching intent's extras. When the activity receives a new intent and that fragment is present
 * and attached, the fragment is placed again under the same tag with the new extras. The result
 * stays RESULT_CANCELED unless something else changes it.
 */
package com.vellaria.transflonowplus.ui.activities.weather.weather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.weather.WeatherMapFragment;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;

public class WeatherActivity extends BaseActivity {
    // ----------------------------------
    // CONSTS
    // ----------------------------------
    /** Class's TAG for debug purposes */
    private static final String TAG = Log.getNormalizedTag(WeatherActivity.class);
    /** Tag of the weather map fragment */
    private static final String TAG_WEATHER_FRAGMENT = WeatherMapFragment.class.getName();

    // ----------------------------------
    // LIFECYCLE
    // ----------------------------------
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.layout_frame);

        addAlertsMessagesHomeIcons();

        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.btn_refresh).setVisibility(View.GONE);

        findViewById(R.id.fragments_container).setVisibility(View.VISIBLE);
        // On recreation the fragment manager restores the fragment, so it is placed only on a
        // first launch to avoid a second copy.
        if (savedInstance == null) {
            placeProperFragment(TAG_WEATHER_FRAGMENT, getIntent().getExtras());
        }

        // A caller that started this screen for a result gets RESULT_CANCELED unless the result is
        // set again later.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtils.LOGD(TAG, "onNewIntent " + intent);

        // The lookup uses the same tag the fragment was placed with in onCreate, so it finds that
        // instance.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_WEATHER_FRAGMENT);
        if (fragment != null && !fragment.isDetached()) {
            placeProperFragment(TAG_WEATHER_FRAGMENT, intent.getExtras());
        }
    }
}
