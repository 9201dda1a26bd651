/*
 * Binds page-number labels into clickable cells and, on a tap, reopens the offline reader at that
 * page. Each click closes the page-list dialog held statically by OfflineReaderActivity and writes
 * the chosen chapter and page to the offline manga data provider under the manga's name. It then
 * resets the reader's two static control flags, finishes the current activity and starts a fresh
 * reader with the same values as extras. The constructor's context must be an Activity, because
 * the click handler casts it to one.
 */
package rk.com.mangaspace.ui_utils.chapters2;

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

import java.util.ArrayList;

import rk.com.mangaspace.OfflineReaderActivity;
import rk.com.mangaspace.R;
import rk.com.mangaspace.database.offline_manga_data.OfflineMangaDataContract;

public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ChapterViewHolder>
{

    /**
     * Position i holds the label for page i + 1. A null list shows no cells.
     */
    private ArrayList<String> pageNumbers;
    private String mangaName;
    private String chapter;
    private Context context;


    public ChapterListAdapter(ArrayList<String> pageNumbers, Context context,String mangaName, String chapter)
    {
       this.pageNumbers = pageNumbers;
       this.context = context;
       this.mangaName = mangaName;
       this.chapter = chapter;
    }


    @Override
    public int getItemCount()
    {
        if (pageNumbers == null)
        {
            return 0;
        }

        return pageNumbers.size();
    }


    public class ChapterViewHolder extends RecyclerView.ViewHolder
    {
        private TextView pageNumberView;

        public ChapterViewHolder(View itemView)
        {
            super(itemView);
            pageNumberView = itemView.findViewById(R.id.fragment_manga_chapter_list_item_category_name);
        }
    }


    /**
     * Inflates with attachToRoot false so that RecyclerView attaches the item view itself.
     */
    public ChapterViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.fragment_manga_chapters_list_item, parent, false);

        return (new ChapterViewHolder(view));
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position)
    {
        bindChapter(holder, position);
    }


    public void bindChapter(ChapterViewHolder holder, int position)
    {
        holder.pageNumberView.setText(pageNumbers.get(position));
        // Loads the typeface from assets on every bind. Its asset path comes from a string
        // resource.
        holder.pageNumberView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Ubuntu_Bold)));

        // The listener is replaced on every bind and captures the position this holder was bound
        // at.
        holder.pageNumberView.setOnClickListener( view ->
        {
            if (OfflineReaderActivity.pageListDialog != null)
            {
                OfflineReaderActivity.pageListDialog.dismiss();
            }

            // Positions are 0-based, so position 0 maps to page 1.
            int currentChapterPage = position + 1;

            // The manga name is appended as the final path segment, and no selection is passed to
            // update, so the URI alone identifies what gets changed.
            Uri uri = OfflineMangaDataContract.offlineMangaDataUri.buildUpon().appendPath(mangaName).build();

            ContentValues contentValues = new ContentValues();

            contentValues.put("offline_manga_data_chapter", chapter);
            // The page is stored as a string, matching the "manga page" extra below.
            contentValues.put("offline_manga_data_page", String.valueOf(currentChapterPage));

            // The saved position is written to this manga's row before the reader restarts, so
            // progress is recorded even if the restart is cut short.
            context.getContentResolver().update(uri, contentValues, null, null);


            // The reader receives all three values as string extras, with the page 1-based.
            Intent readerIntent = new Intent(context, OfflineReaderActivity.class);

            readerIntent.putExtra("manga name", mangaName);
            readerIntent.putExtra("manga chapter", chapter);
            readerIntent.putExtra("manga page", String.valueOf(currentChapterPage));

            // Both static flags are cleared before the new reader instance starts.
            OfflineReaderActivity.controlsShown = false;
            OfflineReaderActivity.controlsHidden = false;

            ((Activity) (context)).finish();
            // The current activity is finished before the new reader starts, so the reader is
            // replaced rather than stacked. overridePendingTransition(0, 0) then suppresses the
            // switch animation.
            context.startActivity(readerIntent);
            ((Activity) (context)).overridePendingTransition(0, 0);
        });
    }


    /**
     * Delegates to inflateViewHolder; viewType is not used.
     */
    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }
}
