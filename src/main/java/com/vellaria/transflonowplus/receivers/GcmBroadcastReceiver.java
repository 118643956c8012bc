/*
 * Forwards each incoming GCM broadcast to GcmService by retargeting the same intent at that
 * component. It starts the service while holding a wake lock, then reports RESULT_OK to the
 * ordered broadcast.
 */
package com.vellaria.transflonowplus.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.vellaria.transflonowplus.services.gcm.GcmService;
import com.vellaria.transflonowplus.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = Log.getNormalizedTag(GcmBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "receive gcm message");
        ComponentName gcmServiceName = new ComponentName(context.getPackageName(), GcmService.class.getName());
        // The wake lock stays held until the service completes the wakeful intent.
        startWakefulService(context, (intent.setComponent(gcmServiceName)));
        setResultCode(Activity.RESULT_OK);
    }
}
