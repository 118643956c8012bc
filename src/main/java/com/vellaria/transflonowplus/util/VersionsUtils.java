/*
 * Compares the running platform's API level with KitKat's, returning true on KitKat and on every
 * later level.
 */
package com.vellaria.transflonowplus.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public class VersionsUtils {

    public static boolean atLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
