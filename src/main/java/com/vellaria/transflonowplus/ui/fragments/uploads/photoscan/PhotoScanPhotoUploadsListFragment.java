/*
 * Supplies the photo-scan wording, as a string resource id, for the empty-state text of the shared
 * photo uploads list.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.photoscan;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.base.BasePhotoUploadsListFragment;

/**
 * Photo-scan photo list. Only the empty-state text differs.
 */
public class PhotoScanPhotoUploadsListFragment extends BasePhotoUploadsListFragment {

    @Override
    protected int getEmptyResId() {
        return R.string.label_choose_photo_source_photo_scan;
    }

}
