/*
 * Shows manga summaries as cards with cover, title, author and reading direction, and opens the
 * info screen for a tapped card. bindManga copies the summary at a position into a holder,
 * including its id. The click listener, set once in the holder's constructor, reads that id at tap
 * time, so it always targets the row the holder is currently bound to. A tap starts
 * MangaInfoActivity for a result with request code 104 only when NetworkChecker reports the device
 * online; otherwise it shows a short info toast.
 */
package rk.com.mangaspace.ui_utils.main_activity.manga_list;

import android.app.Activity;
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

import rk.com.mangaspace.MangaInfoActivity;
import rk.com.mangaspace.R;
import rk.com.mangaspace.model.groups.MangaCategories.MangaSummary;
import rk.com.mangaspace.network.NetworkChecker;

public class MangaListAdapter extends RecyclerView.Adapter<MangaListAdapter.MangaViewHolder>
{
    private Context context;
    /**
     * The constructor keeps the caller's list reference, so getItemCount reflects that list's
     * current size.
     */
    private final ArrayList<MangaSummary> mangaList;


    public MangaListAdapter(ArrayList<MangaSummary> list, Context context)
    {
        this.mangaList = list;
        this.context = context;
    }


    @Override
    public int getItemCount()
    {
        if (mangaList == null)
        {
            return 0;
        }

        return mangaList.size();
    }



    /**
     * Caches the card's views and the id of whichever row it is bound to. mangaId stays null until
     * the first bind.
     */
    class MangaViewHolder extends RecyclerView.ViewHolder
    {
        private CardView container;
        private ImageView cover;
        private TextView title;
        private TextView author;
        private TextView readingDirection;
        private String mangaId;

        MangaViewHolder(View view)
        {
            super(view);

            container = view.findViewById(R.id.main_recycler_list_item_container);

            // The listener is attached once per holder rather than on every bind. Because it reads
            // mangaId when clicked, a recycled holder retargets to its new row without
            // re-registering.
            container.setOnClickListener(v ->
            {
                if (new NetworkChecker().isOnline(v.getContext()))
                {
                    // The item view's context is cast to Activity so that the result is delivered
                    // to that activity's onActivityResult with request code 104. The id travels as
                    // the "manga_id" extra.
                    Intent intent = new Intent(v.getContext(), MangaInfoActivity.class);
                    intent.putExtra("manga_id", mangaId);
                    ((Activity) (v.getContext())).startActivityForResult(intent, 104);
                }
                else
                {
                    Toasty.info(v.getContext(), v.getContext().getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
                }
            });


            cover = view.findViewById(R.id.manga_cover_image);
            title = view.findViewById(R.id.manga_title);
            author = view.findViewById(R.id.manga_author);
            readingDirection = view.findViewById(R.id.manga_reading_direction);
        }
    }


    public MangaViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.main_recycler_list_item, parent, false);

        return (new MangaViewHolder(view));
    }


    @Override
    public void onBindViewHolder(MangaViewHolder viewHolder, int position)
    {
        bindManga(viewHolder, position);
    }

    public void bindManga(MangaViewHolder holder, int position)
    {
        // Glide loads the cover with the adapter's context, and default_thumbnail shows until the
        // image arrives.
        com.bumptech.glide.Glide.with(context).load(mangaList.get(position).getCover()).apply(new RequestOptions().placeholder(R.drawable.default_thumbnail)).into(holder.cover);

        holder.title.setText(mangaList.get(position).getTitle());
        // Each typeface is created from an asset path held in a string resource. The title is
        // bold, and author and direction use the regular face.
        holder.title.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Ubuntu_Bold)));

        holder.author.setText(mangaList.get(position).getAuthor());
        holder.author.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Proxima_Nova_Regular)));

        holder.readingDirection.setText(mangaList.get(position).getReadingDirection());
        holder.readingDirection.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Proxima_Nova_Regular)));

        // The id is refreshed on every bind, and the constructor's click listener relies on it.
        holder.mangaId = mangaList.get(position).getId();
    }


    /**
     * Delegates to inflateViewHolder, which ignores viewType.
     */
    @Override
    public MangaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }
}
