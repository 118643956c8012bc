package com.vellaria.transflonowplus.ui.activities.loads;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.loads.home.LoadsStatesListFragment;
import com.vellaria.transflonowplus.util.LogUtils;

/**
 * Shows the load categories. Selecting one opens LoadsListActivity for the chosen recipient,
 * filtered on "delivery_state" equal to the category id.
 */
public class LoadsStatesActivity
    extends BaseActivity
    implements LoadsStatesListFragment.OnCategoriesCallbacks {

    // Our log tag
    private static final String TAG = LogUtils.makeLogTag(LoadsStatesActivity.class);

    // Our fragment and activity tags
    private static final String TAG_DELIVERY_CATEGORIES_FRAGMENT = LoadsStatesListFragment.class.getName();

    private ImageButton mRefreshButton;

    private ProgressBar mProgressBar;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.layout_frame);

        // prepare the standard message and alerts icons
        this.addAlertsMessagesHomeIcons();

        FrameLayout fragmentsArea = (FrameLayout) findViewById(R.id.fragments_container);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mRefreshButton = (ImageButton) findViewById(R.id.btn_refresh);

        // Clicking refresh swaps the button for the spinner. INVISIBLE keeps the button's layout
        // space, so the header does not shift.
        mRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRefreshButton.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });

        mProgressBar.setVisibility(View.GONE);
        mRefreshButton.setVisibility(View.GONE);
        fragmentsArea.setVisibility(View.VISIBLE);

        // placeProperFragment is called here on every creation and again in the fresh-start branch
        // below.
        this.placeProperFragment(TAG_DELIVERY_CATEGORIES_FRAGMENT);

        // if the activity is being relaunched from savedInstanceState
        if (savedInstanceState != null) {

            mProgressBar.setVisibility(View.GONE);
            mRefreshButton.setVisibility(View.GONE);
            fragmentsArea.setVisibility(View.VISIBLE);

        // if the Activity is being launched new
        } else {
            mProgressBar.setVisibility(View.GONE);
            mRefreshButton.setVisibility(View.GONE);
            fragmentsArea.setVisibility(View.VISIBLE);

            // launch the categories fragment
            this.placeProperFragment(TAG_DELIVERY_CATEGORIES_FRAGMENT);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override public void onDeliveryCategorySelected(Bundle linkedBundle) {

        // EXTRACT THE INTENT EXTRAS
        String loadState = linkedBundle.getString("category_id");
        // A missing name or recipient id becomes an empty string. category_id has no default and
        // may be null.
        String title_extra = linkedBundle.getString("category_name", "");
        String recipientId = linkedBundle.getString("recipient_id", "");

        // MAKE FINAL INTENT EXTRAS START DELIVERIES LIST ACTIVITY
        // how the recipient id will be sent to the list activity
        final String RECIPIENT_ID_EXTRA = "recipient_id_extra";

        // how the delivery state key will be sent to the list activity
        final String DELIVERY_FILTER_EXTRA = "delivery_filter_extra";

        // how the delivery state value will be sent to the list activity
        final String DELIVERY_FILTER_VALUE_EXTRA = "delivery_filter_value_extra";

        // how the deliveries title will be passed to the deliveries list activity
        final String DELIVERY_LIST_TITLE_EXTRA = "deliveries_list_title_extra";

        // Create our intent bundle and add the extras
        Bundle startDeliveryInfoActivityBundle = new Bundle();
        // LoadsListActivity passes its extras to its fragment as arguments, so these keys are what
        // that fragment receives.
        startDeliveryInfoActivityBundle.putString(RECIPIENT_ID_EXTRA, recipientId);
        startDeliveryInfoActivityBundle.putString(DELIVERY_FILTER_EXTRA, "delivery_state");
        startDeliveryInfoActivityBundle.putString(DELIVERY_FILTER_VALUE_EXTRA, loadState);
        startDeliveryInfoActivityBundle.putString(DELIVERY_LIST_TITLE_EXTRA, title_extra);

        Intent intent = new Intent(this, LoadsListActivity.class);
        intent.putExtras(startDeliveryInfoActivityBundle);
        this.startActivity(intent);
    }
}
