/*
 * Field-entry screen for a photo-scan upload. It takes its UploadHelper from the host activity's
 * intent on first creation, or from saved state on recreation, and titles the activity after it.
 * On the development server, for one specific recipient, it also pre-fills the first eight fields
 * with fixed text.
 */
package com.vellaria.transflonowplus.ui.fragments.uploads.photoscan;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.base.BaseProblemUploadFieldsFragment;

public class PhotoScanUploadFieldsFragment extends BaseProblemUploadFieldsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the helper comes from the launching intent. After recreation it is
        // read from saved state under the same "helper_photo_scan" key.
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            mProblemUploads = (UploadHelper) intent.getParcelableExtra("helper_photo_scan");
            if (mProblemUploads != null) {
                // The description is preferred as the title; an empty description falls back to
                // the upload name.
                getActivity().setTitle(mProblemUploads.getmUploadDescription().isEmpty()
                        ? mProblemUploads.getmUploadName() : mProblemUploads.getmUploadDescription());
            }
        } else {
            mProblemUploads = (UploadHelper) savedInstanceState.getParcelable("helper_photo_scan");
        }
    }

    @Override
    protected void addFakeData() {
        // Runs only when both the server label and the recipient id match; it writes to indexes 0
        // through 7, so mTransFieldsList must hold at least eight fields then.
        if ("Dev".equals(Chest.ServerUris.getSelectedServerLabel()) && "TFLO01F1".equals(mRecipientHelper.getRecipientId())) {
            mTransFieldsList.get(0).setText("today");
            mTransFieldsList.get(1).setText("noon");
            mTransFieldsList.get(2).setText("laundry");
            mTransFieldsList.get(3).setText("Petrovich");
            mTransFieldsList.get(4).setText("Da");
            mTransFieldsList.get(5).setText("Da");
            mTransFieldsList.get(6).setText("Da");
            mTransFieldsList.get(7).setText("Magic");
        }
    }
}
