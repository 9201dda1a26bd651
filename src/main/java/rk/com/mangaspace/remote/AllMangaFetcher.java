/*
 * Scrapes mangareader.net's popular listing into a JSON array string whose objects carry name, id,
 * cover, author, reading_direction and genre. The first page is read to find the offset of the
 * last page from a pager link. Pages at offsets 0, 30, 60 and so on up to that offset are then
 * fetched, and every result item becomes one object. The finished array is stored in the static
 * cachedJson and returned; when offline nothing is fetched and the last stored array, or null if
 * none was built, is returned. Any network or parsing error returns "[]" and leaves cachedJson as
 * it was.
 */
package rk.com.mangaspace.remote;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;

import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.scraper.StringUtils;

public class AllMangaFetcher
{
    private static final String logTag = "a";

    /**
     * Offset of the last listing page, -1 until first parsed. Being static, it keeps the value
     * from the latest successful parse across calls.
     */
    private static int lastPage = -1;

    /**
     * The last complete array built, shared by all callers and returned as it is when the device
     * is offline.
     */
    private static String cachedJson;

    public static String fetchAllCategories(Context context)
    {
        NetworkChecker networkChecker = new NetworkChecker();

        StringBuilder json = new StringBuilder();

        if(networkChecker.isOnline(context))
        {
            try
            {
                Document doc = Jsoup.connect("http://www.mangareader.net/popular/").get();

                try
                {
                    // "abs:href" gives the link resolved to an absolute URL, and its text after
                    // the last "/" must parse as an int. For example, a link ending "/popular/90"
                    // sets lastPage to 90, and the loop below fetches offsets 0, 30, 60 and 90,
                    // four pages. A missing link or a non-numeric tail throws, and the method
                    // returns "[]".
                    String url = doc.select("#sp > a:nth-child(5)").attr("abs:href");

                    int lastIndex = url.lastIndexOf("/");

                    lastPage = Integer.valueOf(url.substring(lastIndex+1));

                }
                catch(Exception e)
                {
                    e.printStackTrace();

                    Log.e(logTag, "could not determine lastPage size ");

                    return "[]";
                }

            }catch (IOException e)
            {
                e.printStackTrace();

                Log.e(logTag, "could not determine lastPage size ");

                return "[]";
            }

            json.append("[");

            if(lastPage != -1)
            {
                int start = 0;

                while(start <= lastPage)
                {
                    try
                    {

                        String url = "http://www.mangareader.net/popular/";

                        // Offset 0 is requested as the bare listing address with no number
                        // appended.
                        if(start !=0 )
                        {
                            url = "http://www.mangareader.net/popular/" + String.valueOf(start);
                        }

                        Document popularDoc = Jsoup.connect(url).get();

                        try
                        {
                            for(Element mangaResultItem : popularDoc.select(".mangaresultitem"))
                            {
                                // first() yields null when an item has no link. The resulting
                                // exception is caught below, so one malformed item discards every
                                // page already read and the call returns "[]".
                                String name = mangaResultItem.select("a[href]").first().text();

                                String id = StringUtils.toSlug(mangaResultItem.select("a[href]").first().text());

                                String cover = StringUtils.extractImageUrl(mangaResultItem.select(".imgsearchresults").attr("style"));

                                String author = mangaResultItem.select(".author_name").text();

                                String readingDirection = mangaResultItem.select("div > div.result_info.c2 > div.manga_type").first().text();

                                readingDirection = StringUtils.getReadingDirection(readingDirection);

                                String genre = mangaResultItem.select("div > div.result_info.c2 > div.manga_genre").text();

                                json.append("{");
                                json.append("\"name\":");
                                // Backslashes and double quotes are escaped so a title containing
                                // them cannot end the JSON string early or break it.
                                json.append("\"").append(name.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
                                json.append(",");

                                // Unlike name, author and genre, the id, cover and reading
                                // direction values are appended without escaping.
                                json.append("\"id\":");
                                json.append("\"").append(id).append("\"");
                                json.append(",");

                                json.append("\"cover\":");
                                json.append("\"").append(cover).append("\"");
                                json.append(",");

                                json.append("\"author\":");
                                json.append("\"").append(author.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
                                json.append(",");

                                json.append("\"reading_direction\":");
                                json.append("\"").append(readingDirection).append("\"");
                                json.append(",");

                                json.append("\"genre\":");
                                json.append("\"").append(genre.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");

                                json.append("}");
                                // Every object is followed by a comma, and the last one is trimmed
                                // after all pages are read.
                                json.append(",");

                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();

                            Log.e(logTag, "could not fetch all categories");

                            return "[]";
                        }

                        // the popular listing is paged by an offset of 30
                        start = start + 30;

                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();

                        Log.e(logTag, "could not fetch all categories");

                        return "[]";
                    }
                }
            }

            try
            {
                // Finished in a local first, so a concurrent caller never reads a half-built value.
                String built = json.toString();

                // With no items the builder holds only "[", which has no trailing comma, so the
                // result becomes "[]".
                if(built.endsWith(","))
                {
                    built = built.substring(0, built.length()-1);
                }

                cachedJson = built + "]";
            }
            catch(Exception e)
            {
                e.printStackTrace();

                Log.e(logTag, "could not fetch all categories");

                return "[]";
            }
        }

        // This line is also reached when offline, in which case the returned cachedJson may be
        // null.
        Log.i(logTag, "fetched all categories");

        return cachedJson;
    }
}
