/*
 * Shows a time picker dialog and reports the chosen time to a listener from the notification
 * settings screen. The listener arrives through the constructor or, after the system rebuilds the
 * fragment, is taken from the NotificationSettingsFragment found among the activity's support
 * fragments.
 */
package rk.com.mangaspace.settings.notifications_fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {

    TimePickerDialog.OnTimeSetListener timeSetListener;

    /**
     * Used when the system recreates the fragment; the listener stays null until onCreateDialog
     * looks it up.
     */
    public TimePickerFragment() {
    }

    @SuppressLint("ValidFragment")
    public TimePickerFragment(TimePickerDialog.OnTimeSetListener timeSetListener) {
        this.timeSetListener = timeSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt by the system (rotation) through the no-argument constructor: the listener is
        // the open notification settings section's.
        if (timeSetListener == null)
            for (Fragment fragment : ((FragmentActivity) getActivity()).getSupportFragmentManager().getFragments())
                if (fragment instanceof NotificationSettingsFragment)
                    timeSetListener = ((NotificationSettingsFragment) fragment).timeSetListener;
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The picker starts at the current time and follows the device's 12- or 24-hour setting.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, timeSetListener, hour, minute, DateFormat.is24HourFormat(getActivity()));

        // The picker cannot be dismissed without choosing a time
        timePickerDialog.setOnShowListener(dialog -> timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE));
        // Clears the dialog's title.
        timePickerDialog.setTitle(null);
        return timePickerDialog;
    }
}
