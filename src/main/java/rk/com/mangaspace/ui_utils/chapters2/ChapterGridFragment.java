/*
 * Shows a dialog with a vertical grid that holds one numbered cell for each page of a chapter.
 * onCreateView reads "pages", "chapter" and "mangaName" from the fragment arguments and builds the
 * labels "1" up to the page count. It picks a column count from the screen width in dp, using a
 * different cell width when the smallest screen width is at least 600 dp, and hands the labels to
 * ChapterListAdapter. Arguments must be set before the view is created, because a null bundle or a
 * non-numeric "pages" value throws in onCreateView.
 */
package rk.com.mangaspace.ui_utils.chapters2;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import rk.com.mangaspace.R;

public class ChapterGridFragment extends DialogFragment
{

    /**
     * Converts the pixel width to dp, allows one column per 88.888 dp, then drops one. For
     * example, a 360 dp screen gives (int) 4.05 = 4 and returns 3. The result reaches 1 only on
     * screens at least about 177.8 dp wide.
     */
    private int phoneColumnCount(Context context)
    {
        float screenDpWidth = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;

        int columns = (int) (screenDpWidth / 88.888);

        return columns - 1;

    }


    /**
     * smallestScreenWidthDp does not change with orientation, so a device is classed the same way
     * in portrait and landscape.
     */
    private boolean isTablet()
    {
        Configuration config =  getResources().getConfiguration();

        if (config.smallestScreenWidthDp >= 600)
        {
            return true;
        }

        return false;
    }


    /**
     * Uses the same scheme as the phone count with 177.777 dp per column. For example, an 800 dp
     * width gives (int) 4.5 = 4 and returns 3.
     */
    private int tabletColumnCount(Context context)
    {
        float screenDpWidth = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;

        int columns = (int) (screenDpWidth / 177.777);

        return columns - 1;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_manga_chapters, container, false);

        Bundle args = getArguments();
        String pages = args.getString("pages");
        String chapter = args.getString("chapter");
        String mangaName = args.getString("mangaName");

        // A zero or negative count leaves the label list empty.
        int pageCount = Integer.parseInt(pages);
        int pageNumber = 1;

        // Labels are 1-based, so a count of 3 gives "1", "2", "3". The adapter recovers the page
        // by adding one to the position.
        ArrayList<String> pageNumbers = new ArrayList<>();

        for (int i = 0; i < pageCount; i++)
        {
            pageNumbers.add(Integer.toString(pageNumber));
            pageNumber++;
        }

        GridLayoutManager layoutManager;

        if (!isTablet())
            layoutManager = new GridLayoutManager(getActivity(), phoneColumnCount(getActivity()), GridLayoutManager.VERTICAL, false);
        else
            layoutManager = new GridLayoutManager(getActivity(), tabletColumnCount(getActivity()), GridLayoutManager.VERTICAL, false);


        RecyclerView recyclerView = view.findViewById(R.id.manga_chapters_fragment_recycler);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The activity is passed as the adapter's context, which the adapter later casts to
        // Activity in order to finish it.
        recyclerView.setAdapter(new ChapterListAdapter(pageNumbers, getActivity(), mangaName, chapter));

        return view;
    }

}
