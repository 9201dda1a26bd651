package rk.com.mangaspace.scraper;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.a.c.g;
import org.a.c.i;

import rk.com.mangaspace.model.details.MangaInfo;
import rk.com.mangaspace.network.NetworkChecker;

/**
 * Fetch detailed information for any given manga
 */
public class MangaDetailFetcher {

    private static final String TAG="d";
    /**
     * One instance is shared by every call. It is checked first, so no request is made while
     * offline.
     */
    private static NetworkChecker networkChecker=new NetworkChecker();

    /**
     * Returns null when offline, on an IOException, or on any exception while parsing. Otherwise
     * text fields missing from the page become "" rather than null, and genres may be empty.
     */
    public static MangaInfo fetchMangaDetails(String mangaSlug, Context context) {

        if (networkChecker.isOnline(context)) {

            try {
                g mangaInfoDoc=org.a.c_2.a("http://www.mangareader.net/"+mangaSlug).a();

                if (mangaInfoDoc!=null) {

                    try {
                        if (mangaInfoDoc.b()!=null) {
                            i root=mangaInfoDoc.b();
                            //title
                            org.a.e.c_2 titleElements=root.e("#mangaproperties > table > tbody > tr:nth-child(1) > td:nth-child(2) > h2");
                            String title =titleElements.b()!=null&&!titleElements.b().isEmpty()?titleElements.b():"";
                            //author
                            org.a.e.c_2 authorElements=root.e("#mangaproperties > table > tbody > tr:nth-child(3) > td:nth-child(2)");
                            String author=authorElements.b()!=null&&!authorElements.b().isEmpty()?authorElements.b():"";
                            //artist
                            org.a.e.c_2 artistElements=root.e("#mangaproperties > table > tbody > tr:nth-child(5) > td:nth-child(2)");
                            String artist=artistElements.b()!=null&&!artistElements.b().isEmpty()?artistElements.b():"";
                            //status
                            org.a.e.c_2 statusElements=root.e("#mangaproperties > table > tbody > tr:nth-child(7) > td:nth-child(2)");
                            String status=statusElements.b()!=null&&!statusElements.isEmpty()?statusElements.b():"";
                            //genres
                            ArrayList<String> genres=new ArrayList<>();

                            // Only the first matching cell is used, and genre entries with empty
                            // text are skipped.
                            i genreTdElement=root.e("#mangaproperties > table > tbody > tr:nth-child(8) > td:nth-child(2)").d();
                            if (genreTdElement!=null) {
                                org.a.e.c_2 genreContainers=genreTdElement.h("genretags");

                                if (genreContainers!=null&&!genreContainers.isEmpty()) {
                                    for (i genreElement:genreContainers){

                                        if (genreElement.z()!=null&&!genreElement.z().isEmpty()) {
                                            genres.add(genreElement.z());
                                        }

                                    }
                                }
                            }
                            //description
                            org.a.e.c_2 descElements=root.e("#readmangasum > p");
                            String description=descElements.b()!=null&&!descElements.b().isEmpty()?descElements.b():"";
                            //latest chapter
                            i latestElements=root.e("#listing > tbody>tr").e();
                            String latestChapter="";
                            if (latestElements!=null){
                                if (latestElements.i("href")!=null && latestElements.i("href").b()!=null && !latestElements.i("href").b().isEmpty()){
                                    String linkText= latestElements.i("href").b();

                                    if (linkText!=null && linkText.contains(" ")) {
                                        String[] parts=linkText.split(" ");

                                        latestChapter=parts[parts.length-1];
                                    }
                                }
                            }

                            //image
                            String imgUrl="";
                            // Each lookup is repeated in the condition, so a null or empty result
                            // at any step short-circuits and imgUrl stays "".
                            if (root.g("mangaimg")!=null && root.g("mangaimg").f("img")!=null && !root.g("mangaimg").f("img").isEmpty()){
                                imgUrl=root.g("mangaimg").f("img").a("src");
                            }
                            //lastChapter
                            String lastChapter="";
                            // Reads the last cell of the listing's last row. A null result is
                            // turned into "" when MangaInfo is built.
                            if (root.g("chapterlist")!=null && !root.g("chapterlist").e("#listing > tbody > tr:last-child>td:last-child").isEmpty() && root.g("chapterlist").e("#listing > tbody > tr:last-child>td:last-child").d()!=null){
                                lastChapter=root.g("chapterlist").e("#listing > tbody > tr:last-child>td:last-child").d().A();
                            }
                            return new MangaInfo(title, author, artist, status, genres, description, latestChapter, imgUrl,lastChapter==null?"":lastChapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,"could not fetch data for mangaid "+mangaSlug);
            }

        }

        return null;
    }
}
