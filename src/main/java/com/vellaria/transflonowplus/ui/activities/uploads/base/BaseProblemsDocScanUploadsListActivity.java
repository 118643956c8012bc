/*
 * Base for document-scan result screens that keeps the current upload batch across recreation and
 * hands it to the upload confirmation screen. onCreate sets the container layout, reads the upload
 * source and restores the batch saved in onSaveInstanceState; subclasses place the fragment
 * themselves. When onNext receives the finished batch, it stamps the completion time, looks up the
 * batch's recipient and opens the confirmation screen with the batch and source.
 */
package com.vellaria.transflonowplus.ui.activities.uploads.base;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadConfirmationActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.documents.DocScanUploadsListFragment;
import com.vellaria.transflonowplus.util.DateFormatter;

import java.util.Date;

/**
 * Base Activity class for docs results
 */

abstract public class BaseProblemsDocScanUploadsListActivity extends BaseDocsListActivity {

    protected static final String UPLOADS_FRAGMENT = DocScanUploadsListFragment.class.getName();
    protected static final String KEY_BATCH_MODEL = "batch_model_key";
    protected static final String KEY_OPERATION_ID = "operation_id_key";

    protected String mUploadRequestSource;
    protected BatchHelper mBatchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        mUploadRequestSource = getIntent().getStringExtra("extra_upload_source");
        // The batch is restored only on recreation; on a fresh start it stays null until onNext
        // sets it.
        if (savedInstanceState != null) {
            mBatchHelper = savedInstanceState.getParcelable(KEY_BATCH_MODEL);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, which simply restores as null on the next create.
        outState.putParcelable(KEY_BATCH_MODEL, mBatchHelper);
    }

    @Override
    public void onNext(Bundle bundle) {
        // The incoming batch replaces any previously held one and is expected under
        // "upload_model_extra".
        mBatchHelper = bundle.getParcelable("upload_model_extra");
        String date = DateFormatter.formatUploadDate(new Date());
        // The completion time is the moment onNext runs, formatted by the upload date formatter.
        mBatchHelper.setCompletionDateTime(date);
        // The recipient may be looked up as null; it is passed on unchanged to the confirmation
        // intent.
        RecipientHelper recipient = Chest.getUserHelper(this).getRecipient(mBatchHelper.getRecipientId());
        LauchUploadConfirmationView(recipient);
    }

    // ------------------------ Private methods ---------------------------------------------------

    private void LauchUploadConfirmationView(RecipientHelper recipientHelper) {
        // Any progress dialog still showing is dismissed before the next screen opens.
        hideProgressDialog();
        Intent i = UploadConfirmationActivity.GetIntentToLaunchUploadConfirmationView(this, recipientHelper, mBatchHelper, mUploadRequestSource);
        startActivity(i);
    }
}
