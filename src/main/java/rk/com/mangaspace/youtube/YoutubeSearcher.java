package rk.com.mangaspace.youtube;

import android.util.Log;

import c.aa;
import c.v;
import c.y;

import java.io.IOException;

public class YoutubeSearcher
{
    private static final String logTag = "a";

    /**
     * Returns the raw search body for name plus " manga", limited to videos and at most 30
     * results. Returns null on IOException or when the response check fails.
     */
    public static String searchVideos(String name)
    {
        v client = new v();

        String searchUrl = "https://www.googleapis.com/youtube/v3/search?part=snippet&q=" + name + " manga&type=video&maxResults=30&key=YOUR_YOUTUBE_API_KEY";

        y request = new y.a_2().a(searchUrl).a();

        aa response;

        try
        {
            response = client.a(request).a();

            if (response.c())
            {
                Log.i(logTag, "fetched youtube videos for manga " + name);

                return response.f().d();
            }

        } catch (IOException e)
        {
            e.printStackTrace();

            Log.e(logTag, "can't fetch youtube videos for manga " + name);
        }

        return null;
    }
}
