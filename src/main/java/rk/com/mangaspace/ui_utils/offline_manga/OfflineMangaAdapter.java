/*
 * Lists offline manga with cover, name and author, and routes taps according to the mode given to
 * the constructor. In mode 1, a tap records the name in OfflineMangaActivity.removedMangaName and
 * opens OfflineChaptersActivity for that manga. In mode 2, a tap made while online records the
 * name in FavoritesActivity.removedFavorite and opens MangaInfoActivity with the action
 * "ACTION_REMOVE_WHEN_RETURN_TO_FAVORITES". Both routes derive the manga id from the name with
 * StringUtils.toSlug. Item ids and view types both equal the position.
 */
package rk.com.mangaspace.ui_utils.offline_manga;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import rk.com.mangaspace.FavoritesActivity;
import rk.com.mangaspace.MangaInfoActivity;
import rk.com.mangaspace.OfflineChaptersActivity;
import rk.com.mangaspace.OfflineMangaActivity;
import rk.com.mangaspace.R;
import rk.com.mangaspace.scraper.StringUtils;
import rk.com.mangaspace.network.NetworkChecker;

public class OfflineMangaAdapter extends RecyclerView.Adapter<OfflineMangaAdapter.OfflineMangaViewHolder>
{
    /**
     * Caches the four views of one list card so that binding does not search the layout again.
     */
    public class OfflineMangaViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView cover;
        private TextView title;
        private TextView author;
        private CardView container;

        public OfflineMangaViewHolder(View itemView)
        {
            super(itemView);

            cover = itemView.findViewById(R.id.offline_manga_manga_cover_image);
            title = itemView.findViewById(R.id.offline_manga_manga_title);
            author = itemView.findViewById(R.id.offline_manga_manga_author);
            container = itemView.findViewById(R.id.offline_manga_list_item_container);


        }
    }

    private Context context;
    private ArrayList<OfflineMangaItem> items;
    /**
     * Selects the tap behaviour: 1 opens the chapters screen and 2 opens the info screen. Any
     * other value leaves the cards without a click listener.
     */
    private int mode;

    private static final String TAG = "c";

    public OfflineMangaAdapter(Context context, ArrayList<OfflineMangaItem> items, int mode)
    {
        this.context = context;
        this.items = items;
        this.mode = mode;

        // RecyclerView throws if stable ids are toggled while the adapter has observers, so this
        // must run before the adapter is attached.
        setHasStableIds(true);

    }

    @Override
    public int getItemCount()
    {
        int itemCount;

        // A null list and an empty list both count as zero rows.
        if (items == null || items.size() <= 0)
            itemCount = 0;
        else
            itemCount = items.size();

        return itemCount;
    }

    /**
     * The id is the position, so it follows the slot rather than the manga. Removing item 0, for
     * example, shifts the id of every later item down by one.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }


    public OfflineMangaViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.offline_manga_recycler_list_item, parent, false);


        return (new OfflineMangaViewHolder(view));
    }

    @Override
    public void onBindViewHolder(OfflineMangaViewHolder holder, int position)
    {
        bindItem(holder, position);
    }

    /**
     * position is final and captured by the click lambdas at bind time.
     */
    public void bindItem(OfflineMangaViewHolder holder, final int position)
    {
        // Glide takes the item view's context, while the typefaces below use the adapter's
        // context.
        com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(items.get(position).getCover()).apply(new RequestOptions().placeholder(R.drawable.default_thumbnail)).into(holder.cover);

        holder.title.setText(items.get(position).getName());
        holder.title.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Ubuntu_Bold)));

        holder.author.setText(items.get(position).getAuthor());
        holder.author.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Proxima_Nova_Regular)));

        if (mode == 1)
        {
            holder.container.setOnClickListener(view ->
            {
                Intent intent = new Intent(context, OfflineChaptersActivity.class);
                // "mangaId" is the slug of the display name, while "mangaName" carries the name
                // unchanged.
                intent.putExtra("mangaId", StringUtils.toSlug(items.get(position).getName()));
                intent.putExtra("mangaName", items.get(position).getName());

                // The static field outlives this adapter and holds the last tapped name across the
                // switch to the chapters screen.
                OfflineMangaActivity.removedMangaName = items.get(position).getName();

                context.startActivity(intent);
            });
        }
        else if (mode == 2)
        {
            holder.container.setOnClickListener(view ->
            {
                // Connectivity is checked at tap time, not at bind time.
                if (new NetworkChecker().isOnline(context))
                {
                    // The name is recorded only on the online path. An offline tap just shows the
                    // toast and leaves the field as it was.
                    FavoritesActivity.removedFavorite = items.get(position).getName();

                    Intent intent = new Intent(context, MangaInfoActivity.class);
                    // The action string travels on the intent, so the info screen can read it from
                    // getIntent().getAction().
                    intent.setAction("ACTION_REMOVE_WHEN_RETURN_TO_FAVORITES");
                    intent.putExtra("manga_id", StringUtils.toSlug(items.get(position).getName()));
                    context.startActivity(intent);
                }
                else
                {
                    Toasty.info(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
                }
            });
        }
    }

    /**
     * Because the view type is the position, holders are never shared between positions, and
     * onCreateViewHolder inflates a new view for each row.
     */
    @Override
    public int getItemViewType(int position)
    {
        return position;
    }

    /**
     * The viewType argument is passed on to inflateViewHolder, which does not use it.
     */
    @Override
    public OfflineMangaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }
}
