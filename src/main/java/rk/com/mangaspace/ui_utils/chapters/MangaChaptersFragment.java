/*
 * Shows a manga's chapter numbers as a grid whose column count follows the screen width, and reads
 * the saved reading position from a content provider to highlight one chapter. onCreateView builds
 * the chapter list from arguments or saved state, reverses it if the preference says so, and then
 * setupRecycler creates the adapter, which runs the provider query. A tap works on a background
 * thread: it stores or reads progress, can also write it to a Firebase Realtime Database path for
 * the signed-in user, fills readerIntent and opens the ad screen with request code 100.
 * onActivityResult then starts the reader from that intent, while a handler posted for one second
 * later recolors the cards and moves the marked chapter.
 */
package rk.com.mangaspace.ui_utils.chapters;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rk.com.mangaspace.OnlineReaderActivity;
import rk.com.mangaspace.R;
import rk.com.mangaspace.ShowAdActivity;
import rk.com.mangaspace.database.online_manga_data.OnlineMangaDataContract;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.ui_utils.chapter_page.ChapterPage;
import rk.com.mangaspace.scraper.StringUtils;

/**
 * Shows chapters 1..lastChapter as a grid, highlights the marked chapter, and on tap records
 * progress, then opens the reader once the ad screen returns. The public static fields are shared
 * by every instance and are cleared in onDestroy().
 */
public class MangaChaptersFragment extends Fragment {

    /**
     * Count of chapters parsed from the "lastChapter" argument; labels "1" through lastChapter are
     * generated from it, and it stays 0 when parsing fails.
     */
    private int lastChapter;
    /**
     * Static copy of lastChapter, written only when the arguments parse without error.
     */
    public static int currentLastChapter;
    /**
     * Chapter labels as decimal strings. In normal order position p holds chapter p+1; reversed,
     * it holds size-p, so with 10 chapters position 0 shows "10".
     */
    private ArrayList<String> chapters;
    /**
     * True only after a restore, because onSaveInstanceState always stores true; it keeps a
     * restored list, already saved in display order, from being reversed a second time.
     */
    private boolean isRotated = false;
    /**
     * Chapter string taken from the provider row or from the last tap; cards are highlighted by
     * string equality with their label, so it stays correct in either order.
     */
    public static String markedChapter;
    /**
     * Numeric form of markedChapter; -1 means no chapter is known yet.
     */
    private int markedChapterValue = -1;
    /**
     * Static so the delayed click handler can look up on-screen view holders of other positions.
     */
    @SuppressLint("StaticFieldLeak")
    public static RecyclerView chaptersRecycler;
    private GridLayoutManager layoutManager;
    private ChaptersAdapter adapter;
    private String mangaName;
    private Context context;
    ImageView reverseIcon;
    private com.google.firebase.database.FirebaseDatabase firebaseDatabase;
    private DatabaseReference databaseReference;
    private FirebaseUser user;
    /**
     * Page used for the reader when a synced tap hits the already marked chapter; in this file it
     * is set only from saved state and is cleared in onDestroy.
     */
    public static String markedChapterPage;
    /**
     * When true and sync applies, the next tap writes the whole user node with setValue and then
     * resets this to false.
     */
    public static boolean isFirstEntry = false;
    /**
     * Built on the click worker thread and used in onActivityResult once the ad screen returns.
     */
    private Intent readerIntent;

    /**
     * Width in dp divided by 88.888, truncated. Example: 1080 px at density 3 gives 360 dp, 360 /
     * 88.888 = 4.05, so 4 columns.
     */
    private int getPhoneColumnCount(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (screenWidthDp / 88.888);
    }

    /**
     * The same as the phone count with a cell twice as wide. Example: 800 dp / 177.777 = 4.5, so 4
     * columns.
     */
    private int getTabletColumnCount(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (screenWidthDp / 177.777);
    }

    /**
     * Binds chapter labels to cards and handles taps; it reads the fragment's chapters, mangaName,
     * layoutManager and static fields directly.
     */
    private class ChaptersAdapter extends RecyclerView.Adapter {

        /**
         * Queries the provider row for this manga, using mangaName appended to the content URI, so
         * mangaName must be set first. Only an exactly one-row result sets markedChapter; with
         * zero or several rows the previous static value stays.
         */
        public ChaptersAdapter() {
            Uri uri = OnlineMangaDataContract.onlineMangaDataUri.buildUpon().appendPath(
                    mangaName).build();
            String defaultSortOrder = "_id";
            Cursor cursor = getActivity().getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    defaultSortOrder);
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToNext();
                markedChapter = cursor.getString(cursor.getColumnIndex("online_manga_data_chapter"));
            }
            if (cursor != null) {
                cursor.close();
            }
            // Ids equal positions (see getItemId).
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives zero items.
            if (chapters != null && chapters.size() > 0) {
                return chapters.size();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so RecyclerView reuses a holder only for the
            // same position.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChapterViewHolder(parent, viewType);
        }

        public ChapterViewHolder createChapterViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_manga_chapters_list_item, parent, false);
            return new ChapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChapterViewHolder((ChapterViewHolder) holder, position);
        }

        /**
         * page is a one-element array so the worker lambda can write a result into it.
         */
        public void bindChapterViewHolder(final ChapterViewHolder holder, final int position) {
            String[] page = new String[1];
            holder.chapterName.setText(chapters.get(position));
            holder.chapterName.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.Ubuntu_Bold)));
            // The card gets the light color when its label equals markedChapter and the normal
            // color otherwise; both branches set it because holders are rebound.
            if (chapters.get(position).equals(markedChapter)) {
                holder.chapterCard.setCardBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorLightPrimary));
            } else {
                holder.chapterCard.setCardBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            }

            // The tap does nothing but show the no-network toast when offline.
            holder.chapterName.setOnClickListener(v -> {
                if (new NetworkChecker().isOnline(getContext())) {
                    // Stores the manga name under the online-manga preference key before the
                    // reader opens.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putString(getContext().getString(R.string.manga_name_online), mangaName);
                    editor.apply();
                    // The order is read once per tap, and both the worker thread and the delayed
                    // handler use this value.
                    boolean reverse = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
                            MangaChaptersFragment.this.getString(R.string.fragment_chapters_reverse_order)
                            , false);
                    // Provider queries and writes run off the main thread; the intent extras and
                    // the ad screen launch follow in this same thread.
                    new Thread(() -> {
                        readerIntent = new Intent(getActivity(), OnlineReaderActivity.class);
                        Uri uri = OnlineMangaDataContract.onlineMangaDataUri.buildUpon().appendPath(
                                mangaName).build();
                        String defaultSortOrder = "_id";
                        Cursor cursor = getActivity().getContentResolver().query(
                                uri,
                                null,
                                null,
                                null,
                                defaultSortOrder);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("online_manga_data_name", mangaName);
                        contentValues.put("online_manga_data_chapter", "" + chapters.get(position));
                        // No row yet: inserts one with the tapped chapter and page "1". page[0]
                        // stays null, so the extra falls back to "1".
                        if (cursor != null && cursor.getCount() == 0) {
                            contentValues.put("online_manga_data_page", "1");
                            getActivity().getContentResolver().insert(
                                    OnlineMangaDataContract.onlineMangaDataUri,
                                    contentValues);
                            cursor.close();
                        } else {
                            // An existing row is read from its first record only. Its page is
                            // reused only when the tapped chapter matches the marked one;
                            // otherwise page[0] stays null.
                            if (cursor != null) {
                                if (markedChapter != null) {
                                    markedChapterValue = Integer.parseInt(markedChapter);
                                }
                                cursor.moveToNext();
                                if (!reverse) {
                                    // Normal order compares the stored chapter with position+1.
                                    // Example: stored chapter 5 matches a tap on position 4.
                                    if (position + 1
                                            ==
                                            Integer.parseInt(cursor.getString(
                                                    cursor.getColumnIndex(
                                                            "online_manga_data_chapter")
                                            ))) {
                                        page[0] = cursor.getString(
                                                cursor.getColumnIndex(
                                                        "online_manga_data_page"));
                                    }
                                } else {
                                    // Reversed order compares with markedChapterValue instead of
                                    // the row. Example: 10 chapters with 7 marked gives 10-7 = 3,
                                    // and position 3 shows "7".
                                    if (chapters.size() - markedChapterValue == position) {
                                        page[0] = cursor.getString(
                                                cursor.getColumnIndex(
                                                        "online_manga_data_page")
                                        );
                                    }
                                }

                                cursor.close();
                            }
                        }

                        // The page defaults to "1" when no stored page was matched.
                        if (page[0] != null) {
                            readerIntent.putExtra("page key", page[0]);
                        } else {
                            readerIntent.putExtra("page key", "1");
                        }

                        user = FirebaseAuth.getInstance().getCurrentUser();
                        // Sync runs only with a signed-in user, the sync preference enabled and a
                        // network connection.
                        if (user != null && PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(MangaChaptersFragment.this.getString(
                                R.string.online_reader_data_sync_key), false)
                                && new NetworkChecker().isOnline(getContext())) {
                            firebaseDatabase = com.google.firebase.database.FirebaseDatabase.getInstance();
                            databaseReference = firebaseDatabase.getReference();
                            if (isFirstEntry) {
                                ChapterPage firstChapterPage = new ChapterPage(chapters.get(position), "1");
                                // The value is set instead of merged as child updates
                                databaseReference.child("online_reader").child(user.getUid()).child(StringUtils.toSlug(mangaName)).setValue(firstChapterPage.toMap());
                                isFirstEntry = false;
                            }

                            // A chapter other than the marked one writes {chapter, page "1"} under
                            // online_reader/<uid>/<slug>. With no mark the value is -1, "-1" never
                            // equals a label, so the write always happens in that case.
                            if (!String.valueOf(markedChapterValue).equals(chapters.get(position))) {
                                ChapterPage chapterPage = new ChapterPage(chapters.get(position), "1");
                                Map<String, Object> childUpdates = new HashMap<>();
                                childUpdates.put("/online_reader/" + user.getUid() + "/" + StringUtils.toSlug(mangaName), chapterPage.toMap());
                                databaseReference.updateChildren(childUpdates);
                            } else {
                                if (String.valueOf(markedChapterValue).equals(chapters.get(position))) {
                                    // Replaces the page extra with markedChapterPage; if that is
                                    // null, onActivityResult finds no page key and does not start
                                    // the reader.
                                    readerIntent.putExtra("page key", markedChapterPage);
                                } else {
                                    readerIntent.putExtra("page key", "1");
                                }
                            }
                        }

                        // The chapter label, not its position, goes to the reader together with
                        // the manga name; onActivityResult checks that both are present.
                        readerIntent.putExtra("chapters key", chapters.get(position));
                        readerIntent.putExtra("manga key", mangaName);
                        // The ad is shown first; the reader is started once it returns
                        startActivityForResult(new Intent(
                                        getContext(), ShowAdActivity.class)
                                        .putExtra("online reader", "online reader"),
                                100);

                    }).start();

                    // Runs on the main thread one second after the tap. It highlights the tapped
                    // card, turns the previous marked card back to the normal color if it is on
                    // screen, and then moves the mark to the tapped chapter.
                    new Handler().postDelayed(() -> {
                        // The visible range decides whether the previous marked card currently has
                        // a holder that can be recolored.
                        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        if (markedChapter != null) {
                            markedChapterValue = Integer.parseInt(markedChapter);
                        }
                        holder.chapterCard.setCardBackgroundColor(android.support.v4.content.ContextCompat.getColor(
                                getActivity(), R.color.colorLightPrimary));
                        if (!reverse) {
                            // Normal order keeps the previous mark at position value-1, e.g.
                            // marked 5 is at position 4. It is reset only when it differs from the
                            // tapped position and lies in the visible range.
                            if ((markedChapterValue != -1
                                    && markedChapterValue != (position + 1))) {
                                if ((firstVisiblePosition <= (markedChapterValue - 1))
                                        && ((markedChapterValue - 1) <= lastVisiblePosition)) {

                                    CardView previousChapterCardView =
                                            chaptersRecycler.findViewHolderForAdapterPosition(markedChapterValue - 1)
                                                    .itemView.findViewById(
                                                            R.id.fragment_manga_chapters_list_item_card_container
                                                    );
                                    previousChapterCardView.setCardBackgroundColor(
                                            android.support.v4.content.ContextCompat.getColor(
                                                    getActivity(), R.color.colorPrimary
                                            ));
                                }
                            }
                            // The new mark is position+1, e.g. a tap on position 4 marks chapter
                            // 5.
                            markedChapter = Integer.toString(position + 1);
                            markedChapterValue = position + 1;
                        } else {
                            // Reversed order keeps the previous mark at size-value, e.g. 10
                            // chapters with 7 marked is at position 3. The same visibility check
                            // applies.
                            if (markedChapterValue != -1
                                    && ((chapters.size() - markedChapterValue) != position
                            )) {
                                if ((firstVisiblePosition <=
                                        (chapters.size() - markedChapterValue))
                                        && ((chapters.size()
                                        - markedChapterValue) <= lastVisiblePosition)) {
                                    CardView previousChapterCardView =
                                            chaptersRecycler.findViewHolderForAdapterPosition(
                                                    chapters.size() - markedChapterValue)
                                                    .itemView.findViewById(
                                                            R.id.fragment_manga_chapters_list_item_card_container
                                                    );
                                    previousChapterCardView.setCardBackgroundColor(
                                            android.support.v4.content.ContextCompat.getColor(
                                                    getActivity(), R.color.colorPrimary
                                            ));
                                }
                            }
                            // The new mark is size-position, e.g. with 10 chapters a tap on
                            // position 2 marks chapter 8.
                            markedChapter = Integer.toString(chapters.size() - position);
                            markedChapterValue = chapters.size() - position;
                        }

                        // While the details screen reports that the reader was launched, the card
                        // at position 0 goes back to the normal color, unless it is the tapped one
                        // or has no holder on screen.
                        if (MangaDetailsFragment.readerLaunched) {
                            if ((chaptersRecycler != null) && (position != 0)
                                    && chaptersRecycler.findViewHolderForAdapterPosition(0) != null
                                    ) {
                                CardView previousChapterCardView = chaptersRecycler.findViewHolderForAdapterPosition(0)
                                        .itemView
                                        .findViewById(
                                                R.id.fragment_manga_chapters_list_item_card_container
                                        );
                                previousChapterCardView.setCardBackgroundColor(
                                        android.support.v4.content.ContextCompat.getColor(
                                                getActivity(), R.color.colorPrimary
                                ));
                            }
                        }
                    }, 1000);

                    // After the first tap, the details screen's start label reads resume.
                    if (MangaDetailsFragment.startContinueView.getText().equals(MangaChaptersFragment.this.getString(R.string.start))) {
                        MangaDetailsFragment.startContinueView.setText(MangaChaptersFragment.this.getString(R.string.resume));
                    }

                } else {
                    es.dmoral.toasty.Toasty.info(getActivity(), MangaChaptersFragment.this.getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
                }
            });
        }

        /**
         * Caches the label and card views of one grid cell.
         */
        public class ChapterViewHolder extends RecyclerView.ViewHolder {
            private TextView chapterName;
            private CardView chapterCard;

            public ChapterViewHolder(View itemView) {
                super(itemView);
                chapterName = itemView.
                        findViewById(R.id.fragment_manga_chapter_list_item_category_name);
                chapterCard = itemView.findViewById(R.id.fragment_manga_chapters_list_item_card_container);
            }
        }
    }

    /**
     * layoutManager must already be assigned, and creating the adapter runs its provider query, so
     * this is called last in onCreateView.
     */
    private void setupRecycler() {
        chaptersRecycler.setLayoutManager(layoutManager);
        chaptersRecycler.setHasFixedSize(true);
        adapter = new ChaptersAdapter();
        chaptersRecycler.setAdapter(adapter);
    }

    private boolean isTablet() {
        // A smallest width of 600 dp or more counts as a tablet.
        return (getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_manga_chapters, container, false);
        // First creation builds labels 1..lastChapter, e.g. "12" gives "1" to "12". A non-numeric
        // argument finishes the activity and leaves an empty list.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                try {
                    lastChapter = Integer.parseInt(getArguments().getString("lastChapter"));
                    mangaName = getArguments().getString("mangaName");
                    currentLastChapter = lastChapter;
                } catch (NumberFormatException e) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
            chapters = new ArrayList<>();
            for (int i = 0; i < lastChapter; i++) {
                chapters.add(Integer.toString(i + 1));
            }
        } else {
            // A restore reads back each key written in onSaveInstanceState, and only the keys that
            // are present.
            if (savedInstanceState.containsKey("chapters key")) {
                chapters = savedInstanceState.getStringArrayList("chapters key");
            }
            if (savedInstanceState.containsKey("is rotated")) {
                isRotated = savedInstanceState.getBoolean("is rotated");
            }
            if (savedInstanceState.containsKey("marked chapter")) {
                markedChapter = savedInstanceState.getString("marked chapter");
            }
            if (savedInstanceState.containsKey("marked chapter val")) {
                markedChapterValue = savedInstanceState.getInt("marked chapter val");
            }
            if (savedInstanceState.containsKey("manga name key")) {
                mangaName = savedInstanceState.getString("manga name key");
            }
            if (savedInstanceState.containsKey("marked chapter page")) {
                markedChapterPage = savedInstanceState.getString("marked chapter page");
            }
            if (savedInstanceState.containsKey("is first entry")) {
                isFirstEntry = savedInstanceState.getBoolean("is first entry");
            }
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Initialize reverse order preference if it doesn't exist
        if (!preferences.getBoolean(
                getString(R.string.fragment_chapters_reverse_order), false)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putBoolean(getString(R.string.fragment_chapters_reverse_order), false);
            editor.commit();
        }

        chaptersRecycler = rootView.findViewById(R.id.manga_chapters_fragment_recycler);

        // The column count comes from the screen width, with a tablet cell being twice as wide.
        layoutManager = (!isTablet()) ? new GridLayoutManager(
                getActivity(), getPhoneColumnCount(getActivity()), GridLayoutManager.VERTICAL,
                false) :
                new GridLayoutManager(getActivity(), getTabletColumnCount(getActivity()),
                        GridLayoutManager.VERTICAL,
                        false);

        // Only a freshly generated list is reversed here; a restored list already has its saved
        // order.
        if (preferences.getBoolean(
                getString(R.string.fragment_chapters_reverse_order), false)) {
            if (!isRotated) {
                Collections.reverse(chapters);
            }
        }

        // The icon belongs to the activity's layout, not rootView. Each tap reverses the list in
        // place, redraws it and flips the stored order, so the list and the preference change
        // together.
        reverseIcon = getActivity().findViewById(R.id.manga_info_reverse_icon);
        reverseIcon.setOnClickListener(v -> {
            Collections.reverse(chapters);
            adapter.notifyDataSetChanged();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            boolean isReversed = preferences.getBoolean(
                    getString(R.string.fragment_chapters_reverse_order), false);
            editor.putBoolean(
                    getString(R.string.fragment_chapters_reverse_order), !isReversed
            );
            editor.commit();
        });
        setupRecycler();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if ((readerIntent != null)) {
                    if ((readerIntent.getStringExtra("chapters key") != null)
                            && (readerIntent.getStringExtra("manga key") != null)
                            && (readerIntent.getStringExtra("page key") != null)) {
                        startActivity(readerIntent);
                    }
                }
        }
    }

    @Override
    public void onDestroy() {
        markedChapter = null;
        markedChapterPage = null;
        isFirstEntry = false;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (chapters != null && chapters.size() > 0) {
            outState.putStringArrayList("chapters key", chapters);
        }
        if (markedChapter != null) {
            outState.putString("marked chapter", markedChapter);
        }
        if (markedChapterValue != -1) {
            outState.putInt("marked chapter val", markedChapterValue);
        }
        outState.putBoolean("is rotated", true);
        if (mangaName != null) {
            outState.putString("manga name key", mangaName);
        }
        if (markedChapterPage != null) {
            outState.putString("marked chapter page", markedChapterPage);
        }
        outState.putBoolean("is first entry", isFirstEntry);
    }
}
