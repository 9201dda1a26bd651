/*
 * Lists the downloaded chapters of one manga and lets the user mark and delete them. loadChapters
 * scans the cache directory for finished chapters, sorts them and passes them to setUpRecycler,
 * which builds an OfflineChaptersAdapter over the static chapterNumbers list. The marks live in
 * the static selectedChapters set. The reset icon and the range dialog replace that set and ask
 * the adapter to rebind. The trash icon deletes each marked chapter's files and list entry.
 * Deleting the last chapter also removes the manga's database row and directory and opens
 * OfflineMangaActivity.
 */
package rk.com.mangaspace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import rk.com.mangaspace.database.offline_manga.OfflineMangaContract;
import rk.com.mangaspace.ui_utils.offlinechapters.OfflineChaptersAdapter;

public class OfflineChaptersActivity extends AppCompatActivity {

    /**
     * Found with findViewById in onCreate rather than bound by ButterKnife. It is static and
     * reassigned on every onCreate, so it points at the newest instance's view.
     */
    @SuppressLint("StaticFieldLeak")
    public static RecyclerView chaptersRecycler;
    /**
     * Chapter directory names as decimal strings, in ascending numeric order, or descending when
     * the reverse-order preference is on. The adapter, the range dialog and the trash handler all
     * read this one list.
     */
    public static ArrayList<String> chapterNumbers;
    /**
     * Names of the chapters marked for deletion. Every reset in this class assigns a new HashSet
     * instead of clearing the old one.
     */
    public static HashSet<String> selectedChapters;
    @BindView(R.id.offline_chapters_trash_icon)
    ImageView trashIcon;
    @BindView(R.id.offline_chapters_toolbar)
    Toolbar offlineChaptersToolbar;
    @BindView(R.id.offline_chapters_name)
    TextView titleTextView;
    @BindView(R.id.offline_chapters_swipe_icon)
    ImageView swipeIcon;
    @BindView(R.id.offline_chapters_numbered_list_icon)
    ImageView numberedListIcon;
    private String mangaId;
    /**
     * Taken from the "mangaName" extra. It is passed to the adapter, shown in the optional toast,
     * and appended to the content URI when the last chapter is deleted.
     */
    private String mangaName;
    OfflineChaptersAdapter adapter;

    @Override
    protected void onDestroy() {
        // On a configuration change this runs after onSaveInstanceState, whose bundle already
        // holds the list, so dropping the static copy loses nothing there.
        chapterNumbers = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list in its displayed order, so a recreated screen shows it without rescanning
        // the disk and keeps any reversal.
        outState.putStringArrayList("offlineChapters", chapterNumbers);
    }

    /**
     * Rebuilds chapterNumbers from cache/Offline Manga/<mangaId>/<chapter> and then shows it. When
     * the manga directory is missing or empty, the list stays empty.
     */
    private void loadChapters() {
        chapterNumbers = new ArrayList<>();
        File offlineMangaDir = new File(this.getCacheDir(), "Offline Manga");
        File mangaDir = new File(offlineMangaDir, mangaId);
        String[] directories = mangaDir.list();
        if (directories != null && directories.length > 0) {
            for (int j = 0; j < directories.length; j++) {
                File directory = new File(mangaDir, directories[j]);
                File downloadedChapter;
                String[] localChapterFiles = directory.list();
                if (localChapterFiles != null && localChapterFiles.length > 0) {
                    for (int k = 0; k < localChapterFiles.length; k++) {
                        downloadedChapter = new File(directory, localChapterFiles[k]);
                        // Only a chapter directory holding a download_ok.bin file is listed, so a
                        // chapter whose download did not finish is left out.
                        if (downloadedChapter.getName().equals("download_ok.bin")) {
                            chapterNumbers.add(directory.getName());
                        }
                    }
                }
            }
            // Sorting as ints makes the order numeric: directories "10", "2" and "9" come out as
            // "2", "9", "10", not the string order "10", "2", "9". Every listed directory name
            // therefore has to parse as an int.
            ArrayList<Integer> intChapterNumbers = new ArrayList<>();
            for (String number :
                    chapterNumbers) {
                intChapterNumbers.add(Integer.parseInt(number));
            }
            Collections.sort(intChapterNumbers);
            chapterNumbers = new ArrayList<>();
            for (int i :
                    intChapterNumbers) {
                chapterNumbers.add(Integer.toString(i));
            }
        }
        // Reversal comes after the sort, so the list is sorted one way or the other; the range
        // dialog relies on this and compares only the first and last entries.
        boolean reverseOption = PreferenceManager.getDefaultSharedPreferences(this).getBoolean   //this is key for preference
                (getString(R.string.fragment_chapters_reverse_order), false);

        if (reverseOption) {
            Collections.reverse(chapterNumbers);

        }

        setUpRecycler();
    }

    /**
     * Builds a new adapter over whatever list chapterNumbers refers to now, so it has to run again
     * whenever that field is given a new list.
     */
    private void setUpRecycler() {

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        chaptersRecycler.setLayoutManager(manager);
        chaptersRecycler.setHasFixedSize(true);
        adapter = new OfflineChaptersAdapter(this, chapterNumbers, mangaName);
        chaptersRecycler.setAdapter(adapter);
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_chapters);
        ButterKnife.bind(this);
        setSupportActionBar(offlineChaptersToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.Montserrat_Bold)));
        chaptersRecycler = findViewById(R.id.offline_chapters_recycler);
        mangaId = getIntent().getStringExtra("mangaId");
        mangaName = getIntent().getStringExtra("mangaName");

        // A fresh start rescans the disk and clears the selection. On recreation the list comes
        // from the saved state, and selectedChapters keeps its static value, or starts empty when
        // the process was killed meanwhile.
        if (savedInstanceState == null) {
            selectedChapters = new HashSet<>();
            loadChapters();
            setUpRecycler();
        } else {
            if (selectedChapters == null) {
                selectedChapters = new HashSet<>();
            }
            if (savedInstanceState.containsKey("offlineChapters")) {
                chapterNumbers = savedInstanceState.getStringArrayList("offlineChapters");
                setUpRecycler();
            }
        }
        // Drops every mark by swapping in an empty set, then has the adapter rebind all rows.
        swipeIcon.setOnClickListener(view -> {
            selectedChapters = new HashSet<>();
            adapter.notifyDataSetChanged();
        });

        numberedListIcon.setOnClickListener(view -> {
            // A range needs at least two chapters, because an accepted start must be strictly
            // below the end.
            if (chapterNumbers.size() <= 0 || chapterNumbers.size() == 1) {
                es.dmoral.toasty.Toasty.info(this, getString(R.string.range_feature_requires), Toast.LENGTH_SHORT, true).show();
                return;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(OfflineChaptersActivity.this);
            View rangeDialogView = getLayoutInflater().inflate(R.layout.download_manga_alert_dialog, null);

            TextView rangeTitle = rangeDialogView.findViewById(R.id.download_manga_text_view_title);
            rangeTitle.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.Montserrat_Bold)));

            TextView rangePossible = rangeDialogView.findViewById(R.id.download_manga_possible_range);
            rangePossible.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.Montserrat_Bold)));
            String headChapter;
            // Either end of the sorted list can hold the lowest chapter. With the reversed list 20
            // … 1, the first entry 20 is larger, so the text reads "Range:1-20", the same as for
            // the unreversed list.
            if (Integer.parseInt(chapterNumbers.get(0)) > Integer.parseInt(chapterNumbers.get(chapterNumbers.size() - 1))) {
                headChapter = chapterNumbers.get(chapterNumbers.size() - 1);
                String tailChapter = chapterNumbers.get(0);
                rangePossible.setText("Range:" + headChapter + "-" + tailChapter);
            } else {
                headChapter = chapterNumbers.get(0);
                String tailChapter = chapterNumbers.get(chapterNumbers.size() - 1);
                rangePossible.setText("Range:" + headChapter + "-" + tailChapter);
            }
            EditText startRange = rangeDialogView.findViewById(R.id.download_manga_edit_text_start_range);
            startRange.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.Proxima_Nova_Regular)));
            EditText endRange = rangeDialogView.findViewById(R.id.download_manga_edit_text_end_range);
            endRange.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.Proxima_Nova_Regular)));
            ImageView okButton = rangeDialogView.findViewById(R.id.download_manga_ok_button);
            builder.setView(rangeDialogView);

            final AlertDialog dialog = builder.create();
            dialog.show();

            okButton.setOnClickListener(v -> {
                String start = startRange.getText().toString();
                String end = endRange.getText().toString();

                if (start.isEmpty() || end.isEmpty()) {
                    return;
                }
                // The larger of the two ends is the highest downloaded chapter, whichever order
                // the list is in.
                int maxChapter = Integer.parseInt(Integer.parseInt(chapterNumbers.get(0)) > Integer.parseInt(chapterNumbers.get(chapterNumbers.size() - 1)) ? chapterNumbers.get(0) : chapterNumbers.get(chapterNumbers.size() - 1));
                // Accepted input has no leading zero, start strictly below end, start below
                // maxChapter and end no higher than maxChapter. With chapters 1 to 20, "5"-"20"
                // passes, while "05"-"9", "8"-"8" and "3"-"21" are rejected, as is a number of
                // more than 9 digits, which would not parse as an int.
                if (start.startsWith("0")
                        || end.startsWith("0")
                        || start.length() > 9 || end.length() > 9
                        || Integer.parseInt(start) > Integer.parseInt(end)
                        || Integer.parseInt(start) == Integer.parseInt(end)
                        || Integer.parseInt(start) >= maxChapter
                        || Integer.parseInt(end) > maxChapter) {

                    es.dmoral.toasty.Toasty.info(OfflineChaptersActivity.this, getString(R.string.please_enter_valid_numbers), Toast.LENGTH_SHORT, true).show();
                    return;
                }
                int actualStart = Integer.parseInt(start);
                int actualEnd = Integer.parseInt(end);

                //  initializes a new list, every 'OK' click on Range download
                selectedChapters = new HashSet<>();
                //  iterates through the pool of offline cached chapters, and marks the ones contained
                //  within the range of those chapters selected, so later on we can delete them
                for (int i = actualStart; i <= actualEnd; i++) {

                    // Every integer in the range is tried, and only the downloaded ones are kept.
                    // With chapters 1, 2, 5 and 7 and the range 2 to 6, the set becomes {2, 5}.
                    // The string match works because the names were rebuilt with Integer.toString.
                    if (chapterNumbers.contains("" + i)) {
                        selectedChapters.add("" + i);
                    }
                }
                // The dialog closes only after valid input; a rejected entry leaves it open for
                // another try.
                adapter.notifyDataSetChanged();
                dialog.cancel();
            });
        });

        trashIcon.setOnClickListener(view -> {
            if (selectedChapters.size() <= 0) {
                es.dmoral.toasty.Toasty.info(OfflineChaptersActivity.this, getString(R.string.please_mark_chapters_to_delete), Toast.LENGTH_SHORT, true).show();
                return;
            }

            File offlineMangaDir = new File(this.getCacheDir(), "Offline Manga");
            File mangaDir = new File(offlineMangaDir, mangaId);

            // Each chapter directory is emptied file by file before it is removed, because
            // File.delete removes a directory only when it is empty.
            for (String chapter : selectedChapters) {
                File chapterDir = new File(mangaDir, chapter);
                for (String file : chapterDir.list()) {
                    new File(chapterDir, file).delete();
                }
                chapterDir.delete();
                // The position is looked up before the name leaves the list, because indexOf would
                // return -1 after the removal.
                adapter.notifyItemRemoved(chapterNumbers.indexOf(chapter));
                chapterNumbers.remove(chapter);
            }
            // Deleting the last chapter removes the whole manga. The flag is read by
            // OfflineMangaActivity.onStart. The database row is deleted through the offline manga
            // URI with mangaName as the last path segment, and the now empty manga directory is
            // removed.
            if (chapterNumbers.size() == 0) {
                OfflineMangaActivity.mangaRemoved = true;
                Uri uri = OfflineMangaContract.offlineMangaUri;
                uri = uri.buildUpon().appendPath(mangaName).build();
                getContentResolver().delete(uri, null, null);
                mangaDir.delete();
                startActivity(new Intent(this, OfflineMangaActivity.class));
                return;
            }
            selectedChapters = new HashSet<>();
            adapter.notifyDataSetChanged();
        });


        // An intent carrying the action "showMangaToast" also shows the manga name in a toast when
        // the screen opens.
        if (getIntent() != null && getIntent().getAction() != null) {
            if (getIntent().getAction().equals("showMangaToast")) {
                es.dmoral.toasty.Toasty.info(this, mangaName, Toast.LENGTH_SHORT, true).show();
            }
        }
    }

}
