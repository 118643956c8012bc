package com.vellaria.transflonowplus.ui.activities.uploads.accidents;

import android.os.Bundle;

import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.activities.uploads.base.BaseProblemsDocScanUploadsListActivity;

/**
 * Last list step of the accident flow, opened by AccidentPhotoUploadsListActivity. It lists the
 * scanned pages and hands on to the upload confirmation.
 */
public class AccidentDocScanUploadsListActivity extends BaseProblemsDocScanUploadsListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed only on first creation, so a restored fragment is not duplicated.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            // Tells the shared list fragment that it is listing for accidents.
            args.putString("uploads_for_extra", "accidents");
            placeProperFragment(UPLOADS_FRAGMENT, args);
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment fragment) {
        return fragment.getBatch("Accident");
    }
}
