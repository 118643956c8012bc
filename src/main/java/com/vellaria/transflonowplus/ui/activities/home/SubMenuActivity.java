package com.vellaria.transflonowplus.ui.activities.home;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.home.HomeFragment;
import com.vellaria.transflonowplus.util.Log;

/**
 * The SubMenu Activity is in charge to manage the initial option to start operation.
 *
 */
public class SubMenuActivity extends BaseActivity {
	
	private static final String TAG = Log.getNormalizedTag(SubMenuActivity.class);

	// The tag for the home fragment
	private static final String FRAGMENT_TAG_HOME =
                                           HomeFragment.class.getName();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        addAlertsMessagesHomeIcons();
        // Skipped after a restore, where the fragment manager re-adds the fragment itself.
        if(null == savedInstanceState) {
            // Uses the same HomeFragment as HomeActivity, but passes this intent's extras to it
            // and skips the registration checks.
            placeProperFragment(FRAGMENT_TAG_HOME,getIntent().getExtras());
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
    }
}
