package rk.com.mangaspace.ui_utils.downloads;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.refactor.library.SmoothCheckBox;

import java.util.ArrayList;
import java.util.HashSet;

import rk.com.mangaspace.DownloadsActivity;
import rk.com.mangaspace.R;

/**
 * Provides the {@link RecyclerView.Adapter} used to populate the chapter names of the manga.
 */
public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ChapterHolder> {

    private Context context;
    private ArrayList<String> chapters;
    private int sourceId;

    /**
     * Public, non-empty constructor for {@link DownloadsAdapter}.
     * Used to set the source and the context of this adapter.
     *
     * @param context the context in which this is used.
     * @param source  the source of the chapters to be used.
     */
    public DownloadsAdapter(final Context context, final String source) {
        this.context = context;
        // Source must be a decimal integer string. Null or any other text throws
        // NumberFormatException.
        this.sourceId = Integer.parseInt(source);
        // This holds the same list object as DownloadsActivity.chapters. Edits to that list show
        // here after a notify, but reassigning the static field does not.
        chapters = DownloadsActivity.chapters;
        setHasStableIds(true);
    }

    /**
     * Returns the number of items in this type of {@link RecyclerView.Adapter}.
     * Value equivalent to the number of chapters in the source.
     *
     * @return the number of items to be further inflated.
     */
    @Override
    public int getItemCount() {
        if (chapters == null || chapters.size() <= 0)
            return 0;
        return chapters.size();
    }

    /**
     * Returns the position of the item viewed.
     *
     * @param position the position of the viewed item.
     * @return the {@link long} id corresponding to it.
     */
    @Override
    public long getItemId(int position) {
        // Position-based ids are stable only while the chapter list is not reordered.
        return position;
    }

    /**
     * Returns the type of view to be inflated for the given item.
     * Each position gets its own view type.
     *
     * @param position the position of the item to be checked.
     * @return the item type.
     */
    @Override
    public int getItemViewType(final int position) {
        // One view type per position means holders are never recycled across chapters.
        return position;
    }

    /**
     * Creates a new View Holder object given the View and
     * the View Identity.
     *
     * @param parent   the parent object of the view.
     * @param viewType the view type.
     * @return a newly created holder object.
     */
    public ChapterHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_manga_recycler_list_item, parent, false);
        return new ChapterHolder(view);
    }


    /**
     * Creates a new ViewHolder object and inflates this with the
     * viewType and parent.
     *
     * @param parent   the parent view of the item.
     * @param viewType the type of inflation.
     * @return a newly created ViewHolder.
     */
    @Override
    public ChapterHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Binds a holder to its previous state.
     *
     * @param holder   the holder to be bound.
     * @param position the position may be useful sometimes.
     */
    @Override
    public void onBindViewHolder(ChapterHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Actually handles the binding.
     *
     * @param holder   the holder to be bound.
     * @param position the position that may be used to further identify,.
     */
    public void bindHolder(final ChapterHolder holder, final int position) {
        holder.chapterNumber.setText(chapters.get(position));

        //Changing the font of the chapter number
        final Typeface bodyFont = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.Ubuntu_Bold));
        holder.chapterNumber.setTypeface(bodyFont);

        // The listener reads the box's own checked state, not the callback argument. It is
        // registered before setChecked below. If setChecked notifies it, the chapter is only added
        // or removed to match the set, so nothing changes.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The set is created lazily here and again below, because either path may run first.
            if (DownloadsActivity.selectedChapters == null)
                DownloadsActivity.selectedChapters = new HashSet<>();
            if (holder.checkBox.isChecked())
                DownloadsActivity.selectedChapters.add(chapters.get(holder.getAdapterPosition()));
            else
                DownloadsActivity.selectedChapters.remove(chapters.get(holder.getAdapterPosition()));
        });

        // This guarantees contains() below never runs on a null set.
        if (DownloadsActivity.selectedChapters == null)
            DownloadsActivity.selectedChapters = new HashSet<>();

        // Selection is keyed by chapter name, so chapters with the same name share one checked
        // state.
        holder.checkBox.setChecked(DownloadsActivity.selectedChapters.contains(chapters.get(holder.getAdapterPosition())));
    }

    public class ChapterHolder extends RecyclerView.ViewHolder {

        TextView chapterNumber;
        SmoothCheckBox checkBox;

        public ChapterHolder(View itemView) {
            super(itemView);
            chapterNumber = itemView.findViewById(R.id.download_manga_recycler_list_item_chapter_num);
            checkBox = itemView.findViewById(R.id.download_manga_recycler_list_item_check_box);
        }
    }
}
