/*
 * Implements the activity recognition contract with no behaviour: connect keeps no listener and
 * never calls it back, so a caller waiting for a connection callback gets none, and no updates are
 * ever delivered.
 */
package com.vellaria.transflonowplus.util.activityrecognition.clients;

import android.support.annotation.NonNull;

import com.vellaria.transflonowplus.util.activityrecognition.ActivityRecognitionClientListener;

/**
 * Sensor based activity recognition client; every operation is a no-op
 */

public class SensorActivityRecognitionClient implements BaseActivityRecognitionClient {
    @Override
    public void connect(@NonNull ActivityRecognitionClientListener listener) {}

    @Override
    public void disconnect() {}

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void enableUpdates(int timeInMillis) {}

    @Override
    public void disableUpdates() {}
}
