/*
 * Fetches the count of new notifications from the server and adds the number of locally stored
 * unread topic notifications. As a CachedOperation it also supplies two hooks. getPersisted
 * returns a model holding only the local count read from the count URI. updatePersisted applies
 * lock and unlock commands carried in a fresh result: each one updates the Chest lock state and
 * sends a broadcast that tells listeners whether the app is locked.
 */
package com.vellaria.transflonowplus.processor.operations.impl.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.data.model.notifications.NotificationsCountModel;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.CachedOperation;
import com.vellaria.transflonowplus.util.Log;

import java.util.List;

/**
 * An operation responsible for retrieving the notification counts and lock/unlock commands from the server.
 *
 */

public class GetNotificationReportOperation extends CachedOperation<NotificationsCountModel> {

    private static final String TAG = Log.getNormalizedTag(GetNotificationReportOperation.class);


    public GetNotificationReportOperation(Context applicationContext, String dataSource) {
        super(applicationContext, dataSource);
    }

    /**
     * Commands are processed only when the result reports at least one new command; otherwise
     * nothing local changes.
     */
    @Override
    protected void updatePersisted(NotificationsCountModel updated) throws JustThrowable {
        if(updated.getNewCommands()>0){
            List<NotificationModel> notificationModels=updated.getCommands();
            for(NotificationModel comm : notificationModels){
                // A command is applied only if a local command row already exists for its
                // recipient with objectId "1"; commands with no such row are skipped.
                Cursor cursor= mContext.getContentResolver().query(TransFloContract.Notifications.getCommandsUri(), new String[]{"_id"},
                        "recipientId=? and objectId=?",
                        new String[]{comm.getRecipientId(), String.valueOf(1)},null);

                try {
                if(cursor != null && cursor.moveToFirst()) {
                    // command type 2 unlocks the app, 1 locks it
                    if (comm.getCommand().getCommandType() == 2) {
                        // Removes every stored Command row with objectId "1", not only this
                        // recipient's, before clearing the lock.
                        mContext.getContentResolver().delete(TransFloContract.Notifications.CONTENT_URI,
                                "objectType=? AND objectId=?", new String[]{"Command", String.valueOf(1)});
                        // Clears the static lock flag and message held in Chest so later reads see
                        // the app as unlocked.
                        Chest.setAppLocked(false);
                        Chest.setmAppLockedMsg("");
                        sendUnLockBroadCast();
                    } else if (comm.getCommand().getCommandType() == 1) {
                        // The command is cached before the lock state is set, so the stored
                        // command and the Chest flag agree once the broadcast goes out.
                        ProviderHelper.getInstance(mContext).cacheNotificationCommandModel(comm);
                        Chest.setAppLocked(true);
                        // The command's HTML message becomes the stored lock message.
                        Chest.setmAppLockedMsg(comm.getMessageHtml());
                        sendLockBroadCast();
                    }
                }
                } finally {
                    // The finally block closes each command's cursor even when applying the
                    // command throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
   }

    @Override
    protected NotificationsCountModel getPersisted() throws JustThrowable {
        // Starts from a default model and sets only newNotifications, taken from the first column
        // of the first row; a null or empty cursor returns the defaults.
        NotificationsCountModel result = new NotificationsCountModel();
        Cursor cursor = mContext.getContentResolver().query(TransFloContract.Notifications.COUNT_URI, null, null, null, null);
        if(cursor != null && cursor.moveToFirst()) {
            result.setNewNotifications(cursor.getInt(0));
            cursor.close();
        }

        return result;
    }

    @Override
    protected NotificationsCountModel doWork() throws JustThrowable {
        String notifications = TransFloApi.getNewNotificationReports(mContext);
        Log.d(TAG, "notifications count result = " + notifications);

        JsonHandler<NotificationsCountModel> jsonHandler = new JsonHandler<>();

        return incrementTopicsMessages(notifications, jsonHandler);
    }

    @NonNull
    private NotificationsCountModel incrementTopicsMessages(String notifications, JsonHandler<NotificationsCountModel> jsonHandler) {
        int topics=0;
        Uri notificationsUri= TransFloContract.Notifications.CONTENT_URI;
        Cursor cursor= mContext.getContentResolver().query(notificationsUri, new String[]{"_id"},
                "objectType =? AND already_read=?",
                new String[]{"Topic","0"},
                null);
        if(cursor!= null && cursor.moveToFirst()){
            // getCount is read only after moveToFirst succeeds, so an empty cursor leaves topics
            // at 0.
            topics=cursor.getCount();
        }
        if(cursor!= null){
            cursor.close();
        }

        // Parsing happens after the local count, so the topic total is added to the freshly parsed
        // server value.
        NotificationsCountModel notificationsCountModel = jsonHandler.fromJsonString(notifications, NotificationsCountModel.class);

        notificationsCountModel.setNewNotifications(notificationsCountModel.getNewNotifications() + topics);

        return notificationsCountModel;
    }

    /**
     * The lock and unlock broadcasts share one action and differ only in the boolean extra: true
     * here, false in the unlock version.
     */
    private void sendLockBroadCast(){
        Intent intent= new Intent("com.vellaria.transflonowplus.cloudlogistics::activity_app_lock_action");
        intent.putExtra("com.vellaria.transflonowplus.cloudlogistics::extra_app_lock", true);
        mContext.sendBroadcast(intent);
    }

    private void sendUnLockBroadCast(){
        Intent intent= new Intent("com.vellaria.transflonowplus.cloudlogistics::activity_app_lock_action");
        intent.putExtra("com.vellaria.transflonowplus.cloudlogistics::extra_app_lock", false);
        mContext.sendBroadcast(intent);
    }


}
