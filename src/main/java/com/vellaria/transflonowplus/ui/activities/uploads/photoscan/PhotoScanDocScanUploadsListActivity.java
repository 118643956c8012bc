package com.vellaria.transflonowplus.ui.activities.uploads.photoscan;

import android.os.Bundle;

import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.activities.uploads.base.BaseProblemsDocScanUploadsListActivity;

/**
 * Last list step of the photo-scan flow, opened by PhotoScanPhotoUploadsListActivity. It lists the
 * scanned pages and hands on to the upload confirmation.
 */
public class PhotoScanDocScanUploadsListActivity extends BaseProblemsDocScanUploadsListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed only on first creation, so a restored fragment is not duplicated.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            // Tells the shared list fragment that it is listing for a photo scan.
            args.putString("uploads_for_extra", "photo_scan");
            placeProperFragment(UPLOADS_FRAGMENT, args);
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment fragment) {
        return fragment.getBatch("PhotoScan");
    }
}
