/*
 * Builds a Hashtable from two parallel arrays, pairing entries by index, and exposes lookup and
 * view methods that forward to it. The Context factory reads both arrays from string array
 * resources, turns a missing resource into IllegalArgumentException, then uses the array factory.
 */
package com.vellaria.transflonowplus.util.dictionary;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class DictionaryHelper<Key, Value> {
  private final Hashtable<Key, Value> mStorage = new Hashtable<>();

  public static DictionaryHelper<String, String> getStringDictionary(String[] keys, String[] values) {
    return new DictionaryHelper<>(keys, values);
  }

  public static DictionaryHelper<String, String> getStringDictionary(@NonNull Context context, int stringArrayResKeys, int stringArrayResValues) {
    Resources resource = context.getResources();

    String[] arrayKeys;
    try {
      arrayKeys = resource.getStringArray(stringArrayResKeys);
    } catch (Resources.NotFoundException exception) {
      throw new IllegalArgumentException("String array with stringArrayResKeys id not exists");
    }

    String[] arrayValues;
    try {
      arrayValues = resource.getStringArray(stringArrayResValues);
    } catch (Resources.NotFoundException exception) {
      throw new IllegalArgumentException("String array with stringArrayResValues id not exists");
    }

    return getStringDictionary(arrayKeys, arrayValues);
  }

  /**
   * Hashtable rejects null keys and values, so a null element in either array throws
   * NullPointerException.
   */
  public DictionaryHelper(@NonNull Key keys[], @NonNull Value values[]) {
    createStorage(keys, values);
  }

  private void createStorage(Key keys[], Value values[]) {
    // Keys {"a","b"} with values {"x","y"} give a→x and b→y; unequal lengths are refused before
    // anything is stored.
    if (keys.length != values.length) {
      throw new IllegalArgumentException("keys.length must be equals to values.length.");
    }

    for (int i = 0; i < keys.length; i++) {
      // A duplicate key keeps the value paired with its last occurrence.
      mStorage.put(keys[i], values[i]);
    }
  }

  public boolean containsKey(Object key) {
    return mStorage.containsKey(key);
  }

  public boolean containsValue(Object value) {
    return mStorage.containsValue(value);
  }

  public Set<Map.Entry<Key, Value>> entrySet() {
    // The returned sets are views of the table, so removing through them removes stored entries.
    return mStorage.entrySet();
  }

  public Value get(Object key) {
    return mStorage.get(key);
  }

  public boolean isEmpty() {
    return mStorage.isEmpty();
  }

  public Set<Key> keySet() {
    return mStorage.keySet();
  }

  public int size() {
    return mStorage.size();
  }

  public Collection<Value> values() {
    return mStorage.values();
  }
}
