/*
 * Holds one process-wide dictionary built from two string array resources; init must run before
 * getValue, and calling it again replaces the dictionary.
 */
package com.vellaria.transflonowplus.util.dictionary;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vellaria.transflonowplus.R;

/**
 * Helper class that provides a pack of methods which allow get value of dictionary by key.
 */
public class DictionaryUtils {
  private final DictionaryHelper<String, String> sDictionaryHelper;

  private static DictionaryUtils sInstance;

  public static void init(@NonNull Context context) {
    sInstance = new DictionaryUtils(context);
  }

  public static String getValue(String key) {
    if (sInstance == null) {
      throw new IllegalStateException("You should call init(Context) first");
    }

    // Looks up the trimmed key and falls back to the key as passed, so " q " with no entry returns
    // " q " untouched.
    return sInstance.sDictionaryHelper.get(key.trim()) != null ? sInstance.sDictionaryHelper.get(key.trim()) : key;
  }

  private DictionaryUtils(@NonNull Context context) {
    sDictionaryHelper = DictionaryHelper.getStringDictionary(context,
        R.array.dictionary_dimensions_keys,
        R.array.dictionary_dimensions_values);
  }
}
