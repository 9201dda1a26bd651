/*
 * Routes content URIs of the authority "rk.com.mangaspace" to five separate SQLite databases, one
 * per table, each reached through a helper created in onCreate. A static UriMatcher turns a bare
 * table path into a code ending in 0 and a table path plus one extra segment into a code ending in
 * 1. Insert, query, update and delete switch on that code to pick the helper, the table and, for
 * codes ending in 1, a filter on the table's name column taken from that extra segment. The data
 * methods are synchronized on the provider instance, so they run one at a time. Writes report
 * changes through notifyChange on the request URI, each under its own condition, and query cursors
 * watch their own URI.
 */
package rk.com.mangaspace.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import rk.com.mangaspace.database.favorites.FavoritesContract;
import rk.com.mangaspace.database.favorites.FavoritesDbHelper;
import rk.com.mangaspace.database.hourly_favorites.HourlyFavoritesContract;
import rk.com.mangaspace.database.hourly_favorites.HourlyFavoritesDbHelper;
import rk.com.mangaspace.database.offline_manga.OfflineMangaContract;
import rk.com.mangaspace.database.offline_manga.OfflineMangaDbHelper;
import rk.com.mangaspace.database.offline_manga_data.OfflineMangaDataContract;
import rk.com.mangaspace.database.offline_manga_data.OfflineMangaDataDbHelper;
import rk.com.mangaspace.database.online_manga_data.OnlineMangaDataContract;
import rk.com.mangaspace.database.online_manga_data.OnlineMangaDataDbHelper;

public class MangaSpaceContentProvider extends ContentProvider
{
    /**
     * Each helper owns one database, and all five are set in onCreate before any data method can
     * be called.
     */
    private OfflineMangaDbHelper offlineMangaHelper;
    private FavoritesDbHelper favoritesHelper;
    private HourlyFavoritesDbHelper hourlyFavoritesHelper;
    private OnlineMangaDataDbHelper onlineMangaDataHelper;
    private OfflineMangaDataDbHelper offlineMangaDataHelper;

    /**
     * Built once when the class loads and shared by every provider instance. An unmatched URI
     * yields UriMatcher.NO_MATCH, which every switch sends to a default branch that throws
     * UnsupportedOperationException.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();

    /**
     * The hundreds digit names the table (1 offline_manga, 2 favorites, 3 hourly_favorites, 4
     * online_manga_data, 5 offline_manga_data), and the last digit tells the whole table (0) from
     * one item (1). Because "*" matches exactly one segment of any text, "favorites/naruto" gives
     * 201 while "favorites/a/b" matches nothing.
     */
    private static UriMatcher buildUriMatcher()
    {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("rk.com.mangaspace", "offline_manga", 100);

        uriMatcher.addURI("rk.com.mangaspace", "offline_manga/*", 101);

        uriMatcher.addURI("rk.com.mangaspace", "favorites", 200);

        uriMatcher.addURI("rk.com.mangaspace", "favorites/*", 201);

        uriMatcher.addURI("rk.com.mangaspace", "hourly_favorites", 300);

        uriMatcher.addURI("rk.com.mangaspace", "hourly_favorites/*", 301);

        uriMatcher.addURI("rk.com.mangaspace", "online_manga_data", 400);

        uriMatcher.addURI("rk.com.mangaspace", "online_manga_data/*", 401);

        uriMatcher.addURI("rk.com.mangaspace", "offline_manga_data", 500);

        uriMatcher.addURI("rk.com.mangaspace", "offline_manga_data/*", 501);

        return uriMatcher;
    }

    /**
     * Accepts only the whole-table codes 100 to 500, so an item URI such as one giving 101 lands
     * in the default branch. SQLiteDatabase.insert returns -1 when the row can't be written, so a
     * non-positive id throws SQLException before any notification. On success the new row id is
     * appended to the table's contract URI; an insert that gets id 7 returns that URI with "/7"
     * added.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values)
    {
        Uri returnUri;

        long id;

        switch (uriMatcher.match(uri))
        {
            case 100:
                id = offlineMangaHelper.getWritableDatabase().insert("offline_manga", null, values);

                if (id > 0)
                {
                    returnUri = OfflineMangaContract.offlineMangaUri;
                } else
                {
                    throw new SQLException("Failed to insert row into " + uri);
                }

                break;

            case 200:
                id = favoritesHelper.getWritableDatabase().insert("favorites", null, values);

                if (id > 0)
                {
                    returnUri = FavoritesContract.favoritesUri;
                } else
                {
                    throw new SQLException("Failed to insert row into " + uri);
                }

                break;

            case 300:
                id = hourlyFavoritesHelper.getWritableDatabase().insert("hourly_favorites", null, values);

                if (id > 0)
                {
                    returnUri = HourlyFavoritesContract.hourlyFavoritesUri;
                } else
                {
                    throw new SQLException("Failed to insert row into " + uri);
                }

                break;

            case 400:
                id = onlineMangaDataHelper.getWritableDatabase().insert("online_manga_data", null, values);

                if (id > 0)
                {
                    returnUri = OnlineMangaDataContract.onlineMangaDataUri;
                } else
                {
                    throw new SQLException("Failed to insert row into " + uri);
                }

                break;

            case 500:
                id = offlineMangaDataHelper.getWritableDatabase().insert("offline_manga_data", null, values);

                if (id > 0)
                {
                    returnUri = OfflineMangaDataContract.offlineMangaDataUri;
                } else
                {
                    throw new SQLException("Failed to insert row into " + uri);
                }

                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Reached only after a successful insert, since every failure path throws first.
        getContext().getContentResolver().notifyChange(uri, null);

        return ContentUris.withAppendedId(returnUri, id);
    }

    /**
     * SQLiteOpenHelper does not open or create its database until getReadableDatabase or
     * getWritableDatabase is first called, so building all five helpers here is cheap. Returning
     * true reports that the provider loaded.
     */
    @Override
    public boolean onCreate()
    {
        Context context = getContext();

        offlineMangaHelper = new OfflineMangaDbHelper(context);

        favoritesHelper = new FavoritesDbHelper(context);

        hourlyFavoritesHelper = new HourlyFavoritesDbHelper(context);

        onlineMangaDataHelper = new OnlineMangaDataDbHelper(context);

        offlineMangaDataHelper = new OfflineMangaDataDbHelper(context);

        return true;
    }

    /**
     * Serves whole tables for 100, 200 and 300 and single-name lookups for 301, 401 and 501; every
     * other code throws. The caller's projection, selection, selectionArgs and sortOrder are not
     * passed on, so all columns come back, ordered by _id and filtered only by what the URI says.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor retCursor;

        SQLiteDatabase sqLiteDatabase;

        String tableName, selectionColumn = null;

        String[] selectionArguments = null;

        switch (uriMatcher.match(uri))
        {
            case 100:
                sqLiteDatabase = offlineMangaHelper.getReadableDatabase();

                tableName = "offline_manga";

                break;

            case 200:
                sqLiteDatabase = favoritesHelper.getReadableDatabase();

                tableName = "favorites";

                break;

            case 300:
                sqLiteDatabase = hourlyFavoritesHelper.getReadableDatabase();

                tableName = "hourly_favorites";

                break;

            case 301:

                sqLiteDatabase = hourlyFavoritesHelper.getReadableDatabase();

                // Segment 0 is the table path and segment 1 is the text matched by "*", so
                // "hourly_favorites/daily" gives "daily". That text is bound to the "?"
                // placeholder rather than spliced into the SQL.
                String hourlyFavoritesName = uri.getPathSegments().get(1);

                tableName = "hourly_favorites";

                selectionColumn = "hourly_favorites_name=?";

                selectionArguments = new String[]{hourlyFavoritesName};

                break;

            case 401:

                sqLiteDatabase = onlineMangaDataHelper.getReadableDatabase();

                String onlineMangaDataName = uri.getPathSegments().get(1);

                tableName = "online_manga_data";

                selectionColumn = "online_manga_data_name=?";

                selectionArguments = new String[]{onlineMangaDataName};

                break;

            case 501:

                sqLiteDatabase = offlineMangaDataHelper.getReadableDatabase();

                String offlineMangaDataName = uri.getPathSegments().get(1);

                tableName = "offline_manga_data";

                selectionColumn = "offline_manga_data_name=?";

                selectionArguments = new String[]{offlineMangaDataName};

                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // For whole-table codes the selection and its arguments stay null, which selects every
        // row.
        retCursor = sqLiteDatabase.query(tableName, null, selectionColumn, selectionArguments, null, null, "_id");

        // Ties the cursor to the request URI so that a later notifyChange on that URI marks it for
        // reload.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);

        return retCursor;
    }

    /**
     * Only item URIs 401 and 501 can be updated. The given values are written to the rows whose
     * name column equals the URI's last segment, and the caller's selection is not used.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count;

        SQLiteDatabase sqLiteDatabase;
        String tableName;
        String selectionColumn;
        String path;
        String[] arguments;

        switch (uriMatcher.match(uri))
        {
            case 401:

                sqLiteDatabase = onlineMangaDataHelper.getWritableDatabase();

                path = uri.getPathSegments().get(1);

                tableName = "online_manga_data";

                selectionColumn = "online_manga_data_name=?";

                arguments = new String[]{path};

                break;

            case 501:
                sqLiteDatabase = offlineMangaDataHelper.getWritableDatabase();

                path = uri.getPathSegments().get(1);

                tableName = "offline_manga_data";

                selectionColumn = "offline_manga_data_name=?";

                arguments = new String[]{path};

                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        count = sqLiteDatabase.update(tableName, values, selectionColumn, arguments);

        // Observers are notified only when exactly one row changed; no match, or a name held by
        // several rows, updates without notification.
        if(count == 1)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    /**
     * Returns the number of rows deleted, for whole-table deletes (100, 200) too.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase sqLiteDatabase;

        String tableName, selectionColumn = null;

        String[] selectionArguments = null;

        String path;

        int count = -1;

        // Supports whole-table deletes for offline_manga and favorites and by-name deletes for
        // 101, 201 and 501. Any hourly_favorites or online_manga_data URI throws.
        switch (uriMatcher.match(uri))
        {
            case 100:

                sqLiteDatabase = offlineMangaHelper.getWritableDatabase();

                tableName = "offline_manga";

                // A null where-clause with null arguments removes every row of the table.
                count = sqLiteDatabase.delete(tableName, null, null);

                break;

            case 101:

                sqLiteDatabase = offlineMangaHelper.getWritableDatabase();

                // Takes the last path segment, so "offline_manga/one-piece" removes the rows named
                // "one-piece".
                path = uri.getPathSegments().get(1);

                tableName = "offline_manga";

                selectionColumn = "offline_manga_name=?";

                selectionArguments = new String[]{path};

                count = sqLiteDatabase.delete(tableName, selectionColumn, selectionArguments);

                break;

            case 200:

                sqLiteDatabase = favoritesHelper.getWritableDatabase();

                tableName = "favorites";

                count = sqLiteDatabase.delete(tableName, null, null);

                break;

            case 201:

                sqLiteDatabase = favoritesHelper.getWritableDatabase();

                path = uri.getPathSegments().get(1);

                tableName = "favorites";

                selectionColumn = "favorites_name=?";

                selectionArguments = new String[]{path};

                count = sqLiteDatabase.delete(tableName, selectionColumn, selectionArguments);

                break;

            case 501:

                sqLiteDatabase = offlineMangaDataHelper.getWritableDatabase();

                path = uri.getPathSegments().get(1);

                tableName = "offline_manga_data";

                selectionColumn = "offline_manga_data_name=?";

                selectionArguments = new String[]{path};

                count = sqLiteDatabase.delete(tableName, selectionColumn, selectionArguments);

                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);

        }

        // Skips notification only when the delete matched nothing.
        if (count != 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    /**
     * Returns null for every URI, so no MIME type is ever reported.
     */
    @Override
    public synchronized String getType(Uri uri)
    {
        return null;
    }
}
