/*
 * Shows the list of claim photos for an upload. It hosts a single list fragment in the generic
 * fragment container, titles the screen from the recipient's claim upload description, passes
 * doctype picks from the chooser dialog on to that fragment, and moves forward to the claim
 * doc-scan list. On first creation the fragment is placed with the intent extras tagged for
 * claims. On recreation only the batch and recipient are read back, from the saved state.
 */
package com.vellaria.transflonowplus.ui.activities.uploads.claims;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadsFragment;
import com.vellaria.transflonowplus.ui.activities.uploads.base.BaseDocsListActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.claims.ClaimPhotoUploadsListFragment;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;

public class ClaimPhotoUploadsListActivity extends BaseDocsListActivity implements
        ChooseDoctypeDialogFragment.OnDoctypeChosenListener
{
    private static final String UPLOADS_FRAGMENT_NAME = ClaimPhotoUploadsListFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        BatchHelper batchHelper;
        RecipientHelper recipient;
        // A null saved state means first creation. The fragment is placed only then; after
        // recreation it is read back through getPlacedFragment.
        if(savedInstanceState == null)
        {
            Bundle args = getIntent().getExtras();
            // Tags the fragment arguments so the shared list fragment knows these uploads are for
            // claims.
            args.putString("uploads_for_extra", "claims");

            batchHelper = getIntent().getParcelableExtra("upload_model_extra");
            recipient = getIntent().getParcelableExtra("recipient_model_extra");

            placeProperFragment(UPLOADS_FRAGMENT_NAME, args);
        }
        else
        {
            // These keys must be present in the saved state. Otherwise getParcelable returns null
            // and the batch-type check below throws.
            batchHelper = savedInstanceState.getParcelable("upload_model_extra");
            recipient = savedInstanceState.getParcelable("recipient_model_extra");
        }

        // Only a batch whose type is exactly "Claim" takes the recipient's description as its
        // title. An empty or null description keeps the default title.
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

    /**
     * Passes the chosen doctype on to the placed fragment, if it is still attached.
     */
    @Override
    public void onDoctypeChosen(DocTypeModel selectedDoctype)
    {
        // The cast assumes the placed fragment is the one placed in onCreate.
        ClaimPhotoUploadsListFragment placedFragment = (ClaimPhotoUploadsListFragment) getPlacedFragment();

        if(placedFragment != null && !placedFragment.isDetached())
        {
            placedFragment.onDoctypeChosen(selectedDoctype);
        }
    }

    @Override
    public void onNext(Bundle extras)
    {
        // The extras are forwarded unchanged, and the next screen's result comes back under
        // REQUEST_CODE.
        Intent intent = new Intent(this, ClaimDocScanUploadsListActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, REQUEST_CODE);
    }
}
