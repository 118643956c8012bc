/*
 * Base for geofence clients, whose subclasses register, cancel and close geofences and report
 * through the stored listener. getPendingIntent supplies the transition intent from the
 * GeofenceManager singleton using the stored context.
 */
package com.vellaria.transflonowplus.util.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;

import com.vellaria.transflonowplus.data.model.geofence.GeofenceLocation;
import com.vellaria.transflonowplus.services.geofence.GeofenceManager;

import java.util.List;

public abstract class BaseGeofenceClient {
    protected Context mContext;
    protected GeofenceClientListener mListener;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    BaseGeofenceClient(Context context, @NonNull GeofenceClientListener listener) {
        mContext = context;
        mListener = listener;
    }

    public abstract void updateRegisteredLocations(List<GeofenceLocation> geofenceLocationList);

    public abstract void cancelAllGeofenceLocations();

    public abstract void close();

    /**
     * Helper to return the PendingIntent for geofence transitions.
     *
     * @return PendingIntent from GeofenceManager
     */
    PendingIntent getPendingIntent() {
        return GeofenceManager.getInstance().getGeofenceTransitionAction(mContext);
    }
}
