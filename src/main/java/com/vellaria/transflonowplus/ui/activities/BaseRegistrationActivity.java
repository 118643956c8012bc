/*
 * Gives registration screens a way to close themselves on a shared broadcast. On devices below API
 * 11 (Honeycomb), each instance registers a receiver for KILL_ACTIVITY_ACTION in onCreate and
 * calls finish() when that broadcast arrives. The receiver is unregistered in onDestroy under the
 * same version check, which keeps registration and unregistration paired.
 */
package com.vellaria.transflonowplus.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;

/**
 * Base class for registration activities
 */
public class BaseRegistrationActivity extends BaseActivity {
/**
 * Broadcasting this action finishes each live instance whose receiver is registered.
 */
public static final String KILL_ACTIVITY_ACTION = "com.vellaria.transflonowplus.KILL_ON_REGISTRATION_FINISH_COMPAT";

    // ====================================================================================== //
    // FIELDS
    // ====================================================================================== //
    /**
     * Kill broadcast receiver (for android versions below API 11)
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this one action closes the activity; any other intent the receiver gets is
            // ignored.
            if (KILL_ACTIVITY_ACTION.equals(intent.getAction())) {
                finish();
            }
        }
    };

    // ====================================================================================== //
    // OVERRIDDEN METHODS
    // ====================================================================================== //

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 11 and above no receiver is registered, so the kill broadcast has no effect on
        // those devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(KILL_ACTIVITY_ACTION);
            registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // This condition must match the one in onCreate, because unregistering a receiver that
            // was never registered throws IllegalArgumentException.
            unregisterReceiver(mReceiver);
        }
    }
}
