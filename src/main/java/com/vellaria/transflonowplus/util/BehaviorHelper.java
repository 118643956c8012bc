/*
 * Stores behavior settings as id/value strings in a private SharedPreferences file and exposes
 * each one through a static typed getter. init must run once before any other static method,
 * because every method goes through the single instance it creates. A second init throws
 * IllegalStateException. persistBehaviors replaces the whole stored set and clearBehaviors empties
 * it. Each getter reads the raw string under a shared lock and returns a fixed default when the
 * value is absent. Otherwise it parses the string, often converting units (seconds or minutes to
 * milliseconds, miles to meters). No getter catches parse errors, so malformed numeric text
 * reaches the caller as NumberFormatException.
 */
package com.vellaria.transflonowplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vellaria.transflonowplus.data.model.IdValueModel;

import java.util.List;

/**
 * A class to manage behavior parameters
 */
public class BehaviorHelper {

    /**
     * Preference keys under which persistBehaviors stores values; an incoming IdValueModel id must
     * equal one of these exactly for the matching getter to return anything but its default.
     */
    private static final String PHOTO_JPEG_COMPRESSION_KEY                       = "TfmpPhotoJPEGCompression"                      ;
    private static final String PHOTO_SIZE_MP_KEY                                = "TfmpPhotoSizeMP"                               ;
    private static final String GOOD_FOCUS_THRESHOLD_KEY                         = "TfmpGoodFocusThreshold"                        ;
    private static final String BAD_FOCUS_THRESHOLD_KEY                          = "TfmpBadFocusThreshold"                         ;
    private static final String CHANGE_DARKER_VALUE_BY_KEY                       = "TfmpChangeDarkerValueBy"                       ;
    private static final String DEFAULT_DARKER_VALUE_KEY                         = "TfmpDefaultDarkerValue"                        ;
    private static final String MIN_DARKER_VALUE_KEY                             = "TfmpMinDarkerValue"                            ;
    private static final String MAX_DARKER_VALUE_KEY                             = "TfmpMaxDarkerValue"                            ;
    private static final String USE_FOCUS_THRESHOLD_KEY                          = "TfmpUseFocusThreshold"                         ;
    private static final String ANDROID_DISABLE_CUSTOM_CAMERA_KEY                = "TfmpAndroidDisableCustomCamera"                ;
    private static final String ENABLE_MOTION_SAFEGUARD_KEY                      = "TfmpEnableMotionSafeguard"                     ;
    private static final String MOTION_THRESHOLD_MPH_KEY                         = "TfmpMotionThresholdMph"                        ;
    private static final String MOTION_TIMEOUT_SEC_KEY                           = "TfmpMotionTimeoutSec"                          ;
    private static final String MESSAGES_POLL_INTERVAL_SEC_KEY                   = "TfmpMessagesPollIntervalSec"                   ;
    private static final String MESSAGES_LIVE_POLL_INTERVAL_SEC_KEY              = "TfmpMessagesLivePollIntervalSec"               ;
    private static final String NOTIFICATIONS_POLL_INTERVAL_SEC_KEY              = "TfmpNotificationPollIntervalSec"               ;
    private static final String NOTIFICATIONS_LIVE_POLL_INTERVAL_SEC_KEY         = "TfmpNotificationLivePollIntervalSec"           ;
    private static final String LOCATION_REPORTING_INTERVAL_KEY                  = "TfmpLocationReportingInterval"                 ;
    private static final String DEFAULT_TRUCK_STOP_MAP_REQUEST_MILES_KEY         = "TfmpDefaultTruckStopMapRequestMiles"           ;
    private static final String DEFAULT_TRUCK_STOP_MAP_DISPLAY_MILES_KEY         = "TfmpDefaultTruckStopMapDisplayMiles"           ;
    private static final String CONFIG_REFRESH_IN_SECONDS_KEY                    = "TfmpConfigRefreshInSeconds"                    ;
    private static final String MIGRATION_VALIDATION_GRACE_PERIOD_KEY            = "TfmpMigrationValidationGracePeriodSeconds"     ;
    private static final String DEFAULT_TOD_MARKETING_MESSAGE_KEY                = "TfmpOnDemandMarketingMessage"                  ;
    private static final String WEATHER_URL_KEY                                  = "TfmpWeatherUrl"                                ;
    private static final String FORECAST_URL_KEY                                 = "TfmpForecastUrl"                               ;
    /**
     * Fallbacks returned when the matching key is absent; durations are in the unit the key name
     * states and are converted by the getters, not here.
     */
    private static final boolean ANDROID_DISABLE_CUSTOM_CAMERA_DEFAULT           = false                                           ;
    private static final boolean ENABLE_MOTION_SAFEGUARD_DEFAULT                 = true                                            ;
    private static final boolean USE_FOCUS_THRESHOLD_DEFAULT                     = true                                            ;
    private static final float   PHOTO_JPEG_COMPRESSION_DEFAULT                  = 1.0F                                            ;
    private static final int     PHOTO_SIZE_MP_DEFAULT                           = 1                                               ;
    /**
     * The good threshold 500 sits above the bad threshold 200, but the two getters read their keys
     * independently and no ordering between stored values is enforced.
     */
    private static final int     GOOD_FOCUS_THRESHOLD_DEFAULT                    = 500                                             ;
    private static final int     BAD_FOCUS_THRESHOLD_DEFAULT                     = 200                                             ;
    private static final int     CHANGE_DARKER_VALUE_BY_DEFAULT                  = 3                                               ;
    /**
     * Defaults keep min 76 <= default 88 <= max 97; stored overrides are returned as they are, so
     * that ordering holds only if the stored values keep it.
     */
    private static final int     DEFAULT_DARKER_VALUE_DEFAULT                    = 88                                              ;
    private static final int     MIN_DARKER_VALUE_DEFAULT                        = 76                                              ;
    private static final int     MAX_DARKER_VALUE_DEFAULT                        = 97                                              ;
    private static final int     MOTION_THRESHOLD_MPH_DEFAULT                    = 20                                              ;
    /**
     * 1800 seconds, which getMotionTimeoutMillis turns into 1800000 ms.
     */
    private static final int     MOTION_TIMEOUT_SEC_DEFAULT                      = 1800                                            ;
    private static final int     MESSAGES_POLL_INTERVAL_SEC_DEFAULT              = 600                                             ;
    private static final int     MESSAGES_LIVE_POLL_INTERVAL_SEC_DEFAULT         = 60                                              ;
    private static final int     NOTIFICATIONS_POLL_INTERVAL_SEC_DEFAULT         = 300                                             ;
    private static final int     NOTIFICATIONS_LIVE_POLL_INTERVAL_SEC_DEFAULT    = 60                                              ;
    /**
     * Unlike the other intervals this one is in minutes: getReportLocationIntervalInMillis turns
     * 15 into 15 * 60 * 1000 = 900000 ms.
     */
    private static final int     LOCATION_REPORTING_INTERVAL_DEFAULT             = 15                                              ;
    private static final int     DEFAULT_TRUCK_STOP_MAP_REQUEST_MILES_DEFAULT    = 300                                             ;
    private static final int     DEFAULT_TRUCK_STOP_MAP_DISPLAY_MILES_DEFAULT    = 50                                              ;
    /**
     * 86400 seconds is one day; the getter returns 86400000 ms, which still fits in an int.
     */
    private static final int     CONFIG_REFRESH_IN_SECONDS_DEFAULT               = 86400                                           ;
    /**
     * 604800 seconds is seven days, and it is returned in seconds with no conversion.
     */
    private static final int     MIGRATION_VALIDATION_GRACE_PERIOD_DEFAULT       = 604800                                          ;
    /**
     * Weather defaults apply when StringUtils.isEmpty reports the stored URL empty, not only when
     * it is null.
     */
    private static final String  WEATHER_URL_DEFAULT                             = "http://api.openweathermap.org/data/2.5/box/city?mode=json&lang=en&units=imperial&cluster=yes";
    private static final String  FORECAST_URL_DEFAULT                            = "http://api.openweathermap.org/data/2.5/forecast/daily?mode=json&lang=en&units=imperial&cnt=10";

    /**
     * This key lacks the Tfmp prefix the other keys use, so the behavior id must be exactly
     * ViewerURL.
     */
    private static final String VIEWER_URI_KEY                                   = "ViewerURL"                                     ;
    private static final String HELP_URI_KEY                                     = "TfmpHelpURL"                                   ;
    private static final String VIEWER_URI_DEFAULT                               = "https://viewer.example/ViewBatch.asp?ConfNumber=";
    private static final String HELP_URI_DEFAULT                                 = "https://help.example/help/help.html"           ;

    private static final String FORECAST_NEAR_CITY_KEY                           = "TfmpForecastNearCityUrl"                       ;
    private static final String FORECAST_NEAR_CITY_DEFAULT                       = "http://api.openweathermap.org/data/2.5/find?cnt=3"  ;

    private static final String GEOTAB_DRIVE_WEB_PATH_KEY                        = "TfmpGeotabDriveWebPath"                        ;
    /**
     * The angle-bracket placeholders stay in the string that getGeoTabWebUrl returns; nothing in
     * this class fills them in.
     */
    private static final String GEOTAB_DRIVE_WEB_PATH_DEFAULT                    = "https://<path>/drive/default.html" +
            "#ui/login,(credentials:(database:<database>,sessionId:'<sessionId>',userName:'<username>'))";
    private static final String GEOTAB_ACTIVE_DISTANCE_THRESHOLD_KEY             = "TfmpGeotabActiveDistanceThreshold"              ;
    /**
     * Returned as a float by getGeotabActiveDistanceThreshold with no unit conversion.
     */
    private static final float  GEOTAB_ACTIVE_DISTANCE_THRESHOLD_DEFAULT         = 304.0F                                           ;
    private static final String GEOFENCE_ACTIVE_RADIUS_KEY                       = "TfmpGeofenceActiveRadiusInMiles"                ;
    /**
     * Configured in miles; getGeofenceActiveRadius multiplies it by 1609, giving 16090 for this
     * default.
     */
    private static final int    GEOFENCE_ACTIVE_RADIUS_DEFAULT                  = 10                             ;
    private static final String GEOFENCE_REFRESH_LOCATION_TIME_KEY               = "TfmpGeofenceRefreshLocationTimeInSeconds"       ;
    /**
     * 7 * 24 * 60 * 60 = 604800 seconds, which getGeofenceLocationRefreshTime returns in seconds.
     */
    private static final int    GEOFENCE_REFRESH_LOCATION_TIME_DEFAULT           = 7 * 24 * 60 * 60                                 ;
    private static final String SEARCH_LOAD_LOCK_TIME_IN_SECONDS_KEY             = "TfmpSearchLoadLockTimeInSeconds"                ;
    /**
     * The int product 600 widens to 600.0F.
     */
    private static final float  SEARCH_LOAD_LOCK_TIME_IN_SECONDS_DEFAULT         = 10 * 60                             ;

    /**
     * Assigned once in the private constructor; each read and write goes through it while holding
     * lock.
     */
    private SharedPreferences sharedPreferences = null      ;
    /**
     * Serializes getString, putString and clear; each call holds it only for its own single read
     * or commit, never across several calls.
     */
    private final Object      lock              = new Object();

    /**
     * Set by init and not reset here; every static method dereferences it, so calling any of them
     * before init throws NullPointerException.
     */
    private static BehaviorHelper sInstance;

    public static void init(Context context) {
        // Fails loudly on a second call instead of replacing the instance that other callers
        // already read from.
        if (sInstance != null) {
            throw new IllegalStateException("Init was called already!");
        }
        sInstance = new BehaviorHelper(context);
    }

    /**
     * Replaces rather than merges: keys missing from the new list fall back to their defaults
     * afterwards. Each putString commits on its own and the lock is released between calls, so a
     * concurrent getter can see the store empty or partly written. When ids repeat, the last entry
     * in the list wins.
     */
    public static void persistBehaviors(List<IdValueModel> behaviors) {
        // Clearing first removes ids that the new list no longer contains.
        sInstance.clear();
        for (IdValueModel behavior : behaviors) {
            sInstance.putString(behavior.getId(), behavior.getValue());
        }
    }

    /**
     * After this, every getter returns its default until persistBehaviors runs again.
     */
    public static void clearBehaviors() {
        sInstance.clear();
    }

    /**
     * Only null triggers the default here, so a stored empty string is returned as it is;
     * getHelpUri behaves the same way.
     */
    public static String getViewerUri() {
        String url = sInstance .getString(VIEWER_URI_KEY);

        if (url == null) {
            url = VIEWER_URI_DEFAULT;
        }

        return url;
    }

    public static String getHelpUri() {
        String url = sInstance .getString(HELP_URI_KEY);

        if (url == null) {
            url = HELP_URI_DEFAULT;
        }

        return url;
    }

    /**
     * Seconds times 1000, so stored values above 2147483 seconds overflow int. Example: the
     * default 86400 gives 86400000.
     */
    public static int getConfigsRefreshInMillis() {
        String s = sInstance .getString(CONFIG_REFRESH_IN_SECONDS_KEY);

        if (s == null) {
            return CONFIG_REFRESH_IN_SECONDS_DEFAULT * 1000;
        } else {
            // Only null is checked, so an empty or non-numeric stored string makes Integer.valueOf
            // throw NumberFormatException.
            return Integer.valueOf(s) * 1000;
        }
    }

    /**
     * Unlike its neighbours this returns seconds, not milliseconds.
     */
    public static int getMigrationValidationGracePeriodinSecond() {
        String s = sInstance.getString(MIGRATION_VALIDATION_GRACE_PERIOD_KEY);

        if (s == null) {
            return MIGRATION_VALIDATION_GRACE_PERIOD_DEFAULT;
        } else {
            return Integer.valueOf(s);
        }
    }

    /**
     * Same seconds-to-milliseconds pattern as getConfigsRefreshInMillis; the default 600 s gives
     * 600000 ms.
     */
    public static int getMessagesPollIntervalInMillis() {
        String s = sInstance .getString(MESSAGES_POLL_INTERVAL_SEC_KEY);

        if (s == null) {
            return MESSAGES_POLL_INTERVAL_SEC_DEFAULT * 1000;
        } else {
            return Integer.valueOf(s) * 1000;
        }
    }

    /**
     * The live interval default of 60 s gives 60000 ms.
     */
    public static int getMessagesLivePollIntervalInMillis() {
        String s = sInstance .getString(MESSAGES_LIVE_POLL_INTERVAL_SEC_KEY);

        if (s == null) {
            return MESSAGES_LIVE_POLL_INTERVAL_SEC_DEFAULT * 1000;
        } else {
            return Integer.valueOf(s) * 1000;
        }
    }

    /**
     * The default 300 s gives 300000 ms.
     */
    public static int getNotificationsPollIntervalInMillis() {
        String s = sInstance .getString(NOTIFICATIONS_POLL_INTERVAL_SEC_KEY);

        if (s == null) {
            return NOTIFICATIONS_POLL_INTERVAL_SEC_DEFAULT * 1000;
        } else {
            return Integer.valueOf(s) * 1000;
        }
    }

    public static int getNotificationsLivePollIntervalInMillis() {
        String s = sInstance .getString(NOTIFICATIONS_LIVE_POLL_INTERVAL_SEC_KEY);

        if (s == null) {
            return NOTIFICATIONS_LIVE_POLL_INTERVAL_SEC_DEFAULT * 1000;
        } else {
            return Integer.valueOf(s) * 1000;
        }
    }

    /**
     * The stored value is in minutes: a stored 5 gives 5 * 60 * 1000 = 300000 ms. Values above
     * 35791 minutes overflow int.
     */
    public static int getReportLocationIntervalInMillis() {
        String s = sInstance .getString(LOCATION_REPORTING_INTERVAL_KEY);

        if (s == null) {
            return  LOCATION_REPORTING_INTERVAL_DEFAULT * 60 * 1000;
        } else {
            return Integer.valueOf(s) * 60 * 1000;
        }
    }

    /**
     * Returned exactly as stored and read independently of getBadFocusThreshold.
     */
    public static int getGoodFocusThreshold() {
        String s = sInstance .getString(GOOD_FOCUS_THRESHOLD_KEY);

        if (s == null) {
            return GOOD_FOCUS_THRESHOLD_DEFAULT;
        } else {
            return Integer.valueOf(s);
        }
    }

    public static int getBadFocusThreshold() {
        String s = sInstance .getString(BAD_FOCUS_THRESHOLD_KEY);

        if (s == null) {
            return BAD_FOCUS_THRESHOLD_DEFAULT;
        } else {
            return Integer.valueOf(s);
        }
    }

    public static int getChangeDarkerValueBy() {
        String s = sInstance .getString(CHANGE_DARKER_VALUE_BY_KEY);

        if (s == null) {
            return CHANGE_DARKER_VALUE_BY_DEFAULT;
        } else {
            return Integer.valueOf(s);
        }
    }

    public static int getDefaultDarkerValue() {
        String s = sInstance .getString(DEFAULT_DARKER_VALUE_KEY);

        if (s == null) {
            return DEFAULT_DARKER_VALUE_DEFAULT;
        } else {
            return Integer.valueOf(s);
        }
    }

    /**
     * Returned unchecked against getDefaultDarkerValue and getMaxDarkerValue; see the range note
     * on the defaults.
     */
    public static int  getMinDarkerValue() {
        String s = sInstance .getString(MIN_DARKER_VALUE_KEY);

        if (s == null) {
            return MIN_DARKER_VALUE_DEFAULT;
        } else {
            return Integer.valueOf(s);
        }
    }

    public static int getMaxDarkerValue() {
        String s = sInstance .getString(MAX_DARKER_VALUE_KEY);

        if (s == null) {
            return MAX_DARKER_VALUE_DEFAULT;
        } else {
            return Integer.valueOf(s);
        }
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case. Any other stored text, such
     * as "1" or "yes", gives false rather than the default true.
     */
    public static boolean useFocusThreshold() {
        String s = sInstance .getString(USE_FOCUS_THRESHOLD_KEY);

        if (s == null) {
            return USE_FOCUS_THRESHOLD_DEFAULT;
        } else {
            return Boolean.valueOf(s);
        }
    }

    /**
     * The int default 1 widens to 1.0; stored values may be fractional, for example "0.5".
     */
    public static double getPhotoSizeMP() {
        String s = sInstance .getString(PHOTO_SIZE_MP_KEY);

        if (s == null) {
            return PHOTO_SIZE_MP_DEFAULT;
        } else {
            return Double.valueOf(s);
        }
    }

    /**
     * Float.valueOf accepts text such as "0.8"; an empty stored string throws
     * NumberFormatException because only null falls back to 1.0F.
     */
    public static float getPhotoJpegCompression() {
        String s = sInstance .getString(PHOTO_JPEG_COMPRESSION_KEY);

        if (s == null) {
            return PHOTO_JPEG_COMPRESSION_DEFAULT;
        } else {
            return Float.valueOf(s);
        }
    }

    /**
     * Reads the disable-custom-camera key, so a stored "true" makes this return true.
     */
    public static boolean useExternalCamera() {
        String s = sInstance .getString(ANDROID_DISABLE_CUSTOM_CAMERA_KEY);

        if (s == null) {
            return ANDROID_DISABLE_CUSTOM_CAMERA_DEFAULT;
        } else {
            return Boolean.valueOf(s);
        }
    }

    /**
     * The default is true, so the safeguard stays on unless a stored value parses to false.
     */
    public static boolean isMotionSafeguardEnabled() {
        String s = sInstance .getString(ENABLE_MOTION_SAFEGUARD_KEY);

        if (s == null) {
            return ENABLE_MOTION_SAFEGUARD_DEFAULT;
        } else {
            return Boolean.valueOf(s);
        }
    }

    /**
     * Returned in mph exactly as stored, with no conversion to meters per second.
     */
    public static int getMotionThreshold() {
        String s = sInstance .getString(MOTION_THRESHOLD_MPH_KEY);

        if (s == null) {
            return MOTION_THRESHOLD_MPH_DEFAULT;
        } else {
            return Integer.valueOf(s);
        }
    }

    /**
     * The default 1800 s gives 1800000 ms; the same int overflow limit as the other millisecond
     * getters applies.
     */
    public static int getMotionTimeoutMillis() {
        String s = sInstance .getString(MOTION_TIMEOUT_SEC_KEY);

        if (s == null) {
            return MOTION_TIMEOUT_SEC_DEFAULT * 1000;
        } else {
            return Integer.valueOf(s) * 1000;
        }
    }

    /**
     * Miles as stored, with no conversion; getDefaultTruckStopMapDisplayMiles follows the same
     * pattern with a default of 50.
     */
    public static int getDefaultTruckStopMapRequestMiles() {
        String s = sInstance.getString(DEFAULT_TRUCK_STOP_MAP_REQUEST_MILES_KEY);

        if (s == null) {
            return DEFAULT_TRUCK_STOP_MAP_REQUEST_MILES_DEFAULT;
        } else {
            return Integer.valueOf(s);
        }
    }

    public static int getDefaultTruckStopMapDisplayMiles() {
        String s = sInstance.getString(DEFAULT_TRUCK_STOP_MAP_DISPLAY_MILES_KEY);

        if (s == null) {
            return DEFAULT_TRUCK_STOP_MAP_DISPLAY_MILES_DEFAULT;
        } else {
            return Integer.valueOf(s);
        }
    }

    /**
     * Substitutes an empty string whenever StringUtils.isEmpty reports the stored value empty;
     * this setting has no configured default text.
     */
    public static String getDefaultTODMarketingMessage() {
        String s = sInstance .getString(DEFAULT_TOD_MARKETING_MESSAGE_KEY);

        if (StringUtils.isEmpty(s)) {
            return "";
        }

        return s;
    }

    /**
     * These URL getters test StringUtils.isEmpty rather than null, so whatever that method treats
     * as empty also falls back to the default.
     */
    public static String getWeatherUrl() {
        String url = sInstance .getString(WEATHER_URL_KEY);
        if (StringUtils.isEmpty(url)) {
            url = WEATHER_URL_DEFAULT;
        }
        return url;
    }

    public static String getForecastUrl() {
        String url = sInstance .getString(FORECAST_URL_KEY);
        if (StringUtils.isEmpty(url)) {
            url = FORECAST_URL_DEFAULT;
        }
        return url;
    }

    public static String getForecastNearCityUrl() {
        String url = sInstance .getString(FORECAST_NEAR_CITY_KEY);
        if (StringUtils.isEmpty(url)) {
            url = FORECAST_NEAR_CITY_DEFAULT;
        }
        return url;
    }

    public static String getGeoTabWebUrl() {
        String url = sInstance .getString(GEOTAB_DRIVE_WEB_PATH_KEY);
        if (StringUtils.isEmpty(url)) {
            url = GEOTAB_DRIVE_WEB_PATH_DEFAULT;
        }
        return url;
    }

    /**
     * Float.parseFloat throws NumberFormatException for non-numeric text; the default is 304.0F.
     */
    public static float getGeotabActiveDistanceThreshold() {
        String threshold = sInstance .getString(GEOTAB_ACTIVE_DISTANCE_THRESHOLD_KEY);
        if (StringUtils.isEmpty(threshold)) {
            return GEOTAB_ACTIVE_DISTANCE_THRESHOLD_DEFAULT;
        }
        return Float.parseFloat(threshold);
    }

    // radius is configured in miles and returned in meters
    public static int getGeofenceActiveRadius() {
        // Example: a stored "2" gives 2 * 1609 = 3218 meters. Integer.parseInt rejects non-numeric
        // text with NumberFormatException.
        String radius = sInstance .getString(GEOFENCE_ACTIVE_RADIUS_KEY);
        if (StringUtils.isEmpty(radius)) {
            return GEOFENCE_ACTIVE_RADIUS_DEFAULT * 1609;
        }
        return Integer.parseInt(radius) * 1609;
    }

    /**
     * TextUtils.isEmpty treats both null and a zero-length string as missing; the result is in
     * seconds.
     */
    public static int getGeofenceLocationRefreshTime() {
        String time = sInstance.getString(GEOFENCE_REFRESH_LOCATION_TIME_KEY);
        if (TextUtils.isEmpty(time)) {
            return GEOFENCE_REFRESH_LOCATION_TIME_DEFAULT;
        }
        return Integer.parseInt(time);
    }

    /**
     * TextUtils.isEmpty sends null or zero-length text to the 600.0F default; other text goes to
     * Float.parseFloat, which throws NumberFormatException if it is not numeric.
     */
    public static float getSearchLoadBlockTimeInSeconds() {
        String time = sInstance.getString(SEARCH_LOAD_LOCK_TIME_IN_SECONDS_KEY);
        if (TextUtils.isEmpty(time)) {
            return SEARCH_LOAD_LOCK_TIME_IN_SECONDS_DEFAULT;
        }
        return Float.parseFloat(time);
    }

    /**
     * Private, so the only instance comes from init; MODE_PRIVATE keeps the tflo_behaviors file
     * readable only by this app.
     */
    private BehaviorHelper(Context context) {
        sharedPreferences = context.getSharedPreferences("tflo_behaviors", Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a missing key, which is the signal every getter uses to pick its default.
     */
    private String getString(String key) {
        synchronized (lock) {
            return sharedPreferences.getString(key, null);
        }
    }

    /**
     * commit writes synchronously on the calling thread and returns whether the write succeeded.
     */
    private boolean putString(String key, String value) {
        synchronized (lock) {
            return sharedPreferences.edit().putString(key, value).commit();
        }
    }

    /**
     * Removes every key in the tflo_behaviors file and commits synchronously, so later reads see
     * only defaults.
     */
    private boolean clear() {
        synchronized (lock) {
            return sharedPreferences.edit().clear().commit();
        }
    }
}
