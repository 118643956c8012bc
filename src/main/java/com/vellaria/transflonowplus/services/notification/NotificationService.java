/*
 * Serves notification requests that arrive as started-service intents and answers them through
 * local broadcasts. onStartCommand checks that the email is confirmed, then dispatches on the
 * intent action to getNotifications or getNotificationReport. Each of these hands an operation to
 * a fresh Processor together with one of the two observer fields. The observers turn a result or
 * an error into an Intent and pass it to sendLocalBroadcast, which creates the shared
 * LocalBroadcastManager later if onCreate could not. Callers start the service through
 * NotificationServiceContract and listen for its Responses actions.
 */
package com.vellaria.transflonowplus.services.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.data.model.notifications.NotificationsCountModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.notifications.GetNotificationReportOperation;
import com.vellaria.transflonowplus.processor.operations.impl.notifications.GetNotificationsOperation;
import com.vellaria.transflonowplus.services.notification.NotificationServiceContract.Extras;
import com.vellaria.transflonowplus.services.notification.NotificationServiceContract.Requests;
import com.vellaria.transflonowplus.services.notification.NotificationServiceContract.Responses;
import com.vellaria.transflonowplus.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Service for retrieving notifications
 */
public class NotificationService extends Service {
/**
 * Tag used by every log line that this service and its observers write.
 */
private static final String TAG = Log.getNormalizedTag(NotificationService.class);
    // ====================================================================================== //
    // OPERATION OBSERVERS
    // ====================================================================================== //
    private SimpleObserver<List<NotificationModel>> mGetNotificationsObserver = new SimpleObserver<List<NotificationModel>>() {
        // Receives the notification list from GetNotificationsOperation and rebroadcasts it under
        // ACTION_NOTIFICATIONS_UPDATE, with the list stored in EXTRA_NOTIFICATIONS.
        @Override
        public void onNext(List<NotificationModel> result) {
            Log.i(TAG, "Notifications returned.");
            Intent intent = new Intent(
                    Responses.ACTION_NOTIFICATIONS_UPDATE);
            // putParcelableArrayListExtra takes an ArrayList of Parcelable, so the result is cast
            // to that type here.
            intent.putParcelableArrayListExtra(
                    Responses.EXTRA_NOTIFICATIONS, (ArrayList<? extends Parcelable>) result);
            sendLocalBroadcast(intent);
        }

        // Failures use the same action as successes, so a listener for ACTION_NOTIFICATIONS_UPDATE
        // gets either EXTRA_NOTIFICATIONS or EXTRA_ERROR, with the error text built by
        // ErrorsFabric.
        @Override
        public void onError(Throwable error) {
            sendErrorBroadcast(
                    Responses.ACTION_NOTIFICATIONS_UPDATE, ErrorsFabric.getErrorString(getApplicationContext(), error));
        }
    };

    /**
     * Receives the count report and forwards only its new-notification number, through
     * sendNotificationReportBroadcast, under ACTION_UPDATED_NOTIFICATIONS_REPORT.
     */
    private SimpleObserver<NotificationsCountModel> mGetNotificationsCountObserver = new SimpleObserver<NotificationsCountModel>() {
        @Override
        public void onNext(NotificationsCountModel notificationReport) {
            Log.i(TAG, "Notifications count returned.");
            sendNotificationReportBroadcast(notificationReport.getNewNotifications());
        }

        // Count failures are broadcast under ACTION_NOTIFICATIONS_UPDATE with EXTRA_ERROR, the
        // same action the list observer uses.
        @Override
        public void onError(Throwable error) {
            sendErrorBroadcast(Responses.ACTION_NOTIFICATIONS_UPDATE, ErrorsFabric.getErrorString(getApplicationContext(), error));
        }
    };

    // ====================================================================================== //
    // FIELDS
    // ====================================================================================== //
    /**
     * Local broadcaster
     */
    private LocalBroadcastManager mBroadcaster;

    // ====================================================================================== //
    // OVERRIDDEN METHODS
    // ====================================================================================== //
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Created.");
        // Creates the broadcaster early; if the application context is not available yet, the
        // field stays null and sendLocalBroadcast tries again.
        initBroadcaster();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startIds) {
        // No request is served until the email is confirmed, and START_NOT_STICKY tells the system
        // not to recreate the service after it is killed.
        if (!Chest.RegistrationInfo.isEmailConfirmed()) {
            return START_NOT_STICKY;
        }
        // The system delivers a null intent when it restarts a sticky service; there is nothing to
        // dispatch, so the service only stays sticky.
        if (intent == null) {
            return START_STICKY;
        }
        // Each request action maps to one operation: the list, a count fetched with cloud_only, or
        // a count read with cache_only; any other action is ignored.
        switch (intent.getAction()) {
            case Requests.ACTION_GET_NOTIFICATIONS:
                getNotifications();
                break;

            case Requests.ACTION_GET_UPDATED_NOTIFICATIONS_COUNT:
                getNotificationReport(false);
                break;

            case Requests.ACTION_GET_NOTIFICATIONS_COUNT:
                getNotificationReport(true);
                break;
            default:
                break;
        }
        return START_STICKY;
    }

    // ====================================================================================== //
    // METHODS
    // ====================================================================================== //
    /**
     * Creates an instance of {@link GetNotificationsOperation}
     * passes it to a {@link Processor}
     */
    private void getNotifications() {
        // Each request builds its own Processor, and the result or error goes to
        // mGetNotificationsObserver.
        Processor<List<NotificationModel>> processor = new Processor<>();
        processor.performOperation(Processor.getId(), new GetNotificationsOperation(getApplicationContext()), mGetNotificationsObserver);
    }

    /**
     * Creates an instance of {@link GetNotificationReportOperation}
     * passes it to a {@link Processor}
     *
     * @param fromCache True if data fetched from cache
     */
    private void getNotificationReport(boolean fromCache) {
        // The report is requested only when Chest returns a user helper; otherwise the call does
        // nothing and no broadcast is sent.
        if (Chest.getUserHelper(this) != null) {
            Processor<NotificationsCountModel> processor = new Processor<>();
            // A fromCache of true picks the "cache_only" source string and false picks
            // "cloud_only"; for example, ACTION_GET_NOTIFICATIONS_COUNT reaches this line with
            // true.
            processor.performOperation(Processor.getId(),
                    new GetNotificationReportOperation(getApplicationContext(), fromCache ? "cache_only" : "cloud_only"), mGetNotificationsCountObserver);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Destroyed.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is reachable only through startService intents.
        throw new UnsupportedOperationException("Use startService instead.");
    }

    /**
     * Initialize local broadcast manager
     *
     * @return Status
     */
    private boolean initBroadcaster() {
        // Returns false and leaves mBroadcaster untouched when there is no application context, so
        // callers can retry later.
        if (getApplicationContext() == null) {
            return false;
        }
        mBroadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
        return true;
    }

    /**
     * Send broadcast with number of new notifications
     *
     * @param newNotifications Number of new notifications
     */
    private void sendNotificationReportBroadcast(int newNotifications) {
        // The count is stored as an int in EXTRA_NEW_NOTIFICATIONS_REPORT; for example, 3 new
        // notifications become an extra with the value 3.
        Intent newMessagesIntent = new Intent(
                Responses.ACTION_UPDATED_NOTIFICATIONS_REPORT);
        newMessagesIntent.putExtra(Extras.EXTRA_NEW_NOTIFICATIONS_REPORT, newNotifications);
        sendLocalBroadcast(newMessagesIntent);
    }

    /**
     * @param action Broadcast action
     * @param error  Error description
     */
    private void sendErrorBroadcast(String action, String error) {
        // The error text is stored under EXTRA_ERROR, on whatever action the caller passes in.
        Intent intent = new Intent(action);
        intent.putExtra(Extras.EXTRA_ERROR, error);
        sendLocalBroadcast(intent);
    }

    /**
     * If broadcaster is properly instantiated, sends broadcast of given intent
     *
     * @param intent Broadcast intent
     */
    private void sendLocalBroadcast(Intent intent) {
        // Because of short-circuiting, initBroadcaster runs only while mBroadcaster is still null;
        // if it fails again, the intent is dropped without any report.
        if (mBroadcaster != null || initBroadcaster()) {
            mBroadcaster.sendBroadcast(intent);
        }
    }

}
