package com.vellaria.transflonowplus.ui.activities.profile;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.profile.RecipientsFragment;

/**
 * Lists the user's recipients. The fragment reads the user from this activity's "user_model_extra".
 */
public class RecipientsActivity extends BaseActivity {

    private static final String FRAGMENT_TAG_RECIPIENTS = RecipientsFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            placeProperFragment(FRAGMENT_TAG_RECIPIENTS, getIntent().getExtras());
        }
    }
}
