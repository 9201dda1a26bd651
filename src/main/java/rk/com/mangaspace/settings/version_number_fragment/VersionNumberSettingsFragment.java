/*
 * Shows the version number settings by inflating the pref_seetings_version_number resource into
 * this preference fragment.
 */
package rk.com.mangaspace.settings.version_number_fragment;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import rk.com.mangaspace.R;

public class VersionNumberSettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_seetings_version_number);
    }
}
