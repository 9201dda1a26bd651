/*
 * Immutable card model holding a name, an author and an already decoded cover Bitmap, all fixed by
 * the constructor.
 */
package rk.com.mangaspace.ui_utils.offline_manga;

import android.graphics.Bitmap;

/**
 * A card of the offline library and the favorites screen: name, author and cover.
 */
public class OfflineMangaItem {
    private String name;
    private String author;
    /**
     * Keeps the decoded image in memory for as long as the item is referenced.
     */
    private Bitmap cover;

    public OfflineMangaItem(String name, String author, Bitmap cover) {
        this.name = name;
        this.author = author;
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public Bitmap getCover() {
        return cover;
    }
}
