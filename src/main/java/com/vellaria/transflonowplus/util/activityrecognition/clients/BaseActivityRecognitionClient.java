/*
 * Defines the contract for activity recognition back ends: connect with a listener, enable updates
 * at an interval in milliseconds, then disable updates and disconnect.
 */
package com.vellaria.transflonowplus.util.activityrecognition.clients;

import android.support.annotation.NonNull;

import com.vellaria.transflonowplus.util.activityrecognition.ActivityRecognitionClientListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Abstracts the activity recognition implementation
 */
public interface BaseActivityRecognitionClient {
    int OTHER = 0;
    int CAR = 1;

    /**
     * With source retention the compiler discards this marker, so it is never present at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ActivityType {}

    void connect(@NonNull ActivityRecognitionClientListener listener);
    void disconnect();
    boolean isConnected();

    void enableUpdates(int timeInMillis);
    void disableUpdates();
}
