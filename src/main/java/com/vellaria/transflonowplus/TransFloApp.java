package com.vellaria.transflonowplus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.CloudLogisticsChest;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.receivers.ConfigsBroadcastReceiver;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.dictionary.DictionaryUtils;

/**
 * The application: sets up the app-wide helpers and keeps count of the live and the started
 * activities, so screens can ask whether they are the last one left and whether the app is in
 * the foreground.
 */
public class TransFloApp extends Application {

    private static int sLiveActivities;
    private static int sStartedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        sLiveActivities = 0;
        sStartedActivities = 0;

        Chest.init(this);
        CloudLogisticsChest.init(this);
        try {
            BehaviorHelper.init(this);
        } catch (IllegalStateException e) {
            // Already set up in this process: the behaviours keep their store.
        }
        ProcessorHelper.init(this);
        DictionaryUtils.init(this);
        FontUtil.init(getAssets());
        // A new process counts as a return from the background: the first screen started starts
        // message and notification polling. The config refresh is scheduled from here.
        Chest.putBoolean(BaseActivity.APP_CAME_FROM_BACKGROUND, true);
        sendBroadcast(new Intent(this, ConfigsBroadcastReceiver.class)
                .setAction(ConfigsBroadcastReceiver.ACTION_INIT_FETCH_CONFIG));

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sLiveActivities++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sStartedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sStartedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sLiveActivities--;
            }
        });
    }

    /**
     * True when the calling activity is the only one alive, so leaving it would leave the app.
     */
    public static boolean isLastActivityInStack() {
        return sLiveActivities == 1;
    }

    /**
     * True while at least one activity is started (visible).
     */
    public static boolean isAppInForeground() {
        return sStartedActivities > 0;
    }
}
