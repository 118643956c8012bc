/*
 * Builds "[CL]:"-prefixed log tags and forwards messages to android.util.Log at fixed levels.
 * Debug output passes only when isLoggable allows it for the tag, verbose calls do nothing, and
 * info, warning and error always write. LOGE(Throwable) and crashlyticsLog report to Crashlytics
 * instead of logcat.
 */
package com.vellaria.transflonowplus.util;

import android.os.Build;

import com.crashlytics.android.Crashlytics;

public class LogUtils {
    private static final int MAX_LOG_TAG_LENGTH = 23;
    private static final String LOG_PREFIX = "[CL]:";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();

    public static String makeLogTag(String str) {
        // With the 5-character prefix, names up to 18 characters stay whole (a 23-character tag);
        // longer ones are cut to 17, e.g. a 20-character name gives a 22-character tag.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    public static String makeLogTag(Class clz) {
        return makeLogTag(clz.getSimpleName());
    }

    public static void LOGD(String tag, String message) {
        // Debug lines are dropped unless the tag's configured level permits DEBUG.
        if (android.util.Log.isLoggable(tag, android.util.Log.DEBUG)) {
            android.util.Log.d(tag, message);
        }
    }

    public static void LOGD(String tag, String message, Throwable cause) {
        if (android.util.Log.isLoggable(tag, android.util.Log.DEBUG)) {
            android.util.Log.d(tag, message, cause);
        }
    }

    /**
     * Verbose messages are discarded, with or without a cause.
     */
    public static void LOGV(String tag, String message) {
    }

    public static void LOGV(String tag, String message, Throwable cause) {
    }

    public static void LOGI(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void LOGI(String tag, String message, Throwable cause) {
        android.util.Log.i(tag, message, cause);
    }

    public static void LOGW(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void LOGW(String tag, String message, Throwable cause) {
        android.util.Log.w(tag, message, cause);
    }

    public static void LOGE(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    public static void LOGE(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        android.util.Log.e(tag, message, cause);
    }

    /**
     * Sets device brand, model and serial as Crashlytics keys before recording e, so they are
     * attached to that report.
     */
    public static void crashlyticsLog(Exception e) {
        Crashlytics.setString("brand", Build.BRAND);
        Crashlytics.setString("model", Build.MODEL);
        Crashlytics.setString("serial", Build.SERIAL);
        Crashlytics.logException(e);
    }

    /**
     * Private constructor; the class offers only static methods.
     */
    private LogUtils() {
    }
}
