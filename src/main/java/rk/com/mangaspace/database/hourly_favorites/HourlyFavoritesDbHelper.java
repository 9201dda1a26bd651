/*
 * Holds hourly_favorites.db, a single table of names keyed by an auto-incremented _id.
 * SQLiteOpenHelper runs onCreate when the file is first opened, and onUpgrade when the stored
 * version is lower than DATABASE_VERSION.
 */
package rk.com.mangaspace.database.hourly_favorites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HourlyFavoritesDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "hourly_favorites.db";

    public HourlyFavoritesDbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // create the table
        String sqlCreateQuery =
                "CREATE TABLE hourly_favorites" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "hourly_favorites_name TEXT NOT NULL" +
                        ");";
        sqLiteDatabase.execSQL(sqlCreateQuery);
    }

    /**
     * The version numbers are ignored: going from 1 to 2 drops the table and rebuilds it empty, so
     * stored names are not carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // delete previous copy of the table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS hourly_favorites");
        // create fresh table
        onCreate(sqLiteDatabase);
    }
}
