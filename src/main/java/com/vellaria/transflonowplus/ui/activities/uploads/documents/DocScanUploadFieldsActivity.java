/*
 * Hosts the upload fields fragment for the document flow, placed from the intent extras on first
 * creation only. The batch it reports is the fragment's "Document" batch. Its next step starts no
 * further screen.
 */
package com.vellaria.transflonowplus.ui.activities.uploads.documents;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.BaseUploadsActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.fragments.uploads.documents.DocScanUploadFieldsFragment;

public class DocScanUploadFieldsActivity extends BaseUploadsActivity
{
    private static final String UPLOAD_FIELDS_FRAGMENT = DocScanUploadFieldsFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        if(savedInstanceState == null)
        {
            placeProperFragment(UPLOAD_FIELDS_FRAGMENT, getIntent().getExtras());
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment fragment)
    {
        // The key "Document" selects the document batch from the shared uploads fragment.
        return fragment.getBatch("Document");
    }

    @Override
    public void onNext(Bundle extras)
    {

    }

}
