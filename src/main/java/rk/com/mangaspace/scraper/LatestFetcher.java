/*
 * Scrapes the latest-updates page into UpdateEntry objects, one for each row of the updates table
 * inside #latestchapters. For each row it reads the title from the bold chapter link and derives a
 * slug with StringUtils.toSlug. It also gathers the .chaptersrec labels, the .c1 date text and
 * whether a .hot marker exists. The result is all or nothing: a network error, a missing
 * container, any row without a title or any exception while parsing returns null instead of a
 * partial list.
 */
package rk.com.mangaspace.scraper;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import rk.com.mangaspace.model.latest.UpdateList;

/**
 * Fetches latest information from the site
 */
public class LatestFetcher {
    private static final String TAG="b";

    /**
     * Synchronized on the class, so concurrent callers run one fetch at a time.
     */
    public synchronized static ArrayList<UpdateList.UpdateEntry> fetchLatestUpdates() {

        // A fresh UpdateList is made for each call, and only its entries list is returned.
        UpdateList list=new UpdateList();
        try {
            Document doc=org.jsoup.Jsoup.connect("http://www.mangareader.net/latest/").get();

            if (doc!=null) {
                if (doc.body()!=null) {
                    Element root=doc.body();
                    Element latestChaptersUl=root.getElementById("latestchapters");


                    if (latestChaptersUl!=null) {
                        try {

                            for (Element updatedRow : latestChaptersUl.select("table.updates tr")) {

                                // Every row must carry a bold title in its second cell; a single
                                // row without one, such as a header row, makes the whole call
                                // return null.
                                if (!updatedRow.select("td:nth-child(2)").select(" a.chapter > strong").isEmpty()) {
                                    // read the manga title
                                    String mangaTitle = updatedRow.select("td:nth-child(2)").select(" a.chapter > strong").text();

                                    // A non-empty title is turned into a slug by
                                    // StringUtils.toSlug, so "One Piece" becomes "one-piece"; an
                                    // empty title returns null for the whole call.
                                    if (mangaTitle != null && !mangaTitle.isEmpty()) {

                                        //get slug
                                        String mangaSlug = StringUtils.toSlug(mangaTitle);

                                        //get all chapters
                                        ArrayList<String> combinedChapterList = new ArrayList<>();

                                        org.jsoup.select.Elements chapterLinkInfo = updatedRow.select("td:nth-child(2)");
                                        for (Element chapterElement : chapterLinkInfo.select(".chaptersrec")) {

                                            // Blank chapter labels are skipped, so the chapter
                                            // list is empty when a row has no labelled chapters.
                                            if (chapterElement.text() != null && !chapterElement.text().isEmpty()) {
                                                combinedChapterList.add(chapterElement.text());
                                            }
                                        }

                                        //get time
                                        String date = updatedRow.select(".c1").text();

                                        //is hot
                                        boolean isHot = !updatedRow.select("td:nth-child(2)").select(".hot").isEmpty();

                                        //construct entry and add
                                        UpdateList.UpdateEntry entry = new UpdateList.UpdateEntry(mangaSlug, mangaTitle, combinedChapterList, date, isHot);

                                        // Entries keep the row order of the table.
                                        list.getEntries().add(entry);

                                    }else {
                                        return null;
                                    }
                                }else {
                                    return null;
                                }
                            }
                        } catch (Exception e) {
                            // Any runtime error while walking the rows discards the entries
                            // gathered so far and returns null.
                            e.printStackTrace();
                            return null;
                        }
                    }else {
                        return null;
                    }
                }else {
                    return null;
                }
            }else {
                Log.e(TAG,"failed to fetched latest general");
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"could not fetch latest general");
            return null;
        }
        // Reached only when every row parsed; a table with no rows reaches here too and gives an
        // empty list rather than null.
        Log.i(TAG,"fetched latest general");
        return list.getEntries();
    }
}
