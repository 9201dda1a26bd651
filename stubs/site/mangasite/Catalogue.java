// Stand-in for the manga web site's catalogue (part of the site stand-in, see MangaSite): reads a
// catalogue folder, catalogue.json plus the image files it names by paths relative to the folder.
package mangasite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The manga of one catalogue folder, in the file's order, which is the site's popularity order.
 * catalogue.json: {"manga": [{"name", "author", "artist", "status", "genres": [..], "description",
 * "readingDirection": "RTL" or "LTR", "hot": bool, "cover": file, "chapters": [{"number",
 * "releasedDaysAgo": 0 today / 1 yesterday / .., "pages": [file, ..]}], "videos": [{"id", "title",
 * "thumbnail": file}]}]}; files are paths relative to the folder, and a manga's slug is made from its name.
 */
final class Catalogue {

    final List<Manga> manga = new ArrayList<>();

    static Catalogue load(File dir) throws IOException {
        File file = new File(dir, "catalogue.json");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Catalogue catalogue = new Catalogue();
        try {
            JSONArray list = new JSONObject(text).getJSONArray("manga");
            for (int i = 0; i < list.length(); i++) {
                catalogue.manga.add(new Manga(dir, list.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IOException("bad catalogue " + file + ": " + e.getMessage(), e);
        }
        return catalogue;
    }

    Manga bySlug(String slug) {
        for (Manga m : manga) {
            if (m.slug.equals(slug)) {
                return m;
            }
        }
        return null;
    }

    /** The site's address for a name: the same rule the app's StringUtils.toSlug applies. */
    static String slug(String name) {
        return name.toLowerCase().replaceAll("[^-^ a-z0-9]", "").replace(" - ", "-")
                .replaceAll(" +", " ").replaceAll("[^a-z0-9]", "-");
    }

    /** The path of a genre under /popular/: "Martial Arts" is "martial-arts". */
    static String genrePath(String genre) {
        return genre.toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    static final class Manga {
        final String name;
        final String slug;
        final String author;
        final String artist;
        final String status;
        final List<String> genres = new ArrayList<>();
        final String description;
        final boolean rightToLeft;
        final boolean hot;
        final File cover;
        final List<Chapter> chapters = new ArrayList<>();
        final List<Video> videos = new ArrayList<>();

        Manga(File dir, JSONObject o) throws JSONException {
            name = o.getString("name");
            slug = slug(name);
            author = o.optString("author", "");
            artist = o.optString("artist", "");
            status = o.optString("status", "");
            JSONArray g = o.optJSONArray("genres");
            for (int i = 0; g != null && i < g.length(); i++) {
                genres.add(g.getString(i));
            }
            description = o.optString("description", "");
            rightToLeft = "RTL".equalsIgnoreCase(o.optString("readingDirection", "RTL"));
            hot = o.optBoolean("hot", false);
            cover = new File(dir, o.getString("cover"));
            JSONArray c = o.optJSONArray("chapters");
            for (int i = 0; c != null && i < c.length(); i++) {
                chapters.add(new Chapter(dir, c.getJSONObject(i)));
            }
            JSONArray v = o.optJSONArray("videos");
            for (int i = 0; v != null && i < v.length(); i++) {
                videos.add(new Video(dir, v.getJSONObject(i)));
            }
        }

        Chapter chapter(int number) {
            for (Chapter c : chapters) {
                if (c.number == number) {
                    return c;
                }
            }
            return null;
        }

        boolean hasGenre(String path) {
            for (String g : genres) {
                if (genrePath(g).equals(path)) {
                    return true;
                }
            }
            return false;
        }
    }

    static final class Chapter {
        final int number;
        /** Release day as days before today: 0 is today, 1 yesterday. */
        final int releasedDaysAgo;
        final List<File> pages = new ArrayList<>();

        Chapter(File dir, JSONObject o) throws JSONException {
            number = o.getInt("number");
            releasedDaysAgo = o.getInt("releasedDaysAgo");
            JSONArray p = o.getJSONArray("pages");
            for (int i = 0; i < p.length(); i++) {
                pages.add(new File(dir, p.getString(i)));
            }
        }
    }

    static final class Video {
        final String id;
        final String title;
        final File thumbnail;

        Video(File dir, JSONObject o) throws JSONException {
            id = o.getString("id");
            title = o.getString("title");
            thumbnail = new File(dir, o.getString("thumbnail"));
        }
    }
}
