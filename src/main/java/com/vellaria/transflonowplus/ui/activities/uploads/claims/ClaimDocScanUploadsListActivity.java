package com.vellaria.transflonowplus.ui.activities.uploads.claims;

import android.os.Bundle;
import android.text.TextUtils;

import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.activities.uploads.base.BaseProblemsDocScanUploadsListActivity;

/**
 * Last list step of the claim flow, opened by ClaimPhotoUploadsListActivity. It lists the scanned
 * pages and hands on to the upload confirmation.
 */
public class ClaimDocScanUploadsListActivity extends BaseProblemsDocScanUploadsListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed only on first creation, so a restored fragment is not duplicated.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            // Tells the shared list fragment that it is listing for claims.
            args.putString("uploads_for_extra", "claims");
            placeProperFragment(UPLOADS_FRAGMENT, args);
        }

        // Like the other claim steps, a "Claim" batch with an upload description takes it as
        // title. The intent keeps both models across recreation.
        BatchHelper batchHelper = getIntent().getParcelableExtra("upload_model_extra");
        RecipientHelper recipient = getIntent().getParcelableExtra("recipient_model_extra");
        if (batchHelper != null && recipient != null && "Claim".equals(batchHelper.getBatchType())) {
            String uploadDescription = recipient.getClaims().getmUploadDescription();
            if (!TextUtils.isEmpty(uploadDescription)) {
                setTitle(uploadDescription);
            }
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment fragment) {
        return fragment.getBatch("Claim");
    }
}
