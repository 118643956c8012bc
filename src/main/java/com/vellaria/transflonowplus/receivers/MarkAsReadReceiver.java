/*
 * Handles a tap on a notification by opening the screen for the notification's object type and
 * then marking it read. The NotificationModel extra picks a path through createIntentWithLoad or
 * createIntent. Their helpers push the target intent, mostly with its declared parent activities,
 * onto one TaskStackBuilder, and the built stack is fired as a PendingIntent. Marking read runs a
 * PutNotificationsUpdateOperation through a Processor with a SimpleObserver.
 */
package com.vellaria.transflonowplus.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;

import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.data.model.notifications.NotificationWrapperModel;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.notifications.PutNotificationsUpdateOperation;
import com.vellaria.transflonowplus.ui.activities.loads.LoadInfoActivity;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationDetailsActivity;
import com.vellaria.transflonowplus.ui.activities.ondemand.TODBatchViewerActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadSuccessfulActivity;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.messages.MessageIntentBuilder;

public class MarkAsReadReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.vellaria.transflonowplus.MARK_NOTIFICATION_AS_READ";
    public static final String EXTRA_NOTIFICATION = "notification_extra";

    private static final String TAG = Log.getNormalizedTag(MarkAsReadReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent);
        // The object type and IDs used for both navigation and the read update all come from this
        // extra.
        NotificationModel notification = intent.getParcelableExtra(EXTRA_NOTIFICATION);

        sendRealActivityIntent(context, intent, notification);

        markNotificationAsRead(context, notification);
    }

    private void sendRealActivityIntent(Context context, Intent intent, NotificationModel notification) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Load and load-message notifications go through createIntentWithLoad because their object
        // ID is parsed as a numeric load ID. Every other type goes through createIntent.
        if ("Loads".equals(notification.getObjectType()) || "LoadMessage".equals(notification.getObjectType()))
            createIntentWithLoad(notification, stackBuilder, context);
        else
            createIntent(notification, stackBuilder, context);

        // Each branch adds at least one intent, which getPendingIntent needs. Request code 0 with
        // FLAG_UPDATE_CURRENT means a stack pending from an earlier tap is reused with this tap's
        // extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // If the PendingIntent was cancelled, the failure is only printed and the read update
            // below still runs.
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    private void markNotificationAsRead(Context context, NotificationModel notification) {
        Uri uri = TransFloContract.Notifications.buildNotificationUri(notification.getNotificationId());
        ContentValues values = new ContentValues();
        values.put("already_read", true);
        ContentResolver resolver = context.getContentResolver();
        Processor<String> processor = new Processor<>();
        // The operation ID comes from Processor.getId(), and the operation is built from the
        // notification ID and object type.
        processor.performOperation(Processor.getId(), new PutNotificationsUpdateOperation(context,
                notification.getNotificationId(), notification.getObjectType()), new SimpleObserver<String>());
    }

    private void createIntentWithLoad(NotificationModel notificationModel, TaskStackBuilder stackBuilder, Context context) {
        // Called only for the two types checked in sendRealActivityIntent, so one case always
        // matches.
        switch (notificationModel.getObjectType()) {
            case "Loads": {
                String objectId = notificationModel.getObjectId();
                String recipientId = notificationModel.getRecipientId();
                // Long.valueOf throws NumberFormatException for a null or non-numeric ID. For
                // example, "1024" becomes load 1024.
                startLoadActivity(Long.valueOf(objectId), recipientId, stackBuilder, context);
                break;
            }
            case "LoadMessage": {
                String objectId = notificationModel.getObjectId();
                String recipientId = notificationModel.getRecipientId();
                startLoadMessagesActivity(objectId, recipientId, stackBuilder, context);
                break;
            }
        }
    }

    private void createIntent(NotificationModel notificationModel, TaskStackBuilder stackBuilder, Context context) {
        switch (notificationModel.getObjectType()) {
            case "UploadConfirmation": {
                String objectId = notificationModel.getObjectId();
                String recipientId = notificationModel.getRecipientId();
                startUploadConfirmationActivity(objectId, recipientId, stackBuilder, context);
                break;
            }
            // These types, and any unlisted type via default, open NotificationDetailsActivity
            // keyed by the notification ID, not the object ID.
            case "Notifications":
            case "TruckStopDeal":
            case "Settlements":
            case "Topic":
            case "SearchPending": {
                String objectId = notificationModel.getNotificationId();
                startNotificationDetailsActivity(objectId, stackBuilder, context);
                break;
            }
            // Search results hand the whole notification to the batch viewer through a wrapper.
            case "SearchResult":
                startBatchViewerActivity(notificationModel, stackBuilder, context);
                break;
            default: {
                String objectId = notificationModel.getNotificationId();
                startNotificationDetailsActivity(objectId, stackBuilder, context);
                break;
            }
        }
    }

    private void startNotificationDetailsActivity(String objectId, TaskStackBuilder stackBuilder, Context context) {
        Intent intent = new Intent(context, NotificationDetailsActivity.class);
        intent.putExtra("id", objectId);
        // addParentStack inserts the parent activities declared for the target, so Back from the
        // details screen leads through them rather than out of the app.
        stackBuilder.addParentStack(NotificationDetailsActivity.class);
        stackBuilder.addNextIntent(intent);
    }

    private void startBatchViewerActivity(NotificationModel notificationModel, TaskStackBuilder stackBuilder, Context context) {
        NotificationWrapperModel wrapperModel = new NotificationWrapperModel();
        wrapperModel.setNotification(notificationModel);

        stackBuilder.addParentStack(TODBatchViewerActivity.class);
        stackBuilder.addNextIntent(TODBatchViewerActivity.getIntent(context,
                wrapperModel, "go_to_notification"));
    }

    private void startUploadConfirmationActivity(String objectId, String recipientId, TaskStackBuilder stackBuilder, Context context) {
        // Builds a fresh NotificationModel holding only the object and recipient IDs, so the
        // upload screen receives no other notification fields.
        NotificationWrapperModel wrapperModel = new NotificationWrapperModel();
        NotificationModel notificationModel = new NotificationModel();
        wrapperModel.setNotification(notificationModel);
        notificationModel.setObjectId(objectId);
        notificationModel.setRecipientId(recipientId);

        stackBuilder.addParentStack(UploadSuccessfulActivity.class);
        stackBuilder.addNextIntent(UploadSuccessfulActivity.getIntent(context,
                wrapperModel, "go_to_notification"));
    }

    private void startLoadMessagesActivity(String objectId, String recipientId, TaskStackBuilder stackBuilder, Context context) {
        LoadShortModel loadModel = new LoadShortModel();
        loadModel.setId(Long.valueOf(objectId));
        MessageIntentBuilder messageIntentBuilder = new MessageIntentBuilder(context, recipientId)
                .setLoad(loadModel);
        Intent messageIntent = messageIntentBuilder.buildMessageIntent();
        // No parent stack is added here, so the message screen is the only intent in the stack.
        stackBuilder.addNextIntent(messageIntent);
    }

    private void putLoadModelToLoadInfoIntent(LoadFullModel loadModel, Intent intent) {
        intent.putExtra("full_load", loadModel);
    }

    private void startLoadActivity(Long objectId, String recipientId, TaskStackBuilder stackBuilder, Context context) {
        Intent intent = new Intent(context, LoadInfoActivity.class);
        // The load ID travels as a Long extra under "load_id", with the recipient under
        // "load_recipient_id".
        intent.putExtra("load_id", objectId);
        intent.putExtra("load_recipient_id", recipientId);
        stackBuilder.addParentStack(LoadInfoActivity.class);
        stackBuilder.addNextIntent(intent);
        // Logs the stack size after the parents and the load screen have been added.
        Log.w(TAG, "intents count = " + stackBuilder.getIntentCount());
    }
}
