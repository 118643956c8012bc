/*
 * Keeps device geofences in step with the user's configured geofence events, and only while at
 * least one such event exists. A trigger fetches fresh locations through a processor operation,
 * records when that fetch succeeded, and then asks TransitionService to re-register geofences. The
 * same trigger also schedules a persisted periodic task so that RefreshGeofenceLocationService
 * repeats the cycle, or cancels that task once no events remain. The last-refresh time is kept in
 * Chest and shared with the staleness check. Transition alerts come back through a PendingIntent
 * aimed at TransitionService, which calls back here to post notifications.
 */
package com.vellaria.transflonowplus.services.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.geofence.GeofenceEventConfig;
import com.vellaria.transflonowplus.data.model.geofence.GeofenceLocation;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.geofence.RefreshGeofenceLocationOperation;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.features.MobileFeatureFactory;
import com.vellaria.transflonowplus.util.notifications.NotificationAlertHelper;

import java.util.Calendar;

public class GeofenceManager {

    private static final String TAG = "GeofenceManager";

    public static final String PARENT_AREA = "::parent_area";

    static final String RESTART_GEOFENCES = "::restart_geofences";

    private static final String LAST_UPDATE_DATETIME = "::last_update_datetime";

    private static final String TASK_COLLECT_LOCATION_TAG = "CollectLocationTask";

    private static final int GEOFENCE_NOTIFICATION_ID = 444;

    private static final int GEOFENCE_TRANSITION_EVENTS = 555;

    /**
     * Created lazily by getInstance on first use; the instance holds no per-context state, so
     * every caller passes its own Context.
     */
    private static GeofenceManager sInstance;

    public static GeofenceManager getInstance() {
        return sInstance == null ? (sInstance = new GeofenceManager()) : sInstance;
    }

    private GeofenceManager() {
    }

    /**
     * Sends no intent at all when no geofence events are configured. Otherwise the
     * RESTART_GEOFENCES action makes TransitionService reload nearby locations and re-register
     * them.
     */
    public void restartGeofenceLocations(Context context) {
        if (shouldProcessBeAlive(context)) {
            Intent intent = new Intent(context, TransitionService.class);
            intent.setAction(RESTART_GEOFENCES);
            context.startService(intent);
        }
    }

    /**
     * Runs one fetch now and (re)schedules the periodic one. When the user has no geofence events,
     * it cancels the periodic task instead, so the cycle stops itself.
     */
    public void triggerGeofenceLocationsUpdate(Context context) {
        if (shouldProcessBeAlive(context)) {
            collectLocations(context);
            scheduleCollectLocations(context);
        } else {
            cancelLocationCollectTask(context);
        }
    }

    /**
     * The intent carries no action, so TransitionService treats each delivery as a geofence
     * transition. The fixed request code together with FLAG_UPDATE_CURRENT hands back the same
     * PendingIntent on every call.
     */
    public PendingIntent getGeofenceTransitionAction(@NonNull Context context) {
        Intent intent = new Intent(context, TransitionService.class);
        return PendingIntent.getService(context, GEOFENCE_TRANSITION_EVENTS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns true when nothing has been stored yet (0). The refresh time is in seconds and is
     * scaled to milliseconds here; for example, 3600 s gives 3,600,000 ms, so a refresh 3,600,001
     * ms old counts as stale.
     */
    public boolean locationShouldBeRefreshed() {
        long lastUpdate = Chest.getLong(LAST_UPDATE_DATETIME, 0);
        if (lastUpdate == 0)
            return true;

        long now = Calendar.getInstance().getTimeInMillis();
        long diff = now - lastUpdate;

        return (diff > (BehaviorHelper.getGeofenceLocationRefreshTime() * 1000));
    }

    /**
     * The refresh time is saved, and geofences re-registered, only after onNext reports success.
     * On error only a log entry is made, so the stored time stays old and
     * locationShouldBeRefreshed keeps reporting stale.
     */
    private void collectLocations(final Context context) {
        Processor<Boolean> processor = new Processor<>();
        RefreshGeofenceLocationOperation operation = new RefreshGeofenceLocationOperation(context);
        processor.performOperation(Processor.getId(), operation, new SimpleObserver<Boolean>() {
            @Override
            public void onNext(Boolean refreshed) {
                Log.d(TAG, "onNext: " + refreshed);
                updateLocationRefreshTime();
                restartGeofenceLocations(context);
            }

            @Override
            public void onError(Throwable e) {
                Log.w(TAG, "onError: ", e);
            }
        });

    }

    private void updateLocationRefreshTime() {
        Chest.putLong(LAST_UPDATE_DATETIME, Calendar.getInstance().getTimeInMillis());
    }

    private synchronized void scheduleCollectLocations(@NonNull Context context) {
        Log.d(TAG, "scheduleCollectLocations: ");
        PeriodicTask task = getCollectLocationsTask();
        GcmNetworkManager.getInstance(context).schedule(task);
    }

    private void cancelLocationCollectTask(@NonNull Context context) {
        GcmNetworkManager.getInstance(context).cancelAllTasks(RefreshGeofenceLocationService.class);
    }

    /**
     * True only when a user helper exists and it lists at least one geofence event. A null helper
     * or an empty list turns geofencing off throughout this class.
     */
    private boolean shouldProcessBeAlive(@NonNull Context context) {
        return Chest.getUserHelper(context) != null &&
                Chest.getUserHelper(context).getGeofenceEvents().size() > 0;
    }

    /**
     * Matches the location's event id to a configured event. A match uses that event's action,
     * title and text; with no match, a home-screen intent is used with the app title and empty
     * text. If the feature factory returns no intent, nothing is shown. The fixed notification id
     * means each alert replaces the previous one. Any exception is only logged.
     */
    void showLocationEventNotification(@NonNull Context context, @NonNull GeofenceLocation location) {
        try {
            if (shouldProcessBeAlive(context)) {
                GeofenceEventConfig geofenceEventConfig = null;

                for (GeofenceEventConfig config : Chest.getUserHelper(context).getGeofenceEvents()) {
                    if (config.getId() == location.getEventId()) {
                        geofenceEventConfig = config;
                        break;
                    }
                }

                Intent action = geofenceEventConfig != null
                        ? MobileFeatureFactory.getTFMFeatureIntent(context, geofenceEventConfig.getAction(), geofenceEventConfig.getNotificationTitle())
                        : new Intent(context, HomeActivity.class);

                if (action != null) {
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 345, action, PendingIntent.FLAG_UPDATE_CURRENT);
                    String contentTitle = geofenceEventConfig != null ? geofenceEventConfig.getNotificationTitle() : context.getString(R.string.config_app_title);
                    String contentText = geofenceEventConfig != null ? location.buildText(geofenceEventConfig.getNotificationText()) : "";

                    NotificationAlertHelper.showNotification(
                            context,
                            GEOFENCE_NOTIFICATION_ID,
                            contentTitle,
                            contentText, pendingIntent, true);
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "showLocationEventNotification: ", ex);
        }
    }

    /**
     * The period uses the same seconds value as the staleness check. setUpdateCurrent replaces any
     * task already scheduled under this tag, so repeated scheduling leaves a single task.
     * Persisted lets it survive a reboot, and any network state is accepted.
     */
    private PeriodicTask getCollectLocationsTask() {
        return new PeriodicTask.Builder()
                .setService(RefreshGeofenceLocationService.class)
                .setTag(TASK_COLLECT_LOCATION_TAG)
                .setPeriod(BehaviorHelper.getGeofenceLocationRefreshTime())
                .setUpdateCurrent(true)
                .setPersisted(true)
                .setRequiredNetwork(Task.NETWORK_STATE_ANY)
                .build();
    }
}
