/*
 * Binds the 1-based page numbers of a chapter to grid cells in the Ubuntu Bold asset font. Tapping
 * a cell dismisses the static page dialog on OnlineReaderActivity and, when online, writes the
 * chapter and page to the content provider under the manga's URI. It then finishes the current
 * reader and starts a new one at that page, resetting the reader's static toolbar flags first.
 * When offline it only shows a toast.
 */
package rk.com.mangaspace.ui_utils.online_reader_activity;

import es.dmoral.toasty.Toasty;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import rk.com.mangaspace.OnlineReaderActivity;
import rk.com.mangaspace.R;
import rk.com.mangaspace.database.online_manga_data.OnlineMangaDataContract;
import rk.com.mangaspace.network.NetworkChecker;

/**
 * Adapter for the grid of page numbers shown in ChapterGridFragment
 */

public class ChapterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private ArrayList<String> pageNumbers; // Page numbers as strings, starting from 1
    private Context context;
    /**
     * Used both as the path segment of the saved-data URI and as the "manga key" extra.
     */
    private String mangaKey;
    private String chapterKey;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChapterView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChapter((ChapterViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of throwing.
        if (pageNumbers == null)
            return 0;
        else
            return pageNumbers.size();
    }


    public ChapterListAdapter(ArrayList<String> pageNumbers, Context context, String mangaKey, String chapterKey) {
        this.pageNumbers = pageNumbers;
        this.context = context;
        this.mangaKey = mangaKey;
        this.chapterKey = chapterKey;

    }

    /**
     * viewType is ignored because every cell uses the same layout.
     */
    public ChapterViewHolder createChapterView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.fragment_manga_chapters_list_item, parent, false);
        return new ChapterViewHolder(itemView);
    }

    /**
     * ViewHolder
     */
    public class ChapterViewHolder extends RecyclerView.ViewHolder {

        private TextView pageNumberView;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            pageNumberView = itemView.findViewById(R.id.fragment_manga_chapter_list_item_category_name);
        }
    }

    public void bindChapter(ChapterViewHolder chapterViewHolder, int position) {

        chapterViewHolder.pageNumberView.setText(pageNumbers.get(position));
        // The typeface is loaded from assets again on every bind.
        chapterViewHolder.pageNumberView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Ubuntu_Bold)));

        chapterViewHolder.pageNumberView.setOnClickListener(v -> {

            // The dialog is dismissed before the network check, so it closes even when offline.
            if (OnlineReaderActivity.pageListDialog != null) {
                OnlineReaderActivity.pageListDialog.dismiss();
            }

            if (new NetworkChecker().isOnline(context)) {

                // Saves the chosen chapter and 1-based page under the manga's URI before the
                // reader restarts.
                Uri mangaUri = OnlineMangaDataContract.onlineMangaDataUri.buildUpon()
                        .appendPath(mangaKey).build();

                ContentValues contentValues = new ContentValues();
                contentValues.put("online_manga_data_chapter", chapterKey);
                // The stored page is 1-based, like the labels: position 0 is saved as "1".
                contentValues.put("online_manga_data_page", String.valueOf(position + 1));

                // The null selection and arguments mean the row is chosen by the URI alone.
                context.getContentResolver().update(mangaUri, contentValues, null, null);

                Intent intent = new Intent(context, OnlineReaderActivity.class);
                ((Activity) context).overridePendingTransition(0, 0);
                // These extra keys contain spaces and must match exactly what OnlineReaderActivity
                // reads.
                intent.putExtra("manga key", mangaKey);
                intent.putExtra("chapters key", chapterKey);
                intent.putExtra("page key", String.valueOf(position + 1));
                // Both static toolbar flags are reset before the new reader starts; the current
                // Activity is finished before the new one is launched, so only one reader stays in
                // the back stack.
                OnlineReaderActivity.toolbarsVisible = false;
                OnlineReaderActivity.toolbarsHidden = false;
                ((Activity) context).finish();
                context.startActivity(intent);

            } else {

                // When offline, nothing is saved and the reader stays open.
                Toasty.info(context, context.getString(R.string.no_network),
                        Toast.LENGTH_SHORT, true).show();
            }

        });
    }
}
