/*
 * Marks one notification as read in the local provider and, unless its object type is "Topic",
 * also tells the server. For a non-topic it returns the message text from the server reply, and
 * for a topic it returns an empty string. Every failure inside doWork is rethrown as a
 * JustThrowable.
 */
package com.vellaria.transflonowplus.processor.operations.impl.notifications;

import android.content.ContentValues;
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
 * An operation responsible for marking a single notification as read locally and, unless it is a topic, on the server.
 *
 */

public class PutNotificationsUpdateOperation extends Operation<String> {

    private static final String TAG = Log.getNormalizedTag(PutNotificationsUpdateOperation.class);

    private final String mNotificationId;
    /**
     * Compared against the exact string "Topic" to decide whether the server is contacted.
     */
    private final String mObjectType;

    public PutNotificationsUpdateOperation(Context applicationContext, String notificationId, String objectType) {
        super(applicationContext);
        mNotificationId= notificationId;
        mObjectType = objectType;
    }

    @Override
    public String doWork() throws JustThrowable {

        // Stays empty for topics, since only the server path assigns it.
        String notificationString="";

        try {
            Uri notificationUri= TransFloContract.Notifications.buildNotificationUri(mNotificationId);
            ContentValues values = new ContentValues();
            values.put("already_read", true);
            // The local read flag is written before the server call, so it stays set even if the
            // server request or parsing fails afterwards.
            mContext.getContentResolver().update(notificationUri, values, null, null);


            // Topic notifications have their read state kept only locally; no server request is
            // made for them.
            if(!mObjectType.equals("Topic")) {
                String notifications = TransFloApi.markNotificationAsRead(mContext, mNotificationId);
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
