/*
 * Holds a fixed list of 37 genre names. The constructor fills it in alphabetical order, and the
 * getter hands it out.
 */
package rk.com.mangaspace.model;

import java.util.ArrayList;

/**
 * Contains well known genres
 */
public class GenreList {
    /**
     * Each instance builds its own list, so changes made through one instance's getter never reach
     * another instance.
     */
    private ArrayList<String> genres=new ArrayList<>();

    /**
     * Adds the names in the order shown, so callers that display or index the list see this
     * alphabetical order.
     */
    public GenreList() {
        genres.add("Action");
        genres.add("Adventure");
        genres.add("Comedy");
        genres.add("Demons");
        genres.add("Drama");
        genres.add("Ecchi");
        genres.add("Fantasy");
        genres.add("Gender Bender");
        genres.add("Harem");
        genres.add("Historical");
        genres.add("Horror");
        genres.add("Josei");
        genres.add("Magic");
        genres.add("Martial Arts");
        genres.add("Mature");
        genres.add("Mecha");
        genres.add("Military");
        genres.add("Mystery");
        genres.add("One Shot");
        genres.add("Psychological");
        genres.add("Romance");
        genres.add("School Life");
        genres.add("Sci-Fi");
        genres.add("Seinen");
        genres.add("Shoujo");
        genres.add("Shoujoai");
        genres.add("Shounen");
        genres.add("Shounenai");
        genres.add("Slice of Life");
        genres.add("Smut");
        genres.add("Sports");
        genres.add("Super Power");
        genres.add("Supernatural");
        genres.add("Tragedy");
        genres.add("Vampire");
        genres.add("Yaoi");
        genres.add("Yuri");
    }

    /**
     * Returns the field itself, not a copy, so a caller that adds or removes names changes this
     * instance's list.
     */
    public ArrayList<String> getGenres() {
        return genres;
    }
}
