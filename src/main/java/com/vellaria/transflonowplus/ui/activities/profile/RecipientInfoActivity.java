/*
 * Hosts the recipient-details fragment in the shared container and adds an edit-labelled button,
 * placing the fragment from the launch extras.
 */
package com.vellaria.transflonowplus.ui.activities.profile;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.profile.RecipientInfoFragment;
import com.vellaria.transflonowplus.util.Log;

public class RecipientInfoActivity extends BaseActivity {
    private static final String TAG = Log.getNormalizedTag(RecipientInfoActivity.class);

    private static final String FRAGMENT_TAG_EDIT_RECIPIENT = RecipientInfoFragment.class.getName();

    /**
     * Custom result codes, kept apart from the platform's RESULT_OK (-1), RESULT_CANCELED (0) and
     * RESULT_FIRST_USER (1).
     */
    public static final int RESULT_EDITED = 2;
    public static final int RESULT_DELETED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        addLabeledButton(R.string.label_edit);

        // Placed only on first creation, so a restored fragment is not duplicated.
        if (savedInstanceState == null) {
            placeProperFragment(FRAGMENT_TAG_EDIT_RECIPIENT, getIntent().getExtras());
        }
    }
}
