/*
 * Shows recent manga updates in a RecyclerView. Each row gets a cover loaded by Glide from a URL
 * built from the entry's slug, the title, a chapter summary and a click handler. Rows are built by
 * onCreateViewHolder through inflateHolder, where LatestReleaseHolder looks up the views. They are
 * filled by onBindViewHolder through bindHolder. A tap checks connectivity with NetworkChecker.
 * When online it opens MangaInfoActivity with the title turned into a slug under "manga_id";
 * otherwise it shows a no-network toast.
 */
package rk.com.mangaspace.ui_utils.latest_releases;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import rk.com.mangaspace.MangaInfoActivity;
import rk.com.mangaspace.R;
import rk.com.mangaspace.scraper.StringUtils;
import rk.com.mangaspace.model.latest.UpdateList;
import rk.com.mangaspace.network.NetworkChecker;

public class LatestReleasesAdapter extends RecyclerView.Adapter<LatestReleasesAdapter.LatestReleaseHolder> {

    /**
     * Kept as passed in; a null list gives zero rows.
     */
    private final ArrayList<UpdateList.UpdateEntry> releases;
    private Context context;

    public LatestReleasesAdapter(final ArrayList<UpdateList.UpdateEntry> data, Context context) {
        releases = data;
        this.context = context;
        // The stable ids are the positions themselves, as returned by getItemId.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        if (releases == null)
            return 0;
        return releases.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position is its own view type, so a holder is only rebound to rows of the position
        // it was created for.
        return position;
    }

    @Override
    public LatestReleaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public LatestReleaseHolder inflateHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.latest_releases_recycler_list_item,
                        parent, false);
        return new LatestReleaseHolder(view);
    }

    @Override
    public void onBindViewHolder(LatestReleaseHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(final LatestReleaseHolder holder, final int position) {
        // The slug is used twice, as the folder name and as the file name, followed by a fixed
        // suffix.
        final String imgSource = "https://s1.mangareader.net/cover/"
                + releases.get(position).getSlug()
                + "/" + releases.get(position).getSlug()
                + "-l0.jpg";
        // Glide shows the default thumbnail until the cover arrives.
        Glide.with(holder.itemView.getContext())
                .load(imgSource)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.default_thumbnail))
                .into(holder.coverImage);

        //Setting the manga title.
        holder.titleView.setText(releases.get(position).getTitle());

        //Changing the font of the manga title.
        final Typeface title_font = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.Ubuntu_Bold));
        holder.titleView.setTypeface(title_font);

        //Changing the colour of the manga title for shimmering.
        if (releases.get(position).isHot())
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.shimmerColor));

        //Setting the manga chapters.
        String firstChapter = releases.get(position).getChapters().get(0);
        // getChapters() must hold at least one entry, since get(0) throws on an empty list. The
        // range is printed from the last entry to the first.
        String lastChapter = releases.get(position).getChapters().get(releases.get(position).getChapters().size() - 1);
        String chapters;
        // With one entry, or with equal ends, lastChapter is blanked so that the singular
        // "Chapter" form is used.
        if (firstChapter.equals(lastChapter))
            lastChapter = "";
        if (!lastChapter.isEmpty()) {
            // Each chapter string is expected to start with the title, and subSequence from the
            // title length keeps only the rest. For example, title "Abc" with first "Abc 12" and
            // last "Abc 10" gives "Abc Chapters  10 - 12".
            chapters = releases.get(position).getTitle()
                    + " Chapters "
                    + lastChapter.subSequence(
                    releases.get(position).getTitle().length(), lastChapter.length())
                    + " -" + firstChapter.subSequence(
                    releases.get(position).getTitle().length(), firstChapter.length());
        } else {
            // With title "Abc" and the single chapter "Abc 12", this gives "Abc Chapter  12".
            chapters = releases.get(position).getTitle()
                    + " Chapter "
                    + firstChapter.subSequence(releases.get(position).getTitle().length(),
                    firstChapter.length());
        }
        //Cutting down the excess name from the chapter.
        chapters = chapters.substring(releases.get(position).getTitle().length() + 1);

        // The substring above drops the leading title and the space after it, which both branches
        // put first. The examples become "Chapters  10 - 12" and "Chapter  12".
        holder.chaptersView.setText(chapters);

        //Changing the font of the manga chapter view.
        final Typeface subtitle_font = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.Proxima_Nova_Regular));
        holder.chaptersView.setTypeface(subtitle_font);

        //Opening a new activity retrieving data for the release after checking network.
        holder.container.setOnClickListener(v -> {
            //If there is an active network connection.
            if (new NetworkChecker().isOnline(context)) {
                //Create an intent that has the mangaID retrieved to be used later.
                final Intent mangaInfoIntent = new Intent(context, MangaInfoActivity.class);
                // The lambda captures the position passed at bind time, not getAdapterPosition, to
                // pick the release.
                mangaInfoIntent.putExtra("manga_id", StringUtils.toSlug(releases.get(position).getTitle()));
                context.startActivity(mangaInfoIntent);
            } else //If there is not an active network connection.
                es.dmoral.toasty.Toasty.info(context, context.getString(R.string.no_network),
                        Toast.LENGTH_SHORT, true).show();
        });
    }

    /**
     * Caches the four views of a row, so bindHolder does not search the layout on every bind.
     */
    class LatestReleaseHolder extends RecyclerView.ViewHolder {

        private CardView container;
        private ImageView coverImage;
        private TextView titleView;
        private TextView chaptersView;

        LatestReleaseHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.main_recycler_list_item_container);
            coverImage = itemView.findViewById(R.id.manga_cover_image_latest_releases);
            titleView = itemView.findViewById(R.id.manga_title_latest_releases);
            chaptersView = itemView.findViewById(R.id.manga_chapters_latest_releases);
        }
    }
}
