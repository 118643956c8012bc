/*
 * Handles two kinds of intents on an IntentService worker thread, one at a time. Intents with the
 * RESTART_GEOFENCES action reload nearby locations and replace the registered geofences. Intents
 * without it are read as Play Services geofence events: leaving the parent area triggers the same
 * reload, and dwelling in a location looks that location up and asks GeofenceManager to post its
 * notification. The geofence client is created once per service instance and reused across
 * intents.
 */
package com.vellaria.transflonowplus.services.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.vellaria.transflonowplus.data.model.geofence.GeofenceLocation;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.impl.geofence.GetGeofenceLocationByIdOperation;
import com.vellaria.transflonowplus.processor.operations.impl.geofence.GetNearByLocationsOperation;
import com.vellaria.transflonowplus.util.geofence.BaseGeofenceClient;
import com.vellaria.transflonowplus.util.geofence.GeofenceClientListener;
import com.vellaria.transflonowplus.util.geofence.GooglePlayGeofenceClient;

import java.util.List;
import java.util.Locale;

public class TransitionService extends IntentService implements GeofenceClientListener {

    private static final String TAG = "TransitionService";

    /**
     * Created lazily in onHandleIntent, which always runs before the private methods that use it.
     */
    private BaseGeofenceClient mGeofenceClient;

    public TransitionService() {
        super("TransitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent() called with: intent = [" + intent + "]");
        if (mGeofenceClient == null) {
            mGeofenceClient = new GooglePlayGeofenceClient(getApplicationContext(), this);
        }

        // An intent whose action is missing or different, such as one from
        // GeofenceManager.getGeofenceTransitionAction, is parsed as a transition.
        if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(GeofenceManager.RESTART_GEOFENCES))
            restartGeofenceRegistration();
        else
            parseTransition(intent);
    }

    @Override
    public void onSuccees() {
        Log.d(TAG, "onSuccees() called");
    }

    @Override
    public void onFailed() {
        Log.d(TAG, "onFailed() called");
    }

    @Override
    public void onClientConnectionFailed() {
        Log.d(TAG, "onClientConnectionFailed() called");
    }

    @WorkerThread
    private void restartGeofenceRegistration(){
        try {
            List<GeofenceLocation> locations = new GetNearByLocationsOperation(this).doWork();

            if (locations != null && locations.size() > 0) {
                mGeofenceClient.updateRegisteredLocations(locations);
            } else {
                mGeofenceClient.cancelAllGeofenceLocations();
            }

        } catch (JustThrowable throwable) {
            Log.w(TAG, "restartGeofenceRegistration: ", throwable);
            mGeofenceClient.cancelAllGeofenceLocations();
        }
    }

    @WorkerThread
    private void parseTransition(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            // No geofences are changed on an error code; the event is only logged.
            Log.w(TAG, String.format(Locale.getDefault(), "Geofence error number %s", geofencingEvent.getErrorCode()));
        } else {
            int transition = geofencingEvent.getGeofenceTransition();
            List<Geofence> geofences = geofencingEvent.getTriggeringGeofences();

            // ENTER transitions fall through the switch and do nothing. Only the first triggering
            // geofence is examined, even when several are reported.
            switch (transition) {
                case Geofence.GEOFENCE_TRANSITION_EXIT: // When exits from a parent area restart registered locations
                    // The parent area is the region whose exit means the user has moved far enough
                    // that the nearby set must be recomputed. Exits from any other geofence are
                    // ignored.
                    if (geofences.size() != 0 && GeofenceManager.PARENT_AREA.equals(geofences.get(0).getRequestId())) {
                        restartGeofenceRegistration();
                    }
                    break;
                case Geofence.GEOFENCE_TRANSITION_DWELL:
                    if (geofences.size() != 0) {
                        processGeofenceEvent(geofences.get(0));
                    }
                    break;
            }
        }
    }

    @WorkerThread
    private void processGeofenceEvent(Geofence geofence) {
        try {
            GeofenceLocation location = new GetGeofenceLocationByIdOperation(this, Integer.parseInt(geofence.getRequestId())).doWork();

            if (location != null) {
                GeofenceManager.getInstance().showLocationEventNotification(this, location);
            }
        } catch (Exception | JustThrowable e) {
            restartGeofenceRegistration();
            Log.w(TAG, "processGeofenceEvent: ", e);
        }
    }
}
