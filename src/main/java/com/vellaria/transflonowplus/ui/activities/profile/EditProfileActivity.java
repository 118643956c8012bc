package com.vellaria.transflonowplus.ui.activities.profile;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.profile.EditProfileFragment;

/**
 * Hosts the edit profile form. The fragment reads the user from this activity's
 * "user_model_extra" and sets the result.
 */
public class EditProfileActivity extends BaseActivity {

    private static final String FRAGMENT_TAG_EDIT_PROFILE = EditProfileFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            placeProperFragment(FRAGMENT_TAG_EDIT_PROFILE, getIntent().getExtras());
        }
    }
}
