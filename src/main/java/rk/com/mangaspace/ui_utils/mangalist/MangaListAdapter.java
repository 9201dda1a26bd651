/*
 * Builds the manga list shown in a RecyclerView of cards, each with cover, title and author, and
 * opens a manga's info screen when its card is tapped. On a fresh start the constructor reads the
 * catalogue JSON from the app's private file all_manga_updated.json when that file holds a
 * non-empty array, and otherwise from the bundled raw resource. It turns the JSON into Category
 * items and hands the list to MangaListActivity's static fields. On a restored start it reuses
 * that list instead of reading anything. The binding step only reads this list.
 */
package rk.com.mangaspace.ui_utils.mangalist;

import es.dmoral.toasty.Toasty;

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
import rk.com.mangaspace.MangaListActivity;
import rk.com.mangaspace.R;
import rk.com.mangaspace.data.model.Category;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.scraper.StringUtils;

public class MangaListAdapter extends RecyclerView.Adapter<MangaListAdapter.MangaViewHolder> {

    private static final String TAG = "a";

    /**
     * Either filled here from JSON or taken as the same list object that
     * MangaListActivity.mangaList holds, so the activity and this adapter share it.
     */
    private ArrayList<Category> mangas;
    private Context context;
    /**
     * The JSON text that is finally parsed into mangas: the cached file's contents or the raw
     * resource's.
     */
    private String json;
    /**
     * Whether this instance's read found a non-empty cache.
     */
    private boolean loadedFromCache;

    /**
     * When restored is true, no file is read and the list comes from MangaListActivity.mangaList,
     * which may be null; getItemCount handles that case.
     */
    public MangaListAdapter(Context context, boolean restored) {
        this.context = context;
        mangas = new ArrayList<>();

        StringBuilder result = new StringBuilder();
        if ( !restored ) {
            try {
                // reading from file if file exists
                FileInputStream fis = context.openFileInput("all_manga_updated.json");
                InputStreamReader inputStreamReader = new InputStreamReader(fis);
                Scanner sc = new Scanner(inputStreamReader);

                // Lines are joined with no separator, which leaves the JSON structure intact
                // because JSON needs no line breaks between tokens.
                while (sc.hasNextLine())
                    result.append(sc.nextLine());
                sc.close();

                // The array is parsed here only to check that it is non-empty, and it is parsed
                // again below.
                JSONArray cachedMangas = null;
                try {
                    // A parse error leaves loadedFromCache false, so a corrupt cache falls back to
                    // the raw resource just as a missing file or an empty array like "[]" does.
                    cachedMangas = new JSONArray(result.toString());
                    if ( cachedMangas.length() > 0 )
                        loadedFromCache = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "all_manga_updated.json read error");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "all_manga_updated.json not found");
            }

            if ( loadedFromCache ) {
                Log.d(TAG, "loading for manga list from all_manga_updated.json");
                // The file text is reused as is, so the array is parsed a second time in the block
                // below.
                json = result.toString();
            } else {
                // read the raw json file
                InputStream inputStream = context.getResources().openRawResource(R.raw.all_manga);
                Scanner scanner = new Scanner(inputStream);
                StringBuilder builder = new StringBuilder();

                while (scanner.hasNextLine())
                    builder.append(scanner.nextLine());
                scanner.close();

                json = builder.toString();
                Log.d(TAG, "loading for manga list from all_manga.json");
            }

            try {
                // Each element needs string values for name, id, author and cover. The first bad
                // element throws, which ends the loop, and the categories added before it are
                // kept.
                JSONArray jsonArray = new JSONArray(json);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    String name = object.getString("name");
                    String id = object.getString("id");
                    String author = object.getString("author");
                    String cover = object.getString("cover");

                    Category category = new Category(name, id, author, cover);

                    mangas.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "can't read json array");
            }
            // share the loaded list with the activity so it can be restored later
            if ( mangas != null && mangas.size() > 0 ) {
                MangaListActivity.mangaList = this.mangas;
                MangaListActivity.restored = true;
            }
        } else {
            // No copy is made, so changes to the activity's list are seen here.
            this.mangas = MangaListActivity.mangaList;
        }
    }

    @Override
    public int getItemCount() {
        // mangas is null only on the restored path, when the activity held no list.
        if (mangas != null)
            return mangas.size();
        return 0;
    }

    @Override
    public MangaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // convert the list item layout into a view object
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.manga_list_recycler_list_item, parent, false);
        return new MangaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MangaViewHolder holder, int position) {
        // load the cover image from its url
        Glide.with(context)
                .load(mangas.get(position).getCover())
                .apply(new RequestOptions().placeholder(R.drawable.default_thumbnail))
                .into(holder.cover);

        // set the manga title
        holder.title.setText(mangas.get(position).getName());
        holder.title.setTypeface(
                Typeface.createFromAsset(context.getAssets(),
                        context.getString(R.string.Ubuntu_Bold)
                )
        );

        holder.author.setText(mangas.get(position).getAuthor());
        holder.author.setTypeface(
                Typeface.createFromAsset(
                        context.getAssets(),
                        context.getString(R.string.Proxima_Nova_Regular)
                ));

        // set the on click listener on the card view
        holder.container.setOnClickListener(v -> {
            // open the manga info on the click of the card view

            if ( new NetworkChecker().isOnline(context) ) {

                // The handler reads position as it was at bind time. The extra sent as manga_id is
                // a slug of the name, not the id field read from JSON.
                Intent intent = new Intent(context, MangaInfoActivity.class);
                intent.putExtra("manga_id", StringUtils.toSlug(mangas.get(position).getName()));

                context.startActivity(intent);

            } else
                Toasty.info(context,
                        context.getString(R.string.no_network),
                        Toast.LENGTH_SHORT,
                        true).show();
        });
    }

    class MangaViewHolder extends RecyclerView.ViewHolder {

        private CardView container;
        private ImageView cover;
        private TextView title;
        private TextView author;

        /**
         * The four views are looked up once per holder so that each bind can reuse them.
         */
        MangaViewHolder(View itemView) {
            super(itemView);
            this.cover = itemView.findViewById(R.id.manga_list_manga_cover_image);
            this.title = itemView.findViewById(R.id.manga_list_manga_title);
            this.author = itemView.findViewById(R.id.manga_list_manga_author);
            this.container = itemView.findViewById(R.id.manga_list_list_item_container);
        }
    }
}
