/*
 * Places the registration fragment in the shared fragment container and passes the launching
 * intent's extras on as its arguments.
 */
package com.vellaria.transflonowplus.ui.activities.registration;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.BaseRegistrationActivity;
import com.vellaria.transflonowplus.ui.fragments.registration.RegistrationFragment;

/**
 * Registration step after the licence: hosts the form for the user's details and first recipient.
 */
public class RegistrationActivity extends BaseRegistrationActivity {

    /**
     * The fragment's class name doubles as its tag.
     */
    private static final String FRAGMENT_TAG_REGISTRATION = RegistrationFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // Only on first creation, since after recreation the fragment manager restores the
        // fragment already placed.
        if (savedInstanceState == null) {
            placeProperFragment(FRAGMENT_TAG_REGISTRATION, getIntent().getExtras());
        }
    }
}
