package com.vellaria.transflonowplus.ui.widgets.loads.phv.log;

/**
 * Interface representing a single "Logger", as most Android apps at least will have some kind of Log class
 * to process important output
 */
public interface Logger {
    /**
     * Every level has a form with and one without a Throwable, and returns an int, matching
     * android.util.Log.
     */
    int d(String tag, String msg);

    int d(String tag, String msg, Throwable throwable);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable throwable);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable throwable);

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable throwable);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable throwable);
}
