/*
 * Holds an analytics event name with separate string and number attribute maps, built through the
 * nested Builder, which collects attributes and hands its own maps to the event.
 */
package com.vellaria.transflonowplus.util.analytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {
  private final String mName;

  private final Map<String, String> mStringAttributes;

  private final Map<String, Number> mNumberAttributes;

  public AnalyticsEvent(String name, Map<String, String> stringAttributes,
                        Map<String, Number> numberAttributes) {
    mName = name;
    // Maps are stored as given, so a Builder that keeps adding after build changes events it
    // already built.
    mStringAttributes = stringAttributes;
    mNumberAttributes = numberAttributes;
  }

  public String getName() {
    return mName;
  }

  public Map<String, String> getStringAttributes() {
    return mStringAttributes;
  }

  public Map<String, Number> getNumberAttributes() {
    return mNumberAttributes;
  }

  @Override
  public String toString() {
    // Counts both maps; one string and two number attributes on event "x" give "[x] and [3]
    // attributes."
    return "[" + mName + "] and [" + (mStringAttributes.size() + mNumberAttributes.size()) + "] attributes.";
  }

  public static class Builder {
    private String mName;

    private Map<String, Number> mNumberAttributes;

    private Map<String, String> mStringAttributes;

    public Builder(String name) {
      mName = name;

      mNumberAttributes = new HashMap<>();
      mStringAttributes = new HashMap<>();
    }

    public Builder addAttribute(String key, Number value) {
      // A repeated key replaces the earlier number value; the string map is kept separately.
      mNumberAttributes.put(key, value);

      return this;
    }

    public Builder addAttribute(String key, String value) {
      mStringAttributes.put(key, value);

      return this;
    }

    public AnalyticsEvent build() {
      return new AnalyticsEvent(mName, mStringAttributes, mNumberAttributes);
    }
  }
}
