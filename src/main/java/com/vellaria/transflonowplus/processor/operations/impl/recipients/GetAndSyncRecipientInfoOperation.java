/*
 * Fetches a recipient through GetRecipientInfoOperation and then copies locally cached
 * registration field values onto the fetched fields, matched by field id, so values the user
 * already entered are kept when the recipient's field definitions are fetched again.
 */
package com.vellaria.transflonowplus.processor.operations.impl.recipients;

import android.content.Context;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.util.Log;

public class GetAndSyncRecipientInfoOperation extends GetRecipientInfoOperation {
    private static final String TAG = Log.getNormalizedTag(GetAndSyncRecipientInfoOperation.class);

    public GetAndSyncRecipientInfoOperation(final Context context, final String recipientId) {
        super(context, recipientId);
    }

    @Override
    protected RecipientHelper doWork() throws JustThrowable {
        Log.d(TAG, "doWork() called");

        RecipientHelper result = super.doWork();
        RecipientHelper cachedRecipient = Chest.getUserHelper(mContext).getRecipient(mRecipientId);

        // If either recipient is null, the fetched result is returned untouched. For example,
        // fetched fields X and Y with only X cached: X takes the cached value and Y keeps the
        // server value.
        if (cachedRecipient != null && result != null) {
            for (FieldHelper field : result.getRegistrationFields()) {
                if (cachedRecipient.getRegistrationField(field.getFieldId()) != null) {
                    field.setFieldValue(cachedRecipient.getRegistrationField(field.getFieldId()).getFieldValue());
                }
            }
        }

        return result;
    }
}
