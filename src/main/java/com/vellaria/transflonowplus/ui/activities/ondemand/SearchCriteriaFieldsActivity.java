package com.vellaria.transflonowplus.ui.activities.ondemand;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.ondemand.SearchCriteriaFieldsFragment;

/**
 * Searches a TOD batch by the recipient's remote delivery fields. The intent extras, which carry
 * "recipient_model_extra", become the fragment's arguments.
 */
public class SearchCriteriaFieldsActivity extends BaseActivity {

    private static final String TAG_SEARCH_CRITERIA_FRAGMENT = SearchCriteriaFieldsFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_fragment_container);

        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            placeProperFragment(TAG_SEARCH_CRITERIA_FRAGMENT, getIntent().getExtras());
        }

        showCustomLogoWithBack(R.drawable.ic_tod_logo_white);
    }
}
