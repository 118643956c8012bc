/*
 * Routes the user on launch by registration state. If registration was not sent, it opens the
 * registration start screen; if the email is not confirmed, it opens the pending activation
 * screen; either way it then finishes. Otherwise it places the home fragment and starts cloud
 * messaging registration when no token is stored. Each time it resumes, it hands over to
 * IntegrationActivity if an external call is waiting and registration has finished.
 */
package com.vellaria.transflonowplus.ui.activities.home;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.services.gcm.GcmRegistrationService;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.registration.BeginRegistrationActivity;
import com.vellaria.transflonowplus.ui.activities.registration.PendingActivationActivity;
import com.vellaria.transflonowplus.ui.fragments.home.HomeFragment;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

/**
 * The Home Activity is in charge to manage the initial option to start operation.
 *
 */
public class HomeActivity extends BaseActivity {
	
	private static final String TAG = Log.getNormalizedTag(HomeActivity.class);

	// The tag for the home fragment
	private static final String FRAGMENT_TAG_HOME =
                                           HomeFragment.class.getName();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        if (!Chest.RegistrationInfo.isRegistrationSend()){
            BeginRegistrationActivity.launch(this);
            finish();
		} else if (!Chest.RegistrationInfo.isEmailConfirmed()) {
            PendingActivationActivity.launchActivity(this);
            finish();
        } else {
            // The fragment is placed only on a fresh start, since after a recreation the fragment
            // manager restores the home fragment from the saved state.
            if(null == savedInstanceState) {
                placeProperFragment(FRAGMENT_TAG_HOME);
            }
            // Register Google Cloud Messaging
            if (isGooglePlayServicesAvailable()) {
                String gcmToken = Chest.RegistrationInfo.getGcmToken();
                // if there is no token get one
                if (StringUtils.isEmpty(gcmToken)) {
                    startService(GcmRegistrationService.startGcmRegistration(this));
                }
            }
        }
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        addAlertsMessagesHelpIcons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hand a pending external call over once registration has finished
        if(ExternalIntegrationHelper.hasData() && ExternalIntegrationHelper.isRegistrationFinished()){
            Intent i = new Intent(this,IntegrationActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an IntegrationActivity already at the top of the
            // task, which then gets onNewIntent instead of onCreate. This screen then finishes.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        }
    }
}
