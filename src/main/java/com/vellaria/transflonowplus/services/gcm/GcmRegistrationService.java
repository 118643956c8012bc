package com.vellaria.transflonowplus.services.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.processor.operations.impl.gcm.UpdateGcmTokenOperation;
import com.vellaria.transflonowplus.receivers.GcmRegistrationBroadcastReceiver;
import com.vellaria.transflonowplus.util.Log;

import rx.Observable;

/**
 * Registers the device for push messages: gets the GCM token, sends it to the server and
 * subscribes the global topic and one topic per recipient (UpdateGcmTokenOperation). A failed
 * registration is retried later through GcmRegistrationBroadcastReceiver.
 */
public class GcmRegistrationService extends IntentService {

    private static final String TAG = Log.getNormalizedTag(GcmRegistrationService.class);

    private static final String ACTION_REGISTER = "com.vellaria.transflonowplus.services.gcm.action.REGISTER";
    private static final String ACTION_UPDATE_TOKEN = "com.vellaria.transflonowplus.services.gcm.action.UPDATE_TOKEN";
    private static final String EXTRA_TOKEN = "com.vellaria.transflonowplus.services.gcm.extra.token";

    public GcmRegistrationService() {
        super(TAG);
    }

    /**
     * Intent that gets a token when none is stored and registers it on the server.
     */
    public static Intent startGcmRegistration(Context context) {
        Intent intent = new Intent(context, GcmRegistrationService.class);
        intent.setAction(ACTION_REGISTER);
        return intent;
    }

    /**
     * Intent that registers a token GCM has refreshed on the server.
     */
    public static Intent updateServerToken(Context context, String token) {
        Intent intent = new Intent(context, GcmRegistrationService.class);
        intent.setAction(ACTION_UPDATE_TOKEN);
        intent.putExtra(EXTRA_TOKEN, token);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_UPDATE_TOKEN.equals(intent.getAction())) {
            // The new token is stored as not yet registered, so the operation sends it.
            Chest.RegistrationInfo.setGcmToken(intent.getStringExtra(EXTRA_TOKEN));
            Chest.RegistrationInfo.setIsGcmRegisteredToken(false);
        }

        String token = Observable.create(new UpdateGcmTokenOperation(this,
                getString(R.string.config_gcm_sender_id))).toBlocking().first();

        if (token == null) {
            Log.i(TAG, "GCM registration failed, retrying later");
            Intent later = new Intent(this, GcmRegistrationBroadcastReceiver.class);
            later.setAction(GcmRegistrationBroadcastReceiver.ACTION_REGISTER_LATER);
            sendBroadcast(later);
        }

        GcmRegistrationBroadcastReceiver.completeWakefulIntent(intent);
    }
}
