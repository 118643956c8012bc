/*
 * Routes three broadcast actions. The init action arms a repeating alarm that broadcasts the fetch
 * action back to this receiver, the fetch action starts ConfigsService, and boot completion
 * re-registers geofences through GeofenceManager. The alarm interval comes from BehaviorHelper.
 */
package com.vellaria.transflonowplus.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.vellaria.transflonowplus.services.ConfigsService;
import com.vellaria.transflonowplus.services.geofence.GeofenceManager;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.Log;

public class ConfigsBroadcastReceiver extends WakefulBroadcastReceiver {

    public static final String ACTION_INIT_FETCH_CONFIG = "com.vellaria.transflonowplus.receivers.action.INIT_FETCH_CONFIG";
    public static final String ACTION_FETCH_CONFIG = "com.vellaria.transflonowplus.receivers.action.FETCH_CONFIG";
    private static final String TAG = Log.getNormalizedTag(ConfigsBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored, and unknown actions match no case and have no
        // effect.
        if (intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_INIT_FETCH_CONFIG:
                scheduleConfigs(context);
                break;
            case ACTION_FETCH_CONFIG:
                ConfigsService.startFetchingConfigs(context);
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                GeofenceManager.getInstance().restartGeofenceLocations(context);
                break;
        }
    }

    static void scheduleConfigs(Context context) {
        Log.i(TAG, "Schedule configs fetching started");

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ConfigsBroadcastReceiver.class);
        i.setAction(ACTION_FETCH_CONFIG);
        // Request code 0 with no flags yields the same PendingIntent on every call, so scheduling
        // again replaces the earlier repeating alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // A trigger time of 0 on the elapsed-realtime clock is already past, so the first fetch
        // fires at once and later ones follow every refresh interval, waking the device if it is
        // asleep.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0,
                BehaviorHelper.getConfigsRefreshInMillis(), pi);
    }
}
