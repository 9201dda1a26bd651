package rk.com.mangaspace.services.job_services.local_json_update;

import android.content.Context;

import com.firebase.jobdispatcher.e;
import com.firebase.jobdispatcher.g;
import com.firebase.jobdispatcher.y;

import java.util.concurrent.TimeUnit;

/**
 * Schedules JsonUpdateJobService under the tag "json_update_tag".
 */
public class JsonUpdateScheduler
{
    /**
     * 4320 minutes is 259200 seconds (3 days). Flex equals the period, so the window arguments are
     * 259200 and 518400 seconds (3 and 6 days).
     */
    private static final int periodSeconds = (int) TimeUnit.MINUTES.toSeconds(4320);
    private static final int flexSeconds = periodSeconds;

    public static void schedule(Context context)
    {
        g driver = new g(context);
        e dispatcher = new e(driver);

        dispatcher.a(dispatcher.a()
                .a("json_update_tag")
                .a(JsonUpdateJobService.class)
                .a(1, 8)
                .a(2)
                .b(true)
                .a(y.a(periodSeconds, periodSeconds + flexSeconds))
                .a(true)
                .j());
    }
}
