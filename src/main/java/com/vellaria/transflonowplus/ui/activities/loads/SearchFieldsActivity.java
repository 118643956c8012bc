package com.vellaria.transflonowplus.ui.activities.loads;

import android.os.Bundle;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.loads.SearchFieldsFragment;

/**
 * Searches a load of the active recipient by its number. The fragment opens LoadInfoActivity on a
 * match and finishes this activity.
 */
public class SearchFieldsActivity extends BaseActivity {

    private static final String TAG_SEARCH_FIELDS_FRAGMENT = SearchFieldsFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_frame);

        // The fragment container is shown directly, so the shared frame layout's progress view and
        // refresh button stay hidden.
        findViewById(R.id.fragments_container).setVisibility(View.VISIBLE);
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.btn_refresh).setVisibility(View.GONE);

        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            placeProperFragment(TAG_SEARCH_FIELDS_FRAGMENT, getIntent().getExtras());
        }
    }
}
