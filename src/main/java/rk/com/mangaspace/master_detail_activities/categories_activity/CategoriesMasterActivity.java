package rk.com.mangaspace.master_detail_activities.categories_activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import rk.com.mangaspace.R;
import rk.com.mangaspace.ui_utils.categories.CategoriesAdapter;

/*
 * This class shows the list of categories. On a landscape tablet the
 * first category is opened automatically.
 */

public class CategoriesMasterActivity extends AppCompatActivity {
    // butterknife views
    @BindView(R.id.categories_master_toolbar) Toolbar categoriesToolbar;
    @BindView(R.id.categories_name) TextView titleTextView;

    /**
     * True only in landscape with a smallest width of at least 600dp. A 600dp device in landscape
     * gets the two-pane layout, while a 599dp device always gets the list only.
     */
    boolean isLandscapeTablet() {
        int currentOrientation;
        int smallestWidthDp;

        currentOrientation = getResources().getConfiguration().orientation;
        smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;

        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE
                && smallestWidthDp >= 600) {

            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 clears the detail screen's cached categories and its restored flag, so
        // the next detail launch starts unrestored.
        if (requestCode == 100){
            CategoriesDetailActivity.categories = null;
            CategoriesDetailActivity.isRestored = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two branches below look up different recycler ids, so this check must agree with the
        // layout variant the resources select.
        final boolean landscapeTablet = isLandscapeTablet();

        // change layout according to TABLET or PHONE
        setContentView(R.layout.activity_categories_master);
        // bind butterknife views
        ButterKnife.bind(this);
        // set appcompat toolbar
        setSupportActionBar(categoriesToolbar);
        // set back button on the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // set typeface
        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(),getString(R.string.Montserrat_Bold)));

        // setting up recyclerview
        RecyclerView categoriesList;
        CategoriesAdapter adapter = new CategoriesAdapter(this);
        // initializing the layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // not a landscape tablet: only the list
        if (!landscapeTablet){
            // set up recyclerview
            categoriesList = findViewById(R.id.recyclerview_categories);
            categoriesList.setAdapter(adapter);
            categoriesList.setLayoutManager(linearLayoutManager);

        } else {
            // tint the progress bar
            ProgressBar progressBar =
                    findViewById(R.id.categories_master_sw600dp_landscape_detail_progress_bar);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

            // set up recyclerview
            categoriesList = findViewById(R.id.recyclerview_categories_master_sw600dp_landscape);
            categoriesList.setAdapter(adapter);
            categoriesList.setLayoutManager(linearLayoutManager);

            // open the first category in the list
            // Posted to the list, which runs it once attached to the window and laid out, so its
            // first row exists when it is clicked.
            categoriesList.post(
                    () -> {
                        RecyclerView.ViewHolder viewHolder = categoriesList.findViewHolderForAdapterPosition(0);
                        // automatically click on that view
                        viewHolder.itemView.findViewById(R.id.activity_categories_list_item_linear_layout_internal_container).performClick();
                    });
        }


    }


}
