package com.vellaria.transflonowplus.util.activityrecognition.clients;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.activityrecognition.ActivityRecognitionClientListener;

/**
 * Wraps {@link com.google.android.gms.location.ActivityRecognition} to provide
 * convenience methods for connecting to the client
 *
 */

public class GooglePlayActivityRecognitionClient implements BaseActivityRecognitionClient,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = LogUtils.makeLogTag(GooglePlayActivityRecognitionClient.class);

    /**
     * The pending intent and the receiver filter both use this action, so the two must keep the
     * same string for results to arrive.
     */
    private final static String MOTION_UPDATE_ACTION = "com.vellaria.transflomobileplus.action.actrecog.update";

    private final Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private BroadcastReceiver mMotionUpdateReceiver;

    @Nullable
    private ActivityRecognitionClientListener mListener;

    /**
     *
     * @param context Any valid context
     */
    public GooglePlayActivityRecognitionClient(Context context) {
        mContext = context;
        // The API client is built once here and reused by every connect and disconnect, so
        // mGoogleApiClient is non-null after construction.
        buildGoogleApiClient(context);
    }

    /**
     * Build the {@link GoogleApiClient} required for communication with the {@link ActivityRecognition} services
     * @param context Any valid context
     */
    private synchronized void buildGoogleApiClient(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(ActivityRecognition.API)
                .build();
    }

    /**
     * Connect to the activity recognition client
     * @param listener An implementation of the {@link ActivityRecognitionClientListener}
     */
    @Override
    public void connect(@NonNull ActivityRecognitionClientListener listener) {
        mListener = listener;

        // When already connected, onConnected will not fire again, so the listener is told
        // directly.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            mListener.onClientConnected();
        }
    }

    /**
     * Disconnect from the activity recognition client
     */
    @Override
    public void disconnect() {
        // Remove listener
        mListener = null;

        // The receiver is registered only in onConnected, and is unregistered whether or not the
        // API client still reports connected.
        // Remove motion update
        if (mMotionUpdateReceiver != null) {
            mContext.unregisterReceiver(mMotionUpdateReceiver);
            mMotionUpdateReceiver = null;
        }

        if (mGoogleApiClient.isConnected()) {
            // Remove api client
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Check if the client is connected
     * @return Returns a boolean indicating connection to the client
     */
    @Override
    public boolean isConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    /**
     * Called when an active connection to the client is available
     * @param bundle Callback data
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Service connected");

        // Register the receiver before notifying the listener, so that updates enabled from
        // onClientConnected are received.
        initRecognitionReceiver();

        if (mListener != null) {
            mListener.onClientConnected();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection reaches the listener as a failure. The listener has no separate
        // suspended callback.
        Log.d(TAG, "onConnectionSuspended");

        if (mListener != null) {
            mListener.onClientConnectionFailed();
        }
    }

    /**
     *
     * @param connectionResult A {@link ConnectionResult}
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Service connection error: "+ connectionResult.toString());

        if (mListener != null) {
            mListener.onClientConnectionFailed();
        }
    }

    /**
     * Request activity recognition updates
     * @param timeInMillis Time between checks in milliseconds
     */
    @Override
    public void enableUpdates(int timeInMillis) {
        // A request made while disconnected is dropped without notice. Call this after
        // onClientConnected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                    mGoogleApiClient, timeInMillis, getActivityDetectionPendingIntent());
        }
    }

    /**
     * Stops updates for activity recognition
     */
    @Override
    public void disableUpdates() {
        if (mGoogleApiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                    mGoogleApiClient, getActivityDetectionPendingIntent());
        }
    }

    private void initRecognitionReceiver() {
        if (mMotionUpdateReceiver != null) {
            mContext.unregisterReceiver(mMotionUpdateReceiver);
        }
        mMotionUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Act on the activity
                if (!TextUtils.isEmpty(intent.getAction())
                        && intent.getAction().equals(MOTION_UPDATE_ACTION)) {
                    ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                    if (result != null) {
                        processDetectedActivities(result.getMostProbableActivity());
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(MOTION_UPDATE_ACTION);
        mContext.registerReceiver(mMotionUpdateReceiver, intentFilter);
    }

    /**
     * Only IN_VEHICLE maps to CAR. Every other type, including any not listed, falls through to
     * OTHER. Confidence is passed through unchanged, and results are dropped once the listener is
     * cleared.
     */
    private void processDetectedActivities(DetectedActivity detectedActivity) {
        if (mListener != null) {
            switch(detectedActivity.getType()) {
                case DetectedActivity.IN_VEHICLE:
                    mListener.onEventResult(CAR, detectedActivity.getConfidence());
                    break;

                case DetectedActivity.ON_BICYCLE:
                case DetectedActivity.ON_FOOT:
                case DetectedActivity.STILL:
                case DetectedActivity.TILTING:
                case DetectedActivity.UNKNOWN:
                case DetectedActivity.WALKING:
                case DetectedActivity.RUNNING:
                default:
                    mListener.onEventResult(OTHER, detectedActivity.getConfidence());
                    break;
            }
        }
    }

    private PendingIntent getActivityDetectionPendingIntent() {
        Intent intent = new Intent(MOTION_UPDATE_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same pending intent on every call.
        // This lets removeActivityUpdates match the intent given to requestActivityUpdates.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
