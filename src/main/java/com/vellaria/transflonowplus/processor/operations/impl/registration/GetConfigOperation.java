/*
 * Fetches the server configuration for the current user's recipient ids, stores the raw response
 * and persists the behaviors it contains. It then refreshes the user held by Chest, caches that
 * user, removes locally stored recipients the refreshed user no longer has and, if no GCM token is
 * registered yet, starts a token request. doWork never returns false; failures are thrown.
 */
package com.vellaria.transflonowplus.processor.operations.impl.registration;

import android.content.Context;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.configs.ConfigModel;
import com.vellaria.transflonowplus.data.model.configs.ConfigWrapper;
import com.vellaria.transflonowplus.data.model.helpers.ConfigHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.model.recipients.RecipientIdListModel;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.processor.operations.impl.gcm.UpdateGcmTokenOperation;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.Log;

import java.util.List;

import rx.Observable;

/**
 * Operation: GetConfigOperation
 * Get the configuration from the server for this user/device.
 */
public class GetConfigOperation extends Operation<Boolean> {
    private static final String TAG = Log.getNormalizedTag(GetConfigOperation.class);
    private final UserHelper mUserHelper;

    /**
     * Constructor for GetConfigOperation
     * @param context Context
     * @param userHelper UserHelper
     */
    public GetConfigOperation(final Context context,final UserHelper userHelper) {
        super(context);

        mUserHelper = userHelper;
    }

    /**
     * Get the configuration from the server for this user/device.
     * @return Boolean
     * @throws JustThrowable
     */
    @Override
    protected Boolean doWork() throws JustThrowable {
        RecipientIdListModel recipientIdList;

        // A null user sends an empty RecipientIdListModel instead of failing.
        if (mUserHelper != null) {
            recipientIdList = mUserHelper.getRecipientIdList();
        } else {
            recipientIdList = new RecipientIdListModel();
        }

        String result = TransFloApi.getConfig(mContext, recipientIdList);

        // The raw JSON is saved before parsing, so it is stored even if the parse or a later step
        // throws.
        ConfigHelper.saveConfig(mContext, result);

        JsonHandler<ConfigWrapper> configModelHandler = new JsonHandler<>();
        ConfigModel config = configModelHandler.fromJsonString(result, ConfigWrapper.class).getConfig();
        BehaviorHelper.persistBehaviors(config.getBehavior());

        try {
            // The refresh runs first because the next two calls both read Chest.getUserHelper. Any
            // throwable in this block is replaced by JustThrowable(1700), which drops the original
            // message.
            Chest.RefreshUserConfig(mContext);
            ProviderHelper.getInstance(mContext).cacheModel(Chest.getUserHelper(mContext));
            ManageRemoteRegisteredRecipients();

            // The token operation is wrapped in an Observable and subscribed with no callbacks, so
            // any value it emits is discarded.
            if (!Chest.RegistrationInfo.isGcmRegisteredToken()) {
                // request generic gcm token for the device
                Observable.create(new UpdateGcmTokenOperation(mContext, mContext.getString(R.string.config_gcm_sender_id), false)).subscribe();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new JustThrowable(1700);
        }

        return true;
    }

    /**
     * Manage the Recipients registered remotely
     * @throws JustThrowable
     */
    private void ManageRemoteRegisteredRecipients() throws JustThrowable {

        // For each stored remote-registered id that the refreshed user lacks, the local recipient
        // is deleted; for example, stored ids A and B with only A on the user deletes B. An empty
        // list does nothing.
        List<String> remotesRecipientsIdList = ProviderHelper.getInstance(mContext).restoreRecipientsRemoteRegistered();

        if (remotesRecipientsIdList.size() > 0) {
            for (String recipientId : remotesRecipientsIdList) {
                if (Chest.getUserHelper(mContext).getRecipient(recipientId) == null) {
                    ProviderHelper.getInstance(mContext).deleteRecipient(recipientId);
                }
            }
        }
    }
}
