/*
 * Shows a list of settings sections and, when one is tapped, puts that section's fragment into the
 * container on the back stack. A back-stack listener keeps the list visible only while the stack
 * is empty. The up arrow closes an open section before it leaves the screen.
 */
package rk.com.mangaspace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import rk.com.mangaspace.settings.main_screen_categories_fragment.MainScreenCategoriesFragment;
import rk.com.mangaspace.settings.manga_reader_fragment.MangaReaderSettingsFragment;
import rk.com.mangaspace.settings.notifications_fragment.NotificationSettingsFragment;
import rk.com.mangaspace.settings.online_data_sync.OnlineDataSyncSettingsFragment;
import rk.com.mangaspace.settings.version_number_fragment.VersionNumberSettingsFragment;
import rk.com.mangaspace.settings.widget_fragment.WidgetSettingsFragment;

/**
 * Lists the settings sections by title (array settings_sections, in the order of SECTIONS); a
 * picked section's fragment is shown in place of the list, and back returns to the list.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * The tapped list position indexes this array, so it needs at least as many entries as the
     * string array; a longer string array throws ArrayIndexOutOfBoundsException when one of the
     * extra rows is tapped. Each class is created by name, so it needs a public no-argument
     * constructor.
     */
    private static final Class<?>[] SECTIONS = {MainScreenCategoriesFragment.class, MangaReaderSettingsFragment.class,
            NotificationSettingsFragment.class, OnlineDataSyncSettingsFragment.class,
            WidgetSettingsFragment.class, VersionNumberSettingsFragment.class};

    private ListView sectionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setSupportActionBar(findViewById(R.id.settings_toolbar));
        // setSupportActionBar has just run, so getSupportActionBar is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sectionList = findViewById(R.id.settings_list);
        sectionList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.settings_sections)));
        // Each tap pushes one entry, so popping it with back or up brings the count to zero and
        // shows the list again.
        sectionList.setOnItemClickListener((parent, view, position, id) -> getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, Fragment.instantiate(this, SECTIONS[position].getName()))
                .addToBackStack(null)
                .commit());

        // The list shows only while no section is open, also after recreation with one open.
        getSupportFragmentManager().addOnBackStackChangedListener(this::showListWhenNoSection);
        showListWhenNoSection();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up leaves an open section for the list first, then goes to the parent screen.
        if (getSupportFragmentManager().popBackStackImmediate()) return true;
        return super.onSupportNavigateUp();
    }

    private void showListWhenNoSection() {
        // One open section gives a count of 1 and hides the list; after the pop the count is 0 and
        // the list shows again.
        sectionList.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
