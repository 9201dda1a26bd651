package rk.com.mangaspace.database.favorites;

import android.net.Uri;

public class FavoritesContract {
    // Uri to tell the content provider which manga data we need
    public static final Uri baseUri = Uri.parse("content://rk.com.mangaspace");
    public static final Uri favoritesUri = baseUri.buildUpon().appendPath("favorites").build();
}
