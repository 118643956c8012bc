/*
 * Long-running service that collects location fixes every five seconds and routes them all through
 * one background HandlerThread. Start commands and fixes are both posted to that thread as
 * messages, so intent handling, speed tracking, breadcrumb storage and hours-of-service tracking
 * never run concurrently. Each fix goes first to LegacySpeedTrackingHelper for a speed, then to
 * breadcrumb recording, then to ELDTrackingHelper while an ELD session is active. A stop request
 * is honoured only when the app is in the background and no session is active.
 */
package com.vellaria.transflonowplus.services.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.vellaria.transflonowplus.TransFloApp;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.eld.ELDTrackingHelper;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.impl.breadcrumb.SaveBreadcrumbOperation;
import com.vellaria.transflonowplus.processor.operations.impl.breadcrumb.SendBreadcrumbOperation;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.activityrecognition.ActivityRecognitionClientListener;
import com.vellaria.transflonowplus.util.location.LocationClientListener;
import com.vellaria.transflonowplus.util.location.clients.BaseLocationClient;
import com.vellaria.transflonowplus.util.location.clients.GooglePlayLocationClient;

public class LegacyTrackingService extends Service implements Handler.Callback, LocationClientListener, ActivityRecognitionClientListener {

    public static final String ACTION_START_MONITORING = "com.vellaria.transflonowplus.START_MONITORING";

    public static final String ACTION_STOP_MONITORING = "com.vellaria.transflonowplus.STOP_MONITORING";

    private static final String HANDLER_THREAD_NAME = "LegacyLocationThread";

    private static final int MSG_TYPE_SERVICE_CONTROL = 0;

    private static final int MSG_TYPE_LOCATION_UPDATE = 1;

    public static final int ONE_SECOND = 1000;

    private static final String TAG = Log.getNormalizedTag(LegacyTrackingService.class);

    /**
     * Also read by LegacySpeedTrackingHelper; multiplied by ONE_SECOND it gives the 5000 ms update
     * interval.
     */
    public static int CHECK_INTERVALS_IN_SENCONDS = 5;

    Handler handler;

    Looper looper;

    private LegacySpeedTrackingHelper mLocationTrackingHelper;

    private ELDTrackingHelper mELDTrackingHelper;

    private BaseLocationClient mLocationClient;

    /**
     * Remembers whether the last fix went to ELD tracking, so resetCurrentTracking runs once, on
     * the fix where a session stops being active, rather than on every later fix.
     */
    private boolean eldTracking;

    @Override
    public void onCreate() {
        super.onCreate();

        // Owns the thread that processes all messages; it stops when onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        handlerThread.start();

        looper = handlerThread.getLooper();

        handler = new Handler(looper, this);

        mLocationTrackingHelper = new LegacySpeedTrackingHelper();

        mELDTrackingHelper = new ELDTrackingHelper(getApplicationContext());

        mLocationClient = new GooglePlayLocationClient(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates are stopped before the looper quits; quitting discards messages not yet handled.
        disableAllClients();
        if (looper != null)
            looper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message message = handler.obtainMessage(MSG_TYPE_SERVICE_CONTROL, intent);
        handler.sendMessage(message);
        // START_STICKY lets the system restart the service with a null intent, which
        // handleServiceIntent ignores.
        return START_STICKY;
    }

    @Override
    public boolean handleMessage(Message msg) {
        double speedMPH;
        switch (msg.what) {
            case MSG_TYPE_SERVICE_CONTROL:
                handleServiceIntent((Intent) msg.obj);
                break;
            case MSG_TYPE_LOCATION_UPDATE:
                // update the location tracker
                speedMPH = mLocationTrackingHelper.onNewLocation((Location) msg.obj);
                // Uses the same fix as the speed helper. Breadcrumbs are recorded before the ELD
                // step and whether or not a session is active.
                recordBreadcrumb((Location) msg.obj);

                if (isHOSActive()) {
                    mELDTrackingHelper.onNewLocation((Location) msg.obj, speedMPH);
                    eldTracking = true;
                } else if (eldTracking) {
                    mELDTrackingHelper.resetCurrentTracking();
                    eldTracking = false;
                }

                break;
        }
        return true;
    }

    @Override
    public void onClientConnected() {

    }

    @Override
    public void onClientConnectionFailed() {
        Log.w(TAG, "onClientConnectionFailed");
        // Reconnects right away after every connection failure.
        startLocationClient();
    }

    @Override
    public void onEventResult(int type, int confidence) {

    }

    @Override
    public void onLocationClientConnected() {
        // Requests a fix every 5000 ms; the second argument is passed as 0.
        mLocationClient.enableUpdates(CHECK_INTERVALS_IN_SENCONDS * ONE_SECOND, 0);
    }

    @Override
    public void onLocationClientConnectionFailed() {
        Log.w(TAG, "onLocationClientConnectionFailed");
    }

    @Override
    public void onLocationResult(Location location) {
        // Called on the location client's thread; posting the fix moves the work onto the handler
        // thread.
        Message message = handler.obtainMessage(MSG_TYPE_LOCATION_UPDATE, location);
        handler.sendMessage(message);
    }

    private void handleServiceIntent(Intent intent) {
        // A null intent or a null action does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                Log.d(TAG, "Location Service Action:" + action);
                if (action.equals(LegacyTrackingService.ACTION_START_MONITORING)) {
                    doStartTracking();
                } else if (action.equals(LegacyTrackingService.ACTION_STOP_MONITORING)) {

                    // slight delay in stopping in order to make sure stopping
                    // while app not active happens as opposed to another resume quickly
                    try {
                        // Sleeping here blocks the handler thread for one second, so messages
                        // already queued wait. The foreground and session checks use the state
                        // after that second.
                        Thread.sleep(1000);
                        if (!TransFloApp.isAppInForeground() && !isHOSActive()) {
                            doStopTracking();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * True only when a user exists, at least one recipient has ELD enabled, and ELDTrackingHelper
     * reports an active session.
     */
    private boolean isHOSActive() {
        return Chest.getUserHelper(getApplicationContext()) != null && Chest.getUserHelper(getApplicationContext()).isThereAnyRecipientsWithELDEnabled() &&
                mELDTrackingHelper.isThereAnActiveSession();
    }

    /**
     * While a recipient asks for breadcrumbs, stores the fix as one and sends the unsent ones.
     */
    private void recordBreadcrumb(Location location) {
        UserHelper user = Chest.getUserHelper(getApplicationContext());
        // A failure in either step is logged, and the fix is dropped for breadcrumbs; the later
        // steps of handleMessage still run.
        if (user != null && user.isThereAnyRecipientsWithBreadcrumbs()) {
            try {
                new SaveBreadcrumbOperation(this, location).doWork();
                new SendBreadcrumbOperation(this).doWork();
            } catch (JustThrowable e) {
                Log.w(TAG, "recordBreadcrumb: " + e.getMessage());
            }
        }
    }

    private void doStartTracking() {
        Log.d(TAG, "doStartTracking");
        // Repeated start commands do not reconnect a client that is already connected. Updates
        // begin only in onLocationClientConnected.
        if (!mLocationClient.isConnected()) {
            mLocationClient.connect(this);
        }
    }

    private void doStopTracking() {
        Log.d(TAG, "doStopTracking");
        disableAllClients();
        // The service stops itself; onDestroy then disables the clients again and ends the handler
        // thread.
        stopSelf();
    }

    private void startLocationClient() {
        Log.d(TAG, "startLocationClient() called");
        mLocationClient.connect(this);
    }

    private void disableAllClients() {
        Log.d(TAG, "disableAllClients() called");
        mLocationClient.disableUpdates();
        mLocationClient.disconnect();
    }

}
