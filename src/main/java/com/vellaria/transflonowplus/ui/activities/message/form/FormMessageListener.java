package com.vellaria.transflonowplus.ui.activities.message.form;

import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;

/**
 * Implemented by the host of a form fragment to receive the message built from the form.
 */
public interface FormMessageListener {

    void onRecipientFormMessageCreated(RecipientOutgoingMessageModel message);

    /**
     * The form's input did not validate, so no message was built.
     */
    void onRecipientFormMessageError();
}
