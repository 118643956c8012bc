/*
 * Shows the list of photos for a photo-scan upload. It hosts one list fragment, places it on first
 * creation with the intent extras tagged "photo_scan", and reports the fragment's "PhotoScan"
 * batch. It also relays doctype picks from the chooser dialog to that fragment. On next it starts
 * the photo-scan doc-scan list for a result.
 */
package com.vellaria.transflonowplus.ui.activities.uploads.photoscan;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.activities.uploads.base.BaseDocsListActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.photoscan.PhotoScanPhotoUploadsListFragment;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;

public class PhotoScanPhotoUploadsListActivity extends BaseDocsListActivity implements
    ChooseDoctypeDialogFragment.OnDoctypeChosenListener
{
    private static final String UPLOADS_FRAGMENT_NAME =
            PhotoScanPhotoUploadsListFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        if(savedInstanceState == null)
        {
            Bundle args = getIntent().getExtras();
            // Tags the fragment arguments so the shared list fragment treats these uploads as
            // photo scan rather than claims.
            args.putString("uploads_for_extra", "photo_scan");

            placeProperFragment(UPLOADS_FRAGMENT_NAME, args);
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment fragment)
    {
        return fragment.getBatch("PhotoScan");
    }

    /**
     * Passes the chosen doctype on to the placed fragment, if it is still attached.
     */
    @Override
    public void onDoctypeChosen(DocTypeModel selectedDoctype)
    {
        // The cast assumes the placed fragment is the photo-scan list placed in onCreate.
        PhotoScanPhotoUploadsListFragment placedFragment =
                (PhotoScanPhotoUploadsListFragment) getPlacedFragment();

        // A dialog result that arrives after the fragment is gone or detached is dropped.
        if(placedFragment != null && !placedFragment.isDetached())
        {
            placedFragment.onDoctypeChosen(selectedDoctype);
        }
    }

    @Override
    public void onNext(Bundle extras)
    {
        // The extras are passed on unchanged, and the result returns under REQUEST_CODE.
        Intent intent = new Intent(this, PhotoScanDocScanUploadsListActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, REQUEST_CODE);
    }
}
