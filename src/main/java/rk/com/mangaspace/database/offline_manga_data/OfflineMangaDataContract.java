package rk.com.mangaspace.database.offline_manga_data;

import android.net.Uri;

public class OfflineMangaDataContract {
    // Uri to tell the content provider which manga data we need
    public static final Uri baseUri = Uri.parse("content://rk.com.mangaspace");
    public static final Uri offlineMangaDataUri = baseUri.buildUpon().appendPath("offline_manga_data").build();
}
