package com.vellaria.transflonowplus.ui.activities.photo;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.photo.CropPhotoFragment;

/**
 * Hosts CropPhotoFragment. The extras it receives (photo path, recipient, upload kind and upload
 * helper) are passed on to that fragment unchanged.
 */
public class CropPhotoActivity extends BaseActivity {

	private static final String FRAGMENT_TAG_CROP = CropPhotoFragment.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragment_container);
		// Only on first creation; after recreation the restored fragment is kept, so it is not
		// added twice.
		if (savedInstanceState == null) {
			placeProperFragment(FRAGMENT_TAG_CROP, getIntent().getExtras());
		}
	}

}
