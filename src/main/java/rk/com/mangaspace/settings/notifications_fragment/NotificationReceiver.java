/*
 * Handles the boot broadcast and three alarm actions that drive update notifications. On boot it
 * re-arms the daily latest-releases and favorites alarms from their stored times, and the hourly
 * favorites alarm only when its preference is on. On an alarm action it first arms the next alarm
 * of that kind, then runs an AsyncTask that fetches the latest updates, keeps the entries dated
 * today, builds text for that action and posts a notification. The task's background and
 * main-thread steps share their results through the instance fields, and onReceive must build the
 * task before handleAction executes it.
 */
package rk.com.mangaspace.settings.notifications_fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import rk.com.mangaspace.R;
import rk.com.mangaspace.model.latest.UpdateList;
import rk.com.mangaspace.scraper.LatestFetcher;
import rk.com.mangaspace.database.favorites.FavoritesContract;
import rk.com.mangaspace.database.hourly_favorites.HourlyFavoritesContract;

public class NotificationReceiver extends BroadcastReceiver
{
    private static final String TAG = NotificationReceiver.class.getSimpleName();

    /**
     * Result of LatestFetcher.fetchLatestUpdates. When it is null, no text is built and
     * showNotification posts nothing.
     */
    private ArrayList<UpdateList.UpdateEntry> items;

    private AsyncTask<Void, Void, ArrayList<UpdateList.UpdateEntry>> loadTask;

    /**
     * Entries from items whose date reads today in any letter case; every action picks its entries
     * from this list.
     */
    private ArrayList<UpdateList.UpdateEntry> todayItems;

    /**
     * One notification line per entry, rebuilt by whichever action branch runs.
     */
    private ArrayList<String> lines;

    /**
     * Written on the background thread in loadItems and read on the main thread in
     * showNotification. Null or empty means no notification is posted.
     */
    StringBuilder notificationText;
    /**
     * Read by scheduleNotification to tell a boot broadcast from an alarm.
     */
    private Intent currentIntent;

    //===================================================================================================


    @SuppressLint("StaticFieldLeak")
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Must be set before handleAction runs, because the scheduling methods it calls read this
        // field.
        currentIntent = intent;

        // A fresh task is built for each broadcast, since an AsyncTask can execute only once.
        // handleAction executes it at most once, and only for the three alarm actions.
        loadTask = new AsyncTask<Void, Void, ArrayList<UpdateList.UpdateEntry>>()
        {
            protected ArrayList<UpdateList.UpdateEntry> loadItems(Void... params)
            {
                // Runs on the AsyncTask's background thread, so the fetch stays off the thread
                // that called onReceive.
                items = LatestFetcher.fetchLatestUpdates();

                if(items != null)
                {
                    todayItems = new ArrayList<>();

                    for(UpdateList.UpdateEntry item : items)
                    {
                        // Only entries whose date is the word today after lowercasing are kept;
                        // any other date is dropped.
                        if(item.getDate().toLowerCase().equals("today"))
                        {
                            todayItems.add(item);
                        }
                    }

                    // The branch chosen here has to match the one showNotification picks, because
                    // the text built for an action is posted under that action's notification.
                    if(intent.getAction() != null)
                    {
                        if(intent.getAction().equals("rk.com.mangaspace.latest_releases_notification"))
                        {
                            // With no entries today this branch leaves notificationText unset.
                            if(todayItems != null && todayItems.size() > 0)
                            {
                                lines = new ArrayList<>();

                                for(UpdateList.UpdateEntry item : todayItems)
                                {
                                    // The first chapter is taken as the newest and the last as the
                                    // oldest, so the list must not be empty. With a single chapter
                                    // both are the same, oldChapter is blanked, and only the new
                                    // chapter is shown.
                                    String newChapter = item.getChapters().get(0);
                                    String oldChapter = item.getChapters().get(item.getChapters().size() - 1);

                                    if(newChapter.equals(oldChapter))
                                    {
                                        oldChapter = "";
                                    }

                                    if(!oldChapter.isEmpty())
                                    {
                                        // Each chapter string is cut at the title's length, so it
                                        // must start with the title and be at least that long. For
                                        // title Foo with chapters Foo 12 and Foo 10, the parts are
                                        // Foo, a space, " 10", " -" and " 12", giving "Foo  10 -
                                        // 12".
                                        lines.add(item.getTitle() + " " + oldChapter.subSequence(item.getTitle().length(), oldChapter.length())
                                                + " -" + newChapter.subSequence(item.getTitle().length(), newChapter.length()));
                                    }
                                    else
                                    {
                                        // With title Foo and the single chapter Foo 12, the line
                                        // is "Foo  12".
                                        lines.add(item.getTitle() + " " + newChapter.subSequence(item.getTitle().length(), newChapter.length()));
                                    }
                                }

                                // Every line, the last one included, ends with a newline.
                                notificationText = new StringBuilder();

                                for(String line : lines)
                                {
                                    notificationText.append(line).append("\n");
                                }
                            }
                        }
                        else if(intent.getAction().equals("rk.com.mangaspace.favorites_notification"))
                        {
                            Cursor cursor;

                            ArrayList<UpdateList.UpdateEntry> favoritesItems = new ArrayList<>();

                            // Reads every favorite with no selection, and titles are matched
                            // against today's entries in the loop below rather than in the query.
                            cursor = context.getContentResolver().query(FavoritesContract.favoritesUri, null, null, null, null);

                            if(cursor != null)
                            {
                                while(cursor.moveToNext())
                                {
                                    // Titles match by exact, case-sensitive equality. A favorite
                                    // stored twice, or a title listed twice among today's entries,
                                    // adds the entry twice.
                                    String title = cursor.getString(cursor.getColumnIndex("favorites_name"));

                                    if(todayItems != null && todayItems.size() > 0)
                                    {
                                        for(UpdateList.UpdateEntry item : todayItems)
                                        {
                                         if(title.equals(item.getTitle()))
                                         {
                                             favoritesItems.add(item);
                                         }
                                        }
                                    }

                                }

                                // Closed only when the query returned a cursor. A null cursor
                                // leaves favoritesItems empty.
                                cursor.close();
                            }

                            // With no favorites updated today, notificationText is set to null, so
                            // showNotification skips this action.
                            if(favoritesItems.size() != 0)
                            {
                                if(favoritesItems.size() > 0)
                                {
                                    lines = new ArrayList<>();

                                    for(UpdateList.UpdateEntry item : favoritesItems)
                                    {
                                        // Lines are built as for latest releases, with the same
                                        // rule that chapter strings start with the title.
                                        String newChapter = item.getChapters().get(0);
                                        String oldChapter = item.getChapters().get(item.getChapters().size() - 1);

                                        if(newChapter.equals(oldChapter))
                                        {
                                            oldChapter = "";
                                        }

                                        if(!oldChapter.isEmpty())
                                        {
                                            lines.add(item.getTitle() + " " + oldChapter.subSequence(item.getTitle().length(), oldChapter.length())
                                                    + " -" + newChapter.subSequence(item.getTitle().length(), newChapter.length()));
                                        }
                                        else
                                        {
                                            lines.add(item.getTitle() + " " + newChapter.subSequence(item.getTitle().length(), newChapter.length()));
                                        }
                                    }

                                    notificationText = new StringBuilder();

                                    for(String line : lines)
                                    {
                                        notificationText.append(line).append("\n");
                                    }
                                }
                            }
                            else
                            {
                                notificationText = null;
                            }
                        }
                        else if(intent.getAction().equals("rk.com.mangaspace.hourly_favorites_notification"))
                        {
                            Cursor cursor;

                            ArrayList<UpdateList.UpdateEntry> favoritesItems = new ArrayList<>();

                            // Same matching of favorites against today's entries as in the daily
                            // favorites branch.
                            cursor = context.getContentResolver().query(FavoritesContract.favoritesUri, null, null, null, null);

                            if(cursor != null)
                            {
                                while(cursor.moveToNext())
                                {
                                    String title = cursor.getString(cursor.getColumnIndex("favorites_name"));

                                    if(todayItems != null && todayItems.size() > 0)
                                    {
                                        for(UpdateList.UpdateEntry item : todayItems)
                                        {
                                            if(title.equals(item.getTitle()))
                                            {
                                                favoritesItems.add(item);
                                            }
                                        }
                                    }

                                }

                                cursor.close();
                            }

                            if(favoritesItems.size() != 0)
                            {
                                if(favoritesItems.size() > 0)
                                {
                                    // Keeps only the favorites whose title and newest chapter no
                                    // earlier hourly run has recorded.
                                    ArrayList<UpdateList.UpdateEntry> unrepeatedItems = new ArrayList<>();

                                    for(UpdateList.UpdateEntry entry : favoritesItems)
                                    {
                                        // The lookup key is the title, a space and the newest
                                        // chapter, appended as a path segment. The same string is
                                        // stored as hourly_favorites_name below, so the two must
                                        // be built the same way.
                                        Uri uri = HourlyFavoritesContract.hourlyFavoritesUri.buildUpon().appendPath(entry.getTitle() + " " + entry.getChapters().get(0)).build();

                                        Cursor favoritesRepeatCursor = context.getContentResolver().query(uri,
                                                null,
                                                null,
                                                null,
                                                "_id");

                                        // A null cursor skips the entry, so it is neither recorded
                                        // nor shown.
                                        if(favoritesRepeatCursor != null)
                                        {
                                            // No row means this chapter has not been notified yet.
                                            // It is recorded first, so later hourly runs find it
                                            // and leave it out, and then kept for this
                                            // notification.
                                            if(favoritesRepeatCursor.getCount() == 0)
                                            {
                                                ContentValues values = new ContentValues();
                                                values.put("hourly_favorites_name", entry.getTitle() + " " + entry.getChapters().get(0));
                                                context.getContentResolver().insert(HourlyFavoritesContract.hourlyFavoritesUri, values);

                                                unrepeatedItems.add(entry);
                                            }

                                            favoritesRepeatCursor.close();
                                        }
                                    }


                                    // If every entry was already recorded, lines stays empty and
                                    // notificationText becomes an empty builder, which
                                    // showNotification treats as nothing to post.
                                    lines = new ArrayList<>();

                                    for(UpdateList.UpdateEntry item : unrepeatedItems)
                                    {
                                        String newChapter = item.getChapters().get(0);
                                        String oldChapter = item.getChapters().get(item.getChapters().size() - 1);

                                        if(newChapter.equals(oldChapter))
                                        {
                                            oldChapter = "";
                                        }

                                        if(!oldChapter.isEmpty())
                                        {
                                            lines.add(item.getTitle() + " " + oldChapter.subSequence(item.getTitle().length(), oldChapter.length())
                                                    + " -" + newChapter.subSequence(item.getTitle().length(), newChapter.length()));
                                        }
                                        else
                                        {
                                            lines.add(item.getTitle() + " " + newChapter.subSequence(item.getTitle().length(), newChapter.length()));
                                        }
                                    }

                                    notificationText = new StringBuilder();

                                    for(String line : lines)
                                    {
                                        notificationText.append(line).append("\n");
                                    }
                                }
                            }
                            else
                            {
                                notificationText = null;
                            }
                        }
                    }

                }

                return items;
            }

            //===================================================================================================

            protected void showNotification(ArrayList<UpdateList.UpdateEntry> entries)
            {
                // entries is the fetch result; a null result posts nothing for any action.
                if(intent.getAction() != null && intent.getAction().equals("rk.com.mangaspace.latest_releases_notification"))
                {
                    if(entries != null)
                    {
                        if(notificationText != null && !notificationText.toString().isEmpty())
                        {
                            NotificationHelper notificationHelper = new NotificationHelper(context);

                            // Each action has its own NotificationHelper builder and its own id: 1
                            // for latest releases, 2 for favorites and 3 for hourly favorites. A
                            // new notification therefore replaces only the earlier one of the same
                            // kind.
                            NotificationCompat.Builder notificationBuilder = notificationHelper.buildLatestReleasesNotification("Latest Releases",
                                    notificationText.toString());

                            NotificationManager notificationManager = notificationHelper.getNotificationManager();
                            notificationManager.notify(1, notificationBuilder.build());
                        }
                    }
                }
                else if(intent.getAction() != null && intent.getAction().equals("rk.com.mangaspace.favorites_notification"))
                {
                    if(entries != null)
                    {
                        if(notificationText != null && !notificationText.toString().isEmpty())
                        {
                            NotificationHelper notificationHelper = new NotificationHelper(context);

                            NotificationCompat.Builder notificationBuilder = notificationHelper.buildFavoritesNotification("Favorites",
                                    notificationText.toString());

                            NotificationManager notificationManager = notificationHelper.getNotificationManager();
                            notificationManager.notify(2, notificationBuilder.build());
                        }
                    }
                }
                else if(intent.getAction() != null && intent.getAction().equals("rk.com.mangaspace.hourly_favorites_notification"))
                {
                    if(entries != null)
                    {
                        if(notificationText != null && !notificationText.toString().isEmpty())
                        {
                            NotificationHelper notificationHelper = new NotificationHelper(context);

                            NotificationCompat.Builder notificationBuilder = notificationHelper.buildHourlyFavoritesNotification("Hourly Favorites",
                                    notificationText.toString());

                            NotificationManager notificationManager = notificationHelper.getNotificationManager();
                            notificationManager.notify(3, notificationBuilder.build());
                        }
                    }
                }
            }

            //===================================================================================================

            // Keeps the broadcast alive until the notification is posted; execute runs this on
            // the receiving thread, inside onReceive.
            private PendingResult pendingResult;

            @Override
            protected void onPreExecute()
            {
                pendingResult = goAsync();
            }

            @Override
            protected ArrayList<UpdateList.UpdateEntry> doInBackground(Void... params)
            {
                return loadItems(params);
            }

            @Override
            protected void onPostExecute(ArrayList<UpdateList.UpdateEntry> items)
            {
                showNotification(items);
                // Releases the broadcast held since onPreExecute. This is reached only when
                // doInBackground returns normally.
                pendingResult.finish();
            }
        };

        // Called after the task is built, because the alarm branches of handleAction execute it.
        handleAction(context, intent);
    }

    //===================================================================================================

    private synchronized void handleAction(Context context, Intent intent)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if(intent.getAction() != null)
        {
            // On boot both daily alarms are armed for their stored times without adding a day. The
            // hourly alarm is armed only when the hourly_favorites_check_key preference is true.
            if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
            {
                rescheduleLatestReleases(context, false);
                rescheduleFavorites(context, false);

                if(sharedPreferences.getBoolean(context.getString(R.string.hourly_favorites_check_key), false))
                {
                    rescheduleHourlyFavorites(context);
                }
            }
            else if(intent.getAction().equalsIgnoreCase("rk.com.mangaspace.latest_releases_notification"))
            {
                // Each alarm fires once, so the next one is armed before the fetch starts. The
                // next alarm is therefore in place whatever the fetch returns.
                rescheduleLatestReleases(context, true);

                loadTask.execute();
            }
            else if(intent.getAction().equalsIgnoreCase("rk.com.mangaspace.favorites_notification"))
            {
                rescheduleFavorites(context, true);

                loadTask.execute();
            }
            else if(intent.getAction().equalsIgnoreCase("rk.com.mangaspace.hourly_favorites_notification"))
            {
                rescheduleHourlyFavorites(context);

                loadTask.execute();
            }
        }
    }

    //===================================================================================================

    private void rescheduleLatestReleases(Context context, boolean rescheduleDate)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing or empty time arms nothing, though the log line still runs.
        if(!sharedPreferences.getString(context.getString(R.string.notification_time_latests_releases), "").equals(""))
        {
            scheduleNotification(sharedPreferences.getString(context.getString(R.string.notification_time_latests_releases), ""),
                    context,
                    "rk.com.mangaspace.latest_releases_notification",
                    rescheduleDate);
        }

        Log.i(TAG, "reschedule Latest Releases");
    }

    //===================================================================================================

    private void rescheduleFavorites(Context context, boolean rescheduleDate)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Same rule as for latest releases: an empty or missing favorites time arms nothing.
        if(!sharedPreferences.getString(context.getString(R.string.notification_time_favorites), "").equals(""))
        {
            scheduleNotification(sharedPreferences.getString(context.getString(R.string.notification_time_favorites), ""),
                    context,
                    "rk.com.mangaspace.favorites_notification",
                    rescheduleDate);
        }

        Log.i(TAG, "reschedule Favorites");
    }

    //===================================================================================================

    private void rescheduleHourlyFavorites(Context context)
    {
        // The next alarm falls in the following hour, at a random minute from 0 to 59 and second
        // from 0 to 49, plus 10 seconds. At 14:20 it lands between 15:00:10 and 15:59:59. At any
        // time in hour 23, the hour wraps to 0 and the date moves forward one day.
        Date currentDate = new Date();
        Calendar currentTime = GregorianCalendar.getInstance();
        currentTime.setTime(currentDate);

        // Starts from the current moment, so the date and milliseconds carry over and only the
        // hour, minute and second are replaced.
        Calendar alarmTime = Calendar.getInstance();

        if(currentTime.get(Calendar.HOUR_OF_DAY) == 23)
        {
            alarmTime.set(Calendar.HOUR_OF_DAY, 0);
            alarmTime.add(Calendar.DATE, 1);
        }
        else
        {
            alarmTime.set(Calendar.HOUR_OF_DAY, (currentTime.get(Calendar.HOUR_OF_DAY) + 1));
        }

        Random random = new Random();

        int minutes = random.nextInt(60);
        int seconds = random.nextInt(50);

        alarmTime.set(Calendar.MINUTE, minutes);
        alarmTime.set(Calendar.SECOND, seconds);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("rk.com.mangaspace.hourly_favorites_notification");

        // Every alarm here uses request code 1 with no flags. They stay separate PendingIntents
        // because their actions differ, and re-arming one action replaces its earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);

        if(alarmManager != null)
        {
            // On KitKat and later, set may be delivered late, so setExact is used; before KitKat,
            // set is exact.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis() + (10000), pendingIntent);
            }
            else
            {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis() + (10000), pendingIntent);
            }
        }

        Log.i(TAG, "reschedule Hourly Favorites");
    }

    //===================================================================================================

    private void scheduleNotification(String time, Context context, String action, boolean rescheduleDate)
    {
        // Parses a stored time in HH:mm form, dropping a leading zero in each field before
        // parsing. 07:05 gives hours 7 and minutes 5, and 18:30 gives 18 and 30. Both fields are
        // expected to have two digits, since the hour is read from the first two characters.
        int minutes = Integer.parseInt(time.substring(time.lastIndexOf(":") + 1).substring(0, 1).equals("0") ? time.substring(time.lastIndexOf(":") + 1).substring(1, 2) : time.substring(time.lastIndexOf(":") + 1));
        int hours = Integer.parseInt(time.substring(0, 1).equals("0") ? time.substring(1, 2) : time.substring(0, 2));

        Calendar calendar;

        // Today's date at the stored time, with the seconds set to zero.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);

        if(currentIntent != null)
        {
            // On boot, a time already past today moves to tomorrow so the alarm does not go off at
            // once. Booting at 09:00 with a 07:05 setting arms tomorrow at 07:05.
            if(currentIntent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
            {
                if(calendar.before(Calendar.getInstance()))
                {
                    calendar.add(Calendar.DATE, 1);
                }
            }
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(action);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);

        if(alarmManager != null)
        {
            // When a firing alarm calls this, the next alarm is today's time plus INTERVAL_DAY,
            // 86400000 ms, so an alarm at 07:05 arms tomorrow at 07:05. Favorites get an extra
            // 5000 ms and go off 5 seconds after latest releases set for the same time.
            if(rescheduleDate)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // From Marshmallow on, setExactAndAllowWhileIdle lets the alarm fire during
                    // Doze. KitKat to Lollipop use setExact, and older versions use set.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // Any other action, hourly favorites included, arms nothing in this
                        // method.
                        if(action.equals("rk.com.mangaspace.latest_releases_notification"))
                        {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
                        }
                        else if(action.equals("rk.com.mangaspace.favorites_notification"))
                        {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY + (5000), pendingIntent);
                        }
                    }
                    else
                    {
                        if(action.equals("rk.com.mangaspace.latest_releases_notification"))
                        {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
                        }
                        else if(action.equals("rk.com.mangaspace.favorites_notification"))
                        {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY + (5000), pendingIntent);
                        }
                    }
                }
                else
                {
                    if(action.equals("rk.com.mangaspace.latest_releases_notification"))
                    {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
                    }
                    else if(action.equals("rk.com.mangaspace.favorites_notification"))
                    {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY + (5000), pendingIntent);
                    }
                }
            }
            else
            {
                // Boot path: the alarm is set at the computed time itself, with the same 5000 ms
                // offset for favorites.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if(action.equals("rk.com.mangaspace.latest_releases_notification"))
                        {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                        }
                        else if(action.equals("rk.com.mangaspace.favorites_notification"))
                        {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + (5000), pendingIntent);
                        }
                    }
                    else
                    {
                        if(action.equals("rk.com.mangaspace.latest_releases_notification"))
                        {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                        }
                        else if(action.equals("rk.com.mangaspace.favorites_notification"))
                        {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + (5000), pendingIntent);
                        }
                    }
                }
                else
                {
                    if(action.equals("rk.com.mangaspace.latest_releases_notification"))
                    {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }
                    else if(action.equals("rk.com.mangaspace.favorites_notification"))
                    {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + (5000), pendingIntent);
                    }
                }

                Log.i(TAG, "boot reschedule");
            }
        }
    }
}
