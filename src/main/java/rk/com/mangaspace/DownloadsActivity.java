/*
 * Lets the user choose chapters of one manga and start their download. onCreate fills the static
 * chapters list with "1" up to lastChapter, reversed when the reverse-order preference is set, and
 * the static selectedChapters set holds the current choice. The clear icon empties that set and
 * the range dialog fills it. The download icon checks the selection, free space, the network and
 * whether MangaSpaceIntentService is busy, then opens ShowAdActivity with request code 100.
 * onActivityResult, on that code, checks the network and busy flag again and starts the service
 * with the manga and the chosen chapter numbers. On recreation the chapter list and a rotated flag
 * come from the saved state, so the list is not reversed twice.
 */
package rk.com.mangaspace;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import rk.com.mangaspace.model.details.MangaInfo;
import rk.com.mangaspace.network.NetworkChecker;
import rk.com.mangaspace.services.intent_services.MangaSpaceIntentService;
import rk.com.mangaspace.ui_utils.downloads.DownloadsAdapter;

public class DownloadsActivity extends AppCompatActivity {

    /**
     * Chapter numbers as strings in display order, replaced on every onCreate.
     */
    public static ArrayList<String> chapters;
    /**
     * Chapter numbers chosen for download; being a set, a number chosen twice is kept once. It is
     * not saved in the bundle, so a recreated activity sees whatever the static field still holds.
     */
    public static HashSet<String> selectedChapters;
    /**
     * Set to true once onCreate has filled chapters.
     */
    public static boolean initialized;
    @BindView(R.id.download_manga_download_arrow_icon)
    ImageView downloadArrowIcon;
    @BindView(R.id.download_manga_recycler)
    RecyclerView downloadMangaRecycler;
    @BindView(R.id.download_manga_detail_toolbar)
    Toolbar downloadMangaToolbar;
    @BindView(R.id.download_manga_category_name)
    TextView titleTextView;
    @BindView(R.id.download_manga_numbered_list_icon)
    ImageView numberedListIcon;
    @BindView(R.id.download_manga_swipe_icon)
    ImageView swipeIcon;
    private MangaInfo mangaInfo;
    /**
     * On a fresh launch this must parse as an int, or Integer.parseInt in onCreate throws.
     */
    private String lastChapter;
    /**
     * Number of chapters, used as the upper bound in the range dialog.
     */
    private int chapterCount;
    private DownloadsAdapter adapter;
    /**
     * True only when restored from saved state, whose chapter list is already in display order.
     */
    private boolean rotated = false;

    /**
     * Free space on the data partition in whole megabytes, truncated. For example, 51200 free
     * blocks of 4096 bytes give 209,715,200 bytes, which is 200 MB.
     */
    public static long getFreeSpaceMb() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Casting to double before multiplying keeps the product of the two ints from overflowing.
        double bytesAvailable = (double) stat.getBlockSize() * stat.getAvailableBlocks();
        return (long) (bytesAvailable / Math.pow(1024, 2));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when ShowAdActivity is opened; every result code is
        // handled the same way.
        if (requestCode == 100) {
            int message;
            if (new NetworkChecker().isOnline(this)) {
                // Network and busy state are checked again because either may have changed while
                // the ad screen was open.
                if (!MangaSpaceIntentService.isDownloading) {
                    Intent intent = new Intent(this, MangaSpaceIntentService.class);
                    intent.setAction("rk.com.mangaspace.services.intent_services.action.DOWNLOAD_MANGA");
                    intent.putExtra("mangaInfoObject", mangaInfo);
                    // The set is copied into a list before the next line replaces it, so the
                    // intent keeps the chosen numbers.
                    intent.putStringArrayListExtra("episodesToDownload", new ArrayList<>(selectedChapters));
                    selectedChapters = new HashSet<>();
                    adapter.notifyDataSetChanged();
                    startService(intent);
                    message = R.string.download_started;
                } else {
                    message = R.string.please_wait_for_current_download_to_finish;
                }
            } else {
                message = R.string.no_network;
            }
            // A single toast reports whichever of the three outcomes was reached.
            es.dmoral.toasty.Toasty.info(DownloadsActivity.this, getString(message), Toast.LENGTH_SHORT, true).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manga);

        ButterKnife.bind(this);

        setSupportActionBar(downloadMangaToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.Montserrat_Bold)));

        // Kept so onActivityResult can pass it on to the service.
        mangaInfo = getIntent().getParcelableExtra("mangaInfoObject");
        lastChapter = getIntent().getStringExtra("lastChapter");

        // Fresh launch: lastChapter "3" gives ["1", "2", "3"] and an empty selection.
        if (savedInstanceState == null) {
            chapters = new ArrayList<>();
            selectedChapters = new HashSet<>();
            for (int i = 0; i < Integer.parseInt(lastChapter); i++) {
                chapters.add(Integer.toString(i + 1));
            }
        } else {
            // The saved list is already in the order it was shown, reversed or not.
            chapters = savedInstanceState.getStringArrayList("chapters key");
            rotated = savedInstanceState.getBoolean("is rotated");
        }

        chapterCount = chapters.size();
        initialized = true;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean reverseOrder = preferences.getBoolean(getString(R.string.fragment_chapters_reverse_order), false);

        // Skipped after a restore so a reversed list is not flipped back; for example, ["1", "2",
        // "3"] becomes ["3", "2", "1"] only on a fresh launch.
        if (reverseOrder && !rotated) {
            Collections.reverse(chapters); // Reverse the chapter order if the preference is set to reverse order.
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        downloadMangaRecycler.setLayoutManager(layoutManager);
        downloadMangaRecycler.setHasFixedSize(true);

        adapter = new DownloadsAdapter(this, lastChapter);
        downloadMangaRecycler.setAdapter(adapter);

        // Clears the selection by putting a new empty set in place.
        swipeIcon.setOnClickListener(v -> {
            selectedChapters = new HashSet<>();
            adapter.notifyDataSetChanged();
        });

        numberedListIcon.setOnClickListener(v -> {
            // Together these checks require at least two chapters, because a range needs two
            // distinct ends.
            if (chapters != null && chapters.size() > 0 && chapters.size() != 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadsActivity.this);

                LayoutInflater inflater = getLayoutInflater();

                View dialogView = inflater.inflate(R.layout.download_manga_alert_dialog, null);
                TextView rangeTitle = dialogView.findViewById(R.id.download_manga_text_view_title);
                rangeTitle.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.Montserrat_Bold)));

                TextView possibleRange = dialogView.findViewById(R.id.download_manga_possible_range);
                possibleRange.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.Montserrat_Bold)));

                // Code to display the explicit range of possible numbers.
                possibleRange.setText(getString(R.string.start_range) + chapterCount);

                final EditText startNumberField = dialogView.findViewById(R.id.download_manga_edit_text_start_range);
                startNumberField.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.Proxima_Nova_Regular)));

                final EditText endNumberField = dialogView.findViewById(R.id.download_manga_edit_text_end_range);
                endNumberField.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.Proxima_Nova_Regular)));

                final ImageView okButton = dialogView.findViewById(R.id.download_manga_ok_button);

                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.show();

                // If either field is empty, nothing happens and the dialog stays open.
                okButton.setOnClickListener(v1 -> {
                    String startNumber = startNumberField.getText().toString();
                    String endNumber = endNumberField.getText().toString();

                    if (!startNumber.isEmpty() && !endNumber.isEmpty()) { // Check for empty fields.
                        // Neither number may start with a 0, the beginning number must be below the ending number
                        // and both must lie within the possible range; more than 9 digits never do, and
                        // would not parse as an int.
                        if (!startNumber.startsWith("0") && !endNumber.startsWith("0")
                                && startNumber.length() <= 9 && endNumber.length() <= 9
                                && Integer.parseInt(startNumber) <= Integer.parseInt(endNumber)
                                && Integer.parseInt(startNumber) != Integer.parseInt(endNumber)
                                && Integer.parseInt(startNumber) < chapterCount && Integer.parseInt(endNumber) <= chapterCount) {
                            // With 10 chapters, "3" and "7" pass the check, while "7" and "3", "5"
                            // and "5", "03", or an end of "11" all show the error toast.
                            int rangeStart = Integer.parseInt(startNumber);
                            int rangeEnd = Integer.parseInt(endNumber);
                            // Place the numbers inside selectedChapters object.
                            selectedChapters = new HashSet<>();
                            // The range is inclusive, so 3 to 7 adds five entries. i + "" gives
                            // the same form as Integer.toString in onCreate, so the entries match
                            // the strings in chapters.
                            for (int i = rangeStart; i <= rangeEnd; i++) {
                                selectedChapters.add(i + "");
                            }
                            adapter.notifyDataSetChanged();
                            // The dialog closes only after a valid range has been applied.
                            dialog.cancel();
                        } else {
                            es.dmoral.toasty.Toasty.info(DownloadsActivity.this, getString(R.string.please_enter_valid_numbers), Toast.LENGTH_SHORT, true).show();
                        }
                    }
                });
            } else {
                // Shown when there are fewer than two chapters.
                es.dmoral.toasty.Toasty.info(DownloadsActivity.this, getString(R.string.range_feature_requires), Toast.LENGTH_SHORT, true).show();
            }
        });

        downloadArrowIcon.setOnClickListener(v -> {
            if (selectedChapters != null) {
                int message;
                if (!selectedChapters.isEmpty()) {
                    // Needs 100 MB plus 10 MB per chapter; for example, 5 chapters need 150 MB
                    // free.
                    if (DownloadsActivity.getFreeSpaceMb() >= 100 + (selectedChapters.size() * 10)) {
                        if (new NetworkChecker().isOnline(DownloadsActivity.this)) {
                            if (!MangaSpaceIntentService.isDownloading) {
                                // The download itself starts in onActivityResult once the ad
                                // screen returns; the return skips the toast below.
                                startActivityForResult(new Intent(DownloadsActivity.this, ShowAdActivity.class).putExtra("downloads", "downloads"), 100);
                                return;
                            } else {
                                message = R.string.please_wait_for_current_download_to_finish;
                            }
                        } else {
                            message = R.string.no_network;
                        }
                    } else {
                        message = R.string.process_requires_more_free_space;
                    }
                } else {
                    message = R.string.please_select_chapters_to_download;
                }
                // Reports whichever check failed first.
                es.dmoral.toasty.Toasty.info(DownloadsActivity.this, getString(message), Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true in saved state, so every recreation skips the reverse-order step in
        // onCreate.
        outState.putBoolean("is rotated", true);
        if (chapters != null) {
            outState.putStringArrayList("chapters key", chapters);
        }
    }
}
