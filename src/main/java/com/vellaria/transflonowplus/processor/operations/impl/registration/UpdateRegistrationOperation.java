/*
 * Sends the user's registration model to the server and, if the response carries no error, caches
 * the user, stores the returned authorization token as the password and marks the registration as
 * sent. It then runs GetConfigOperation and a geofence update, subscribes each recipient to its
 * GCM topic, and asks the messaging and notification services for updated counts and reports. Each
 * step is a direct call made in sequence within doWork.
 */
package com.vellaria.transflonowplus.processor.operations.impl.registration;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.RegistrationModel;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.processor.operations.impl.gcm.RegisterGcmTopicOperation;
import com.vellaria.transflonowplus.services.geofence.GeofenceManager;
import com.vellaria.transflonowplus.services.messaging.MessagingServiceContract;
import com.vellaria.transflonowplus.services.notification.NotificationServiceContract;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

/**
 * Operation: UpdateRegistrationOperation
 * Update the Registration data.
 */
public class UpdateRegistrationOperation extends Operation<RegistrationModel> {
    private static final String TAG = Log.getNormalizedTag(UpdateRegistrationOperation.class);
    private final UserHelper mUserHelper;
    private final boolean mPutDefaultHeaders;

    /**
     * Constructor for UpdateRegistrationOperation
     * @param context Context
     * @param userHelper UserHelper
     */
    public UpdateRegistrationOperation(final Context context,final UserHelper userHelper) {
        // The short constructor passes false for putDefaultHeaders.
        this(context, userHelper, false);
    }

    /**
     * Constructor for UpdateRegistrationOperation
     * @param context Context
     * @param userHelper UserHelper
     * @param putDefaultHeaders Boolean
     */
    public UpdateRegistrationOperation(final Context context,final UserHelper userHelper, final boolean putDefaultHeaders) {
        super(context);

        mUserHelper = userHelper;
        mPutDefaultHeaders = putDefaultHeaders;
    }

    @Override
    protected RegistrationModel doWork() throws JustThrowable {
        String result = TransFloApi.updateRegistration(mContext, mUserHelper.getRegisterUserModel(), mPutDefaultHeaders);

        Log.d(TAG, "result = " + result);

        JsonHandler<RegistrationModel> handler = new JsonHandler<>();
        RegistrationModel registrationModel = handler.fromJsonString(result, RegistrationModel.class);

        // A non-empty error in the response is thrown before anything is cached, so a rejected
        // update leaves the stored user, token and sent flag as they were.
        if (!StringUtils.isEmpty(registrationModel.getError())) {
            throw new JustThrowable(registrationModel.getError());
        }

        // Failures here are rethrown with their message; nothing earlier is rolled back, so the
        // user may be cached while the token is not.
        try {
            ProviderHelper.getInstance(mContext).cacheModel(mUserHelper);

            Chest.RegistrationInfo.setPassword(registrationModel.getAuthorizationToken());
            Chest.RegistrationInfo.setRegistrationSend(true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new JustThrowable(throwable.getMessage());
        }

        // Config and geofence failures are logged to Crashlytics and swallowed, so the
        // registration still returns normally when they fail.
        try {
            new GetConfigOperation(mContext, mUserHelper).doWork();
            GeofenceManager.getInstance().triggerGeofenceLocationsUpdate(mContext);
        } catch (Throwable ignored){
            Crashlytics.logException(ignored);
            ignored.printStackTrace();
        }

        // subscribe to the GCM topic of each recipient
        for (RecipientHelper recipient : mUserHelper.getRecipients()) {
            // This call is outside any try block, so a topic registration error propagates to the
            // caller even though the user has already been cached and the token stored.
            new RegisterGcmTopicOperation(mContext, recipient.getRecipientId()).doWork();
        }

        MessagingServiceContract.getUpdatedMessagesCount(mContext);
        NotificationServiceContract.getUpdatedNotificationsReport(mContext);

        return registrationModel;
    }
}
