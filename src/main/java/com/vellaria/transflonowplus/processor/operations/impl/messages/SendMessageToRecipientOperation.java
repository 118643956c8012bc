/*
 * Sends an outgoing message to its recipient and completes it from the server's reply. The
 * timestamp and id returned by the server are written into the same model object given to the
 * constructor. That model is then cached under the recipient and returned. The caller's object is
 * therefore changed in place rather than copied.
 */
package com.vellaria.transflonowplus.processor.operations.impl.messages;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.messages.RecipientMessageModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.data.model.messages.SendMessageResponseModel;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;

public class SendMessageToRecipientOperation extends Operation<RecipientMessageModel> {

    private RecipientOutgoingMessageModel mMessageModel;

    public SendMessageToRecipientOperation(Context applicationContext, RecipientOutgoingMessageModel messageModel) {
        super(applicationContext);
        this.mMessageModel = messageModel;
    }

    @Override
    protected RecipientMessageModel doWork() throws JustThrowable {
        // The recipient id is read from the model itself and passed alongside the whole model.
        String creationTimeStampWrapperString= TransFloApi.sendMessageToRecipient(mContext, mMessageModel.getRecipientId(), mMessageModel);

        JsonHandler<SendMessageResponseModel> jsonHandler = new JsonHandler<>();
        SendMessageResponseModel creationObject= jsonHandler.fromJsonString(creationTimeStampWrapperString, SendMessageResponseModel.class);

        // A reply that parses to null is reported as the network-problem error with the value
        // 3000, and nothing is cached.
        if(creationObject==null)
            throw new JustThrowable(ErrorsFabric.NET_PROBLEM_ERROR_CODE, 3000);

        // Server-assigned timestamp and id replace the local values before caching, so the cached
        // row carries the server's identity.
        mMessageModel.setTimeStamp(creationObject.getTimeStamp());
        mMessageModel.setId(creationObject.getId());

        // Caching comes after the id is set; moving it earlier would store the message without its
        // server id.
        ProviderHelper.getInstance(mContext).cacheModel(mMessageModel.getRecipientId(), mMessageModel);

        return mMessageModel;
    }
}
