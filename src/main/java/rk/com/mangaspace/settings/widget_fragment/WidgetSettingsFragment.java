/*
 * Shows the widget settings and keeps the latest-releases and favorites widget switches mutually
 * exclusive: while one is on, the other is disabled. onCreate applies this rule to the stored
 * values, and onSharedPreferenceChanged applies it again whenever either key changes.
 * MangaSpaceWidgetProvider reads the same two keys and checks latest releases first.
 */
package rk.com.mangaspace.settings.widget_fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import rk.com.mangaspace.R;

public class WidgetSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_settings_widget);
    }

    @Override
    public void setDivider(Drawable divider) {
        // The given drawable is ignored and replaced with a transparent one, and setDividerHeight
        // forces 0 the same way, so no divider lines appear.
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setDividerHeight(int height) {
        super.setDividerHeight(0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findPreference works here because super.onCreate has already inflated the screen through
        // onCreatePreferences.
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Latest releases is checked first, so if both keys were stored true, only favorites is
        // disabled and latest releases stays editable.
        if (sharedPreferences.getBoolean(getString(R.string.latest_releases_widget_key), false))
            findPreference(getString(R.string.favorites_widget_key)).setEnabled(false);
        else if (sharedPreferences.getBoolean(getString(R.string.favorites_widget_key), false))
            findPreference(getString(R.string.latest_releases_widget_key)).setEnabled(false);
    }

    @Override
    public void onDestroy() {
        // Unregistered where onCreate's registration ends, so a view made again still listens.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The case labels are literals, while each branch reads the value through a string
        // resource, so the two must name the same key.
        switch (key){

            case "latest_releases_widget":
                // Turning latest releases on disables favorites and turning it off enables
                // favorites again, so the user must clear one switch before choosing the other.
                if (sharedPreferences.getBoolean(
                        getString(R.string.latest_releases_widget_key), false))
                    findPreference(getString(R.string.favorites_widget_key)).setEnabled(false);
                else
                    findPreference(getString(R.string.favorites_widget_key)).setEnabled(true);
                break;

            case "favorites_widget":
                if (sharedPreferences.getBoolean(
                        getString(R.string.favorites_widget_key), false))
                    findPreference(getString(R.string.latest_releases_widget_key)).setEnabled(false);
                else
                    findPreference(getString(R.string.latest_releases_widget_key)).setEnabled(true);
                break;

            default:
                break;

        }
    }
}
