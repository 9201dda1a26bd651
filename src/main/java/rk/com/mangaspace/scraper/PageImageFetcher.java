/*
 * Loads one page of a chapter and returns the src of its #img element. It returns null if the
 * download fails, the element is missing or src is empty.
 */
package rk.com.mangaspace.scraper;

import android.util.Log;

import java.io.IOException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Fetches Image urls for any given page in a manga chapter
 */

public class PageImageFetcher {

    private static final String TAG="c";

    public static String fetchPageImageUrl(String mangaSlug,String chapter,int pageNumber) {
        Document mangaPageDoc = null;
        // pageNumber is treated as zero-based: 0 or any negative value loads the chapter URL
        // itself, while a positive value requests that URL with pageNumber + 1 appended.
        if (pageNumber > 0) {
            try {
                // For example, pageNumber 2 requests .../slug/chapter/3.
                int index=pageNumber+1;

                mangaPageDoc = org.jsoup.Jsoup.connect("http://www.mangareader.net/"+mangaSlug + "/" + chapter + "/"+index).get();
            } catch (IOException e) {
                // A failed download only logs; mangaPageDoc stays null, so the method returns null
                // below.
                Log.e(TAG, "can't get page number for mangaId:" + mangaSlug);
                e.printStackTrace();
            }

        } else {

            try {
                mangaPageDoc = org.jsoup.Jsoup.connect("http://www.mangareader.net/"+mangaSlug + "/" + chapter).get();
            } catch (IOException e) {
                Log.e(TAG, "can't get page number for mangaId:" + mangaSlug);
                e.printStackTrace();
            }

        }

        if (mangaPageDoc!=null) {
            Element imageElement=mangaPageDoc.getElementById("img");

            if (imageElement!=null) {
                String imgUrl=imageElement.attr("src");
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
