// Stand-in for GcmNetworkManager, which no registry serves: a periodic task is an inexact repeating
// alarm that starts the task's service with its tag.
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context.getApplicationContext());
    }

    public void schedule(Task task) {
        long period = task instanceof PeriodicTask ? ((PeriodicTask) task).periodSeconds * 1000 : 0;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One alarm per service here, so a new tag replaces the old; the library keeps tags apart.
        PendingIntent operation = operation(task.service, task.tag);
        if (period > 0) {
            alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + period, period, operation);
        } else {
            // Non-periodic tasks start now; the library waits for their execution window.
            alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), operation);
        }
    }

    public void cancelAllTasks(Class<? extends GcmTaskService> service) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation(service, null));
    }

    private PendingIntent operation(Class<? extends GcmTaskService> service, String tag) {
        Intent intent = new Intent(context, service).setAction(service.getName());
        if (tag != null) {
            intent.putExtra(GcmTaskService.EXTRA_TAG, tag);
        }
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
