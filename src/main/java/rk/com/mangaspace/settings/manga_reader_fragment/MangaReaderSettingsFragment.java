/*
 * Inflates the manga reader settings screen, hides its dividers and keeps three preference
 * summaries in line with the stored values. onCreate fills the summaries for orientation lock,
 * reader orientation and reverse chapter order from the default SharedPreferences, then registers
 * this fragment as a listener. onSharedPreferenceChanged afterwards refreshes only the reader
 * orientation summary, and onDestroy removes the listener.
 */
package rk.com.mangaspace.settings.manga_reader_fragment;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import rk.com.mangaspace.R;

public class MangaReaderSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{
    @Override
    public void setDividerHeight(int height)
    {
        // The height passed in is ignored, and every call sets the divider height to 0.
        super.setDividerHeight(0);
    }

    //===================================================================================================

    @Override
    public void setDivider(Drawable divider)
    {
        // Any divider passed in is replaced by a transparent drawable, so no divider shows
        // whatever a caller supplies.
        super.setDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    //===================================================================================================

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        addPreferencesFromResource(R.xml.pref_settings_manga_reader);
    }

    //===================================================================================================

    @Override
    public void onDestroy()
    {
        // Removes the listener registered in onCreate(Bundle instanceState), so the two must stay paired.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    //===================================================================================================

    @Override
    public void onCreate(Bundle instanceState)
    {
        // super.onCreate builds the preference screen through onCreatePreferences, so it must run
        // before the findPreference calls below, which would otherwise find nothing.
        super.onCreate(instanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Registered before the default value is written below, so that commit also notifies this
        // listener.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // A missing orientation_lock value reads as false and gets the off summary.
        if(sharedPreferences.getBoolean(getString(R.string.orientation_lock), false))
        {
            findPreference(getString(R.string.orientation_lock)).setSummary(getString(R.string.on));
        }
        else
        {
            findPreference(getString(R.string.orientation_lock)).setSummary(getString(R.string.off));
        }

        // The stored string is compared with the vertical and horizontal labels. A missing value
        // reads as an empty string and matches neither.
        if(sharedPreferences.getString(getString(R.string.reader_orientation), "").equals(getString(R.string.vertical)))
        {
            findPreference(getString(R.string.reader_orientation)).setSummary(getString(R.string.vertical));
        }
        else if(sharedPreferences.getString(getString(R.string.reader_orientation), "").equals(getString(R.string.horizontal)))
        {
            findPreference(getString(R.string.reader_orientation)).setSummary(getString(R.string.horizontal));
        }
        else
        {
            // Any other value, missing included, is overwritten with vertical. commit writes
            // synchronously before the summary is set, so the stored value and the shown summary
            // agree.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putString(getString(R.string.reader_orientation), getString(R.string.vertical));
            editor.commit();

            findPreference(getString(R.string.reader_orientation)).setSummary(getString(R.string.vertical));
        }

        if(sharedPreferences.getBoolean(getString(R.string.fragment_chapters_reverse_order), false))
        {
            findPreference(getString(R.string.fragment_chapters_reverse_order)).setSummary(getString(R.string.on));
        }
        else
        {
            findPreference(getString(R.string.fragment_chapters_reverse_order)).setSummary(getString(R.string.off));
        }


    }

    //===================================================================================================

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only the literal key reader_orientation is handled. Changes to any other key leave its
        // summary as onCreate set it.
        switch(key)
        {
            case "reader_orientation":
            {
                // A value that is neither vertical nor horizontal leaves the current summary
                // unchanged.
                if(sharedPreferences.getString(getString(R.string.reader_orientation), "").equals(getString(R.string.vertical)))
                {
                    findPreference(getString(R.string.reader_orientation)).setSummary(getString(R.string.vertical));
                }
                else if(sharedPreferences.getString(getString(R.string.reader_orientation), "").equals(getString(R.string.horizontal)))
                {
                    findPreference(getString(R.string.reader_orientation)).setSummary(getString(R.string.horizontal));
                }

                break;
            }
        }
    }

    //===================================================================================================

}
