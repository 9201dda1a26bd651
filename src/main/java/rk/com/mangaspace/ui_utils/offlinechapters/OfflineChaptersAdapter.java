/*
 * Lists a manga's downloaded chapters, lets the user tick chapters for a shared selection, and
 * opens the offline reader when a chapter is tapped. The manga's saved progress row comes from the
 * offline manga data content provider. The constructor reads its chapter into the static
 * lastChapter, and binding highlights the row whose text matches it. On a tap, the name and
 * chapter are stored in default shared preferences. A background thread then inserts a progress
 * row or reads its saved page, and starts the reader. A second later the highlight moves to the
 * tapped chapter.
 */
package rk.com.mangaspace.ui_utils.offlinechapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.refactor.library.SmoothCheckBox;

import java.util.ArrayList;

import rk.com.mangaspace.OfflineChaptersActivity;
import rk.com.mangaspace.OfflineReaderActivity;
import rk.com.mangaspace.R;
import rk.com.mangaspace.database.offline_manga_data.OfflineMangaDataContract;

public class OfflineChaptersAdapter extends RecyclerView.Adapter<OfflineChaptersAdapter.ChapterViewHolder> {
    
    private Context context;
    private String mangaName;
    /**
     * Each string is both the row's label and the value compared against lastChapter and stored in
     * OfflineChaptersActivity.selectedChapters.
     */
    private ArrayList<String> chapters;
    
    /**
     * Static and shared by all instances. If the manga has no saved row, the constructor leaves it
     * null.
     */
    public static String lastChapter;
    
    /**
     * The query runs on the calling thread, so building the adapter performs a content provider
     * read.
     */
    public OfflineChaptersAdapter(Context context, ArrayList<String> chapters, String mangaName) {
        this.context = context;
        this.chapters = chapters;
        this.mangaName = mangaName;
        
        Uri uri = OfflineMangaDataContract.offlineMangaDataUri.buildUpon()
                .appendPath(mangaName).build();
        Cursor cursor = context
                .getContentResolver()
                .query(uri, null, null, null, "_id");
        lastChapter = null;
        if  (  cursor != null ){
            if ( cursor.getCount() != 0  ){
                // Only the first row, sorted by _id, is used. If the manga has several rows, the
                // others are ignored.
                cursor.moveToNext();
                lastChapter = cursor.getString(cursor
                        .getColumnIndex("offline_manga_data_chapter"));
            }
            cursor.close();
        }
        // Stable ids use the position as the id, as getItemId below returns.
        setHasStableIds(true);
    }
    
    @Override
    public int getItemCount() {
        if ( chapters != null && chapters.size() > 0 )
            return chapters.size();
        return 0;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only recycled for the same
        // position.
        return position;
    }
    
    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // convert the list item layout into a view object
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_manga_recycler_list_item, parent, false);
        return new ChapterViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {
        holder.chapterNum.setText(chapters.get(position));
        holder.chapterNum.setTypeface(Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.Ubuntu_Bold)));
        
        // the last read chapter gets a lighter background
        int color;
        // String.equals(null) returns false, so no row is highlighted while lastChapter is null.
        if ( holder.chapterNum.getText().toString().equals(lastChapter) )
            color = R.color.colorLightPrimary;
    
        else {
            color = R.color.colorPrimary;
        }
        
        holder.externalContainer.setBackgroundColor(ContextCompat.getColor(
                context,
                color));
        
        holder.checkBox.setBackgroundColor(ContextCompat.getColor(
                context,
                color));
        
        holder.checkBox.setOnCheckedChangeListener((checkBox, isChecked) -> {
            // The listener checks the box's current state rather than isChecked, and looks up the
            // chapter by the holder's current adapter position.
            if ( holder.checkBox.isChecked() )
                OfflineChaptersActivity.selectedChapters.add(chapters.get(holder.getAdapterPosition()));
            
            else
                OfflineChaptersActivity.selectedChapters.remove(chapters.get(holder.getAdapterPosition()));
        });
        
        // The tick is set from the shared selection on every bind, so a reused holder shows this
        // chapter's state rather than the one it showed before.
        if ( OfflineChaptersActivity.selectedChapters.contains(chapters.get(holder.getAdapterPosition())) )
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);
        
        // The preferences write and the thread below both run on each tap. The thread does not
        // wait for apply() to finish writing.
        holder.internalContainer.setOnClickListener(v -> {
            // saving manga name and the chapter in the default shared preferences
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(context.getString(R.string.manga_name_offline), mangaName);
            editor.putString(context.getString(R.string.manga_chapter_offline), chapters.get(holder.getAdapterPosition()));
            editor.apply();
    
            new Thread(() -> {
                Uri uri = OfflineMangaDataContract.offlineMangaDataUri.buildUpon()
                        .appendPath(mangaName).build();
                // A fresh query is made here, so a row inserted by an earlier tap is seen.
                Cursor cursor = context.getContentResolver()
                        .query(uri, null, null, null, "_id");
                Intent intent = new Intent(context, OfflineReaderActivity.class);
                String page = "1";
                
                ContentValues values = new ContentValues();
                
                intent.putExtra("manga name", mangaName);
                intent.putExtra("manga chapter", holder.chapterNum.getText().toString());
                
                // If the query returns null, neither the insert nor the reader launch happens.
                if ( cursor != null ) {
    
                    if ( cursor.getCount() == 0 ) {
                        // A first tap on a manga with no row creates one at page "1", and the
                        // reader opens on page 1.
                        values.put("offline_manga_data_name", mangaName);
                        values.put("offline_manga_data_chapter",
                                holder.chapterNum.getText().toString());
                        values.put("offline_manga_data_page", "1");
    
                        context.getContentResolver().insert(
                                OfflineMangaDataContract.offlineMangaDataUri,
                                values
                        );
    
                    } else {
                        
                        cursor.moveToNext();
                        // The saved page is resumed only for the same chapter. For example, with a
                        // saved row of chapter "12" at page "7", tapping "12" opens page 7 and
                        // tapping "13" opens page 1.
                        if ( cursor.getString(cursor
                                .getColumnIndex("offline_manga_data_chapter"))
                                .equals(holder.chapterNum.getText().toString()) )
                            page = cursor.getString(cursor
                                    .getColumnIndex("offline_manga_data_page"));
                    }
                    
                    intent.putExtra("manga page", page);
                    context.startActivity(intent);
                    cursor.close();
                }
            }).start();
    
            // The Handler uses the main thread's looper, because the click runs there. After 1000
            // ms, lastChapter becomes the tapped chapter and the whole list rebinds to move the
            // highlight.
            new Handler().postDelayed(() -> {
                lastChapter = holder.chapterNum.getText().toString();
                notifyDataSetChanged();
            }, 1000);
        });
    }
    
    public class ChapterViewHolder extends RecyclerView.ViewHolder {
    
        TextView chapterNum;
        SmoothCheckBox checkBox;
        LinearLayout internalContainer, externalContainer;
        
        public ChapterViewHolder(View itemView) {
            super(itemView);
            this.chapterNum = itemView.findViewById(R.id.download_manga_recycler_list_item_chapter_num);
            this.checkBox = itemView.findViewById(R.id.download_manga_recycler_list_item_check_box);
            this.internalContainer = itemView.findViewById(R.id.download_manga_recycler_list_item_linear_layout_internal_container);
            this.externalContainer = itemView.findViewById(R.id.download_manga_recycler_list_item_linear_layout_external_container);
        }
    }
}
