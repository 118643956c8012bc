/*
 * Fetches the message reports from the server and turns each report into a chat room entry of a
 * ChatRoomsHelper. As a CachedOperation it also supplies two hooks. getPersisted rebuilds the
 * helper from the user helper kept in Chest and restores those chat rooms into the provider.
 * updatePersisted caches a fresh helper through ProviderHelper.
 */
package com.vellaria.transflonowplus.processor.operations.impl.messages;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.ChatRoomsHelper;
import com.vellaria.transflonowplus.data.model.messages.MessageReportModel;
import com.vellaria.transflonowplus.data.model.messages.MessageReportWrapper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.CachedOperation;
import com.vellaria.transflonowplus.util.Log;

public class GetMessageReportOperation extends CachedOperation<ChatRoomsHelper> {

    private static final String TAG = "GetMessageReportOperation";

    public GetMessageReportOperation(Context applicationContext, String dataSource) {
        super(applicationContext, dataSource);
    }

    @Override
    protected void updatePersisted(ChatRoomsHelper updated) throws JustThrowable {
        ProviderHelper.getInstance(mContext).cacheModel(updated);
    }

    @Override
    protected ChatRoomsHelper getPersisted() throws JustThrowable {
        // The persisted list comes from the Chest user helper, not from the content provider.
        ChatRoomsHelper chatRoomsHelperPersisted= Chest.getUserHelper(mContext).GetChatRoomHelperList();
        // Pushes the stored chat rooms back into the provider before returning them, so provider
        // queries see the same rooms as the returned helper.
        ProviderHelper.getInstance(mContext).restoreChatRooms(chatRoomsHelperPersisted);
        return chatRoomsHelperPersisted;
    }

    @Override
    protected ChatRoomsHelper doWork() throws JustThrowable {
        String reports = TransFloApi.getMessageReports(mContext);
        Log.d(TAG, "reports response = " + reports);

        MessageReportWrapper messageReportModel;

        // Only JSON syntax errors are caught here; any failure raised by the network call above
        // still propagates to the caller.
        try {
            //get json of reports
            JsonHandler<MessageReportWrapper> reportsJsonHandler = new JsonHandler<>();
            //convert to POJO
            messageReportModel= reportsJsonHandler.fromJsonString(reports, MessageReportWrapper.class);
        }catch (JsonSyntaxException ex){
            ex.printStackTrace();
            // Malformed JSON falls back to an empty wrapper, so the operation returns an empty
            // ChatRoomsHelper instead of failing.
            messageReportModel= new MessageReportWrapper();
        }


        // The wrapper is iterated directly, adding one chat room per MessageReportModel in wrapper
        // order; an empty wrapper yields a helper with no rooms.
        ChatRoomsHelper chatRoomsHelper= new ChatRoomsHelper();
        //add reports to object
        for(MessageReportModel message:messageReportModel) chatRoomsHelper.addChatRoom(message);
        //return reports object
        return chatRoomsHelper;
    }
}
