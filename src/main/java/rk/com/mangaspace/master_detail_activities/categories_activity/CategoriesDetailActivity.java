/*
 * Shows one category picked in the master list: it reads the name from the intent, shows it in a
 * bold font, and fills a staggered grid through CategoriesDetailAdapter. Static fields outlive
 * each instance, so categories, currentCategory and isRestored are shared with the adapter and
 * with CategoriesMasterActivity. That activity sets categories to null and isRestored to false on
 * a result for request 100.
 */
package rk.com.mangaspace.master_detail_activities.categories_activity;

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

import rk.com.mangaspace.R;
import rk.com.mangaspace.data.model.Category;
import rk.com.mangaspace.ui_utils.layout.ColumnUtils;
import rk.com.mangaspace.ui_utils.categories_detail.CategoriesDetailAdapter;

/*
 * This class shows the details of a particular category chosen from
 * the Master Activity
 */

public class CategoriesDetailActivity extends AppCompatActivity {
    /**
     * It can be null after the master activity resets it, which is why onCreate checks for null
     * before size.
     */
    public static ArrayList<Category> categories = new ArrayList<>();
    public static boolean isRestored;
    public static String currentCategory;
    // butterknife views
    @BindView(R.id.categories_detail_toolbar) Toolbar categoriesDetailToolbar;
    @BindView(R.id.categories_detail_category_name) TextView categoryTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_detail);
        // bind butterknife views
        ButterKnife.bind(this);
        // set appcompat toolbar
        setSupportActionBar(categoriesDetailToolbar);
        // set back button on the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String category = getIntent().getStringExtra("category"); // get category name
        currentCategory = category;
        categoryTextView.setText(category); // set category name
        categoryTextView.setTypeface(Typeface.createFromAsset(getAssets(),getString(R.string.Montserrat_Bold)));

        // recycler view
        RecyclerView recyclerView = findViewById(R.id.categories_detail_recycler);

        // isRestored becomes true only on recreation with a non-empty list. On a fresh launch or
        // an empty list it keeps the false that onDestroy set.
        if (savedInstanceState != null){
            if (categories != null && categories.size() > 0) {
                isRestored = true;
            }
        }

        recyclerView.setAdapter(new CategoriesDetailAdapter(this, category, isRestored));
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(ColumnUtils.getColumnCount(this), StaggeredGridLayoutManager.VERTICAL));
    }

    @Override
    protected void onDestroy() {
        // Cleared so that a later fresh launch does not hand a stale true to the adapter. A
        // recreated instance sets it again in onCreate.
        isRestored = false;
        super.onDestroy();
    }
}
