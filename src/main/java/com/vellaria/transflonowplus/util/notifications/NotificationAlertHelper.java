/*
 * Builds status-bar notifications and posts them through NotificationManager, each with the app
 * icon as large icon, the default notification sound, the same vibration pattern and auto-cancel
 * on tap. The two model-based alerts share NOTIFICATION_ID, so a single alert and a list alert
 * replace each other, while chat-message alerts use MESSAGES_ID and can show beside them.
 * removeNotification clears both fixed IDs; the overloads that take a notificationId let callers
 * post and cancel their own alerts with their own tap action.
 */
package com.vellaria.transflonowplus.util.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.ChatRoomsHelper;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationsActivity;
import com.vellaria.transflonowplus.util.messages.MessageIntentBuilder;

import java.util.List;

public class NotificationAlertHelper {

    /**
     * Shared by both model-based alert methods; posting under the same ID replaces whichever of
     * them is showing.
     */
    private static final int NOTIFICATION_ID = 944108;

    /**
     * Used only by showMsgNotification, so repeated chat alerts replace each other rather than
     * stacking.
     */
    private static final int MESSAGES_ID = 944109;

    /**
     * Vibration timings in milliseconds: a 500 ms delay, then on and off in 500 ms steps, giving
     * two buzzes.
     */
    private static final long[] pattern = {500, 500, 500, 500, 500};

    public static void showNotification(Context context, NotificationModel model) {

        // Tapping this alert broadcasts this action with the model attached instead of opening a
        // screen; request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent and
        // overwrites its extras with the latest model.
        Intent markNotificationAsRead = new Intent("com.vellaria.transflonowplus.MARK_NOTIFICATION_AS_READ");
        markNotificationAsRead.putExtra("notification_extra", model);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, markNotificationAsRead, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Empty message text goes through unparsed; otherwise the HTML body is rendered as styled
        // text. The recipient ID shows as content info.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification_bar)
                        .setContentTitle(model.getTitle())
                        .setLargeIcon(icon)
                        .setTicker(model.getTitle())
                        .setContentText(TextUtils.isEmpty(model.getMessageHtml()) ? model.getMessageHtml() : Html.fromHtml(model.getMessageHtml()))
                        .setContentInfo(model.getRecipientId())
                        .setVibrate(pattern)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setContentIntent(deletePendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public static void showNotificationList(Context context, List<NotificationModel> models) {
        // Tapping opens NotificationsActivity; CLEAR_TOP with SINGLE_TOP brings back an existing
        // instance instead of stacking a new one, and FLAG_ONE_SHOT lets the pending intent fire
        // only once.
        Intent notificationIntent = new Intent(context, NotificationsActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent notIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        int len = models.size();
        // With several models, lines are added from the end of the list backwards, at most three,
        // and the rest are counted in the summary. For five models, indices 4, 3 and 2 are shown
        // and the summary reads +2; with exactly three, i is 0 when the cap is reached, so no
        // summary is set.
        if (len > 1) {
            int maxLines = 3;
            for (int i = len - 1; i >= 0; i--) {
                // Each line reads "title: message", with the title part dropped when empty;
                // appending the parsed HTML and calling toString keeps only its plain text.
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(models.get(i).getTitle())) {
                    builder.append(models.get(i).getTitle()).append(": ");
                }

                if (!TextUtils.isEmpty(models.get(i).getMessageHtml())) {
                    Spanned html = Html.fromHtml(models.get(i).getMessageHtml());
                    builder.append(html);
                }

                inboxStyle.addLine(builder.toString());

                maxLines--;
                // After three lines, summarize the remaining (indices 0..i-1) if any
                if (maxLines == 0 && i > 0) {
                    inboxStyle.setSummaryText("+" + i + " " + context.getString(R.string.more_notifications));
                    break;
                }
            }
        } else {
            // Reached when the list holds one model; it reads index 0, so the list must not be
            // empty.
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(models.get(0).getTitle())) {
                builder.append(models.get(0).getTitle()).append(": ");
            }

            if (!TextUtils.isEmpty(models.get(0).getMessageHtml())) {
                Spanned html = Html.fromHtml(models.get(0).getMessageHtml());
                builder.append(html);
            }

            inboxStyle.addLine(builder.toString());

        }

        // The plural title is chosen and formatted by the total model count, not by the number of
        // lines shown.
        String title = context.getResources()
                .getQuantityString(R.plurals.notifications_new_count,
                        models.size(), models.size());


        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Unlike the other alerts, maximum priority is set without a version check, and the
        // collapsed text is a fixed prompt.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification_bar)
                        .setContentTitle(title)
                        .setLargeIcon(icon)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setVibrate(pattern)
                        .setContentText(context.getString(R.string.check_all_notifications))
                        .setAutoCancel(true)
                        .setStyle(inboxStyle)
                        .setSound(alarmSound)
                        .setContentIntent(notIntent);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public static void showMsgNotification(Context context, ChatRoomsHelper rooms) {

        // The room count decides the tap target and the text; the total of new messages across
        // rooms drives the plural title.
        int roomsNumber = rooms.size();
        int messagesNumber = rooms.getNumberOfNewMessages();

        String title = context.getResources().
                getQuantityString(R.plurals.notification_messages_new_count,
                        messagesNumber, messagesNumber);

        TaskStackBuilder messagesStackBuilder = TaskStackBuilder.create(context);
        MessageIntentBuilder builder = new MessageIntentBuilder(context);
        // Several rooms open the rooms list; otherwise the first room's recipient ID opens that
        // conversation directly, so rooms must hold at least one entry.
        if (roomsNumber > 1) {
            Intent roomsIntent = builder.buildMessageRoomsIntent();
            messagesStackBuilder = TaskStackBuilder.create(context);
            messagesStackBuilder.addNextIntent(roomsIntent);
        } else {
            builder.setRecipientId(rooms.getChatRoomsList().get(0).getRecipientId());
            messagesStackBuilder = TaskStackBuilder.create(context);
            messagesStackBuilder.addNextIntent(builder.buildMessageIntent());
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent per target and updates
        // it on each call.
        PendingIntent allChatsPending = messagesStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setLargeIcon(icon)
                        .setVibrate(pattern)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setSmallIcon(R.drawable.ic_notification_bar)
                        .setContentIntent(allChatsPending);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        Notification notification;

        // One room names its recipient and that room's new-message count; several rooms show only
        // how many rooms have new messages.
        if (roomsNumber == 1) {
            mBuilder.setContentText(context.getString(R.string.notification_messages_from_one_recipient, rooms.getChatRoomsList().get(0).getRecipientId(), rooms.getChatRoomsList().get(0).getNumberOfNewMessages()));
            notification = mBuilder.build();
        } else {
            mBuilder.setContentText(context.getString(R.string.notification_messages_from_several_recipients, roomsNumber));
            notification = mBuilder.build();
        }

        // Set on the built notification so that swiping it away broadcasts NOTIFICATION_DISMISSED,
        // while tapping goes to the content intent.
        notification.deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.vellaria.transflonowplus.receivers.messaging.action.NOTIFICATION_DISMISSED"), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(MESSAGES_ID, notification);


    }

    /**
     * Cancels both fixed IDs, covering the model-based and chat alerts but not alerts posted under
     * caller-chosen IDs.
     */
    public static void removeNotification(Context context) {
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(NOTIFICATION_ID);
        notifyMgr.cancel(MESSAGES_ID);
    }


    /**
     * Counterpart for alerts posted by the overloads that take a caller-chosen ID.
     */
    public static void removeNotification(Context context, int id) {
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(id);
    }

    /**
     * Plain alert with a caller-supplied ID, text and tap action; high priority is requested only
     * when is_important is set and the device runs Jelly Bean or later.
     */
    public static void showNotification(Context context, int notificationId, String notificationTitle, String notificationText, PendingIntent notificationAction, boolean is_important) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(com.vellaria.transflonowplus.R.drawable.ic_notification_bar)
                        .setContentTitle(notificationTitle)
                        .setLargeIcon(icon)
                        .setTicker(notificationTitle)
                        .setAutoCancel(true)
                        .setContentText(notificationText)
                        .setSound(alarmSound)
                        .setVibrate(pattern)
                        .setContentIntent(notificationAction);

        if (is_important && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(notificationId, mBuilder.build());
    }

    /**
     * Each string becomes one inbox line with no cap or summary, and the collapsed text is the
     * fixed check-all prompt.
     */
    public static void showNotificationList(Context context, int notificationId, String notificationTitle, List<String> notificationTextList, PendingIntent notificationAction, boolean is_important) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        for (String content : notificationTextList) {
            inboxStyle.addLine(content);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification_bar)
                        .setContentTitle(notificationTitle)
                        .setLargeIcon(icon)
                        .setTicker(notificationTitle)
                        .setAutoCancel(true)
                        .setContentText(context.getString(R.string.check_all_notifications))
                        .setStyle(inboxStyle)
                        .setSound(alarmSound)
                        .setVibrate(pattern)
                        .setContentIntent(notificationAction);

        if (is_important && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(notificationId, mBuilder.build());
    }
}
