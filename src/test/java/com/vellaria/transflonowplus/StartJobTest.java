/*
 * Follows a new user's first launch under Robolectric: the launch intent's target, the activity it
 * starts, and the buttons of the first registration screen. Each step hands the intent recorded by
 * the previous activity to the next one.
 */
package com.vellaria.transflonowplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.registration.BeginRegistrationActivity;
import com.vellaria.transflonowplus.ui.activities.registration.LicenseAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** R1: the launcher opens home, which sends a new user to the first-run screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void launcherSendsANewUserToTheFirstRunScreen() {
        // Resolves through the app's manifest, as the home screen's launcher would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());

        // It finishes in onCreate, so Android runs no further step of its lifecycle.
        Activity home = Robolectric.buildActivity(HomeActivity.class, launcher).create().get();
        // Takes the intent HomeActivity recorded when it started another activity.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BeginRegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());

        // setup() runs the lifecycle through resume, so the layout is shown.
        Activity splash = Robolectric.buildActivity(BeginRegistrationActivity.class, next).setup().get();
        assertTrue(splash.findViewById(R.id.btn_begin_registration).isShown());
        // For a new user the settings button is left out of the layout, not merely made invisible.
        assertEquals(View.GONE, splash.findViewById(R.id.btn_begin_registration_settings).getVisibility());

        // A click on begin registration must open the license agreement.
        splash.findViewById(R.id.btn_begin_registration).performClick();
        assertEquals(LicenseAgreementActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
