package com.vellaria.transflonowplus.ui.activities.loads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.TransFloApp;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationsActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.ResolveNextUploadActivity;
import com.vellaria.transflonowplus.ui.fragments.loads.deliveries.LoadInfoFragment;
import com.vellaria.transflonowplus.util.images.ScanChooserDialogHelper;

/**
 * Shows the full info for one load and handles the scan chooser's choices by starting the document
 * or photo upload flow with this load's identifiers.
 */
public class LoadInfoActivity
    extends BaseActivity
    implements ScanChooserDialogHelper.ScanChooserListener<LoadShortModel> {

    // fragments
    private static final String TAG_DELIVERY_FULL_INFO_FRAGMENT = LoadInfoFragment.class.getName();

    /**
     * Creates the intent object to open this as a standalone activity.
     *
     * @param context The activity context
     * @param recipientId The unique string identifier for the stakeholder
     * @param loadId The unique long identifier for the load
     *
     * @return The open Intent.
     */
    public static Intent getIntent(final Context context, String recipientId, long loadId) {

        // Create a new intent with the data sent.
        Intent intent = new Intent(context, LoadInfoActivity.class);
        // These extras are passed unchanged to placeProperFragment as the fragment's arguments, so
        // the keys must match what that fragment reads.
        intent.putExtra("load_id", loadId);
        intent.putExtra("load_recipient_id", recipientId);

        // Return the result
        return intent;
    }

    // Our main callback method.
    @Override protected void onCreate(final Bundle savedInstanceState) {

        // Perform the super method first.
        super.onCreate(savedInstanceState);

        // Move to the content view
        this.setContentView(R.layout.layout_frame);

        // Resolve the progress bar
        this.findViewById(R.id.progress).setVisibility(View.GONE);

        // Resolve the refresh button
        this.findViewById(R.id.btn_refresh).setVisibility(View.GONE);

        // Resolve the fragments container
        this.findViewById(R.id.fragments_container).setVisibility(View.VISIBLE);

        // If this is the first run, then add the fragment.
        if (savedInstanceState == null) {

            // Place the proper fragment
            this.placeProperFragment(TAG_DELIVERY_FULL_INFO_FRAGMENT, this.getIntent().getExtras());
        }

        // Prepare the alerts and messages
        this.addAlertsMessagesHomeIcons();
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onUpButtonClicked() {

        // Is this the last activity?
        if (TransFloApp.isLastActivityInStack()) {

            // Then go to the notifications activity
            final Intent upIntent = new Intent(this, NotificationsActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing NotificationsActivity and drops
            // anything above it, so a second copy is not stacked.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            this.startActivity(upIntent);
            // Finishing makes back and up leave this screen for notifications when it was the last
            // activity in the stack, instead of leaving the app.
            this.finish();

        // Otherwise use the default behaviour.
        } else { super.onUpButtonClicked(); }
    }

    /**
     * {@inheritDoc}
     */
    @Override public void onBackPressed() { this.onUpButtonClicked(); }

    /**
     * {@inheritDoc}
     */
    @Override public void docScan(LoadShortModel load) {

        // Lookup the proper recipient based on the load
        final RecipientHelper recipient = Chest
            .getUserHelper(this)
            .getRecipient(load.getRecipientId());

        // Create the intent for the scan operation.
        final Intent scanIntent = ResolveNextUploadActivity.getDocScanIntent(
            this, recipient, null, load.getId(), load.getScanLoadNumber(),
            load.getBolNumber(), load.getTo() != null ? load.getTo().getZip() : "");

        // Put in the came from load so the upload activity knows where ya come from
        scanIntent.putExtra("from_load_view", true);
        // The source tag tells the upload flow which screen started it. The stop view and the scan
        // list send their own values. A missing destination gives an empty zip here.
        scanIntent.putExtra("extra_upload_source", "go_to_load_view");

        // Start the activity
        this.startActivity(scanIntent);
    }

    /**
     * Provides support for taking a photo of something.
     *
     * @param which The index of what to scan from
     * @param load The container for the stakeholder's load
     */
    @Override public void photoScan(int which, LoadShortModel load) {

        // Resolve the recipient
        RecipientHelper recipient = Chest
            .getUserHelper(this)
            .getRecipient(load.getRecipientId());

        // Get the upload type helper
        UploadHelper upload = recipient.getUploadsforLoadEvents().get(which);

        // Create the intent for the scan operation.
        final Intent scanIntent = ResolveNextUploadActivity.getPhotoScanIntent(
            this, recipient, upload, null,  load.getId(), load.getScanLoadNumber(),
            load.getBolNumber(), load.getTo() != null ? load.getTo().getZip() : "");

        // Put in the came from load so the upload activity knows where ya come from
        scanIntent.putExtra("from_load_view", true);
        // Uses the same extras as docScan. The index `which` selects from the recipient's
        // load-event uploads and must be within that list.
        scanIntent.putExtra("extra_upload_source", "go_to_load_view");

        // Start the activity
        this.startActivity(scanIntent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancel() {

        // Setup the fragment manage
        FragmentManager fm = this.getSupportFragmentManager();

        // Try to resolve the Load Info Fragment
        Fragment fragment = fm.findFragmentByTag(TAG_DELIVERY_FULL_INFO_FRAGMENT);

        // Make sure the fragment is not missing or detached - null check
        if (null == fragment || fragment.isDetached()) { return; }

        // Check if the fragment handles this listener
        if (fragment instanceof LoadInfoFragment) {

            // Mark the scan chooser dialog as dismissed
            ((LoadInfoFragment)fragment).setScanChooserDialogDismissed(true);
        }
    }
}
