package com.vellaria.transflonowplus.ui.activities.loads;

import android.os.Bundle;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.loads.deliveries.ContentsInfoFragment;
import com.vellaria.transflonowplus.util.LogUtils;

/**
 * Hosts a ContentsInfoFragment in the shared frame layout, with the progress bar and refresh
 * button hidden. The fragment is placed only on a fresh start because the fragment manager
 * re-creates it after a restore. The intent extras become its arguments.
 */
public class ContentsInfoActivity extends BaseActivity {

    // log tag
    private static final String TAG = LogUtils.makeLogTag(ContentsInfoActivity.class);

    // fragments
    private static final String TAG_DELIVERY_CONTENTS_FRAGMENT = ContentsInfoFragment.class.getName();

    // Our main callback method.
    @Override protected void onCreate(final Bundle savedInstanceState) {

        // Perform the super method first.
        super.onCreate(savedInstanceState);

        // Move to the content view
        this.setContentView(R.layout.layout_frame);

        // Prepare the alerts and messages
        this.addAlertsMessagesHomeIcons();

        // Resolve the progress bar
        this.findViewById(R.id.progress).setVisibility(View.GONE);

        // Resolve the refresh button
        this.findViewById(R.id.btn_refresh).setVisibility(View.GONE);

        // Resolve the fragments container
        this.findViewById(R.id.fragments_container).setVisibility(View.VISIBLE);

        // If this is the first run, then add the fragment.
        if (savedInstanceState == null) {

            // Place the proper fragment
            this.placeProperFragment(TAG_DELIVERY_CONTENTS_FRAGMENT, this.getIntent().getExtras());
        }
    }
}
