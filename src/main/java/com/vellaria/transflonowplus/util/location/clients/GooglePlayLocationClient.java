/*
 * Adapts Google Play services' fused location provider to BaseLocationClient. The constructor
 * builds a GoogleApiClient with this object as its connection and failure callbacks, so the
 * outcome of connect reaches the listener through onConnected or onConnectionFailed.
 * getCurrentLocation and enableUpdates each replace mUpdatesRequest and register this object for
 * fixes, which come back through onLocationChanged and go on to the listener. Requests only go out
 * while connected; calls made earlier are ignored.
 */
package com.vellaria.transflonowplus.util.location.clients;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.location.LocationClientListener;

public class GooglePlayLocationClient implements BaseLocationClient,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = LogUtils.makeLogTag(GooglePlayLocationClient.class);

    /**
     * Built once in the constructor and never reassigned, so it stays non-null for the object's
     * lifetime.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Set by connect and cleared by disconnect; while it is null, onLocationChanged stops updates
     * instead of delivering them.
     */
    private LocationClientListener mListener;

    /**
     * Non-null while a request is registered; its update count tells a single fix from continuous
     * updates.
     */
    private LocationRequest mUpdatesRequest;

    ////////
    // Initialization
    public GooglePlayLocationClient(Context context) {
        buildGoogleApiClient(context);
    }

    //////////
    // BaseLocationClient
    //////////

    private synchronized void buildGoogleApiClient(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();
    }

    @Override
    public void connect(@NonNull LocationClientListener listener) {
        mListener = listener;
        // An already connected client gets no further onConnected callback, so the listener is
        // told at once.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            mListener.onLocationClientConnected();
        }
    }

    @Override
    public void disconnect() {
        // Cleared first so that connection callbacks arriving after this point are not forwarded.
        mListener = null;
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Service connected");

        if (mListener != null) {
            mListener.onLocationClientConnected();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
        // Do nothing
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "Service connection error: " + connectionResult.toString());

        if (mListener != null) {
            mListener.onLocationClientConnectionFailed();
        }
    }

    @Override
    public void getCurrentLocation() {
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            // Do nothing
            return;
        }

        // Any running request is removed first, because both request paths register this same
        // listener object.
        if (mUpdatesRequest != null) {
            disableUpdates();
        }

        // One fix at high accuracy with a 1000 ms interval; the count of 1 lets onLocationChanged
        // unregister after the first result.
        buildUpdateRequest(1000, HIGHT, 1);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mUpdatesRequest, this);
    }

    @Override
    public void enableUpdates(int intervalMilis, int accuracy) {
        if ((mGoogleApiClient == null) || (!mGoogleApiClient.isConnected())) {
            // Do nothing
            return;
        }

        if (mUpdatesRequest != null) {
            disableUpdates();
        }

        // No update count is set here, so updates keep coming until disableUpdates runs.
        buildUpdateRequest(intervalMilis, accuracy);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mUpdatesRequest, this);
    }

    @Override
    public void disableUpdates() {
        mUpdatesRequest = null;
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * A result that arrives after disconnect finds no listener, so updates are cancelled instead
     * of delivered.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Assert the states
        if (mListener == null) {
            disableUpdates();
        } else {
            mListener.onLocationResult(location);

            // Requests from enableUpdates leave the count at the library default, so only the
            // getCurrentLocation request ends here.
            if ((mUpdatesRequest != null) && (mUpdatesRequest.getNumUpdates() == 1)) {
                disableUpdates();
            }
        }
    }

    ////////
    // Helpers

    private void buildUpdateRequest(int intervalMilis, int accuracy) {
        buildUpdateRequest(intervalMilis, accuracy, 0);
    }

    private void buildUpdateRequest(int intervalMilis, int accuracy, int updatesCount) {
        // Equal interval and fastest interval keep fixes from arriving more often than the
        // requested rate.
        mUpdatesRequest = new LocationRequest()
                .setInterval(intervalMilis)
                .setFastestInterval(intervalMilis);

        // A count of 0 or less leaves the request unbounded.
        if (updatesCount > 0) {
            mUpdatesRequest = mUpdatesRequest.setNumUpdates(updatesCount);
        }

        // MEDIUM maps to balanced power; LOW and any other value fall through to low-power
        // priority.
        switch (accuracy) {
            case HIGHT:
                mUpdatesRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                break;

            case MEDIUM:
                mUpdatesRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;

            default:
                mUpdatesRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        }
    }
}
