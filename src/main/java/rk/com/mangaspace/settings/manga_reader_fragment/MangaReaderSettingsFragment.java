package rk.com.mangaspace.settings.manga_reader_fragment;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.g;
import android.support.v7.preference.j;

import rk.com.mangaspace.R;

/**
 * Reader settings screen. It shows each preference's current value as its text and keeps the
 * orientation entry in step with later changes.
 */
public class MangaReaderSettingsFragment extends g implements SharedPreferences.OnSharedPreferenceChangeListener
{
    @Override
    public void d(int i)
    {
        // The argument is ignored; 0 is always passed to super.
        super.d(0);
    }

    //===================================================================================================

    @Override
    public void a(Drawable divider)
    {
        // The given drawable is ignored; a transparent one is always passed instead.
        super.a(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    //===================================================================================================

    @Override
    public void a(Bundle bundle, String s)
    {
        e(R.xml.pref_settings_manga_reader);
    }

    //===================================================================================================

    @Override
    public void a()
    {
        // Removes the listener registered in a(Bundle instanceState), so the two must stay paired.
        j.a(o()).unregisterOnSharedPreferenceChangeListener(this);

        super.a();
    }

    //===================================================================================================

    @Override
    public void a(Bundle instanceState)
    {
        super.a(instanceState);

        SharedPreferences sharedPreferences = j.a(o());

        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Orientation lock and reverse order show off when never set.
        if(sharedPreferences.getBoolean(a(R.string.orientation_lock), false))
        {
            a(a(R.string.orientation_lock)).a(a(R.string.on));
        }
        else
        {
            a(a(R.string.orientation_lock)).a(a(R.string.off));
        }

        if(sharedPreferences.getString(a(R.string.reader_orientation), "").equals(a(R.string.vertical)))
        {
            a(a(R.string.reader_orientation)).a(a(R.string.vertical));
        }
        else if(sharedPreferences.getString(a(R.string.reader_orientation), "").equals(a(R.string.horizontal)))
        {
            a(a(R.string.reader_orientation)).a(a(R.string.horizontal));
        }
        else
        {
            // Any stored orientation other than vertical or horizontal, including none, is
            // replaced by vertical and written at once with commit.
            SharedPreferences.Editor prefsPrivateEditor = j.a(q()).edit();
            prefsPrivateEditor.putString(a(R.string.reader_orientation), a(R.string.vertical));
            prefsPrivateEditor.commit();

            a(a(R.string.reader_orientation)).a(a(R.string.vertical));
        }

        if(sharedPreferences.getBoolean(a(R.string.fragment_chapters_reverse_order), false))
        {
            a(a(R.string.fragment_chapters_reverse_order)).a(a(R.string.on));
        }
        else
        {
            a(a(R.string.fragment_chapters_reverse_order)).a(a(R.string.off));
        }


    }

    //===================================================================================================

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        switch(key)
        {
            // This label must equal the text of R.string.reader_orientation. Other keys are
            // ignored, and an unknown orientation value leaves the shown text unchanged.
            case "reader_orientation":
            {
                if(sharedPreferences.getString(a(R.string.reader_orientation), "").equals(a(R.string.vertical)))
                {
                    a(a(R.string.reader_orientation)).a(a(R.string.vertical));
                }
                else if(sharedPreferences.getString(a(R.string.reader_orientation), "").equals(a(R.string.horizontal)))
                {
                    a(a(R.string.reader_orientation)).a(a(R.string.horizontal));
                }

                break;
            }
        }
    }

    //===================================================================================================

}
