package rk.com.mangaspace.ui_utils.categories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import rk.com.mangaspace.R;
import rk.com.mangaspace.model.GenreList;
import rk.com.mangaspace.master_detail_activities.categories_activity.CategoriesDetailActivity;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.ui_utils.categories_detail_two_pane.CategoriesDetailTwoPaneFragment;

/**
 * Provides the adapter used to populate the recycler view of Categories.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryHolder> {

    private final Context context;
    private final NetworkChecker connectionChecker;
    /**
     * NO_POSITION (-1) matches no row, so nothing is highlighted until a row is tapped
     * successfully in two-pane mode.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Collects every external container bound in two-pane mode, so a new selection can reset the
     * old highlight without knowing which holder shows it.
     */
    private ArrayList<LinearLayout> selectedLayouts;

    //Initializing the array that has the genre list.
    private final ArrayList<String> categories = new GenreList().getGenres();

    /**
     * The context must be an Activity. In two-pane mode it must also be a FragmentActivity,
     * because the click handlers cast it to both.
     */
    public CategoriesAdapter(Context context) {
        this.context = context;
        connectionChecker = new NetworkChecker();
        selectedLayouts = new ArrayList<>();
        setHasStableIds(true);
    }

    /**
     * True only for landscape with a smallest width of at least 600dp. It reads the current
     * configuration on every call.
     */
    private boolean isLandscapeTablet() {
        int orientation = context.getResources().getConfiguration().orientation;
        int minScreenWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        return orientation == Configuration.ORIENTATION_LANDSCAPE && minScreenWidth >= 600;
    }

    @Override
    public int getItemCount() {
        if (categories == null) {
            return 0;
        }
        return categories.size();
    }

    /**
     * Ids equal positions, so they stay stable only while the genre list keeps its order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each row gets its own view type, so a holder is only ever rebound to the position it was
     * created for.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public CategoryHolder inflateHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.categories_master_recycler_list_item, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(final CategoryHolder holder, final int position) {
        //Setting the category text view to display the appropriate genre.
        holder.categoryName.setText(categories.get(position));

        //Setting the font for the category name.
        Typeface categoryFont = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.Ubuntu_Bold));
        holder.categoryName.setTypeface(categoryFont);

        if (isLandscapeTablet()) {
            //Changing the background colour of the currently selected view to colorLightPrimary.
            if (position == selectedPosition) {
                // Only the selected row is painted here. Other rows keep the background they
                // already have.
                holder.externalContainer.setBackground(ContextCompat.getDrawable(context, R.color.colorLightPrimary));
            }

            selectedLayouts.add(holder.externalContainer);
            holder.internalContainer.setOnClickListener(v -> {
                // Tapping the row that is already selected does nothing. The offline message is
                // only shown for a different row.
                if (connectionChecker.isOnline(context) && position != selectedPosition) {
                    //If there is internet and different view from the currently selected one.
                    //Resetting the background colour of the currently selected view.
                    for (LinearLayout layout : selectedLayouts) {
                        layout.setBackground(ContextCompat.getDrawable(context, R.color.colorPrimary));
                    }
                    holder.externalContainer.setBackground(ContextCompat.getDrawable(context, R.color.colorLightPrimary));
                    // Updated only after a successful selection, so a tap while offline leaves the
                    // old highlight in place.
                    selectedPosition = holder.getAdapterPosition();
                    //Initializing a new category details fragment.
                    ((Activity) context).findViewById(R.id.categories_master_sw600dp_landscape_detail_container).setVisibility(View.GONE);
                    ((Activity) context).findViewById(R.id.categories_master_sw600dp_landscape_detail_progress_bar).setVisibility(View.VISIBLE);
                    // Each selection replaces the single fragment in the detail container, tagged
                    // "detailFragment". The detail container is hidden and the progress bar shown
                    // before that replace is committed.
                    CategoriesDetailTwoPaneFragment fragment = new CategoriesDetailTwoPaneFragment();
                    Bundle args = new Bundle();
                    // The fragment receives the displayed genre name under the key "category".
                    args.putString("category", holder.categoryName.getText().toString());
                    fragment.setArguments(args);
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.categories_master_sw600dp_landscape_detail_container, fragment, "detailFragment").commit();
                } else if (position != selectedPosition) //User taps on currently selected view -> no message but disable click.
                    es.dmoral.toasty.Toasty.info(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
            });

        } else
            holder.internalContainer.setOnClickListener(v -> {
                //If there is an active network connection.
                if (connectionChecker.isOnline(context)) {
                    //Setting up a new activity with the correct category.
                    final Intent categoriesDetailIntent = new Intent(context, CategoriesDetailActivity.class);
                    // The activity starts 300 ms after the tap with request code 100, so the
                    // result returns to the hosting Activity.
                    categoriesDetailIntent.putExtra("category", holder.categoryName.getText().toString());
                    //Starting the new activity after a short delay.
                    new Handler().postDelayed(() -> ((Activity) context)
                            .startActivityForResult(categoriesDetailIntent, 100), 300);
                } else //If there is not an active network connection.
                    es.dmoral.toasty.Toasty.info(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
            });
    }

    /**
     * externalContainer stays null unless the holder was created on a landscape tablet. bindHolder
     * touches it only under the same check.
     */
    class CategoryHolder extends RecyclerView.ViewHolder {

        private TextView categoryName;
        private LinearLayout internalContainer;
        private LinearLayout externalContainer;

        CategoryHolder(View itemView) {
            super(itemView);
            //Initializing the TextView holding the category name.
            categoryName = itemView.findViewById(R.id.activity_categories_list_item_category_name);
            //Initializing the internal card view container.
            internalContainer = itemView.findViewById(R.id.activity_categories_list_item_linear_layout_internal_container);
            //If the device is tablet in landscape, add an external container for aesthetic reasons.
            if (isLandscapeTablet())
                externalContainer = itemView.findViewById(R.id.activity_categories_list_item_linear_external_layout_container);
        }
    }
}
