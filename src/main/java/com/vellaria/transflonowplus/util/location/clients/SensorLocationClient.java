/*
 * Satisfies BaseLocationClient without any location source: connect never calls the listener back,
 * so no connection, failure or location result ever arrives.
 */
package com.vellaria.transflonowplus.util.location.clients;

import android.support.annotation.NonNull;

import com.vellaria.transflonowplus.util.location.LocationClientListener;

// No-op location client; every operation does nothing
public class SensorLocationClient implements BaseLocationClient {

    //////////
    // BaseLocationClient
    //////////

    @Override
    public void connect(@NonNull LocationClientListener listener) {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean isConnected() {
        // Always false, matching a connect that never succeeds.
        return false;
    }

    @Override
    public void getCurrentLocation() {
    }

    @Override
    public void enableUpdates(int intervalMilis, int accuracy) {
    }

    @Override
    public void disableUpdates() {
    }
}
