/*
 * Shows a list of genre strings in a RecyclerView, one text row per entry. RecyclerView calls
 * onCreateViewHolder, which hands off to inflateHolder to inflate the row layout and build a
 * GenreHolder that finds its TextView. It then calls onBindViewHolder, which hands off to
 * bindHolder to set the text and font. The list and context are kept as the references passed to
 * the constructor.
 */
package rk.com.mangaspace.ui_utils.genres;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import rk.com.mangaspace.R;

/**
 * Provides the {@link RecyclerView.Adapter} implementation for the manga genres.
 */
public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.GenreHolder> {

    private ArrayList<String> genres;
    private Context context;

    public GenresAdapter(final ArrayList<String> genresList, final Context context) {
        this.genres = genresList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so nothing is bound.
        if (genres == null)
            return 0;
        return genres.size();
    }

    @Override
    public GenreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public GenreHolder inflateHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.manga_details_fragment_genres_recycler_list_item,
                        parent, false);
        return new GenreHolder(view);
    }

    @Override
    public void onBindViewHolder(GenreHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Sets the genre at this position and loads the Ubuntu_Medium typeface from the app assets; a
     * new Typeface is created on every bind.
     */
    public void bindHolder(final GenreHolder holder, final int position) {
        holder.genreName.setText(genres.get(position));

        //Changing the font of the genre name.
        final Typeface detailsFont = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.Ubuntu_Medium));
        holder.genreName.setTypeface(detailsFont);
    }

    public class GenreHolder extends RecyclerView.ViewHolder {

        private TextView genreName;

        /**
         * The TextView is looked up once per holder, so each bind only sets its text and font.
         */
        public GenreHolder(View itemView) {
            super(itemView);
            genreName = itemView.findViewById(R.id.manga_details_fragment_genres_recycler_view_genre);
        }
    }
}
