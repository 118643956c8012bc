/*
 * Shows the claim upload fields screen, the first claim step before the photo list. On first
 * creation it places the fields fragment with the intent extras. On recreation it reads the batch
 * and recipient from the saved state, and in both cases it titles a "Claim" batch with the
 * recipient's claim upload description. On next, it takes the batch as the fragment currently
 * holds it and starts the claim photo list with it.
 */
package com.vellaria.transflonowplus.ui.activities.uploads.claims;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.BaseUploadsActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.fragments.uploads.claims.ClaimUploadFieldsFragment;

public class ClaimUploadFieldsActivity extends BaseUploadsActivity
{
    private static final String FIELDS_FRAGMENT = ClaimUploadFieldsFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        BatchHelper batchHelper;
        RecipientHelper recipient;
        if(savedInstanceState == null)
        {
            batchHelper = getIntent().getParcelableExtra("upload_model_extra");
            recipient = getIntent().getParcelableExtra("recipient_model_extra");

            // The fields fragment receives all intent extras, including the batch and recipient it
            // edits.
            placeProperFragment(FIELDS_FRAGMENT, getIntent().getExtras());
        }
        else
        {
            batchHelper = savedInstanceState.getParcelable("upload_model_extra");
            recipient = savedInstanceState.getParcelable("recipient_model_extra");
        }

        // This throws if the batch or its type is null, for example when the saved state lacks the
        // batch key.
        if(batchHelper.getBatchType().equals("Claim"))
        {
            String uploadDescription = recipient.getClaims().getmUploadDescription();
            if(!TextUtils.isEmpty(uploadDescription))
            {
                setTitle(uploadDescription);
            }
        }
    }

    @Override
    protected BatchHelper getBatchFromFragment(UploadsFragment fragment)
    {
        return fragment.getBatch("Claim");
    }

    @Override
    public void onNext(Bundle extras)
    {
        // The batch is read from the fragment so that field edits made on this screen reach the
        // next one. It overwrites any batch already in the extras.
        BatchHelper batch = getBatchFromFragment(getUploadsFragment());
        extras.putParcelable("upload_model_extra", batch);

        Intent intent = new Intent(this, ClaimPhotoUploadsListActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, REQUEST_CODE);
    }
}
