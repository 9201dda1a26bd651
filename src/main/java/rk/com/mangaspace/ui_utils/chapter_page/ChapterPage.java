/*
 * Holds a chapter and a page as two public strings and flattens them into a map keyed "chapter"
 * and "page". The empty constructor leaves both fields null.
 */
package rk.com.mangaspace.ui_utils.chapter_page;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a model for chapter and page numbers, simulating pages.
 */
public class ChapterPage {

    public String chapter;
    public String page;

    public ChapterPage() {
    }

    public ChapterPage(String chapter, String page) {
        this.chapter = chapter;
        this.page = page;
    }

    /**
     * A null field goes into the map as a null value.
     */
    public Map<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("chapter", chapter);
        map.put("page", page);
        return map;
    }
}
