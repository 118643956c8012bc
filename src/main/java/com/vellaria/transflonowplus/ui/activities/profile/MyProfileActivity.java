package com.vellaria.transflonowplus.ui.activities.profile;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.profile.MyProfileFragment;

/**
 * Profile screen: the user's details and the rows that open edit profile, settings, recipients
 * and licence.
 */
public class MyProfileActivity extends BaseActivity {

    private static final String FRAGMENT_TAG_MY_PROFILE = MyProfileFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            placeProperFragment(FRAGMENT_TAG_MY_PROFILE, getIntent().getExtras());
        }
    }
}
