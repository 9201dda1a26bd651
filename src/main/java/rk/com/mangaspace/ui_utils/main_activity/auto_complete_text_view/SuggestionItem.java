/*
 * Immutable pair of a manga name and cover URL; its package-private getters feed the adapter's
 * filtering, row display and slug.
 */
package rk.com.mangaspace.ui_utils.main_activity.auto_complete_text_view;

/**
 * Manga items for autocomplete text view
 */

public class SuggestionItem {

    private final String name;
    private final String coverUrl;

    public SuggestionItem(String name, String coverUrl) {

        this.name = name;

        this.coverUrl = coverUrl;
    }

    String getName() {
        return name;
    }

    String getCoverUrl() {
        return coverUrl;
    }

}
