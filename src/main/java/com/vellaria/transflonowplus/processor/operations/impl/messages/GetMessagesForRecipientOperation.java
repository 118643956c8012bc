/*
 * Loads one recipient's messages from the server and returns that recipient's id. It works over a
 * window: it first reads the locally stored messages to pick a from and to message id, then
 * requests that range. It caches the reply and calls updateChatRoom with 0 for the recipient. If
 * there are unread ids, it marks every message up to the last of them as read. A static lock
 * shared by all instances makes this whole read-window, fetch and cache sequence run for one
 * operation at a time.
 */
package com.vellaria.transflonowplus.processor.operations.impl.messages;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vellaria.transflonowplus.data.model.messages.RecipientMessagesWrapper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.Log;

/**
 * An operation responsible for retrieving the messages of a recipient from the server.
 *
 */

public class GetMessagesForRecipientOperation extends Operation<String> {

    private static final String TAG = Log.getNormalizedTag(GetMessagesForRecipientOperation.class);

    /**
     * Static, so every instance for every recipient waits on the same monitor.
     */
    private static final Object lock= new Object();

    private String mRecipientId;
    private String mToMessageId;
    private String mFromMessageId;

    public GetMessagesForRecipientOperation(Context applicationContext, String recipientId) {
        super(applicationContext);

        mRecipientId = recipientId;
        // "-1" is the value sent for each bound when the local store holds no messages for this
        // recipient.
        mFromMessageId = "-1";
        mToMessageId = "-1";
    }

    @Override
    protected String doWork() throws JustThrowable {
        synchronized (lock){
            // Must run before the request because it overwrites the default "-1" bounds from the
            // local cursor.
            setMessagesFilterIds();

            String messages = TransFloApi.getMessagesForRecipient(mContext, mRecipientId, mFromMessageId, mToMessageId);
            Log.d(TAG, "result =" + messages);

            JsonHandler<RecipientMessagesWrapper> jsonHandler = new JsonHandler<>();

            // Only the network call and parsing sit outside the try below; their exceptions reach
            // the caller unwrapped.
            RecipientMessagesWrapper messagesModel = jsonHandler.fromJsonString(messages, RecipientMessagesWrapper.class);

            try {
                ProviderHelper provider = ProviderHelper.getInstance(mContext);

                provider.cacheModel(mRecipientId, messagesModel);

                provider.updateChatRoom(mRecipientId,0);

                // Example: unread ids [15, 17, 20] give unreadSize 3, so id 20 is sent and
                // messages up to it are marked read; an empty list sends nothing.
                int unreadSize= messagesModel.getUnreadMessageIds().size();
                if(unreadSize>0){
                    // marks everything up to the last unread message as read
                    TransFloApi.markMessagesAsRead(mContext, mRecipientId, messagesModel.getUnreadMessageIds().get(unreadSize-1));
                }
            } catch (Throwable error) {
                // Any failure while caching or marking as read is rethrown as a JustThrowable that
                // carries only the original message.
                error.printStackTrace();
                throw new JustThrowable(error.getMessage());
            }

        }
        return mRecipientId;
    }

    /**
     * Picks the request window from the recipient's stored rows in the provider's default order.
     * The first row's _id becomes the from id, but if that row has direction 0 and a second row
     * exists, the second row's _id is used instead. The last row's _id becomes the to id. Example:
     * rows (5, direction 0), (6, 1), (9, 1) give from 6 and to 9; no rows leave both bounds at
     * "-1".
     */
    private void setMessagesFilterIds(){
        Uri messagesUri= TransFloContract.RecipientMessages.getUriForMessages(mRecipientId);

        Cursor cursor= mContext.getContentResolver().query(messagesUri,new String[]{"_id","direction"},null,null,null);
        assert cursor != null;
        if(cursor.moveToFirst()){
            mFromMessageId= cursor.getString(0);
            if(cursor.getInt(1)==0){
                if(cursor.moveToNext()) mFromMessageId= cursor.getString(0);
            }
            if(cursor.moveToLast()) mToMessageId= cursor.getString(0);
            cursor.close();
        }
    }
}
