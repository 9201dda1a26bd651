// Stand-in for the manga web site that the app scrapes with jsoup (scraper/*, remote/*) and for the
// video search API (youtube/YoutubeSearcher): a JDK HttpServer on 127.0.0.1 that renders the
// site's pages, the search answer and the images from a catalogue folder (see Catalogue). It
// answers any host, so with the JVM's http.proxyHost/http.proxyPort pointing at it (useAsProxy)
// the app's own http:// URLs reach it unchanged.
package mangasite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pages (any host): /popular/[offset], /popular/genre[/offset], /slug, /slug/chapter[/page],
 * /latest/, /youtube/v3/search?q=..&maxResults=..; images under /cover/, /pages/, /thumbnails/.
 * Anything else, or an unknown manga, chapter, page or file, answers 404.
 */
public final class MangaSite {

    /** The popular listing shows this many manga a page and is paged by this offset. */
    private static final int PAGE_SIZE = 30;
    /** The latest page shows the chapters released this many days back, today included. */
    private static final int LATEST_DAYS = 7;

    private final File dir;
    private final HttpServer server;
    private final ExecutorService executor;

    private MangaSite(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "manga-site");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the site on a free port of 127.0.0.1, serving the given catalogue folder. */
    public static MangaSite start(File catalogueDir) throws IOException {
        // fails here rather than on the first request when the folder has no readable catalogue
        Catalogue.load(catalogueDir);
        MangaSite site = new MangaSite(catalogueDir);
        site.server.start();
        return site;
    }

    /** The demo catalogue shipped in stubs/site-data/demo of the project's base folder. */
    public static File demoCatalogue() {
        return new File(System.getProperty("user.dir"), "stubs/site-data/demo");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The proxy properties useAsProxy replaces, with the values they had before. */
    private static final String[] PROXY_PROPERTIES =
            {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "mangaspace.youtube.base"};
    private final Map<String, String> savedProperties = new HashMap<>();

    /**
     * Points the JVM's HTTP traffic and the video search at this site. HTTPS goes to it too, so
     * that no https address in the app leaves this machine: the site refuses CONNECT.
     */
    public MangaSite useAsProxy() {
        String[] values = {"127.0.0.1", String.valueOf(port()), "127.0.0.1", String.valueOf(port()),
                "http://127.0.0.1:" + port()};
        for (int i = 0; i < values.length; i++) {
            String old = System.setProperty(PROXY_PROPERTIES[i], values[i]);
            if (!savedProperties.containsKey(PROXY_PROPERTIES[i])) {
                savedProperties.put(PROXY_PROPERTIES[i], old);
            }
        }
        return this;
    }

    /** Stops the site and puts back the properties useAsProxy replaced. */
    public void stop() {
        savedProperties.forEach((key, value) -> {
            if (value == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, value);
            }
        });
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            URI uri = exchange.getRequestURI();
            // a proxy request carries the absolute URI; a direct one only the Host header
            String host = uri.getAuthority() != null ? uri.getAuthority() : exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            List<String> path = new ArrayList<>();
            for (String s : uri.getPath().split("/")) {
                if (!s.isEmpty()) {
                    path.add(s);
                }
            }
            route(exchange, Catalogue.load(dir), base, path, uri.getRawQuery());
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex, Catalogue cat, String base, List<String> path, String query) throws IOException, JSONException {
        int n = path.size();
        String first = n > 0 ? path.get(0) : "";
        if (first.equals("popular") && n <= 3) {
            popular(ex, cat, base, path.subList(1, n));
        } else if (first.equals("latest") && n == 1) {
            html(ex, latest(cat));
        } else if (path.equals(Arrays.asList("youtube", "v3", "search"))) {
            search(ex, cat, base, query);
        } else if (first.equals("cover") && n == 3) {
            Catalogue.Manga m = cat.bySlug(path.get(1));
            boolean known = m != null && (path.get(2).equals(m.slug + "-l0.jpg") || path.get(2).equals(m.slug + "-r0.jpg"));
            file(ex, known ? m.cover : null);
        } else if (first.equals("pages") && n == 4) {
            file(ex, pageFile(cat, path.get(1), path.get(2), path.get(3)));
        } else if (first.equals("thumbnails") && n == 2) {
            file(ex, thumbnailFile(cat, path.get(1)));
        } else if (n == 1 && cat.bySlug(first) != null) {
            html(ex, mangaPage(cat.bySlug(first), base));
        } else if ((n == 2 || n == 3) && cat.bySlug(first) != null) {
            Catalogue.Manga m = cat.bySlug(first);
            Catalogue.Chapter c = m.chapter(toInt(path.get(1)));
            int page = n == 3 ? toInt(path.get(2)) : 1;
            if (c != null && page >= 1 && page <= c.pages.size()) {
                html(ex, chapterPage(m, c, page, base));
            } else {
                notFound(ex);
            }
        } else {
            notFound(ex);
        }
    }

    // /popular/, /popular/<offset>, /popular/<genre>, /popular/<genre>/<offset>
    private void popular(HttpExchange ex, Catalogue cat, String base, List<String> args) throws IOException {
        String genre = null;
        int offset = 0;
        if (args.size() == 2 || (args.size() == 1 && toInt(args.get(0)) < 0)) {
            genre = args.get(0);
        }
        if (args.size() == 2 || (args.size() == 1 && genre == null)) {
            offset = toInt(args.get(args.size() - 1));
        }
        List<Catalogue.Manga> listed = new ArrayList<>();
        for (Catalogue.Manga m : cat.manga) {
            if (genre == null || m.hasGenre(genre)) {
                listed.add(m);
            }
        }
        if (offset < 0 || (offset > 0 && offset >= listed.size())) {
            notFound(ex);
            return;
        }
        String prefix = genre == null ? "/popular/" : "/popular/" + genre + "/";
        int last = listed.isEmpty() ? 0 : (listed.size() - 1) / PAGE_SIZE * PAGE_SIZE;
        StringBuilder b = new StringBuilder("<div id=\"mangaresults\">\n");
        for (Catalogue.Manga m : listed.subList(offset, Math.min(offset + PAGE_SIZE, listed.size()))) {
            b.append("<div class=\"mangaresultitem\"><div class=\"mangaresultinner\">\n")
                    .append("<div class=\"imgsearchresults\" style=\"background-image:url('")
                    .append(esc(coverUrl(m, base, "r0"))).append("')\"></div>\n")
                    .append("<div class=\"result_info c2\">\n")
                    .append("<div class=\"manga_name\"><h3><a href=\"/").append(m.slug).append("\">")
                    .append(esc(m.name)).append("</a></h3></div>\n")
                    .append("<div class=\"manga_type\">").append(direction(m)).append("</div>\n")
                    .append("<div class=\"manga_genre\">").append(esc(String.join(", ", m.genres))).append("</div>\n")
                    .append("<div class=\"author_name\">").append(esc(m.author)).append("</div>\n")
                    .append("<div class=\"chapter_count\">").append(m.chapters.size()).append(" chapters</div>\n")
                    .append("</div></div></div>\n");
        }
        b.append("</div>\n");
        // pager: first, previous, current page, next, last (the last page's offset ends its link)
        b.append("<div id=\"sp\"><a href=\"").append(prefix).append("\">&lt;&lt;</a>")
                .append("<a href=\"").append(prefix).append(Math.max(offset - PAGE_SIZE, 0)).append("\">&lt;</a>")
                .append("<strong>").append(offset / PAGE_SIZE + 1).append("</strong>")
                .append("<a href=\"").append(prefix).append(Math.min(offset + PAGE_SIZE, last)).append("\">&gt;</a>")
                .append("<a href=\"").append(prefix).append(last).append("\">&gt;&gt;</a></div>\n");
        html(ex, page("Popular Manga", b.toString()));
    }

    private String mangaPage(Catalogue.Manga m, String base) {
        StringBuilder genres = new StringBuilder();
        for (String g : m.genres) {
            genres.append("<a href=\"/popular/").append(Catalogue.genrePath(g)).append("\"><span class=\"genretags\">")
                    .append(esc(g)).append("</span></a> ");
        }
        int newest = Integer.MAX_VALUE;
        for (Catalogue.Chapter c : m.chapters) {
            newest = Math.min(newest, c.releasedDaysAgo);
        }
        StringBuilder b = new StringBuilder();
        b.append("<div id=\"mangaimg\"><img src=\"").append(esc(coverUrl(m, base, "l0"))).append("\" alt=\"")
                .append(esc(m.name)).append("\"></div>\n")
                .append("<div id=\"mangaproperties\"><table><tbody>\n")
                .append(row("Name:", "<h2 class=\"aname\">" + esc(m.name) + "</h2>"))
                .append(row("Last Updated:", newest == Integer.MAX_VALUE ? "" : date(newest)))
                .append(row("Author:", esc(m.author)))
                .append(row("Reading Direction:", direction(m)))
                .append(row("Artist:", esc(m.artist)))
                .append(row("Chapters:", String.valueOf(m.chapters.size())))
                .append(row("Status:", esc(m.status)))
                .append(row("Genre:", genres.toString()))
                .append("</tbody></table></div>\n")
                .append("<div id=\"readmangasum\"><h2>").append(esc(m.name)).append(" Summary</h2><p>")
                .append(esc(m.description)).append("</p></div>\n")
                .append("<div id=\"chapterlist\"><table id=\"listing\"><tbody>\n");
        List<Catalogue.Chapter> ascending = new ArrayList<>(m.chapters);
        ascending.sort((x, y) -> Integer.compare(x.number, y.number));
        for (Catalogue.Chapter c : ascending) {
            b.append("<tr><td><a href=\"/").append(m.slug).append("/").append(c.number).append("\">")
                    .append(esc(m.name)).append(" ").append(c.number).append("</a></td><td>")
                    .append(c.number).append("</td></tr>\n");
        }
        b.append("</tbody></table></div>\n");
        return page(m.name, b.toString());
    }

    private String chapterPage(Catalogue.Manga m, Catalogue.Chapter c, int pageNumber, String base) {
        String chapterPath = "/" + m.slug + "/" + c.number;
        StringBuilder options = new StringBuilder();
        for (int p = 1; p <= c.pages.size(); p++) {
            options.append("<option value=\"").append(chapterPath).append(p == 1 ? "" : "/" + p).append("\"")
                    .append(p == pageNumber ? " selected" : "").append(">").append(p).append("</option>");
        }
        String next = pageNumber < c.pages.size() ? chapterPath + "/" + (pageNumber + 1) : "/" + m.slug;
        String body = "<div id=\"topchapter\"><h1><a href=\"/" + m.slug + "\">" + esc(m.name) + "</a> " + c.number + "</h1>\n"
                + "<div id=\"selectpage\"><select id=\"pageMenu\">" + options + "</select> of " + c.pages.size() + "</div></div>\n"
                + "<div id=\"imgholder\"><a href=\"" + next + "\"><img id=\"img\" src=\""
                + esc(base + "/pages/" + m.slug + "/" + c.number + "/" + pageName(c, pageNumber)) + "\" alt=\""
                + esc(m.name) + " " + c.number + " - Page " + pageNumber + "\"></a></div>\n";
        return page(m.name + " " + c.number + " - Page " + pageNumber, body);
    }

    // one row per manga and release day, newest day first, the day's chapters newest first
    private String latest(Catalogue cat) {
        StringBuilder b = new StringBuilder("<div id=\"latestchapters\"><table class=\"updates\">\n");
        for (int day = 0; day < LATEST_DAYS; day++) {
            for (Catalogue.Manga m : cat.manga) {
                List<Integer> numbers = new ArrayList<>();
                for (Catalogue.Chapter c : m.chapters) {
                    if (c.releasedDaysAgo == day) {
                        numbers.add(c.number);
                    }
                }
                if (numbers.isEmpty()) {
                    continue;
                }
                numbers.sort((x, y) -> Integer.compare(y, x));
                b.append("<tr><td class=\"c1\">").append(day == 0 ? "Today" : day == 1 ? "Yesterday" : date(day))
                        .append("</td><td><a class=\"chapter\" href=\"/").append(m.slug).append("\"><strong>")
                        .append(esc(m.name)).append("</strong></a>");
                if (m.hot) {
                    b.append(" <span class=\"hot\">hot</span>");
                }
                for (int number : numbers) {
                    b.append(" <a class=\"chaptersrec\" href=\"/").append(m.slug).append("/").append(number).append("\">")
                            .append(esc(m.name)).append(" ").append(number).append("</a>");
                }
                b.append("</td></tr>\n");
            }
        }
        b.append("</table></div>\n");
        return page("Latest Manga Releases", b.toString());
    }

    // the video search: videos whose title holds every word of q, in catalogue order, at most maxResults
    private void search(HttpExchange ex, Catalogue cat, String base, String query) throws IOException, JSONException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String q = params.get("q");
        // A missing or blank q answers 400 here, while the YouTube Data API treats q as optional
        // and instead requires part; part and key are both ignored here.
        if (q == null || q.trim().isEmpty()) {
            // The YouTube Data API's error body also carries an errors array and a status, which
            // are left out here.
            JSONObject error = new JSONObject().put("error", new JSONObject().put("code", 400).put("message", "Required parameter: q"));
            send(ex, 400, "application/json; charset=UTF-8", error.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        int max = params.containsKey("maxResults") ? toInt(params.get("maxResults")) : 5;
        // A negative or non-numeric maxResults falls back to 5 here, since toInt gives -1 for
        // non-digits, and large values are not capped; the YouTube Data API accepts only 0 to 50
        // and answers 400 otherwise.
        if (max < 0) {
            max = 5;
        }
        List<String> words = words(q);
        JSONArray items = new JSONArray();
        int total = 0;
        for (Catalogue.Manga m : cat.manga) {
            for (Catalogue.Video v : m.videos) {
                // A video matches here when its title holds every query word, and results come in
                // catalogue order; the YouTube Data API ranks by relevance and also matches beyond
                // titles.
                if (words(v.title).containsAll(words) && total++ < max) {
                    items.put(new JSONObject()
                            .put("kind", "youtube#searchResult")
                            .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", v.id))
                            .put("snippet", new JSONObject().put("title", v.title)
                                    .put("thumbnails", new JSONObject().put("medium", new JSONObject()
                                            .put("url", base + "/thumbnails/" + v.id + extension(v.thumbnail))))));
                }
            }
        }
        // The YouTube Data API's answer also carries etag, regionCode and, when there are more
        // results, nextPageToken, which are left out here, as is each item's etag.
        JSONObject answer = new JSONObject().put("kind", "youtube#searchListResponse")
                .put("pageInfo", new JSONObject().put("resultsPerPage", max).put("totalResults", total))
                .put("items", items);
        send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    // /pages/<slug>/<chapter>/page-<page, zero padded>.<ext>
    private static File pageFile(Catalogue cat, String slug, String chapter, String name) {
        Catalogue.Manga m = cat.bySlug(slug);
        Catalogue.Chapter c = m == null ? null : m.chapter(toInt(chapter));
        if (c == null || !name.startsWith("page-") || name.indexOf('.') < 0) {
            return null;
        }
        int p = toInt(name.substring(5, name.indexOf('.')));
        return p >= 1 && p <= c.pages.size() && name.equals(pageName(c, p)) ? c.pages.get(p - 1) : null;
    }

    private static File thumbnailFile(Catalogue cat, String name) {
        for (Catalogue.Manga m : cat.manga) {
            for (Catalogue.Video v : m.videos) {
                if (name.equals(v.id + extension(v.thumbnail))) {
                    return v.thumbnail;
                }
            }
        }
        return null;
    }

    /** The page image's file name: the download service keeps the text after its last '-'. */
    private static String pageName(Catalogue.Chapter c, int page) {
        return String.format("page-%03d", page) + extension(c.pages.get(page - 1));
    }

    /** The cover's URL: size "r0" in the listing, "l0" (what the app derives from it) on the manga page. */
    private static String coverUrl(Catalogue.Manga m, String base, String size) {
        return base + "/cover/" + m.slug + "/" + m.slug + "-" + size + ".jpg";
    }

    private static String direction(Catalogue.Manga m) {
        return m.rightToLeft ? "Right to Left" : "Left to Right";
    }

    private static String date(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    private static String row(String title, String value) {
        return "<tr><td class=\"propertytitle\">" + title + "</td><td>" + value + "</td></tr>\n";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>\n"
                + body + "</body></html>\n";
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
    }

    /** The number a path segment holds, or -1. */
    private static int toInt(String s) {
        return s.matches("[0-9]{1,9}") ? Integer.parseInt(s) : -1;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void html(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex, File file) throws IOException {
        if (file == null || !file.isFile()) {
            notFound(ex);
            return;
        }
        String ext = extension(file).toLowerCase();
        String type = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : ext.equals(".webp") ? "image/webp" : "image/jpeg";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/html; charset=utf-8", page("404 Not Found", "<h1>404 Not Found</h1>\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
