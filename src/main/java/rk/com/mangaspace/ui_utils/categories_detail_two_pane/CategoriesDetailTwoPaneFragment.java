/*
 * Shows one category's manga in a vertical staggered grid, with the column count from ColumnUtils
 * and rows from CategoriesDetailTwoPaneAdapter.
 */
package rk.com.mangaspace.ui_utils.categories_detail_two_pane;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rk.com.mangaspace.R;
import rk.com.mangaspace.ui_utils.layout.ColumnUtils;

public class CategoriesDetailTwoPaneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle, since getArguments() returns null
        // when none was set.
        String category = getArguments().getString("category");
        // inflate the layout and set up the recycler
        View layout = inflater.inflate(R.layout.categories_detail_recycler_two_pane, container, false);
        RecyclerView recyclerView = layout.findViewById(R.id.categories_detail_two_pane_fragment_recycler);
        // The adapter casts this context to Activity and looks up the pane's progress bar and
        // container there, so the host activity's layout must contain both.
        recyclerView.setAdapter(new CategoriesDetailTwoPaneAdapter(getContext(), category));
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(ColumnUtils.getColumnCount(getContext()), StaggeredGridLayoutManager.VERTICAL));
        return layout;
    }
}
