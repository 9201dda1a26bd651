/*
 * Queries the YouTube Data API v3 search endpoint for up to 30 videos matching the given name
 * followed by " manga", and returns the raw JSON response body. A non-success status or an I/O
 * error gives null. The base address can be replaced through the "mangaspace.youtube.base" system
 * property.
 */
package rk.com.mangaspace.youtube;

import android.util.Log;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;

public class YoutubeSearcher
{
    private static final String logTag = "a";

    public static String searchVideos(String name)
    {
        OkHttpClient client = new OkHttpClient();

        String searchUrl = System.getProperty("mangaspace.youtube.base", "https://www.googleapis.com") + "/youtube/v3/search?part=snippet&q=" + name + " manga&type=video&maxResults=30&key=YOUR_YOUTUBE_API_KEY";

        Request request = new Request.Builder().url(searchUrl).build();

        Response response;

        try
        {
            response = client.newCall(request).execute();

            if (response.isSuccessful())
            {
                Log.i(logTag, "fetched youtube videos for manga " + name);

                // string() reads the whole body and closes it, so only the non-success path needs
                // the close below.
                return response.body().string();
            }

            response.close();

        } catch (IOException e)
        {
            e.printStackTrace();

            Log.e(logTag, "can't fetch youtube videos for manga " + name);
        }

        return null;
    }
}
