/*
 * Deletes one notification from the local provider and, unless its object type is "Topic", also
 * deletes it on the server. For a non-topic it returns the message text from the server reply, and
 * for a topic it returns an empty string. Every failure inside doWork is rethrown as a
 * JustThrowable.
 */
package com.vellaria.transflonowplus.processor.operations.impl.notifications;

import android.content.Context;
import android.net.Uri;

import com.vellaria.transflonowplus.data.model.SingleMessageModel;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.Log;

/**
 * An operation responsible for deleting a single notification locally and, unless it is a topic, on the server.
 *
 */

public class DeleteNotificationOperation extends Operation<String> {

    private static final String TAG = Log.getNormalizedTag(DeleteNotificationOperation.class);

    private String mNotificationId;
    /**
     * Compared against the exact string "Topic"; any other value, including different casing,
     * takes the server path.
     */
    private String mObjectType;

    public DeleteNotificationOperation(Context applicationContext, String notificationId, String objectType) {
        super(applicationContext);
        mNotificationId= notificationId;
        this.mObjectType = objectType;
    }

    @Override
    public String doWork() throws JustThrowable {
        // Stays empty for topics, because only the server path assigns it.
        String notificationString="";

        try {
            Uri notificationUri= TransFloContract.Notifications.buildNotificationUri(mNotificationId);
            // The local row is removed before the server call, so it stays deleted even if the
            // server request or parsing then fails.
            mContext.getContentResolver().delete(notificationUri, null, null);
            // Topic notifications are removed only locally; no server call is made for them.
            if(!mObjectType.equals("Topic")) {
                String notifications = TransFloApi.deleteNotification(mContext, mNotificationId);
                Log.d(TAG, "notifications =" + notifications);

                JsonHandler<SingleMessageModel> jsonHandler = new JsonHandler<>();

                SingleMessageModel messageModel = jsonHandler.fromJsonString(notifications, SingleMessageModel.class);
                // The reply's message text becomes the operation's result.
                notificationString= messageModel.getMessage();
            }

            return notificationString;

        } catch (Throwable error) {
            // The stack trace is printed, and only the original message is kept in the
            // JustThrowable.
            error.printStackTrace();
            throw new JustThrowable(error.getMessage());
        }
    }
}
