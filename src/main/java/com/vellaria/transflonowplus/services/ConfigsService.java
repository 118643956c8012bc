package com.vellaria.transflonowplus.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.processor.operations.impl.registration.GetConfigOperation;
import com.vellaria.transflonowplus.util.Log;

import rx.Observable;

/**
 * Fetches the configuration from the server off the main thread. Started on every tick of the
 * config-refresh alarm that ConfigsBroadcastReceiver schedules.
 */
public class ConfigsService extends IntentService {

    private static final String TAG = Log.getNormalizedTag(ConfigsService.class);

    public ConfigsService() {
        super(TAG);
    }

    /**
     * Starts the fetch, holding a wake lock until it ends.
     */
    public static void startFetchingConfigs(Context context) {
        WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, ConfigsService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // As in BaseActivity.checkConfig, the config is fetched only for a confirmed user.
        if (Chest.RegistrationInfo.isEmailConfirmed()) {
            try {
                Observable.create(new GetConfigOperation(this, Chest.getUserHelper(this))).toBlocking().first();
                Log.i(TAG, "Configs refreshed");
            } catch (RuntimeException e) {
                Log.e(TAG, e);
            }
        }
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
