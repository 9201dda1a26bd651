/*
 * Drives OnlineReaderActivity against a local MangaSite started fresh for each test. Each test
 * inserts the manga's progress row through the content resolver, launches the reader with the
 * manga, chapter and page extras, and pumps the main looper until either a pager or the error
 * image is visible. Assertions then read the page counter, the pager position, the stored progress
 * row, the saved preferences and the intents the reader started. tearDown stops the site and
 * resets the static fields of MangaChaptersFragment, because one test fills them through the info
 * screen and a later test would otherwise see stale values.
 */
package rk.com.mangaspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import mangasite.MangaSite;
import rk.com.mangaspace.database.online_manga_data.OnlineMangaDataContract;
import rk.com.mangaspace.ui_utils.chapters.MangaChaptersFragment;

/**
 * The online reader against the stand-in site's demo catalogue: Iron Lotus has
 * chapters 1 (3 pages), 2 (2 pages) and 3 (3 pages).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineReaderTest {

    /**
     * Serves both as the key of the progress row and as the "manga key" extra, so open() and
     * progress() address the same row.
     */
    private static final String NAME = "Iron Lotus";

    private MangaSite site;

    @Before
    public void setUp() throws Exception {
        site = TestSupport.startDemoSite();
    }

    @After
    public void tearDown() {
        site.stop();
        // These statics outlive the activity; resetting them stops the next test's wait on
        // chaptersRecycler from passing against a recycler left by an earlier test.
        MangaChaptersFragment.chaptersRecycler = null;
        MangaChaptersFragment.currentLastChapter = 0;
    }

    /** Opens the reader as the chapters tab does: the progress row exists, the extras name the manga. */
    private static OnlineReaderActivity open(String chapter, String page) {
        // The row is inserted before the reader starts, so the progress assertions always find
        // exactly one row for NAME.
        ContentValues row = new ContentValues();
        row.put("online_manga_data_name", NAME);
        row.put("online_manga_data_chapter", chapter);
        row.put("online_manga_data_page", page);
        RuntimeEnvironment.getApplication().getContentResolver().insert(OnlineMangaDataContract.onlineMangaDataUri, row);
        return start(intent(chapter, page));
    }

    private static Intent intent(String chapter, String page) {
        return new Intent(RuntimeEnvironment.getApplication(), OnlineReaderActivity.class)
                .putExtra("manga key", NAME).putExtra("chapters key", chapter).putExtra("page key", page);
    }

    /** Starts the reader with the given intent and waits until its chapter loaded or failed. */
    private static OnlineReaderActivity start(Intent intent) {
        // setup() runs create, start and resume, but the chapter loads asynchronously, so the
        // views are not ready when it returns.
        OnlineReaderActivity reader = Robolectric.buildActivity(OnlineReaderActivity.class, intent).setup().get();
        // the failure picture shows after a delay, so the clock moves on while waiting
        TestSupport.waitUntil(() -> {
            // Advancing the clock by 100 ms per poll lets delayed main-thread posts run; idle()
            // alone would only run tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Either outcome ends the wait: a visible pager means the pages loaded, and a visible
            // image_view_touch means the error picture is up.
            return pager(reader).getVisibility() == View.VISIBLE
                    || reader.findViewById(R.id.image_view_touch).getVisibility() == View.VISIBLE;
        });
        return reader;
    }

    /** The pager on show (horizontal unless vertical is visible). */
    private static ViewPager pager(Activity reader) {
        ViewPager vertical = reader.findViewById(R.id.vertical_view_pager);
        // When the vertical pager is hidden, the horizontal one is returned even if it is hidden
        // too, as in the error case.
        return vertical.getVisibility() == View.VISIBLE ? vertical : reader.findViewById(R.id.horizontal_view_pager);
    }

    private static String counter(Activity reader) {
        // The counter reads like "2/3": the one-based current page over the chapter's page count.
        return ((TextView) reader.findViewById(R.id.current_page_in_chapter)).getText().toString();
    }

    /** The stored progress of the manga as "chapter,page", or null without a row. */
    private static String progress() {
        // The single row is addressed by appending NAME as a path segment to the table URI.
        Uri uri = OnlineMangaDataContract.onlineMangaDataUri.buildUpon().appendPath(NAME).build();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            // Returns null on an empty cursor; after moving to page 2 of chapter 1 this yields
            // "1,2".
            return c.moveToFirst() ? c.getString(c.getColumnIndex("online_manga_data_chapter")) + ","
                    + c.getString(c.getColumnIndex("online_manga_data_page")) : null;
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // idle() runs the work the click posted to the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view showing the text (for the chapter buttons that carry no id). */
    private static boolean clickText(View view, String text) {
        // The search is depth-first and stops at the first view whose text equals the given text
        // exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False means no view shows that text, and the caller asserts against that.
        return false;
    }

    @Test
    public void opensAChapterAtPageOneWithItsPageCountAndLoadsThePageImages() {
        OnlineReaderActivity reader = open("1", "1");

        ViewPager pager = pager(reader);
        // With no stored orientation, the reader shows the horizontal pager.
        assertEquals(R.id.horizontal_view_pager, pager.getId());
        // Chapter 1 has 3 pages, and item 0 is shown as "1/3".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/3", counter(reader));
        assertEquals("Ch. 1", ((TextView) reader.findViewById(R.id.manga_chapter_text_view)).getText().toString());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.page_list_in_chapter).getVisibility());
        // the site's page images are 180 px wide; the failure picture (default_thumbnail) is 64
        TestSupport.waitUntil(() -> {
            // The wait passes only when every child holds a 180-px bitmap and exactly two children
            // exist: the current page and the one neighbour a ViewPager keeps by default.
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Each page view is a container whose first child is the ImageViewTouch.
                Drawable d = ((ImageViewTouch) ((ViewGroup) pager.getChildAt(i)).getChildAt(0)).getDrawable();
                if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != 180) {
                    return false;
                }
            }
            return pager.getChildCount() == 2;
        });
    }

    @Test
    public void selectingAnotherPageSavesItInTheMangasRow() {
        OnlineReaderActivity reader = open("1", "1");

        // Item 1 is page 2, and the reader stores that as progress "1,2".
        pager(reader).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2/3", counter(reader));
        assertEquals("1,2", progress());
    }

    @Test
    public void thePageListOffersEveryPageAndRestartsTheReaderAtThePickedOne() {
        OnlineReaderActivity reader = open("1", "1");

        click(reader, R.id.page_list_in_chapter);
        // pageListDialog is a static field of the activity, so its dialog is reached without
        // searching windows.
        RecyclerView grid = OnlineReaderActivity.pageListDialog.getDialog().findViewById(R.id.manga_chapters_fragment_recycler);
        // The grid's cells are bound after layout, so the test polls until all three page cells
        // exist.
        TestSupport.waitUntil(() -> grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.fragment_manga_chapter_list_item_category_name);
            assertEquals(String.valueOf(i + 1), cell.getText().toString());
        }

        // Tapping the third cell (index 2, page 3) saves page 3, finishes the reader and starts a
        // new reader for the same chapter at page "3".
        grid.getChildAt(2).findViewById(R.id.fragment_manga_chapter_list_item_category_name).performClick();

        assertTrue(reader.isFinishing());
        assertEquals("1,3", progress());
        Intent restart = shadowOf(reader).getNextStartedActivity();
        assertEquals(NAME, restart.getStringExtra("manga key"));
        assertEquals("1", restart.getStringExtra("chapters key"));
        assertEquals("3", restart.getStringExtra("page key"));

        // Starting the captured intent checks that page key "3" opens at item 2, shown as "3/3".
        OnlineReaderActivity restarted = start(restart);
        assertEquals(2, pager(restarted).getCurrentItem());
        assertEquals("3/3", counter(restarted));
    }

    @Test
    public void nextChapterGoesThroughTheAdScreenToTheNextChapterAtPageOne() {
        // the info screen's chapters tab opens the reader (and holds the chapter count it checks)
        Activity info = Robolectric.buildActivity(MangaInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MangaInfoActivity.class).putExtra("manga_id", "iron-lotus"))
                .setup().get();
        // The chapters tab fills the static recycler; three rows match the manga's three chapters.
        TestSupport.waitUntil(() -> MangaChaptersFragment.chaptersRecycler != null
                && MangaChaptersFragment.chaptersRecycler.getChildCount() == 3);
        MangaChaptersFragment.chaptersRecycler.getChildAt(0)
                .findViewById(R.id.fragment_manga_chapter_list_item_category_name).performClick();
        ShadowActivity shadowInfo = shadowOf(info);
        TestSupport.waitUntil(() -> shadowInfo.peekNextStartedActivityForResult() != null);
        // The first activity started for result is answered with RESULT_OK, after which the info
        // screen starts the reader as a plain activity.
        shadowInfo.receiveResult(shadowInfo.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        OnlineReaderActivity reader = start(shadowInfo.getNextStartedActivity());
        assertEquals("1/3", counter(reader));

        // The next-chapter button has no id, so it is found by its label.
        assertTrue(clickText(reader.getWindow().getDecorView(), reader.getString(R.string.next_chapter)));

        // Chapter 2, page 1 is stored before the ad screen opens, so the progress is kept even
        // though this reader then finishes.
        assertEquals("2,1", progress());
        ShadowActivity.IntentForResult ad = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(ShowAdActivity.class.getName(), ad.intent.getComponent().getClassName());
        // The ad screen is built here from the captured intent, and its own result code is handed
        // back to the reader.
        Activity adScreen = Robolectric.buildActivity(ShowAdActivity.class, ad.intent).setup().get();
        shadowOf(reader).receiveResult(ad.intent, shadowOf(adScreen).getResultCode(), null);
        // The 50 ms advance lets the delayed work after the result run; the reader then finishes
        // and starts chapter 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertTrue(reader.isFinishing());
        OnlineReaderActivity next = start(shadowOf(reader).getNextStartedActivity());
        assertEquals("Ch. 2", ((TextView) next.findViewById(R.id.manga_chapter_text_view)).getText().toString());
        assertEquals(0, pager(next).getCurrentItem());
        // Chapter 2 has 2 pages, so the counter reads "1/2".
        assertEquals("1/2", counter(next));
    }

    @Test
    public void theHAndVIconsSwitchThePagerAndStoreTheReaderOrientation() {
        OnlineReaderActivity reader = open("1", "1");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(reader);
        String key = reader.getString(R.string.reader_orientation);
        // Moving to item 1 before switching checks that the page position carries over to the
        // other pager.
        pager(reader).setCurrentItem(1);
        // While the reader is horizontal only the H icon shows; clicking it turns the pager
        // vertical and swaps the icons.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.button_letter_h).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.button_letter_v).getVisibility());

        click(reader, R.id.button_letter_h);

        assertEquals(R.id.vertical_view_pager, pager(reader).getId());
        assertEquals(View.GONE, reader.findViewById(R.id.horizontal_view_pager).getVisibility());
        assertEquals(1, pager(reader).getCurrentItem());
        // The stored value is the R.string.vertical resource text, so a later reader reads the
        // same string back.
        assertEquals(reader.getString(R.string.vertical), preferences.getString(key, null));
        // a reader opened now starts vertical
        assertEquals(R.id.vertical_view_pager, pager(start(intent("1", "1"))).getId());

        click(reader, R.id.button_letter_v);

        assertEquals(R.id.horizontal_view_pager, pager(reader).getId());
        assertEquals(1, pager(reader).getCurrentItem());
        // Switching back stores the horizontal resource string and keeps item 1.
        assertEquals(reader.getString(R.string.horizontal), preferences.getString(key, null));
    }

    @Test
    public void lockAndUnlockStoreTheOrientationLock() {
        OnlineReaderActivity reader = open("1", "1");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(reader);
        String key = reader.getString(R.string.orientation_lock);

        click(reader, R.id.button_orientation_lock);

        // The defaults passed to getBoolean here and below are the opposite of the expected value,
        // so a missing key fails the test.
        assertTrue(preferences.getBoolean(key, false));
        // Locking requests sensor portrait; unlocking returns to unspecified, so the system
        // chooses again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, reader.getRequestedOrientation());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.button_orientation_unlock).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.button_orientation_lock).getVisibility());

        click(reader, R.id.button_orientation_unlock);

        assertFalse(preferences.getBoolean(key, true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, reader.getRequestedOrientation());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.button_orientation_lock).getVisibility());
    }

    @Test
    public void sharingStartsAChooserWithThePageImageAndWithTheChapterLink() {
        OnlineReaderActivity reader = open("1", "1");

        click(reader, R.id.current_image_share);
        ShadowActivity shadowReader = shadowOf(reader);
        // The image chooser starts only after the page is written to a file, so the test polls for
        // it.
        TestSupport.waitUntil(() -> shadowReader.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult image = shadowReader.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, image.intent.getAction());
        Intent send = image.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The file name joins the manga id, chapter and page, here iron-lotus, 1 and 1.
        assertEquals("iron-lotus_1_1.png", file.getName());
        // A non-empty file shows the page image was written, not only named.
        assertTrue(file.length() > 0);

        click(reader, R.id.current_chapter_share);
        // The link share needs no wait; its text ends with the manga id and the chapter number.
        Intent chooser = shadowReader.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/iron-lotus/1"));
    }

    @Test
    public void aChapterTheSiteDoesNotHaveShowsTheErrorPicture() {
        // Chapter 9 is not in the catalogue, so the chapter fails to load.
        OnlineReaderActivity reader = open("9", "1");

        // On failure the reader shows a toast and the error image, hides the pager and the page
        // list, and starts no other activity.
        assertEquals(reader.getString(R.string.chapter_loading_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.image_view_touch).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.horizontal_view_pager).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.page_list_in_chapter).getVisibility());
        assertNull(shadowOf(reader).getNextStartedActivity());
    }
}
