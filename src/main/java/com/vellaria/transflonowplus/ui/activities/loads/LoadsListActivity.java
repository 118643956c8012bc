package com.vellaria.transflonowplus.ui.activities.loads;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.loads.deliveries.LoadsListFragment;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;

/**
 * Lists loads for the filter extras it was started with. Selecting a load opens LoadInfoActivity
 * and forwards the selection bundle unchanged as its extras.
 */
public class LoadsListActivity
    extends BaseActivity
    implements LoadsListFragment.OnLoadListCallbacks {

    // the log tag
    private static final String TAG = LogUtils.makeLogTag(LoadsListActivity.class);

    // fragments
    private static final String TAG_DELIVERIES_LIST_FRAGMENT = LoadsListFragment.class.getName();

    // request codes
    private static final int REQUEST_CODE_DELIVERY_INFO_ACTIVITY = 7652;

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Resolve the content view
        this.setContentView(R.layout.layout_frame);

        // Resolve the fragments container
        this.findViewById(R.id.fragments_container).setVisibility(View.VISIBLE);

        // Resolve the progress bar
        this.findViewById(R.id.progress).setVisibility(View.GONE);

        // Resolve the refresh button
        this.findViewById(R.id.btn_refresh).setVisibility(View.GONE);

        // prepare the standard message and alerts icons
        this.addAlertsMessagesHomeIcons();

        // Make sure we're starting the first time.
        if (savedInstanceState == null) {

            // Get the category intent extra.
            int categID = this.getIntent().getIntExtra("category_id", -1);

            // Log the category id.
            Log.i("GET LOAD", "extra loads category id = " + categID);
        }

        // Runs on every creation, including restores. category_id defaults to -1 when absent and
        // is only logged.
        this.placeProperFragment(TAG_DELIVERIES_LIST_FRAGMENT, this.getIntent().getExtras());
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onLoadSelected(final Bundle loadArgs) {

        // Create the intent for the load info activity.
        Intent intent = new Intent(this, LoadInfoActivity.class);

        // Add the extras
        intent.putExtras(loadArgs);

        // Start the activity
        this.startActivityForResult(intent, LoadsListActivity.REQUEST_CODE_DELIVERY_INFO_ACTIVITY);
    }
}
