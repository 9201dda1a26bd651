package rk.com.mangaspace.services.job_services.local_json_update;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import rk.com.mangaspace.services.intent_services.MangaSpaceIntentService;
import rk.com.mangaspace.services.intent_services.MangaSpaceJobIntentService;

/**
 * Each time this job runs, it starts the FETCH_ALL_MANGA action of MangaSpaceIntentService.
 */
public class JsonUpdateJobService extends JobService
{
    /*
    * Tag for logging
    * */
    private static final String tag = JsonUpdateJobService.class.getSimpleName();

    //===================================================================================================

    @Override
    public boolean onStartJob(JobParameters job)
    {
        Intent intent = new Intent(this, MangaSpaceIntentService.class);
        intent.setAction("rk.com.mangaspace.services.intent_services.action.FETCH_ALL_MANGA");

        // From API 26 (O), background apps may not call startService, so the intent goes through
        // MangaSpaceJobIntentService with id 1. Older versions start the service directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            MangaSpaceJobIntentService.enqueueWork(this, MangaSpaceJobIntentService.class, 1, intent);
        }
        else
        {
            startService(intent);
        }

        Log.i(tag, "job started");

        // The work now runs in the service it was handed to, so this job is done.
        return false;
    }

    //===================================================================================================

    @Override
    public boolean onStopJob(JobParameters job)
    {
        return true;
    }
}
