/*
 * Stand-in for Firebase JobDispatcher's JobService: not served by any registry here. A started
 * Service: the GooglePlayDriver stand-in's alarm starts it with the job in the Intent's extras, and
 * its start calls onStartJob (a recurring job's alarm is armed again first). The service stops
 * when onStartJob returns false or jobFinished is called; jobFinished(job, true) arms a one-off
 * job's alarm again. The stand-in never stops a running job, so onStopJob is not called.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_RECURRING = "com.firebase.jobdispatcher.RECURRING";
    static final String EXTRA_WINDOW_START = "com.firebase.jobdispatcher.WINDOW_START";
    static final String EXTRA_WINDOW_END = "com.firebase.jobdispatcher.WINDOW_END";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !intent.hasExtra(EXTRA_TAG)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Job job = new Job.Builder()
                .setTag(intent.getStringExtra(EXTRA_TAG))
                .setService(getClass())
                .setRecurring(intent.getBooleanExtra(EXTRA_RECURRING, false))
                .setTrigger(Trigger.executionWindow(intent.getIntExtra(EXTRA_WINDOW_START, 0),
                        intent.getIntExtra(EXTRA_WINDOW_END, 0)))
                .build();
        if (job.recurring)
            new GooglePlayDriver(this).schedule(job);
        if (!onStartJob(new JobParameters(job, startId)))
            stopSelf(startId);
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        // A rescheduled one-off job gets its alarm again at the same window start, counted from
        // now, instead of following the library's retry strategy. A recurring job's next alarm was
        // already armed in onStartCommand.
        if (needsReschedule && !job.job.recurring)
            new GooglePlayDriver(this).schedule(job.job);
        stopSelf(job.startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
