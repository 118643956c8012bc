/*
 * Stores JSON text as files directly in the app's internal files directory, one file per key. All
 * three methods build the same name "<typeFolder>_<id>.json", so callers must pass identical
 * typeFolder and id to reach one entry; for example "loads" and "42" give "loads_42.json".
 */
package com.vellaria.transflonowplus.util;

import android.content.Context;

import java.io.File;

public class FileBasedCacheHelper {

    private static final String LOG_TAG = "FileBasedCacheHelper";
    
    /**
     * The class-level lock covers only this method, so writes are serialized with each other. A
     * failed write is logged and returned as false instead of thrown.
     */
    public static synchronized boolean saveCache(Context context, String typeFolder, String id, String JSONData) {
        File fileBasedCacheFolder = context.getFilesDir();
        boolean result = false;
        if (fileBasedCacheFolder != null) {
            File cacheFile = new File(fileBasedCacheFolder, String.format("%s_%s.json", typeFolder, id));
            try {
                StorageUtil.writeTextFile(cacheFile, JSONData);
                result = true;
            } catch (Exception e) {
                android.util.Log.e(LOG_TAG, "saveCache: ", e);
            }
        }
        return result;
    }

    /**
     * Returns "" when there is no files directory or no file, so a missing entry looks the same as
     * an empty one; read errors propagate to the caller.
     */
    public static String getCache(Context context, String typeFolder, String id) throws Exception {
        File fileBasedCacheFolder = context.getFilesDir();
        if (fileBasedCacheFolder == null) {
            return "";
        }
        File cacheFile = new File(fileBasedCacheFolder, String.format("%s_%s.json", typeFolder, id));
        if (!cacheFile.exists()) {
            return "";
        }
        return StorageUtil.readTextFile(cacheFile);
    }

    public static boolean removeCache(Context context, String typeFolder, String id) {
        File fileBasedCacheFolder = context.getFilesDir();
        boolean result = false;
        if (fileBasedCacheFolder != null) {
            File cacheFile = new File(fileBasedCacheFolder, String.format("%s_%s.json", typeFolder, id));
            // A file that is already absent counts as removed, so the result is false only when
            // there is no files directory or delete fails.
            if (!cacheFile.exists() || cacheFile.delete()) {
                result = true;
            }
        }
        return result;
    }
}
