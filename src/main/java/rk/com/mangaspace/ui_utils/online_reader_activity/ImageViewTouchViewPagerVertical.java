/*
 * Pages vertically by reusing the horizontal pager: touch coordinates are rescaled so that
 * vertical drags look horizontal to the parent class. The page transformer then cancels the
 * built-in sideways slide and moves each page up or down instead.
 */
package rk.com.mangaspace.ui_utils.online_reader_activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that pages vertically by swapping the touch coordinates and
 * using a page transformer, and lets zoomed ImageViewTouch children scroll.
 */

public class ImageViewTouchViewPagerVertical extends ImageViewTouchViewPagerHorizontal {

    private static final class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            final int pageWidth = view.getWidth();
            final int pageHeight = view.getHeight();

            // Pages more than one page away are made invisible.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                // At position 0.5 on a 1080x1920 page, X is -540, which cancels the pager's own
                // 540 px sideways offset, and Y is 960, which places the page half a screen below.
                view.setTranslationX(pageWidth * -position);
                view.setTranslationY(pageHeight * position);
            } else {
                view.setAlpha(0);
            }
        }

    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Maps the y fraction onto the width and the x fraction onto the height: in a 1000x2000
        // view, (100, 1500) becomes (750, 200), and applying it again restores (100, 1500).
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        // The event is changed in place, so callers must apply the swap a second time to undo it.
        ev.setLocation(newX, newY);

        return ev;
    }

    public ImageViewTouchViewPagerVertical(final Context context) {
        super(context);
        init();
    }

    public ImageViewTouchViewPagerVertical(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing true draws pages in reverse order as they overlap during the transform.
        setPageTransformer(true, new ImageViewTouchViewPagerVertical.VerticalPageTransformer());

        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports that the pager never scrolls sideways, so horizontal scroll checks pass over it.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The swapped event goes to the parent's intercept logic, and the second swap restores the
        // original coordinates before anything else reads the same event object.
        ev = swapXY(ev);
        boolean intercepted = super.onInterceptTouchEvent(ev);
        ev = swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Same swap-and-restore around the parent's paging logic, so drags move pages vertically.
        ev = swapXY(ev);
        boolean handled = super.onTouchEvent(ev);
        ev = swapXY(ev);

        return handled;
    }
}
