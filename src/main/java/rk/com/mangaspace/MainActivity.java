/*
 * Builds the launcher screen: onCreate binds the views, styles the titles, wires the drawer, the
 * pull-to-refresh gesture, the scroll-to-top button and the search box, then gets the five
 * category lists. It either restores them from the saved state or fetches them in the background.
 * Both paths end in showCategories, which keeps the lists in categories so onSaveInstanceState can
 * pack them into an UpdateGroups, and splitGroups cuts that back apart on recreation. The titles
 * and rows arrays share their indices with MangaCategories.categoryPaths, and onResume hides each
 * title and row pair whose preference is off. Search suggestions come from the catalogue JSON, and
 * speech results arrive through onActivityResult.
 */
package rk.com.mangaspace;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.dmoral.toasty.Toasty;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

import rk.com.mangaspace.master_detail_activities.categories_activity.CategoriesMasterActivity;
import rk.com.mangaspace.model.groups.MangaCategories;
import rk.com.mangaspace.model.groups.MangaCategories.MangaSummary;
import rk.com.mangaspace.model.groups.UpdateGroups;
import rk.com.mangaspace.remote.CertainCategoriesFetcher;
import rk.com.mangaspace.services.job_services.local_json_update.JsonUpdateScheduler;
import rk.com.mangaspace.ui_utils.main_activity.auto_complete_text_view.CustomAutoCompleteTextView;
import rk.com.mangaspace.ui_utils.main_activity.auto_complete_text_view.SuggestionAdapter;
import rk.com.mangaspace.ui_utils.main_activity.auto_complete_text_view.SuggestionItem;
import rk.com.mangaspace.ui_utils.main_activity.manga_list.MangaListAdapter;

/**
 * Launcher screen: five rows of popular manga (in MangaCategories.categoryPaths order), a search
 * box over the catalogue and a drawer that opens the other screens.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Bundle key under which onSaveInstanceState stores the UpdateGroups and onCreate looks for
     * it.
     */
    private static final String GROUPS_KEY = "main groups";

    /**
     * Request code sent with the speech intent; onActivityResult only accepts results that carry
     * it.
     */
    private static final int SPEECH_REQUEST = 105;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.fab) FloatingActionButton fab;
    @BindView(R.id.drawer_layout) DrawerLayout drawer;
    @BindView(R.id.nav_view) NavigationView navigationView;
    @BindView(R.id.app_name) TextView appName;
    @BindView(R.id.search_icon) ImageView searchImage;
    @BindView(R.id.search_icon_mic) ImageView searchImageMic;
    @BindView(R.id.auto_complete_text_view) CustomAutoCompleteTextView customAutoCompleteTextView;
    @BindView(R.id.main_swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.main_offline_image) ImageView offlineImage;
    @BindView(R.id.main_linear_layout) LinearLayout mainLinearLayout;
    @BindView(R.id.main_scrollView) NestedScrollView mainScrollView;
    @BindView(R.id.main_action_category_text_view) TextView actionCategoryTextView;
    @BindView(R.id.main_adventure_category_text_view) TextView adventureCategoryTextView;
    @BindView(R.id.main_comedy_category_text_view) TextView comedyCategoryTextView;
    @BindView(R.id.main_fantasy_category_text_view) TextView fantasyCategoryTextView;
    @BindView(R.id.main_romance_category_text_view) TextView romanceCategoryTextView;
    @BindView(R.id.main_recycler_view_action) RecyclerView actionRecyclerView;
    @BindView(R.id.main_recycler_view_adventure) RecyclerView adventureRecyclerView;
    @BindView(R.id.main_recycler_view_comedy) RecyclerView comedyRecyclerView;
    @BindView(R.id.main_recycler_view_fantasy) RecyclerView fantasyRecyclerView;
    @BindView(R.id.main_recycler_view_romance) RecyclerView romanceRecyclerView;

    /**
     * The five lists last shown, null until a fetch succeeds. Saved as UpdateGroups.
     */
    private ArrayList<ArrayList<MangaSummary>> categories;

    /**
     * Category titles in the same order as rows and MangaCategories.categoryPaths, so index i
     * names row i; filled in onCreate after binding.
     */
    private TextView[] titles;

    /**
     * Horizontal lists, one per category; row i shows categories.get(i).
     */
    private RecyclerView[] rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before any bound field is read, or the titles and rows arrays below would hold
        // nulls.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        titles = new TextView[]{actionCategoryTextView, adventureCategoryTextView, comedyCategoryTextView, fantasyCategoryTextView, romanceCategoryTextView};
        rows = new RecyclerView[]{actionRecyclerView, adventureRecyclerView, comedyRecyclerView, fantasyRecyclerView, romanceRecyclerView};

        appName.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.Montserrat_Bold)));
        Typeface titleFont = Typeface.createFromAsset(getAssets(), getString(R.string.Montserrat_Medium));
        for (TextView title : titles) title.setTypeface(titleFont);

        // The toggle connects the toolbar's drawer icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(item -> {
            drawer.closeDrawers();
            // Any item id without its own case in screenFor opens SettingsActivity.
            startActivity(new Intent(this, screenFor(item.getItemId())));
            return true;
        });

        // Pull-to-refresh runs the same fetch as the first load.
        swipeRefreshLayout.setOnRefreshListener(this::loadCategories);
        fab.setOnClickListener(v -> mainScrollView.smoothScrollTo(0, 0));

        setUpSearch();

        // A recreated activity reuses the saved lists instead of fetching again. The key is only
        // present after a successful fetch, because onSaveInstanceState skips it while categories
        // is null.
        if (savedInstanceState != null && savedInstanceState.containsKey(GROUPS_KEY)) {
            showCategories(splitGroups(savedInstanceState.getParcelable(GROUPS_KEY)));
        } else {
            loadCategories();
        }

        // Called on every create, whichever path filled the lists.
        JsonUpdateScheduler.schedule(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied here so that a change made on the settings screen shows on return.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The key is "main_screen_category_" followed by the path at the same index, and a missing
        // key counts as shown. categoryPaths needs at least rows.length entries.
        for (int i = 0; i < rows.length; i++) {
            int visibility = preferences.getBoolean("main_screen_category_" + MangaCategories.categoryPaths.get(i), true) ? View.VISIBLE : View.GONE;
            titles[i].setVisibility(visibility);
            rows[i].setVisibility(visibility);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while the last fetch failed or is still running, so the next create
        // fetches again.
        if (categories != null) outState.putParcelable(GROUPS_KEY, new UpdateGroups(categories));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored when the user cancelled or the recognizer returned no data.
        if (requestCode == SPEECH_REQUEST && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first candidate goes into the search box; an empty list changes nothing.
            if (results != null && !results.isEmpty()) customAutoCompleteTextView.setText(results.get(0));
        }
    }

    /**
     * Maps a drawer item id to the activity class it opens.
     */
    private Class<?> screenFor(int itemId) {
        switch (itemId) {
            case R.id.nav_all_manga: return MangaListActivity.class;
            case R.id.nav_genres: return CategoriesMasterActivity.class;
            case R.id.nav_latest_releases: return LatestReleasesActivity.class;
            case R.id.nav_favorites: return FavoritesActivity.class;
            case R.id.nav_offline_manga: return OfflineMangaActivity.class;
            default: return SettingsActivity.class;
        }
    }

    /**
     * Fetches the five lists off the main thread. The fetcher returns null when offline or on any
     * failure, which shows the offline picture.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadCategories() {
        // Shows the spinner for the first load as well; showCategories clears it whatever the
        // result.
        swipeRefreshLayout.setRefreshing(true);
        new AsyncTask<Void, Void, ArrayList<ArrayList<MangaSummary>>>() {
            @Override
            protected ArrayList<ArrayList<MangaSummary>> doInBackground(Void... voids) {
                // Runs on a worker thread, so the fetcher may block. The task holds the activity
                // until it finishes.
                return new CertainCategoriesFetcher().fetchCertainCategories(MainActivity.this);
            }

            @Override
            protected void onPostExecute(ArrayList<ArrayList<MangaSummary>> result) {
                // Back on the main thread, where views may be touched; a null result goes through
                // the same path.
                showCategories(result);
            }
        }.execute();
    }

    private void showCategories(ArrayList<ArrayList<MangaSummary>> result) {
        // Stored even when null, which drops any earlier lists so they are no longer saved.
        categories = result;
        swipeRefreshLayout.setRefreshing(false);
        offlineImage.setVisibility(result == null ? View.VISIBLE : View.GONE);
        mainLinearLayout.setVisibility(result == null ? View.GONE : View.VISIBLE);
        // Offline: only the picture shows, and the rows keep their old adapters, hidden.
        if (result == null) return;

        // Expects at least five lists. Each row gets a new horizontal layout manager and adapter,
        // so a refresh replaces the old contents.
        for (int i = 0; i < rows.length; i++) {
            rows[i].setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rows[i].setAdapter(new MangaListAdapter(result.get(i), this));
        }
    }

    /**
     * Splits the saved entries back into the five lists by their counts.
     */
    private ArrayList<ArrayList<MangaSummary>> splitGroups(UpdateGroups groups) {
        // Counts are read in row order; their sum must not exceed the number of entries, or
        // subList throws.
        int[] counts = {groups.getFirstCount(), groups.getSecondCount(), groups.getThirdCount(), groups.getFourthCount(), groups.getFifthCount()};
        ArrayList<ArrayList<MangaSummary>> lists = new ArrayList<>();
        // start moves forward by the count just used. With counts 3, 2, 4, 1, 5 the slices are
        // [0,3), [3,5), [5,9), [9,10) and [10,15).
        for (int i = 0, start = 0; i < counts.length; start += counts[i++]) {
            // Copied into a new list so each row owns its entries instead of viewing the saved
            // list.
            lists.add(new ArrayList<>(groups.getEntries().subList(start, start + counts[i])));
        }
        return lists;
    }

    private void setUpSearch() {
        ArrayList<SuggestionItem> items = new ArrayList<>();
        try {
            JSONArray catalogue = readCatalogue();
            // Each entry needs "name" and "cover" strings. The first entry without them ends the
            // loop, and the entries read before it are kept.
            for (int i = 0; i < catalogue.length(); i++) {
                items.add(new SuggestionItem(catalogue.getJSONObject(i).getString("name"), catalogue.getJSONObject(i).getString("cover")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "can't read the catalogue for the search");
        }
        // Set even when reading failed, with whatever was collected, possibly nothing.
        customAutoCompleteTextView.setAdapter(new SuggestionAdapter(this, items));

        searchImage.setOnClickListener(v -> {
            // Focus first, so the keyboard opens for the search box.
            customAutoCompleteTextView.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(customAutoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
        });

        searchImageMic.setOnClickListener(v -> {
            try {
                startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), SPEECH_REQUEST);
            } catch (ActivityNotFoundException e) {
                // Devices without a speech recognizer throw ActivityNotFoundException; a toast is
                // shown instead of a crash.
                Toasty.info(this, getString(R.string.speech_recognition_not_available), Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    /**
     * The catalogue the all-manga list reads: all_manga_updated.json when it holds a non-empty
     * array, else the bundled raw all_manga.
     */
    private JSONArray readCatalogue() throws JSONException {
        // The "\\A" delimiter makes next() return the whole stream as one token. An empty file
        // gives no token, and the empty string then fails to parse as JSON, so the bundled copy is
        // used.
        try (Scanner scanner = new Scanner(openFileInput("all_manga_updated.json")).useDelimiter("\\A")) {
            JSONArray catalogue = new JSONArray(scanner.hasNext() ? scanner.next() : "");
            // An empty array also falls through to the bundled copy.
            if (catalogue.length() > 0) return catalogue;
        } catch (FileNotFoundException | JSONException e) {
            // A missing or unparsable updated file is only logged.
            Log.d(TAG, "loading the search catalogue from all_manga.json");
        }
        try (Scanner scanner = new Scanner(getResources().openRawResource(R.raw.all_manga)).useDelimiter("\\A")) {
            // Parse failures of the bundled copy reach setUpSearch as JSONException.
            return new JSONArray(scanner.next());
        }
    }
}
