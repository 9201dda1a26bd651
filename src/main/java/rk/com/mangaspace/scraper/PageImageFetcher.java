package rk.com.mangaspace.scraper;

import android.util.Log;

import java.io.IOException;

import org.a.c.g;
import org.a.c.i;

/**
 * Fetches Image urls for any given page in a manga chapter
 */

public class PageImageFetcher {

    private static final String TAG="c";

    /**
     * pageNumber is zero-based: 0 or less loads the chapter's base URL, 1 loads path "/2" and 2
     * loads "/3". Returns null when the fetch fails, no img element is found, or its src is empty.
     */
    public static String fetchPageImageUrl(String mangaSlug,String chapter,int pageNumber) {
        g mangaPageDoc = null;
        if (pageNumber > 0) {
            try {
                int index=pageNumber+1;

                mangaPageDoc = org.a.c_2.a("http://www.mangareader.net/"+mangaSlug + "/" + chapter + "/"+index).a();
            } catch (IOException e) {
                Log.e(TAG, "can't get page number for mangaId:" + mangaSlug);
                e.printStackTrace();
            }

        } else {

            try {
                mangaPageDoc = org.a.c_2.a("http://www.mangareader.net/"+mangaSlug + "/" + chapter).a();
            } catch (IOException e) {
                Log.e(TAG, "can't get page number for mangaId:" + mangaSlug);
                e.printStackTrace();
            }

        }

        if (mangaPageDoc!=null) {
            i imageElement=mangaPageDoc.g("img");

            if (imageElement!=null) {
                String imgUrl=imageElement.c("src");
                if (imgUrl.isEmpty()) {
                    return null;
                }else {
                    return imgUrl;
                }
            }
        }

        return null;
    }

}
