/*
 * Hosts the accident photo list fragment in a plain fragment container and forwards doc-type
 * choices from a dialog to it. Its launch extras, tagged as accident uploads, become the
 * fragment's arguments, and the upload source read from the same intent is carried on to the next
 * step. When the fragment reports completion, onNext opens the accident document-scan list for a
 * result.
 */
package com.vellaria.transflonowplus.ui.activities.uploads.accidents;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.activities.uploads.base.BaseDocsListActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.accidents.AccidentPhotoUploadsListFragment;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;

/**
 *  AccidentPhotoUploadsListActivity.
 * This activity responsible for setting and displaying AccidentPhotoUploadsListFragment which allows to add/edit photos
 * for upload to accident report
 */
public class AccidentPhotoUploadsListActivity
        extends BaseDocsListActivity
        implements ChooseDoctypeDialogFragment.OnDoctypeChosenListener {

    private final static String UPLOADS_FRAGMENT_NAME = AccidentPhotoUploadsListFragment.class.getName();
    protected String mUploadRequestSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        // Read on every create, including recreation, so the source survives configuration changes
        // through the retained intent.
        mUploadRequestSource = getIntent().getStringExtra("extra_upload_source");
        // On recreation the framework restores the placed fragment, so placing it again only on a
        // fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // Tags the arguments so the shared list fragment knows it is collecting accident
            // photos.
            extras.putString("uploads_for_extra",  "accidents");
            placeProperFragment(UPLOADS_FRAGMENT_NAME, extras);
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment fragment) {
        // Selects the batch under the "Accident" key.
        return fragment.getBatch("Accident");
    }

    @Override
    public void onDoctypeChosen(DocTypeModel doctypeModel) {
        // Passing the chosen doc type to the placed photo list fragment
        AccidentPhotoUploadsListFragment placedFragment = (AccidentPhotoUploadsListFragment) getPlacedFragment();
        // The choice is dropped if no fragment is placed or it is detached, since there is nothing
        // to update.
        if (placedFragment != null && !placedFragment.isDetached()) {
            placedFragment.onDoctypeChosen(doctypeModel);
        }
    }

    @Override
    public void onNext(Bundle bundle) {
        Intent intent = new Intent(this, AccidentDocScanUploadsListActivity.class);
        // Adds the upload source so the next screen can still route back correctly after the
        // upload succeeds.
        bundle.putString("extra_upload_source", mUploadRequestSource);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE);
    }
}
