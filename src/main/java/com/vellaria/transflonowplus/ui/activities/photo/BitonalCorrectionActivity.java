/*
 * Hosts BitonalCorrectionFragment under a fixed tag and relays a document type picked in
 * ChooseDoctypeDialogFragment to it, because the dialog reports its choice to the activity as its
 * listener.
 */
package com.vellaria.transflonowplus.ui.activities.photo;

import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.photo.BitonalCorrectionFragment;

public class BitonalCorrectionActivity extends BaseActivity implements ChooseDoctypeDialogFragment.OnDoctypeChosenListener {

	private static final String FRAGMENT_TAG_CORRECTION = BitonalCorrectionFragment.class
			.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragment_container);
		// Skipped after recreation, where the fragment manager restores the fragment under the
		// same tag.
		if (savedInstanceState == null) {
			placeProperFragment(FRAGMENT_TAG_CORRECTION, getIntent().getExtras());
		}

	}

	@Override
	public void onDoctypeChosen(DocTypeModel doctype) {
		// Found by the tag used when placing it; if it is missing or detached, the choice is
		// dropped.
		BitonalCorrectionFragment correctionFragment = (BitonalCorrectionFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAGMENT_TAG_CORRECTION);
		if (correctionFragment != null && !correctionFragment.isDetached()) {
			correctionFragment.onDoctypeChosen(doctype);
		}
	}

}
