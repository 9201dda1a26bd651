package rk.com.mangaspace.database.online_manga_data;

import android.net.Uri;

public class OnlineMangaDataContract {
    // Uri to tell the content provider which manga data we need
    public static final Uri baseUri = Uri.parse("content://rk.com.mangaspace");
    public static final Uri onlineMangaDataUri = baseUri.buildUpon().appendPath("online_manga_data").build();
}
