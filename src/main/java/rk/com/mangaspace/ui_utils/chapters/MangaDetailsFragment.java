/*
 * Shows one manga's details (cover, text fields, genre grid and plot) and runs its start/resume
 * card, which launches an ad activity and then the online reader. The card's label comes either
 * from Firebase, when a user is signed in, sync is on and the network is up, or else from the
 * local content-provider row for the manga. The click handler reads that label to choose between
 * resuming from saved progress and starting at chapter 1 page 1. It also writes that start point
 * locally and to Firebase. Once the ad activity returns under request code 100, the reader intent
 * built in the click is started. Progress and the chapter highlight are shared with
 * MangaChaptersFragment through static fields.
 */
package rk.com.mangaspace.ui_utils.chapters;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

import rk.com.mangaspace.OnlineReaderActivity;
import rk.com.mangaspace.R;
import rk.com.mangaspace.ShowAdActivity;
import rk.com.mangaspace.database.online_manga_data.OnlineMangaDataContract;
import rk.com.mangaspace.model.details.MangaInfo;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.ui_utils.chapter_page.ChapterPage;
import rk.com.mangaspace.ui_utils.genres.GenresAdapter;
import rk.com.mangaspace.scraper.StringUtils;

/**
 * Holds the parsed manga and the reader intent between the card click and onActivityResult, plus
 * the Firebase state that the click handler reuses.
 */
public class MangaDetailsFragment extends Fragment {

    /**
     * Static so the Firebase listeners and delayed handlers can set its text; the click handler
     * compares that text against the start and resume strings to pick its branch.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView startContinueView;
    /**
     * Set to true only on the start branch of the click handler; this class never reads it.
     */
    public static boolean readerLaunched;
    private MangaInfo mangaInfo;
    /**
     * Built during the click and read later in onActivityResult, after the ad activity returns.
     */
    private Intent readerIntent;

    private FirebaseUser user;
    private FirebaseDatabase database;
    private DatabaseReference dbReference;
    /**
     * Filled only by the persistent Firebase listener; it stays null until that listener has seen
     * a saved chapter and page for this manga.
     */
    private ChapterPage savedProgress;

    private static final String TAG = "f";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.manga_details_fragment, container, false);

        // With no arguments the bare layout is returned, with no card click listener attached.
        if (getArguments() != null) {
            mangaInfo = getArguments().getParcelable("mangaInfoObject");

            // Closes the host activity when the name is missing or blank; for example "  " trims
            // to length 0, so it counts as blank.
            if (mangaInfo == null || mangaInfo.getName() == null || mangaInfo.getName().isEmpty() || mangaInfo.getName().trim().length() <= 0) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return rootView;
            }

            ImageView imageCover = rootView.findViewById(R.id.manga_details_fragment_image_cover);

            // Glide shows the default thumbnail until the cover URL loads.
            com.bumptech.glide.Glide.with(this)
                    .load(mangaInfo.getCoverUrl())
                    .apply(new RequestOptions()
                    .placeholder(R.drawable.default_thumbnail))
                    .into(imageCover);

            TextView textViewMangaNameKey = rootView.findViewById(R.id.manga_details_fragment_manga_name_key);
            textViewMangaNameKey.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Proxima_Nova_Regular)));

            TextView textViewMangaNameValue = rootView.findViewById(R.id.manga_details_fragment_manga_name_value);
            textViewMangaNameValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Ubuntu_Bold)));
            // Each value field falls back to an empty string when its source is null or empty, so
            // the layout's default text is always replaced.
            textViewMangaNameValue.setText((mangaInfo.getName() != null && mangaInfo.getName().length() > 0) ? mangaInfo.getName() : "");

            TextView textViewDateOfReleaseKey = rootView.findViewById(R.id.manga_details_fragment_date_of_release_key);
            textViewDateOfReleaseKey.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Proxima_Nova_Regular)));

            TextView textViewDateOfReleaseValue = rootView.findViewById(R.id.manga_details_fragment_date_of_release_value);
            textViewDateOfReleaseValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Ubuntu_Bold)));
            textViewDateOfReleaseValue.setText((mangaInfo.getReleaseDate() != null && mangaInfo.getReleaseDate().length() > 0) ? mangaInfo.getReleaseDate() : "");

            TextView textViewChaptersKey = rootView.findViewById(R.id.manga_details_fragment_chapters_key);
            textViewChaptersKey.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Proxima_Nova_Regular)));

            TextView textViewChaptersValue = rootView.findViewById(R.id.manga_details_fragment_chapters_value);
            textViewChaptersValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Ubuntu_Bold)));
            textViewChaptersValue.setText((mangaInfo.getChapters() != null && mangaInfo.getChapters().length() > 0) ? mangaInfo.getChapters() : "");

            TextView textViewAuthorKey = rootView.findViewById(R.id.manga_details_fragment_author_key);
            textViewAuthorKey.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Proxima_Nova_Regular)));

            TextView textViewAuthorValue = rootView.findViewById(R.id.manga_details_fragment_author_value);
            textViewAuthorValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Ubuntu_Bold)));
            textViewAuthorValue.setText((mangaInfo.getAuthor() != null && mangaInfo.getAuthor().length() > 0) ? mangaInfo.getAuthor() : "");

            TextView textViewReadingDirectionKey = rootView.findViewById(R.id.manga_details_fragment_reading_direction_key);
            textViewReadingDirectionKey.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Proxima_Nova_Regular)));

            TextView textViewReadingDirectionValue = rootView.findViewById(R.id.manga_details_fragment_reading_direction_value);
            textViewReadingDirectionValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Ubuntu_Bold)));

            if (mangaInfo.getReadingDirection() != null && mangaInfo.getReadingDirection().length() > 0) {
                textViewReadingDirectionValue.setText(mangaInfo.getReadingDirection());
            } else {
                textViewReadingDirectionValue.setText("");
            }

            TextView textViewLastUpdatedKey = rootView.findViewById(R.id.manga_details_fragment_last_updated_key);
            textViewLastUpdatedKey.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Proxima_Nova_Regular)));

            TextView textViewLastUpdatedValue = rootView.findViewById(R.id.manga_details_fragment_last_updated_value);
            textViewLastUpdatedValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Ubuntu_Bold)));
            textViewLastUpdatedValue.setText((mangaInfo.getLastUpdated() != null && mangaInfo.getLastUpdated().length() > 0) ? mangaInfo.getLastUpdated() : "");

            if (mangaInfo.getGenres() != null && mangaInfo.getGenres().size() > 0) {
                GridLayoutManager gridLayoutManager;

                // Genres take one column in portrait and three in any other orientation.
                int orientation = getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
                } else {
                    gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
                }

                RecyclerView genresRecyclerView = rootView.findViewById(R.id.manga_details_fragment_genres_recycler_view);
                genresRecyclerView.setLayoutManager(gridLayoutManager);
                genresRecyclerView.setHasFixedSize(true);
                genresRecyclerView.setAdapter(new GenresAdapter(mangaInfo.getGenres(),
                        getContext()));

                // The list is non-empty here, so get(0) is in range; an empty first genre hides
                // the grid with INVISIBLE, which keeps its layout space.
                if (mangaInfo.getGenres() != null && mangaInfo.getGenres().get(0) != null && mangaInfo.getGenres().get(0).equals("")) {
                    genresRecyclerView.setVisibility(View.INVISIBLE);
                }
            }

            // When there is no plot, the plot view keeps its layout-defined text and font.
            if (mangaInfo.getPlot() != null && mangaInfo.getPlot().length() > 0) {
                TextView textViewPlot = rootView.findViewById(R.id.manga_Details_fragment_plot);
                textViewPlot.setText(mangaInfo.getPlot());
                textViewPlot.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Proxima_Nova_Regular)));
            }

            startContinueView = rootView.findViewById(R.id.manga_details_fragment_start_continue_textview);
            startContinueView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.Ubuntu_Bold)));

            // The manga name becomes the last path segment, selecting that manga's progress row;
            // rows come back sorted by _id.
            Uri uri = OnlineMangaDataContract.onlineMangaDataUri
                    .buildUpon()
                    .appendPath(mangaInfo.getName())
                    .build();

            // This cursor only feeds the offline label below and is closed right after.
            Cursor cursor = getActivity().getContentResolver()
                    .query(uri,
                            null,
                            null,
                            null,
                            "_id");

            user = FirebaseAuth.getInstance().getCurrentUser();

            // Same three conditions as the resume and start branches of the click handler. When
            // they hold at click time, resume reads savedProgress, which only the second listener
            // below sets; without it, resume reads the local row.
            if (user != null && PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getString(R.string.online_reader_data_sync_key), false)
                    && new NetworkChecker().isOnline(getContext())) {

                database = FirebaseDatabase.getInstance();
                dbReference = database.getReference();

                // One-shot read of the whole root: if there is no node at online_reader/uid/slug,
                // the label is start and the chapters fragment is told this is a first entry;
                // otherwise the label is resume.
                dbReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The slug comes from the name view's text, which holds
                        // mangaInfo.getName() because the name was checked as non-blank above.
                        Object value = dataSnapshot
                                .child("online_reader")
                                .child(user.getUid())
                                .child(StringUtils.toSlug(textViewMangaNameValue.getText().toString()))
                                .getValue();

                        if (value == null) {
                            MangaDetailsFragment.startContinueView.setText(getString(R.string.start));
                            MangaChaptersFragment.isFirstEntry = true;
                        } else {
                            MangaDetailsFragment.startContinueView.setText(getString(R.string.resume));
                            MangaChaptersFragment.isFirstEntry = false;
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Failed to read value
                    }
                });

                // Read from the database
                dbReference.addValueEventListener(new ValueEventListener() {
                    // Persistent listener on the root, so it fires again on every change anywhere
                    // in the database; each time, it rebuilds savedProgress from the node's
                    // "chapter" and "page" entries.
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Object value = dataSnapshot
                                .child("online_reader")
                                .child(user.getUid())
                                .child(StringUtils.toSlug(textViewMangaNameValue.getText().toString()))
                                .getValue();

                        if (value != null) {
                            HashMap<String, String> mangaHashMap = (HashMap<String, String>) value;

                            savedProgress = new ChapterPage(mangaHashMap.get("chapter"), mangaHashMap.get("page"));

                            // The 50 ms post hands the saved chapter and page to the chapters
                            // fragment's static fields and then redraws its list.
                            new Handler().postDelayed(() -> {
                                MangaChaptersFragment.markedChapter = savedProgress.chapter;
                                MangaChaptersFragment.markedChapterPage = savedProgress.page;

                                MangaChaptersFragment.chaptersRecycler.getAdapter().notifyDataSetChanged();
                            }, 50);

                            MangaChaptersFragment.isFirstEntry = false;
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Failed to read value
                    }
                });

            } else {
                // Offline label: start only when the cursor exists and has no rows; a null cursor
                // gives resume.
                startContinueView.setText((cursor != null) && (cursor.getCount() == 0) ? getString(R.string.start) : getString(R.string.resume));
            }
            if (cursor != null) {
                cursor.close();
            }

            CardView startResumeCard = rootView.findViewById(R.id.manga_chapters_fragment_start_resume);
            startResumeCard.setOnClickListener(view -> {
                // Every action on the card needs the network; when offline, only an info toast is
                // shown.
                if (new NetworkChecker().isOnline(getActivity())) {
                    boolean reverseOrder = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.fragment_chapters_reverse_order), false);

                    Uri progressUri = OnlineMangaDataContract.onlineMangaDataUri
                            .buildUpon()
                            .appendPath(mangaInfo.getName())
                            .build();

                    // The progress row is re-queried on each click so that the resume path sees
                    // the latest local data; both exit paths close this cursor.
                    Cursor progressCursor = getActivity().getContentResolver()
                            .query(progressUri,
                                    null,
                                    null,
                                    null,
                                    "_id");

                    Intent showAdIntent;

                    // Any label other than start enters this block, but only the exact resume text
                    // builds a reader intent; any other text just closes the cursor and returns.
                    if (!startContinueView.getText().equals(getString(R.string.start))) {
                        if (startContinueView.getText().equals(getString(R.string.resume))) {
                            readerIntent = new Intent(getActivity(), OnlineReaderActivity.class);

                            readerIntent.putExtra("manga key", mangaInfo.getName());

                            // Firebase progress wins when sync applies and has loaded. Otherwise
                            // the local row is used only when exactly one row exists. With
                            // neither, the intent has no chapter or page, and onActivityResult
                            // will not start the reader.
                            if (user != null && PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getString(R.string.online_reader_data_sync_key), false)
                                    && new NetworkChecker().isOnline(getContext()) && savedProgress != null) {

                                readerIntent.putExtra("chapters key", savedProgress.chapter);
                                readerIntent.putExtra("page key", savedProgress.page);
                            } else if (progressCursor != null && progressCursor.getCount() == 1) {
                                // Moves from before the first row onto the single row.
                                progressCursor.moveToNext();

                                readerIntent.putExtra("chapters key", progressCursor.getString(progressCursor.getColumnIndex("online_manga_data_chapter")));
                                readerIntent.putExtra("page key", progressCursor.getString(progressCursor.getColumnIndex("online_manga_data_page")));
                            }

                            // Records which manga is open under the online manga-name preference
                            // key before the ad screen shows.
                            SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                            sharedPreferencesEditor.putString(getContext().getString(R.string.manga_name_online), mangaInfo.getName());
                            sharedPreferencesEditor.apply();

                            showAdIntent = new Intent(getContext(), ShowAdActivity.class);

                            // The reader itself is started in onActivityResult once this request
                            // code 100 comes back.
                            startActivityForResult(showAdIntent
                                    .putExtra("online reader", "online reader"), 100);
                        }

                        if (progressCursor != null) {
                            progressCursor.close();
                        }
                        return;
                    }
                    if (progressCursor != null) {
                        progressCursor.close();
                    }

                    // Start path: records chapter 1 page 1 as a new local progress row.
                    ContentValues cv = new ContentValues();
                    cv.put("online_manga_data_name", mangaInfo.getName());
                    cv.put("online_manga_data_chapter", "1");
                    cv.put("online_manga_data_page", "1");

                    getActivity().getContentResolver().insert(OnlineMangaDataContract.onlineMangaDataUri,
                            cv);

                    // Under the same sync conditions the start point is also written to Firebase;
                    // the reference is created here if the listeners above were never registered.
                    if (user != null && PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getString(R.string.online_reader_data_sync_key), false)
                            && new NetworkChecker().isOnline(getContext())) {
                        ChapterPage chapterPage = new ChapterPage("1", "1");

                        // dbReference is null when the sync conditions failed during onCreateView
                        // but hold now.
                        if (dbReference == null) {
                            dbReference = FirebaseDatabase.getInstance().getReference();
                        }
                        dbReference.child("online_reader")
                                .child(user.getUid())
                                .child(StringUtils.toSlug(textViewMangaNameValue.getText().toString()))
                                .setValue(chapterPage.toMap());
                    }

                    // Highlights the chapter-1 item only when the chapters list exists and has a
                    // view holder bound at position 0. In normal order chapter 1 is at position 0;
                    // in reverse order it is the last item, highlighted only when the last visible
                    // position reaches the end.
                    if (MangaChaptersFragment.chaptersRecycler != null) {
                        if (MangaChaptersFragment.chaptersRecycler.findViewHolderForAdapterPosition(0) != null) {
                            if (!reverseOrder) {
                                RecyclerView.ViewHolder chapterViewHolder = MangaChaptersFragment.chaptersRecycler.findViewHolderForAdapterPosition(0);

                                View chapterView = chapterViewHolder.itemView;
                                ((CardView) chapterView.findViewById(R.id.fragment_manga_chapters_list_item_card_container))
                                        .setCardBackgroundColor(android.support.v4.content.ContextCompat
                                                .getColor(getActivity(), R.color.colorLightPrimary));
                            } else {
                                int position = ((GridLayoutManager) MangaChaptersFragment.chaptersRecycler
                                        .getLayoutManager())
                                        .findLastVisibleItemPosition();

                                // With 20 chapters in the list, highlighting happens only when
                                // position is 19 or more.
                                if (position + 1 >= MangaChaptersFragment.chaptersRecycler.getAdapter().getItemCount()) {
                                    RecyclerView.ViewHolder chapterViewHolder = MangaChaptersFragment.chaptersRecycler.findViewHolderForAdapterPosition(position);

                                    View chapterView = chapterViewHolder.itemView;
                                    ((CardView) chapterView.findViewById(R.id.fragment_manga_chapters_list_item_card_container))
                                            .setCardBackgroundColor(android.support.v4.content.ContextCompat
                                                    .getColor(getActivity(), R.color.colorLightPrimary));
                                }
                            }

                            // Marks chapter 1 only inside this branch; when no holder is bound at
                            // position 0, markedChapter is left unchanged.
                            MangaChaptersFragment.markedChapter = "1";
                        }
                    }

                    MangaDetailsFragment.readerLaunched = true;

                    // This new intent replaces any intent left from an earlier click, so
                    // onActivityResult always sees the latest choice.
                    readerIntent = new Intent(getActivity(), OnlineReaderActivity.class);

                    readerIntent.putExtra("chapters key", "1");
                    readerIntent.putExtra("manga key", mangaInfo.getName());
                    readerIntent.putExtra("page key", "1");

                    // The label switches to resume after one second, so a second click takes the
                    // resume path.
                    new Handler().postDelayed(() -> {
                        MangaDetailsFragment.startContinueView.setText(R.string.resume);
                    }, 1000);

                    SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

                    sharedPreferencesEditor.putString(getContext().getString(R.string.manga_name_online), mangaInfo.getName());
                    sharedPreferencesEditor.apply();

                    showAdIntent = new Intent(getContext(), ShowAdActivity.class);

                    startActivityForResult(showAdIntent
                            .putExtra("online reader", "online reader"), 100);
                } else {
                    es.dmoral.toasty.Toasty.info(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT, true).show();
                }
            });
        }

        return rootView;
    }

    /**
     * Fires intent that starts a new Activity.
     * @param requestCode Request code whatever is associated with this Intent.
     * @param resultCode Result code whatever this Intent returns.
     * @param data Result data returned by the finished Activity.
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 is handled. The reader starts only when all three extras are
        // non-null, so a resume with no known progress returns from the ad screen without opening
        // the reader.
        switch (requestCode) {
            case 100:
                if (readerIntent != null && readerIntent.getStringExtra("chapters key") != null
                        && readerIntent.getStringExtra("manga key") != null
                        && readerIntent.getStringExtra("page key") != null) {
                    startActivity(readerIntent);
                }

                break;
        }
    }
}
