/*
 * Hosts the breadcrumb map fragment inside the shared frame layout, with the alerts, messages and
 * home icons in the bar. The fragment is placed from the launch extras on a fresh start. A later
 * intent re-places it with the new extras only if the fragment is present and attached. The result
 * defaults to cancelled.
 */
package com.vellaria.transflonowplus.ui.activities.breadcrumb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.breadcrumb.BreadcrumbMapFragment;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;

public class BreadcrumbActivity extends BaseActivity {

    private static final String TAG = Log.getNormalizedTag(BreadcrumbActivity.class);

    private final static String TAG_BREADCRUMB_MAP_FRAGMENT = BreadcrumbMapFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_frame);

        addAlertsMessagesHomeIcons();

        // The frame layout also holds a progress view and a refresh button, which this screen does
        // not use.
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.btn_refresh).setVisibility(View.GONE);
        findViewById(R.id.fragments_container).setVisibility(View.VISIBLE);

        // On recreation the fragment manager restores the existing fragment, so it is placed only
        // on a fresh start.
        if (savedInstanceState == null) {
            placeProperFragment(TAG_BREADCRUMB_MAP_FRAGMENT, getIntent().getExtras());
        }

        // A caller that started this screen for a result sees cancelled unless a later step sets
        // another result.
        setResult(RESULT_CANCELED);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.LOGD(TAG, "onNewIntent " + intent);

        // Found by its class-name tag. A missing or detached fragment leaves the new intent's
        // extras unused.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_BREADCRUMB_MAP_FRAGMENT);
        if (fragment != null && !fragment.isDetached()) {
            placeProperFragment(TAG_BREADCRUMB_MAP_FRAGMENT, intent.getExtras());
        }
    }

}
