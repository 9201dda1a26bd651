/*
 * Immutable holder of a manga's name, id, author and cover, all fixed by the constructor. The
 * constructor takes the name before the id, so callers must pass the arguments in that order.
 */
package rk.com.mangaspace.data.model;

/**
 * One manga of the catalogue as the lists show it.
 */
public class Category {
    private String name;
    private String id;
    private String author;
    private String cover;

    public Category(String name, String id, String author, String cover) {
        this.name = name;
        this.id = id;
        this.author = author;
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCover() {
        return cover;
    }
}
