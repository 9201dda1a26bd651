/*
 * Shows one chapter of an online manga as zoomable pages in a horizontal or a vertical pager, with
 * tap zones for paging and overlay toolbars that hide themselves after a few seconds. onCreate
 * reads the manga name, chapter and start page from intent extras. A loader then fetches the
 * chapter's page count and the image URLs near the start page into pageUrls, the array the
 * PageAdapter reads, and background threads later fill in the remaining slots. Each page that is
 * shown has its chapter and page stored in the content provider, and also in the Firebase realtime
 * database when a user is signed in, sync is enabled and the device is online. A chapter change
 * stores the new position, opens ShowAdActivity with request 102, and onActivityResult then
 * finishes this instance and starts a new one with the new extras.
 */
package rk.com.mangaspace;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import rk.com.mangaspace.database.online_manga_data.OnlineMangaDataContract;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.ui_utils.chapter_page.ChapterPage;
import rk.com.mangaspace.ui_utils.chapters.MangaChaptersFragment;
import rk.com.mangaspace.ui_utils.online_reader_activity.ChapterGridFragment;
import rk.com.mangaspace.ui_utils.online_reader_activity.ImageViewTouchViewPagerHorizontal;
import rk.com.mangaspace.ui_utils.online_reader_activity.ImageViewTouchViewPagerVertical;
import rk.com.mangaspace.scraper.LastPageFetcher;
import rk.com.mangaspace.scraper.PageImageFetcher;
import rk.com.mangaspace.scraper.StringUtils;

/**
 * The reader screen. Most of its state lives in instance fields written from the main thread, the
 * loader thread and extra worker threads, while the toolbar flags and the page list dialog are
 * static and so are shared by every instance.
 */
public class OnlineReaderActivity extends AppCompatActivity {

    /**
     * Every field marked with BindView is assigned by ButterKnife.bind in onCreate, so these views
     * are null until setContentView and bind have both run.
     */
    @BindView(R.id.toolbar_top)
    Toolbar toolbarTop;
    @BindView(R.id.toolbar_bottom)
    Toolbar toolbarBottom;
    @BindView(R.id.manga_name_text_view)
    TextView mangaNameTextView;
    @BindView(R.id.manga_chapter_text_view)
    TextView mangaChapterTextView;
    @BindView(R.id.button_orientation_lock)
    ImageView buttonOrientationLock;
    @BindView(R.id.button_orientation_unlock)
    ImageView buttonOrientationUnlock;
    @BindView(R.id.button_letter_h)
    ImageView buttonLetterH;
    @BindView(R.id.button_letter_v)
    ImageView buttonLetterV;
    @BindView(R.id.appbar_layout_top)
    AppBarLayout appBarLayoutTop;
    @BindView(R.id.appbar_layout_bottom)
    AppBarLayout appBarLayoutBottom;
    @BindView(R.id.current_page_in_chapter)
    TextView currentPageInChapter;
    @BindView(R.id.page_list_in_chapter)
    ImageView pageListInChapter;
    @BindView(R.id.current_image_share)
    ImageView currentImageShare;
    @BindView(R.id.current_chapter_share)
    ImageView currentChapterShare;
    /**
     * Visible while the page count loads, and hidden in onLoadFinished on both the success and the
     * failure path.
     */
    @BindView(R.id.progressbar)
    ProgressBar progressBar;
    /**
     * Only one of the two pagers is made visible at a time. Switching modes hands the same
     * pagerAdapter to the other pager and carries the current item across.
     */
    @BindView(R.id.vertical_view_pager)
    ImageViewTouchViewPagerVertical verticalViewPager;
    @BindView(R.id.horizontal_view_pager)
    ImageViewTouchViewPagerHorizontal horizontalViewPager;
    /**
     * Shown only when loading fails, holding the default thumbnail. While it is visible, its
     * visible rectangle defines the tap zones in onSingleTapConfirmed.
     */
    @BindView(R.id.image_view_touch)
    ImageViewTouch mPhotoView;
    private static final String TAG = "OnlineReaderActivity";
    /**
     * A copy of pageNumber taken when the loader starts. When it is non-null it drives the page
     * URL prefetch and the one-time start-page handling in createPage.
     */
    private String startPage;
    private PageAdapter pagerAdapter;
    /**
     * Set from fetchLastPage on a background thread, so it holds -1 when the fetch fails. The tap
     * zones compare the current item against it to decide whether to turn a page or move to the
     * next chapter.
     */
    private int pageCount;
    /**
     * Static so that onPause can dismiss whichever grid dialog pageListHandler last showed.
     */
    public static ChapterGridFragment pageListDialog;
    /**
     * All three come from the intent extras as strings. chapterNumber and pageNumber are parsed
     * with Integer.parseInt or valueOf in many places, so they must be numeric, and pageNumber is
     * one-based.
     */
    private String mangaName, chapterNumber, pageNumber;
    /**
     * One slot per page, with index 0 holding page 1. A null slot is a page whose image URL has
     * not been resolved yet. The adapter keeps the same array reference, so URLs filled in later
     * by worker threads are seen by pages the pager creates afterwards.
     */
    private String[] pageUrls;
    /**
     * URL of the page most recently shown or selected. It stays null until then, and
     * shareImageHandler shows a no_image_to_share toast while it is null.
     */
    private String currentPageUrl;
    private String readerOrientation;
    private SharedPreferences preferences;
    private GestureDetectorCompat gestureDetector;
    private boolean loadFailed = false;
    /**
     * Set to true as soon as the background fetch begins, and also on an interrupted or failed
     * fetch. onStartLoading skips forceLoad once it is true, and onLoadFinished ignores results
     * delivered while it is still false.
     */
    private boolean pageLoadDone = false;
    private FirebaseUser currentUser;
    /**
     * When true, the failure UI in onLoadFinished appears at once instead of after the 500 ms
     * delay.
     */
    private boolean delayFirstLoad = false;
    /**
     * True only after a background pass has found every pageUrls slot non-null. It lets later page
     * selections skip starting another fetching pass.
     */
    private boolean allPagesCached = false;
    /**
     * Guards the start-page block in createPage so that it runs only the first time the start
     * page's view is built, even though the pager may destroy and rebuild that page as the reader
     * moves away and back.
     */
    private boolean pendingInitialSync = true;
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;
    /**
     * Built by the chapter navigation code before ShowAdActivity is opened, and started only in
     * onActivityResult for request 102.
     */
    private Intent nextIntent;

    /**
     * Supplies one FrameLayout per page, each wrapping a new ImageViewTouch that downloads its
     * image from pageUrls. The pager creates and destroys these pages on demand as the reader
     * moves.
     */
    private class PageAdapter extends PagerAdapter {

        private Context context;
        private String[] pageUrls;

        /**
         * The array is stored by reference and not copied, so slots filled into the activity's
         * pageUrls after construction are visible here.
         */
        public PageAdapter(Context context, String pageUrls[]) {
            this.context = context;
            this.pageUrls = pageUrls;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public Object instantiateItem(ViewGroup container, int position) {
            // Delegates to createPage, which both adds the page to the container and returns it as
            // the page's key object.
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is always the FrameLayout that createPage returned, so the cast holds,
            // and removing it detaches the image view along with it.
            container.removeView((FrameLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is its own key object, so the match is by identity.
            return view == object;
        }

        @Override
        public int getCount() {
            // Guards the case where the adapter holds no array, so the pager shows no pages
            // instead of throwing.
            if (pageUrls == null) {
                return 0;
            }

            return pageUrls.length;
        }

        @SuppressLint("ClickableViewAccessibility")
        public FrameLayout createPage(ViewGroup container, int position) {
            // Wraps the image view in a full-size frame, and this frame is the object the pager
            // tracks and later removes in destroyItem.
            FrameLayout pageLayout = new FrameLayout(container.getContext());
            pageLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Built with a null attribute set because it is created in code instead of being
            // inflated from a layout.
            ImageViewTouch imageView = new ImageViewTouch(container.getContext(), null);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Downloading the image
            com.bumptech.glide.Glide.with(container.getContext())
                    .asBitmap()
                    .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .load(pageUrls[position])
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        // The bitmap is fetched first with the disk and memory caches both off,
                        // and is then passed through a second Glide request into imageView.
                        // Because nothing is cached, every time the pager rebuilds a page its
                        // image is downloaded again.
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            com.bumptech.glide.Glide.with(container.getContext())
                                    .load(bitmap)
                                    .apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                                    .into(imageView);
                        }

                        // A download that fails shows the bundled default_thumbnail in its place,
                        // and it is not retried until the pager creates that page again.
                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            com.bumptech.glide.Glide.with(container.getContext())
                                    .load(R.drawable.default_thumbnail)
                                    .apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                                    .into(imageView);
                        }
                    });

            // Forwards every touch to the shared gestureDetector so that taps reach the double tap
            // listener. Returning false lets ImageViewTouch still run its own pinch and pan
            // handling.
            imageView.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);

                return false;
            });

            // Showing and storing the start page once, when its page gets created
            if (startPage != null && pendingInitialSync) {
                // Pager positions are zero-based while startPage is one-based, so with startPage
                // "3" this block runs for position 2.
                int pageNumber = position + 1;
                // Throws NumberFormatException if the page extra is not numeric.
                if (pageNumber == Integer.parseInt(startPage)) {
                    currentPageInChapter.setTypeface(Typeface.createFromAsset(getAssets(),
                            getString(R.string.Montserrat_Bold)));
                    // Shows the one-based page over the total, for example "3/20" for position 2
                    // of a 20-page chapter.
                    currentPageInChapter.setText(pageNumber + "/" + pageUrls.length);
                    // Cleared before any of the writes below, so a rebuild of the start page later
                    // does not repeat the label update or the progress writes.
                    pendingInitialSync = false;

                    // Sets the share target for the start page, since no page selection has
                    // happened yet when the reader opens.
                    currentPageUrl = pageUrls[position];

                    // The user, database and reference are fetched again on every write rather
                    // than kept from onCreate, so a sign-in or sign-out during reading takes
                    // effect on the next write.
                    currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    database = FirebaseDatabase.getInstance();
                    databaseReference = database.getReference();

                    // Syncing online reader activities to the database
                    if (currentUser != null
                            && PreferenceManager.getDefaultSharedPreferences(OnlineReaderActivity.this).getBoolean(
                            getString(R.string.online_reader_data_sync_key), false)
                            && new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
                        // The stored progress is the chapter number and the one-based page, both
                        // as strings.
                        ChapterPage chapterPage = new ChapterPage(chapterNumber, String.valueOf(pageNumber));
                        Map<String, Object> childUpdates = new HashMap<>();
                        // The path is built from currentUser.getUid() and the manga slug, so every
                        // write for one manga goes to the same path.
                        childUpdates.put("/online_reader/" + currentUser.getUid() + "/" + StringUtils.toSlug(mangaName),
                                chapterPage.toMap());
                        // The map holds a single key, so only this manga's node under the user's
                        // entry is replaced, and other manga stored under the same user are left
                        // as they are.
                        databaseReference.updateChildren(childUpdates);
                    }

                    // Storing comic reading activities in the ContentProvider
                    Uri onlineMangaDataUri = OnlineMangaDataContract.onlineMangaDataUri.buildUpon()
                            .appendPath(mangaName)
                            .build();

                    // The column names here must match the ones that the provider behind
                    // OnlineMangaDataContract accepts.
                    ContentValues updateValue = new ContentValues();
                    updateValue.put("online_manga_data_chapter", chapterNumber);
                    updateValue.put("online_manga_data_page", String.valueOf(pageNumber));

                    // The row is picked by the manga name appended to the URI, and no selection is
                    // passed. The local write happens whether or not the remote sync conditions
                    // held.
                    getContentResolver().update(onlineMangaDataUri, updateValue, null, null);
                }
            }

            // The page must be added to the container before it is returned, as the PagerAdapter
            // contract expects from instantiateItem.
            pageLayout.addView(imageView);
            container.addView(pageLayout);

            return pageLayout;
        }
    }

    /**
     * Needed only because GestureDetectorCompat requires an OnGestureListener. Every callback here
     * does nothing and returns false, and taps are handled through onSingleTapConfirmed in
     * doubleTapListener.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Do nothing
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Do nothing
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Static, so the values outlive an instance, and the chapter navigation code resets both to
     * false before the next instance opens. toolbarsVisible is the state asked for by centre taps
     * and the hide timer, while toolbarsHidden records whether hideToolbars actually hid the bars.
     */
    public static boolean toolbarsVisible, toolbarsHidden;

    /**
     * onSingleTapConfirmed fires only once the detector is sure a tap is not the first half of a
     * double tap. That makes it the place where single taps are split into a centre toolbar zone
     * and edge zones that turn pages.
     */
    private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        @SuppressLint("StaticFieldLeak")
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int viewLeft, viewRight, viewTop, viewBottom;

            Rect rect = new Rect();

            // On the failure screen the tap area is the placeholder view's visible rectangle.
            // Otherwise it is the whole display.
            if (mPhotoView.getVisibility() == View.VISIBLE) {
                mPhotoView.getLocalVisibleRect(rect);

                viewLeft = rect.left;
                viewRight = rect.right;
                viewTop = rect.top;
                viewBottom = rect.bottom;
            } else {
                // The display metrics give the full screen size in pixels, which is taken as the
                // tap area while the pagers are showing.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                viewLeft = 0;
                viewRight = displayMetrics.widthPixels;
                viewTop = 0;
                viewBottom = displayMetrics.heightPixels;

                // rect is filled here as well, so the single bounds check below works with the
                // same right and bottom edges in both branches.
                rect.bottom = displayMetrics.heightPixels;
                rect.right = displayMetrics.widthPixels;
            }

            float x = e.getX();
            float y = e.getY();

            // Each margin is one sixth of the span. On a 1080 by 1920 screen that gives about 180
            // px horizontally and 320 px vertically, so the centre zone covers x from 180 to 900
            // and y from 320 to 1600.
            float horizontalMargin = 0.166667f * Math.abs(viewRight - viewLeft);
            float verticalMargin = 0.166667f * Math.abs(viewBottom - viewTop);

            // Check whether the user is touching the central area or not
            if (y >= verticalMargin && y <= (rect.bottom - verticalMargin) && x >= horizontalMargin && x <= (rect.right - horizontalMargin)) {
                // Flips the asked-for state, and toggleToolbars then shows the bars or hides them
                // to match.
                toolbarsVisible ^= true;
                toggleToolbars();

                return true;
            } else if (horizontalViewPager.getVisibility() == View.VISIBLE) {
                // The right zone starts at five sixths of the width, which is x of 900 or more on
                // a 1080 px screen. It only applies while the H button is visible, which is the
                // horizontal mode that vLetterHandler and onCreate set up.
                if (buttonLetterH.getVisibility() == View.VISIBLE && x >= 0.833333f * viewRight) { // Right Tap
                    // Advances a page while the next item exists. On the last page it moves to the
                    // next chapter, but only when that chapter number does not pass
                    // MangaChaptersFragment.currentLastChapter.
                    if (horizontalViewPager.getCurrentItem() + 1 < pageCount) {
                        horizontalViewPager.setCurrentItem(horizontalViewPager.getCurrentItem() + 1);
                    } else if (Integer.parseInt(chapterNumber) + 1 <= MangaChaptersFragment.currentLastChapter) {
                        nextChapterHandler(null);
                    }

                    return true;
                } else if (buttonLetterH.getVisibility() == View.VISIBLE && 0.166667f * viewRight >= x) { // Left Tap
                    if (horizontalViewPager.getCurrentItem() > 0) {
                        horizontalViewPager.setCurrentItem(horizontalViewPager.getCurrentItem() - 1);
                    } else {
                        // On the first page, the previous chapter's page count is fetched off the
                        // main thread so that the new instance can open at that chapter's last
                        // page.
                        final int currentChapter = Integer.parseInt(chapterNumber);
                        new AsyncTask<Void, Void, Integer>() {
                            @Override
                            protected Integer doInBackground(Void... voids) {
                                // The previous chapter is asked for by slug and by chapter number
                                // minus one. A result of -1 signals that the fetch failed.
                                return LastPageFetcher.fetchLastPage(StringUtils.toSlug(mangaName),
                                        String.valueOf(currentChapter - 1));
                            }

                            @Override
                            protected void onPostExecute(Integer lastPage) {
                                // A failed fetch gives no message. With currentChapter at 1 the
                                // outer check fails as well, so nothing is shown.
                                if (lastPage != -1) {
                                    if (currentChapter - 1 > 0) {
                                        // Checked again after the fetch, so the no_network toast
                                        // appears if the connection dropped while the page count
                                        // was loading.
                                        if (new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
                                            if (currentChapter - 1 > 0) {
                                                currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                                database = FirebaseDatabase.getInstance();
                                                databaseReference = database.getReference();

                                                // Syncing online reader activities to the database
                                                if (currentUser != null
                                                        && PreferenceManager.getDefaultSharedPreferences(OnlineReaderActivity.this).getBoolean(
                                                        getString(R.string.online_reader_data_sync_key), false)
                                                        && new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
                                                    // Stores the previous chapter at its last page. From
                                                    // chapter 5, for example, the stored values are
                                                    // chapter "4" and page lastPage.
                                                    ChapterPage chapterPage = new ChapterPage(String.valueOf(currentChapter - 1), String.valueOf(lastPage));
                                                    Map<String, Object> childUpdates = new HashMap<>();
                                                    childUpdates.put("/online_reader/" + currentUser.getUid() + "/" + StringUtils.toSlug(mangaName),
                                                            chapterPage.toMap());
                                                    databaseReference.updateChildren(childUpdates);
                                                }

                                                // Storing comic reading activities in the ContentProvider
                                                Uri onlineMangaDataUri = OnlineMangaDataContract.onlineMangaDataUri.buildUpon()
                                                        .appendPath(mangaName)
                                                        .build();

                                                ContentValues updateValue = new ContentValues();
                                                updateValue.put("online_manga_data_chapter",
                                                        String.valueOf(currentChapter - 1));

                                                updateValue.put("online_manga_data_page",
                                                        String.valueOf(lastPage));

                                                getContentResolver().update(onlineMangaDataUri, updateValue, null, null);

                                                // Prepared here but started only when ShowAdActivity
                                                // returns to onActivityResult with request code 102.
                                                nextIntent = new Intent(OnlineReaderActivity.this, OnlineReaderActivity.class);
                                                overridePendingTransition(0, 0);

                                                nextIntent.putExtra("manga key", mangaName);
                                                nextIntent.putExtra("chapters key", String.valueOf((Integer.parseInt(chapterNumber) - 1)));
                                                nextIntent.putExtra("page key", String.valueOf(lastPage));

                                                // Resets the static toolbar flags so that the next
                                                // instance starts with the bars treated as hidden
                                                // and not yet toggled.
                                                toolbarsVisible = false;
                                                toolbarsHidden = false;
                                                // Marks the target chapter in the chapter list and
                                                // asks it to redraw. This relies on
                                                // MangaChaptersFragment.chaptersRecycler having been
                                                // set by that fragment.
                                                MangaChaptersFragment.markedChapter = String.valueOf(Integer.parseInt(chapterNumber) - 1);
                                                MangaChaptersFragment.chaptersRecycler.getAdapter().notifyDataSetChanged();

                                                // Request code 102 is the one onActivityResult
                                                // treats as finishing this instance and opening
                                                // nextIntent.
                                                startActivityForResult(new Intent(OnlineReaderActivity.this, ShowAdActivity.class)
                                                        .putExtra("online reader", "online reader"), 102);
                                            } else {
                                                Toasty.info(OnlineReaderActivity.this, getString(R.string.you_are_at_the_first_chapter), Toast.LENGTH_SHORT, true).show();
                                            }
                                        } else {
                                            Toasty.info(OnlineReaderActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
                                        }
                                    }
                                }
                            }
                        }.execute();
                    }

                    // The tap is consumed whether a page was turned or a fetch was started.
                    return true;
                }
            } else if (verticalViewPager.getVisibility() == View.VISIBLE) {
                // Vertical mode uses top and bottom zones instead of left and right. The top zone
                // covers y of one sixth of the height or less, which is 320 px or less on a 1920
                // px screen.
                if (buttonLetterV.getVisibility() == View.VISIBLE && 0.166667f * viewBottom >= y) { // Top Tap
                    if (verticalViewPager.getCurrentItem() > 0) {
                        verticalViewPager.setCurrentItem(verticalViewPager.getCurrentItem() - 1);
                    } else {
                        // Works the same way as the left tap in horizontal mode, opening the
                        // previous chapter at its last page.
                        final int currentChapter = Integer.parseInt(chapterNumber);
                        new AsyncTask<Void, Void, Integer>() {
                            @Override
                            protected Integer doInBackground(Void... voids) {
                                return LastPageFetcher.fetchLastPage(StringUtils.toSlug(mangaName),
                                        String.valueOf(currentChapter - 1));
                            }

                            @Override
                            protected void onPostExecute(Integer lastPage) {
                                if (lastPage != -1) {
                                    if (currentChapter - 1 > 0) {
                                        if (new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
                                            if (currentChapter - 1 > 0) {
                                                currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                                database = FirebaseDatabase.getInstance();
                                                databaseReference = database.getReference();

                                                // Syncing online reader activities to the database
                                                if (currentUser != null
                                                        && PreferenceManager.getDefaultSharedPreferences(OnlineReaderActivity.this).getBoolean(
                                                        getString(R.string.online_reader_data_sync_key), false)
                                                        && new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
                                                    ChapterPage chapterPage = new ChapterPage(String.valueOf(currentChapter - 1), String.valueOf(lastPage));
                                                    Map<String, Object> childUpdates = new HashMap<>();
                                                    childUpdates.put("/online_reader/" + currentUser.getUid() + "/" + StringUtils.toSlug(mangaName),
                                                            chapterPage.toMap());
                                                    databaseReference.updateChildren(childUpdates);
                                                }

                                                // Storing comic reading activities in the ContentProvider
                                                Uri onlineMangaDataUri = OnlineMangaDataContract.onlineMangaDataUri.buildUpon()
                                                        .appendPath(mangaName)
                                                        .build();

                                                ContentValues updateValue = new ContentValues();
                                                updateValue.put("online_manga_data_chapter",
                                                        String.valueOf(currentChapter - 1));

                                                updateValue.put("online_manga_data_page",
                                                        String.valueOf(lastPage));

                                                getContentResolver().update(onlineMangaDataUri, updateValue, null, null);

                                                nextIntent = new Intent(OnlineReaderActivity.this, OnlineReaderActivity.class);
                                                overridePendingTransition(0, 0);

                                                nextIntent.putExtra("manga key", mangaName);
                                                nextIntent.putExtra("chapters key", String.valueOf((Integer.parseInt(chapterNumber) - 1)));
                                                nextIntent.putExtra("page key", String.valueOf(lastPage));

                                                toolbarsVisible = false;
                                                toolbarsHidden = false;
                                                MangaChaptersFragment.markedChapter = String.valueOf(Integer.parseInt(chapterNumber) - 1);
                                                MangaChaptersFragment.chaptersRecycler.getAdapter().notifyDataSetChanged();

                                                startActivityForResult(new Intent(OnlineReaderActivity.this, ShowAdActivity.class)
                                                        .putExtra("online reader", "online reader"), 102);
                                            } else {
                                                Toasty.info(OnlineReaderActivity.this, getString(R.string.you_are_at_the_first_chapter), Toast.LENGTH_SHORT, true).show();
                                            }
                                        } else {
                                            Toasty.info(OnlineReaderActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
                                        }
                                    }
                                }
                            }
                        }.execute();
                    }

                    return true;
                } else if (buttonLetterV.getVisibility() == View.VISIBLE && y >= 0.833333f * viewBottom) { // Bottom Tap
                    // Moves down one page, or to the next chapter from the last page when the next
                    // chapter is within currentLastChapter.
                    if (verticalViewPager.getCurrentItem() + 1 < pageCount) {
                        verticalViewPager.setCurrentItem(verticalViewPager.getCurrentItem() + 1);
                    } else if (Integer.parseInt(chapterNumber) + 1 <= MangaChaptersFragment.currentLastChapter) {
                        nextChapterHandler(null);
                    }

                    return true;
                }
            }

            // Taps outside every zone, and edge taps in a mode whose button is hidden, are still
            // reported as handled.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are not consumed here, which leaves them to the touch handling in
            // ImageViewTouch.
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    };

    /**
     * Created while the activity is being constructed on the main thread, so the posted tasks run
     * there. Every delayed hide goes through this one handler, so removeCallbacks can cancel any
     * pending hide.
     */
    private Handler hideHandler = new Handler();
    
    /**
     * Runs three seconds after the toolbars were shown or last used. If the bars are not yet
     * hidden, it hides them and flips toolbarsVisible back, so the next centre tap shows them
     * again.
     */
    private Runnable hideToolbarsTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (!toolbarsHidden) {
                hideToolbars();
                toolbarsVisible ^= true;
            }
        }
    };

    /**
     * Reads the toggled flag. Showing the bars also schedules the auto-hide, and hiding them
     * cancels any hide still pending.
     */
    private void toggleToolbars() {
        if (toolbarsVisible) {
            showToolbars();
            hideHandler.postDelayed(hideToolbarsTask, 3000);
        } else {
            hideToolbars();
            hideHandler.removeCallbacks(hideToolbarsTask);
        }
    }

    /**
     * Acts only when both bars are GONE, so a repeated call neither replays the slide animation
     * nor changes toolbarsHidden.
     */
    private synchronized void showToolbars() {
        if (appBarLayoutTop.getVisibility() == View.GONE
                && appBarLayoutBottom.getVisibility() == View.GONE) {
            toolbarsHidden = false;

            appBarLayoutTop.setVisibility(View.VISIBLE);
            appBarLayoutTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_top_toolbar));
            appBarLayoutBottom.setVisibility(View.VISIBLE);
            appBarLayoutBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_bottom_toolbar));
        }
    }

    /**
     * Acts only when both bars are VISIBLE. toolbarsHidden is set so that hideToolbarsTask does
     * nothing if the bars are already down.
     */
    private synchronized void hideToolbars() {
        if (appBarLayoutTop.getVisibility() == View.VISIBLE
                && appBarLayoutBottom.getVisibility() == View.VISIBLE) {
            toolbarsHidden = true;

            appBarLayoutTop.setVisibility(View.GONE);
            appBarLayoutTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_top_toolbar));
            appBarLayoutBottom.setVisibility(View.GONE);
            appBarLayoutBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_bottom_toolbar));
        }
    }

    private void lockOrientation() {
        // Locks to whichever orientation is current. The sensor variants still allow the 180
        // degree flip of that orientation.
        setRequestedOrientation(getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        Toasty.info(this, getString(R.string.orientation_locked), Toast.LENGTH_SHORT, true).show();
        // Removing the pending task before posting it again restarts the three-second countdown,
        // so the bars stay up while the user keeps using them.
        hideHandler.removeCallbacks(hideToolbarsTask);
        hideHandler.postDelayed(hideToolbarsTask, 3000);
    }

    private void unlockOrientation() {
        // UNSPECIFIED hands the orientation choice back to the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        Toasty.info(this, getString(R.string.orientation_unlocked), Toast.LENGTH_SHORT, true).show();
        hideHandler.removeCallbacks(hideToolbarsTask);
        hideHandler.postDelayed(hideToolbarsTask, 3000);
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY exists only from KitKat on, so older devices get the same flags without
        // it.
        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LOW_PROFILE;

        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Handler for the H button, which switches the reader to vertical mode. The preference is
     * written only when it currently says horizontal, and the current page index moves across to
     * the vertical pager. For example, item 6 in the horizontal pager stays item 6 in the vertical
     * one.
     */
    public void hLetterHandler(View view) {
        if (preferences.getString(getString(R.string.reader_orientation), "").equals(getString(R.string.horizontal))) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(getString(R.string.reader_orientation), getString(R.string.vertical));
            editor.apply();
        }

        buttonLetterH.setVisibility(View.GONE);
        buttonLetterV.setVisibility(View.VISIBLE);

        if (horizontalViewPager != null) {
            int currentPage = horizontalViewPager.getCurrentItem();
            horizontalViewPager.setVisibility(View.GONE);
            // The vertical pager gets the same adapter, and with it the same pageUrls array, so no
            // pages are fetched again.
            verticalViewPager.setAdapter(pagerAdapter);
            verticalViewPager.setCurrentItem(currentPage);
            verticalViewPager.setVisibility(View.VISIBLE);
        }

        Toasty.info(this, getString(R.string.vertical_orientation), Toast.LENGTH_SHORT, true).show();
        hideHandler.removeCallbacks(hideToolbarsTask);
        hideHandler.postDelayed(hideToolbarsTask, 3000);
    }

    /**
     * Handler for the V button, which works the same way as hLetterHandler in the other direction:
     * it switches to horizontal mode, saves that choice if the preference said vertical, and keeps
     * the current page.
     */
    public void vLetterHandler(View view) {
        if (preferences.getString(getString(R.string.reader_orientation), "").equals(getString(R.string.vertical))) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(getString(R.string.reader_orientation), getString(R.string.horizontal));
            editor.apply();
        }

        buttonLetterV.setVisibility(View.GONE);
        buttonLetterH.setVisibility(View.VISIBLE);

        if (verticalViewPager != null) {
            int currentPage = verticalViewPager.getCurrentItem();
            verticalViewPager.setVisibility(View.GONE);
            horizontalViewPager.setAdapter(pagerAdapter);
            horizontalViewPager.setCurrentItem(currentPage);
            horizontalViewPager.setVisibility(View.VISIBLE);
        }

        Toasty.info(this, getString(R.string.horizontal_orientation), Toast.LENGTH_SHORT, true).show();
        hideHandler.removeCallbacks(hideToolbarsTask);
        hideHandler.postDelayed(hideToolbarsTask, 3000);
    }

    /**
     * Opens a grid of the chapter's pages. The page count, chapter and manga name are passed as
     * string arguments. The dialog is stored in the static field so that onPause can close it.
     */
    public void pageListHandler(View view) {
        pageListDialog = new ChapterGridFragment();

        Bundle args = new Bundle();
        args.putString("pages", String.valueOf(pageCount));
        args.putString("chapter", chapterNumber);
        args.putString("mangaName", mangaName);
        pageListDialog.setArguments(args);

        pageListDialog.show(getFragmentManager(), "pageListAlertDialog");

        hideHandler.removeCallbacks(hideToolbarsTask);
        hideHandler.postDelayed(hideToolbarsTask, 3000);

        // Hiding the system UI again shortly after the dialog is shown
        new Handler().postDelayed(() -> hideSystemUi(), 100);
    }

    /**
     * Shares the current page as an image. The bitmap is downloaded again with caching off, and on
     * a worker thread it is written as a PNG into the external cache folder and offered through a
     * chooser. Request code 101 restores immersive mode on return.
     */
    public void shareImageHandler(View view) {
        if (new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
            if (currentPageUrl != null) {
                com.bumptech.glide.Glide.with(OnlineReaderActivity.this)
                        .asBitmap()
                        .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .load(currentPageUrl)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            @SuppressLint("SetWorldReadable")
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                new Thread(() -> {
                                    try {
                                        // The page number is cut from the label before the slash,
                                        // so "7/20" gives "7". This relies on the label having
                                        // been set to that form.
                                        String currentPageNumber = currentPageInChapter.getText().toString();
                                        currentPageNumber = currentPageNumber.substring(0,
                                                currentPageNumber.indexOf("/"));

                                        // The file name joins the manga slug, the chapter and the
                                        // page, for example slug_12_7.png, so sharing the same
                                        // page twice overwrites the same file.
                                        File imageFile = new File(getExternalCacheDir(),
                                                StringUtils.toSlug(mangaName) + "_" + chapterNumber + "_" + currentPageNumber + ".png");
                                        FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                                        resource.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        // Made readable by all apps so that the receiving app can
                                        // open the plain file URI.
                                        imageFile.setReadable(true, false);

                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // A file URI is used here, which is why the StrictMode
                                        // step below is needed on newer devices.
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                                        shareIntent.setType("image/png");

                                        // From API 24, sending a file URI in an intent throws
                                        // unless the StrictMode check is turned off. The hidden
                                        // StrictMode method is looked up by reflection, and if
                                        // that fails the stack trace is printed and the share goes
                                        // ahead.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            try {
                                                Method disableDeathOnFileUriExposure = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                                disableDeathOnFileUriExposure.invoke(null);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Request code 101 shares the onActivityResult branch with
                                        // 100, which only hides the system UI again.
                                        startActivityForResult(Intent.createChooser(shareIntent, getString(
                                                R.string.share_image_via)), 101);
                                    } catch (IOException e) {
                                        // Only IOException from writing the file is caught here,
                                        // and it ends this share attempt without a message.
                                        e.printStackTrace();
                                    }
                                }).start();
                            }
                        });
            } else {
                Toasty.info(OnlineReaderActivity.this, getString(R.string.no_image_to_share),
                        Toast.LENGTH_SHORT, true).show();
            }
        } else {
            Toasty.info(OnlineReaderActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
        }

        hideHandler.removeCallbacks(hideToolbarsTask);
        hideHandler.postDelayed(hideToolbarsTask, 3000);
    }

    /**
     * Shares the chapter as a plain-text link built from the manga slug and the chapter number.
     * Request code 100 restores immersive mode when the chooser returns.
     */
    public void shareHandler(View view) {
        if (new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
            String chapterUrl = "https://www.mangareader.net/" + StringUtils.toSlug(mangaName) + "/" +
                    chapterNumber;

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, chapterUrl);
            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_chapter_via)), 100);
        } else {
            Toasty.info(OnlineReaderActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
        }

        hideHandler.removeCallbacks(hideToolbarsTask);
        hideHandler.postDelayed(hideToolbarsTask, 3000);
    }

    /**
     * Saves the lock as true if it was not already, applies it at once, then swaps in the unlock
     * button.
     */
    public void screenRotationLockHandler(View view) {
        if (!preferences.getBoolean(getString(R.string.orientation_lock), false)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(OnlineReaderActivity.this).edit();
            editor.putBoolean(getString(R.string.orientation_lock), true);
            editor.apply();
        }

        lockOrientation();

        buttonOrientationLock.setVisibility(View.GONE);
        buttonOrientationUnlock.setVisibility(View.VISIBLE);

        hideHandler.removeCallbacks(hideToolbarsTask);
        hideHandler.postDelayed(hideToolbarsTask, 3000);
    }

    /**
     * Clears the saved lock if it was set, releases the orientation and swaps the lock button back
     * in.
     */
    public void screenRotationUnlockHandler(View view) {
        if (preferences.getBoolean(getString(R.string.orientation_lock), false)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(OnlineReaderActivity.this).edit();
            editor.putBoolean(getString(R.string.orientation_lock), false);
            editor.apply();
        }

        unlockOrientation();

        buttonOrientationUnlock.setVisibility(View.GONE);
        buttonOrientationLock.setVisibility(View.VISIBLE);

        hideHandler.removeCallbacks(hideToolbarsTask);
        hideHandler.postDelayed(hideToolbarsTask, 3000);
    }

    /**
     * Loads the chapter's page count, and the image URLs near the start page, off the main thread.
     * onLoadFinished then builds the adapter and the page listeners, or shows the failure screen
     * when the count is -1.
     */
    private final LoaderManager.LoaderCallbacks<Integer> loaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        @SuppressLint("StaticFieldLeak")
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            // The anonymous loader reads the activity's fields directly and writes its results
            // back into them, which is why the lint warning is suppressed.
            return new AsyncTaskLoader<Integer>(OnlineReaderActivity.this) {
                @Override
                protected void onStartLoading() {
                    // Calls forceLoad() only while pageLoadDone is false. Once the page count has been
                    // fetched, the flag stays true for this activity instance, so the fetch is not
                    // repeated.
                    if (!pageLoadDone) {
                        forceLoad();
                    }
                }

                // Runs on the loader's thread. It starts an AsyncTask and blocks on get until the
                // page count and the first batch of URLs are ready, then returns the count.
                public Integer loadPageCount() {
                    try {
                        // Taken before the fetch starts, so the prefetch and createPage both work
                        // from the page that was asked for at launch.
                        startPage = pageNumber;
                        return new AsyncTask<Void, Void, Integer>() {
                            @Override
                            protected Integer doInBackground(Void... voids) {
                                // Set before the network call, so the loader's onStartLoading will
                                // not force a second fetch while this one is running.
                                pageLoadDone = true;

                                // Fetching number of pages of the manga
                                int pageCount = LastPageFetcher.fetchLastPage(StringUtils.toSlug(mangaName),
                                        chapterNumber);

                                OnlineReaderActivity.this.pageCount = pageCount;

                                // -1 signifies that the loading was unsuccessful
                                if (pageCount != -1) {
                                    // Sized by the page count, so a count of 0 gives an empty
                                    // array and a pager with no pages.
                                    pageUrls = new String[pageCount];

                                    if (startPage != null) {
                                        int start = Integer.parseInt(startPage);

                                        int nextPagesDownloadCount = 0;
                                        // Fetches up to five pages, starting at the start page and
                                        // moving forward. With start 8 of 20 pages, i runs from 8
                                        // to 12 and indexes 7 to 11 are filled. With start 18 only
                                        // i = 18, 19 and 20 are in range, so three pages are
                                        // fetched.
                                        for (int i = start; i <= pageCount && nextPagesDownloadCount < 5; i++, nextPagesDownloadCount++) {
                                            // Loading up to 5 pages from the start page onwards first
                                            String pageUrl = PageImageFetcher.fetchPageImageUrl(
                                                    StringUtils.toSlug(mangaName), chapterNumber, i - 1);

                                            // A failed lookup leaves its slot null, and the later
                                            // background passes try it again.
                                            if (pageUrl != null) {
                                                pageUrls[i - 1] = pageUrl;
                                            }
                                        }

                                        // Then up to 5 pages before the start page
                                        if (start >= 2) {
                                            int previousPagesDownloadCount = 0;
                                            // Fetches up to five pages before the start page, at
                                            // index i - 2. With start 8 that fills indexes 6 down
                                            // to 2, and with start 3 it fills indexes 1 and 0.
                                            for (int i = start; i > 1 && previousPagesDownloadCount < 5; i--, previousPagesDownloadCount++) {
                                                String pageUrl = PageImageFetcher.fetchPageImageUrl(
                                                        StringUtils.toSlug(mangaName), chapterNumber, i - 2);
                                                if (pageUrl != null) {
                                                    pageUrls[i - 2] = pageUrl;
                                                }
                                            }
                                        }
                                    }
                                }

                                return pageCount;
                            }
                        }.execute().get();
                    } catch (InterruptedException | ExecutionException e) {
                        // An interrupted or failed task counts as a finished load with result -1,
                        // so onLoadFinished goes to the failure branch.
                        pageLoadDone = true;
                        e.printStackTrace();

                        return -1;
                    }
                }

                @Override
                public Integer loadInBackground() {
                    // The loader's background work is the blocking page-count fetch in
                    // loadPageCount.
                    return loadPageCount();
                }
            };
        }

        @Override
        @SuppressLint({"StaticFieldLeak", "ClickableViewAccessibility"})
        public void onLoadFinished(Loader<Integer> loader, Integer data) {
            // Only handling the result once the page loading has run
            if (pageLoadDone) {
                // Any count other than -1 counts as success, including 0.
                if (data != -1) {
                    // Fills the rest of pageUrls off the main thread while the pager is being set
                    // up below. It goes forward from the start page first and then backward. With
                    // pageNumber "8" and 20 pages it visits indexes 7 to 19 and then 7 down to 0,
                    // skipping any slot already filled.
                    new Thread(() -> {
                        // We start with caching the pages ahead of the current page
                        int start = Integer.valueOf(pageNumber) - 1;
                        // The first slot filled is the start page's, so the pages nearest the
                        // reader resolve first.
                        for (int i = start; i < pageUrls.length; i++) {
                            if (pageUrls[i] == null) {
                                pageUrls[i] = PageImageFetcher.fetchPageImageUrl(StringUtils.toSlug(mangaName),
                                        chapterNumber, i);
                            }
                        }

                        // We continue with farther back pages
                        for (int i = start; i >= 0; i--) {
                            if (pageUrls[i] == null) {
                                pageUrls[i] = PageImageFetcher.fetchPageImageUrl(StringUtils.toSlug(mangaName),
                                        chapterNumber, i);
                            }
                        }

                        // Marking whether every page URL is cached, so later page changes can skip
                        // calling fetchPageImageUrl()
                        for (int i = 0; i < pageUrls.length; i++) {
                            // The flag ends true only if every slot is non-null. The first null
                            // found sets it to false and ends the scan, and an empty array leaves
                            // it unchanged.
                            if (pageUrls[i] == null) {
                                allPagesCached = false;
                                break;
                            }

                            allPagesCached = true;
                        }
                    }).start();

                    // Built from the same array the thread above is filling, so pages the pager
                    // creates later pick up the newly resolved URLs.
                    pagerAdapter = new PageAdapter(OnlineReaderActivity.this, pageUrls);

                    // readerOrientation comes from the preference read in onCreate, which defaults
                    // to horizontal when the preference is unset.
                    if (readerOrientation.equals(getString(R.string.vertical))) {
                        verticalViewPager.setAdapter(pagerAdapter);
                        verticalViewPager.setVisibility(View.VISIBLE);

                        // Only selecting a valid page index
                        if ((Integer.valueOf(pageNumber) - 1) >= 0) {
                            // Converts the one-based page to a pager item, so page "8" becomes
                            // item 7. A page of "0" would give -1, which the check above skips,
                            // leaving item 0.
                            verticalViewPager.setCurrentItem(Integer.valueOf(pageNumber) - 1);
                        }
                    } else {
                        horizontalViewPager.setAdapter(pagerAdapter);
                        horizontalViewPager.setVisibility(View.VISIBLE);

                        // Only selecting a valid page index
                        if ((Integer.valueOf(pageNumber) - 1) >= 0) {
                            horizontalViewPager.setCurrentItem(Integer.valueOf(pageNumber) - 1);
                        }
                    }

                    // Both pagers get identical listeners whatever the current mode, because
                    // switching modes shows the other pager without rebuilding anything. Each
                    // selection updates the label and the share URL, stores the progress, and may
                    // start a fetching pass.
                    verticalViewPager.setOnPageSelectedListener(position -> {
                        currentPageInChapter.setTypeface(Typeface.createFromAsset(getAssets(),
                                getString(R.string.Montserrat_Bold)));
                        // Local, one-based, and it hides the pageNumber field inside this lambda.
                        // Position 4 becomes page 5.
                        int pageNumber = position + 1;
                        currentPageInChapter.setText(pageNumber + "/" + pageUrls.length);

                        // The slot can still be null if its URL has not been fetched yet. In that
                        // case shareImageHandler reports that there is no image to share.
                        currentPageUrl = pageUrls[position];

                        currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        database = FirebaseDatabase.getInstance();
                        databaseReference = database.getReference();

                        // Syncing online reader activities to the database
                        if (currentUser != null
                                && PreferenceManager.getDefaultSharedPreferences(OnlineReaderActivity.this).getBoolean(
                                getString(R.string.online_reader_data_sync_key), false)
                                && new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
                            // Same progress write as in createPage, recorded at every page the
                            // user selects rather than only at the start page.
                            ChapterPage chapterPage = new ChapterPage(chapterNumber,
                                    String.valueOf(pageNumber));
                            Map<String, Object> childUpdates = new HashMap<>();
                            childUpdates.put("/online_reader/" + currentUser.getUid() + "/" + StringUtils.toSlug(mangaName),
                                    chapterPage.toMap());
                            databaseReference.updateChildren(childUpdates);
                        }

                        // Storing comic reading activities in the ContentProvider
                        Uri onlineMangaDataUri = OnlineMangaDataContract.onlineMangaDataUri.buildUpon()
                                .appendPath(mangaName)
                                .build();

                        ContentValues updateValue = new ContentValues();
                        updateValue.put("online_manga_data_chapter", chapterNumber);
                        updateValue.put("online_manga_data_page", String.valueOf(pageNumber));

                        // The local progress is updated on every selection whether or not the
                        // remote sync ran.
                        getContentResolver().update(onlineMangaDataUri, updateValue, null, null);

                        // Caching the remaining page URLs in the background
                        new Thread(() -> {
                            if (!allPagesCached) {
                                // We start with caching the pages ahead of the current page
                                int start = pageNumber - 1;
                                for (int i = start; i < pageUrls.length; i++) {
                                    if (pageUrls[i] == null) {
                                        pageUrls[i] = PageImageFetcher.fetchPageImageUrl(StringUtils.toSlug(mangaName),
                                                chapterNumber, i);
                                    }
                                }

                                // We continue with farther back pages
                                for (int i = start; i >= 0; i--) {
                                    if (pageUrls[i] == null) {
                                        pageUrls[i] = PageImageFetcher.fetchPageImageUrl(StringUtils.toSlug(mangaName),
                                                chapterNumber, i);
                                    }
                                }

                                // Marking whether every page URL is cached, so later page changes can skip
                                // calling fetchPageImageUrl()
                                for (int i = 0; i < pageUrls.length; i++) {
                                    if (pageUrls[i] == null) {
                                        allPagesCached = false;
                                        break;
                                    }

                                    allPagesCached = true;
                                }
                            }
                        }).start();
                    });

                    // Mirrors the vertical listener, so progress and prefetching behave the same
                    // in horizontal mode.
                    horizontalViewPager.setOnPageSelectedListener(position -> {
                        currentPageInChapter.setTypeface(Typeface.createFromAsset(getAssets(),
                                getString(R.string.Montserrat_Bold)));
                        int pageNumber = position + 1;
                        currentPageInChapter.setText(pageNumber + "/" + pageUrls.length);

                        currentPageUrl = pageUrls[position];

                        currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        database = FirebaseDatabase.getInstance();
                        databaseReference = database.getReference();

                        // Syncing online reader activities to the database
                        if (currentUser != null
                                && PreferenceManager.getDefaultSharedPreferences(OnlineReaderActivity.this).getBoolean(
                                getString(R.string.online_reader_data_sync_key), false)
                                && new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
                            ChapterPage chapterPage = new ChapterPage(chapterNumber,
                                    String.valueOf(pageNumber));
                            Map<String, Object> childUpdates = new HashMap<>();
                            childUpdates.put("/online_reader/" + currentUser.getUid() + "/" + StringUtils.toSlug(mangaName),
                                    chapterPage.toMap());
                            databaseReference.updateChildren(childUpdates);
                        }

                        // Storing comic reading activities in the ContentProvider
                        Uri onlineMangaDataUri = OnlineMangaDataContract.onlineMangaDataUri.buildUpon()
                                .appendPath(mangaName)
                                .build();

                        ContentValues updateValue = new ContentValues();
                        updateValue.put("online_manga_data_chapter", chapterNumber);
                        updateValue.put("online_manga_data_page", String.valueOf(pageNumber));

                        getContentResolver().update(onlineMangaDataUri, updateValue, null, null);

                        // Caching the remaining page URLs in the background
                        new Thread(() -> {
                            if (!allPagesCached) {
                                // We start with caching the pages ahead of the current page
                                int start = pageNumber - 1;
                                for (int i = start; i < pageUrls.length; i++) {
                                    if (pageUrls[i] == null) {
                                        pageUrls[i] = PageImageFetcher.fetchPageImageUrl(StringUtils.toSlug(mangaName),
                                                chapterNumber, i);
                                    }
                                }

                                // We continue with farther back pages
                                for (int i = start; i >= 0; i--) {
                                    if (pageUrls[i] == null) {
                                        pageUrls[i] = PageImageFetcher.fetchPageImageUrl(StringUtils.toSlug(mangaName),
                                                chapterNumber, i);
                                    }
                                }

                                // Marking whether every page URL is cached, so later page changes can skip
                                // calling fetchPageImageUrl()
                                for (int i = 0; i < pageUrls.length; i++) {
                                    if (pageUrls[i] == null) {
                                        allPagesCached = false;
                                        break;
                                    }

                                    allPagesCached = true;
                                }
                            }
                        }).start();
                    });

                    // Only the success path reveals the page list button, because the grid needs a
                    // valid page count.
                    progressBar.setVisibility(View.GONE);
                    pageListInChapter.setVisibility(View.VISIBLE);
                } else {
                    // The failure screen appears after 500 ms, or at once when delayFirstLoad is
                    // set.
                    int delayStart = 500;
                    if (delayFirstLoad) {
                        delayStart = 0;
                    }

                    new Handler().postDelayed(() -> {
                        // On failure the share and page list controls are hidden and the default
                        // thumbnail fills mPhotoView. Because that view is now visible, it also
                        // defines the tap zones.
                        loadFailed = true;
                        progressBar.setVisibility(View.GONE);
                        pageListInChapter.setVisibility(View.GONE);
                        currentImageShare.setVisibility(View.GONE);
                        currentChapterShare.setVisibility(View.GONE);
                        Toasty.info(OnlineReaderActivity.this, getString(R.string.chapter_loading_error),
                                Toast.LENGTH_SHORT, true).show();

                        mPhotoView.setImageResource(R.drawable.default_thumbnail);
                        mPhotoView.setVisibility(View.VISIBLE);
                    }, delayStart);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {
            // Do nothing
        }
    };

    /**
     * Moves to the next chapter at page 1. The tap zones call it with a null view, which it never
     * reads. The upper bound is MangaChaptersFragment.currentLastChapter, so chapter "12" with a
     * last chapter of 30 stores chapter 13, page 1.
     */
    public void nextChapterHandler(View view) {
        if (new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
            int nextChapterNumber = Integer.parseInt(chapterNumber) + 1;

            // Going past the last chapter shows a toast instead, and nothing is stored.
            if (nextChapterNumber <= MangaChaptersFragment.currentLastChapter) {
                currentUser = FirebaseAuth.getInstance().getCurrentUser();
                database = FirebaseDatabase.getInstance();
                databaseReference = database.getReference();

                // Syncing online reader activities to the database
                if (currentUser != null
                        && PreferenceManager.getDefaultSharedPreferences(OnlineReaderActivity.this).getBoolean(
                        getString(R.string.online_reader_data_sync_key), false)
                        && new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
                    // The progress for the new chapter is written before it opens, so it is
                    // recorded even if the next instance fails to load.
                    ChapterPage chapterPage = new ChapterPage(String.valueOf(nextChapterNumber), "1");
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put("/online_reader/" + currentUser.getUid() + "/" + StringUtils.toSlug(mangaName),
                            chapterPage.toMap());
                    databaseReference.updateChildren(childUpdates);
                }

                // Storing comic reading activities in the ContentProvider
                Uri onlineMangaDataUri = OnlineMangaDataContract.onlineMangaDataUri.buildUpon()
                        .appendPath(mangaName)
                        .build();

                ContentValues updateValue = new ContentValues();
                updateValue.put("online_manga_data_chapter", String.valueOf(nextChapterNumber));
                updateValue.put("online_manga_data_page", "1");

                getContentResolver().update(onlineMangaDataUri, updateValue, null, null);

                nextIntent = new Intent(OnlineReaderActivity.this, OnlineReaderActivity.class);
                // Called while this activity is still in front, before ShowAdActivity is opened
                // and before nextIntent is started.
                overridePendingTransition(0, 0);

                nextIntent.putExtra("manga key", mangaName);
                nextIntent.putExtra("chapters key", String.valueOf((Integer.parseInt(chapterNumber) + 1)));
                nextIntent.putExtra("page key", "1");

                // Resets the static toolbar flags that the next instance will read.
                toolbarsVisible = false;
                toolbarsHidden = false;
                MangaChaptersFragment.markedChapter = String.valueOf(Integer.parseInt(chapterNumber) + 1);
                MangaChaptersFragment.chaptersRecycler.getAdapter().notifyDataSetChanged();

                // The new instance starts only after ShowAdActivity returns, through request code
                // 102 in onActivityResult.
                startActivityForResult(new Intent(OnlineReaderActivity.this, ShowAdActivity.class)
                        .putExtra("online reader", "online reader"), 102);
            } else {
                Toasty.info(OnlineReaderActivity.this, getString(R.string.you_are_at_the_last_chapter),
                        Toast.LENGTH_SHORT, true).show();
            }
        } else {
            Toasty.info(OnlineReaderActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
        }

        hideHandler.removeCallbacks(hideToolbarsTask);
        hideHandler.postDelayed(hideToolbarsTask, 3000);
    }

    /**
     * Moves to page 1 of the previous chapter, unlike the edge-tap path, which opens that chapter
     * at its last page. Chapter numbers below 1 are rejected, so from chapter 1 only a toast is
     * shown.
     */
    public void previousChapterHandler(View view) {
        if (new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
            int previousChapterNumber = Integer.parseInt(chapterNumber) - 1;

            if (previousChapterNumber > 0) {
                currentUser = FirebaseAuth.getInstance().getCurrentUser();
                database = FirebaseDatabase.getInstance();
                databaseReference = database.getReference();

                // Syncing online reader activities to the database
                if (currentUser != null
                        && PreferenceManager.getDefaultSharedPreferences(OnlineReaderActivity.this).getBoolean(
                        getString(R.string.online_reader_data_sync_key), false)
                        && new NetworkChecker().isOnline(OnlineReaderActivity.this)) {
                    // Stores the previous chapter at page 1. From chapter 5, for example, that is
                    // chapter "4", page "1".
                    ChapterPage chapterPage = new ChapterPage(String.valueOf(previousChapterNumber), "1");
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put("/online_reader/" + currentUser.getUid() + "/" + StringUtils.toSlug(mangaName),
                            chapterPage.toMap());
                    databaseReference.updateChildren(childUpdates);
                }

                // Storing comic reading activities in the ContentProvider
                Uri onlineMangaDataUri = OnlineMangaDataContract.onlineMangaDataUri.buildUpon()
                        .appendPath(mangaName)
                        .build();

                ContentValues updateValue = new ContentValues();
                updateValue.put("online_manga_data_chapter", String.valueOf(previousChapterNumber));
                updateValue.put("online_manga_data_page", "1");

                getContentResolver().update(onlineMangaDataUri, updateValue, null, null);

                nextIntent = new Intent(OnlineReaderActivity.this, OnlineReaderActivity.class);
                overridePendingTransition(0, 0);

                nextIntent.putExtra("manga key", mangaName);
                nextIntent.putExtra("chapters key", String.valueOf((Integer.parseInt(chapterNumber) - 1)));
                nextIntent.putExtra("page key", "1");

                toolbarsVisible = false;
                toolbarsHidden = false;
                MangaChaptersFragment.markedChapter = String.valueOf(Integer.parseInt(chapterNumber) - 1);
                MangaChaptersFragment.chaptersRecycler.getAdapter().notifyDataSetChanged();

                startActivityForResult(new Intent(OnlineReaderActivity.this, ShowAdActivity.class)
                        .putExtra("online reader", "online reader"), 102);
            } else {
                Toasty.info(OnlineReaderActivity.this, getString(R.string.you_are_at_the_first_chapter),
                        Toast.LENGTH_SHORT, true).show();
            }
        } else {
            Toasty.info(OnlineReaderActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
        }

        hideHandler.removeCallbacks(hideToolbarsTask);
        hideHandler.postDelayed(hideToolbarsTask, 3000);
    }

    /**
     * Requests 100 and 101 are the share choosers, after which only immersive mode is restored.
     * Request 102 follows ShowAdActivity, and whatever its result code, it swaps this instance for
     * the one described by nextIntent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
            case 101:
                hideSystemUi();
                break;
            case 102:
                // Goes ahead only when nextIntent was built with all three extras, the same ones
                // onCreate requires.
                if (nextIntent != null && nextIntent.getStringExtra("chapters key") != null
                        && nextIntent.getStringExtra("manga key") != null
                        && nextIntent.getStringExtra("page key") != null) {
                    finish();
                    // The next instance starts 30 ms after finish is called, posted on a new
                    // Handler.
                    new Handler().postDelayed(()
                            -> startActivity(nextIntent), 30);
                }
                break;
        }
    }

    /**
     * Sets up the full-screen window, binds the views, reads the chapter extras and starts the
     * page-count loader. It also applies the saved orientation lock and the reader mode
     * preference.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature is requested before setContentView, because requestFeature has to
        // come before any content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_online_reader);
        ButterKnife.bind(this);

        setSupportActionBar(toolbarTop);
        // The toolbar becomes the action bar, with the up arrow shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Setting up the gesture detector with both the gesture and the double tap listener
        // to handle taps on the pages
        gestureDetector = new GestureDetectorCompat(OnlineReaderActivity.this, gestureListener);
        // Single taps only reach onSingleTapConfirmed once the double tap listener is attached to
        // the detector.
        gestureDetector.setOnDoubleTapListener(doubleTapListener);

        mangaNameTextView.setTypeface(Typeface.createFromAsset(getAssets(),
                getString(R.string.Montserrat_Bold)));
        mangaChapterTextView.setTypeface(Typeface.createFromAsset(getAssets(),
                getString(R.string.Montserrat_Bold)));

        // The fields are filled only when all three extras are present. Otherwise the name,
        // chapter and page stay null.
        if (getIntent() != null
                && getIntent().hasExtra("chapters key")
                && getIntent().hasExtra("manga key")
                && getIntent().hasExtra("page key")) {
            mangaName = getIntent().getStringExtra("manga key");
            chapterNumber = getIntent().getStringExtra("chapters key");
            pageNumber = getIntent().getStringExtra("page key");

            // The chapter title reads, for example, "Ch. 12".
            String mangaChapter = "Ch. " + chapterNumber;
            mangaNameTextView.setText(mangaName);
            mangaChapterTextView.setText(mangaChapter);
        }

        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);

        // Uses loader id 7. The extras are read before this call because the loader reads
        // mangaName, chapterNumber and pageNumber.
        getSupportLoaderManager().initLoader(7, null, loaderCallbacks);

        // Passes touches on the failure placeholder to the same detector, so the centre tap can
        // still show the toolbars there.
        mPhotoView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        // The shared default preferences hold the orientation lock and the reader mode used below
        // and by the button handlers.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Locking screen rotation if it is set to be locked
        if (preferences.getBoolean(getString(R.string.orientation_lock), false)) {
            // Hiding/showing the rotation lock/unlock buttons depending on the screen lock state
            buttonOrientationLock.setVisibility(View.GONE);
            // A saved lock shows the unlock button and locks whichever orientation is current, the
            // same way lockOrientation does, but without its toast.
            buttonOrientationUnlock.setVisibility(View.VISIBLE);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // Loading the saved reader orientation
        readerOrientation = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.reader_orientation), "");

        // If no orientation settings were set previously, the default orientation will be horizontal
        if (readerOrientation.equals("")) {
            // commit writes the default before returning, and the field is set directly so that
            // onLoadFinished picks horizontal.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(getString(R.string.reader_orientation), getString(R.string.horizontal));
            editor.commit();
            readerOrientation = getString(R.string.horizontal);
        }

        // In horizontal mode the H button is shown and the V button hidden. Tapping H switches the
        // reader to vertical.
        if (preferences.getString(getString(R.string.reader_orientation), "").equals(getString(R.string.horizontal))) {
            buttonLetterV.setVisibility(View.GONE);
            buttonLetterH.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the page grid when the activity leaves the foreground, so it is not left open
        // over the reader.
        if (pageListDialog != null && pageListDialog.isVisible()) {
            pageListDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // Immersive mode is set again every time the activity returns, because the system can show
        // its bars while the app is in the background.
        hideSystemUi();

        super.onResume();
    }

    @Override
    protected void onStop() {
        // Hides the bars, clears the asked-for state and cancels any pending hide, so a stopped
        // instance leaves the static flags in their hidden state.
        hideToolbars();
        toolbarsVisible = false;
        hideHandler.removeCallbacks(hideToolbarsTask);

        super.onStop();
    }
}
