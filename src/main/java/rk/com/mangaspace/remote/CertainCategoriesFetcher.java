/*
 * Scrapes five category pages of mangareader.net's popular listing, whose paths come from
 * MangaCategories.categoryPaths at indexes 0 to 4, and returns one list of MangaSummary per
 * category in that order. A set of ids shared across the five pages keeps each manga only in the
 * first category that lists it. Results are held in the instance field categories, which is
 * returned only when it holds all five lists. Any network or parsing error returns null.
 */
package rk.com.mangaspace.remote;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;

import rk.com.mangaspace.model.groups.MangaCategories;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.scraper.StringUtils;

public class CertainCategoriesFetcher
{
    private static final String logTag = "b";

    /**
     * Kept between calls on the same instance, so an offline call skips fetching and returns the
     * previous complete result if there is one.
     */
    private ArrayList<ArrayList<MangaCategories.MangaSummary>> categories;

    public ArrayList<ArrayList<MangaCategories.MangaSummary>> fetchCertainCategories(Context context)
    {
        NetworkChecker networkChecker = new NetworkChecker();

        if (networkChecker.isOnline(context))
        {
            // Created anew on each online call, so duplicates are removed only across the five
            // pages of that call.
            HashSet<String> mangaIds = new HashSet<>();

            categories = new ArrayList<>();

            for (int i = 0; i < 5; i++)
            {
                ArrayList<MangaCategories.MangaSummary> categoryContent = new ArrayList<>();

                try
                {
                    Document popularDoc = Jsoup.connect("http://www.mangareader.net/popular/" + MangaCategories.categoryPaths.get(i)).get();

                    if (popularDoc != null)
                    {
                        try
                        {
                            if (popularDoc.select(".mangaresultitem") != null)
                            {
                                for (Element mangaResultItem : popularDoc.select(".mangaresultitem"))
                                {
                                    String name = mangaResultItem.select("a[href]").first().text();

                                    String id = StringUtils.toSlug(mangaResultItem.select("a[href]").first().text());

                                    String cover = StringUtils.extractImageUrl(mangaResultItem.select(".imgsearchresults").attr("style"));

                                    String author = "";

                                    // The author is title-cased only when the item has non-empty
                                    // author text; otherwise it stays "".
                                    if (mangaResultItem.select(".author_name").text() != null && mangaResultItem.select(".author_name").text().length() > 0)
                                    {
                                        author = StringUtils.toTitleCase(mangaResultItem.select(".author_name").text());
                                    }

                                    String readingDirection = mangaResultItem.select("div > div.result_info.c2 > div.manga_type").first().text();

                                    readingDirection = StringUtils.getReadingDirection(readingDirection);

                                    // skip manga already listed in an earlier category
                                    if (!mangaIds.contains(id))
                                    {
                                        mangaIds.add(id);

                                        MangaCategories.MangaSummary mangaSummary = new MangaCategories.MangaSummary(id, name, cover, readingDirection, author);

                                        categoryContent.add(mangaSummary);
                                    }
                                }

                                Log.i(logTag, "fetched " + MangaCategories.categoryPaths.get(i));

                                // A category is added even when every item in it was a duplicate,
                                // which keeps list positions aligned with categoryPaths.
                                categories.add(categoryContent);
                            }
                        }
                        catch (Exception e)
                        {
                            // Returns null at once, while categories keeps the lists already
                            // added; the size check rejects them on a later offline call.
                            e.printStackTrace();

                            return null;
                        }
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();

                    Log.e(logTag, "could not fetch certain categories");

                    return null;
                }
            }
        }

        // One list is added per page read, so a size of 5 means all five pages were read, in this
        // call or in an earlier one when offline.
        if(categories != null && categories.size() == 5)
        {
            Log.i(logTag, "fetched certain categories");
            return categories;
        }

        return null;
    }
}
