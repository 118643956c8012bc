package com.vellaria.transflonowplus.ui.activities.loads;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.ResolveNextUploadActivity;
import com.vellaria.transflonowplus.ui.fragments.loads.deliveries.LoadsListFragment;
import com.vellaria.transflonowplus.ui.fragments.loads.deliveries.LoadsScanListFragment;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;

/**
 * Uses the same layout as LoadsListActivity but shows LoadsScanListFragment. Selecting a load goes
 * straight to document scan, not to the load view. The recipient is the active one from Chest, not
 * looked up from the load. A null bundle or a missing "load" parcelable does nothing.
 */
public class LoadsScanListActivity
    extends BaseActivity
    implements LoadsListFragment.OnLoadListCallbacks {

    // Make our tag for this activity
    private static final String TAG = LogUtils.makeLogTag(LoadsScanListActivity.class);

    /**
     * Named like LoadsListActivity's tag but holds the scan list fragment's class name.
     */
    private static final String TAG_DELIVERIES_LIST_FRAGMENT = LoadsScanListFragment.class.getName();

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

        // Runs on every creation, not only the first, and passes the intent extras as the fragment
        // arguments.
        this.placeProperFragment(TAG_DELIVERIES_LIST_FRAGMENT, this.getIntent().getExtras());
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onLoadSelected(final Bundle loadArgs) {

        // Resoolve the recipient to use
        RecipientHelper recipient = Chest.getRecipientActived(this);

        // Check the passed values
        if (loadArgs != null) {

            // Get the load from the bundle.
            LoadShortModel load = loadArgs.getParcelable("load");

            // Check the loads
            if (load != null) {

                // Rather than going into the Load view, we want to immediately scan the document
                // for this load
                Intent intent = ResolveNextUploadActivity.getDocScanIntent(
                    this, recipient, null, load.getId(),
                    load.getScanLoadNumber(), load.getBolNumber(),
                    load.getTo() != null ? load.getTo().getZip() : "");

                // Put in the came from load so the upload activity knows where ya come from
                intent.putExtra("extra_upload_source", "go_to_load_scan_list_view");

                // Go to the upload activity
                this.startActivity(intent);
            }
        }
    }
}
