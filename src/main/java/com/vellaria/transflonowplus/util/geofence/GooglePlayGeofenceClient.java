package com.vellaria.transflonowplus.util.geofence;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.vellaria.transflonowplus.data.model.geofence.GeofenceLocation;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects on demand: a list given while disconnected is stored and applied in onConnected.
 */
public class GooglePlayGeofenceClient extends BaseGeofenceClient
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status> {

    private static final String TAG = LogUtils.makeLogTag(GooglePlayGeofenceClient.class);

    private GoogleApiClient mGoogleApiClient;
    private List<GeofenceLocation> mGeofenceLocationList;

    /**
     * Initialize common settings for google location api.
     *
     * @param context Current calling context.
     */
    public GooglePlayGeofenceClient(Context context, @NonNull GeofenceClientListener listener) {
        super(context, listener);
        // Must run after super, since it reads mContext.
        buildGoogleApiClient(mContext);
        mGeofenceLocationList = new ArrayList<>();
    }

    /* --------- Publicly Accessible Methods ----------- */

    /**
     * Registers specified GeofenceLocation with Google Api.
     *
     * @param geofenceLocationList List of locations to register.
     */
    @Override
    public void updateRegisteredLocations(List<GeofenceLocation> geofenceLocationList) {
        // Kept by reference, not copied. cancelAllGeofenceLocations later clears this same list
        // object.
        mGeofenceLocationList = geofenceLocationList;

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        else {
            // Existing fences are removed before adding, so the registered set follows the new
            // list. An empty list only removes.
            cancelRegisteredLocations();
            if (mGeofenceLocationList.size() > 0) {
                registerGeofenceLocations();
            }
        }
    }

    /**
     * Delete all active GeofenceLocations from GoogleApi
     */
    @Override
    public void cancelAllGeofenceLocations() {
        // Emptying the list first means onConnected only removes and does not register again.
        mGeofenceLocationList.clear();
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        else {
            cancelRegisteredLocations();
        }
    }

    /**
     * Disconnec GoogleApiClient if connected
     */
    @Override
    public void close() {
        // Once the listener is null, callbacks no longer reach it, and onResult no longer
        // disconnects.
        mListener = null;
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /* ------ GoogleApiClient ConnectionCallbacks interface delegates ------- */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Service connected");
        // Removes everything registered under the shared PendingIntent, then registers the stored
        // list.
        cancelRegisteredLocations();
        if (mGeofenceLocationList.size() > 0) {
            registerGeofenceLocations();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended");
        if(mListener != null) mListener.onClientConnectionFailed();
    }

    /* ---------- Google Api Client connection fail listener interface delegates ---------- */

    /**
     * GoogleApiClient connection fail listener interface delegate.
     *
     * @param connectionResult result of connection attempt
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "Service connection error: " + connectionResult.toString());
        if(mListener != null) mListener.onClientConnectionFailed();
    }

    /**
     * GoogleApi ResultCallback override.
     *
     * Report result of GoogleApi callback to the listener and disconnect.
     *
     * @param status Result status of GoogleApi callback action.
     */
    @Override
    public void onResult(@NonNull Status status) {
        if (mListener != null) {
            if (status.isSuccess()) {
                mListener.onSuccees();
            }
            else {
                mListener.onFailed();
            }

            // Disconnects after each add result. The next update reconnects through connect().
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Build GoogleApiClient and set current settings.
     *
     * @param context Current calling context.
     */
    private synchronized void buildGoogleApiClient(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Add all geofence locations to GoogleApi for active notifications.
     */
    private void registerGeofenceLocations() {
        if (!mGoogleApiClient.isConnected() && mListener != null) {
            mListener.onClientConnectionFailed();
            return;
        }

        List<Geofence> geofenceList = new ArrayList<>();

        for (GeofenceLocation geofenceLocation : mGeofenceLocationList) {
            geofenceList.add(createGeofence(geofenceLocation));
        }

        // An empty list sends no request, so no onResult follows and the listener is not called.
        if (geofenceList.size() == 0) return;

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // A device already inside a dwell fence triggers once the loitering delay passes. Parent
        // areas only watch exits, so this does not fire for them.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(geofenceList);

        LocationServices.GeofencingApi.addGeofences(mGoogleApiClient,
                builder.build(),
                getPendingIntent()).setResultCallback(this);
    }

    /**
     * Delete all currently active GeofenceLocations from GoogleApi
     */
    private void cancelRegisteredLocations() {
        // No callback is set for the removal result.
        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, getPendingIntent());
    }

    /**
     * Generate new geofence from GeofenceLocation object
     *
     * @param location GeofenceLocation in which to create new Geofence.
     * @return Geofence based on supplied GeofenceLocation
     */
    private Geofence createGeofence(GeofenceLocation location) {
        // Every parent area gets the same fixed request id and fires only on exit.
        if (location.isParentArea()) {
            return new Geofence.Builder()
                    .setRequestId("::parent_area")
                    .setCircularRegion(location.getLatitude(),
                            location.getLongitude(),
                            location.getRadius())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build();
        }
        else {
            // The request id is the location id as text. Responsiveness is 15000 ms (15 s), and
            // dwell fires after staying inside for 60000 ms (1 minute).
            return new Geofence.Builder()
                    .setRequestId(String.valueOf(location.getId()))
                    .setCircularRegion(location.getLatitude(),
                            location.getLongitude(),
                            location.getRadius())
                    .setNotificationResponsiveness(15000)
                    .setLoiteringDelay(60000)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL)
                    .build();
        }
    }
}
