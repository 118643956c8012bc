/*
 * Accident variant of the photo uploads list. It only supplies the accident photo-source string as
 * its empty resource id.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.accidents;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.base.BasePhotoUploadsListFragment;

public class AccidentPhotoUploadsListFragment extends BasePhotoUploadsListFragment {

    @Override
    protected int getEmptyResId() {
        return R.string.label_choose_photo_source_accidents;
    }

}
