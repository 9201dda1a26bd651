package rk.com.mangaspace;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import rk.com.mangaspace.database.favorites.FavoritesContract;
import rk.com.mangaspace.ui_utils.layout.ColumnUtils;
import rk.com.mangaspace.ui_utils.offline_manga.OfflineMangaAdapter;
import rk.com.mangaspace.ui_utils.offline_manga.OfflineMangaFragment;
import rk.com.mangaspace.ui_utils.offline_manga.OfflineMangaItem;

/**
 * Shows stored favorites in a staggered grid. The static flags outlive the activity and are reset
 * in onDestroy. The list survives recreation in a fragment tagged "allFavoritesList".
 */
public class FavoritesActivity extends AppCompatActivity {
    public static boolean favoriteRemoved; // Signals that a favorite has been removed elsewhere.
    public static String removedFavorite; // Used to give the name of the favorite removed.
    private static boolean cursorLoaded; // Will check if the cursor has been loaded.
    private static boolean hasLoadedFavorites; // Lets the loader know that the favorites have already been loaded.
    @BindView(R.id.favorites_toolbar)
    Toolbar favoritesToolbar;
    @BindView(R.id.favorites_name)
    TextView titleTextView;
    @BindView(R.id.favorites_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.favorites_garbage_icon)
    ImageView garbageIcon;
    @BindView(R.id.favorites_swipe_refresher_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    OfflineMangaFragment favoritesHolder;
    private ArrayList<OfflineMangaItem> favorites;
    private OfflineMangaAdapter adapter;
    /**
     * Loader callbacks that read every favorite from the content provider, ordered by _id.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            return new android.support.v4.content.AsyncTaskLoader(getApplicationContext()) {
                @Override
                public Cursor loadInBackground() {
                    return queryFavorites();
                }

                // Skipped once hasLoadedFavorites is set.
                @Override
                protected void onStartLoading() {
                    if (!hasLoadedFavorites) {
                        forceLoad();
                    }
                }

                public Cursor queryFavorites() {
                    return getContentResolver().query(FavoritesContract.favoritesUri, null, null, null, "_id");
                }
            };
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, final Cursor data) {
            // cursorLoaded keeps a repeated delivery from rebuilding the list.
            if (!cursorLoaded) {
                favorites = new ArrayList<>();
                if (data != null && data.getCount() > 0) {
                    while (data.moveToNext()) {
                        // Each image blob is decoded over its full length. getBlob is called
                        // twice, once for the bytes and once for their length.
                        favorites.add(new OfflineMangaItem(data.getString(data.getColumnIndex("favorites_name")),
                                data.getString(data.getColumnIndex("favorites_author")),
                                BitmapFactory.decodeByteArray(data.getBlob(data.getColumnIndex("favorites_image")), 0, data.getBlob(data.getColumnIndex("favorites_image")).length)));
                    }
                    // The grid is hidden while it is built. After 1000 ms the flags are set,
                    // refreshing stops, and the grid and garbage icon are shown, unless the screen
                    // is gone by then: its onDestroy has reset the flags for the next launch.
                    recyclerView.setVisibility(View.GONE);
                    showFavorites(favorites);
                    final Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        if (isDestroyed()) return;
                        cursorLoaded = true;
                        hasLoadedFavorites = true;
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);

                        if (data.getCount() > 0) {
                            garbageIcon.setVisibility(View.VISIBLE);
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                    }, 1000);
                } else {
                    showFavorites(favorites);
                    cursorLoaded = true;
                    hasLoadedFavorites = true;
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

        }
    };

    /**
     * The column count comes from ColumnUtils. A new adapter replaces any previous one.
     */
    private void showFavorites(ArrayList<OfflineMangaItem> list) {
        adapter = new OfflineMangaAdapter(this, list, 2);
        recyclerView.setAdapter(adapter); // Set the adapter to the RecyclerView.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(ColumnUtils.getColumnCount(this), StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Returns the fragment's list, or an empty list when the fragment or its list is missing.
     */
    private ArrayList<OfflineMangaItem> restoreFavorites() {
        ArrayList<OfflineMangaItem> list = new ArrayList<>();
        if (getSupportFragmentManager().findFragmentByTag("allFavoritesList") != null) {
            favoritesHolder = (OfflineMangaFragment) getSupportFragmentManager().findFragmentByTag("allFavoritesList");
            if (favoritesHolder.getMangaList() != null) {
                list.addAll(favoritesHolder.getMangaList());
            }
        }
        // A single null item discards the whole list.
        return list.contains(null) ? new ArrayList<>() : list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        ButterKnife.bind(this);

        setSupportActionBar(favoritesToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.Montserrat_Bold)));

        if (savedInstanceState == null) { // If the activity is launched for the first time...
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(FavoritesActivity.this, R.color.colorPrimary),
                    ContextCompat.getColor(FavoritesActivity.this, R.color.shimmerColor));

            getSupportLoaderManager().initLoader(6, null, loaderCallbacks); // Initialize the loader.
        } else {
            favorites = restoreFavorites(); // Restore favorites from the fragment.
            if (favorites != null && favorites.size() > 0) {
                garbageIcon.setVisibility(View.VISIBLE);
            }
            showFavorites(favorites); // Restore the recycler with the favorites.
            swipeRefreshLayout.setEnabled(false);

            // The key is read only when present; otherwise the static value stays as it is.
            if (savedInstanceState.containsKey("has loaded favorites")) {
                hasLoadedFavorites = savedInstanceState.getBoolean("has loaded favorites");
            }
            // Recreated before the first load finished: load here, as the loader fills no list.
            if (!hasLoadedFavorites) {
                getSupportLoaderManager().restartLoader(6, null, loaderCallbacks);
            }
        }

        garbageIcon.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(FavoritesActivity.this);

            builder.setTitle(R.string.dear_user);
            builder.setMessage(R.string.clicking_yes_will_delete_all_of_your_favorites);
            builder.setIcon(R.drawable.default_thumbnail);

            // "Yes" deletes every favorite row and swaps in an empty adapter. favorites is reset
            // so the next save stores an empty list.
            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                getContentResolver().delete(FavoritesContract.favoritesUri, null, null); // Delete the favorites from the database by passing in the uri.
                adapter = new OfflineMangaAdapter(FavoritesActivity.this, null, 2);
                recyclerView.setAdapter(adapter);
                garbageIcon.setVisibility(View.GONE);
                favorites = new ArrayList<>();
            });
            builder.setNegativeButton(R.string.no, (dialog, which) -> {
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            // The dialog cannot be cancelled by touching outside it.
            dialog.setCancelable(false);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(FavoritesActivity.this, R.color.colorPrimary));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(FavoritesActivity.this, R.color.colorPrimary));
            // Every key event is consumed; only the back key dismisses the dialog.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            });
        });
    }

    @Override
    protected void onDestroy() {
        // Resetting the flags makes the next launch query again. On recreation, hasLoadedFavorites
        // comes back from the saved state.
        cursorLoaded = false;
        hasLoadedFavorites = false;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The fragment is created when missing and given the current list on every save, so a
        // list loaded after an earlier save is kept. An empty or null favorites list is stored as
        // a new empty list.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        favoritesHolder = (OfflineMangaFragment) supportFragmentManager.findFragmentByTag("allFavoritesList");
        if (favoritesHolder == null) { // If there's no fragment with that tag present.
            favoritesHolder = new OfflineMangaFragment();
            supportFragmentManager.beginTransaction().add(favoritesHolder, "allFavoritesList").commitNowAllowingStateLoss(); // Add a new fragment with that tag to the supportFragmentManager.
        }
        favoritesHolder.setMangaList(favorites); // Store the favorites ArrayList inside this fragment.
        if (favorites == null || favorites.size() == 0) {
            favoritesHolder.setMangaList(new ArrayList<>()); // Store an empty list when there are no favorites.
        }
        outState.putBoolean("has loaded favorites", hasLoadedFavorites);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // The removed favorite is matched by name. The first match is removed from the list, the
        // adapter and the fragment's list, then the flag is cleared. Before the list is loaded the
        // flag waits; a list without the name (loaded after the delete) is left as it is.
        if (FavoritesActivity.favoriteRemoved && favorites != null) {
            int pos = -1;
            for (OfflineMangaItem item : favorites) {
                if (item.getName().equals(FavoritesActivity.removedFavorite)) {
                    pos = favorites.indexOf(item);
                    break;
                }
            }
            if (pos != -1) {
                favorites.remove(pos);
                adapter.notifyItemRemoved(pos);
                favoritesHolder.setMangaList(favorites); // Save the favorites after removing one favorite.
            }
            FavoritesActivity.favoriteRemoved = false;
        }
        // Hides the garbage icon once the list is empty, for example after the last favorite was
        // removed elsewhere.
        if (favorites != null && favorites.size() == 0) {
            if (garbageIcon != null && garbageIcon.getVisibility() == View.VISIBLE) {
                garbageIcon.setVisibility(View.GONE);
            }
        }

        super.onStart();
    }
}
