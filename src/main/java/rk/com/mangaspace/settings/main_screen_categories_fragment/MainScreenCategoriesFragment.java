/*
 * Shows the main screen categories settings, inflated from the
 * pref_settings_main_screen_categories XML resource. Reading and saving the values is left to the
 * preference library, with no listener or summary logic of its own.
 */
package rk.com.mangaspace.settings.main_screen_categories_fragment;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import rk.com.mangaspace.R;

public class MainScreenCategoriesFragment extends PreferenceFragmentCompat
{
    //===================================================================================================

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        addPreferencesFromResource(R.xml.pref_settings_main_screen_categories);
    }

    //===================================================================================================
}
