/*
 * Registers one recurring job through Firebase JobDispatcher on the Google Play driver, and that
 * job runs JsonUpdateJobService. The fixed tag json_update_tag and setReplaceCurrent(true) mean
 * that each call replaces the scheduled job rather than adding a second one.
 */
package rk.com.mangaspace.services.job_services.local_json_update;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Trigger;

import java.util.concurrent.TimeUnit;

public class JsonUpdateScheduler
{
    /**
     * 4320 minutes is 259200 seconds, which is three days, so the int cast loses nothing.
     */
    private static final int periodSeconds = (int) TimeUnit.MINUTES.toSeconds(4320);
    private static final int flexSeconds = periodSeconds;

    public static void schedule(Context context)
    {
        GooglePlayDriver driver = new GooglePlayDriver(context);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);

        // The execution window opens at periodSeconds and closes at periodSeconds + flexSeconds.
        // With both at 259200, each run is due between 3 and 6 days out. The constraints and the
        // lifetime are passed as raw int values.
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setTag("json_update_tag")
                .setService(JsonUpdateJobService.class)
                .setConstraints(1, 8)
                .setLifetime(2)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(periodSeconds, periodSeconds + flexSeconds))
                .setReplaceCurrent(true)
                .build());
    }
}
