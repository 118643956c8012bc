package com.vellaria.transflonowplus.ui.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.home.ChooseDivisionFragment;
import com.vellaria.transflonowplus.util.Log;

/**
 * The ChooseDivision Activity hosts the division chooser fragment.
 *
 */
public class ChooseDivisionActivity extends BaseActivity {

	private static final String TAG = Log.getNormalizedTag(ChooseDivisionActivity.class);

	// The tag for the division chooser fragment
	private static final String FRAGMENT_TAG_HOME =
			ChooseDivisionFragment.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragment_container);
		showLogo();
        addAlertsMessagesHelpIcons();
		// Skipped after a restore, where the fragment manager brings the chooser fragment back
		// itself.
		if (null == savedInstanceState) {
			placeProperFragment(FRAGMENT_TAG_HOME);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If there is an active recipient and it is the only one then skip this screen
		if (Chest.getRecipientActived(this) != null && Chest.getUserHelper(this).getRecipientsCount() == 1) {
			Intent i = new Intent(this, HomeActivity.class);
            // The cast picks the Parcelable overload of putExtra; with one recipient, index 0 is
            // that recipient.
            i.putExtra("recipient_model_extra", (Parcelable) Chest.getUserHelper(this).getRecipients().get(0));
			// CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already in the task, and finishing
			// keeps Back from returning here.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		}
    }
}
