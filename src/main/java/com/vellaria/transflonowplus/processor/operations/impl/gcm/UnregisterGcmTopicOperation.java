/*
 * Removes the stored GCM registration token's subscription from "/topics/" plus the given topic,
 * returning a Boolean. This is the mirror of RegisterGcmTopicOperation, but it takes no lock. When
 * no token is stored it only logs and reports true.
 */
package com.vellaria.transflonowplus.processor.operations.impl.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GcmPubSub;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

public class UnregisterGcmTopicOperation extends Operation<Boolean> {

    private static final String TAG = Log.getNormalizedTag(UnregisterGcmTopicOperation.class);
    final private String topic;

    public UnregisterGcmTopicOperation(Context context, String topic) {
        super(context.getApplicationContext());
        this.topic = topic;
    }

    @Override
    public Boolean doWork() throws JustThrowable {
        // Starts as true and is only set to false by the catch block, so a missing token also
        // counts as success.
        Boolean result = Boolean.valueOf(true);
        try {
            String token = Chest.RegistrationInfo.getGcmToken();
            if (!StringUtils.isEmpty(token)) {
                GcmPubSub instance = GcmPubSub.getInstance(this.mContext);
                StringBuilder stringBuilder = new StringBuilder();
                // Builds the same "/topics/<topic>" path that RegisterGcmTopicOperation subscribes
                // to, so a topic subscribed there is removed here.
                stringBuilder.append("/topics/");
                stringBuilder.append(this.topic);
                instance.unsubscribe(token, stringBuilder.toString());
            }
            else {
                Log.d(TAG, "NO TOKEN REGISTER");
            }
        }
        catch (Exception e) {
            e.printStackTrace();

                result = Boolean.valueOf(false);
        }
        return result;

    }
}
