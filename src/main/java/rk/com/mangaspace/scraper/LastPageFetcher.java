/*
 * Downloads a chapter's page and reads its page count from the page selector text, returning -1 on
 * any failure.
 */
package rk.com.mangaspace.scraper;

import android.util.Log;

import java.io.IOException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Fetches the last page of any chapter,given chapter and manga slug
 */
public class LastPageFetcher {

    private static final String TAG="a";

    public static int fetchLastPage(String mangaSlug, String chapter) {
        try {
            // The chapter URL is built as the slug, a slash and the chapter, with neither part
            // encoded.
            Document mangaDoc=org.jsoup.Jsoup.connect("http://www.mangareader.net/"+mangaSlug+"/"+chapter).get();

            if (mangaDoc!=null) {
                try {
                    Element root=mangaDoc.body();

                    // If #topchapter is missing, calling getElementById on null throws, and the
                    // inner catch turns that into -1.
                    if (root.getElementById("topchapter").getElementById("selectpage")!=null) {

                        // Text such as "1 of 45" splits into "1" and "45", so pages[1] parses to
                        // 45; text without " of " makes pages[1] throw, which also yields -1.
                        String[] pages=root.getElementById("topchapter").getElementById("selectpage").text().split(" of ");
                        return Integer.parseInt(pages[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"couldn't get last page for manga:"+mangaSlug);
        }
        return -1;
    }

}
