/*
 * Hosts the add-recipient fragment in the shared fragment container, passing along every extra the
 * activity was launched with so the fragment gets the same arguments.
 */
package com.vellaria.transflonowplus.ui.activities.profile;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.BaseRegistrationActivity;
import com.vellaria.transflonowplus.ui.fragments.profile.AddNewRecipientFragment;
import com.vellaria.transflonowplus.util.Log;

public class AddNewRecipientActivity extends BaseRegistrationActivity {
    private static final String TAG = Log.getNormalizedTag(AddNewRecipientActivity.class);
    /**
     * Public extra key; FillRecipientInfoActivity sets it when it opens this screen, so its value
     * is read from the launch extras.
     */
    public static final String FLAG_FROM_PROFILE = "flag_from_profile";

    private static final String FRAGMENT_TAG_ADD_NEW_RECIPIENT = AddNewRecipientFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // The fragment is placed only on first creation, so a recreated activity keeps the one the
        // system restores instead of adding a second copy.
        if (savedInstanceState == null) {
            placeProperFragment(FRAGMENT_TAG_ADD_NEW_RECIPIENT, getIntent().getExtras());
        }
    }
}
