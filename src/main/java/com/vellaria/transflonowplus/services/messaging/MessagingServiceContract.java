/*
 * Defines the intent actions and extra keys shared by MessagingService and its clients, plus
 * static helpers that build request intents and start the service. Request actions go to the
 * service, and response actions are what the service broadcasts locally, so receivers must
 * register for these same strings. Each helper swaps in the application context and returns
 * quietly if it is null. Otherwise it calls startService with an explicit intent whose action
 * selects the branch taken in onStartCommand.
 */
package com.vellaria.transflonowplus.services.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;

/**
 * Connection contract.
 */
public class MessagingServiceContract {

    // Actions
    public static class Requests {
        /**
         * Both ROOMS and MESSAGES_REPORT make the service run a cached-only report, while
         * UPDATED_MESSAGES_REPORT also consults the cloud.
         */
        public static final String ACTION_GET_ROOMS = PREF_ACTION + "GET_ROOMS_ACTION";
        public static final String ACTION_GET_MESSAGES_REPORT = PREF_ACTION + "GET_MESSAGES_REPORT_ACTION";
        public static final String ACTION_GET_UPDATED_MESSAGES_REPORT = PREF_ACTION + "GET_UPDATED_MESSAGES_REPORT_ACTION";
        public static final String ACTION_GET_MESSAGES = PREF_ACTION + "GET_MESSAGES_ACTION";
        public static final String ACTION_SEND_MESSAGE = PREF_ACTION + "SEND_MESSAGE_ACTION";
    }

    public static class Responses {
        /**
         * ROOMS_UPDATE carries EXTRA_ROOMS and EXTRA_CACHED_INFORMATION, and
         * UPDATED_MESSAGES_REPORT_UPDATE carries EXTRA_NEW_MESSAGES_COUNT; error broadcasts carry
         * EXTRA_ERROR instead.
         */
        public static final String ACTION_ROOMS_UPDATE = PREF_ACTION + "ROOMS_UPDATE_ACTION";
        public static final String ACTION_UPDATED_MESSAGES_REPORT_UPDATE = PREF_ACTION + "UPDATED_MESSAGES_REPORT_UPDATE_ACTION";
        public static final String ACTION_MESSAGES_UPDATE = PREF_ACTION + "MESSAGES_UPDATE_ACTION";
        public static final String ACTION_SEND_MESSAGE_UPDATE = PREF_ACTION + "SEND_MESSAGE_UPDATE_ACTION";
        public static final String ACTION_MESSAGING_AVAILABLE_UPDATE = PREF_ACTION + "MESSAGING_AVAILABLE_UPDATE_ACTION";
        /**
         * Ends in an underscore because the service appends a recipient id, giving one action per
         * recipient that receivers can register for.
         */
        public static final String ACTION_NEW_MESSAGES_FOR_RECIPIENT_UPDATE = PREF_ACTION + "NEW_MESSAGES_FOR_RECIPIENT_UPDATE_ACTION_";
    }

    // Extras
    public static class Extras {
        public static final String EXTRA_ROOMS = PREF_EXTRA + "rooms";
        public static final String EXTRA_RECIPIENT_ID = PREF_EXTRA + "recipient_id";
        public static final String EXTRA_CACHED_INFORMATION = PREF_EXTRA + "cached";
        public static final String EXTRA_OUTGOING_MESSAGE = PREF_EXTRA + "outgoing_message";
        public static final String EXTRA_NEW_MESSAGES_COUNT = PREF_EXTRA + "new_messages_count";
        public static final String EXTRA_ERROR = PREF_EXTRA + "error";

    }

    // Prefixes
    private static final String PREF_ACTION = "com.vellaria.transflonowplus.services.messaging.action.";
    /**
     * Both prefixes are compile-time constants, so the nested classes can use them even though
     * they are declared further down.
     */
    private static final String PREF_EXTRA = "com.vellaria.transflonowplus.services.messaging.extra.";

    /**
     * Gets updated messages count.
     */
    public static void getUpdatedMessagesCount(Context context) {
        // The application context is used so the started service keeps no reference to a
        // short-lived caller such as an activity.
        context = context.getApplicationContext();
        if (context == null) {
            return;
        }

        final Intent i = new Intent(context, MessagingService.class);
        // The service answers with a report that also asks the cloud, broadcast as
        // UPDATED_MESSAGES_REPORT_UPDATE and ROOMS_UPDATE.
        i.setAction(MessagingServiceContract.Requests.ACTION_GET_UPDATED_MESSAGES_REPORT);
        context.startService(i);
    }

    /**
     * Gets messages count.
     */
    public static void getMessagesCount(Context context) {
        context = context.getApplicationContext();
        if (context == null) {
            return;
        }

        final Intent i = new Intent(context, MessagingService.class);
        // The service treats this like getRooms: a cached-only report followed by the same two
        // broadcasts.
        i.setAction(MessagingServiceContract.Requests.ACTION_GET_MESSAGES_REPORT);
        context.startService(i);
    }

    /**
     * Requests the chat rooms.
     */
    public static void getRooms(Context context) {
        context = context.getApplicationContext();
        if (context == null) {
            return;
        }

        final Intent i = new Intent(context, MessagingService.class);
        i.setAction(MessagingServiceContract.Requests.ACTION_GET_ROOMS);
        context.startService(i);
    }

    /**
     * Requests the messages for the recipient given in the extras.
     */
    public static void getMessages(Context context, Bundle params) {
        context = context.getApplicationContext();
        if (context == null) {
            return;
        }

        final Intent i = new Intent(context, MessagingService.class);
        i.setAction(MessagingServiceContract.Requests.ACTION_GET_MESSAGES);
        // The bundle must hold EXTRA_RECIPIENT_ID; without a non-empty id, the service does
        // nothing.
        i.putExtras(params);
        context.startService(i);
    }

    /**
     * Sends message to recipient.
     */
    public static void sendMessage(Context context, RecipientOutgoingMessageModel message) {
        context = context.getApplicationContext();
        if (context == null) {
            return;
        }

        final Intent i = new Intent(context, MessagingService.class);
        i.setAction(MessagingServiceContract.Requests.ACTION_SEND_MESSAGE);
        // A null message still starts the service, which then broadcasts an empty-message error
        // under SEND_MESSAGE_UPDATE.
        i.putExtra(MessagingServiceContract.Extras.EXTRA_OUTGOING_MESSAGE, message);
        context.startService(i);
    }
}
