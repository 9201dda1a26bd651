/*
 * Shows the latest manga updates in three horizontal lists: today, yesterday and earlier. On a
 * fresh start onCreate hands loader id 3 to loaderCallbacks, whose AsyncTaskLoader calls
 * LatestFetcher.fetchLatestUpdates off the main thread. onLoadFinished then stores the list, shows
 * the layout and calls setupRecyclerViews, which runs splitByDate and gives each section its own
 * adapter. Two static flags, shared by all instances, stop a result from being handled twice and
 * stop a second fetch; onDestroy resets both. Across recreation the list and one flag travel
 * through the saved bundle, and onCreate then builds the lists from it without loading.
 */
package rk.com.mangaspace;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mrengineer13.snackbar.SnackBar;

import java.util.ArrayList;

import rk.com.mangaspace.scraper.LatestFetcher;
import rk.com.mangaspace.model.latest.UpdateList.UpdateEntry;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.ui_utils.latest_releases.LatestReleasesAdapter;

public class LatestReleasesActivity extends AppCompatActivity {

    /**
     * Set once onLoadFinished has shown a non-null list, and while it is true later results are
     * dropped. It is static, so it outlives a single instance until onDestroy resets it.
     */
    private static boolean isCallbackHandled = false;

    /**
     * Saved to and restored from the bundle under "has loaded latest releases". While it is true,
     * the loader in onCreateLoader skips its call to forceLoad().
     */
    private static boolean hasLoadedLatestReleases = false;

    @BindView(R.id.latest_releases_toolbar)
    Toolbar latestReleasesToolbar;

    @BindView(R.id.latest_releases_name)
    TextView titleTextView;

    @BindView(R.id.latest_releases_swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.latest_releases_today_text_view)
    TextView latestReleasesToday;

    @BindView(R.id.latest_releases_yesterday_text_view)
    TextView latestReleasesYesterday;

    @BindView(R.id.latest_releases_earlier_text_view)
    TextView latestReleasesEarlier;

    @BindView(R.id.latest_releases_linear_layout)
    LinearLayout latestReleasesLinearLayout;

    // Recycler view for today
    @BindView(R.id.latest_releases_recycler_view_today)
    RecyclerView todayRecyclerView;

    // Recycler view for yesterday
    @BindView(R.id.latest_releases_recycler_view_yesterday)
    RecyclerView yesterdayRecyclerView;

    // Recycler view for the rest of the days
    @BindView(R.id.latest_releases_recycler_view_earlier)
    RecyclerView earlierRecyclerView;

    /**
     * The full fetched list, null until a load finishes or the bundle supplies one; onCreate uses
     * that null to decide whether to start the loader.
     */
    private ArrayList<UpdateEntry> latestReleases;

    /**
     * This and the next two lists are replaced on each splitByDate call from latestReleases, and
     * each one backs one section's adapter.
     */
    private ArrayList<UpdateEntry> todayReleases;

    private ArrayList<UpdateEntry> yesterdayReleases;

    private ArrayList<UpdateEntry> earlierReleases;

    /*
     ** Loader Callback used to obtain latest releases
     */
    private final LoaderManager.LoaderCallbacks<ArrayList<UpdateEntry>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<UpdateEntry>>() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public Loader<ArrayList<UpdateEntry>> onCreateLoader(int id, Bundle bundle) {
            // The loader takes the activity as its context, and as an anonymous class it also
            // keeps a reference to the activity, which is what the StaticFieldLeak suppression
            // covers.
            return new AsyncTaskLoader<ArrayList<UpdateEntry>>(LatestReleasesActivity.this) {
                @Override
                public ArrayList<UpdateEntry> loadInBackground() {
                    return loadLatestReleases();
                }

                @Override
                protected void onStartLoading() {
                    // Loads only when no result has been handled yet. After a successful load, or
                    // after a true flag is restored, starting the loader again fetches nothing.
                    if (!hasLoadedLatestReleases)
                        forceLoad();
                }

                // Only returns the fetched list: onLoadFinished stores it in the activity field,
                // on the main thread, for setupRecyclerViews.
                public ArrayList<UpdateEntry> loadLatestReleases() {
                    return LatestFetcher.fetchLatestUpdates();
                }
            };
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<UpdateEntry>> loader) {
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<UpdateEntry>> loader, ArrayList<UpdateEntry> data) {
            // A null result skips to the end, where only the spinner stops; the refresh gesture
            // stays enabled, so the user can pull to try again.
            if (data != null) {
                // A second non-null delivery after one was handled returns here, leaving the
                // spinner and the lists as they are.
                if (isCallbackHandled) return;
                latestReleases = data;

                if (latestReleases != null) {
                    if (latestReleasesLinearLayout.getVisibility() == View.GONE)
                        latestReleasesLinearLayout.setVisibility(View.VISIBLE);

                    // Both flags are set before the lists are built, so a restarted loader neither
                    // fetches nor shows the data again.
                    isCallbackHandled = true;
                    hasLoadedLatestReleases = true;

                    setupRecyclerViews();

                    swipeRefreshLayout.setRefreshing(false);
                    // Disabling the layout after a successful load means the refresh listener in
                    // onCreate can no longer start a reload.
                    swipeRefreshLayout.setEnabled(false);

                    return;
                }
            }

            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Reads back the list and the loaded flag, either of which may be absent. onSaveInstanceState
     * skips a null or empty list, and in that case latestReleases stays null and onCreate starts
     * the loader.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("GLOBAL_LATEST_KEY"))
            latestReleases = savedInstanceState.getParcelableArrayList("GLOBAL_LATEST_KEY");

        if (savedInstanceState.containsKey("has loaded latest releases"))
            hasLoadedLatestReleases = savedInstanceState.getBoolean("has loaded latest releases");
    }

    /**
     * Sorts entries by their date text compared in lower case, so "Today" and "TODAY" go to today,
     * "Yesterday" goes to yesterday, and any other text goes to earlier. The three lists are
     * recreated on each call, so calling it twice does not duplicate entries; an entry with a null
     * date throws NullPointerException.
     */
    private void splitByDate(ArrayList<UpdateEntry> list) {
        todayReleases = new ArrayList<>();
        yesterdayReleases = new ArrayList<>();
        earlierReleases = new ArrayList<>();

        for (UpdateEntry entry : list) {
            ArrayList<UpdateEntry> entries;

            if (entry.getDate().toLowerCase().equals("today")) {
                entries = todayReleases;
            } else if (entry.getDate().toLowerCase().equals("yesterday")) {
                entries = yesterdayReleases;
            } else {
                entries = earlierReleases;
            }

            entries.add(entry);
        }
    }

    /**
     * A styled snackbar used on phones; the duration string is parsed into the short value 2000
     * that the builder takes.
     */
    private void showSnackbar(int resourceId) {
        new SnackBar.Builder(LatestReleasesActivity.this)
                .withMessageId(resourceId)
                .withTypeFace(Typeface.createFromAsset(getAssets(), getString(R.string.Montserrat_Medium)))
                .withTextColorId(R.color.colorAccent)
                .withBackgroundColorId(R.color.colorPrimary)
                .withDuration(Short.valueOf("2000"))
                .show();
    }

    /**
     * Needs latestReleases to be non-null, because splitByDate iterates it. Each section gets a
     * horizontal, non-reversed layout and a new adapter over its split list, so a repeated call
     * replaces the adapters rather than updating them.
     */
    private void setupRecyclerViews() {
        splitByDate(latestReleases);

        /*
        ** Setting up recycler views
         */
        // Today
        LinearLayoutManager todayLayoutManager = new LinearLayoutManager(LatestReleasesActivity.this, LinearLayoutManager.HORIZONTAL, false);
        todayRecyclerView.setLayoutManager(todayLayoutManager);
        todayRecyclerView.setHasFixedSize(true);
        LatestReleasesAdapter todayAdapter = new LatestReleasesAdapter(todayReleases, LatestReleasesActivity.this);
        todayRecyclerView.setAdapter(todayAdapter);

        // Yesterday
        LinearLayoutManager yesterdayLayoutManager = new LinearLayoutManager(LatestReleasesActivity.this, LinearLayoutManager.HORIZONTAL, false);
        yesterdayRecyclerView.setLayoutManager(yesterdayLayoutManager);
        yesterdayRecyclerView.setHasFixedSize(true);
        LatestReleasesAdapter yesterdayAdapter = new LatestReleasesAdapter(yesterdayReleases, LatestReleasesActivity.this);
        yesterdayRecyclerView.setAdapter(yesterdayAdapter);

        // Earlier
        LinearLayoutManager earlierLayoutManager = new LinearLayoutManager(LatestReleasesActivity.this, LinearLayoutManager.HORIZONTAL, false);
        earlierRecyclerView.setLayoutManager(earlierLayoutManager);
        earlierRecyclerView.setHasFixedSize(true);
        LatestReleasesAdapter earlierAdapter = new LatestReleasesAdapter(earlierReleases, LatestReleasesActivity.this);
        earlierRecyclerView.setAdapter(earlierAdapter);
    }

    /**
     * Uses the smallest screen width, which does not change with rotation. A width of 600dp or
     * more counts as a tablet, so a 411dp phone gets false.
     */
    private boolean isTablet() {
        return LatestReleasesActivity.this.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Phones get the snackbar and tablets get a Toasty info toast, both with the same message.
     */
    private void showNoNetworkMessage() {
        if (!isTablet()) showSnackbar(R.string.no_network);
        else {
            es.dmoral.toasty.Toasty
                    .info(LatestReleasesActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT, true)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_releases);
        ButterKnife.bind(this);

        setSupportActionBar(latestReleasesToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleTextView.setTypeface(Typeface.createFromAsset(this.getAssets(), getString(R.string.Montserrat_Bold)));
        latestReleasesToday.setTypeface(Typeface.createFromAsset(this.getAssets(), getString(R.string.Montserrat_Medium)));
        latestReleasesYesterday.setTypeface(Typeface.createFromAsset(this.getAssets(), getString(R.string.Montserrat_Medium)));
        latestReleasesEarlier.setTypeface(Typeface.createFromAsset(this.getAssets(), getString(R.string.Montserrat_Medium)));

        // Shows the spinner from the start, before any loader runs; the restored branch below and
        // onLoadFinished turn it off.
        swipeRefreshLayout.setRefreshing(true);

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.shimmerColor));
        // When online, restarting loader 3 replaces the current loader with a new one. When
        // offline, the listener shows the message and stops the spinner itself, since no load will
        // finish to do it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (new NetworkChecker().isOnline(getApplicationContext()))
                getSupportLoaderManager().restartLoader(3, null, loaderCallbacks);
            else {
                showNoNetworkMessage();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Restoring must come first, because it can fill latestReleases and the loaded flag, which
        // decide the branch below.
        if (savedInstanceState != null) restoreState(savedInstanceState);

        if (latestReleases == null) {
            // Uses the same id 3 as restartLoader in the refresh listener, so a refresh replaces
            // this loader.
            getSupportLoaderManager().initLoader(3, null, loaderCallbacks);
        } else {

            if (latestReleasesLinearLayout.getVisibility() == View.GONE)
                latestReleasesLinearLayout.setVisibility(View.VISIBLE);

            // Reads the same key that restoreState already read.
            if (savedInstanceState != null)
                latestReleases = savedInstanceState.getParcelableArrayList("GLOBAL_LATEST_KEY");

            setupRecyclerViews();

            swipeRefreshLayout.setRefreshing(false);
            // The data is already on screen, so refresh is disabled just as it is after a
            // successful load.
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The flags are static, so they are cleared here for the next instance. During recreation
        // onSaveInstanceState has already run, so the saved flag survives this reset.
        isCallbackHandled = false;
        hasLoadedLatestReleases = false;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null or empty list is not saved, which sends the recreated activity back through the
        // loader.
        if (latestReleases != null && latestReleases.size() > 0)
            outState.putParcelableArrayList("GLOBAL_LATEST_KEY", latestReleases);

        outState.putBoolean("has loaded latest releases", hasLoadedLatestReleases);
    }
}
