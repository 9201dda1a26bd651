/*
 * Builds a MangaInfo for one manga from its downloaded page. It reads fixed positions in the
 * #mangaproperties table, the #readmangasum summary, the #mangaimg cover and the #listing chapter
 * table. It first asks the shared NetworkChecker whether the device is online, and when it is not
 * it returns null without any request. Absent text fields come back as empty strings and absent
 * genres as an empty list. A network error, a missing body or any exception while parsing yields
 * null instead of a MangaInfo.
 */
package rk.com.mangaspace.scraper;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import rk.com.mangaspace.model.details.MangaInfo;
import rk.com.mangaspace.network.NetworkChecker;

/**
 * Fetch detailed information for any given manga
 */
public class MangaDetailFetcher {

    private static final String TAG="d";
    /**
     * A single instance held in this static field serves every call.
     */
    private static NetworkChecker networkChecker=new NetworkChecker();

    public static MangaInfo fetchMangaDetails(String mangaSlug, Context context) {

        // Offline calls skip the request and fall through to the final null.
        if (networkChecker.isOnline(context)) {

            try {
                Document mangaInfoDoc=org.jsoup.Jsoup.connect("http://www.mangareader.net/"+mangaSlug).get();

                if (mangaInfoDoc!=null) {

                    try {
                        if (mangaInfoDoc.body()!=null) {
                            Element root=mangaInfoDoc.body();
                            //title
                            org.jsoup.select.Elements titleElements=root.select("#mangaproperties > table > tbody > tr:nth-child(1) > td:nth-child(2) > h2");
                            // Row positions are fixed: row 1 holds the title, row 3 the author,
                            // row 5 the artist, row 7 the status and row 8 the genres. If the page
                            // layout moves these rows, the selectors pick up empty text or other
                            // rows' text rather than failing.
                            String title =titleElements.text()!=null&&!titleElements.text().isEmpty()?titleElements.text():"";
                            //author
                            org.jsoup.select.Elements authorElements=root.select("#mangaproperties > table > tbody > tr:nth-child(3) > td:nth-child(2)");
                            String author=authorElements.text()!=null&&!authorElements.text().isEmpty()?authorElements.text():"";
                            //artist
                            org.jsoup.select.Elements artistElements=root.select("#mangaproperties > table > tbody > tr:nth-child(5) > td:nth-child(2)");
                            String artist=artistElements.text()!=null&&!artistElements.text().isEmpty()?artistElements.text():"";
                            //status
                            org.jsoup.select.Elements statusElements=root.select("#mangaproperties > table > tbody > tr:nth-child(7) > td:nth-child(2)");
                            // When the selector matches nothing, text() is empty, so status
                            // becomes an empty string, as the other fields do.
                            String status=statusElements.text()!=null&&!statusElements.isEmpty()?statusElements.text():"";
                            //genres
                            ArrayList<String> genres=new ArrayList<>();

                            // Only the first matching cell is used, and each .genretags element
                            // inside it with non-empty text becomes one genre name.
                            Element genreTdElement=root.select("#mangaproperties > table > tbody > tr:nth-child(8) > td:nth-child(2)").first();
                            if (genreTdElement!=null) {
                                org.jsoup.select.Elements genreContainers=genreTdElement.getElementsByClass("genretags");

                                if (genreContainers!=null&&!genreContainers.isEmpty()) {
                                    for (Element genreElement:genreContainers){

                                        if (genreElement.text()!=null&&!genreElement.text().isEmpty()) {
                                            genres.add(genreElement.text());
                                        }

                                    }
                                }
                            }
                            //description
                            org.jsoup.select.Elements descElements=root.select("#readmangasum > p");
                            // Elements.text joins the text of every paragraph in the summary, with
                            // spaces between them.
                            String description=descElements.text()!=null&&!descElements.text().isEmpty()?descElements.text():"";
                            //latest chapter
                            Element lastRow=root.select("#listing > tbody>tr").last();
                            // latestChapter is the last space-separated word of the link text in
                            // the last listing row, so "Naruto 700" gives "700"; link text without
                            // a space leaves it empty.
                            String latestChapter="";
                            if (lastRow!=null){
                                if (lastRow.getElementsByAttribute("href")!=null && lastRow.getElementsByAttribute("href").text()!=null && !lastRow.getElementsByAttribute("href").text().isEmpty()){
                                    String linkText= lastRow.getElementsByAttribute("href").text();

                                    if (linkText!=null && linkText.contains(" ")) {
                                        String[] parts=linkText.split(" ");

                                        latestChapter=parts[parts.length-1];
                                    }
                                }
                            }

                            //image
                            String imgUrl="";
                            // Takes the src of the img inside #mangaimg, or leaves the URL empty
                            // when there is no img.
                            if (root.getElementById("mangaimg")!=null && root.getElementById("mangaimg").getElementsByTag("img")!=null && !root.getElementById("mangaimg").getElementsByTag("img").isEmpty()){
                                imgUrl=root.getElementById("mangaimg").getElementsByTag("img").attr("src");
                            }
                            //lastChapter
                            String lastChapter="";
                            // lastChapter is the ownText of the last cell in the last listing row:
                            // only text directly inside that cell, not text of child elements such
                            // as links.
                            if (root.getElementById("chapterlist")!=null && !root.getElementById("chapterlist").select("#listing > tbody > tr:last-child>td:last-child").isEmpty() && root.getElementById("chapterlist").select("#listing > tbody > tr:last-child>td:last-child").first()!=null){
                                lastChapter=root.getElementById("chapterlist").select("#listing > tbody > tr:last-child>td:last-child").first().ownText();
                            }
                            // Argument order must match MangaInfo's constructor; latestChapter
                            // comes from the row's link and lastChapter from its last cell.
                            return new MangaInfo(title, author, artist, status, genres, description, latestChapter, imgUrl,lastChapter==null?"":lastChapter);
                        }
                    } catch (Exception e) {
                        // Any runtime error while parsing returns null rather than a partly filled
                        // MangaInfo.
                        e.printStackTrace();
                        return null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IO error is logged with the slug and falls through to the final null.
                Log.e(TAG,"could not fetch data for mangaid "+mangaSlug);
            }

        }

        return null;
    }
}
