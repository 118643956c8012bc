/*
 * Turns each location fix into a speed in miles per hour and feeds motion detection with it. Every
 * non-null fix is stored in Chest as the last known location, which RefreshGeofenceLocationService
 * later validates. The speed comes from the fix's own reported speed and is 0 when the fix has
 * none. That speed is then compared with the configured motion threshold to set the
 * motion-detected flag, unless the settings mark the user as a passenger.
 */
package com.vellaria.transflonowplus.services.location;

import android.location.Location;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.LegacyMotionDetectionSettings;
import com.vellaria.transflonowplus.util.Log;

import java.util.Locale;

public class LegacySpeedTrackingHelper {

    private Location previousLocation;

    static final String TAG = Log.getNormalizedTag(LegacySpeedTrackingHelper.class);

    private long previousTime;

    /**
     * A null fix returns 0 without touching the stored location or the motion flag.
     */
    public double onNewLocation(Location location) {
        if(location == null) {
            return 0.0;
        }

        Chest.putLastKnowLocation(location);

        // get the speed at this location
        return getLocationSpeed(location);

    }

    /**
     * Synchronized so that concurrent fixes update the motion flag one at a time. For example, 10
     * m/s becomes about 22.37 mph.
     */
    private synchronized double getLocationSpeed(Location location) {
        double speedMPH = 0.0;

        if(location.hasSpeed()) {
            Log.d(TAG, String.format("Location has speed: %s", location.getSpeed()));
            // Convert meters per second (m/s) to miles per hour (mph)
            speedMPH = 2.2369356 * location.getSpeed();
        }

        processSpeed(speedMPH);

        return speedMPH;
    }

    private double getSpeedFromLocations(Location location, double speedMPH) {
        boolean isInvalidCheck = false;
        long currentTime = location.getTime();

        if (previousLocation == null) {
            previousLocation = location;
            previousTime = currentTime;
        } else {
            if (!isAnAcceptableLocation(previousLocation) || !isAnAcceptableLocation(location)) {
                android.util.Log.d(TAG, "getLocationSpeed: check invalidated low accuracy in the location.");
                isInvalidCheck = true;
            }

            double distanceMeters = location.distanceTo(previousLocation);
            double distanceMiles = fromMetersToMiles(distanceMeters);
            double timeDeltaInHours = fromMillisecondsToHours(currentTime - previousTime);
            double timeDeltaInSeconds = (currentTime - previousTime);

            Log.d(TAG, String.format("Distance between points: %s, timeDeltaInSeconds: %s", distanceMiles, timeDeltaInSeconds));

            if (!isInvalidCheck && timeDeltaInHours > 0 && timeDeltaInSeconds >= LegacyTrackingService.CHECK_INTERVALS_IN_SENCONDS * LegacyTrackingService.ONE_SECOND)
                speedMPH = distanceMiles / timeDeltaInHours;

            previousLocation = location;
            previousTime = currentTime;
        }
        return speedMPH;
    }

    private boolean isAnAcceptableLocation(Location location) {
        return location != null && location.getAccuracy() > 0.1 && location.getAccuracy() < 45;
    }

    /**
     * Reaching the threshold counts as motion, including an exact match: with a threshold of 5, a
     * speed of 5.0 sets the flag to true and 4.9 sets it to false. Passengers never change the
     * flag, and a null settings instance is skipped.
     */
    private void processSpeed(double speedMPH) {
        Log.d(TAG,"processSpeed() called with: speed = [" + speedMPH + "]");
        double minThreshold = BehaviorHelper.getMotionThreshold();
        LegacyMotionDetectionSettings detectionSettings = LegacyMotionDetectionSettings.getInstance();

        if (minThreshold <= speedMPH) {
            Log.d(TAG,String.format(Locale.US, "Max Speed: %s reached: %s", minThreshold, speedMPH));
        }

        if (detectionSettings != null && !detectionSettings.isPassenger()) {
            detectionSettings.setMotionDetected(minThreshold <= speedMPH);
        }
    }

    /**
     * For example, 1609.34 m is about 1.0 mile.
     */
    private double fromMetersToMiles(double meters) {
        return meters * 0.000621371;
    }

    /**
     * For example, 1,800,000 ms is 0.5 h.
     */
    private double fromMillisecondsToHours(long milliSeconds) {
        return milliSeconds / 3600000.0;
    }

}
