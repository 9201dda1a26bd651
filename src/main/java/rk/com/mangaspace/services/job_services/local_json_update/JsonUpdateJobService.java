package rk.com.mangaspace.services.job_services.local_json_update;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.firebase.jobdispatcher.r;
import com.firebase.jobdispatcher.s;

import rk.com.mangaspace.services.intent_services.MangaSpaceIntentService;
import rk.com.mangaspace.services.intent_services.MangaSpaceJobIntentService;

/**
 * Each time this job runs, it starts the FETCH_ALL_MANGA action of MangaSpaceIntentService.
 */
public class JsonUpdateJobService extends s
{
    /*
    * Tag for logging
    * */
    private static final String tag = JsonUpdateJobService.class.getSimpleName();

    //===================================================================================================

    @Override
    public boolean a(r job)
    {
        Intent intent = new Intent(this, MangaSpaceIntentService.class);
        intent.setAction("rk.com.mangaspace.services.intent_services.action.FETCH_ALL_MANGA");

        // From API 26 (O), background apps may not call startService, so the intent goes through
        // MangaSpaceJobIntentService with id 2. Older versions start the service directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            MangaSpaceJobIntentService.a(this, MangaSpaceJobIntentService.class, 2, intent);
        }
        else
        {
            startService(intent);
        }

        Log.i(tag, "job started");

        return true;
    }

    //===================================================================================================

    @Override
    public boolean b(r job)
    {
        return true;
    }
}
