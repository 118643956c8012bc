package com.vellaria.transflonowplus.util.activityrecognition;

/**
 * Callbacks of an activity recognition client: connection result and each detected activity, as
 * a BaseActivityRecognitionClient type (CAR or OTHER) with its confidence.
 */
public interface ActivityRecognitionClientListener {

    void onClientConnected();

    void onClientConnectionFailed();

    void onEventResult(int type, int confidence);
}
