/*
 * Sends analytics events to Crashlytics Answers as custom events, either by name alone or by
 * copying an AnalyticsEvent's number and then string attributes onto the CustomEvent before
 * logging it.
 */
package com.vellaria.transflonowplus.util.analytics;

import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class AnalyticsManager {
  private static final String TAG = "AnalyticsManager";

  public static void sendEvent(String eventName) {
    Log.d(TAG, "sendEvent() called with: " + "eventName = [" + eventName + "]");

    CustomEvent customEvent = new CustomEvent(eventName);
    Answers.getInstance().logCustom(customEvent);
  }

  public static void sendEvent(@NonNull AnalyticsEvent event) {
    Log.d(TAG, "sendEvent() called with: " + "event = [" + event + "]");

    CustomEvent customEvent = new CustomEvent(event.getName());

    if (!event.getNumberAttributes().isEmpty()) {
      for (String key : event.getNumberAttributes().keySet()) {
        customEvent.putCustomAttribute(key, event.getNumberAttributes().get(key));
      }
    }

    // String attributes are put after number ones, so a key present in both maps is put twice, the
    // string last.
    if (!event.getStringAttributes().isEmpty()) {
      for (String key : event.getStringAttributes().keySet()) {
        customEvent.putCustomAttribute(key, event.getStringAttributes().get(key));
      }
    }

    Answers.getInstance().logCustom(customEvent);
  }
}
