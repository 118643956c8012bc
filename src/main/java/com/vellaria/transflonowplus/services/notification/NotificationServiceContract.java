/*
 * Defines the intent vocabulary that NotificationService and its clients share: request actions,
 * response broadcast actions and extra keys, all but one built from the action or extra prefix.
 * The three static methods are the entry points for clients. Each builds an explicit intent to
 * NotificationService with one Requests action and starts it on the application context, where
 * onStartCommand dispatches it. Results come back as local broadcasts that use Responses actions
 * and Extras keys.
 */
package com.vellaria.transflonowplus.services.notification;

import android.content.Context;
import android.content.Intent;

public class NotificationServiceContract {
/**
 * Prefix joined to every action name in Requests and Responses.
 */
private static final String PREF_ACTION = "com.vellaria.transflonowplus.services.notification.action.";
    /**
     * Prefix joined to every key in Extras.
     */
    private static final String PREF_EXTRA = "com.vellaria.transflonowplus.services.notification.extra.";


    /**
     * Asks for a fresh count: the service maps this action to getNotificationReport(false), which
     * uses the cloud_only source, and replies with ACTION_UPDATED_NOTIFICATIONS_REPORT.
     */
    public static void getUpdatedNotificationsReport(Context smContext) {
        // The service is started from the application context rather than from the caller's own
        // context; if that context is null, the call does nothing.
        Context applicationContext = smContext.getApplicationContext();
        if (applicationContext != null) {
            Intent intent = new Intent(applicationContext, NotificationService.class);
            intent.setAction(Requests.ACTION_GET_UPDATED_NOTIFICATIONS_COUNT);
            applicationContext.startService(intent);
        }
    }

    /**
     * Asks for the cached count: the service maps this action to getNotificationReport(true),
     * which uses the cache_only source, and replies with the same action as the fresh count.
     */
    public static void getNotificationsReport(Context smContext) {
        Context applicationContext = smContext.getApplicationContext();
        if (applicationContext != null) {
            Intent intent = new Intent(applicationContext, NotificationService.class);
            intent.setAction(Requests.ACTION_GET_NOTIFICATIONS_COUNT);
            applicationContext.startService(intent);
        }
    }

    /**
     * Asks for the full list; the reply is ACTION_NOTIFICATIONS_UPDATE carrying either
     * EXTRA_NOTIFICATIONS or EXTRA_ERROR.
     */
    public static void getNotifications(Context smContext) {
        Context applicationContext = smContext.getApplicationContext();
        if (applicationContext != null) {
            Intent intent = new Intent(applicationContext, NotificationService.class);
            intent.setAction(Requests.ACTION_GET_NOTIFICATIONS);
            applicationContext.startService(intent);
        }
    }

    /**
     * Actions.
     */
    public static class Requests {
        /**
         * Action for getting cached number of new notifications
         */
        public static final String ACTION_GET_NOTIFICATIONS_COUNT = PREF_ACTION
                + "GET_NOTIFICATIONS_COUNT_ACTION";
        /**
         * Action for getting updated number of new notifications
         */
        public static final String ACTION_GET_UPDATED_NOTIFICATIONS_COUNT = PREF_ACTION + "GET_UPDATED_NOTIFICATIONS_COUNT_ACTION";
        /**
         * Action for getting notifications
         */
        public static final String ACTION_GET_NOTIFICATIONS = PREF_ACTION + "GET_NOTIFICATIONS_ACTION";
    }

    /**
     * Extra data.
     */
    public static class Extras {
        /**
         * Number of new notifications
         */
        public static final String EXTRA_NEW_NOTIFICATIONS_REPORT = PREF_EXTRA
                + "new_notifications_count";
        /**
         * Error description
         */
        public static final String EXTRA_ERROR = PREF_EXTRA + "error";

    }

    /**
     * Broadcast actions.
     */
    public static class Responses {
        /**
         * Broadcast action for getting updated number of new notifications
         */
        public static final String ACTION_UPDATED_NOTIFICATIONS_REPORT = PREF_ACTION + "UPDATED_NOTIFICATIONS_REPORT";
        /**
         * Broadcast action for getting notifications
         */
        public static final String ACTION_NOTIFICATIONS_UPDATE = PREF_ACTION + "NOTIFICATIONS_UPDATE_ACTION";
        /**
         * Unlike the other keys, this one has no prefix; NotificationService puts the notification
         * list under it.
         */
        public static final String EXTRA_NOTIFICATIONS = "extra_notifications";
    }
}
