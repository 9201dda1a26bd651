/*
 * Lists manga catalogue entries in a staggered vertical grid under a toolbar with an up arrow.
 * onCreate works out from the saved state and the static mangaList whether the list counts as
 * restored, and hands that flag to MangaListAdapter.
 */
package rk.com.mangaspace;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import rk.com.mangaspace.data.model.Category;
import rk.com.mangaspace.ui_utils.layout.ColumnUtils;
import rk.com.mangaspace.ui_utils.mangalist.MangaListAdapter;

public class MangaListActivity extends AppCompatActivity {

    @BindView(R.id.manga_list_toolbar) Toolbar mangaListToolbar;
    @BindView(R.id.manga_list_name) TextView titleTextView;
    
    /**
     * Static, so it lasts as long as the process rather than one instance; here it is only read to
     * decide restored.
     */
    public static ArrayList<Category> mangaList;
    
    /**
     * Recomputed on each onCreate and passed to the adapter.
     */
    public static boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manga_list);
        
        ButterKnife.bind(this);

        setSupportActionBar(mangaListToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(),
                getString(R.string.Montserrat_Bold)));
        
        // Restored only when there is saved state and a non-empty list; a fresh start reads the
        // catalogue again, so a refreshed all_manga_updated.json shows.
        restored = savedInstanceState != null && mangaList != null && mangaList.size() > 0;

        // The adapter gets this activity and the restored flag.
        MangaListAdapter rvAdapter = new MangaListAdapter(this,restored);
        
        RecyclerView recyclerView = findViewById(R.id.manga_list_recycler);

        recyclerView.setAdapter(rvAdapter);
        
        // ColumnUtils picks the column count for this screen.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(ColumnUtils.getColumnCount(this),
                StaggeredGridLayoutManager.VERTICAL));
        
    }
}
