package com.vellaria.transflonowplus.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellaria.transflonowplus.services.notification.NotificationServiceContract;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.Log;

/**
 * Polls the notifications report (new-notification count and app lock commands) on a repeating
 * alarm, as MessagingBroadcastReceiver does for messages.
 */
public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    private static final String ACTION_NORMAL_UPDATE = "com.vellaria.transflonowplus.receivers.notifications.action.inner.TIME_HAS_COME_ACTION";
    private static final String TAG = Log.getNormalizedTag(NotificationsBroadcastReceiver.class);

    /**
     * Starts polling at the normal interval; the first poll comes at once.
     */
    public static void setUpdateModeNormal(Context context) {
        if (context != null) {
            scheduleReportsUpdates(context);
        }
    }

    public static void cancelUpdate(Context context) {
        if (context != null) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent cancelPi = PendingIntent.getBroadcast(
                    context, 0, getUpdateIntent(context), PendingIntent.FLAG_NO_CREATE);
            if (cancelPi != null) {
                alarm.cancel(cancelPi);
            }
            Log.i(TAG, "Update cancelled");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Alarms do not survive a reboot.
            scheduleReportsUpdates(context);
        } else if (ACTION_NORMAL_UPDATE.equals(action)) {
            NotificationServiceContract.getUpdatedNotificationsReport(context);
            Log.i(TAG, "Timer notifications report update");
        }
    }

    private static Intent getUpdateIntent(Context context) {
        Intent intent = new Intent(context, NotificationsBroadcastReceiver.class);
        intent.setAction(ACTION_NORMAL_UPDATE);
        return intent;
    }

    private static void scheduleReportsUpdates(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent reportsPendingIntent = PendingIntent.getBroadcast(
                context, 0, getUpdateIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        // The same PendingIntent replaces an earlier alarm. A trigger 5 s after boot is already
        // past, so the first poll fires at once.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, (long) 1000 * 5,
                BehaviorHelper.getNotificationsPollIntervalInMillis(), reportsPendingIntent);
    }
}
