package rk.com.mangaspace.database.hourly_favorites;

import android.net.Uri;

public class HourlyFavoritesContract {
    // Uri to tell the content provider which manga data we need
    public static final Uri baseUri = Uri.parse("content://rk.com.mangaspace");
    public static final Uri hourlyFavoritesUri = baseUri.buildUpon().appendPath("hourly_favorites").build();
}
