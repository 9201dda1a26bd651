/*
 * Stores offline_manga_data.db with one table whose rows pair a name with a chapter and a page,
 * all kept as text. SQLiteOpenHelper creates the table on first open and calls onUpgrade once
 * DATABASE_VERSION is raised above the stored version.
 */
package rk.com.mangaspace.database.offline_manga_data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineMangaDataDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "offline_manga_data.db";

    public OfflineMangaDataDbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // create the table
        String sqlCreateQuery =
                "CREATE TABLE offline_manga_data" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "offline_manga_data_name TEXT NOT NULL," +
                        "offline_manga_data_chapter TEXT NOT NULL," +
                        "offline_manga_data_page TEXT NOT NULL" +
                        ");";
        // Chapter and page are TEXT, so SQL compares them as strings: in an ORDER BY, chapter "10"
        // sorts before "9".
        sqLiteDatabase.execSQL(sqlCreateQuery);
    }

    /**
     * Dropping and recreating discards every saved row, whatever the two version numbers are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // delete previous copy of the table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS offline_manga_data");
        // create fresh table
        onCreate(sqLiteDatabase);
    }
}
