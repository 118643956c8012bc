/*
 * Schedules periodic message-count polling in two modes, normal and live. Each mode arms a
 * repeating alarm that broadcasts an inner action back to this receiver, and each tick calls
 * MessagingServiceContract.getUpdatedMessagesCount. The static helpers switch modes by
 * broadcasting a public action that onReceive maps to an interval. scheduleReportsUpdates swaps
 * alarms only when that interval changes, tracked in the static mInterval, and cancelUpdate clears
 * both alarms. The receiver also records when the messages notification is dismissed.
 */
package com.vellaria.transflonowplus.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.services.messaging.MessagingServiceContract;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

public class MessagingBroadcastReceiver extends WakefulBroadcastReceiver {

    public static final String ACTION_SCHEDULED_REPORTS_LIVE = "com.vellaria.transflonowplus.receivers.messaging.action.SCHEDULED_REPORTS_LIVE";
    public static final String ACTION_SCHEDULED_REPORTS_NORMAL = "com.vellaria.transflonowplus.receivers.messaging.action.SCHEDULED_REPORTS_NORMAL";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.vellaria.transflonowplus.receivers.messaging.action.NOTIFICATION_DISMISSED";

    private static final String PREF_ACTION = "com.vellaria.transflonowplus.receivers.messaging.action.";
    private static final String ACTION_LIVE_UPDATE = PREF_ACTION + "inner.TIME_HAS_COME_TOO_SOON_ACTION";
    private static final String ACTION_NORMAL_UPDATE = PREF_ACTION + "inner.TIME_HAS_COME_AT_LAST_ACTION";

    /**
     * Interval in ms of the alarm last armed by scheduleReportsUpdates in this process; each new
     * request is compared against it.
     */
    private static int mInterval;
    private static final String TAG = Log.getNormalizedTag(MessagingBroadcastReceiver.class);

    /**
     * Switches to normal update mode
     *
     * @param context context from which this method is called
     */
    public static void setUpdateModeNormal(Context context) {
        if (context != null) {
            // Sent through the application context as an implicit broadcast, so it reaches this
            // receiver only if it is registered for this action.
            context.getApplicationContext().sendBroadcast(new Intent(ACTION_SCHEDULED_REPORTS_NORMAL));
        }
    }

    public static void cancelUpdate(Context context) {
        if (context != null) {
            cancelReportUpdates(context);
            // Nothing is scheduled now, so the next mode request schedules again.
            mInterval = 0;
            Log.i(TAG, "Update cancelled");
        }
    }

    /**
     * Switches to rapid update mode
     *
     * @param context context from which this method is called
     */
    public static void setUpdateModeRapid(Context context) {
        if (context != null) {
            context.getApplicationContext().sendBroadcast(new Intent(ACTION_SCHEDULED_REPORTS_LIVE));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (StringUtils.isEmpty(action)) {
            // A broadcast without an action is treated as a normal poll tick.
            action = ACTION_NORMAL_UPDATE;
        }

        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
            // Boot re-arms normal mode, since alarms do not survive a reboot.
            case ACTION_SCHEDULED_REPORTS_NORMAL: {
                scheduleReportsUpdates(context, BehaviorHelper.getMessagesPollIntervalInMillis());
                break;
            }
            case ACTION_SCHEDULED_REPORTS_LIVE:
                scheduleReportsUpdates(context, BehaviorHelper.getMessagesLivePollIntervalInMillis());
                break;
            case ACTION_NOTIFICATION_DISMISSED:
                Chest.putBoolean(Chest.Configs.NOTIFICATION_MESSAGES_DISMISSED, true);
                Log.i(TAG, "Messages notification was dismissed");
                break;
            case ACTION_LIVE_UPDATE:
            case ACTION_NORMAL_UPDATE:
                MessagingServiceContract.getUpdatedMessagesCount(context);
                Log.i(TAG, "Timer reports update");
                break;
        }
    }

    private static void cancelReportUpdates(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent reportsIntent = new Intent(context, MessagingBroadcastReceiver.class);
        reportsIntent.setAction(ACTION_NORMAL_UPDATE);
        // FLAG_NO_CREATE only looks up an existing PendingIntent. A null result means that alarm
        // was never armed, so there is nothing to cancel.
        PendingIntent cancelPi = PendingIntent.getBroadcast(
                context, 0, reportsIntent, PendingIntent.FLAG_NO_CREATE);
        if (cancelPi != null) {
            alarm.cancel(cancelPi);
        }

        // Both actions are cancelled because either mode may be active.
        Intent reportsLiveIntent = new Intent(context, MessagingBroadcastReceiver.class);
        reportsLiveIntent.setAction(ACTION_LIVE_UPDATE);
        cancelPi = PendingIntent.getBroadcast(
                context, 0, reportsLiveIntent, PendingIntent.FLAG_NO_CREATE);
        if (cancelPi != null) {
            alarm.cancel(cancelPi);
        }
    }

    private static void scheduleReportsUpdates(Context context, int pollInterval) {
        // A repeat request for the current interval does nothing. For example, a second live
        // request while live polling is armed keeps the existing alarm and its timing.
        if (mInterval != pollInterval) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent reportsIntent = new Intent(context, MessagingBroadcastReceiver.class);
            Intent cancelIntent = new Intent(context, MessagingBroadcastReceiver.class);

            // The mode is chosen by comparing against the normal interval: a match arms the normal
            // tick and cancels live, and any other value arms live and cancels normal. If both
            // configured intervals are equal, both requests take the normal branch.
            if (pollInterval == BehaviorHelper.getMessagesPollIntervalInMillis()) {
                cancelIntent.setAction(ACTION_LIVE_UPDATE);
                reportsIntent.setAction(ACTION_NORMAL_UPDATE);
            } else {
                cancelIntent.setAction(ACTION_NORMAL_UPDATE);
                reportsIntent.setAction(ACTION_LIVE_UPDATE);
            }

            PendingIntent cancelPi = PendingIntent.getBroadcast(
                    context, 0, cancelIntent, PendingIntent.FLAG_NO_CREATE);
            if (cancelPi != null) {
                alarm.cancel(cancelPi);
            }

            PendingIntent reportsPendingIntent = PendingIntent.getBroadcast(context, 0, reportsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // A trigger time of 5000 ms on the elapsed-realtime clock is already past except just
            // after boot, so the first tick fires at once and then repeats every pollInterval ms.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, (long) 1000 * 5, pollInterval, reportsPendingIntent);

            mInterval = pollInterval;
        }
    }
}
