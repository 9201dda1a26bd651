/*
 * Builds the rows for one manga category. When reuseList is false, the constructor loads the whole
 * catalogue as JSON and keeps the entries whose genre text contains the category; when it is true,
 * it takes the list already held in the static field CategoriesDetailActivity.categories. The
 * catalogue comes from all_manga_updated.json in app storage when that parses as a non-empty
 * array, and from the bundled raw resource otherwise. A rebuilt list is written back to that
 * static field, so a later adapter built with reuseList true skips the file read. RecyclerView's
 * create and bind calls delegate to createItemHolder and bindViewHolder, which fill cover, title
 * and author and open MangaInfoActivity on a tap when online.
 */
package rk.com.mangaspace.ui_utils.categories_detail;

import android.content.Context;
import android.content.Intent;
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
import rk.com.mangaspace.master_detail_activities.categories_activity.CategoriesDetailActivity;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.scraper.StringUtils;

public class CategoriesDetailAdapter extends RecyclerView.Adapter {

    private static final String TAG = "a";
    /**
     * After construction this is the same list object as CategoriesDetailActivity.categories,
     * because both branches assign the reference, so a change made through either is seen by both.
     */
    private ArrayList<Category> mangas;
    private Context context;
    /**
     * Whole catalogue text, with its lines joined without separators; it is only set when the list
     * is rebuilt.
     */
    private String json;
    /**
     * Matched case-insensitively as a substring of each entry's genre field.
     */
    private String category;
    // Network checker
    private NetworkChecker connectivityChecker;
    // should load from cache or not
    private boolean cacheAvailable;
    // call static list from category activity
    private boolean reuseStoredList;

    /**
     * With reuseList true the shared static list is taken as is. With false the list is rebuilt
     * from disk and overwrites that static field.
     */
    public CategoriesDetailAdapter(Context context, String category, boolean reuseList) {
        this.context = context;
        connectivityChecker = new NetworkChecker();
        this.category = category;
        this.mangas = new ArrayList<>();
        this.reuseStoredList = reuseList;
        // don't reuse list rather than reconstruct list
        if (!reuseList) {
            StringBuilder all_manga_string = new StringBuilder();
            // check on the lists file for all mangas
            try {
                // openFileInput reads from the app's private files directory and throws
                // FileNotFoundException when the file has never been written, which sends control
                // to the raw-resource fallback.
                FileInputStream inputStream = context.openFileInput("all_manga_updated.json");
                InputStreamReader isr = new InputStreamReader(inputStream); // convert byte stream to character stream
                Scanner sc = new Scanner(isr);
                // Joining lines without a newline keeps the JSON valid, since newlines between
                // JSON tokens are only whitespace.
                while (sc.hasNextLine())
                    all_manga_string.append(sc.nextLine());
                sc.close();
                try {
                    // The cache counts only if it parses as a non-empty array, so "[]" or
                    // malformed text falls back to the raw file.
                    if (new JSONArray(all_manga_string.toString()).length() > 0)
                        cacheAvailable = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // cacheAvailable stays false here, so the bundled catalogue is used instead.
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
                // Bundled catalogue shipped with the app, used when the stored copy is missing,
                // does not parse, or is an empty array.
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
                // Example: with category "Action", an entry whose genre is "Action, Comedy"
                // lowercases to "action, comedy", contains "action" and is kept, while "Drama" is
                // skipped. Because this is a substring test, a category name found inside a longer
                // genre word also matches.
                for (int i = 0; i < rootArray.length(); i++) {
                    // getString throws JSONException when a key is absent, which ends the whole
                    // loop in the catch below; entries added before that point stay in the list.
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
                // After a parse error, mangas holds whatever matched so far, possibly nothing, and
                // that partial list is still shared for reuse.
                e.printStackTrace();
                Log.i(TAG, "can't read json array");
            }
            // store in the activity for reuse
            CategoriesDetailActivity.categories = this.mangas;
        }
        // reuse the list
        else {
            // Replaces the empty list created above with the shared one.
            this.mangas = CategoriesDetailActivity.categories;
        }
    }

    @Override
    public int getItemCount() {
        // The null check lets a null shared list show as zero rows.
        if (mangas != null)
            return mangas.size();
        return 0;
    }

    public CategoriesDetailViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_detail_recycler_list_item, parent, false);
        return new CategoriesDetailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only produces CategoriesDetailViewHolder
        // instances.
        bindViewHolder((CategoriesDetailViewHolder) holder, position);
    }

    /**
     * Glide shows default_thumbnail until the cover URL loads. A null name or author is written as
     * empty text, so a recycled row never keeps the previous entry's text. Both typefaces are
     * loaded from asset paths stored in string resources on every bind.
     */
    public void bindViewHolder(final CategoriesDetailViewHolder holder, final int position) {
        // set cover
        Glide
                .with(holder.itemView.getContext())
                .load(mangas.get(position).getCover())
                .apply(new RequestOptions().placeholder(R.drawable.default_thumbnail))
                .into(holder.coverImage);

        // set title
        if (mangas.get(position).getName() != null) {
            holder.titleView.setText(mangas.get(position).getName());
        }
        else {
            holder.titleView.setText("");
        }
        // set fonts
        holder.titleView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Ubuntu_Bold)));

        // set author
        if (mangas.get(position).getAuthor() != null) {
            holder.authorView.setText(mangas.get(position).getAuthor());
        }
        else {
            holder.authorView.setText("");
        }
        // set fonts
        holder.authorView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Proxima_Nova_Regular)));
        // cliclistener
        holder.container.setOnClickListener(v -> {
            // Connectivity is checked when the row is tapped, not when it is bound, so a row bound
            // while offline still opens details once the network is back.
            if(new NetworkChecker().isOnline(context)) {
                Intent intent = new Intent(context, MangaInfoActivity.class);
                // The detail screen receives a slug made from the manga name, not the catalogue's
                // id field.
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

    class CategoriesDetailViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView titleView;
        private TextView authorView;
        private CardView container;

        CategoriesDetailViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.categories_detail_manga_cover_image);
            titleView = itemView.findViewById(R.id.categories_detail_manga_title);
            authorView = itemView.findViewById(R.id.categories_detail_manga_author);
            container = itemView.findViewById(R.id.categories_detail_list_item_container);
        }
    }
}
