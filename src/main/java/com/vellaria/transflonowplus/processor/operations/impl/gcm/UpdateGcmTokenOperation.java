/*
 * Makes sure the server knows the current GCM token and that the token is subscribed to its
 * topics. doWork takes the stored token, or asks InstanceID for a fresh one when none is stored or
 * an update is forced. A new or not yet registered token is saved, sent with
 * TransFloApi.updateGcmToken and flagged as registered. It is then subscribed to the "global"
 * topic and to one topic per recipient id. Any failure clears the registered flag and returns
 * null, so the next run sends the token again.
 */
package com.vellaria.transflonowplus.processor.operations.impl.gcm;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.List;

public class UpdateGcmTokenOperation extends Operation<String> {

    private static final String TAG = Log.getNormalizedTag(UpdateGcmTokenOperation.class);
    private final String SENDER_ID;
    private final boolean requiredUpdate;
    /**
     * A per-instance lock, so synchronized only serialises calls made on the same operation
     * object.
     */
    public final Object lock = new Object();

    public UpdateGcmTokenOperation(Context context, String sender_id) {
        super(context.getApplicationContext());

        SENDER_ID = sender_id;
        // The two-argument constructor never forces a fresh token; one is fetched only when none
        // is stored.
        requiredUpdate = false;
    }

    public UpdateGcmTokenOperation(Context context, String sender_id, boolean forceUpdate) {
        super(context.getApplicationContext());

        SENDER_ID = sender_id;
        requiredUpdate = forceUpdate;
    }

    @Override
    protected String doWork() throws JustThrowable {
        String registrationToken;

        try {
            synchronized (this.lock) {

                String existingToken = Chest.RegistrationInfo.getGcmToken();

                // Example: with "abc" stored and forceUpdate false, no network request is made and
                // "abc" is reused.
                if (StringUtils.isEmpty(existingToken) || requiredUpdate) {
                    InstanceID instanceID = InstanceID.getInstance(mContext);
                    registrationToken = instanceID.getToken(SENDER_ID, "GCM", null);
                } else {
                    registrationToken = existingToken;
                }

                // Continues only for a non-empty token that is new, or that the server was never
                // told about. Example: stored "abc", fetched "abc" and flag true skips everything;
                // the same with flag false re-sends "abc".
                if (!StringUtils.isEmpty(registrationToken) && (!registrationToken.equals(existingToken) || !Chest.RegistrationInfo.isGcmRegisteredToken())) {
                    // Must be saved before the topic registrations below, because
                    // RegisterGcmTopicOperation reads the token back from Chest.
                    Chest.RegistrationInfo.setGcmToken(registrationToken);

                    TransFloApi.updateGcmToken(mContext, registrationToken);
                    // Set only after the API call returns; if it throws, the catch block sets the
                    // flag back to false.
                    Chest.RegistrationInfo.setIsGcmRegisteredToken(true);


                    registerGlobalTopics(mContext);
                    // Non-JustThrowable exceptions thrown here reach the outer catch, which clears
                    // the registered flag even though the token was already sent.
                    registerSecundaryTopics(mContext);
                }
            } //end synchronized
        } catch (Exception | JustThrowable e) {
            e.printStackTrace();

            Chest.RegistrationInfo.setIsGcmRegisteredToken(false);

            return null;
        }
        return registrationToken;
    }


    private boolean registerGlobalTopics(Context context) {
        Log.d(TAG, "Registering GlobalTopics");
        try {

            // doWork is called directly, so the subscription runs synchronously on this thread.
            // Its own catch turns failures into false rather than an exception.
            Boolean registerGlobal = new RegisterGcmTopicOperation(context, "global").doWork();
            if (registerGlobal) {
                Log.d(TAG, "Registered!");
            } else {
                Log.d(TAG, "Failed!");
            }
            return registerGlobal;
        } catch (JustThrowable throwable) {
            Log.e(TAG, throwable);
            return false;
        }
    }


    private void registerSecundaryTopics(Context context) {
        Log.d(TAG, "Registering SecundaryTopics");
        try {
            // Each recipient's id becomes a topic name, and one failed subscription does not stop
            // the rest of the loop.
            List<RecipientHelper> recipients = Chest.getUserHelper(context).getRecipients();
            for (RecipientHelper recipient : recipients) {
                Boolean registerResult = new RegisterGcmTopicOperation(context, recipient.getRecipientId()).doWork();
                if (registerResult) {
                    Log.d(TAG, "Topic: " + recipient.getRecipientId() + " Registered!");
                } else {
                    Log.d(TAG, "Topic: " + recipient.getRecipientId() + " Failed!");
                }
            }
        } catch (JustThrowable throwable) {
            Log.e(TAG, throwable);
        }
    }
}
