/*
 * Subscribes the GCM registration token held in Chest to the topic path "/topics/" plus the given
 * topic, returning a Boolean. Any exception during subscription is printed and turns the result
 * into false. When no token is stored, nothing is subscribed and the result is still true.
 */
package com.vellaria.transflonowplus.processor.operations.impl.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GcmPubSub;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

public class RegisterGcmTopicOperation extends Operation<Boolean> {

    private static final String TAG = Log.getNormalizedTag(RegisterGcmTopicOperation.class);
    private final String topic;

    public RegisterGcmTopicOperation(Context context, String topic) {
        // The application context is kept instead of the caller's, so the operation holds no
        // reference to a shorter-lived context.
        super(context.getApplicationContext());

        this.topic = topic;
    }

    @Override
    public Boolean doWork() throws JustThrowable {
        try {
            // TAG is a static field, so all instances of this class lock the same object and their
            // subscriptions run one at a time.
            synchronized (TAG) {
                String registrationToken = Chest.RegistrationInfo.getGcmToken();
                if (!StringUtils.isEmpty(registrationToken)) {


                    GcmPubSub pubSub = GcmPubSub.getInstance(mContext);
                    pubSub.subscribe(registrationToken, "/topics/" + this.topic, null);

                } else {
                    Log.d(TAG, "NO TOKEN REGISTER");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();


            return false;
        }
        return true;
    }
}
