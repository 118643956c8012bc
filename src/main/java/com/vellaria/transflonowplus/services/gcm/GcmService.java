package com.vellaria.transflonowplus.services.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.AlertCache;
import com.vellaria.transflonowplus.data.model.helpers.ChatRoomsHelper;
import com.vellaria.transflonowplus.data.model.notifications.AlertCacheWrapperObject;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.receivers.GcmBroadcastReceiver;
import com.vellaria.transflonowplus.services.messaging.MessagingServiceContract;
import com.vellaria.transflonowplus.services.notification.NotificationServiceContract;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.notifications.NotificationAlertHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Handles a push message that GcmBroadcastReceiver hands on. The message carries one
 * NotificationModel as JSON under EXTRA_NOTIFICATION; "from" is set by GCM and starts with
 * "/topics/" for a topic message. By kind:
 * - a topic message is kept locally as a "Topic" notification and shown;
 * - a "Command" (app lock/unlock) is stored and applied through the notifications report;
 * - a "Chat" message refreshes the message counters and shows the messages alert;
 * - any other notification refreshes the notification counters and is shown.
 * Alerts pile up in AlertCache until the app is opened (BaseActivity.onStart clears them).
 */
public class GcmService extends IntentService {

    private static final String TAG = Log.getNormalizedTag(GcmService.class);

    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_NOTIFICATION = "notification";

    private static final String TOPICS_PREFIX = "/topics/";

    public GcmService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            NotificationModel model = readNotification(intent);
            if (model != null) {
                handleNotification(model);
            }
        } catch (JSONException | JustThrowable e) {
            Log.e(TAG, e);
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private NotificationModel readNotification(Intent intent) throws JSONException {
        String json = intent.getStringExtra(EXTRA_NOTIFICATION);
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(json);
        String from = intent.getStringExtra(EXTRA_FROM);
        // Topic messages are not kept by the server, only on this device.
        if (from != null && from.startsWith(TOPICS_PREFIX)) {
            jsonObject.put("objectType", "Topic");
        }
        return new JsonHandler<NotificationModel>().fromJsonObject(jsonObject, NotificationModel.class);
    }

    private void handleNotification(NotificationModel model) throws JustThrowable {
        Log.i(TAG, "Push received: " + model.getObjectType());
        switch (model.getObjectType()) {
            case "Topic":
                ProviderHelper.getInstance(this).cacheModel(Collections.singletonList(model), false);
                NotificationServiceContract.getNotificationsReport(this);
                showNotificationAlert(model);
                break;
            case "Command":
                // The stored command row is what GetNotificationReportOperation checks before it
                // applies a lock or unlock from the report.
                ProviderHelper.getInstance(this).cacheNotificationCommandModel(model);
                NotificationServiceContract.getUpdatedNotificationsReport(this);
                break;
            case "Chat":
                MessagingServiceContract.getUpdatedMessagesCount(this);
                showMessagesAlert(model.getRecipientId());
                break;
            default:
                NotificationServiceContract.getUpdatedNotificationsReport(this);
                showNotificationAlert(model);
                break;
        }
    }

    private void showNotificationAlert(NotificationModel model) {
        AlertCacheWrapperObject alerts = AlertCache.readAlerts(this);
        List<NotificationModel> notifications = alerts.getNotifications();
        notifications.add(model);
        AlertCache.SaveAlerts(this, alerts);

        if (notifications.size() == 1) {
            NotificationAlertHelper.showNotification(this, model);
        } else {
            NotificationAlertHelper.showNotificationList(this, notifications);
        }
    }

    private void showMessagesAlert(String recipientId) {
        if (StringUtils.isEmpty(recipientId)) {
            return;
        }
        AlertCacheWrapperObject alerts = AlertCache.readAlerts(this);
        ChatRoomsHelper rooms = alerts.getMessages();
        // A dismissed messages alert stays away until the app is opened, which empties the cache.
        if (rooms.size() == 0) {
            Chest.putBoolean(Chest.Configs.NOTIFICATION_MESSAGES_DISMISSED, false);
        }

        ChatRoomsHelper.ChatRoomHelper room = rooms.getRoomForRecipientId(recipientId);
        if (room == null) {
            rooms.addChatRoom(new ChatRoomsHelper.ChatRoomHelper()
                    .setRecipientId(recipientId)
                    .setNumberOfNewMessages(1));
        } else {
            room.setNumberOfNewMessages(room.getNumberOfNewMessages() + 1);
        }
        AlertCache.SaveAlerts(this, alerts);

        if (!Chest.getBoolean(Chest.Configs.NOTIFICATION_MESSAGES_DISMISSED, false)) {
            NotificationAlertHelper.showMsgNotification(this, rooms);
        }
    }
}
