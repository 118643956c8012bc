/*
 * Callbacks a geofence client uses to report success, failure or lost connection.
 */
package com.vellaria.transflonowplus.util.geofence;

public interface GeofenceClientListener {

    void onSuccees();

    void onFailed();

    void onClientConnectionFailed();

}
