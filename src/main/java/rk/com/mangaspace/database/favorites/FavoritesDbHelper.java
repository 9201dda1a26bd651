/*
 * Keeps favorites in their own SQLite file with one table of name, author and image rows.
 * SQLiteOpenHelper calls onCreate the first time the file is opened, and onUpgrade when the stored
 * version is below DATABASE_VERSION.
 */
package rk.com.mangaspace.database.favorites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoritesDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade drop and rebuild the table, so every saved favorite is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "favorites.db";

    public FavoritesDbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // create the table
        String sqlCreateQuery =
                "CREATE TABLE favorites" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "favorites_name TEXT NOT NULL," +
                        "favorites_author TEXT NOT NULL," +
                        "favorites_image BLOB NOT NULL" +
                        ");";
        // Every data column is NOT NULL, so SQLite rejects a row that leaves out the name, author
        // or image.
        sqLiteDatabase.execSQL(sqlCreateQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // delete previous copy of the table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS favorites");
        // create fresh table
        onCreate(sqLiteDatabase);
    }
}
