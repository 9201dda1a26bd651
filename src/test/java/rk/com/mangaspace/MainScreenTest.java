/*
 * Tests the launcher screen end to end against the demo site that TestSupport starts before each
 * test and stops after it. launch() builds MainActivity from the package's launch intent and waits
 * for the refresh indicator to stop. rows() flattens the visible category layout into one "Title:
 * [names]" line per category, and names() binds every adapter item so it can read each title. The
 * tests compare that text with DEMO_ROWS, and they also check the offline picture, the search
 * suggestions, the drawer targets and a settings switch that hides one row.
 */
package rk.com.mangaspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import mangasite.MangaSite;
import rk.com.mangaspace.master_detail_activities.categories_activity.CategoriesMasterActivity;

/**
 * The launcher screen against the stand-in site's demo catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The text format is exactly what rows() builds. Each line is a title, then ": ", then the
     * List.toString of that row's manga names, then a newline. The five lines follow the layout's
     * child order.
     */
    private static final String DEMO_ROWS = "Action: [Iron Lotus, Ember Knights]\n"
            + "Adventure: [Skyward Caravan]\n"
            + "Comedy: [The Noodle Detective, Pocket Robot Summer]\n"
            + "Fantasy: [Moonlit Archive]\n"
            + "Romance: [Letters to Autumn]\n";

    /**
     * A fresh site is started in startSite and stopped in stopSite, so each test sees the same
     * catalogue and no server is left running for the next one.
     */
    private MangaSite site;

    @Before
    public void startSite() throws Exception {
        site = TestSupport.startDemoSite();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    @Test
    public void launcherShowsTheFiveRowsFromTheSiteAndKeepsThemOnRecreation() {
        ActivityController<MainActivity> controller = launch();
        assertEquals(DEMO_ROWS, rows(controller.get()));

        // the recreated screen shows the saved rows at once, without fetching again
        controller.recreate();
        assertEquals(DEMO_ROWS, rows(controller.get()));
    }

    @Test
    public void withoutNetworkTheOfflinePictureShows() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the shadow reports no connection. It is set before
        // launch so the activity sees it when it is created.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity activity = launch().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_offline_image).getVisibility());
        // The rows layout is removed entirely (GONE), not just left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.main_linear_layout).getVisibility());
    }

    @Test
    public void searchOffersAMangaByPartOfItsNameAndPickingItOpensItsInfoScreen() {
        MainActivity activity = launch().get();
        AutoCompleteTextView search = activity.findViewById(R.id.auto_complete_text_view);

        // The lowercase fragment "noodle" must match "The Noodle Detective", so the suggestions
        // match on part of a name regardless of case. It is the only demo title that matches,
        // hence the count of 1.
        search.setText("noodle");
        ListAdapter suggestions = search.getAdapter();
        // The adapter is not filled at once after setText, so the test waits for the first
        // suggestion before it checks the count.
        TestSupport.waitUntil(() -> suggestions.getCount() > 0);
        assertEquals(1, suggestions.getCount());
        // The row view is built straight from the adapter, with the content view as its parent,
        // instead of through the dropdown popup.
        View suggestion = suggestions.getView(0, null, search.getRootView().findViewById(android.R.id.content));
        assertEquals("The Noodle Detective",
                ((TextView) suggestion.findViewById(R.id.manga_product_text_view)).getText().toString());

        suggestion.performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(MangaInfoActivity.class.getName(), info.getComponent().getClassName());
        // The extra carries the manga's slug, not its display name.
        assertEquals("the-noodle-detective", info.getStringExtra("manga_id"));
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        MainActivity activity = launch().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The order must match the drawer menu, because menu item i is checked against screens[i].
        Class<?>[] screens = {MangaListActivity.class, CategoriesMasterActivity.class, LatestReleasesActivity.class,
                FavoritesActivity.class, OfflineMangaActivity.class, SettingsActivity.class};

        assertEquals(screens.length, drawer.getMenu().size());
        for (int i = 0; i < screens.length; i++) {
            // performIdentifierAction delivers the item's id as a selection. Each started intent
            // is taken off the queue by getNextStartedActivity, so the next pass reads only its
            // own intent.
            drawer.getMenu().performIdentifierAction(drawer.getMenu().getItem(i).getItemId(), 0);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // A non-null resolveActivity proves the target is declared in the manifest and not
            // merely named in the intent.
            assertNotNull(activity.getPackageManager().resolveActivity(opened, 0));
        }
    }

    @Test
    public void aCategorySwitchedOffInTheSettingsHidesItsRow() {
        ActivityController<MainActivity> main = launch();
        NavigationView drawer = main.get().findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent settingsIntent = shadowOf(main.get()).getNextStartedActivity();
        // Pausing and stopping the main screen lets restart().resume() later drive it through
        // onRestart and onResume, which is where the changed setting has to take effect.
        main.pause().stop();

        // settings: the main-screen categories section, then its Comedy switch
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        ListView sections = settings.findViewById(R.id.settings_list);
        shadowOf(sections).performItemClick(0);
        // The section's fragment is not in the container right after the click, so the test waits
        // for it before reading its list.
        TestSupport.waitUntil(() -> settings.getSupportFragmentManager().findFragmentById(R.id.settings_container) != null);
        RecyclerView switches = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container)).getListView();
        // The visible preference rows are scanned for the one whose title equals the Comedy string
        // resource, so the switch is found by its shown title rather than by its key.
        View comedy = null;
        for (int i = 0; i < switches.getChildCount(); i++) {
            TextView title = switches.getChildAt(i).findViewById(android.R.id.title);
            if (title != null && title.getText().toString().equals(settings.getString(R.string.category_comedy))) {
                comedy = switches.getChildAt(i);
            }
        }
        // Comedy starts switched on, since its row shows at launch, so this click turns it off.
        comedy.performClick();

        main.restart().resume();
        // Only the Comedy line disappears; the other four rows keep their text and order.
        assertEquals(DEMO_ROWS.replace("Comedy: [The Noodle Detective, Pocket Robot Summer]\n", ""), rows(main.get()));
    }

    /** Starts the launcher from the manifest's launcher entry and waits until its rows are loaded. */
    private static ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This checks that the manifest's launcher entry points at MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        SwipeRefreshLayout refresh = controller.get().findViewById(R.id.main_swipe_refresh_layout);
        // The refresh indicator stopping is the signal that loading has ended.
        TestSupport.waitUntil(() -> !refresh.isRefreshing());
        return controller;
    }

    /** The launcher's visible rows: each title with the manga names its row shows. */
    private static String rows(Activity activity) {
        LinearLayout layout = activity.findViewById(R.id.main_linear_layout);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Hidden children are skipped, so a category whose title and list are both hidden
            // leaves no text at all. The settings test relies on this.
            if (child.getVisibility() != View.VISIBLE) continue;
            // Every other visible child is cast to TextView, so the layout may hold only
            // RecyclerViews and TextViews. A title child appends "Title: " and the list after it
            // completes the line.
            if (child instanceof RecyclerView) text.append(names((RecyclerView) child, R.id.manga_title)).append('\n');
            else text.append(((TextView) child).getText()).append(": ");
        }
        return text.toString();
    }

    /** The text of the given title view of every item of a list, as its adapter binds it. */
    static List<String> names(RecyclerView list, int titleId) {
        // A fresh holder is created and bound for each position instead of reading the laid-out
        // children, so items that are off screen are counted too. The returned list prints as "[a,
        // b]".
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(titleId)).getText().toString());
        }
        return names;
    }
}
