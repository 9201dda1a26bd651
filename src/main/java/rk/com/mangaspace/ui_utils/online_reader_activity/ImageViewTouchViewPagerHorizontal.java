/*
 * Extends ViewPager so that paging and zooming work together. A page-change listener, installed at
 * construction, resets a page's zoom once the pager settles on that page. canScroll lets a zoomed
 * image keep horizontal drags for itself. Page selections are also passed on to one optional
 * OnPageSelectedListener.
 */
package rk.com.mangaspace.ui_utils.online_reader_activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * ViewPager that pages horizontally and lets zoomed ImageViewTouch children scroll.
 * ImageViewTouchViewPagerVertical builds on it.
 */

public class ImageViewTouchViewPagerHorizontal extends ViewPager {

    /**
     * The page whose zoom was last reset; it is compared on each settle, so the reset runs once
     * per page change.
     */
    private int lastSelectedPage;
    /**
     * Holds at most one listener: a later set replaces it, and null turns forwarding off.
     */
    private OnPageSelectedListener pageSelectedListener;

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    public ImageViewTouchViewPagerHorizontal(final Context context) {
        super(context);
        init();
    }

    public ImageViewTouchViewPagerHorizontal(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Read at construction, so this is the pager's starting item, taken before any adapter can
        // be set.
        lastSelectedPage = getCurrentItem();

        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (pageSelectedListener != null) {
                    pageSelectedListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // Acts only when settling onto a page other than the last one handled, so
                // returning to the same page keeps its zoom. Page views must be tagged "image#"
                // plus their index to be found.
                if (state == ViewPager.SCROLL_STATE_SETTLING && lastSelectedPage != getCurrentItem()) {
                    try {
                        // Reset the zoom of the page that is being shown
                        final ImageViewTouch imageViewTouch = (ImageViewTouch) findViewWithTag("image#" + getCurrentItem());

                        if (imageViewTouch != null) {
                            // Zooms back to scale 1 over 300 ms. A missing tagged view is skipped,
                            // and the page still counts as handled.
                            imageViewTouch.zoomTo(1f, 300L);
                        }

                        // This line is skipped when the cast fails, so the next settle on the same
                        // page tries again.
                        lastSelectedPage = getCurrentItem();
                    } catch (ClassCastException e) {
                        Log.e("ImageViewTouchViewPager", "This view pager should have only ImageViewTouch as a children.", e);
                    }
                }
            }
        });
    }

    @Override
    protected boolean canScroll(final View v, final boolean checkV, final int dx, final int x, final int y) {
        // At minimum scale the default check applies. Otherwise the zoomed image view decides
        // whether it takes the drag.
        if (v instanceof ImageViewTouch) {
            final ImageViewTouch imageViewTouch = (ImageViewTouch) v;
            if (imageViewTouch.getScale() == imageViewTouch.getMinScale())
                return super.canScroll(v, checkV, dx, x, y);
            else {
                // While zoomed, a true result means the image can still pan by dx, so the pager
                // leaves the drag to it. At the image's edge, false lets the pager turn the page.
                return imageViewTouch.canScroll(dx);
            }
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        pageSelectedListener = listener;
    }
}
