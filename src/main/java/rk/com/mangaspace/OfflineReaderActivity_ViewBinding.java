/*
 * Binds OfflineReaderActivity's annotated fields to views in its layout: the top and bottom app
 * bars with their toolbars, the manga name and chapter texts, the zoomable image, the orientation
 * lock and unlock buttons, the V and H buttons, the page list and page counter, the two share
 * icons, the progress bar, and a vertical and a horizontal view pager. The constructor assigns
 * every field, and unbind sets the same fields back to null.
 */
package rk.com.mangaspace;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import rk.com.mangaspace.ui_utils.online_reader_activity.ImageViewTouchViewPagerHorizontal;
import rk.com.mangaspace.ui_utils.online_reader_activity.ImageViewTouchViewPagerVertical;

public class OfflineReaderActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled. It is nulled on the first unbind, which makes later calls
     * fail.
     */
    private OfflineReaderActivity target;

    /**
     * Every lookup goes through findRequiredViewAsType, so the layout must contain all eighteen
     * ids, both pagers included. A missing id, or a view of the wrong type, throws with a message
     * naming the field. Assignment follows the listed order, so a failure leaves the earlier
     * fields set and the later ones untouched.
     */
    public OfflineReaderActivity_ViewBinding(OfflineReaderActivity target, View source) {
        this.target = target;
        target.appBarLayoutTop = Utils.findRequiredViewAsType(source, R.id.offline_reader_activity_app_bar_layout_top, "field 'appBarLayoutTop'", AppBarLayout.class);
        target.toolbarTop = Utils.findRequiredViewAsType(source, R.id.offline_reader_activity_toolbar_top, "field 'toolbarTop'", Toolbar.class);
        target.mangaNameTextView = Utils.findRequiredViewAsType(source, R.id.activity_offline_reader_manga_name, "field 'mangaNameTextView'", TextView.class);
        target.mangaChapterTextView = Utils.findRequiredViewAsType(source, R.id.activity_offline_reader_manga_chapter, "field 'mangaChapterTextView'", TextView.class);
        target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.offline_reader_image_test, "field 'mPhotoView'", ImageViewTouch.class);
        target.appBarLayoutBottom = Utils.findRequiredViewAsType(source, R.id.offline_reader_activity_app_bar_layout_bottom, "field 'appBarLayoutBottom'", AppBarLayout.class);
        target.toolbarBottom = Utils.findRequiredViewAsType(source, R.id.offline_reader_activity_toolbar_bottom, "field 'toolbarBottom'", Toolbar.class);
        target.buttonOrientationLock = Utils.findRequiredViewAsType(source, R.id.offline_screen_rotation_lock_ic, "field 'buttonOrientationLock'", ImageView.class);
        target.buttonOrientationUnlock = Utils.findRequiredViewAsType(source, R.id.offline_screen_rotation_unlock_ic, "field 'buttonOrientationUnlock'", ImageView.class);
        target.buttonLetterV = Utils.findRequiredViewAsType(source, R.id.offline_letter_v_ic, "field 'buttonLetterV'", ImageView.class);
        target.buttonLetterH = Utils.findRequiredViewAsType(source, R.id.offline_letter_h_ic, "field 'buttonLetterH'", ImageView.class);
        target.pageListInChapter = Utils.findRequiredViewAsType(source, R.id.offline_page_list_ic, "field 'pageListInChapter'", ImageView.class);
        target.currentPageInChapter = Utils.findRequiredViewAsType(source, R.id.offline_current_page_out_of_chapter, "field 'currentPageInChapter'", TextView.class);
        target.currentImageShare = Utils.findRequiredViewAsType(source, R.id.activity_offline_reader_manga_chapter_current_image, "field 'currentImageShare'", ImageView.class);
        target.currentChapterShare = Utils.findRequiredViewAsType(source, R.id.activity_offline_reader_manga_share, "field 'currentChapterShare'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.activity_offline_reader_progress_bar, "field 'progressBar'", ProgressBar.class);
        target.verticalViewPager = Utils.findRequiredViewAsType(source, R.id.offline_reader_manga_viewpager_vertical, "field 'verticalViewPager'", ImageViewTouchViewPagerVertical.class);
        target.horizontalViewPager = Utils.findRequiredViewAsType(source, R.id.offline_reader_manga_viewpager_horizontal, "field 'horizontalViewPager'", ImageViewTouchViewPagerHorizontal.class);
    }

    /**
     * Clears the eighteen fields the constructor set, in the same order, after detaching the
     * target. A second call throws IllegalStateException instead of clearing again.
     */
    @Override
    public void unbind() {
        OfflineReaderActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.appBarLayoutTop = null;
        target.toolbarTop = null;
        target.mangaNameTextView = null;
        target.mangaChapterTextView = null;
        target.mPhotoView = null;
        target.appBarLayoutBottom = null;
        target.toolbarBottom = null;
        target.buttonOrientationLock = null;
        target.buttonOrientationUnlock = null;
        target.buttonLetterV = null;
        target.buttonLetterH = null;
        target.pageListInChapter = null;
        target.currentPageInChapter = null;
        target.currentImageShare = null;
        target.currentChapterShare = null;
        target.progressBar = null;
        target.verticalViewPager = null;
        target.horizontalViewPager = null;
    }
}
