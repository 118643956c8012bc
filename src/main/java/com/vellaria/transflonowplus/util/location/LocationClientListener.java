package com.vellaria.transflonowplus.util.location;

import android.location.Location;

/**
 * Callbacks of a location client: connection result and each location it delivers.
 */
public interface LocationClientListener {

    void onLocationClientConnected();

    void onLocationClientConnectionFailed();

    void onLocationResult(Location location);
}
