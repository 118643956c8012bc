package com.vellaria.transflonowplus.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds intents that open other applications.
 */
public class IntentUtil {

    private static final String GOOGLE_PLAY_DETAILS_URL = "market://details?id=";

    /**
     * A VIEW intent for the given link, or null when there is no link.
     */
    public static Intent buildApplicationLinkIntent(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * A VIEW intent for the Google Play page of the given application id.
     */
    public static Intent buildGooglePlayIntent(String applicationId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_DETAILS_URL + applicationId));
    }
}
