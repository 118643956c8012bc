/*
 * Names the notifications table columns; NotificationsTable implements this interface and builds
 * its create script from these names.
 */
package com.vellaria.transflonowplus.data.provider.db.tables.utils;

public interface NotificationColumns
{
    String _ID          = "_id";
    String NOTIFICATION_ID = "notificationId";
    String RECIPIENT_ID = "recipientId";
    String TITLE        = "title";
    String OBJECT_ID    = "objectId";
    String OBJECT_TYPE  = "objectType";
    String MESSAGE_HTML = "messageHtml";
    String TIMESTAMP    = "timestamp";
    String ALREADY_READ = "already_read";
}
