/*
 * Settings screen for scheduled notifications: it shows the notification preferences and turns
 * changes to three switches into alarms that broadcast to NotificationReceiver. Turning a daily
 * switch on opens a non-cancelable time picker. The picker's listener stores the chosen time as
 * "HH:mm" in the default shared preferences, shows it as the switch summary and schedules a single
 * alarm at the next occurrence of that time. Turning a switch off cancels the alarm with the same
 * action. Every alarm uses request code 1 and differs only by intent action, which keeps the
 * PendingIntents apart and lets cancelAlarm find the one scheduled.
 */
package rk.com.mangaspace.settings.notifications_fragment;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Random;

import rk.com.mangaspace.R;

import static java.util.Calendar.DATE;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.SECOND;

public class NotificationSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_settings_notifications);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This registration is removed in onDestroy(), before the superclass call there.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // A stored time becomes the summary. It is shown as stored when the device uses 24-hour
        // time, and otherwise through formatTime, so "19:30" shows as "07:30 PM". An empty string
        // means no time was ever chosen, and the summary is left unchanged.
        String preferenceTimeLatestInfoString = sharedPreferences.getString(getString(R.string.notification_time_latests_releases), "");
        if (!preferenceTimeLatestInfoString.equals("")) {
            if (android.text.format.DateFormat.is24HourFormat(getContext()))
                findPreference(getString(R.string.latest_releases_notification_key)).setSummary(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getString(R.string.notification_time_latests_releases), ""));
            else
                findPreference(getString(R.string.latest_releases_notification_key)).setSummary(formatTime(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getString(R.string.notification_time_latests_releases), "")));
        }
        // Same handling for the favorites time and switch.
        String preferenceTimeFavoritesInfoString = sharedPreferences.getString(getString(R.string.notification_time_favorites), "");
        if (!preferenceTimeFavoritesInfoString.equals("")) {
            if (android.text.format.DateFormat.is24HourFormat(getContext()))
                findPreference(getString(R.string.favorites_notification_key)).setSummary(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getString(R.string.notification_time_favorites), ""));
            else
                findPreference(getString(R.string.favorites_notification_key)).setSummary(formatTime(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getString(R.string.notification_time_favorites), "")));
        }
    }

    /**
     * Ignores the argument and always installs a transparent divider, and setDividerHeight
     * likewise forces zero, so the list shows no dividers whatever the caller passes.
     */
    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setDividerHeight(int height) {
        super.setDividerHeight(0);
    }

    /**
     * Runs on each preference write. The case labels are literal keys, while the branches read the
     * switch state through string resources, so those resource values must equal these labels.
     * Keys not listed return at once, so writes to other preferences never touch the alarms.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String alarmIntentAction;
        switch (key) {
            case "latest_releases_notification":
                // Switch turned on: nothing is scheduled here. The picker is shown, scheduling
                // waits for timeSetListener, and the return skips cancelAlarm. The picker's tag is
                // what the listener later uses to tell which notification the time belongs to.
                if (sharedPreferences.getBoolean(getString(R.string.latest_releases_notification_key), false)) {
                    DialogFragment timePickerFragment = new TimePickerFragment(timeSetListener);
                    timePickerFragment.setCancelable(false);
                    timePickerFragment.show(getActivity().getFragmentManager(), getString(R.string.time_picker_latest_releases_tag));
                    return;
                }
                // Switch turned off: the break leads to cancelAlarm with this action.
                alarmIntentAction = "rk.com.mangaspace.latest_releases_notification";
                break;
            case "favorites_notification":
                if (sharedPreferences.getBoolean(getString(R.string.favorites_notification_key), false)) {
                    DialogFragment timePickerFragment = new TimePickerFragment(timeSetListener);
                    timePickerFragment.setCancelable(false);
                    timePickerFragment.show(getActivity().getFragmentManager(), getString(R.string.time_picker_favorites));
                    return;
                }
                alarmIntentAction = "rk.com.mangaspace.favorites_notification";
                break;
            case "hourly_favorites_check":
                // The hourly check has no picker; turning it on schedules its first run directly.
                if (sharedPreferences.getBoolean(getString(R.string.hourly_favorites_check_key), false)) {
                    AlarmManager alarmManager;
                    Calendar calendar;
                    Intent broadcastIntent;
                    alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    calendar = Calendar.getInstance();
                    // Schedule the first check at a random moment within the next hour
                    if (calendar.get(Calendar.HOUR_OF_DAY) == 23) {
                        // At 23 o'clock the next hour is midnight of the following day, so the
                        // hour becomes 0 and the date moves on by one. Otherwise the hour just
                        // goes up by one; at 14:20 the target hour becomes 15.
                        calendar.set(HOUR_OF_DAY, 0);
                        calendar.add(DATE, 1);
                    } else
                        calendar.set(HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
                    Random random = new Random();
                    // Minutes 0 to 59 and seconds 0 to 49 pick a moment in that next clock hour.
                    // With the 10000 ms added below, a switch turned on at 14:20 fires between
                    // 15:00:10 and 15:59:59.
                    int min = random.nextInt(60);
                    int sec = random.nextInt(50);
                    calendar.set(MINUTE, min);
                    calendar.set(SECOND, sec);
                    broadcastIntent = new Intent(getActivity(), NotificationReceiver.class);
                    broadcastIntent.setAction("rk.com.mangaspace.hourly_favorites_notification");
                    // Request code 1 is shared with the other alarms; the hourly action keeps this
                    // PendingIntent separate from theirs and equal to the one cancelAlarm
                    // rebuilds.
                    PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), 1, broadcastIntent, 0);
                    if (alarmManager != null)
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 10000, alarmIntent);
                        } else
                            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 10000, alarmIntent);
                    return;
                } else
                    alarmIntentAction = "rk.com.mangaspace.hourly_favorites_notification";
                break;
            default:
                return;
        }
        // Reached only when a switch was turned off.
        cancelAlarm(alarmIntentAction);
    }

    /**
     * Shared time-picker callback, also read by TimePickerFragment when it is rebuilt. It tells
     * which notification the time is for by which picker tag is present in the activity's fragment
     * manager. It then sets today's date to the chosen hour and minute with zero seconds and
     * schedules the alarm. The two tags are checked independently.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = (view, hours, minutes) -> {
        if (getActivity().getFragmentManager().findFragmentByTag(getString(R.string.time_picker_latest_releases_tag)) != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(HOUR_OF_DAY, hours);
            calendar.set(MINUTE, minutes);
            calendar.set(SECOND, 0);
            scheduleAlarm(calendar, "rk.com.mangaspace.latest_releases_notification");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            String min, hr;
            // Hours and minutes are zero-padded to two digits: 7 and 5 are stored as "07:05", and
            // 14 and 30 as "14:30". formatTime depends on this fixed layout.
            hr = Integer.toString(hours);
            if (hours >= 0 && hours <= 9)
                hr = "0" + hr;
            if (minutes >= 0 && minutes <= 9) {
                min = "0" + Integer.toString(minutes);
                editor.putString(getString(R.string.notification_time_latests_releases), hr + ":" + min);
            } else
                editor.putString(getString(R.string.notification_time_latests_releases), hr + ":" + minutes);
            editor.commit();
            // The summary is refreshed only while the preference is found on this screen, and it
            // is read back from the stored string, so it shows exactly what was saved.
            if (findPreference(getString(R.string.latest_releases_notification_key)) != null) {
                if (android.text.format.DateFormat.is24HourFormat(getContext()))
                    findPreference(getString(R.string.latest_releases_notification_key)).setSummary(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getString(R.string.notification_time_latests_releases), ""));
                else
                    findPreference(getString(R.string.latest_releases_notification_key)).setSummary(formatTime(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getString(R.string.notification_time_latests_releases), "")));
            }
        }
        // The favorites branch mirrors the one above with its own tag, time key, switch key and
        // action.
        if (getActivity().getFragmentManager().findFragmentByTag(getString(R.string.time_picker_favorites)) != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(HOUR_OF_DAY, hours);
            calendar.set(MINUTE, minutes);
            calendar.set(SECOND, 0);
            scheduleAlarm(calendar, "rk.com.mangaspace.favorites_notification");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            String min, hr;
            hr = Integer.toString(hours);
            if (hours >= 0 && hours <= 9)
                hr = "0" + hr;
            if (minutes >= 0 && minutes <= 9) {
                min = "0" + Integer.toString(minutes);
                editor.putString(getString(R.string.notification_time_favorites), "" + hr + ":" + min);
            } else
                editor.putString(getString(R.string.notification_time_favorites), "" + hr + ":" + minutes);
            editor.commit();
            if (findPreference(getString(R.string.favorites_notification_key)) != null) {
                if (android.text.format.DateFormat.is24HourFormat(getContext()))
                    findPreference(getString(R.string.favorites_notification_key)).setSummary(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getString(R.string.notification_time_favorites), ""));
                else
                    findPreference(getString(R.string.favorites_notification_key)).setSummary(formatTime(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getString(R.string.notification_time_favorites), "")));
            }
        }
    };

    /**
     * Schedules one alarm that broadcasts action to NotificationReceiver. The same action, request
     * code and flags give an equal PendingIntent, so a newly chosen time replaces the earlier
     * alarm for that action. A time already past is moved to tomorrow: at 20:00, choosing 08:00
     * gives 08:00 the next day.
     */
    private void scheduleAlarm(Calendar calendar, String action) {
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent broadcastIntent = new Intent(getActivity(), NotificationReceiver.class);
        broadcastIntent.setAction(action);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), 1, broadcastIntent, 0);

        // A time already passed today fires tomorrow
        if (calendar.before(Calendar.getInstance()))
            calendar.add(DATE, 1);

        // From M, setExactAndAllowWhileIdle lets the alarm fire during Doze. From KitKat up to M
        // setExact is used, and before KitKat set. Favorites fire 5000 ms after the chosen time,
        // so both alarms set to the same minute go off 5 s apart. Any other action schedules
        // nothing.
        if (alarmManager != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (action.equals("rk.com.mangaspace.latest_releases_notification")) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
                    } else if (action.equals("rk.com.mangaspace.favorites_notification"))
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 5000, alarmIntent);
                } else {
                    if (action.equals("rk.com.mangaspace.latest_releases_notification")) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
                    } else if (action.equals("rk.com.mangaspace.favorites_notification"))
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 5000, alarmIntent);
                }
            } else {
                if (action.equals("rk.com.mangaspace.latest_releases_notification"))
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
                else if (action.equals("rk.com.mangaspace.favorites_notification"))
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 5000, alarmIntent);
            }
        }
    }

    /**
     * Rebuilds the same intent and request code as scheduleAlarm, so getBroadcast yields a
     * PendingIntent equal to the scheduled one, which AlarmManager.cancel then matches.
     */
    private void cancelAlarm(String action) {
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent broadcastIntent = new Intent(getActivity(), NotificationReceiver.class);
        broadcastIntent.setAction(action);
        alarmManager.cancel(PendingIntent.getBroadcast(getActivity(), 1, broadcastIntent, 0));
    }

    @Override
    public void onDestroy() {
        // Uses the same default preferences as onCreate; after this, switch changes no longer
        // reach this fragment.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    // Converts a stored "HH:mm" time into 12-hour format
    String formatTime(String timeString) {
        String hourString, minuteString;
        Calendar calendar = Calendar.getInstance();
        // Expects the padded "HH:mm" form written by timeSetListener, with the hour in characters
        // 0-1 and the minutes in 3-4. Leading zeros are stripped before parsing, and the Calendar
        // is formatted as "hh:mm a". For example, "07:05" gives "07:05 AM" and "19:30" gives
        // "07:30 PM".
        hourString = timeString.substring(0, 2);
        minuteString = timeString.substring(3, 5);
        if (hourString.substring(0, 1).equals("0"))
            hourString = hourString.substring(1, 2);
        if (minuteString.substring(0, 1).equals("0"))
            minuteString = minuteString.substring(1, 2);
        calendar.set(HOUR_OF_DAY, Integer.parseInt(hourString));
        calendar.set(MINUTE, Integer.parseInt(minuteString));
        return DateFormat.format("hh:mm a", calendar).toString();
    }
}
