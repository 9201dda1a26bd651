/*
 * Robolectric tests for the favorites grid, the latest releases screen and the content provider's
 * matching of single-row uris. Activities built through start are recorded in controllers and
 * taken down in tearDown, which also stops the site, clears the proxy properties set by the
 * offline test and resets the static favoriteRemoved flag. Favorites are written straight into the
 * provider with a small PNG cover, while latest releases load from the demo site. Background loads
 * are awaited with TestSupport.waitUntil, and work posted to the UI runs through idle.
 */
package rk.com.mangaspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mangasite.MangaSite;
import rk.com.mangaspace.database.favorites.FavoritesContract;
import rk.com.mangaspace.database.online_manga_data.OnlineMangaDataContract;

/**
 * The favorites screen and the latest releases screen, over the content provider
 * and the stand-in site with its demo catalogue.
 */
@RunWith(RobolectricTestRunner.class)
// wide enough for every card of a latest releases row, still a phone (smallest width below 600dp)
@Config(qualifiers = "w1000dp-h500dp")
public class FavoritesLatestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Holds only the activities built by start; the tests destroy any others themselves.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private MangaSite site;

    @After
    public void tearDown() {
        // onDestroy resets the screens' static flags for the next test
        for (ActivityController<?> controller : controllers) {
            // pause, stop and destroy are called in lifecycle order on each screen.
            controller.pause().stop().destroy();
        }
        if (site != null) {
            site.stop();
        }
        // Without this, later tests in the same process would still send HTTP through the closed
        // proxy port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        FavoritesActivity.favoriteRemoved = false;
    }

    @Test
    public void twoFavoritesShowAsTwoCardsAndDeleteAllLeavesNone() {
        // Both cards are expected in insertion order.
        addFavorite("Iron Lotus", "Mei Arakawa");
        addFavorite("Moonlit Archive", "Sora Vance");
        FavoritesActivity activity = start(FavoritesActivity.class, new Intent(app, FavoritesActivity.class)).get();
        RecyclerView grid = showFavorites(activity);

        assertEquals(Arrays.asList("Iron Lotus / Mei Arakawa", "Moonlit Archive / Sora Vance"), favoriteCards(grid));
        View garbage = activity.findViewById(R.id.favorites_garbage_icon);
        assertEquals(View.VISIBLE, garbage.getVisibility());

        garbage.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // innerText gathers the text of every view in the dialog, so this checks that the
        // delete-all warning is shown.
        assertTrue(ShadowView.innerText(dialog.getWindow().getDecorView())
                .contains(app.getString(R.string.clicking_yes_will_delete_all_of_your_favorites)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the deletion and the UI updates it posts.
        idle();

        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, garbage.getVisibility());
        assertEquals(0, rowCount(FavoritesContract.favoritesUri));
    }

    @Test
    public void tapOpensInfoScreenAndUnstarringThereRemovesTheCardOnReturn() throws Exception {
        site = TestSupport.startDemoSite();
        addFavorite("Iron Lotus", "Mei Arakawa");
        addFavorite("Moonlit Archive", "Sora Vance");
        ActivityController<FavoritesActivity> favorites =
                start(FavoritesActivity.class, new Intent(app, FavoritesActivity.class));
        RecyclerView grid = showFavorites(favorites.get());

        // Position 0 is Iron Lotus, the first favorite inserted.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(favorites.get()).getNextStartedActivity();
        assertEquals(MangaInfoActivity.class.getName(), opened.getComponent().getClassName());
        // This action marks that the info screen was opened from favorites.
        assertEquals("ACTION_REMOVE_WHEN_RETURN_TO_FAVORITES", opened.getAction());
        assertEquals("iron-lotus", opened.getStringExtra("manga_id"));
        // leaving the screen as Android 9+ does: stopped, then its state saved
        favorites.pause().stop().saveInstanceState(new Bundle());

        ActivityController<MangaInfoActivity> info = Robolectric.buildActivity(MangaInfoActivity.class, opened).setup();
        MaterialFavoriteButton star = info.get().findViewById(R.id.manga_info_favorite_button);
        // The star stays hidden until the details have loaded from the site.
        TestSupport.waitUntil(() -> star.getVisibility() == View.VISIBLE);
        assertTrue(star.isFavorite());
        star.performClick();
        assertFalse(star.isFavorite());
        // Unstarring deletes the row at once, which leaves one favorite.
        assertEquals(1, rowCount(FavoritesContract.favoritesUri));
        info.pause().stop().destroy();

        // Resumed rather than recreated, so the same grid must drop the unstarred card on return.
        favorites.restart().resume();
        idle();
        assertEquals(Arrays.asList("Moonlit Archive / Sora Vance"), favoriteCards(grid));
    }

    @Test
    public void favoritesShowAfterAnUnstarElsewhereRotationsWhileLoadingAndAQuickReopen() {
        addFavorite("Moonlit Archive", "Sora Vance");
        // a favorite the info screen unstarred, which this screen does not list
        FavoritesActivity.favoriteRemoved = true;
        FavoritesActivity.removedFavorite = "Iron Lotus";
        ActivityController<FavoritesActivity> favorites =
                TestSupport.recreatedWhileQuerying(FavoritesActivity.class, FavoritesContract.favoritesUri);
        List<String> moonlit = Arrays.asList("Moonlit Archive / Sora Vance");
        assertEquals(moonlit, favoriteCards(showFavorites(favorites.get())));
        // A recreation after loading has finished; the same card must come back.
        favorites.recreate();
        assertEquals(moonlit, favoriteCards(favorites.get().findViewById(R.id.favorites_recycler)));
        favorites.pause().stop().destroy();

        // left within the second the grid stays hidden, then opened again
        ActivityController<FavoritesActivity> left = Robolectric.buildActivity(FavoritesActivity.class).setup();
        RecyclerView grid = left.get().findViewById(R.id.favorites_recycler);
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        left.pause().stop().destroy();
        // Runs the delayed work of the destroyed instance before the screen opens again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FavoritesActivity again = start(FavoritesActivity.class, new Intent(app, FavoritesActivity.class)).get();
        assertEquals(moonlit, favoriteCards(showFavorites(again)));
    }

    @Test
    public void latestReleasesPutsEachMangaInItsDayRowAndATapOpensItsInfoScreen() throws Exception {
        site = TestSupport.startDemoSite();
        LatestReleasesActivity activity = start(LatestReleasesActivity.class, new Intent(app, LatestReleasesActivity.class)).get();
        View rows = activity.findViewById(R.id.latest_releases_linear_layout);
        // The day rows are shown only after the releases have loaded.
        TestSupport.waitUntil(() -> rows.getVisibility() == View.VISIBLE);

        RecyclerView today = activity.findViewById(R.id.latest_releases_recycler_view_today);
        // The screen writes two spaces after "Chapter"; a manga with several chapters on one day
        // shows them as a range, such as "Chapters  2 - 3".
        assertEquals(Arrays.asList("Iron Lotus / Chapter  3", "The Noodle Detective / Chapter  4",
                "Moonlit Archive / Chapter  2"), latestCards(today));
        assertEquals(Arrays.asList("Iron Lotus / Chapter  2", "The Noodle Detective / Chapters  2 - 3"),
                latestCards(activity.findViewById(R.id.latest_releases_recycler_view_yesterday)));
        assertEquals(Arrays.asList("Letters to Autumn / Chapter  2", "Skyward Caravan / Chapter  2", "Letters to Autumn / Chapter  1"),
                latestCards(activity.findViewById(R.id.latest_releases_recycler_view_earlier)));

        // The second card of today's row is The Noodle Detective.
        today.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MangaInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("the-noodle-detective", opened.getStringExtra("manga_id"));
    }

    @Test
    public void pullToRefreshOfflineShowsNoNetworkAndOnlineLoadsAgain() throws Exception {
        // the site can't be reached: the first load fails and leaves pull to refresh on
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        LatestReleasesActivity activity = start(LatestReleasesActivity.class, new Intent(app, LatestReleasesActivity.class)).get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.latest_releases_swipe_refresh_layout);
        // A failed load stops the spinner and leaves the rows hidden.
        TestSupport.waitUntil(() -> !swipe.isRefreshing());
        View rows = activity.findViewById(R.id.latest_releases_linear_layout);
        assertEquals(View.GONE, rows.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored in finally, even when an assertion fails.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            // With no active network, the pull shows the no_network text and turns the spinner off
            // again.
            pull(swipe);
            assertTrue(ShadowView.innerText(activity.getWindow().getDecorView()).contains(app.getString(R.string.no_network)));
            assertFalse(swipe.isRefreshing());
            assertEquals(View.GONE, rows.getVisibility());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }

        site = TestSupport.startDemoSite();
        pull(swipe);
        TestSupport.waitUntil(() -> rows.getVisibility() == View.VISIBLE);
        // Today's row holds the same three cards as in the latest releases test.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.latest_releases_recycler_view_today)).getAdapter().getItemCount());
    }

    @Test
    public void providerMatchesSingleRowsByNameAndRefusesUnknownUris() {
        Uri table = OnlineMangaDataContract.onlineMangaDataUri;
        // Two rows that both start at chapter 1.
        for (String name : new String[]{"The Noodle Detective", "Iron Lotus"}) {
            ContentValues row = new ContentValues();
            row.put("online_manga_data_name", name);
            row.put("online_manga_data_chapter", "1");
            row.put("online_manga_data_page", "1");
            resolver.insert(table, row);
        }
        ContentValues progress = new ContentValues();
        progress.put("online_manga_data_chapter", "3");
        // The name-suffixed uri updates exactly one row; the other manga's row keeps chapter "1".
        assertEquals(1, resolver.update(table.buildUpon().appendPath("The Noodle Detective").build(), progress, null, null));
        assertEquals("3", chapterOf(table.buildUpon().appendPath("The Noodle Detective").build()));
        assertEquals("1", chapterOf(table.buildUpon().appendPath("Iron Lotus").build()));

        Uri unknown = Uri.parse("content://rk.com.mangaspace/nothing");
        try {
            // A path the provider does not match throws UnsupportedOperationException.
            resolver.query(unknown, null, null, null, null);
            fail("query of an unknown uri");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.update(table, progress, null, null); // only a single named row may change
            fail("update of the whole table");
        } catch (UnsupportedOperationException expected) {
        }
    }

    private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup runs create, start and resume; the controller is recorded so tearDown destroys it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** Waits for the favorites grid and the screen's one-second reveal. */
    private static RecyclerView showFavorites(FavoritesActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.favorites_recycler);
        // The grid fills from a background load, so this polls; the one-second idle then covers
        // the reveal delay.
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, grid.getVisibility());
        return grid;
    }

    /** The favorites row the info screen's star writes: name, author and the cover as PNG bytes. */
    private void addFavorite(String name, String author) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 6 bitmap is compressed as PNG, where the quality argument of 0 has no effect.
        Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, png);
        ContentValues cv = new ContentValues();
        cv.put("favorites_name", name);
        cv.put("favorites_author", author);
        cv.put("favorites_image", png.toByteArray());
        resolver.insert(FavoritesContract.favoritesUri, cv);
    }

    private int rowCount(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private String chapterOf(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // The name uri must match exactly one row.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("online_manga_data_chapter"));
        }
    }

    private static List<String> favoriteCards(RecyclerView grid) {
        idle();
        // Favorites cards use the same title and author view ids as the offline library's cards.
        return cards(grid, R.id.offline_manga_manga_title, R.id.offline_manga_manga_author);
    }

    private static List<String> latestCards(RecyclerView row) {
        return cards(row, R.id.manga_title_latest_releases, R.id.manga_chapters_latest_releases);
    }

    private static List<String> cards(RecyclerView list, int first, int second) {
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Each card reads as "<first> / <second>" from the two text views.
            cards.add(((TextView) card.findViewById(first)).getText() + " / " + ((TextView) card.findViewById(second)).getText());
        }
        return cards;
    }

    /**
     * A finished pull: the layout shows its spinner and calls the listener the screen gave it (the
     * gesture's own end runs on a drawn animation, which does not run here).
     */
    private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // A pull only happens while the layout is enabled; the screen leaves it enabled after a
        // failed load.
        assertTrue(swipe.isEnabled());
        // The screen's listener is kept in the private mListener field of the support library
        // class, read here by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as the end of a real gesture would leave it, before the
        // listener is called.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
