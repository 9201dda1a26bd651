/*
 * Backs an auto-complete dropdown of manga suggestions, each row showing a cover loaded through
 * Glide and a title. The filter scans the full list passed to the constructor for a
 * case-insensitive substring match on the name. It then publishes the matches into visibleItems,
 * which getCount, getItem and getView all read. Tapping a row opens MangaInfoActivity with a slug
 * built from the name when the device is online, or shows a toast otherwise.
 */
package rk.com.mangaspace.ui_utils.main_activity.auto_complete_text_view;

import es.dmoral.toasty.Toasty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import rk.com.mangaspace.MangaInfoActivity;
import rk.com.mangaspace.R;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.scraper.StringUtils;

/**
 * Adapter class for autocomplete textview
 */
public class SuggestionAdapter extends ArrayAdapter<SuggestionItem> {

    /**
     * Full source list for filtering; the constructor replaces this initial empty list with the
     * caller's list.
     */
    private ArrayList<SuggestionItem> allItems = new ArrayList<>();
    /**
     * Rows currently shown; it starts empty, so the dropdown shows nothing until the first filter
     * run publishes results.
     */
    private ArrayList<SuggestionItem> visibleItems = new ArrayList<>();
    private Context context;

    public SuggestionAdapter(Context context, List<SuggestionItem> items) {
        // The base class is handed the same list, but the count, item and view methods are
        // overridden to read visibleItems instead.
        super(context, 0, items);
        // The caller must pass an ArrayList, or this cast throws ClassCastException.
        allItems = (ArrayList<SuggestionItem>) items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public SuggestionItem getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public Filter getFilter() {
        // Each call builds a fresh filter over the same allItems.
        return new SuggestionFilter(this, allItems);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Rows are inflated only when there is no recycled view; recycled views carry their
        // ViewHolder in the tag, so the lookups by id are skipped.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.auto_complete_textview_product_layout, null);

            TextView title = convertView.findViewById(R.id.manga_product_text_view);

            ImageView cover = convertView.findViewById(R.id.manga_product_cover_image);

            holder.setTitle(title);
            holder.setCover(cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SuggestionItem item = visibleItems.get(position);

        com.bumptech.glide.Glide.with(getContext())
                .load(item.getCoverUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_thumbnail))
                .into(holder.getCover());

        holder.getTitle().setText(item.getName());

        // The listener is replaced on every bind so it captures the item at the current position,
        // not the one the recycled view showed before.
        convertView.setOnClickListener(v -> {

            if (new NetworkChecker().isOnline(context)) {

                Intent intent = new Intent(context, MangaInfoActivity.class);
                // The manga id is derived from the display name, and the result arrives in the
                // hosting activity's onActivityResult with request code 104; the context must be
                // an Activity for the cast that follows.
                intent.putExtra("manga_id", StringUtils.toSlug(item.getName()));
                ((Activity) context).startActivityForResult(intent, 104);


            } else {

                Toasty.info(context, context.getString(R.string.no_network),
                        Toast.LENGTH_SHORT, true).show();
            }

        });

        return convertView;
    }

    private class ViewHolder {

        ImageView cover;
        TextView title;

        ImageView getCover() {
            return cover;
        }

        void setCover(ImageView cover) {
            this.cover = cover;
        }

        void setTitle(TextView title) {
            this.title = title;
        }

        TextView getTitle() {
            return title;
        }
    }

    private class SuggestionFilter extends Filter {

        private SuggestionAdapter adapter;
        private ArrayList<SuggestionItem> sourceItems;
        private ArrayList<SuggestionItem> matchedItems;

        SuggestionFilter(SuggestionAdapter adapter, ArrayList<SuggestionItem> sourceItems) {

            this.adapter = adapter;
            this.sourceItems = sourceItems;
            matchedItems = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence chars) {

            // A new list per run keeps an earlier published result from being changed by a later
            // run.
            matchedItems = new ArrayList<>();
            FilterResults results = new FilterResults();

            // Null or empty input matches every item.
            if (chars == null || chars.length() == 0) {

                matchedItems.addAll(sourceItems);
            } else {

                // The input is lowercased and trimmed, but names are only lowercased: " Naruto "
                // becomes "naruto", which matches "Naruto Gaiden". Input made only of spaces trims
                // to "", which every name contains.
                String keyword = chars.toString().toLowerCase().trim();

                for (SuggestionItem item : sourceItems) {

                    if (item.getName().toLowerCase().contains(keyword)) {
                        matchedItems.add(item);
                    }
                }
            }

            results.values = matchedItems;
            results.count = matchedItems.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // Results are copied into visibleItems; each filter run fills a new matchedItems list,
            // so a later run does not change the list being copied.
            adapter.visibleItems.clear();
            adapter.visibleItems.addAll((ArrayList<SuggestionItem>) results.values);
            // Tells the dropdown that the count and rows have changed.
            adapter.notifyDataSetChanged();
        }
    }
}
