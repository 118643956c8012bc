/*
 * Requests a recipient's info from the server by id, parses the JSON into a RecipientModel, sorts
 * its fields by their order value and wraps the model in a RecipientHelper;
 * GetAndSyncRecipientInfoOperation extends this class and reads mRecipientId.
 */
package com.vellaria.transflonowplus.processor.operations.impl.recipients;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.fields.FieldModel;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.recipients.RecipientModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetRecipientInfoOperation extends Operation<RecipientHelper> {
    private static final String TAG = Log.getNormalizedTag(GetRecipientInfoOperation.class);
    /**
     * Protected so subclasses can reuse the id for their own lookups, as
     * GetAndSyncRecipientInfoOperation does against the cached user.
     */
    protected String mRecipientId;

    public GetRecipientInfoOperation(final Context context, final String recipientId) {
        super(context);

        mRecipientId = recipientId;
    }

    @Override
    protected RecipientHelper doWork() throws JustThrowable {
        String result = TransFloApi.getRecipientInfo(mContext, mRecipientId);

        Log.d(TAG, "result = " + result);

        JsonHandler<RecipientModel> handler = new JsonHandler<>();
        RecipientModel recipientModel = handler.fromJsonString(result, RecipientModel.class);

        Log.d(TAG, "parsed result = " + recipientModel.toString());

        // Sort by getOrder()
        List<FieldModel> fieldModels = recipientModel.getFields();
        // Sorts ascending by getOrder, so orders 3, 1, 2 come out as 1, 2, 3; Collections.sort is
        // stable, so fields with equal order keep their parsed sequence.
        Collections.sort(fieldModels, new Comparator<FieldModel>() {
            @Override
            public int compare(FieldModel lhs, FieldModel rhs) {
                return (lhs.getOrder() > rhs.getOrder()) ? 1 : (lhs.getOrder() < rhs.getOrder()) ? -1 : 0;
            }
        });

        return new RecipientHelper(recipientModel);
    }
}
