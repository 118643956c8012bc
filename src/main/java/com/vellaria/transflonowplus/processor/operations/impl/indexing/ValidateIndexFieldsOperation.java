/*
 * Sends an index-field validation request to the server and turns the JSON reply into an
 * IndexFieldValidationResponseModel. The request model is fixed at construction, and doWork makes
 * a single network round trip with no caching or local persistence.
 */
package com.vellaria.transflonowplus.processor.operations.impl.indexing;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.indexing.IndexFieldValidationRequestModel;
import com.vellaria.transflonowplus.data.model.indexing.IndexFieldValidationResponseModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;

/**
 * Operation used to validate fields for index load
 *
 */
public class ValidateIndexFieldsOperation extends Operation<IndexFieldValidationResponseModel> {
    /**
     * The request is sent unchanged on each doWork call; because it is final, one instance always
     * validates the same fields.
     */
    private final IndexFieldValidationRequestModel fieldValidationRequestModel;

    /**
     * Class constructor
     *
     * @param context           Context
     * @param fieldValidationRequestModel   IndexFieldValidationRequestModel
     */
    public ValidateIndexFieldsOperation(final Context context, final IndexFieldValidationRequestModel fieldValidationRequestModel) {
        super(context);
        //----------------------------------------------------------------
        // Set the model class
        //----------------------------------------------------------------
        this.fieldValidationRequestModel = fieldValidationRequestModel;
    }

    @Override
    protected IndexFieldValidationResponseModel doWork() throws JustThrowable {
        // Holds the raw response text. A JustThrowable from the API call or from parsing is not
        // caught here, so it leaves doWork unchanged.
        final String result = TransFloApi.submitIndexFieldToValidate(mContext, fieldValidationRequestModel);
        final JsonHandler<IndexFieldValidationResponseModel> jsonHandler = new JsonHandler<>();
        return jsonHandler.fromJsonString(result, IndexFieldValidationResponseModel.class);
    }
}
