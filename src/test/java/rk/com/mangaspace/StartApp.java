package rk.com.mangaspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mangasite.MangaSite;

/**
 * The start command (mvn -B -Pstart test): runs the launcher screen with Robolectric as its host
 * against the stand-in site and its demo catalogue, prints what it shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MangaSite site = TestSupport.startDemoSite();
        try {
            // The package manager's launch intent picks whichever activity the manifest marks as
            // launcher, so the test follows the main screen without naming it.
            // getLaunchIntentForPackage gives null when no launcher is declared, and getComponent
            // below would then throw.
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("rk.com.mangaspace");
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                    .setup().get();
            LinearLayout rows = activity.findViewById(R.id.main_linear_layout);
            // The wait ends on either outcome: at least one adapter item in some row, or the
            // offline image made visible. waitUntil fails the test after 20 seconds if neither
            // happens.
            TestSupport.waitUntil(() -> rowCount(rows) > 0
                    || activity.findViewById(R.id.main_offline_image).getVisibility() == View.VISIBLE);

            // A visible TextView is printed as is. A visible RecyclerView prints one indented line
            // for each laid-out child, so items beyond the screen are not listed, and it prints
            // "?" where a child has no manga_title view.
            for (int i = 0; i < rows.getChildCount(); i++) {
                View child = rows.getChildAt(i);
                if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                    System.out.println(((TextView) child).getText());
                } else if (child instanceof RecyclerView && child.getVisibility() == View.VISIBLE) {
                    RecyclerView row = (RecyclerView) child;
                    for (int j = 0; j < row.getChildCount(); j++) {
                        TextView title = row.getChildAt(j).findViewById(R.id.manga_title);
                        System.out.println("  " + (title != null ? title.getText() : "?"));
                    }
                }
            }

            View root = activity.getWindow().getDecorView();
            // At xxhdpi (density 3) the w411dp-h891dp qualifier gives a decor view of about
            // 1233x2673 px. createBitmap throws if either size is zero, and NATIVE graphics mode
            // makes draw() produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative, so the PNG lands in target under the directory Maven runs
            // from. PNG is lossless and ignores the quality argument of 100.
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            site.stop();
        }
    }

    /**
     * Sums the adapter item counts of every RecyclerView child, hidden ones included, and a row
     * with no adapter yet adds 0. For example, rows of 5 and 0 items give 5, which ends the wait.
     */
    private static int rowCount(ViewGroup rows) {
        int count = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof RecyclerView) {
                RecyclerView.Adapter<?> adapter = ((RecyclerView) rows.getChildAt(i)).getAdapter();
                count += adapter == null ? 0 : adapter.getItemCount();
            }
        }
        return count;
    }
}
