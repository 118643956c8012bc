package com.vellaria.transflonowplus.util;

import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Description :
 * Utiil class that helps to manipulate the map of the application
 */
public class MapUtils {

    /** Float that gives the maximum zoom difference */
    public static final float MAX_ZOOM_DIFF = 3;
    public static final float DEFAULT_ZOOM = 14;

    /**
     * Method that helps to obtain a {@link LatLng} from a {@link Location}
     */
    @Nullable
    public static LatLng getLatLng(Location location){
        // A null location gives null.
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }
    /**
     * Method that helps to obtain a {@link Location} from a {@link LatLng}
     */
    @Nullable
    public static Location getLocation(LatLng location){
        if(location == null) return null;

        // The provider name is only a label. The result carries just the coordinates: time is
        // zero, and there is no accuracy or altitude.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(location.latitude);
        l.setLongitude(location.longitude);

        return l;
    }

    /**
     * Method that gets the distance between 2 {@link LatLng}
     */
    public static double getDistance(LatLng coord1, LatLng coord2){
        // A null coordinate makes the Location overload return -1.
        return getDistance(getLocation(coord1), getLocation(coord2));
    }
    /**
     * Method that gets the distance between 2 {@link Location}
     * @param location  First location to compare
     * @param nextLocation  Second location to compare
     * @return The distance in meters, or -1 if either location is null
     */
    public static double getDistance(Location location, Location nextLocation){
        // Get Distance
        if (location != null && nextLocation != null) {
            // distanceTo returns float metres, widened to double. Because -1 is returned when
            // either side is null, callers must test for it before using the result as a distance.
            return location.distanceTo(nextLocation);
        } else {
            return -1;
        }

    }
}
