/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver: not served by any registry here, and
 * Google Play services can't be had. Schedules a job with an AlarmManager alarm at the start of
 * its execution window; the alarm starts the job's JobService with the job in the Intent's
 * extras. An alarm for the same service and tag replaces the earlier one. Constraints and
 * lifetime are not checked.
 */
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Objects;

public class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public void schedule(Job job) {
        Intent intent = new Intent(context, job.service)
                .putExtra(JobService.EXTRA_TAG, job.tag)
                .putExtra(JobService.EXTRA_RECURRING, job.recurring)
                .putExtra(JobService.EXTRA_WINDOW_START, job.trigger.windowStart)
                .putExtra(JobService.EXTRA_WINDOW_END, job.trigger.windowEnd);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getService(context, Objects.hashCode(job.tag),
                intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The window is in seconds, so executionWindow(60, 120) arms one alarm about 60 s from
        // now. windowEnd only travels in the extras.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + job.trigger.windowStart * 1000L, pendingIntent);
    }
}
