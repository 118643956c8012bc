/*
 * Hosts the notification details fragment and passes it the launching intent's extras, which carry
 * the notification id under EXTRA_ID. Back and up both go through onUpButtonClicked. When this is
 * the last activity in the stack, that method first opens the notifications list and then
 * continues with the base handling.
 */
package com.vellaria.transflonowplus.ui.activities.notifications;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.TransFloApp;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.fragments.notifications.NotificationDetailsFragment;

/**
 * INTENT PARAMETERS:
 * <code>NotificationDetailsActivity.EXTRA_ID</code> - the notification ID
 */
public class NotificationDetailsActivity extends BaseActivity {

    /**
     * The notification ID.
     */
    public static final String EXTRA_ID = "id";

    private static final String FRAGMENT_TAG_NOTIFICATION_DETAILS = NotificationDetailsFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // The fragment is placed only on a fresh start; a recreation with saved state skips
        // placing it again.
        if (savedInstanceState == null)
            placeProperFragment(FRAGMENT_TAG_NOTIFICATION_DETAILS, getIntent().getExtras());
    }

    @Override
    public void onUpButtonClicked() {
        // When nothing sits beneath this screen, the list is started first so that leaving lands
        // on notifications; SINGLE_TOP with CLEAR_TOP reuses an existing list instance.
        if (TransFloApp.isLastActivityInStack()) {
            Intent i = new Intent(this, NotificationsActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        super.onUpButtonClicked();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the up logic, so both paths behave the same.
        onUpButtonClicked();
    }

}
