package com.vellaria.transflonowplus.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small store of the location and motion state the tracking helpers keep between runs. Its keys
 * start with "com.vellaria.transflonowplus.cloudlogistics::". TransFloApp gives it the
 * application context before first use.
 */
public class CloudLogisticsChest {

    private static final String PREFS_NAME = "cloudlogistics";

    private static Context sContext;
    private static CloudLogisticsChest sInstance;

    private final SharedPreferences mPreferences;

    private CloudLogisticsChest(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sInstance = null;
    }

    public static synchronized CloudLogisticsChest getInstance() {
        if (sInstance == null) {
            sInstance = new CloudLogisticsChest(sContext);
        }
        return sInstance;
    }

    public float getFloat(String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
