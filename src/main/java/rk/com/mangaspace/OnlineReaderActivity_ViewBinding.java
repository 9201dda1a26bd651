/*
 * Assigns each bound field of an OnlineReaderActivity from the given root view, and unbind clears
 * them again. The constructor does every lookup at once; the third argument of each lookup is the
 * description used in the failure message. unbind may run once: it nulls target before the fields,
 * so a second call throws IllegalStateException, and it then sets every field it filled back to
 * null.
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

/**
 * Fills the eighteen bound views of OnlineReaderActivity. A missing view, or one of another type,
 * throws with the field named in the message.
 */
public class OnlineReaderActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; that nullness is what marks the bindings as cleared.
     */
    private OnlineReaderActivity target;

    public OnlineReaderActivity_ViewBinding(OnlineReaderActivity target, View source) {
        this.target = target;

        // The activity's fields must not be private, since this class assigns them directly.
        target.toolbarTop = Utils.findRequiredViewAsType(source, R.id.toolbar_top, "field 'toolbarTop'", Toolbar.class);
        target.toolbarBottom = Utils.findRequiredViewAsType(source, R.id.toolbar_bottom, "field 'toolbarBottom'", Toolbar.class);
        target.mangaNameTextView = Utils.findRequiredViewAsType(source, R.id.manga_name_text_view, "field 'mangaNameTextView'", TextView.class);
        target.mangaChapterTextView = Utils.findRequiredViewAsType(source, R.id.manga_chapter_text_view, "field 'mangaChapterTextView'", TextView.class);
        target.buttonOrientationLock = Utils.findRequiredViewAsType(source, R.id.button_orientation_lock, "field 'buttonOrientationLock'", ImageView.class);
        target.buttonOrientationUnlock = Utils.findRequiredViewAsType(source, R.id.button_orientation_unlock, "field 'buttonOrientationUnlock'", ImageView.class);
        target.buttonLetterH = Utils.findRequiredViewAsType(source, R.id.button_letter_h, "field 'buttonLetterH'", ImageView.class);
        target.buttonLetterV = Utils.findRequiredViewAsType(source, R.id.button_letter_v, "field 'buttonLetterV'", ImageView.class);
        target.appBarLayoutTop = Utils.findRequiredViewAsType(source, R.id.appbar_layout_top, "field 'appBarLayoutTop'", AppBarLayout.class);
        target.appBarLayoutBottom = Utils.findRequiredViewAsType(source, R.id.appbar_layout_bottom, "field 'appBarLayoutBottom'", AppBarLayout.class);
        target.currentPageInChapter = Utils.findRequiredViewAsType(source, R.id.current_page_in_chapter, "field 'currentPageInChapter'", TextView.class);
        target.pageListInChapter = Utils.findRequiredViewAsType(source, R.id.page_list_in_chapter, "field 'pageListInChapter'", ImageView.class);
        target.currentImageShare = Utils.findRequiredViewAsType(source, R.id.current_image_share, "field 'currentImageShare'", ImageView.class);
        target.currentChapterShare = Utils.findRequiredViewAsType(source, R.id.current_chapter_share, "field 'currentChapterShare'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
        target.verticalViewPager = Utils.findRequiredViewAsType(source, R.id.vertical_view_pager, "field 'verticalViewPager'", ImageViewTouchViewPagerVertical.class);
        target.horizontalViewPager = Utils.findRequiredViewAsType(source, R.id.horizontal_view_pager, "field 'horizontalViewPager'", ImageViewTouchViewPagerHorizontal.class);
        // mPhotoView is matched to R.id.image_view_touch; a renamed id only fails at runtime, when
        // this constructor throws.
        target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.image_view_touch, "field 'mPhotoView'", ImageViewTouch.class);
    }

    @Override
    public void unbind() {
        // Read into a local so the field can be cleared before the views are.
        OnlineReaderActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the same eighteen fields the constructor set, so the activity keeps no reference
        // to the old views.
        target.toolbarTop = null;
        target.toolbarBottom = null;
        target.mangaNameTextView = null;
        target.mangaChapterTextView = null;
        target.buttonOrientationLock = null;
        target.buttonOrientationUnlock = null;
        target.buttonLetterH = null;
        target.buttonLetterV = null;
        target.appBarLayoutTop = null;
        target.appBarLayoutBottom = null;
        target.currentPageInChapter = null;
        target.pageListInChapter = null;
        target.currentImageShare = null;
        target.currentChapterShare = null;
        target.progressBar = null;
        target.verticalViewPager = null;
        target.horizontalViewPager = null;
        target.mPhotoView = null;
    }
}
