/*
 * Shows the photo-scan upload fields screen, the step before the photo-scan photo list. It places
 * the fields fragment from the intent extras on first creation only. On next it puts the
 * fragment's current "PhotoScan" batch into the extras and starts the photo list for a result.
 */
package com.vellaria.transflonowplus.ui.activities.uploads.photoscan;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.BaseUploadsActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.fragments.uploads.photoscan.PhotoScanUploadFieldsFragment;

public class PhotoScanUploadFieldsActivity extends BaseUploadsActivity
{
    private static final String FIELDS_FRAGMENT = PhotoScanUploadFieldsFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        if(savedInstanceState == null)
        {
            // The fragment receives the full intent extras, including any batch passed in.
            placeProperFragment(FIELDS_FRAGMENT, getIntent().getExtras());
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment fragment)
    {
        return fragment.getBatch("PhotoScan");
    }

    @Override
    public void onNext(Bundle extras)
    {
        // The batch comes from the fragment's current state, so edits made here are carried
        // forward. It replaces any earlier "upload_model_extra" in the extras.
        BatchHelper batch = getBatchFromFragment(getUploadsFragment());
        extras.putParcelable("upload_model_extra", batch);

        Intent intent = new Intent(this, PhotoScanPhotoUploadsListActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, REQUEST_CODE);
    }
}
