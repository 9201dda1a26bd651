/*
 * Tests MangaInfoActivity against the demo site. It covers the details, chapters and videos tabs,
 * the favorite star written through the favorites content provider, and start or resume, which
 * writes a progress row and passes through ShowAdActivity before OnlineReaderActivity opens. It
 * also covers online progress sync through Firebase and pull to refresh while offline. open()
 * builds the screen with a "manga_id" slug and waits until the pager is visible. favoritesRows,
 * progressRow and storedProgress read back what the screen wrote. tearDown signs out and clears
 * the whole Firebase tree, so no test reads another test's online progress.
 */
package rk.com.mangaspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import mangasite.MangaSite;
import rk.com.mangaspace.database.favorites.FavoritesContract;
import rk.com.mangaspace.database.online_manga_data.OnlineMangaDataContract;

/**
 * The manga info screen against the stand-in site's demo catalogue: details, chapters
 * and videos tabs, the favorite star, start/resume through the ad screen, sync, pull to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class MangaInfoTest {

    private MangaSite site;
    /**
     * The Robolectric application, used for intents, content provider queries, preferences and
     * string resources.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        site = TestSupport.startDemoSite();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        // Setting the root to null deletes every node, including the online_reader progress that
        // storedProgress reads.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        site.stop();
    }

    /** Opens the screen as the lists do and waits until the loader has filled the tabs. */
    private MangaInfoActivity open(String slug) {
        Intent intent = new Intent(context, MangaInfoActivity.class).putExtra("manga_id", slug);
        MangaInfoActivity activity = Robolectric.buildActivity(MangaInfoActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager is shown only once the tabs are filled, so its visibility is the readiness
        // signal.
        TestSupport.waitUntil(() -> pager.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(View root) {
        // innerText joins the text of all views under root with spaces. That is why the genres
        // list reads "Action Martial Arts Drama" and the chapter list reads "1 2 3".
        return ShadowView.innerText(root);
    }

    @Test
    public void detailsTabShowsTheCatalogueValuesAndChaptersTabListsEachChapter() {
        MangaInfoActivity activity = open("iron-lotus");

        assertEquals("Iron Lotus", text(activity.findViewById(R.id.manga_details_fragment_manga_name_value)));
        assertEquals("Mei Arakawa", text(activity.findViewById(R.id.manga_details_fragment_author_value)));
        assertEquals("3", text(activity.findViewById(R.id.manga_details_fragment_chapters_value)));
        assertEquals("Action Martial Arts Drama", text(activity.findViewById(R.id.manga_details_fragment_genres_recycler_view)));
        assertEquals("A retired temple guard takes one last student and has to fight her old school to keep him.",
                text(activity.findViewById(R.id.manga_Details_fragment_plot)));
        // The button reads "start" because no progress exists yet for this manga.
        assertEquals("start", text(activity.findViewById(R.id.manga_details_fragment_start_continue_textview)));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Running the queued main-looper tasks lets the newly selected chapters page be created
        // and bound before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 2 3", text(activity.findViewById(R.id.manga_chapters_fragment_recycler)));

        activity.findViewById(R.id.manga_info_reverse_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 2 1", text(activity.findViewById(R.id.manga_chapters_fragment_recycler)));
        // The reversed order is also persisted under the fragment_chapters_reverse_order
        // preference.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.fragment_chapters_reverse_order), false));
    }

    @Test
    public void rotatedWhileTheFirstLoadRunsTheScreenStillShowsTheManga() {
        // The latch holds the background executor busy. The screen is therefore recreated before
        // its details fetch can run, and countDown releases the fetch only after recreation.
        CountDownLatch release = new CountDownLatch(1);
        // the details fetch queues behind this task on AsyncTask's serial executor
        AsyncTask.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // The Runnable cannot throw InterruptedException, so an interruption is turned
                // into a test failure.
                throw new AssertionError(e);
            }
        });
        Intent intent = new Intent(context, MangaInfoActivity.class).putExtra("manga_id", "ember-knights");
        // The screen is recreated while the first load is still held, so the result has to reach
        // the new instance.
        ActivityController<MangaInfoActivity> screen = Robolectric.buildActivity(MangaInfoActivity.class, intent).setup().recreate();
        release.countDown();

        SwipeRefreshLayout refresher = screen.get().findViewById(R.id.manga_info_activity_swipe_refresher_layout);
        // The test waits on the recreated instance's refresher, not on the first instance's.
        TestSupport.waitUntil(() -> !refresher.isRefreshing());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.viewpager).getVisibility());
        assertEquals("Ember Knights", text(screen.get().findViewById(R.id.manga_details_fragment_manga_name_value)));
    }

    @Test
    public void videosTabListsTheSearchAnswerAndATapOpensTheVideo() {
        MangaInfoActivity activity = open("iron-lotus");
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Tab index 2 is the videos page; idling creates and binds it.
        shadowOf(Looper.getMainLooper()).idle();

        // the search asks for "Iron Lotus manga": the third demo video's title lacks "manga"
        RecyclerView videos = activity.findViewById(R.id.fragment_videos_recycler_view);
        assertEquals("Iron Lotus manga review Iron Lotus manga chapter 3 reaction", text(videos));

        // Child 1 is the second listed video. Tapping it starts ACTION_VIEW with a vnd.youtube URI
        // made from that video's id.
        videos.getChildAt(1).findViewById(R.id.frament_videos_list_item_container).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("vnd.youtube:irnLotus002", play.getDataString());
    }

    private int favoritesRows() {
        // Counts every favorites row; try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(FavoritesContract.favoritesUri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void starStoresTheFavoriteWithItsCoverAndUnstarFromTheFavoritesScreenRemovesIt() {
        MangaInfoActivity activity = open("moonlit-archive");
        MaterialFavoriteButton star = activity.findViewById(R.id.manga_info_favorite_button);
        // Nothing is stored yet, so the star starts unset.
        assertFalse(star.isFavorite());

        star.performClick();
        // the row is written 800 ms after the tap, once the cover has been fetched
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The clock jump makes the delayed write start, but the row appears only after the cover
        // fetch, so the test waits for the count to reach 1.
        TestSupport.waitUntil(() -> favoritesRows() == 1);
        try (Cursor cursor = context.getContentResolver().query(FavoritesContract.favoritesUri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Moonlit Archive", cursor.getString(cursor.getColumnIndex("favorites_name")));
            assertEquals("Sora Vance", cursor.getString(cursor.getColumnIndex("favorites_author")));
            // A non-empty blob shows the fetched cover bytes were stored with the row.
            assertTrue(cursor.getBlob(cursor.getColumnIndex("favorites_image")).length > 0);
        }

        // opened again from the favorites screen: the star shows the stored row, un-starring
        // deletes it and tells that screen
        Intent fromFavorites = new Intent(context, MangaInfoActivity.class)
                .setAction("ACTION_REMOVE_WHEN_RETURN_TO_FAVORITES").putExtra("manga_id", "moonlit-archive");
        // The action marks the screen as opened from the favorites screen, which makes un-starring
        // report back through FavoritesActivity.favoriteRemoved.
        MangaInfoActivity again = Robolectric.buildActivity(MangaInfoActivity.class, fromFavorites).setup().get();
        MaterialFavoriteButton storedStar = again.findViewById(R.id.manga_info_favorite_button);
        // The star is set from the stored row after the screen opens, not at once.
        TestSupport.waitUntil(() -> storedStar.isFavorite());
        // Clearing the static flag first means the later assertion proves this click set it.
        FavoritesActivity.favoriteRemoved = false;

        storedStar.performClick();
        // The delete is immediate: the count is read straight after the click with no idling,
        // unlike the delayed insert.
        assertEquals(0, favoritesRows());
        assertTrue(FavoritesActivity.favoriteRemoved);
    }

    private List<String> favoriteNames() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(FavoritesContract.favoritesUri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("favorites_name")));
            }
        }
        return names;
    }

    @Test
    public void aStarUndoneWithinTheDelayStoresNothingAndAStarLeftAtOnceIsStillStored() {
        MaterialFavoriteButton undone = open("iron-lotus").findViewById(R.id.manga_info_favorite_button);
        undone.performClick();
        // The second tap falls within the 800 ms delay, so the star ends unset and Iron Lotus must
        // never be written.
        undone.performClick();
        assertFalse(undone.isFavorite());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        Intent intent = new Intent(context, MangaInfoActivity.class).putExtra("manga_id", "moonlit-archive");
        ActivityController<MangaInfoActivity> left = Robolectric.buildActivity(MangaInfoActivity.class, intent).setup();
        MaterialFavoriteButton star = left.get().findViewById(R.id.manga_info_favorite_button);
        TestSupport.waitUntil(() -> star.getVisibility() == View.VISIBLE);
        star.performClick();
        // The screen is destroyed before its delay elapses, yet its pending write still has to
        // run.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        // the row of the star left at once comes after the undone one's cover was fetched
        TestSupport.waitUntil(() -> favoritesRows() > 0);
        // The exact list also proves that no Iron Lotus row was written.
        assertEquals(Arrays.asList("Moonlit Archive"), favoriteNames());
    }

    @Test
    public void aThirtyFirstFavoriteIsRefused() {
        // Exactly 30 rows are filled straight through the provider, each with a one-byte image, so
        // the star's insert on top of them is the 31st.
        for (int i = 0; i < 30; i++) {
            ContentValues row = new ContentValues();
            row.put("favorites_name", "Stored " + i);
            row.put("favorites_author", "Someone");
            row.put("favorites_image", new byte[] {1});
            context.getContentResolver().insert(FavoritesContract.favoritesUri, row);
        }
        MangaInfoActivity activity = open("iron-lotus");
        MaterialFavoriteButton star = activity.findViewById(R.id.manga_info_favorite_button);

        star.performClick();
        // Advancing two seconds passes the 800 ms write delay, so the refusal has had its chance
        // to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(context.getString(R.string.favorites_limit_30), ShadowToast.getTextOfLatestToast());
        assertFalse(star.isFavorite());
        // The refusal shows a toast, unsets the star and leaves the count at 30.
        assertEquals(30, favoritesRows());
    }

    private Cursor progressRow(String name) {
        // The progress URI ends in the manga's display name, not its slug, and rows are sorted by
        // _id.
        Uri uri = OnlineMangaDataContract.onlineMangaDataUri.buildUpon().appendPath(name).build();
        return context.getContentResolver().query(uri, null, null, null, "_id");
    }

    /** Runs the ad screen on the request the info screen made and hands its result back. */
    private Intent readerStartedAfterTheAd(Activity activity) {
        // The request is taken off the queue, so the next call sees only later requests.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShowAdActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity ad = Robolectric.buildActivity(ShowAdActivity.class, request.intent).setup().get();
        // The ad screen finishes itself during setup. Its result code and intent are then fed back
        // through receiveResult, which calls the info screen's onActivityResult, and only then is
        // the reader started.
        assertTrue(ad.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlineReaderActivity.class.getName(), reader.getComponent().getClassName());
        return reader;
    }

    @Test
    public void startSavesChapterOnePageOneAndOpensTheReaderAfterTheAd() {
        MangaInfoActivity activity = open("iron-lotus");

        // With no progress stored, start saves chapter 1 page 1 before returning. The row is read
        // right after the click with no waiting.
        activity.findViewById(R.id.manga_chapters_fragment_start_resume).performClick();

        try (Cursor cursor = progressRow("Iron Lotus")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("1", cursor.getString(cursor.getColumnIndex("online_manga_data_chapter")));
            assertEquals("1", cursor.getString(cursor.getColumnIndex("online_manga_data_page")));
        }
        Intent reader = readerStartedAfterTheAd(activity);
        // The extras use keys containing spaces and carry the display name rather than the slug.
        assertEquals("Iron Lotus", reader.getStringExtra("manga key"));
        assertEquals("1", reader.getStringExtra("chapters key"));
        assertEquals("1", reader.getStringExtra("page key"));
    }

    @Test
    public void chapterTapSavesThatChapterAndOpensTheReaderAfterTheAd() {
        MangaInfoActivity activity = open("the-noodle-detective");
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView chapters = activity.findViewById(R.id.manga_chapters_fragment_recycler);

        // Child 2 is the third chapter, so chapter "3" is saved and the page resets to "1".
        chapters.getChildAt(2).findViewById(R.id.fragment_manga_chapter_list_item_category_name).performClick();
        // the row is written and the ad screen started off the main thread
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        try (Cursor cursor = progressRow("The Noodle Detective")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("3", cursor.getString(cursor.getColumnIndex("online_manga_data_chapter")));
            assertEquals("1", cursor.getString(cursor.getColumnIndex("online_manga_data_page")));
        }
        Intent reader = readerStartedAfterTheAd(activity);
        assertEquals("3", reader.getStringExtra("chapters key"));
        assertEquals("1", reader.getStringExtra("page key"));
    }

    /** The progress node stored online under the path. */
    private static Map<?, ?> storedProgress(String path) {
        // The one-element array lets the anonymous listener hand its snapshot back. The method
        // returns only once that value is non-null, so it relies on the node existing.
        Object[] stored = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        stored[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        TestSupport.waitUntil(() -> stored[0] != null);
        // The node's children, such as "chapter" and "page", come back as a map keyed by child
        // name.
        return (Map<?, ?>) stored[0];
    }

    @Test
    public void signedInWithSyncOnTheProgressIsStoredOnlineAndTheNextVisitResumesFromIt() {
        FirebaseUser user = new FirebaseUser("reader-1", "Reader");
        FirebaseAuth.getInstance().signIn(user);
        // Signing in and switching sync on before open means the screen is created with both
        // already set. The online path is built from the user id and the slug.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.online_reader_data_sync_key), true).commit();

        MangaInfoActivity first = open("iron-lotus");
        TextView card = first.findViewById(R.id.manga_details_fragment_start_continue_textview);
        assertEquals("start", card.getText().toString());
        first.findViewById(R.id.manga_chapters_fragment_start_resume).performClick();
        // Advancing a second lets the online write go out before the node is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Map<?, ?> stored = storedProgress("online_reader/reader-1/iron-lotus");
        // Chapter and page are stored as strings, not numbers.
        assertEquals("1", stored.get("chapter"));
        assertEquals("1", stored.get("page"));

        // with sync on, only the online progress sets the card's word
        MangaInfoActivity next = open("iron-lotus");
        TextView nextCard = next.findViewById(R.id.manga_details_fragment_start_continue_textview);
        // The word changes to "resume" only after the online progress has been read, so the test
        // waits for it.
        TestSupport.waitUntil(() -> "resume".contentEquals(nextCard.getText()));

        next.findViewById(R.id.manga_chapters_fragment_start_resume).performClick();
        Intent reader = readerStartedAfterTheAd(next);
        assertEquals("1", reader.getStringExtra("chapters key"));
        assertEquals("1", reader.getStringExtra("page key"));
    }

    @Test
    public void syncSwitchedOnAfterTheScreenOpenedStartStoresOnlineAndResumeReadsTheLocalRow() {
        FirebaseAuth.getInstance().signIn(new FirebaseUser("reader-2", "Reader"));
        MangaInfoActivity activity = open("ember-knights");
        // Sync is switched on after the screen was created, so the start click must read the
        // setting at click time to store online.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.online_reader_data_sync_key), true).commit();

        activity.findViewById(R.id.manga_chapters_fragment_start_resume).performClick();
        readerStartedAfterTheAd(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView card = activity.findViewById(R.id.manga_details_fragment_start_continue_textview);
        // The same screen's button switches to "resume" after the start, without reopening.
        assertEquals("resume", card.getText().toString());
        assertEquals("1", storedProgress("online_reader/reader-2/ember-knights").get("chapter"));

        // This second click resumes from the stored progress and again goes through the ad screen.
        activity.findViewById(R.id.manga_chapters_fragment_start_resume).performClick();
        Intent reader = readerStartedAfterTheAd(activity);
        assertEquals("1", reader.getStringExtra("chapters key"));
        assertEquals("1", reader.getStringExtra("page key"));
    }

    @Test
    public void offlineShowsTheNoNetworkMessageAndPullToRefreshLoadsOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored later for the second pull.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Intent intent = new Intent(context, MangaInfoActivity.class).putExtra("manga_id", "ember-knights");
        MangaInfoActivity activity = Robolectric.buildActivity(MangaInfoActivity.class, intent).setup().get();
        SwipeRefreshLayout refresher = activity.findViewById(R.id.manga_info_activity_swipe_refresher_layout);
        TestSupport.waitUntil(() -> !refresher.isRefreshing());
        // With no network the pager stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager).getVisibility());

        Field listenerField = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listenerField.setAccessible(true);
        // The support SwipeRefreshLayout has no public getter for its listener, so the private
        // field is read through reflection and onRefresh is called directly instead of a pull
        // gesture.
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listenerField.get(refresher);
        pull.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        // The message is searched for in the whole window's text, not in a single view.
        assertTrue(text(activity.getWindow().getDecorView()).contains(context.getString(R.string.no_network)));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once the network is restored, the same listener loads the manga, and the pager becoming
        // visible marks the end of that load.
        pull.onRefresh();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TestSupport.waitUntil(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals("Ember Knights", text(activity.findViewById(R.id.manga_details_fragment_manga_name_value)));
    }
}
