package com.vellaria.transflonowplus;

/**
 * Build constants of this app, in the form the Android build generates them: the release build that drivers run.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.vellaria.transflonowplus";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final String VERSION_NAME = "1.0";
}
