/*
 * Builds Intents that open the messaging screens. Chained setters collect load, workflow step,
 * status, recipient and integration IDs, and the no-argument build methods copy all of them into
 * extras under the CreateMessageExtras keys. The Bundle overloads instead take the caller's extras
 * as given and ignore the collected fields, and the rooms intent carries no extras at all.
 */
package com.vellaria.transflonowplus.util.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStep;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.ui.activities.message.MessagesRoomsActivity;
import com.vellaria.transflonowplus.ui.activities.message.RecipientMessagesActivity;
import com.vellaria.transflonowplus.ui.activities.message.form.CreateFormMessageActivity;

public class MessageIntentBuilder {

    private LoadShortModel mLoad;

    private String mStatus;

    private LoadWorkflowStep mWorkFlowStep;

    private Context mContext;

    private String mRecipientId;

    private String mIntegrationStopId;

    private String mIntegrationLegId;

    /**
     * The recipient can be supplied later through setRecipientId; until then it is written as a
     * null extra.
     */
    public MessageIntentBuilder(Context context) {
        mContext = context;
    }

    public MessageIntentBuilder(Context context, String recipientId) {
        mRecipientId = recipientId;
        mContext = context;
    }

    /**
     * Each setter returns this so calls chain into a build method; fields are never reset, so
     * values persist across later builds from the same instance.
     */
    public MessageIntentBuilder setRecipientId(String recipientId) {
        mRecipientId = recipientId;
        return this;
    }

    public MessageIntentBuilder setLoad(LoadShortModel load) {
        mLoad = load;
        return this;
    }

    public MessageIntentBuilder setWorkFlowStep(LoadWorkflowStep step) {
        mWorkFlowStep = step;
        return this;
    }

    public MessageIntentBuilder setStatus(String status) {
        mStatus = status;
        return this;
    }

    public MessageIntentBuilder setIntegrationStopId(String stopId) {
        mIntegrationStopId = stopId;
        return this;
    }

    public MessageIntentBuilder setIntegrationLegId(String legId) {
        mIntegrationLegId = legId;
        return this;
    }

    public Intent buildMessageIntent() {
        Intent i = new Intent(mContext, RecipientMessagesActivity.class);
        setExtrasToIntent(i);

        return i;
    }

    /**
     * Copies the given Bundle into the intent; none of the builder's fields are added, even if
     * they are set.
     */
    public Intent buildMessageIntent(Bundle extras) {
        Intent i = new Intent(mContext, RecipientMessagesActivity.class);

        i.putExtras(extras);
        return i;
    }

    public Intent buildFormMessageIntent() {
        Intent i = new Intent(mContext, CreateFormMessageActivity.class);
        setExtrasToIntent(i);
        return i;
    }

    public Intent buildFormMessageIntent(Bundle extras) {
        Intent i = new Intent(mContext, CreateFormMessageActivity.class);

        i.putExtras(extras);
        return i;
    }

    public Intent buildMessageRoomsIntent() {
        return new Intent(mContext, MessagesRoomsActivity.class);
    }

    /**
     * All six keys are always written; fields that were never set go in as null, so readers find
     * the key present with no value.
     */
    private void setExtrasToIntent(Intent intent) {
        intent.putExtra(CreateMessageExtras.WORKFLOW_OPERATION_EXTRA, mWorkFlowStep);
        intent.putExtra(CreateMessageExtras.LOAD_EXTRA, mLoad);
        intent.putExtra(CreateMessageExtras.RECIPIENT_ID_EXTRA, mRecipientId);
        intent.putExtra(CreateMessageExtras.SELECTED_STATUS_MESSAGE_EXTRA, mStatus);
        intent.putExtra(CreateMessageExtras.INTEGRATION_STOP_ID, mIntegrationStopId);
        intent.putExtra(CreateMessageExtras.INTEGRATION_LEG_ID, mIntegrationLegId);
    }
}
