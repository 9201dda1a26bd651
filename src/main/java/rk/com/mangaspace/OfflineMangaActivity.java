/*
 * Shows every saved offline manga in a staggered grid and can delete them all. On a fresh start a
 * loader queries the offline manga content provider, and onLoadFinished turns the rows into
 * OfflineMangaItem objects held in mangaList. The static flags hasLoadedMangas and
 * hasFinishedLoading limit the query and the list building to once per screen, and onDestroy
 * resets them. Across recreation the list is kept in the fragment tagged "allOfflineList".
 * onSaveInstanceState fills it and restoreMangaList reads it. onStart applies a removal signalled
 * through mangaRemoved.
 */
package rk.com.mangaspace;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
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

import java.io.File;
import java.util.ArrayList;

import rk.com.mangaspace.database.offline_manga.OfflineMangaContract;
import rk.com.mangaspace.ui_utils.layout.ColumnUtils;
import rk.com.mangaspace.ui_utils.offline_manga.OfflineMangaAdapter;
import rk.com.mangaspace.ui_utils.offline_manga.OfflineMangaFragment;
import rk.com.mangaspace.ui_utils.offline_manga.OfflineMangaItem;

public class OfflineMangaActivity extends AppCompatActivity {

    /**
     * Set by OfflineChaptersActivity when it deletes a manga's last chapter. onStart acts on it
     * once mangaList exists and then clears it.
     */
    public static boolean mangaRemoved;
    /**
     * Compared with OfflineMangaItem.getName in onStart to find the entry to remove.
     */
    public static String removedMangaName;
    /**
     * Static, so it outlives an instance. While it is true, onStartLoading returns without forcing
     * a query. A recreated screen restarts the loader only when it is false.
     */
    private static boolean hasLoadedMangas;
    /**
     * Guards onLoadFinished, so a later delivery from the same loader does not rebuild mangaList
     * after loading has ended.
     */
    private static boolean hasFinishedLoading;
    @BindView(R.id.offline_manga_toolbar)
    Toolbar offlineMangaToolbar;
    @BindView(R.id.offline_manga_name)
    TextView titleTextView;
    @BindView(R.id.offline_manga_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.offline_manga_garbage_icon)
    ImageView garbageIcon;
    @BindView(R.id.offline_manga_swipe_refresher_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Fragment found or added under the tag "allOfflineList"; it carries mangaList from one
     * instance to the next.
     */
    OfflineMangaFragment mangaStore;
    private ArrayList<OfflineMangaItem> mangaList;
    private OfflineMangaAdapter adapter;
    private LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            return new AsyncTaskLoader<Cursor>(getApplicationContext()) {
                @Override
                public Cursor loadInBackground() {
                    // Runs in loadInBackground, off the main thread, and returns every row of the
                    // offline manga URI ordered by _ID.
                    Uri mangasUri = OfflineMangaContract.offlineMangaUri;
                    return getContentResolver().query(mangasUri, null, null, null, BaseColumns._ID);
                }

                @Override
                protected void onStartLoading() {
                    // With the mangas already loaded, no query is forced and no cursor is
                    // delivered, so the list must come from the fragment.
                    if (hasLoadedMangas) {
                        return;
                    }
                    forceLoad();
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Once mangas are loaded from db, they will be kept in memory as an ArrayList
            if (!hasFinishedLoading) {

                mangaList = new ArrayList<>();
                if (cursor != null && cursor.getCount() > 0) {

                    while (cursor.moveToNext()) {
                        // Each row supplies the name, the author and an image blob, which
                        // BitmapFactory decodes into a Bitmap. The blob is read twice: once for
                        // its bytes and once for its length.
                        OfflineMangaItem mangaItem = new OfflineMangaItem
                                (cursor.getString(cursor.getColumnIndex("offline_manga_name")),
                                        cursor.getString(cursor.getColumnIndex("offline_manga_author")),
                                        BitmapFactory.decodeByteArray(cursor.getBlob(cursor.getColumnIndex("offline_manga_image")),
                                                0, cursor.getBlob(cursor.getColumnIndex("offline_manga_image")).length)
                                );
                        mangaList.add(mangaItem);
                    }
                    // The grid stays hidden for one second while the spinner runs. The flags are
                    // set only when that delay ends, so a delivery inside the second rebuilds the
                    // list; not once the screen is gone, as its onDestroy reset them for the next
                    // open.
                    recyclerView.setVisibility(View.GONE);
                    displayMangas(mangaList);

                    new Handler().postDelayed(() -> {
                        if (isDestroyed()) return;
                        hasFinishedLoading = true;
                        hasLoadedMangas = true;
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                        if (cursor.getCount() > 0) {
                            garbageIcon.setVisibility(View.VISIBLE);
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                    }, 1000);
                } else {
                    // With no rows, the empty grid is shown at once and both flags are set without
                    // the one-second delay. The garbage icon is not made visible.
                    displayMangas(mangaList);
                    hasLoadedMangas = true;
                    hasFinishedLoading = true;
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(false);
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Replaces both the adapter and the layout manager on each call. The column count comes from
     * ColumnUtils for the current screen.
     */
    private void displayMangas(ArrayList<OfflineMangaItem> result) {
        adapter = new OfflineMangaAdapter(this, result, 1);
        recyclerView.setAdapter(adapter);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(ColumnUtils.getColumnCount(this),
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Copies the list held by the "allOfflineList" fragment into a new list. With no fragment, or
     * no list in it, the result is empty. A list containing any null item is also replaced by an
     * empty one.
     */
    private ArrayList<OfflineMangaItem> restoreMangaList() {
        ArrayList<OfflineMangaItem> list = new ArrayList<>();

        if (getSupportFragmentManager().findFragmentByTag("allOfflineList") != null) {
            mangaStore = (OfflineMangaFragment) getSupportFragmentManager().findFragmentByTag("allOfflineList");

            if (mangaStore.getMangaList() != null) {
                list.addAll(mangaStore.getMangaList());
            }
        }
        if (list.contains(null)) {
            return new ArrayList<>();
        } else {
            return list;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_manga);
        ButterKnife.bind(this);
        setSupportActionBar(offlineMangaToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleTextView.setTypeface
                (Typeface.createFromAsset(getAssets(), getString(R.string.Montserrat_Bold)));

        if (savedInstanceState == null) {
            // A fresh start shows the refresh spinner and starts loader 5. onLoadFinished later
            // stops the spinner and disables pull-to-refresh.
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.shimmerColor));
            getSupportLoaderManager().initLoader(5, null, cursorCallbacks);
        } else {
            // A recreated screen shows the stored list at once and keeps pull-to-refresh disabled.
            // The garbage icon appears only when the list is not empty.
            mangaList = restoreMangaList();
            if (mangaList != null && mangaList.size() > 0) {
                garbageIcon.setVisibility(View.VISIBLE);
            }
            displayMangas(mangaList);
            swipeRefreshLayout.setEnabled(false);
            if (savedInstanceState.containsKey("has loaded offline manga")) {
                hasLoadedMangas = savedInstanceState.getBoolean("has loaded offline manga");
            }
            // Recreated before the first query finished: query here, as the loader fills no list.
            if (!hasLoadedMangas) {
                getSupportLoaderManager().restartLoader(5, null, cursorCallbacks);
            }
        }
        // Deletion waits for confirmation. YES deletes every row through the content resolver,
        // then empties the grid and hides the icon on the main thread. The cache files are removed
        // on a background thread.
        garbageIcon.setOnClickListener(view -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(OfflineMangaActivity.this);
            builder.setTitle(R.string.dear_user);
            builder.setMessage("Clicking YES will delete all of your Offline Manga, are you sure?");
            builder.setIcon(R.drawable.default_thumbnail);
            builder.setPositiveButton("YES", (dialog, which) -> {

                getContentResolver().delete(OfflineMangaContract.offlineMangaUri, null, null);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            File offlineMangaDir = new File(OfflineMangaActivity.this.getCacheDir(), "Offline Manga");
                            if (offlineMangaDir.list() != null) {
                                for (String manga :
                                        offlineMangaDir.list()) {
                                    File mangaDir = new File(offlineMangaDir, manga);

                                    for (String chapterName : mangaDir.list()) {
                                        File chapter = new File(mangaDir, chapterName);

                                        for (String file : chapter.list()) {
                                            new File(chapter, file).delete();
                                        }
                                        chapter.delete();
                                    }
                                    mangaDir.delete();
                                }
                                offlineMangaDir.delete();
                            }
                        }
                    }
                });
                thread.start();

                // An adapter with a null list empties the grid. mangaList becomes an empty list,
                // so the next save stores an empty list.
                adapter = new OfflineMangaAdapter(OfflineMangaActivity.this, null, 1);
                recyclerView.setAdapter(adapter);
                garbageIcon.setVisibility(View.GONE);
                mangaList = new ArrayList<>();
            });

            builder.setNegativeButton("No", (dialog, which) -> {

            });

            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setCancelable(false);

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(OfflineMangaActivity.this, R.color.colorPrimary));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(OfflineMangaActivity.this, R.color.colorPrimary));
            // Back dismisses the dialog. Returning true consumes every key while the dialog is
            // shown. Because setCancelable(false) is set, a touch outside the dialog does not
            // close it.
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
        // Runs on every destroy, including a configuration change. A recreated screen reads
        // hasLoadedMangas back from its bundle, while hasFinishedLoading stays false.
        hasLoadedMangas = false;
        hasFinishedLoading = false;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps mangaList in the "allOfflineList" fragment so recreation needs no query; each
        // save stores the current list. The bundle carries only the loaded flag, and a null or
        // empty list is stored as an empty one.
        FragmentManager fragmentManager = getSupportFragmentManager();
        mangaStore = (OfflineMangaFragment) fragmentManager.findFragmentByTag("allOfflineList");
        if (mangaStore == null) {
            mangaStore = new OfflineMangaFragment();

            // From Android 9 this runs after onStop, where commit() throws; the pending add is
            // still saved, as super.onSaveInstanceState runs the pending transactions first.
            fragmentManager.beginTransaction().add(mangaStore, "allOfflineList").commitAllowingStateLoss();

        }
        mangaStore.setMangaList(mangaList);
        if (mangaList == null || mangaList.size() == 0) {

            mangaStore.setMangaList(new ArrayList<OfflineMangaItem>());
        }
        // The loaded flag has to travel in the bundle, because onDestroy clears the static copy
        // before the new instance reads it.
        outState.putBoolean("has loaded offline manga", hasLoadedMangas);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // The item named removedMangaName is removed from the list. Before the list is loaded the
        // flag waits; a list without the name (loaded after the delete) is left as it is.
        if (mangaRemoved && mangaList != null) {
            int indexOfRemovedMangaItem = -1;
            for (OfflineMangaItem item :
                    mangaList) {
                if (item.getName().equals(removedMangaName)) {
                    indexOfRemovedMangaItem = mangaList.indexOf(item);
                    break;
                }
            }
            if (indexOfRemovedMangaItem != -1) {
                mangaList.remove(indexOfRemovedMangaItem);
                adapter.notifyItemRemoved(indexOfRemovedMangaItem);
                mangaStore.setMangaList(mangaList);
            }
            mangaRemoved = false;
        }

        // An empty list leaves nothing to delete, so the icon is hidden. A null list, which means
        // loading has not finished, leaves the icon as it is.
        if (mangaList != null && mangaList.size() == 0) {
            if (garbageIcon != null && garbageIcon.getVisibility() == View.VISIBLE) {
                garbageIcon.setVisibility(View.GONE);
            }
        }
        super.onStart();
    }
}
