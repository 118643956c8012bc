/*
 * Wraps android.util.Log behind five public static flags, one per level, all false at start, so
 * nothing reaches logcat until a caller turns a level on. Overloads taking crashDetails, and every
 * error overload, also send a record to Crashlytics whatever the flags say. getNormalizedTag turns
 * a class or string into a bracketed tag that fits logcat's 23-character tag limit.
 */
package com.vellaria.transflonowplus.util;

import com.crashlytics.android.Crashlytics;

public class Log {

    private static final int LOG_TAG_ADDINGS_LENGTH = "[]".length();
    private static final int LOG_TAG_MAX_LENGTH = 23;

    public static boolean verboseEnabled = false;
    public static boolean debugEnabled = false;
    public static boolean infoEnabled = false;
    public static boolean warningEnabled = false;
    public static boolean errorEnabled = false;

    public static String getNormalizedTag(Class clz) {
        return getNormalizedTag(clz.getSimpleName());
    }

    public static String getNormalizedTag(String tag) {
        // Keeps at most 21 characters so the two brackets bring the tag to 23; e.g. a 30-character
        // class name becomes its first 21 characters inside brackets.
        tag = tag.length() > LOG_TAG_MAX_LENGTH - LOG_TAG_ADDINGS_LENGTH ? tag.substring(0, LOG_TAG_MAX_LENGTH - LOG_TAG_ADDINGS_LENGTH) : tag;
        tag = "[" + tag + "]";
        return tag;
    }

    public static void v(String tag, String msg) {
        if (verboseEnabled) {
            android.util.Log.v(tag, msg);
        }
    }

    /**
     * The Crashlytics line joins msg and crashDetails with " || " and is written even when the
     * level flag is off; the d, i, w and e variants with crashDetails do the same.
     */
    public static void v(String tag, String msg, String crashDetails) {
        if (verboseEnabled) {
            android.util.Log.v(tag, msg);
        }

        Crashlytics.log(android.util.Log.VERBOSE, tag, msg + " || " + crashDetails);
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, String crashDetails) {
        if (debugEnabled) {
            android.util.Log.d(tag, msg);
        }

        Crashlytics.log(android.util.Log.DEBUG, tag, msg + " || " + crashDetails);
    }

    public static void i(String tag, String msg) {
        if (infoEnabled) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, String crashDetails) {
        if (infoEnabled) {
            android.util.Log.i(tag, msg);
        }

        Crashlytics.log(android.util.Log.INFO, tag, msg + " || " + crashDetails);
    }

    public static void w(String tag, String msg) {
        if (warningEnabled) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, String crashDetails) {
        if (warningEnabled) {
            android.util.Log.w(tag, msg);
        }

        Crashlytics.log(android.util.Log.WARN, tag, msg + " || " + crashDetails);
    }

    /**
     * Unlike the two-argument v, d, i and w, this one always adds a Crashlytics log line.
     */
    public static void e(String tag, String msg) {
        if (errorEnabled) {
            android.util.Log.e(tag, msg);
        }

        Crashlytics.log(android.util.Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, String crashDetails) {
        if (errorEnabled) {
            android.util.Log.e(tag, msg);
        }

        Crashlytics.log(android.util.Log.ERROR, tag, msg + " || " + crashDetails);
    }

    /**
     * tr is dereferenced without a check, so it must not be null; the stack trace goes to standard
     * error and only its message goes into the Crashlytics line.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (errorEnabled) {
            android.util.Log.e(tag, msg, tr);
        }

        tr.printStackTrace();
        Crashlytics.log(android.util.Log.ERROR, tag, msg + " || " + tr.getMessage());
    }

    /**
     * Records tr in Crashlytics as an exception, with its stack, rather than as a text line.
     */
    public static void e(String tag, Throwable tr) {
        if (errorEnabled) {
            android.util.Log.e(tag, "", tr);
        }

        tr.printStackTrace();
        Crashlytics.logException(tr);

    }

    /**
     * Sets the key before recording the exception so the value is attached to that report.
     */
    public static void c(String key, String value, Throwable e) {
        Crashlytics.setString(key, value);
        Crashlytics.logException(e);
    }

}
