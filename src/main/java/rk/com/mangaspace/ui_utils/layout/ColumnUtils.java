/*
 * Derives a grid column count from the current display width.
 */
package rk.com.mangaspace.ui_utils.layout;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Column count of the staggered grids of covers.
 */
public class ColumnUtils {

    /**
     * One column per 180dp of screen width, and never fewer than one.
     */
    public static int getColumnCount(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        // Example: 1080 px at density 3 is 360 dp, which gives 2 columns; a 150 dp width truncates
        // to 0 and is raised to 1.
        return Math.max(1, (int) (widthDp / 180));
    }
}
