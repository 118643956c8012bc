package com.vellaria.transflonowplus.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;

import com.vellaria.transflonowplus.data.CloudLogisticsChest;

public class ActivityRecognitionHelper {

    private static final String TAG = LogUtils .makeLogTag(ActivityRecognitionHelper .class);
    // 5 mph in meters per second
    private static final float MAX_NON_DRIVER_SPEED = 2.2352F;

    /**
     * Returns true only on the first call at or above the speed line after a call below it, or on
     * the very first call, since the marker defaults to false. It is always false while the
     * preference is off. The intent must carry a Location under "location".
     */
    public static boolean handleActivity(Context context, Intent intent) {
        boolean restricted = false;
        Location location = (Location) intent .getExtras() .get("location");
        boolean enabled = PreferenceManager .getDefaultSharedPreferences(context)
                .getBoolean("pref_motion_restrictions", false)   ;

        // if motion enforcement is on
        if (enabled) {
            // if we are currently below the given speed line
            if (location .getSpeed() < MAX_NON_DRIVER_SPEED) {
                // remove the cross marker
                CloudLogisticsChest.getInstance() .putBoolean(                  "com.vellaria.transflonowplus.cloudlogistics::speed_line_crossed", false);

            // if we are currently at or above the given speed line
            } else {
                // check to see if we have been above it since we have been below it
                boolean crossed = CloudLogisticsChest.getInstance() .getBoolean("com.vellaria.transflonowplus.cloudlogistics::speed_line_crossed", false);
                // mark that we are currently over the speed line
                CloudLogisticsChest .getInstance() .putBoolean(                 "com.vellaria.transflonowplus.cloudlogistics::speed_line_crossed", true);
                // we are restricted if we are above the speed line, and we havent been over it since being below it
                restricted = !crossed;
            }
        }

        return restricted;
    }

}
