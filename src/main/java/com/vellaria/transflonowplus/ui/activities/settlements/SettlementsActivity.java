/*
 * Shows the settlements fragment in the shared container and sends back and up through one route.
 * When this is the last activity in the stack, that route opens HomeActivity; otherwise it goes
 * back as usual.
 */
package com.vellaria.transflonowplus.ui.activities.settlements;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.TransFloApp;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.fragments.settlements.SettlementsFragment;
import com.vellaria.transflonowplus.util.Log;

/**
 * Lists the settlement notifications of the active recipient.
 */
public class SettlementsActivity extends BaseActivity {

    private static final String TAG = Log.getNormalizedTag(SettlementsActivity.class);

    private static final String FRAGMENT_TAG_SETTLEMENTS = SettlementsFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_fragment_container);

        if (savedInstanceState == null)
            placeProperFragment(FRAGMENT_TAG_SETTLEMENTS, getIntent().getExtras());
    }

    @Override
    public void onUpButtonClicked() {
        if (TransFloApp.isLastActivityInStack()) {
            Log.i(TAG, "This is last activity in the stack");
            super.onUpButtonClicked();
            Intent i = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity instead of starting a second
            // copy.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            // Calls the base handler directly, because this class's onBackPressed calls back into
            // onUpButtonClicked and would loop.
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same route as up, so leaving a lone settlements screen lands on home.
        onUpButtonClicked();
    }

}
