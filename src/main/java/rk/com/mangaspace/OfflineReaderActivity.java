/*
 * Shows a downloaded chapter. onCreate lists the image files in the chapter folder, sorts them and
 * passes them through PageAdapter to whichever of the two pagers the stored reader orientation
 * picks. When the folder yields nothing, it shows a placeholder and an error toast instead. Every
 * page shown goes through onPageShown, which updates the counter and writes the reading position
 * to the offline manga data provider. Toolbar visibility follows the static controlsShown and
 * controlsHidden pair: a centre tap flips controlsShown and toggleControls acts on it, hideHandler
 * runs hideControlsTask 3000 ms after a show, and each toolbar action calls delayHide to restart
 * that count.
 */
package rk.com.mangaspace;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import es.dmoral.toasty.Toasty;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.Arrays;

import rk.com.mangaspace.database.offline_manga_data.OfflineMangaDataContract;
import rk.com.mangaspace.scraper.StringUtils;
import rk.com.mangaspace.ui_utils.chapters2.ChapterGridFragment;
import rk.com.mangaspace.ui_utils.online_reader_activity.ImageViewTouchViewPagerHorizontal;
import rk.com.mangaspace.ui_utils.online_reader_activity.ImageViewTouchViewPagerVertical;

/**
 * Reads a downloaded chapter from cache/Offline Manga/<slug>/<chapter>/, one zoomable page per
 * image file in file name order, with the online reader's controls that work without the site.
 * Started with the String extras "manga name", "manga chapter" and "manga page" (1-based).
 */
public class OfflineReaderActivity extends AppCompatActivity {

    @BindView(R.id.offline_reader_activity_app_bar_layout_top)
    AppBarLayout appBarLayoutTop;
    @BindView(R.id.offline_reader_activity_toolbar_top)
    Toolbar toolbarTop;
    @BindView(R.id.activity_offline_reader_manga_name)
    TextView mangaNameTextView;
    @BindView(R.id.activity_offline_reader_manga_chapter)
    TextView mangaChapterTextView;
    @BindView(R.id.offline_reader_image_test)
    ImageViewTouch mPhotoView;
    @BindView(R.id.offline_reader_activity_app_bar_layout_bottom)
    AppBarLayout appBarLayoutBottom;
    @BindView(R.id.offline_reader_activity_toolbar_bottom)
    Toolbar toolbarBottom;
    @BindView(R.id.offline_screen_rotation_lock_ic)
    ImageView buttonOrientationLock;
    @BindView(R.id.offline_screen_rotation_unlock_ic)
    ImageView buttonOrientationUnlock;
    @BindView(R.id.offline_letter_v_ic)
    ImageView buttonLetterV;
    @BindView(R.id.offline_letter_h_ic)
    ImageView buttonLetterH;
    @BindView(R.id.offline_page_list_ic)
    ImageView pageListInChapter;
    @BindView(R.id.offline_current_page_out_of_chapter)
    TextView currentPageInChapter;
    @BindView(R.id.activity_offline_reader_manga_chapter_current_image)
    ImageView currentImageShare;
    @BindView(R.id.activity_offline_reader_manga_share)
    ImageView currentChapterShare;
    @BindView(R.id.activity_offline_reader_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.offline_reader_manga_viewpager_vertical)
    ImageViewTouchViewPagerVertical verticalViewPager;
    @BindView(R.id.offline_reader_manga_viewpager_horizontal)
    ImageViewTouchViewPagerHorizontal horizontalViewPager;

    /**
     * Held in a static field. onPause dismisses it if it is visible, and each pageListHandler call
     * replaces it.
     */
    public static ChapterGridFragment pageListDialog;
    /**
     * Static, as toolbarsVisible / toolbarsHidden in the online reader: the page list resets both
     * before it starts the next reader.
     */
    public static boolean controlsShown, controlsHidden;
    /**
     * Both come from the intent extras. They name the chapter folder and the provider row, and
     * they make up the share text.
     */
    private String mangaName, chapterNumber;
    /**
     * The chapter's image files ordered by name; null when the folder is missing.
     */
    private File[] pages;
    /**
     * Zero-based index of the page on screen, set by onPageShown and used by the image share.
     */
    private int currentPage;
    /**
     * Null when the chapter has no pages; switchPager then only stores the orientation.
     */
    private PageAdapter pagerAdapter;
    private SharedPreferences preferences;
    private GestureDetectorCompat gestureDetector;
    /**
     * Created on the main thread, so its delayed tasks run there and may touch views.
     */
    private Handler hideHandler = new Handler();

    /**
     * Auto-hide: only acts while the bars are not already hidden. It flips controlsShown back, so
     * the next centre tap shows them again.
     */
    private Runnable hideControlsTask = () -> {
        if (!controlsHidden) {
            hideControls();
            controlsShown ^= true;
        }
    };

    /**
     * Hands every touch on a page or on the error image to the tap detector and leaves it
     * unconsumed, so ImageViewTouch still zooms and pans.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener tapListener = (v, event) -> {
        gestureDetector.onTouchEvent(event);
        return false;
    };

    /**
     * Builds pages on demand from the pages array; ViewPager asks for positions near the current
     * one and destroys the rest.
     */
    private class PageAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view for every page, so each page keeps its own zoom.
            ImageViewTouch imageView = new ImageViewTouch(container.getContext(), null);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The tag lets the pager find the page and reset its zoom when it is shown again
            imageView.setTag("image#" + position);
            // Taps on every page reach the same gesture detector as the placeholder view.
            imageView.setOnTouchListener(tapListener);

            // Loads the file at this position. A file that cannot be decoded shows
            // default_thumbnail through onLoadFailed.
            Glide.with(container.getContext())
                    .load(pages[position])
                    .apply(new RequestOptions().error(R.drawable.default_thumbnail))
                    // Not into(imageView): a view target keeps its request in the view's tag,
                    // which holds the page tag above
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            imageView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            imageView.setImageDrawable(errorDrawable);
                        }
                    });

            // Each picture sits in its own page, as in the online reader: ImageViewTouch shifts its
            // picture by its own left/top, so straight in the pager every later page drew off screen
            FrameLayout page = new FrameLayout(container.getContext());
            page.addView(imageView);
            container.addView(page);
            // The frame, not the image, is the page object; isViewFromObject and destroyItem
            // compare and remove that frame.
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Only called once pages is non-null, because the adapter is only built when files
            // were found.
            return pages.length;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window settings come before setContentView; requestFeature throws if called after
        // content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_offline_reader);
        ButterKnife.bind(this);

        // A tap in the centre shows or hides the toolbars. The zone is the online reader's: a
        // sixth of the screen on each side is margin.
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                View root = getWindow().getDecorView();
                // On a 1080x1920 window the margins are 180 and 320, so only taps with x in
                // 180..900 and y in 320..1600 toggle the bars.
                float horizontalMargin = 0.166667f * root.getWidth();
                float verticalMargin = 0.166667f * root.getHeight();

                if (e.getX() >= horizontalMargin && e.getX() <= root.getWidth() - horizontalMargin
                        && e.getY() >= verticalMargin && e.getY() <= root.getHeight() - verticalMargin) {
                    // Flipped first; toggleControls reads the new value.
                    controlsShown ^= true;
                    toggleControls();
                }

                // tapListener ignores this return value and leaves the touch unconsumed either
                // way.
                return true;
            }
        });
        // Also set on the placeholder view, so taps still work when the chapter failed to load.
        mPhotoView.setOnTouchListener(tapListener);

        Typeface montserratBold = Typeface.createFromAsset(getAssets(), getString(R.string.Montserrat_Bold));
        mangaNameTextView.setTypeface(montserratBold);
        mangaChapterTextView.setTypeface(montserratBold);
        currentPageInChapter.setTypeface(montserratBold);

        mangaName = getIntent().getStringExtra("manga name");
        chapterNumber = getIntent().getStringExtra("manga chapter");
        mangaNameTextView.setText(mangaName);
        mangaChapterTextView.setText("Ch. " + chapterNumber);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Locking screen rotation if it is set to be locked
        if (preferences.getBoolean(getString(R.string.orientation_lock), false)) {
            buttonOrientationLock.setVisibility(View.GONE);
            buttonOrientationUnlock.setVisibility(View.VISIBLE);

            // Locks to the orientation current at start, and the sensor may still turn the screen
            // within that orientation, such as either landscape side.
            setRequestedOrientation(getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Horizontal unless vertical is stored. The H icon shows in horizontal mode, V in vertical.
        boolean vertical = preferences.getString(getString(R.string.reader_orientation), "")
                .equals(getString(R.string.vertical));
        buttonLetterH.setVisibility(vertical ? View.GONE : View.VISIBLE);
        buttonLetterV.setVisibility(vertical ? View.VISIBLE : View.GONE);

        // The chapter folder as MangaSpaceIntentService writes it, without its completion marker
        File chapterFolder = new File(new File(new File(getCacheDir(), "Offline Manga"),
                StringUtils.toSlug(mangaName)), chapterNumber);
        // Every other file in the folder counts as a page. listFiles returns null when the folder
        // does not exist or cannot be read.
        pages = chapterFolder.listFiles((dir, name) -> !name.equals("download_ok.bin"));
        // Nothing loads up front, so the bar is hidden at once.
        progressBar.setVisibility(View.GONE);

        if (pages == null || pages.length == 0) {
            // An empty listing becomes null, so null is the only "no pages" value.
            pages = null;
            pageListInChapter.setVisibility(View.GONE);
            currentImageShare.setVisibility(View.GONE);
            Toasty.error(this, getString(R.string.chapter_loading_error), Toast.LENGTH_SHORT, true).show();

            mPhotoView.setImageResource(R.drawable.default_thumbnail);
            mPhotoView.setVisibility(View.VISIBLE);
            // pagerAdapter stays null. pageListHandler and shareImageHandler read pages, which is
            // why their buttons are hidden above.
            return;
        }

        // Sorted by path string: "10.jpg" comes before "2.jpg", so numeric order needs names of
        // equal length.
        Arrays.sort(pages);
        pagerAdapter = new PageAdapter();
        pageListInChapter.setVisibility(View.VISIBLE);

        ViewPager pager = vertical ? verticalViewPager : horizontalViewPager;
        pager.setAdapter(pagerAdapter);
        // The extra is 1-based and must parse as an integer or parseInt throws; "3" opens index 2.
        pager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("manga page")) - 1);
        pager.setVisibility(View.VISIBLE);

        // Both pagers report selections, so progress keeps being saved after an H/V switch. The
        // start page is reported here, as setCurrentItem ran before the listeners were set.
        verticalViewPager.setOnPageSelectedListener(this::onPageShown);
        horizontalViewPager.setOnPageSelectedListener(this::onPageShown);
        onPageShown(pager.getCurrentItem());
    }

    /**
     * Updates the "page/total" counter and saves chapter and page in the manga's offline_manga_data
     * row, which the provider addresses by the manga name in the path.
     */
    private void onPageShown(int position) {
        currentPage = position;
        // Shown 1-based: index 4 of 12 pages reads "5/12".
        currentPageInChapter.setText((position + 1) + "/" + pages.length);

        ContentValues values = new ContentValues();
        values.put("offline_manga_data_chapter", chapterNumber);
        // Saved in the same 1-based string form as the "manga page" extra read in onCreate.
        values.put("offline_manga_data_page", String.valueOf(position + 1));

        Uri offlineMangaDataUri = OfflineMangaDataContract.offlineMangaDataUri.buildUpon()
                .appendPath(mangaName)
                .build();

        // A manga that has no row yet gets one
        if (getContentResolver().update(offlineMangaDataUri, values, null, null) == 0) {
            // The name column is only added for the insert; the update finds the row through the
            // path.
            values.put("offline_manga_data_name", mangaName);
            // The insert goes to the base URI, not the one carrying the name.
            getContentResolver().insert(OfflineMangaDataContract.offlineMangaDataUri, values);
        }
    }

    private void toggleControls() {
        // controlsShown has already been flipped by the caller.
        if (controlsShown) {
            showControls();
            // The bars hide on their own after 3000 ms unless delayHide pushes that back.
            hideHandler.postDelayed(hideControlsTask, 3000);
        } else {
            hideControls();
            // Cancels a pending auto-hide so it cannot flip controlsShown after a manual hide.
            hideHandler.removeCallbacks(hideControlsTask);
        }
    }

    private void showControls() {
        // Only acts when both bars are gone, so repeated calls do not replay the animation.
        if (appBarLayoutTop.getVisibility() == View.GONE
                && appBarLayoutBottom.getVisibility() == View.GONE) {
            controlsHidden = false;

            appBarLayoutTop.setVisibility(View.VISIBLE);
            appBarLayoutTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_top_toolbar));
            appBarLayoutBottom.setVisibility(View.VISIBLE);
            appBarLayoutBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_bottom_toolbar));
        }
    }

    private void hideControls() {
        if (appBarLayoutTop.getVisibility() == View.VISIBLE
                && appBarLayoutBottom.getVisibility() == View.VISIBLE) {
            // hideControlsTask checks this flag to avoid hiding twice.
            controlsHidden = true;

            appBarLayoutTop.setVisibility(View.GONE);
            appBarLayoutTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_top_toolbar));
            appBarLayoutBottom.setVisibility(View.GONE);
            appBarLayoutBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_bottom_toolbar));
        }
    }

    /**
     * Restarts the 3000 ms auto-hide count from the last toolbar action.
     */
    private void delayHide() {
        hideHandler.removeCallbacks(hideControlsTask);
        hideHandler.postDelayed(hideControlsTask, 3000);
    }

    private void hideSystemUi() {
        // Immersive sticky: a swipe from the edge shows the system bars for a moment, and they
        // hide again by themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Moves the current page from one pager to the other and stores the orientation.
     */
    private void switchPager(ViewPager from, ViewPager to, int orientation, int message) {
        // Stores the string that onCreate compares with getString(R.string.vertical).
        preferences.edit().putString(getString(R.string.reader_orientation), getString(orientation)).apply();

        // Both pagers share the one adapter, and the page index carries over: page 7 in horizontal
        // stays page 7 in vertical.
        if (pagerAdapter != null) {
            int page = from.getCurrentItem();
            from.setVisibility(View.GONE);
            to.setAdapter(pagerAdapter);
            to.setCurrentItem(page);
            to.setVisibility(View.VISIBLE);
        }

        Toasty.info(this, getString(message), Toast.LENGTH_SHORT, true).show();
        delayHide();
    }

    public void hLetterHandler(View view) {
        buttonLetterH.setVisibility(View.GONE);
        buttonLetterV.setVisibility(View.VISIBLE);
        // A visible H means horizontal now, so tapping it switches to vertical.
        switchPager(horizontalViewPager, verticalViewPager, R.string.vertical, R.string.vertical_orientation);
    }

    public void vLetterHandler(View view) {
        buttonLetterV.setVisibility(View.GONE);
        buttonLetterH.setVisibility(View.VISIBLE);
        switchPager(verticalViewPager, horizontalViewPager, R.string.horizontal, R.string.horizontal_orientation);
    }

    public void pageListHandler(View view) {
        pageListDialog = new ChapterGridFragment();

        Bundle args = new Bundle();
        // All arguments are passed as strings, the page count included.
        args.putString("pages", String.valueOf(pages.length));
        args.putString("chapter", chapterNumber);
        args.putString("mangaName", mangaName);
        pageListDialog.setArguments(args);

        pageListDialog.show(getFragmentManager(), "pageListAlertDialog");

        delayHide();
        // Runs again 100 ms after the dialog opens, posted on a new main-thread Handler.
        new Handler().postDelayed(this::hideSystemUi, 100);
    }

    public void shareImageHandler(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // currentPage indexes pages, as last set by onPageShown; the Uri points at the file in the
        // app cache.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pages[currentPage]));
        shareIntent.setType("image/*");

        // File Uris, as the online reader shares, are refused from Android 7 on unless this
        // check is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Request code 101 marks the image share, which onActivityResult looks for.
        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_image_via)), 101);
        delayHide();
    }

    public void shareHandler(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The text reads like "Name Ch. 12".
        shareIntent.putExtra(Intent.EXTRA_TEXT, mangaName + " Ch. " + chapterNumber);
        // Request code 100 marks the chapter share.
        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_chapter_via)), 100);
        delayHide();
    }

    public void screenRotationLockHandler(View view) {
        preferences.edit().putBoolean(getString(R.string.orientation_lock), true).apply();

        // Locks to the orientation the screen has now, as onCreate does when the preference is
        // set.
        setRequestedOrientation(getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        Toasty.info(this, getString(R.string.orientation_locked), Toast.LENGTH_SHORT, true).show();

        buttonOrientationLock.setVisibility(View.GONE);
        buttonOrientationUnlock.setVisibility(View.VISIBLE);
        delayHide();
    }

    public void screenRotationUnlockHandler(View view) {
        preferences.edit().putBoolean(getString(R.string.orientation_lock), false).apply();

        // UNSPECIFIED hands rotation back to the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Toasty.info(this, getString(R.string.orientation_unlocked), Toast.LENGTH_SHORT, true).show();

        buttonOrientationUnlock.setVisibility(View.GONE);
        buttonOrientationLock.setVisibility(View.VISIBLE);
        delayHide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from a share chooser
        if (requestCode == 100 || requestCode == 101) {
            // Restores immersive mode once the chooser closes, whether or not anything was shared.
            hideSystemUi();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissed on every pause, so the dialog does not stay open over a paused reader.
        if (pageListDialog != null && pageListDialog.isVisible()) {
            pageListDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // Called before super, each time the screen comes back to the foreground.
        hideSystemUi();

        super.onResume();
    }

    @Override
    protected void onStop() {
        // controlsShown is static and would otherwise carry into the next reader; the pending
        // auto-hide is also dropped.
        hideControls();
        controlsShown = false;
        hideHandler.removeCallbacks(hideControlsTask);

        super.onStop();
    }
}
