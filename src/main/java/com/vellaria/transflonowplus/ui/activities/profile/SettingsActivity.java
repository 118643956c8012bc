/*
 * Inflates the shared single-container layout and, on first creation, places SettingsFragment with
 * this activity's intent extras as its arguments; the activity itself holds no settings logic.
 */
package com.vellaria.transflonowplus.ui.activities.profile;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.profile.SettingsFragment;

/**
 * Hosts the app settings.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * The fragment's class name is the tag that placeProperFragment is given.
     */
    private static final String FRAGMENT_TAG_SETTINGS = SettingsFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            placeProperFragment(FRAGMENT_TAG_SETTINGS, getIntent().getExtras());
        }
    }
}
