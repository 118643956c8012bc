/*
 * Drives GCM registration through alarms and GcmRegistrationService. Boot, package replacement and
 * the public register-later action arm a one-shot alarm two minutes ahead. When that alarm fires,
 * its inner action (or any broadcast without an action) starts registration as a wakeful service.
 * A REGISTRATION broadcast carrying a changed token starts a server token update.
 */
package com.vellaria.transflonowplus.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.services.gcm.GcmRegistrationService;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

/**
 * Registers the device on the GCM server.
 * Boot, package replacement and REGISTER_LATER events schedule the registration after a cooldown;
 * a token refresh from GCM updates the token on the server.
 */
public class GcmRegistrationBroadcastReceiver extends WakefulBroadcastReceiver {

    public static final String ACTION_REGISTER_LATER = "com.vellaria.transflonowplus.receivers.action.REGISTER_LATER";

    private static final String ACTION_TIME_HAS_COME = "com.vellaria.transflonowplus.receivers.action.inner.TIME_HAS_COME";
    private static final String ACTION_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    /**
     * Two minutes: 1000 × 60 × 2 = 120000 ms.
     */
    private static final int REGISTRATION_COOLDOWN = 1000 * 60 * 2;
    private static final String TAG = Log.getNormalizedTag(GcmRegistrationBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (StringUtils.isEmpty(action)) {
            action = ACTION_TIME_HAS_COME;
        }

        switch (action) {
            case ACTION_TIME_HAS_COME: {
                Intent registrationIntent = GcmRegistrationService.startGcmRegistration(context);
                startWakefulService(context, registrationIntent);
                break;
            }
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_PACKAGE_REPLACED:
            case ACTION_REGISTER_LATER:
                scheduleRegistration(context);
                break;
            case ACTION_GCM_REGISTRATION:
                String deviceToken = intent.getStringExtra("registration_id");
                // An update runs only when the new token is non-empty, a token is already stored,
                // and the two differ. For example, with a stored token of null and any incoming
                // token, nothing is sent.
                if (!StringUtils.isEmpty(deviceToken) && (Chest.RegistrationInfo.getGcmToken() != null
                        && !deviceToken.equals(Chest.RegistrationInfo.getGcmToken()))) {
                    Intent updateTokenIntent = GcmRegistrationService.updateServerToken(context, deviceToken);
                    startWakefulService(context, updateTokenIntent);
                }
                break;
        }
    }

    private static long getMillisAt() {
        // The deadline uses the elapsed-realtime clock, which keeps counting during sleep and
        // ignores wall-clock changes, matching ELAPSED_REALTIME_WAKEUP.
        return SystemClock.elapsedRealtime() + REGISTRATION_COOLDOWN;
    }

    private static void scheduleRegistration(Context context) {
        Log.i(TAG, "GCM registration scheduled");

        Intent intent = new Intent(context, GcmRegistrationBroadcastReceiver.class);
        intent.setAction(ACTION_TIME_HAS_COME);
        // A fixed request code and action make every call yield the same PendingIntent. A new
        // schedule therefore replaces a pending one and pushes it two minutes further instead of
        // queueing several.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, getMillisAt(), pendingIntent);
    }
}
