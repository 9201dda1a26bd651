/*
 * Shows one manga's details in three tabs (info, chapters, videos) and lets the user star it as a
 * favorite. onCreate reads the manga id from the intent. It then either restarts loader 4 or
 * rebuilds the tabs from saved state. The loader fetches the details and the video list from
 * YoutubeSearcher, scans the favorites table, and onLoadFinished builds the tabs through
 * setupTabs. The favorite button's listener inserts or deletes a row through the favorites content
 * provider and keeps the static favoritesCount under a cap of 30. hasLoaded, rotated, alreadyInDb
 * and mangaName carry state between the loader, the listener and onSaveInstanceState, which writes
 * the keys that onCreate reads back.
 */
package rk.com.mangaspace;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ivbaranov.mfb.MaterialFavoriteButton;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutionException;

import rk.com.mangaspace.scraper.MangaDetailFetcher;
import rk.com.mangaspace.model.details.MangaInfo;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.ui_utils.chapters.MangaDetailsPagerAdapter;
import rk.com.mangaspace.ui_utils.videos.VideosFragment;
import rk.com.mangaspace.youtube.YoutubeSearcher;

import static rk.com.mangaspace.database.favorites.FavoritesContract.favoritesUri;

public class MangaInfoActivity extends AppCompatActivity {
    
    /**
     * Static, so every instance shares it. The loader sets it to the favorites table's row count,
     * each accepted star raises it, and unstarring a stored manga lowers it; a new star is refused
     * once it reaches 30.
     */
    private static int favoritesCount;

    /**
     * Static flag that the loader sets in its finally block after the favorites query; the next
     * star in the favorite listener clears it.
     */
    private static boolean loaderFinished;

    private static String TAG = MangaInfoActivity.class.getSimpleName();
    
    /**
     * Taken from the intent extra "manga_id"; it is passed to MangaDetailFetcher and used in log
     * messages.
     */
    private String mangaId;

    /**
     * Null until the loader returns data or onCreate restores it; setupTabs, the download button
     * and the favorite listener all read it.
     */
    private MangaInfo mangaInfo;

    /**
     * ButterKnife.bind in onCreate sets these, so none of these views may be used before that
     * call.
     */
    @BindView(R.id.manga_info_toolbar) Toolbar mangaInfoToolbar;
    @BindView(R.id.manga_info_name) TextView titleTextView;
    @BindView(R.id.viewpager) ViewPager viewPager;
    @BindView(R.id.tabs) TabLayout tabLayout;
    @BindView(R.id.manga_info_activity_swipe_refresher_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.manga_info_download_icon) ImageView downloadIcon;
    @BindView(R.id.manga_info_reverse_icon) ImageView reverseIcon;
    @BindView(R.id.manga_info_favorite_button) MaterialFavoriteButton favoriteButton;
    
    /**
     * Set once the first non-null result has built the tabs; from then on onStartLoading skips
     * forceLoad and onLoadFinished ignores further results.
     */
    private boolean hasLoaded = false;
    
    /**
     * Restored from the "rotated" key, which onSaveInstanceState writes as mangaInfo != null.
     * While it is true, onLoadFinished does not build tabs again over the ones onCreate built. A
     * swipe refresh clears it.
     */
    private boolean rotated = false;

    /**
     * True when the current manga's name was found in the favorites table by the loader's scan, or
     * set by the star listener. It decides whether an unstar lowers favoritesCount and whether the
     * star shows filled after loading.
     */
    private boolean alreadyInDb = false;

    /**
     * Kept apart from mangaInfo so the unstar branch can build the delete Uri; saved under
     * "mangaNameKey".
     */
    private String mangaName;

    /**
     * Shows a snackbar in Montserrat Medium with accent text on the primary colour for 2000 ms;
     * the duration is a Short parsed from the string "2000".
     */
    private void showSnackbar(int message) {
        new com.github.mrengineer13.snackbar.SnackBar.Builder(this).withMessageId(message).withTypeFace(Typeface.createFromAsset(
                getAssets(), getString(R.string.Montserrat_Medium))).withTextColorId(R.color.colorAccent)
                .withBackgroundColorId(R.color.colorPrimary).withDuration(new Short("2000")).show();
    }

    /**
     * Needs a non-null mangaInfo, since it reads the last chapter and the video list from it to
     * build the pager adapter.
     */
    private void setupTabs() {
        MangaDetailsPagerAdapter pagerAdapter = new MangaDetailsPagerAdapter(this,
                getSupportFragmentManager(), mangaInfo, mangaInfo.getLastChapter(), mangaInfo.youtubeVideos);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            
            @Override
            public void onPageScrollStateChanged(int state) { }
            
            @Override
            public void onPageSelected(int position) {
                // Page 0 returns early so the star stays visible, pages 1 and 2 fall through to
                // hide it, and any other position changes nothing. For example, selecting page 1
                // shows the download and reverse icons and hides the star.
                if (position == 0) {
                    titleTextView.setText(R.string.manga_info);
                       downloadIcon.setVisibility(View.GONE);
                       reverseIcon.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.VISIBLE);
                    favoriteButton.setAnimateFavorite(true);
                    return;
                } else if (position == 1) {
                    titleTextView.setText(R.string.chapters_list);
                       downloadIcon.setVisibility(View.VISIBLE);
                       reverseIcon.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    titleTextView.setText(R.string.relevant_videos);
                       downloadIcon.setVisibility(View.GONE);
                       reverseIcon.setVisibility(View.GONE);
                } else {
                    return;
                }
                     favoriteButton.setVisibility(View.GONE);
            }
        });
        // setupWithViewPager makes one tab per adapter page, so the adapter must supply at least
        // three pages; getTabAt returns null for an index with no tab.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_info);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_list);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_play_button);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this,R.color.shimmerColor));
        // This height is in pixels, not dp.
        tabLayout.setSelectedTabIndicatorHeight(8);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }
    
    /**
     * Phones get the snackbar and tablets a Toasty info toast.
     */
    private void showNoNetworkMessage() {
        if (! isTablet()) {
            showSnackbar(R.string.no_network);
        } else {
            Toasty.info(this,getString(R.string.no_network),
                    Toast.LENGTH_SHORT, true).show();
        }
    }
    
    /**
     * Uses the 600 dp smallest-width boundary. A screen whose shorter side is 411 dp counts as a
     * phone, and one of 600 dp or more counts as a tablet.
     */
    private boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
    
    @Override
    protected void onDestroy() {
        // Both flags are static, so they outlive this instance unless they are cleared here.
        VideosFragment.youtubeLaunched = false;
        DownloadsActivity.initialized = false;
        super.onDestroy();
    }

    /**
     * Callbacks for loader id 4, used by both restartLoader calls in onCreate. The loader gathers
     * the details, videos and favorites state, and onLoadFinished puts them on screen.
     */
    private final LoaderManager.LoaderCallbacks<MangaInfo> loaderCallbacks = new LoaderManager.LoaderCallbacks<MangaInfo>() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public Loader<MangaInfo> onCreateLoader(int id, Bundle bundle) {
            return new AsyncTaskLoader<MangaInfo>(MangaInfoActivity.this) {
                @Override
                protected void onStartLoading() {
                    // Calls forceLoad() only before the first successful load. A finished screen does not
                    // start again on its own.
                    if (!hasLoaded) forceLoad();
                }
                
                // Runs the whole fetch in an AsyncTask and blocks on get() until it ends, storing
                // the result in the mangaInfo field as well as returning it. On interruption or an
                // execution error it logs and returns whatever mangaInfo already held, which may
                // be null.
                public MangaInfo loadMangaInfo() {
                    
                    AsyncTask<Void,Void, MangaInfo> mangaInfoTask = new AsyncTask<Void, Void, MangaInfo>() {
                        @Override
                        protected MangaInfo doInBackground(Void... voids) {
                            // A null result skips the video search and the name, but the favorites
                            // table is still queried so favoritesCount is refreshed.
                            MangaInfo mangaInfo = MangaDetailFetcher.fetchMangaDetails(mangaId,MangaInfoActivity.this);
                            
                            if (mangaInfo != null) {
                                mangaInfo.youtubeVideos = YoutubeSearcher.searchVideos(mangaInfo.getName());
                                mangaName = mangaInfo.getName();
                            }
                            
                            // Reads every row of the favorites table, with no selection or sort
                            // order.
                            Cursor cursor = getContentResolver().query(favoritesUri,null,null,null,null);

                            if (cursor != null) {
                                try {
                                    int nameIdx = cursor.getColumnIndex("favorites_name");
                                    while (cursor.moveToNext()) {
                                        String favoriteName = cursor.getString(nameIdx);
                                        if (mangaInfo != null) {
                                            // The match is exact and case-sensitive. With null
                                            // details no row can match, so the loop reads the
                                            // whole table.
                                            if (favoriteName.equals(mangaInfo.getName())) {
                                                alreadyInDb = true;
                                                // Returning from inside the try still runs the
                                                // finally block, so the flag and the count are set
                                                // on this path too.
                                                return mangaInfo;
                                            }
                                        }
                                    }
                                } finally {
                                    loaderFinished = true;
                                    // getCount gives the full row count, whichever row the scan
                                    // stopped on. If the cursor is null, neither the count nor
                                    // loaderFinished changes.
                                    favoritesCount = cursor.getCount();
                                    cursor.close();
                                }
                            }
                            
                            return mangaInfo;
                        }
                    };
                    
                    try {
                        // get() waits on the loader's own background thread, so loadInBackground
                        // returns only after the fetch, video search and scan are done.
                        mangaInfo = mangaInfoTask.execute().get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG,"interrupted while fetching last chapter for " + mangaId);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        Log.e(TAG,"execution exception while fetching last chapter for " + mangaId);
                    }
                    
                    return mangaInfo;
                }
                
                @Override
                public MangaInfo loadInBackground() {
                    return loadMangaInfo();
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<MangaInfo> loader, MangaInfo data) {
            if (data == null) {
                swipeRefreshLayout.setRefreshing(false);
            } else if (!hasLoaded) {
                // With rotated false, the first result builds the tabs. When it is true, the tabs
                // already came from saved data, so only the spinner stops and the star is hidden.
                if (! rotated) {
                    setupTabs();
                       hasLoaded = true;
                    rotated = false;
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    // Disabling swipe refresh here means the refresh listener can only run before
                    // the first successful load.
                    swipeRefreshLayout.setEnabled(false);
                    // Example: the loader's scan found the name, so alreadyInDb is true and the
                    // star appears filled without its animation.
                    if (alreadyInDb) {
                        favoriteButton.setAnimateFavorite(false);
                        favoriteButton.setFavorite(true);
                    }
                    favoriteButton.setVisibility(View.VISIBLE);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    favoriteButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<MangaInfo> loader) {}
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manga_info);
        
        // Null if the intent carries no "manga_id" extra.
        mangaId = getIntent().getStringExtra("manga_id");

        // Must follow setContentView, since binding looks the views up in the content view.
        ButterKnife.bind(this);

        setSupportActionBar(mangaInfoToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(),
                getString(R.string.Montserrat_Bold)));

        // Hidden until there is data to mark as favorite.
        favoriteButton.setVisibility(View.GONE);

        // The spinner shows while the first load runs; onLoadFinished, or the restore branch
        // below, turns it off.
        swipeRefreshLayout.setRefreshing(true);

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.shimmerColor));

        // Reachable only while swipe refresh is enabled, which is before data is shown, so this
        // retries the first load. Clearing rotated lets the new result build the tabs, and
        // restartLoader drops any loader 4 already running.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            rotated = false;
            if (new NetworkChecker().isOnline(getApplicationContext())) {
                getSupportLoaderManager().restartLoader(4,null,loaderCallbacks);
            } else {
                showNoNetworkMessage();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        
        // These keys mirror the ones onSaveInstanceState writes; a key missing from the bundle
        // leaves the field at its default.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mangaInfoObject"))
                mangaInfo = savedInstanceState.getParcelable("mangaInfoObject");
            if (savedInstanceState.containsKey("hasLoaded"))
                hasLoaded = savedInstanceState.getBoolean("hasLoaded");
            if (savedInstanceState.containsKey("rotated"))
                rotated = savedInstanceState.getBoolean("rotated");
            if (savedInstanceState.containsKey("is already in db"))
                alreadyInDb = savedInstanceState.getBoolean("is already in db");
            if (mangaInfo != null)
                favoriteButton.setVisibility(View.VISIBLE);
            // The favorite listener is attached further down, so setting the star here runs no
            // database code. Animation is off for the restore and back on for the user's taps.
            if (alreadyInDb) {
                favoriteButton.setAnimateFavorite(false);
                favoriteButton.setFavorite(true);
                favoriteButton.setAnimateFavorite(true);
            }
            if (savedInstanceState.containsKey("mangaNameKey"))
                mangaName = savedInstanceState.getString("mangaNameKey");
            // Puts back the action that the favorite listener checks before it touches
            // FavoritesActivity.favoriteRemoved.
            if (savedInstanceState.containsKey("ACTION_REMOVE_WHEN_RETURN_TO_FAVORITES")) {
                getIntent().setAction("ACTION_REMOVE_WHEN_RETURN_TO_FAVORITES");
            }
            // Builds the tabs from the restored data without waiting for the loader.
            if (mangaInfo != null) setupTabs();
        }

        // With no saved data, start loader 4 anew: a loader left running by an earlier instance
        // fills that instance's fields. Otherwise show the restored pages directly.
        if (mangaInfo == null) {
            getSupportLoaderManager().restartLoader(4,null,loaderCallbacks);       
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
        }
        
        // Opens DownloadsActivity with the last chapter and the whole MangaInfo as extras. Without
        // them it shows the no-network toast.
        downloadIcon.setOnClickListener((v) -> {
            if (mangaInfo == null || mangaInfo.getLastChapter() == null) {
                Toasty.info(MangaInfoActivity.this,getString(R.string.no_network),
                        Toast.LENGTH_SHORT, true).show();
            } else {
                Intent intent = new Intent(MangaInfoActivity.this, DownloadsActivity.class);
                intent.putExtra("lastChapter", mangaInfo.getLastChapter());
                intent.putExtra("mangaInfoObject",mangaInfo);
                startActivity(intent);
            }
        });

        // While favoritesCount is under 30, a star is counted and a scan-then-insert is scheduled.
        // At the limit, a manga not yet stored gets a toast and its star is turned back off.
        // Unstarring lowers the count if the manga was stored and deletes its row by name.
        favoriteButton.setOnFavoriteChangeListener((buttonView, favorite) -> {
            if (favorite) {
                // Example: with 29 rows stored, a star raises favoritesCount to 30, so the next
                // new star takes the limit branch.
                if (30 > favoritesCount) {
                    
                    // Skip the animation when the change follows the loader's favorites query.
                    if (! loaderFinished) {
                        favoriteButton.setAnimateFavorite(true);
                        favoriteButton.setFavoriteResource(R.drawable.ic_star_white_filled);
                    }
                    
                    loaderFinished = false;
                    
                    favoritesCount++;

                    // A one-element array, because the anonymous Runnable may only capture
                    // effectively final locals yet must pass a result back.
                    final boolean[] alreadyStored = {false};

                    // Scans the table off the main thread. alreadyInDb is set true whether or not
                    // a row matched. For screens opened with
                    // ACTION_REMOVE_WHEN_RETURN_TO_FAVORITES, it also clears
                    // FavoritesActivity.favoriteRemoved.
                    Thread scanThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                Cursor cursor = getContentResolver().
                                        query(favoritesUri,null,null,null,null);
                                int nameIdx;
                                if (cursor != null) {
                                    try {
                                        nameIdx = cursor.getColumnIndex("favorites_name");
                                        while (cursor.moveToNext()) {
                                            String favoriteName = cursor.getString(nameIdx);
                                            if (favoriteName.equals(mangaInfo.getName())) {
                                                alreadyStored[0] = true;
                                                break;
                                            }
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                                alreadyInDb = true;
                                if (getIntent().getAction() != null
                                        && getIntent().getAction().
                                        equals("ACTION_REMOVE_WHEN_RETURN_TO_FAVORITES")) {
                                    FavoritesActivity.favoriteRemoved = false;
                                }
                            }
                        }
                    });

                    scanThread.start();
                    
                    // Created on the main thread, so the posted Runnable runs there, and join()
                    // blocks that thread until the scan ends.
                    Handler handler = new Handler();
                    
                    // After 800 ms, and once scanThread's scan is done, alreadyStored[0] is read.
                    // The insert is skipped only if that scan found the name.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                try {
                                    scanThread.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (! alreadyStored[0]) {
                                    ContentValues cv = new ContentValues();
                                    // Name and author go in now; the image column is added once
                                    // Glide delivers the bitmap.
                                    cv.put("favorites_name",mangaInfo.getName());
                                    cv.put("favorites_author",mangaInfo.getAuthor());

                                    // The application's context, as the screen may be gone by now.
                                    Glide
                                            .with(getApplicationContext())
                                            .asBitmap()
                                            .load(mangaInfo.getImageUrl())
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                    // Unstarred meanwhile: its delete has run, so nothing is stored.
                                                    if (! favoriteButton.isFavorite()) return;
                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    // PNG is lossless, so the quality argument 0 is
                                                    // ignored.
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                                                    
                                                    cv.put("favorites_image",stream.toByteArray());
                                                    // Name, author and PNG bytes go in as one row at
                                                    // favoritesUri.
                                                    getContentResolver().insert(favoritesUri,cv);
                                                    Log.i(TAG,mangaInfo.getName() + " added to favorites table");
                                                }
                                            });
                                    
                                }
                            }
                        }
                    },800);
                } else if (! alreadyInDb){
                    // Only reached at the limit for a manga not stored: warn, then turn the star
                    // back off without animation. At the limit with alreadyInDb true, nothing
                    // happens.
                    Toasty.info(this,
                            getString(R.string.favorites_limit_30),
                            Toast.LENGTH_SHORT,true).show();
                    
                    favoriteButton.setAnimateFavorite(false);
                    favoriteButton.setFavoriteResource(R.drawable.ic_star_white);
                    favoriteButton.toggleFavorite();
                }
            } else if (!favorite) {
                // Only a stored manga was counted, so only then is favoritesCount lowered.
                if (alreadyInDb) {
                    favoritesCount--;
                }
                
                alreadyInDb = false;

                // With no name from the loader or saved state, no row is deleted.
                if (mangaName != null) {
                    // For screens opened with that action, favoriteRemoved is set true.
                    if (getIntent().getAction() != null
                            && getIntent().getAction().
                            equals("ACTION_REMOVE_WHEN_RETURN_TO_FAVORITES")) {
                        FavoritesActivity.favoriteRemoved = true;
                    }
                    // appendPath adds the name as one encoded path segment; for example, a space
                    // in the name becomes %20 in the Uri.
                    Uri uri = favoritesUri.buildUpon().appendPath(mangaName).build();
                    getContentResolver().delete(uri,null,null);   
                }
            }
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Every key except "rotated" is written only when it is set, so onCreate's containsKey
        // checks fall back to the field defaults.
        super.onSaveInstanceState(outState);
        if (mangaInfo != null) {
            outState.putParcelable("mangaInfoObject", mangaInfo);
        }
        if (hasLoaded) {
            outState.putBoolean("hasLoaded",hasLoaded);
        }
        if (alreadyInDb) {
            outState.putBoolean("is already in db",alreadyInDb);
        }
        if (mangaName != null) {
            outState.putString("mangaNameKey",mangaName);
        }
        if (getIntent().getAction() != null
                && getIntent().getAction().
                equals("ACTION_REMOVE_WHEN_RETURN_TO_FAVORITES")) {
            outState.putString("ACTION_REMOVE_WHEN_RETURN_TO_FAVORITES",
                    "ACTION_REMOVE_WHEN_RETURN_TO_FAVORITES");
        }
        // True once the data is saved; a screen recreated before its first load finished loads
        // again and builds the tabs.
        outState.putBoolean("rotated",mangaInfo != null);
    }
}
