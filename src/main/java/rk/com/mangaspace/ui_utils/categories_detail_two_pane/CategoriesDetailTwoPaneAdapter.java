/*
 * Builds the category list for the detail pane of the landscape tablet layout. It loads the
 * catalogue only when isTwoPane reports landscape on a screen whose smallest width is at least
 * 600dp. In that case it reads all_manga_updated.json from app storage if that parses as a
 * non-empty array, and the bundled raw catalogue otherwise. It keeps the entries whose genre
 * contains the category case-insensitively, then hides the pane's progress bar and shows its
 * container in the host activity. Outside that mode the list stays empty and no rows appear.
 * RecyclerView's create and bind calls delegate to createItemHolder and bindViewHolder.
 */
package rk.com.mangaspace.ui_utils.categories_detail_two_pane;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import es.dmoral.toasty.Toasty;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rk.com.mangaspace.MangaInfoActivity;
import rk.com.mangaspace.R;
import rk.com.mangaspace.data.model.Category;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.scraper.StringUtils;

public class CategoriesDetailTwoPaneAdapter extends RecyclerView.Adapter {

    private static final String TAG = "a";
    /**
     * Assigned once in the constructor and only appended to, so it is never null here; it is empty
     * unless isTwoPane was true at construction.
     */
    private ArrayList<Category> mangas;
    private Context context;
    private String json;
    private String category;
    // Network checker
    private NetworkChecker connectivityChecker;
    // should load from cache or not
    private boolean cacheAvailable;

    /**
     * isTwoPane reads the context's current configuration, so it must run after context is
     * assigned, as it does on the line below.
     */
    public CategoriesDetailTwoPaneAdapter(Context context, String category) {
        this.context = context;
        connectivityChecker = new NetworkChecker();
        this.category = category;
        this.mangas = new ArrayList<>();
        // Outside two-pane mode nothing is read, the list stays empty, and the progress bar and
        // container visibility are left as the layout set them.
        if(isTwoPane()) {
            StringBuilder all_manga_string = new StringBuilder();
            // check on the lists file for all mangas
            try {
                // A missing file throws FileNotFoundException, which is caught below so the raw
                // resource is used.
                FileInputStream inputStream = context.openFileInput("all_manga_updated.json");
                InputStreamReader isr = new InputStreamReader(inputStream); // convert byte stream to character stream
                Scanner sc = new Scanner(isr);
                while (sc.hasNextLine())
                    all_manga_string.append(sc.nextLine());
                sc.close();
                try {
                    // Only a non-empty array counts as a cache for this adapter.
                    if (new JSONArray(all_manga_string.toString()).length() > 0)
                        cacheAvailable = true;
                } catch (JSONException e) {
                    // On a parse error cacheAvailable stays false, so the bundled catalogue is
                    // used.
                    e.printStackTrace();
                    Log.e(TAG, "all_manga_updated.json read error");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "all_manga_updated.json not found");
            }
            // if no updated file exists then fall back to default
            if (cacheAvailable) {
                Log.i(TAG, "loading for category " + this.category + " from all_manga_updated.json");
                this.json = all_manga_string.toString();
            }
            // else fall back to default file
            else {
                // Bundled fallback catalogue, used when the stored copy is missing, does not
                // parse, or is an empty array.
                InputStream inputStream = context.getResources().openRawResource(R.raw.all_manga);
                Scanner scanner = new Scanner(inputStream);
                StringBuilder stringBuilder = new StringBuilder();
                while (scanner.hasNextLine())
                    stringBuilder.append(scanner.nextLine());
                scanner.close();
                Log.i(TAG, "loading for category " + this.category + " from all_manga.json");
                this.json = stringBuilder.toString();
            }
            try {
                // convert the string to json array
                JSONArray rootArray = new JSONArray(this.json);
                // Example: with category "Comedy", an entry whose genre is "Romance, Comedy"
                // lowercases to "romance, comedy", contains "comedy" and is kept.
                for (int i = 0; i < rootArray.length(); i++) {
                    // getString throws JSONException on a missing key, ending the loop in the
                    // catch below; rows matched before that point are kept.
                    JSONObject object = rootArray.getJSONObject(i);
                    // get the values of objects under genre
                    String genre = object.getString("genre").toLowerCase();
                    // filter based on category
                    if (genre.contains(this.category.toLowerCase())) {
                        // add this data to category list
                        Category categoryItem = new Category(
                                object.getString("name")
                                ,object.getString("id")
                                ,object.getString("author")
                                ,object.getString("cover"));
                        this.mangas.add(categoryItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "can't read json array");
            }
            // hide the preloader in case of tablet detail only
            Activity activity = (Activity) context;
            // Visibility is switched only after the list has been read and filtered, so the
            // progress bar stays up for that work on this thread.
            activity.findViewById(R.id.categories_master_sw600dp_landscape_detail_progress_bar).setVisibility(View.GONE);
            // show the contents now
            activity.findViewById(R.id.categories_master_sw600dp_landscape_detail_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (mangas != null)
            return mangas.size();
        return 0;
    }

    public CategoriesDetailTwoPaneViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row; parent is passed only so
        // the layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_detail_recycler_list_item_two_pane, parent, false);
        return new CategoriesDetailTwoPaneViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only produces
        // CategoriesDetailTwoPaneViewHolder instances.
        bindViewHolder((CategoriesDetailTwoPaneViewHolder) holder, position);
    }

    /**
     * Glide shows default_thumbnail until the cover URL loads; name and author are set straight
     * from the entry, and both typefaces are loaded from asset paths in string resources on each
     * bind.
     */
    public void bindViewHolder(final CategoriesDetailTwoPaneViewHolder holder, final int position) {
        // set cover
        Glide
                .with(holder.itemView.getContext())
                .load(mangas.get(position).getCover())
                .apply(new RequestOptions().placeholder(R.drawable.default_thumbnail))
                .into(holder.coverImage);
        // set title
        holder.titleView.setText(mangas.get(position).getName());
        // set fonts
        holder.titleView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Ubuntu_Bold)));
        // set author
        holder.authorView.setText(mangas.get(position).getAuthor());
        // set fonts
        holder.authorView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Proxima_Nova_Regular)));
        // cliclistener
        holder.container.setOnClickListener(v -> {
            // Connectivity is checked when the row is tapped, not when it is bound.
            if(new NetworkChecker().isOnline(context)) {
                Intent intent = new Intent(context, MangaInfoActivity.class);
                // MangaInfoActivity receives a slug made from the name, not the catalogue's id
                // field.
                intent.putExtra("manga_id", StringUtils.toSlug(mangas.get(position).getName()));
                context.startActivity(intent);
            }
            else Toasty.info(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    class CategoriesDetailTwoPaneViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView titleView;
        private TextView authorView;
        private CardView container;

        CategoriesDetailTwoPaneViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.categories_detail_two_pane_manga_cover_image);
            titleView = itemView.findViewById(R.id.categories_detail_two_pane_manga_title);
            authorView = itemView.findViewById(R.id.categories_detail_two_pane_manga_author);
            container = itemView.findViewById(R.id.categories_detail_two_pane_list_item_container);
        }
    }

    /**
     * check if two pane mode required or not
     * @return true in landscape on screens at least 600dp wide
     */
    boolean isTwoPane() {
        // Example: a tablet with a smallest width of 800dp gives true in landscape and false in
        // portrait, while a phone at 411dp gives false either way, because smallestScreenWidthDp
        // does not change with rotation.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
