/*
 * Fetches new notifications from the server for an id range taken from the locally stored
 * non-topic notifications. It caches them together with the server's read and unread id lists and
 * returns the new list. The cache write goes through a single ProviderHelper obtained when the
 * operation is built. A static lock shared by all instances makes the range lookup, fetch and
 * cache run for one operation at a time.
 */
package com.vellaria.transflonowplus.processor.operations.impl.notifications;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vellaria.transflonowplus.data.model.notifications.NotificationListWrapperObject;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.Log;

import java.util.List;

/**
 * An operation responsible for retrieving the list of notifications from the server.
 *
 */

public class GetNotificationsOperation extends Operation<List<NotificationModel>> {

    private static final String TAG = Log.getNormalizedTag(GetNotificationsOperation.class);

    /**
     * Static, so all instances serialise on the same monitor.
     */
    private static final Object lock= new Object();

    /**
     * Obtained once in the constructor and reused for the cache write in doWork.
     */
    private final ProviderHelper mProviderHelper;


    private String mFromId;

    private String mToId;

    public GetNotificationsOperation(Context applicationContext) {
        super(applicationContext);
        mProviderHelper = ProviderHelper.getInstance(mContext);
        // "-1" is the value sent for both bounds when no non-topic notifications are stored.
        mFromId = "-1";
        mToId = "-1";
    }

    @Override
    public List<NotificationModel> doWork() throws JustThrowable {
        synchronized (lock){

            // Must run first because it replaces the "-1" defaults with bounds from the local
            // store.
            setNotificationIds();

            String notifications = TransFloApi.getNewNotifications(mContext, mFromId, mToId);
            Log.d(TAG, "notifications =" + notifications);

            JsonHandler<NotificationListWrapperObject> jsonHandler = new JsonHandler<>();

            NotificationListWrapperObject wrapperModel = jsonHandler.fromJsonString(notifications, NotificationListWrapperObject.class);

            List<NotificationModel> notificationModel = wrapperModel.getNewNotifications();

            try {
                // The new list and both id lists are handed over in a single call; any failure
                // there becomes a JustThrowable carrying only the message.
                mProviderHelper.cacheModel(notificationModel, wrapperModel.getReadNotificationIds(), wrapperModel.getUnreadNotificationIds());
            } catch (Throwable error) {
                error.printStackTrace();
                throw new JustThrowable(error.getMessage());
            }

            // The list returned is the same list that was passed to the cache.
            return notificationModel;
        }

    }

    /**
     * Rows are sorted by notificationId descending, excluding topics, so the first row gives the
     * to bound and the last row gives the from bound. Example: stored ids 12, 9, 4 give to 12 and
     * from 4. If no rows match, both bounds stay "-1".
     */
    private void setNotificationIds(){
        Uri notificationsUri= TransFloContract.Notifications.CONTENT_URI;
        Cursor cursor= mContext.getContentResolver().query(notificationsUri,new String[]{"notificationId"},
                "objectType != ?",new String[]{"Topic"},"notificationId DESC");
        if(cursor!= null){
            if(cursor.moveToFirst()) mToId = cursor.getString(0);
            if(cursor.moveToLast()) mFromId = cursor.getString(0);
            cursor.close();
        }
    }
}
