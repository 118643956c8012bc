package com.vellaria.transflonowplus.ui.activities.loads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.data.model.loads.StopModel;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.ResolveNextUploadActivity;
import com.vellaria.transflonowplus.ui.fragments.loads.stop.StopsHeaderedListFragment;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.images.ScanChooserDialogHelper;

/**
 * Hosts the stops list for one load and starts document or photo scans for it. On first start the
 * load and stop come from the intent extras "extra_delivery" and "extra_stop". After a restore
 * they come from saved state under the same keys.
 */
public class LoadStopActivity extends BaseActivity
    implements ScanChooserDialogHelper.ScanChooserListener<LoadFullModel> {

    // the log tag
    private static final String TAG = LogUtils.makeLogTag(LoadStopActivity.class);

    // fragments
    private static final String TAG_STOP_MAP_FRAGMENT = StopsHeaderedListFragment.class.getName();

    /**
     * These are read from the intent only on a fresh start. After that onSaveInstanceState keeps
     * them, so a recreation does not depend on the intent.
     */
    private LoadFullModel mLoad;
    private StopModel mStop;

    /**
     * The result is reset to RESULT_CANCELED on every creation, so a caller sees cancel unless a
     * later setResult replaces it.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Resolve the content view
        this.setContentView(R.layout.layout_frame);

        // prepare the standard message and alert icons
        this.addAlertsMessagesHomeIcons();

        // Resolve the progress bar
        this.findViewById(R.id.progress).setVisibility(View.GONE);

        // Resolve the refresh button
        this.findViewById(R.id.btn_refresh).setVisibility(View.GONE);

        // Resolve the fragments container
        this.findViewById(R.id.fragments_container).setVisibility(View.VISIBLE);

        // Resolve the bundle
        Bundle bundle = this.getIntent().getExtras();

        // If this is the first run, then add the fragment.
        if (savedInstanceState == null) {

            // Place the proper fragment
            this.placeProperFragment(TAG_STOP_MAP_FRAGMENT, this.getIntent().getExtras());

            // Resolve the current load
            this.mLoad = bundle.getParcelable("extra_delivery");

            // Resolve the stop we want to look at.
            this.mStop = bundle.getParcelable("extra_stop");

        } else {

            // Attempt to resolve our load
            this.mLoad = savedInstanceState.getParcelable("extra_delivery");

            // Attempt to resolve our stop
            this.mStop = savedInstanceState.getParcelable("extra_stop");
        }

        // prepare the return value to cancel so we know we haven't updated anything.
        this.setResult(Activity.RESULT_CANCELED);
    }

    /**
     * {@inheritDoc}
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        // The keys are the same as the intent extras, so both branches of onCreate read identical
        // names.
        super.onSaveInstanceState(outState);

        // Hang on to the load
        outState.putParcelable("extra_delivery", this.mLoad);

        // Hang on to the stop
        outState.putParcelable("extra_stop", this.mStop);
    }

    /**
     * {@inheritDoc}
     */
    @Override public void docScan(LoadFullModel delivery) {

        // Resolve the proper recipient
        RecipientHelper recipient = Chest
            .getUserHelper(this)
            .getRecipient(delivery.getRecipientId());

        // Create the intent for the scan operation.
        Intent scanIntent = ResolveNextUploadActivity.getDocScanIntent(
            this, recipient, null, delivery.getId(), delivery.getScanLoadNumber(),
            delivery.getBolNumber(), delivery.getTo() == null ? "" : delivery.getTo().getZip());

        // Put in the came from load so the upload activity knows where ya come from
        scanIntent.putExtra("from_load_view", true);
        // Separates the stop view from the load view in the upload flow, while "from_load_view" is
        // still true.
        scanIntent.putExtra("extra_upload_source", "go_to_stop_view");

        // Start the activity
        this.startActivity(scanIntent);
    }

    /**
     * {@inheritDoc}
     */
    @Override public void photoScan(int which, LoadFullModel delivery) {

        // Resolve the recipient
        RecipientHelper recipient = Chest
            .getUserHelper(this)
            .getRecipient(delivery.getRecipientId());

        // Resolve the proper upload helper.
        UploadHelper upload = recipient.getUploadsforLoadEvents().get(which);

        // Create the intent for the scan operation.
        Intent scanIntent = ResolveNextUploadActivity.getPhotoScanIntent(
            this, recipient, upload, null,  delivery.getId(),
            delivery.getScanLoadNumber(), delivery.getBolNumber(),
            delivery.getTo() == null ? "" : delivery.getTo().getZip());

        // Put in the came from load so the upload activity knows where ya come from
        scanIntent.putExtra("from_load_view", true);
        scanIntent.putExtra("extra_upload_source", "go_to_stop_view");

        // Start the activity
        this.startActivity(scanIntent);
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onCancel() {

        // Setup the fragment manage
        FragmentManager fm = this.getSupportFragmentManager();

        // Fragment we need
        Fragment stops = fm.findFragmentByTag(TAG_STOP_MAP_FRAGMENT);

        // Check if the stop still exists and has not been detached; nothing else is done for now.
        if (null == stops || stops.isDetached()) { return; }
    }
}
