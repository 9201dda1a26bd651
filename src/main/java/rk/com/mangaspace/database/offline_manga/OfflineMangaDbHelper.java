/*
 * Creates offline_manga.db, a one-table store where each row needs a name, an author and an image
 * blob. SQLiteOpenHelper calls onCreate when the file does not yet exist, and onUpgrade when
 * DATABASE_VERSION exceeds the stored version.
 */
package rk.com.mangaspace.database.offline_manga;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineMangaDbHelper extends SQLiteOpenHelper {
    final private static int DATABASE_VERSION = 1;
    final private static String DATABASE_NAME = "offline_manga.db";

    public OfflineMangaDbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // create the table
        String sqlCreateQuery =
                "CREATE TABLE offline_manga" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "offline_manga_name TEXT NOT NULL," +
                        "offline_manga_author TEXT NOT NULL," +
                        "offline_manga_image BLOB NOT NULL" +
                        ");";
        // Because every data column is NOT NULL, SQLite rejects any row that omits the name,
        // author or image.
        sqLiteDatabase.execSQL(sqlCreateQuery);
    }

    /**
     * Rebuilding from scratch wipes all stored rows on any version bump, whatever oldVersion was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // delete previous copy of the table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS offline_manga");
        // create fresh table
        onCreate(sqLiteDatabase);
    }
}
