/*
 * Sends a recipient's id and a validation model to the server and returns the parsed validation
 * response. The model is built inside doWork from the RecipientHelper and UserHelper captured by
 * the constructor, so it reflects the state of those helpers when the operation runs, not when it
 * was created.
 */
package com.vellaria.transflonowplus.processor.operations.impl.recipients;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.model.recipients.RecipientValidationResponseModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;

/**
 * Operation: ValidateRecipientInfoOperation
 * Validate the Recipient data.
 */
public class ValidateRecipientInfoOperation extends Operation<RecipientValidationResponseModel> {
    private final RecipientHelper mRecipientHelper;
    /**
     * Passed to getValidationModel instead of being sent directly; the recipient helper builds the
     * request body from it.
     */
    private final UserHelper userHelper;

    /**
     * Constructor for ValidateRecipientInfoOperation
     * @param context Context
     * @param recipientHelper RecipientHelper
     * @param userHelper UserHelper
     */
    public ValidateRecipientInfoOperation(final Context context, final RecipientHelper recipientHelper, final UserHelper userHelper) {
        super(context);

        mRecipientHelper = recipientHelper;
        this.userHelper = userHelper;
    }

    /**
     * Do a validation of the Recipient data
     * @return RecipientValidationResponseModel
     * @throws JustThrowable
     */
    @Override
    protected RecipientValidationResponseModel doWork() throws JustThrowable {
        // The response is parsed and returned as it is; this method does not inspect it, so
        // callers must read the model to learn whether validation passed.
        String result = TransFloApi.validateRecipient(mContext, mRecipientHelper.getRecipientId(), mRecipientHelper.getValidationModel(userHelper));

        JsonHandler<RecipientValidationResponseModel> handler = new JsonHandler<>();
        RecipientValidationResponseModel model = handler.fromJsonString(result, RecipientValidationResponseModel.class);

        return model;
    }
}
