/*
 * Opens the first step of an accident upload by placing the accident fields fragment with the
 * launch extras as its arguments. When that step is done, onNext pulls the accident batch from the
 * current uploads fragment and passes it, together with the upload source, to the accident photo
 * list for a result.
 */
package com.vellaria.transflonowplus.ui.activities.uploads.accidents;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.BaseUploadsActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.fragments.uploads.accidents.AccidentUploadFieldsFragment;

public class AccidentUploadFieldsActivity extends BaseUploadsActivity {

    private final static String FIELDS_FRAGMENT = AccidentUploadFieldsFragment.class.getName();
    protected String mUploadRequestSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        mUploadRequestSource = getIntent().getStringExtra("extra_upload_source");
        // The fragment is placed only on a fresh start because the framework restores it after
        // recreation.
        if(savedInstanceState == null) {
            placeProperFragment(FIELDS_FRAGMENT, getIntent().getExtras());
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment fragment) {
        return fragment.getBatch("Accident");
    }

    @Override
    public void onNext(Bundle bundle) {
        // Takes the batch from the live fragment rather than from the bundle, so the entered
        // fields are what is sent on.
        BatchHelper batch = getBatchFromFragment(getUploadsFragment());

        bundle.putParcelable("upload_model_extra", batch);
        // Keeps the upload source travelling with the batch so the final screen can route back.
        bundle.putString("extra_upload_source", mUploadRequestSource);

        Intent intent = new Intent(this, AccidentPhotoUploadsListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE);
    }
}
