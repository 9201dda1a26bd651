/*
 * Robolectric tests that drive the downloads screen and the download service against a locally
 * started demo site, then check what the service leaves behind: page files and a download_ok.bin
 * marker under the cache folder "Offline Manga/iron-lotus/<chapter>", one row in the offline manga
 * table, and its notification and toasts. Other tests build those folders and rows directly with
 * downloaded and addOfflineManga, then open the offline library, chapters and reader screens over
 * them. Static state on the screens and the service, such as isDownloading, selectedChapters and
 * mangaRemoved, is set or reset before the screens use it. Work that runs on background threads is
 * awaited with TestSupport.waitUntil, and work posted to the UI is run by idling the main looper.
 */
package rk.com.mangaspace;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mangasite.MangaSite;
import rk.com.mangaspace.database.offline_manga.OfflineMangaContract;
import rk.com.mangaspace.database.offline_manga_data.OfflineMangaDataContract;
import rk.com.mangaspace.model.details.MangaInfo;
import rk.com.mangaspace.scraper.MangaDetailFetcher;
import rk.com.mangaspace.services.intent_services.MangaSpaceIntentService;

/**
 * Downloads against the stand-in site, and the offline library, chapters and reader
 * over downloaded files.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsOfflineTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only set by tests that need the network; the other tests leave it null, which tearDown
     * checks for.
     */
    private MangaSite site;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        // The flag is static, so a value left by an earlier test in the same process would make
        // the service treat this download as one already running.
        MangaSpaceIntentService.isDownloading = false;
        // about 3.8 GB free on the data partition (4 KB blocks)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
    }

    @After
    public void tearDown() {
        // Tests that never start a site leave the field null.
        if (site != null) {
            site.stop();
        }
    }

    /** The downloads screen of Iron Lotus (3 chapters), started as the info screen's download icon starts it. */
    private DownloadsActivity openDownloads() throws IOException {
        // The site is started first because fetchMangaDetails reads the details from it, and the
        // resulting MangaInfo travels to the screen as an extra, as the info screen sends it.
        site = TestSupport.startDemoSite();
        MangaInfo info = MangaDetailFetcher.fetchMangaDetails("iron-lotus", app);
        Intent intent = new Intent(app, DownloadsActivity.class)
                .putExtra("lastChapter", info.getLastChapter())
                .putExtra("mangaInfoObject", info);
        // setup runs create, start and resume; idling the main looper then runs the posted work,
        // so the chapter rows are bound before tick looks up their view holders.
        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void tick(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // visible positions can be ticked; the click goes through the check box's own listener.
        list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.download_manga_recycler_list_item_check_box).performClick();
    }

    private static String[] sortedList(File dir) {
        // File.list gives no fixed order, so the names are sorted before they are compared; on a
        // missing folder it returns null and the sort throws.
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void downloadingTwoChaptersSavesTheirPagesAndAddsTheOfflineManga() throws Exception {
        DownloadsActivity activity = openDownloads();
        RecyclerView list = activity.findViewById(R.id.download_manga_recycler);
        // Positions 0 and 1 hold chapters 1 and 2, the two folders the assertions below expect;
        // chapter 3 stays unticked.
        tick(list, 0);
        tick(list, 1);
        activity.findViewById(R.id.download_manga_download_arrow_icon).performClick();

        // The arrow does not start the download itself: it starts ShowAdActivity for a result, and
        // the service is only started once that result comes back as RESULT_OK, which
        // receiveResult delivers here.
        ShadowActivity.IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShowAdActivity.class.getName(), ad.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(ad.intent, Activity.RESULT_OK, null);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());

        // The shadow application only records the service intent; buildService then runs it with
        // flags 0 and start id 1.
        Intent download = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MangaSpaceIntentService.class, download).create().startCommand(0, 1);

        // The service's worker posts the progress; what clears it runs on the main looper, which
        // stands still until waitUntil below.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Polls for up to 20 seconds without idling the main looper, so the notification cannot be
        // cleared before its chapter 2 text is seen; the short sleep lets the worker thread make
        // progress.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!"Saving Chapter 2".equals(notificationText(notifications))) {
            assertTrue("no progress notification", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }

        File manga = new File(app.getCacheDir(), "Offline Manga/iron-lotus");
        // All four conditions must hold at once: both chapter markers on disk, no notification
        // left and exactly one offline manga row.
        TestSupport.waitUntil(() -> new File(manga, "1/download_ok.bin").exists()
                && new File(manga, "2/download_ok.bin").exists()
                && shadowOf(notifications).size() == 0 && offlineMangaCount() == 1);
        // Chapter 1 has three pages and chapter 2 has two; pages are named by a three-digit
        // number, and the marker sits beside them.
        assertEquals(Arrays.asList("001.png", "002.png", "003.png", "download_ok.bin"), Arrays.asList(sortedList(new File(manga, "1"))));
        assertEquals(Arrays.asList("001.png", "002.png", "download_ok.bin"), Arrays.asList(sortedList(new File(manga, "2"))));
        // Chapter 3 was never ticked, so the service creates no folder for it.
        assertFalse(new File(manga, "3").exists());
        assertFalse(MangaSpaceIntentService.isDownloading);
        assertEquals("Downloaded and saved", ShadowToast.getTextOfLatestToast());

        // The name, the author and a non-empty cover blob come from the MangaInfo the download
        // carried.
        try (Cursor row = app.getContentResolver().query(OfflineMangaContract.offlineMangaUri, null, null, null, null)) {
            row.moveToFirst();
            assertEquals("Iron Lotus", row.getString(row.getColumnIndex("offline_manga_name")));
            assertEquals("Mei Arakawa", row.getString(row.getColumnIndex("offline_manga_author")));
            assertTrue(row.getBlob(row.getColumnIndex("offline_manga_image")).length > 0);
        }
    }

    /** What the downloads screen starts the download service with, for Iron Lotus and these chapters. */
    private Intent download(String... chapters) {
        // The action string and the extra keys must match what the service reads;
        // fetchMangaDetails needs the site to be running already.
        return new Intent(app, MangaSpaceIntentService.class)
                .setAction("rk.com.mangaspace.services.intent_services.action.DOWNLOAD_MANGA")
                .putExtra("mangaInfoObject", MangaDetailFetcher.fetchMangaDetails("iron-lotus", app))
                .putStringArrayListExtra("episodesToDownload", new ArrayList<>(Arrays.asList(chapters)));
    }

    @Test
    public void aChapterMissingAPageGetsNoMarkAndTheDownloadStillEnds() throws Exception {
        // page 2 of chapter 1 (not its last page) and of chapter 2 (its last) is not on the site
        site = TestSupport.startSite(TestSupport.demoCatalogueCopy(temp.newFolder(), catalogue -> {
            JSONArray chapters = catalogue.getJSONArray("manga").getJSONObject(0).getJSONArray("chapters");
            // Index 1 is each chapter's second page; put replaces that entry with a path the
            // catalogue copy does not contain.
            chapters.getJSONObject(0).getJSONArray("pages").put(1, "pages/missing.png");
            chapters.getJSONObject(1).getJSONArray("pages").put(1, "pages/missing.png");
        }));
        // All three chapters are requested: the failed page must cost only its own chapter, and
        // the run must still end with the row added, the flag cleared and the notification gone.
        Robolectric.buildService(MangaSpaceIntentService.class, download("1", "2", "3")).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        TestSupport.waitUntil(() -> offlineMangaCount() == 1 && !MangaSpaceIntentService.isDownloading && shadowOf(notifications).size() == 0);
        File manga = new File(app.getCacheDir(), "Offline Manga/iron-lotus");
        // [false, false, true]: a chapter with any page that failed gets no marker, whether that
        // page is in the middle or at the end, while chapter 3 completes.
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(new File(manga, "1/download_ok.bin").exists(),
                new File(manga, "2/download_ok.bin").exists(), new File(manga, "3/download_ok.bin").exists()));
    }

    @Test
    public void pagesSkippedOfflineFailTheChapterAndEndTheDownload() throws Exception {
        site = TestSupport.startDemoSite();
        // The intent is built while the network is still up, because download() fetches the manga
        // details from the site.
        Intent download = download("1");
        // the network is gone once the page count is read: every page request is skipped
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildService(MangaSpaceIntentService.class, download).create().startCommand(0, 1);
        // The service reports the failure with a "Download error" toast; afterwards the chapter
        // folder must be gone and no notification left.
        TestSupport.waitUntil(() -> "Download error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MangaSpaceIntentService.isDownloading);
        assertFalse(new File(app.getCacheDir(), "Offline Manga/iron-lotus/1").exists());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    /**
     * Returns the text of the first notification, or null when there is none; String.valueOf turns
     * a missing text into "null".
     */
    private static String notificationText(NotificationManager notifications) {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return null;
    }

    private int offlineMangaCount() {
        try (Cursor rows = app.getContentResolver().query(OfflineMangaContract.offlineMangaUri, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void downloadRefusesAnEmptySelectionNoNetworkAndAnInvalidRange() throws Exception {
        DownloadsActivity activity = openDownloads();
        View arrow = activity.findViewById(R.id.download_manga_download_arrow_icon);
        // Nothing is ticked yet, so the empty selection check fires first.
        arrow.performClick();
        assertEquals("Please select chapters to download", ShadowToast.getTextOfLatestToast());

        // a range past the last chapter is refused and the dialog stays; 2 to 3 ticks both
        activity.findViewById(R.id.download_manga_numbered_list_icon).performClick();
        // The latest dialog is the range dialog that the numbered list icon just opened.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText from = dialog.findViewById(R.id.download_manga_edit_text_start_range);
        EditText to = dialog.findViewById(R.id.download_manga_edit_text_end_range);
        from.setText("2");
        // 4 is past the last chapter of Iron Lotus, which is 3.
        to.setText("4");
        dialog.findViewById(R.id.download_manga_ok_button).performClick();
        assertEquals("Please enter valid numbers", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        to.setText("3");
        dialog.findViewById(R.id.download_manga_ok_button).performClick();
        assertFalse(dialog.isShowing());
        // A range of 2 to 3 is inclusive, so 3 - 2 + 1 = 2 chapters end up in the static
        // selection.
        assertEquals(2, DownloadsActivity.selectedChapters.size());

        // The network is removed only after a valid selection exists, so the no-network check is
        // the one that refuses this click.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        arrow.performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());

        // None of the three refused clicks may start the ad screen or the service.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(app).getNextStartedService());
    }
    @Test
    public void chapterListsSurviveRecreationWithNoChaptersAndInANewProcess() throws Exception {
        // a manga whose last chapter is 0: an empty list, then a rotation
        Intent none = new Intent(app, DownloadsActivity.class).putExtra("lastChapter", "0");
        // A last chapter of "0" gives an empty list with no mangaInfoObject extra; recreate
        // destroys the screen and builds it again from its saved state.
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class, none).setup().recreate().get();
        downloads.findViewById(R.id.download_manga_numbered_list_icon).performClick();
        // With no chapters, the range dialog is refused with a toast instead of opening.
        assertEquals(app.getString(R.string.range_feature_requires), ShadowToast.getTextOfLatestToast());

        // the chapters screen restored after its process was killed: the static selection is gone
        downloaded("1", 1);
        Intent open = new Intent(app, OfflineChaptersActivity.class).putExtra("mangaId", "iron-lotus").putExtra("mangaName", "Iron Lotus");
        Bundle saved = new Bundle();
        // State is saved after stop and before destroy, the order in which a killed process's
        // screen keeps its bundle.
        Robolectric.buildActivity(OfflineChaptersActivity.class, open).setup().pause().stop().saveInstanceState(saved).destroy();
        // Clearing the static field mimics the loss of a new process; setup(saved) then restores
        // from the bundle alone.
        OfflineChaptersActivity.selectedChapters = null;
        OfflineChaptersActivity chapters = Robolectric.buildActivity(OfflineChaptersActivity.class, open).setup(saved).get();
        // With nothing marked, the trash icon must answer with its toast even though the static
        // selection was lost.
        chapters.findViewById(R.id.offline_chapters_trash_icon).performClick();
        assertEquals(app.getString(R.string.please_mark_chapters_to_delete), ShadowToast.getTextOfLatestToast());
    }

    /** A chapter folder as the download service leaves it: numbered page images and download_ok.bin. */
    private void downloaded(String chapter, int pages) throws IOException {
        // The same folder layout the download service writes: the cache folder, then "Offline
        // Manga/iron-lotus/<chapter>".
        File dir = new File(app.getCacheDir(), "Offline Manga/iron-lotus/" + chapter);
        dir.mkdirs();
        for (int p = 1; p <= pages; p++) {
            // Odd pages get the light image and even pages the grey one, so page 1 is light, page
            // 2 grey and page 3 light; assertShown relies on this.
            Files.copy(new File(MangaSite.demoCatalogue(), p % 2 == 0 ? "pages/page-grey.png" : "pages/page-light.png").toPath(),
                    new File(dir, String.format("%03d.png", p)).toPath());
        }
        // The marker is created after the pages; the chapters screen lists only folders that
        // contain it.
        new File(dir, "download_ok.bin").createNewFile();
    }

    private void addOfflineManga() throws IOException {
        // The columns the download service fills for a finished manga, with the cover taken from
        // the demo catalogue.
        ContentValues values = new ContentValues();
        values.put("offline_manga_name", "Iron Lotus");
        values.put("offline_manga_author", "Mei Arakawa");
        values.put("offline_manga_image", Files.readAllBytes(new File(MangaSite.demoCatalogue(), "covers/iron-lotus.jpg").toPath()));
        app.getContentResolver().insert(OfflineMangaContract.offlineMangaUri, values);
    }

    /** The library, once its grid shows (it stays hidden a second after loading). */
    private ActivityController<OfflineMangaActivity> openLibrary() {
        ActivityController<OfflineMangaActivity> library = Robolectric.buildActivity(OfflineMangaActivity.class).setup();
        shownManga(library);
        return library;
    }

    /** The names in the library's grid once it shows them. */
    private static List<String> shownManga(ActivityController<OfflineMangaActivity> library) {
        RecyclerView grid = library.get().findViewById(R.id.offline_manga_recycler);
        // The grid is filled by a background load, so this polls; the one-second idle then covers
        // the delay before the grid is shown.
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return rows(grid, R.id.offline_manga_manga_title);
    }

    @Test
    public void offlineLibraryShowsItsMangaAfterARemovalRotationsWhileLoadingAndAQuickReopen() throws Exception {
        addOfflineManga();
        // a manga the chapters screen removed, which this screen does not list
        OfflineMangaActivity.mangaRemoved = true;
        OfflineMangaActivity.removedMangaName = "Ember Knights";
        // TestSupport.recreatedWhileQuerying receives the table the library loads from, matching
        // the case of a rotation during loading.
        ActivityController<OfflineMangaActivity> library =
                TestSupport.recreatedWhileQuerying(OfflineMangaActivity.class, OfflineMangaContract.offlineMangaUri);
        assertEquals(Arrays.asList("Iron Lotus"), shownManga(library));
        // A second recreation after loading has finished; the same titles must come back.
        library.recreate();
        assertEquals(Arrays.asList("Iron Lotus"), rows(library.get().findViewById(R.id.offline_manga_recycler), R.id.offline_manga_manga_title));
        library.pause().stop().destroy();

        // left within the second the grid stays hidden, then opened again
        ActivityController<OfflineMangaActivity> left = Robolectric.buildActivity(OfflineMangaActivity.class).setup();
        RecyclerView grid = left.get().findViewById(R.id.offline_manga_recycler);
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        left.pause().stop().destroy();
        // Runs any delayed work the destroyed instance left behind before a new instance opens.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        library = Robolectric.buildActivity(OfflineMangaActivity.class).setup();
        assertEquals(Arrays.asList("Iron Lotus"), shownManga(library));
        library.pause().stop().destroy();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> rows(RecyclerView list, int id) {
        // A 100 ms idle lets posted layout passes finish; only attached children are read, so rows
        // that are not laid out are not counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    @Test
    public void offlineLibraryListsTheDownloadedMangaAndDeleteAllEmptiesIt() throws Exception {
        downloaded("1", 2);
        addOfflineManga();
        ActivityController<OfflineMangaActivity> library = openLibrary();
        OfflineMangaActivity activity = library.get();
        RecyclerView grid = activity.findViewById(R.id.offline_manga_recycler);
        assertEquals(Arrays.asList("Iron Lotus"), rows(grid, R.id.offline_manga_manga_title));
        View garbage = activity.findViewById(R.id.offline_manga_garbage_icon);
        // The delete-all icon shows while the library has an entry.
        assertEquals(View.VISIBLE, garbage.getVisibility());

        garbage.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File offline = new File(app.getCacheDir(), "Offline Manga");
        // The whole "Offline Manga" folder is removed off the main thread, so this polls until it
        // is gone.
        TestSupport.waitUntil(() -> !offline.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, garbage.getVisibility());
        assertEquals(0, offlineMangaCount());
        library.pause().stop().destroy();
    }

    @Test
    public void offlineChaptersListsTheChaptersAndDeletingTheLastReturnsToAnEmptyLibrary() throws Exception {
        downloaded("1", 2);
        downloaded("2", 2);
        new File(app.getCacheDir(), "Offline Manga/iron-lotus/3").mkdirs(); // not finished: not listed
        addOfflineManga();
        ActivityController<OfflineMangaActivity> library = openLibrary();
        RecyclerView grid = library.get().findViewById(R.id.offline_manga_recycler);
        rows(grid, R.id.offline_manga_manga_title);
        // A tap on the first card starts the chapters screen; the intent is captured here and the
        // screen is built by hand below.
        grid.getChildAt(0).findViewById(R.id.offline_manga_list_item_container).performClick();
        Intent open = shadowOf(library.get()).getNextStartedActivity();
        // The library is stopped and its state saved, as when another screen covers it, but it is
        // not destroyed, so it can be resumed later.
        library.pause().stop().saveInstanceState(new Bundle());

        OfflineChaptersActivity chapters = Robolectric.buildActivity(OfflineChaptersActivity.class, open).setup().get();
        RecyclerView list = chapters.findViewById(R.id.offline_chapters_recycler);
        int number = R.id.download_manga_recycler_list_item_chapter_num;
        int box = R.id.download_manga_recycler_list_item_check_box;
        // Only chapters 1 and 2 have markers, so the unfinished folder 3 is left out.
        assertEquals(Arrays.asList("1", "2"), rows(list, number));

        File manga = new File(app.getCacheDir(), "Offline Manga/iron-lotus");
        // Row 0 is chapter 1; deleting it must leave chapter 2's files in place.
        list.getChildAt(0).findViewById(box).performClick();
        chapters.findViewById(R.id.offline_chapters_trash_icon).performClick();
        assertFalse(new File(manga, "1").exists());
        assertTrue(new File(manga, "2/download_ok.bin").exists());
        assertEquals(Arrays.asList("2"), rows(list, number));

        list.getChildAt(0).findViewById(box).performClick();
        chapters.findViewById(R.id.offline_chapters_trash_icon).performClick();
        assertFalse(new File(manga, "2").exists());
        // Deleting the last chapter also removes the offline manga row and starts the library
        // screen again.
        assertEquals(0, offlineMangaCount());
        assertEquals(OfflineMangaActivity.class.getName(), shadowOf(chapters).getNextStartedActivity().getComponent().getClassName());

        // The library is resumed rather than recreated, so grid is still its live view and must
        // reload to an empty state on return.
        library.restart().start().resume();
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, library.get().findViewById(R.id.offline_manga_garbage_icon).getVisibility());
        library.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offlineReaderOpensAtTheSavedPageTurnsPagesAndJumpsFromThePageList() throws Exception {
        downloaded("2", 3);
        // Saved progress of chapter 2, page 2 for Iron Lotus, which the chapters screen passes on
        // to the reader.
        ContentValues progress = new ContentValues();
        progress.put("offline_manga_data_name", "Iron Lotus");
        progress.put("offline_manga_data_chapter", "2");
        progress.put("offline_manga_data_page", "2");
        app.getContentResolver().insert(OfflineMangaDataContract.offlineMangaDataUri, progress);

        // a tap on the chapter, as the library opens the chapters screen
        Intent open = new Intent(app, OfflineChaptersActivity.class).putExtra("mangaId", "iron-lotus").putExtra("mangaName", "Iron Lotus");
        OfflineChaptersActivity chapters = Robolectric.buildActivity(OfflineChaptersActivity.class, open).setup().get();
        RecyclerView list = chapters.findViewById(R.id.offline_chapters_recycler);
        rows(list, R.id.download_manga_recycler_list_item_chapter_num);
        list.getChildAt(0).findViewById(R.id.download_manga_recycler_list_item_linear_layout_internal_container).performClick();
        Intent[] started = new Intent[1];
        // The reader is started after the saved page is read, so this polls for the started
        // intent.
        TestSupport.waitUntil(() -> (started[0] = shadowOf(chapters).getNextStartedActivity()) != null);
        assertEquals("2", started[0].getStringExtra("manga page"));

        OfflineReaderActivity reader = Robolectric.buildActivity(OfflineReaderActivity.class, started[0]).setup().get();
        ViewPager pager = reader.findViewById(R.id.offline_reader_manga_viewpager_horizontal);
        TextView counter = reader.findViewById(R.id.offline_current_page_out_of_chapter);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Three page files give a count of 3; the counter is the 1-based page over the count, so
        // saved page 2 is pager position 1 and reads "2/3".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("2/3", counter.getText().toString());
        TestSupport.waitUntil(() -> pageImage(pager, 1) != null);

        // Position 2 is page 3: the counter reads "3/3", the provider now stores page "3", and an
        // odd page shows the light image.
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        assertEquals("3/3", counter.getText().toString());
        assertEquals("3", savedPage());
        assertShown(reader, pager, 2, "pages/page-light.png");

        // the same page turn in the vertical pager
        reader.findViewById(R.id.offline_letter_h_ic).performClick();
        ViewPager vertical = reader.findViewById(R.id.offline_reader_manga_viewpager_vertical);
        // Position 1 is page 2, an even page, so it shows the grey image.
        vertical.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        assertEquals("2/3", counter.getText().toString());
        assertShown(reader, vertical, 1, "pages/page-grey.png");

        reader.findViewById(R.id.offline_page_list_ic).performClick();
        shadowOf(getMainLooper()).idle();
        // pageListDialog is a static field of the reader, reached here without going through the
        // fragment manager.
        RecyclerView pages = OfflineReaderActivity.pageListDialog.getDialog().findViewById(R.id.manga_chapters_fragment_recycler);
        int label = R.id.fragment_manga_chapter_list_item_category_name;
        assertEquals(Arrays.asList("1", "2", "3"), rows(pages, label));
        // A tap on page 1 finishes the reader and restarts it with page "1" of chapter "2" in its
        // extras, after saving page 1 to the provider.
        pages.getChildAt(0).findViewById(label).performClick();
        assertTrue(reader.isFinishing());
        Intent restart = shadowOf(reader).getNextStartedActivity();
        assertEquals("1", restart.getStringExtra("manga page"));
        assertEquals("2", restart.getStringExtra("manga chapter"));
        assertEquals("1", savedPage());
    }

    /** The pixel at the centre of the pager on a screenshot of the window has the page file's colour. */
    private static void assertShown(Activity reader, ViewPager pager, int position, String file) throws IOException {
        TestSupport.waitUntil(() -> pageImage(pager, position) != null);
        // the zoom reset that a page turn starts animates for 300 ms: the picture is drawn once it ends
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        View root = reader.getWindow().getDecorView();
        // The whole decor view is drawn into an ARGB bitmap, so the page is checked as it actually
        // renders on screen.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        // The pager's offset in the window plus half its size gives the screen pixel that is
        // compared with the centre pixel of the source file; both are compared as hex strings so a
        // failure shows readable ARGB values.
        pager.getLocationInWindow(at);
        byte[] png = Files.readAllBytes(new File(MangaSite.demoCatalogue(), file).toPath());
        Bitmap page = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Integer.toHexString(page.getPixel(page.getWidth() / 2, page.getHeight() / 2)),
                Integer.toHexString(screen.getPixel(at[0] + pager.getWidth() / 2, at[1] + pager.getHeight() / 2)));
    }

    private static Object pageImage(ViewPager pager, int position) {
        // Page views are tagged "image#<position>"; a missing view or one without a drawable
        // counts as not loaded yet.
        ImageView page = pager.findViewWithTag("image#" + position);
        return page == null ? null : page.getDrawable();
    }

    private String savedPage() {
        // Appending the manga name gives the single-row uri; the query must return exactly one
        // row, still on chapter "2", before its page is returned.
        Uri uri = OfflineMangaDataContract.offlineMangaDataUri.buildUpon().appendPath("Iron Lotus").build();
        try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("2", row.getString(row.getColumnIndex("offline_manga_data_chapter")));
            return row.getString(row.getColumnIndex("offline_manga_data_page"));
        }
    }
}
