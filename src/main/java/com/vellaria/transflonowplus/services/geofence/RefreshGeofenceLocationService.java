/*
 * Periodic task that GcmNetworkManager runs to keep geofences fresh. Each run goes through
 * GeofenceManager.triggerGeofenceLocationsUpdate, which refetches locations and schedules the next
 * run, or cancels the task when no geofence events remain.
 */
package com.vellaria.transflonowplus.services.geofence;

import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.util.LocationUtils;

public class RefreshGeofenceLocationService extends GcmTaskService {

    private static final String TAG = "CollectGFLocService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onInitializeTasks() {
        Log.d(TAG, "onInitializeTasks() called");
        GeofenceManager.getInstance().triggerGeofenceLocationsUpdate(getApplicationContext());
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        Log.d(TAG, "onRunTask: ");

        // The last known location is the one LegacySpeedTrackingHelper stores on each fix; an
        // invalid one asks GcmNetworkManager to retry this task later.
        Location location = Chest.getLastKnowLocation();
        if (!LocationUtils.validateLocation(location)) {
            return GcmNetworkManager.RESULT_RESCHEDULE;
        }
        GeofenceManager.getInstance().triggerGeofenceLocationsUpdate(getApplicationContext());
        // 0 equals GcmNetworkManager.RESULT_SUCCESS.
        return 0;
    }
}
