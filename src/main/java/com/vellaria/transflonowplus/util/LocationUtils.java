/*
 * Stores and reads back the device's last known coordinates in the CloudLogisticsChest singleton
 * and checks whether location providers are on. persistLocation writes latitude and longitude as
 * floats under the two keys below. getPersistedLocation rebuilds a Location from them, using -1000
 * when a key is missing, and isLocationValid detects that default.
 */
package com.vellaria.transflonowplus.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.vellaria.transflonowplus.data.CloudLogisticsChest;

public class LocationUtils {
    public static final String LOCATION_LAT_KEY = "com.vellaria.transflonowplus.cloudlogistics::lat";
    public static final String LOCATION_LON_KEY = "com.vellaria.transflonowplus.cloudlogistics::lon";

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled = false;
        // Returns true if either the GPS or the network provider is enabled; both providers are
        // queried even after one returns true.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            isEnabled |= locationManager.isProviderEnabled(provider);
        }
        return isEnabled;
    }
    
    public static void persistLocation(Location myLocation) {
        // A null location leaves the stored values untouched; the float casts below drop some
        // precision from the double coordinates.
        if (myLocation != null) {
            CloudLogisticsChest chest = CloudLogisticsChest.getInstance();
            chest.putFloat(LOCATION_LAT_KEY, (float) myLocation.getLatitude());
            chest.putFloat(LOCATION_LON_KEY, (float) myLocation.getLongitude());
        }
    }

    /**
     * Never returns null. If nothing was persisted, both coordinates are -1000; the stored float
     * widens back to exactly -1000.0, so isLocationValid rejects it.
     */
    public static Location getPersistedLocation() {
        CloudLogisticsChest chest = CloudLogisticsChest.getInstance();
        double lat = chest.getFloat(LocationUtils.LOCATION_LAT_KEY, -1000);
        double lon = chest.getFloat(LocationUtils.LOCATION_LON_KEY, -1000);

        Location location = new Location("persistent");
        location.setLatitude(lat);
        location.setLongitude(lon);

        return location;
    }

    public static boolean isLocationValid(Location location){
        return location != null &&
                location.getLatitude() != -1000 &&
                location.getLongitude() != -1000;
    }

    /**
     * Compares against 360, not the -1000 default, so a location fresh from getPersistedLocation
     * with nothing stored passes this check.
     */
    public static boolean validateLocation(Location location){
        return location != null &&
                location.getLatitude() != 360 &&
                location.getLongitude() != 360;
    }

    public static LatLng convertToLatLng(Location location){
        return location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }
}
