/*
 * Dialog that lists the page numbers 1 to N of one chapter in a grid. It reads "pages", "chapter"
 * and "mangaName" from its arguments and builds the numbers as strings. It picks a column count
 * from the screen width, using wider columns on tablets, and hands the list to ChapterListAdapter.
 */
package rk.com.mangaspace.ui_utils.online_reader_activity;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import rk.com.mangaspace.R;

/**
 * Dialog fragment that shows a grid of the page numbers of a chapter
 */

public class ChapterGridFragment extends DialogFragment {

    /**
     * Horizontal span count for narrow layouts
     */
    private int spanCountNarrow(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts pixels to dp; for example, a 1080 px wide screen at density 3 gives 360 dp, 360
        // / 88.888 is about 4.05, which truncates to 4, and minus 1 gives 3 columns.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        final double columnDpWidthNarrow = 88.888; // change this to suit your needs
        return (int) (dpWidth / columnDpWidthNarrow) - 1;
    }

    private boolean isTablet() {
        // smallestScreenWidthDp does not change with rotation, so a device keeps the same column
        // width in both orientations.
        return ((this.getResources().getConfiguration().smallestScreenWidthDp >= 600));
    }

    /**
     * Horizontal span count for wide layouts
     */
    private int spanCountWide(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        final double columnDpWidthWide = 177.777; // change this to suit your needs
        // Example: 1280 px at density 2 is 640 dp, 640 / 177.777 is about 3.6, which truncates to
        // 3, and minus 1 gives 2 columns.
        return (int) (dpWidth / columnDpWidthWide) - 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_manga_chapters, container, false);

        final Bundle bundle = getArguments();
        String pages = bundle.getString("pages");
        String chapter = bundle.getString("chapter");
        String mangaName = bundle.getString("mangaName");
        // The arguments must include "pages" as a decimal string; otherwise parseInt throws
        // NumberFormatException.
        int pageCount = Integer.parseInt(pages);
        ArrayList<String> pageNumbers = new ArrayList<>();
        // j is always i + 1, so the labels are 1-based: a count of 3 gives "1", "2", "3", and zero
        // or a negative count gives an empty grid.
        for (int i = 0, j = 1; i < pageCount; i++, j++) {
            pageNumbers.add(Integer.toString(j));
        }

        GridLayoutManager layoutManager;

        if (!isTablet()) { // If the screen is narrow
            // Increase spanCount for more columns in narrow screen
            layoutManager = new GridLayoutManager(getActivity(), spanCountNarrow(getActivity()), GridLayoutManager.VERTICAL, false);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), spanCountWide(getActivity()), GridLayoutManager.VERTICAL, false);
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.manga_chapters_fragment_recycler);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that item changes do not resize the list view itself.
        recyclerView.setHasFixedSize(true);
        ChapterListAdapter adapter = new ChapterListAdapter(pageNumbers, getActivity(), mangaName, chapter);
        recyclerView.setAdapter(adapter);

        return rootView;
    }
}
