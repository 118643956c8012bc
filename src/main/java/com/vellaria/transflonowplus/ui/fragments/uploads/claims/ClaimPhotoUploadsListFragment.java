/*
 * Claim variant of the photo uploads list. It only supplies the claim photo-source string as its
 * empty resource id.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.claims;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.base.BasePhotoUploadsListFragment;

public class ClaimPhotoUploadsListFragment extends BasePhotoUploadsListFragment {

    @Override
    protected int getEmptyResId() {
        return R.string.label_choose_photo_source_claims;
    }

}
