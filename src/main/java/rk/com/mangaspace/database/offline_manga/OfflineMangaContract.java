package rk.com.mangaspace.database.offline_manga;

import android.net.Uri;

public class OfflineMangaContract {
    // Uri to tell the content provider which manga data we need
    public static final Uri baseUri = Uri.parse("content://rk.com.mangaspace");
    public static final Uri offlineMangaUri = baseUri.buildUpon().appendPath("offline_manga").build();
}
