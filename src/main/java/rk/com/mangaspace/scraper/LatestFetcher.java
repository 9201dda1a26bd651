package rk.com.mangaspace.scraper;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.a.c.g;
import org.a.c.i;

import rk.com.mangaspace.model.latest.UpdateList;

/**
 * Fetches latest information from the site
 */
public class LatestFetcher {
    private static final String TAG="b";

    /**
     * Synchronized on the class, so concurrent callers run one at a time. Returns null on any
     * failure, otherwise the live list of parsed entries.
     */
    public synchronized static ArrayList<UpdateList.UpdateEntry> fetchLatestUpdates() {

        UpdateList list=new UpdateList();
        try {
            g doc=org.a.c_2.a("http://www.mangareader.net/latest/").a();

            if (doc!=null) {
                if (doc.b()!=null) {
                    i root=doc.b();
                    i latestChaptersUl=root.g("latestchapters");


                    if (latestChaptersUl!=null) {
                        try {

                            for (i updatedRow : latestChaptersUl.e("table.updates tr")) {

                                // A single row without this title element makes the whole result
                                // null, so rows parsed before it are discarded too.
                                if (!updatedRow.e("td:nth-child(2)").b(" a.chapter > strong").isEmpty()) {
                                    // read the manga title
                                    String mangaTitle = updatedRow.e("td:nth-child(2)").b(" a.chapter > strong").b();

                                    // A null or empty title also abandons the whole list rather
                                    // than skipping the row.
                                    if (mangaTitle != null && !mangaTitle.isEmpty()) {

                                        //get slug
                                        String mangaSlug = StringUtils.toSlug(mangaTitle);

                                        //get all chapters
                                        ArrayList<String> combinedChapterList = new ArrayList<>();

                                        org.a.e.c_2 chapterLinkInfo = updatedRow.e("td:nth-child(2");
                                        for (i chapterElement : chapterLinkInfo.b(".chaptersrec")) {

                                            // Empty chapter texts are skipped, so the list may be
                                            // empty but never holds blank strings.
                                            if (chapterElement.z() != null && !chapterElement.z().isEmpty()) {
                                                combinedChapterList.add(chapterElement.z());
                                            }
                                        }

                                        //get time
                                        String date = updatedRow.e(".c1").b();

                                        //is hot
                                        boolean isHot = !updatedRow.e("td:nth-child(2)").b(".hot").isEmpty();

                                        //construct entry and add
                                        UpdateList.UpdateEntry entry = new UpdateList.UpdateEntry(mangaSlug, mangaTitle, combinedChapterList, date, isHot);

                                        list.getEntries().add(entry);

                                    }else {
                                        return null;
                                    }
                                }else {
                                    return null;
                                }
                            }
                        } catch (Exception e) {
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
        Log.i(TAG,"fetched latest general");
        return list.getEntries();
    }
}
