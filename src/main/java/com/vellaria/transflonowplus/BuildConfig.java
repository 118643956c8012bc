package com.vellaria.transflonowplus;

/**
 * Build constants of this app, in the form the Android build generates them.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.vellaria.transflonowplus";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final String VERSION_NAME = "1.0";
}
