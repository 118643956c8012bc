/*
 * Removes a recipient from the stored user, optionally marks another recipient as the new default,
 * deletes the recipient locally, drops its GCM topic subscription and pushes the updated
 * registration through UpdateRegistrationOperation. If the deleted recipient was the active one,
 * the active division is cleared. Any failure after the local delete stores the recipient again
 * and is rethrown as a JustThrowable.
 */
package com.vellaria.transflonowplus.processor.operations.impl.registration;

import android.content.Context;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.RegistrationModel;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.processor.operations.impl.gcm.UnregisterGcmTopicOperation;
import com.vellaria.transflonowplus.util.Log;

import java.util.List;

/**
 * Operation: DeleteRecipientOperation
 * Delete a Recipient from the editable list of Recipients of the user.
 */
public class DeleteRecipientOperation extends Operation<RegistrationModel>{
    private static final String TAG = Log.getNormalizedTag(UpdateRegistrationOperation.class);
    private final RecipientHelper mRecipient;
    private final RecipientHelper mNewDefaultRecipient;

    /**
     * Constructor for DeleteRecipientOperation
     * @param context Context
     * @param recipient RecipientHelper
     * @param newDefaultRecipient RecipientHelper
     */
    public DeleteRecipientOperation(final Context context, final RecipientHelper recipient, final RecipientHelper newDefaultRecipient) {
        super(context);

        mRecipient = recipient;
        mNewDefaultRecipient = newDefaultRecipient;
    }

    @Override
    protected RegistrationModel doWork() throws JustThrowable {
        // TODO this should be made transactional

        UserHelper mUserHelper = ProviderHelper.getInstance(mContext).restoreUser();
        List<RecipientHelper> recipients = mUserHelper.getRecipients();

        // This removal and the later indexOf both match recipients through RecipientHelper.equals.
        recipients.remove(mRecipient);

        // the last recipient cannot be deleted
        if (recipients.size() == 0) {
            // The check runs before any local delete, so a user with a single recipient gets this
            // error and nothing is changed.
            throw new JustThrowable(mContext.getString(R.string.error_cannot_delete_last_recipient));
        }

        // When no new default is given, or it is not in the remaining list, no recipient is marked
        // default here.
        if (mNewDefaultRecipient != null) {
            int i = recipients.indexOf(mNewDefaultRecipient);
            if (i > -1) {
                recipients.get(i).setDefault(true);
            }
        }

        try {
            // The steps run in order: local delete, topic unregister, then the server update with
            // the reduced user. A failure stores the recipient again below.
            ProviderHelper.getInstance(mContext).deleteRecipient(mRecipient);

            try {
                // doWork is called directly instead of through an Observable; an unregister
                // failure is only logged and does not stop the registration update.
                new UnregisterGcmTopicOperation(mContext, mRecipient.getRecipientId()).doWork();
            } catch (Exception e){
                Log.e(TAG, "Unregister topic failed");
            }

            RegistrationModel registrationModel = new UpdateRegistrationOperation(mContext, mUserHelper).doWork();

            // When the deleted recipient is the active one, the active division id is emptied and
            // the active recipient is cleared, so nothing keeps pointing at it.
            if (mRecipient.getRecipientId().equals(Chest.getRecipientActived(mContext).getRecipientId())) {
                Chest.putString(Chest.RegistrationInfo.DIVISION_ID_ACTIVED, "");
                Chest.setRecipientActived(null);
            }

            return registrationModel;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            try {
                // Stores the recipient locally again; a failure here is printed and swallowed, so
                // the caller receives the original error's message.
                ProviderHelper.getInstance(mContext).cacheModel(mRecipient);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
            throw new JustThrowable(throwable.getMessage());
        }
    }
}
